package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to insert text area into section.
 */
public class SectionTextAreaAction extends DesignAction {
   /**
    * Create a text area action.
    */
   public SectionTextAreaAction() {
      super("TextArea", "/fendato/report/design/images/textArea.gif", 'A');
      setDialog(true);
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.textarea";
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Always inserts into the section; isEnabled ensures a section element is current when this
      // runs.
      designview.insertTextArea(true);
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
