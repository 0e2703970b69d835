package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.NewlineElementDef;

import java.awt.event.ActionEvent;

/**
 * Insert a newline into the selected area.
 */
public class NewlineAction extends ElementAction
{
   /**
    * Create an action object.
    */
   public NewlineAction() {
      super("Newline", "/fendato/report/design/images/enter.gif", 'N');
   }

   public String getHelpID() {
      return "popup.button.newline";
   }

   /**
    * Create an element.
    */
   public ReportElement createElement() {
      // Each call creates a new newline element for the current report.
      return new NewlineElementDef(getReport(), 1, false);
   }

   /**
    * Perform the action on the source.
    */
   public void actionPerformed(ActionEvent e) {
      if(designview != null) {
         // Insertion goes through the view rather than through createElement. Without a view,
         // nothing happens.
         designview.insertLinefeed(false);
      }
   }

   /**
    * Check if the component is enabled.
    */
   public boolean isEnabled() {
      // Newlines cannot be inserted while the layout is being edited.
      return designview != null && !designview.isEditLayout();
   }
}
