package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to insert text box into section.
 */
public class SectionTextBoxAction extends DesignAction {
   /**
    * Create a text box action.
    */
   public SectionTextBoxAction() {
      super("TextBox", "/fendato/report/design/images/textbox.gif", 'x');
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.textbox";
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Always inserts into the section; isEnabled ensures a section element is current when this
      // runs.
      designview.insertTextBox(true);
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
