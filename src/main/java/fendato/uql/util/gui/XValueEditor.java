package fendato.uql.util.gui;

import fendato.uql.XLog;
import fendato.uql.schema.*;
import fendato.util.Catalog;
import java.awt.*;
import javax.swing.*;

/**
 * Edits a typed value: its type (a primitive type) and its text; the panes that use it add
 * their own fields to its grid.
 */
public class XValueEditor extends JPanel {
   private static final String[] TYPES = {XSchema.STRING, XSchema.INTEGER, XSchema.DOUBLE,
      XSchema.FLOAT, XSchema.LONG, XSchema.SHORT, XSchema.BYTE, XSchema.CHAR, XSchema.BOOLEAN,
      XSchema.DATE, XSchema.TIME, XSchema.TIME_INSTANT};

   /**
    * @param row the grid row of the value field.
    */
   public XValueEditor(int row) {
      super(new GridBagLayout());
      addComponent(0, row, new JLabel(Catalog.getString("Value") + ":"), new Insets(2, 0, 2, 5));
      addComponent(1, row, valueTF, new Insets(2, 0, 2, 0));
      addComponent(2, row, typeCB, new Insets(2, 6, 2, 0));
   }

   /**
    * Add a component at a cell of the grid.
    */
   public void addComponent(int col, int row, Component comp, Insets insets) {
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = col;
      c.gridy = row;
      c.insets = insets;
      c.anchor = GridBagConstraints.WEST;
      c.fill = col == 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
      c.weightx = col == 1 ? 1 : 0;
      add(comp, c);
   }

   /**
    * The value of the type the user chose, read from the text ("$(name)" names a variable).
    */
   public XValueNode getValueNode() {
      XValueNode node = XValueNode.createValueNode(null, "value",
         (String) typeCB.getSelectedItem());

      try {
         node.parse(valueTF.getText());
      }
      catch(Exception ex) {
         XLog.print(ex.getMessage());
      }

      return node;
   }

   public void setValueNode(XValueNode node) {
      typeCB.setSelectedItem(node == null || node.getType() == null ? XSchema.STRING :
         node.getType());
      // the stored value; "$(name)" only for a variable without one
      Object val = node == null ? null : node.getValue();
      valueTF.setText(val != null ? val.toString() : node == null ||
         node.getVariable() == null ? "" : "$(" + node.getVariable() + ")");
   }

   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      valueTF.setEnabled(enabled);
      typeCB.setEnabled(enabled);
   }

   private final JTextField valueTF = new JTextField(19);
   private final JComboBox<String> typeCB = new JComboBox<>(TYPES);
}
