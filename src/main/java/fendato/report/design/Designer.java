package fendato.report.design;

import java.awt.event.ActionListener;

import javax.help.HelpSet;

/**
 * The report designer's main window.
 */
public class Designer extends javax.swing.JFrame {
   public static final String BEAN_PREFIX = "Bean: ";
   public static final String PARAM_PREFIX = "Parameter: ";
   public static final String META_PREFIX = "Meta Template: ";
   public static boolean sree = false;

   public static Designer getDesigner() {
      return designer;
   }

   public static boolean isSree() {
      return sree;
   }

   public static ActionListener getCSHelpListener() {
      return null;
   }

   public static ActionListener getHelpListener() {
      return null;
   }

   public static HelpSet getHelpSet() {
      return null;
   }

   private static Designer designer;
}
