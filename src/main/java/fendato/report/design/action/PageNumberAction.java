package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.DefaultTextLens;

import java.awt.event.ActionEvent;

/**
 * PageNumberAction is an action to insert Page Number expressions into a
 * report.
 */
public class PageNumberAction extends ElementAction {
   /**
    * Constructor.
    */
   public PageNumberAction() {
      super("Page Number", "/fendato/report/design/images/text.gif", 'P');
   }

   /**
    * Get the help event id.
    * @return the help event id.
    */
   @Override
   public String getHelpID() {
      return "popup.button.pagenumber";
   }

   /**
    * Create an element for this action.
    * @return text element.
    */
   @Override
   public ReportElement createElement() {
      // The text lens holds the "{P}" expression that this action inserts as the page number.
      return new TextElementDef(getReport(), new DefaultTextLens("{P}"));
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      if(designview != null) {
         // createElement() returns a TextElementDef here, so this cast holds unless a subclass
         // overrides it.
         TextElementDef text = (TextElementDef)createElement();

         // Inserted into the section when the view's current target is a section.
         designview.insert(text, designview.isSectionTarget());
      }
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      // only available in the header (256) or footer (512) target
      return designview != null && !designview.isEditLayout() &&
             (designview.getTarget() == 256 ||
             designview.getTarget() == 512);
   }
}
