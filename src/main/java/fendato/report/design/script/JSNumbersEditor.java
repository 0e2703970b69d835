package fendato.report.design.script;

import fendato.util.gui.JSValueEditor;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor of a value made of a few numbers (insets, dimension, point, position, size).
 */
public class JSNumbersEditor implements JSValueEditor {
   /**
    * @param labels the labels of the numbers, in the order of the constructor's arguments.
    * @param type the class name of the value.
    * @param report true if the class is a report class (its numbers in inches), false if a
    * java.awt class (whole numbers).
    */
   public JSNumbersEditor(String[] labels, String type, boolean report) {
      this.labels = labels;
      this.type = type;
      this.report = report;
   }

   public String edit(Component parent) {
      JPanel pane = new JPanel(new GridLayout(labels.length, 2));
      JTextField[] fields = new JTextField[labels.length];

      for(int i = 0; i < labels.length; i++) {
         pane.add(new JLabel(labels[i]));
         pane.add(fields[i] = new JTextField("0", 6));
      }

      if(JOptionPane.showConfirmDialog(parent, pane, type, JOptionPane.OK_CANCEL_OPTION) !=
         JOptionPane.OK_OPTION)
      {
         return null;
      }

      StringBuilder buf = new StringBuilder("new " +
         (report ? "Packages.fendato.report." : "java.awt.") + type + "(");

      for(int i = 0; i < fields.length; i++) {
         String str = fields[i].getText().trim();
         buf.append(i > 0 ? ", " : "").append(report ? String.valueOf(Double.parseDouble(str)) :
            String.valueOf(Integer.parseInt(str)));
      }

      return buf.append(")").toString();
   }

   private String[] labels;
   private String type;
   private boolean report;
}
