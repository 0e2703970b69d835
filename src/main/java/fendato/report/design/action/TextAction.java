package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.DefaultTextLens;

import java.awt.event.ActionEvent;

/**
 * Action to insert text element.
 *
 */
public class TextAction extends ElementAction {
   /**
    * Create a text action.
    */
   public TextAction() {
      super("Text", "/fendato/report/design/images/text.gif", 'T');
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.textel";
   }

   /**
    * Create element.
    */
   @Override
   public ReportElement createElement() {
      // Elements built here start with this placeholder text.
      return new TextElementDef(getReport(),
				new DefaultTextLens("new text element"));
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      if(designview != null) {
         // Goes into a section only when the view currently targets one.
         designview.insertText(designview.isSectionTarget());
      }
   }

   /**
    * Test if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      // Disabled while the layout is being edited.
      return designview != null && !designview.isEditLayout();
   }
}
