package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Action for inserting a chart element.
 *
 */
public class ChartMenuAction extends DesignAction {
   public ChartMenuAction() {
      super("Chart", "/fendato/report/design/images/chart.gif", 'C');
   }

   /**
    * Called when a button control is clicked.
    * @param evt the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // Inserts a chart at once, with no type list. The section flag follows the view's current
      // target.
      designview.insertChart(5, designview.isSectionTarget());
   }

   /**
    * Check if is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
