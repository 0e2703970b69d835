package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.TabElementDef;

import java.awt.event.ActionEvent;

/**
 * Tab action.
 *
 */
public class TabAction extends ElementAction {
   /**
    * Create a tab action.
    */
   public TabAction() {
      super("Tab", "/fendato/report/design/images/tab.gif", 'b');
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.tab";
   }

   /**
    * Create element.
    */
   @Override
   public ReportElement createElement() {
      return new TabElementDef(getReport(), 0);
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Goes into a section only when the view currently targets one, as with the separator and
      // table.
      designview.insertTab(designview.isSectionTarget());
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
