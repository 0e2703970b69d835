/*
 * Toggles the visibility of the single selected column of a single selected table and reports the
 * change with a SetColumnVisibleEvent. actionPerformed and isEnabled run the same selection
 * checks: one selected object whose getType() returns 4, looked up by name as a WSDataTable, with
 * exactly one selected column. isEnabled additionally rejects crosstab columns.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.SetColumnVisibleEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSObject;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.util.ItemList;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * SetVisibilityAction, set the column visibility.
 */
public class SetVisibilityAction extends AnalyzerAction {
   public SetVisibilityAction(WSContext context) {
      super("Set Column Visibility", null, ' ');

      this.context = context;
   }

   public void actionPerformed(ActionEvent e) {
      String tname = null;
      List objects = context.getSelectedObjects();

      // Any selection other than exactly one object leaves tname null and ends the action.
      if(objects.size() == 1) {
         WSObject obj = (WSObject) objects.get(0);

         if(obj.getType() == 4) {
            tname = obj.getName();
         }
      }

      if(tname == null) {
         return;
      }

      WSDataTable table = (WSDataTable) context.getObject(tname);
      ItemList slist = table.getSelectedColumns();

      // Zero or several selected columns do nothing; for example, two selected columns stop here.
      if(slist.size() != 1) {
         return;
      }

      ColumnInfo cinfo = (ColumnInfo) slist.getItem(0);
      // The ColumnInfo is flipped in place before the event is built, so the event carries the new
      // state: a visible column goes out as hidden.
      cinfo.setVisible(!cinfo.isVisible());
      SetColumnVisibleEvent event = new SetColumnVisibleEvent(tname, cinfo);
      context.fireAssetEvent(event);
   }

   /**
    * Check if the action is enabled. It is enabled if exactly one
    * non-crosstab column of a single selected table is selected.
    * @return <tt>true</tt> if enabled, <tt>false</tt> otherwise.
    */
   @Override
   public boolean isEnabled() {
      String tname = null;
      List objects = context.getSelectedObjects();

      if(objects.size() == 1) {
         WSObject obj = (WSObject) objects.get(0);

         if(obj.getType() == 4) {
            tname = obj.getName();
         }
      }

      if(tname == null) {
         return false;
      }

      WSDataTable table = (WSDataTable) context.getObject(tname);
      ItemList slist = table.getSelectedColumns();

      if(slist.size() != 1) {
         return false;
      }

      ColumnInfo cinfo = (ColumnInfo) slist.getItem(0);
      return !table.isCrosstabColumn(cinfo);
   }

   // field
   private WSContext context;
}
