package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to insert text field into section.
 */
public class SectionTextFieldAction extends DesignAction {
   /**
    * Create a text field action.
    */
   public SectionTextFieldAction() {
      super("TextField", "/fendato/report/design/images/textField.gif", 'T');
      setDialog(true);
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.textfield";
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Always inserts into the section; isEnabled ensures a section element is current when this
      // runs.
      designview.insertTextField(true);
   }

   /**
    * Test if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      // Disabled while editing layout or when the current element is not a section.
      return designview != null && !designview.isEditLayout() &&
         (designview.getCurrent() instanceof SectionElementDef);
   }
}
