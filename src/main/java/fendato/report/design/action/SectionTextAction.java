package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to insert text element into section.
 */
public class SectionTextAction extends DesignAction {
   /**
    * Create a text action.
    */
   public SectionTextAction() {
      // Always inserts into the section; isEnabled ensures a section element is current when this
      // runs.
      super("Text", "/fendato/report/design/images/text.gif", 'T');
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.textel";
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      designview.insertText(true);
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
