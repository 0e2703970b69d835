package fendato.report.design.script;

import fendato.util.gui.JSValueEditor;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * A value editor that lets the user pick one of a few named values, each with its script text.
 */
class JSChoiceEditor implements JSValueEditor {
   JSChoiceEditor(String title, String[] names, String[] values) {
      this.title = title;
      this.names = names;
      this.values = values;
   }

   public String edit(Component parent) {
      Object val = JOptionPane.showInputDialog(parent, title, title,
         JOptionPane.PLAIN_MESSAGE, null, names, names[0]);

      for(int i = 0; val != null && i < names.length; i++) {
         if(names[i].equals(val)) {
            return values[i];
         }
      }

      return null;
   }

   private String title;
   private String[] names;
   private String[] values;
}
