/*
 * Property pane for a check box element that adds a label field and a selected-state box to the
 * inherited field property layout. setElement lets the superclass load its part first, then copies
 * the element's text and state into the controls. populateElement writes them back only when the
 * superclass populate succeeds, and returns false otherwise. Help IDs are attached only when a
 * context help listener exists.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.internal.CheckBoxElementDef;
import fendato.util.Catalog;
import fendato.util.gui.JTextField2;

import javax.help.CSH;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * This class defines the check box property pane.
 */
class CheckBoxProperty extends FieldProperty {
   /**
    * This constructor creates a check box property pane.
    */
   public CheckBoxProperty(DesignView view) {
      super(view, Catalog.getCatalog().getString("CheckBox"));
      // The state box gets an empty label so it sits in the value column under the label field.
      pane.add(Catalog.getCatalog().getString("CheckBox"), new Object[][] {
         { Catalog.getCatalog().getString("Label") + ":", labelTF },
         { "", stateRB },
         });
      if(Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(labelTF, "popup.checkbox.label");
         CSH.setHelpIDString(stateRB, "popup.checkbox.state");
      }
   }

   /**
    * Set element to view property.
    */
   @Override
   public void setElement(ReportElement elem) {
      super.setElement(elem);
      // Only check box elements may be passed; any other element type fails this cast with a
      // ClassCastException.
      this.elem = (CheckBoxElementDef) elem;
      labelTF.setText(this.elem.getText());
      stateRB.setSelected(this.elem.isSelected());
   }

   /**
    * Apply changes to element.
    */
   @Override
   public boolean populateElement() {
      // Stops before writing label or state, so a rejected superclass populate leaves these two
      // values unchanged.
      if(!super.populateElement()) {
         return false;
      }

      elem.setText(labelTF.getText());
      elem.setSelected(stateRB.isSelected());
      return true;
   }

   private CheckBoxElementDef elem;
   private JTextField labelTF = new JTextField2(30);
   private JCheckBox stateRB =
         new JCheckBox(Catalog.getCatalog().getString("Selected"));
}
