/*
 * Fires an EditConditionEvent carrying the SourceInfo of the single selected bound data table in
 * the current worksheet. isEnabled requires a worksheet that is not a preview pane, exactly one
 * selected object, a WSDataTable with a BoundTableAssemblyInfo, and a source type other than 8.
 * actionPerformed repeats every check except the source-type test.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditConditionEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.uql.asset.SourceInfo;
import fendato.uql.asset.internal.BoundTableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.util.Catalog;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Define a condition for a bound table.
 */
public class NewConditionAction extends AnalyzerAction {
   public NewConditionAction(AnalyzerContext context) {
      super("New Condition",
            "/fendato/report/design/composition/images/new-condition.gif", ' ');
      this.context = context;
      catalog = Catalog.getCatalog();
   }

   /**
    * Perform the action.
    */
   public void actionPerformed(ActionEvent evt) {
      WSContext ws = context.getCurrentWSContext();

      // No worksheet, or a preview pane, fires nothing.
      if(ws == null || ws.isPreviewPane()) {
         return;
      }

      List list = ws.getSelectedObjects();

      // The action only works on a single selection.
      if(list.size() != 1) {
         return;
      }

      // When the selected object is not a WSDataTable the method returns without an event.
      if(list.get(0) instanceof WSDataTable) {
         WSAssemblyInfo info = ((WSDataTable) list.get(0)).getAssemblyInfo();

         // Tables whose assembly info is not a BoundTableAssemblyInfo are ignored, because only
         // that type exposes the SourceInfo the event needs.
         if(info instanceof BoundTableAssemblyInfo) {
            SourceInfo source = ((BoundTableAssemblyInfo) info).getSourceInfo();
            EditConditionEvent cevt = new EditConditionEvent(source);
            context.fireAssetEvent(cevt);
         }
      }
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      WSContext ws = context.getCurrentWSContext();

      if(ws == null || ws.isPreviewPane()) {
         return false;
      }

      List list = ws.getSelectedObjects();

      if(list.size() != 1) {
         return false;
      }

      // A selection that is not a WSDataTable reaches the final return false.
      if(list.get(0) instanceof WSDataTable) {
         WSAssemblyInfo info = ((WSDataTable) list.get(0)).getAssemblyInfo();

         if(!(info instanceof BoundTableAssemblyInfo)) {
            return false;
         }

         // source type 8 does not allow conditions
         return ((BoundTableAssemblyInfo) info).getSourceInfo().getType() != 8;
      }

      return false;
   }

   private AnalyzerContext context = null;
   private Catalog catalog;
}
