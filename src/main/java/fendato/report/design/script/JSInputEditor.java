package fendato.report.design.script;

import fendato.util.gui.JSValueEditor;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * A value editor that asks for one line of text and makes the script text of it.
 */
abstract class JSInputEditor implements JSValueEditor {
   JSInputEditor(String title) {
      this.title = title;
   }

   public String edit(Component parent) {
      String str = JOptionPane.showInputDialog(parent, title);
      return str == null ? null : toScript(str.trim());
   }

   /**
    * The script text of the value typed.
    */
   abstract String toScript(String str);

   static String quote(String str) {
      return "'" + str.replace("\\", "\\\\").replace("'", "\\'") + "'";
   }

   private String title;
}
