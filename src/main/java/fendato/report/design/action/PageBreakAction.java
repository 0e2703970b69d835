package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.design.ParameterDesignView;
import fendato.report.internal.PageBreakElementDef;

import java.awt.event.ActionEvent;

/**
 * PageBreakAction is an action to insert a page break element
 * into a report.
 */
public class PageBreakAction extends ElementAction {
   /**
    * Constructor.
    */
   public PageBreakAction() {
      super("Page Break", null, 'P');
   }

   /**
    * Create an element for this action.
    * @return page break element.
    */
   public ReportElement createElement() {
      return new PageBreakElementDef(getReport());
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // Inserts through the design view instead of adding the result of createElement().
      designview.insertPageBreak(false);
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      // Disabled while editing layout and inside the parameter design view. A non-null view is
      // required because actionPerformed uses it without a null check.
      return designview != null && !designview.isEditLayout() &&
             !(designview instanceof ParameterDesignView);
   }
}
