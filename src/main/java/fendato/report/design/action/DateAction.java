package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.DefaultTextLens;

import java.awt.event.ActionEvent;

/**
 * Action for inserting a date text element.
 *
 */
public class DateAction extends ElementAction {
   /**
    * Constructor.
    */
   public DateAction() {
      super("Date", "/fendato/report/design/images/text.gif", 'D');
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.date";
   }

   /**
    * Create a element to be added to report. 
    */
   @Override
   public ReportElement createElement() {
      // The text lens holds the literal "{D}" rather than fixed text.
      return new TextElementDef(getReport(),
                                new DefaultTextLens("{D}"));
   }

   /**
    * Called when a button control is clicked.
    * @param evt the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      if(designview != null) {
         // The cast relies on createElement always returning a TextElementDef.
         TextElementDef dateElem = (TextElementDef) createElement();
         // Uses the section flag of the current target. isEnabled limits that target to 256 or
         // 512.
         designview.insert(dateElem, designview.isSectionTarget());
      }
   }

   /**
    * Check if is enabled.
    */
   @Override
   public boolean isEnabled() {
      // only in the page header (256) or page footer (512)
      return designview != null && !designview.isEditLayout() &&
         (designview.getTarget() == 256 ||
          designview.getTarget() == 512);
   }
}
