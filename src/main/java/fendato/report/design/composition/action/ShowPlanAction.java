package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.ShowPlanEvent;
import fendato.report.design.composition.WSDataTable;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Show plan action, show query plan.
 */
public class ShowPlanAction extends AnalyzerAction {
   public ShowPlanAction(WSContext context) {
      super("Show Plan", null, ' ');
      this.context = context;
   }

   public void actionPerformed(ActionEvent e) {
      // Relies on isEnabled: exactly one selected object, and it must be a WSDataTable, or the
      // cast fails.
      WSDataTable table = (WSDataTable)(context.getSelectedObjects().get(0));
      ShowPlanEvent event = new ShowPlanEvent(table.getName());
      context.fireAssetEvent(event);   
   }

   /**
    * Check if the action is enabled.
    * @return <tt>true</tt> if enabled, <tt>false</tt> otherwise.
    */
   @Override
   public boolean isEnabled() {
      List lst = context.getSelectedObjects();

      // Uses an instanceof test rather than the getType() check used by the column actions.
      return lst.size() == 1 && (lst.get(0) instanceof WSDataTable);
   }

   // field
   private WSContext context;
};
