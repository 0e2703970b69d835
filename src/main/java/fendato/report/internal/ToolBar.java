package fendato.report.internal;

import java.awt.Dimension;

import javax.swing.JToolBar;

/**
 * A tool bar of the designer windows.
 */
public class ToolBar extends JToolBar {
   /**
    * A gap between groups of tool buttons.
    */
   public static class Separator extends JToolBar.Separator {
      public Separator() {
         super(new Dimension(8, 16));
      }
   }
}
