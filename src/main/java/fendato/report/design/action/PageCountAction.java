package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.DefaultTextLens;

import java.awt.event.ActionEvent;

/**
 * PageCountAction is an action to insert PageCount expressions into a report.
 */
public class PageCountAction extends ElementAction 
{
   /**
    * Constructor.
    */
   public PageCountAction() 
   {
      super("Page Count", "/fendato/report/design/images/text.gif", 'C');
   }

   /**
    * Get the help event id.
    * @return the help event id.
    */
   public String getHelpID() {
      return "popup.button.pagecount";
   }

   /**
    * Create an element for this action.
    * @return text element.
    */
   public ReportElement createElement() 
   {
      // The text lens holds the "{N}" expression that this action inserts as the page count.
      return new TextElementDef(getReport(), new DefaultTextLens("{N}"));
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   public void actionPerformed(ActionEvent evt) 
   {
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
   public boolean isEnabled() 
   {
      // only available in the header (256) or footer (512) target
      return designview != null && !designview.isEditLayout() && 
             (designview.getTarget() == 256 || 
             designview.getTarget() == 512);
   }
}
