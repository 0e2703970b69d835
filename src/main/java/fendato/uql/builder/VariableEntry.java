/*
 * Builds a form with one labelled field for each variable and shows it in an OK/Cancel dialog. On
 * OK, it reads each field back into a VariableTable keyed by the variable's name. getValue turns a
 * field's content into the value the variable takes, either by mapping a choice or by parsing the
 * text to the variable's type.
 */
package fendato.uql.builder;

import fendato.uql.VariableTable;
import fendato.uql.schema.*;
import fendato.util.Catalog;
import java.awt.*;
import javax.swing.*;

/**
 * Asks the user for the values of variables: a field for each (a list where the variable has
 * choices), filled with its default value.
 */
public class VariableEntry {
   /**
    * The values the user gave, by variable name, or null where the user cancelled.
    */
   public static VariableTable show(Frame owner, UserVariable[] vars) {
      JPanel pane = new JPanel(new GridBagLayout());
      JComponent[] fields = new JComponent[vars.length];
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(2, 4, 2, 4);
      c.anchor = GridBagConstraints.WEST;

      for(int i = 0; i < vars.length; i++) {
         UserVariable var = vars[i];
         Object def = var.getValue();
         c.gridy = i;
         c.gridx = 0;
         c.fill = GridBagConstraints.NONE;
         c.weightx = 0;
         pane.add(new JLabel(var.getAlias() + ":"), c);

         // A variable with choices gets an editable combo box, so the user can also type a value
         // that is not in the list. A variable named "password" (in any letter case) gets a masked
         // field, which starts empty instead of showing the default.
         if(var.getChoices() != null && var.getChoices().length > 0) {
            JComboBox<Object> box = new JComboBox<>(var.getChoices());
            box.setEditable(true);

            if(def != null) {
               box.setSelectedItem(def);
            }

            fields[i] = box;
         }
         else if("password".equalsIgnoreCase(var.getName())) {
            fields[i] = new JPasswordField(20);
         }
         else {
            fields[i] = new JTextField(def == null ? "" : String.valueOf(def), 20);
         }

         c.gridx = 1;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.weightx = 1;
         pane.add(fields[i], c);
      }

      if(JOptionPane.showConfirmDialog(owner, pane, Catalog.getString("Parameters"),
         JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
      {
         return null;
      }

      VariableTable table = new VariableTable();

      for(int i = 0; i < vars.length; i++) {
         // fields and vars share the same index, so each value is stored under the name of its own
         // variable.
         table.put(vars[i].getName(), getValue(vars[i], fields[i]));
      }

      return table;
   }

   /**
    * The value of a field, of the variable's type; a choice gives its value.
    */
   static Object getValue(UserVariable var, JComponent field) {
      Object[] choices = var.getChoices();

      // A selected choice maps to the value at the same index of getValues. For example, choices
      // {"East","West"} with values {1,2} give 2 for "West". Typed text that matches no choice, or
      // a choice that lies beyond the shorter of the two arrays, returns the selected item itself.
      if(field instanceof JComboBox) {
         Object sel = ((JComboBox) field).getSelectedItem();
         Object[] values = var.getValues();

         for(int i = 0; choices != null && values != null && i < choices.length &&
             i < values.length; i++)
         {
            if(choices[i].equals(sel)) {
               return values[i];
            }
         }

         return sel;
      }

      String text = field instanceof JPasswordField ?
         new String(((JPasswordField) field).getPassword()) : ((JTextField) field).getText();
      XTypeNode type = var.getTypeNode();

      // The text is kept as it is when the variable has no type, a non-primitive type, or the
      // string type.
      if(type == null || !type.isPrimitive() || XSchema.STRING.equals(type.getType())) {
         return text;
      }

      XValueNode val = XValueNode.createValueNode(null, var.getName(), type.getType());

      // Text that does not parse as the type, such as "abc" for a number, falls back to the raw
      // string instead of failing the dialog.
      try {
         val.parse(text);
         return val.getValue();
      }
      catch(Exception ex) {
         return text;
      }
   }
}
