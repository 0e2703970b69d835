/*
 * Sends a SortColumnEvent for the single selected column of a single selected table in the
 * analyzer's current worksheet. actionPerformed and isEnabled both fetch the current WSContext on
 * each call and apply the same checks: exactly one selected object whose getType() returns 4,
 * resolved by name to a WSDataTable, with exactly one selected column.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.SortColumnEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSObject;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.util.ItemList;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Sort action class, sort the table column.
 */
public class SortAction extends AnalyzerAction {
   public SortAction(AnalyzerContext context) {
      super("Sort", "/fendato/report/design/images/sort.gif", ' ');

      this.context = context;
   }

   /**
    * Perform the action associated with this object.
    * @param e the event leading to this action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      WSContext ctx = context.getCurrentWSContext();
      String tname = null;
      List objects = ctx.getSelectedObjects();

      // Zero or several selected objects leave tname null, so nothing is sorted.
      if(objects.size() == 1) {
         WSObject obj = (WSObject) objects.get(0);

         if(obj.getType() == 4) {
            tname = obj.getName();
         }
      }

      if(tname == null) {
         return;
      }

      WSDataTable table = (WSDataTable) ctx.getObject(tname);
      ItemList slist = table.getSelectedColumns();

      // Only a single selected column is sorted; with none, or with two or more, the action does
      // nothing.
      if(slist.size() != 1) {
         return;
      }

      ColumnInfo cinfo = (ColumnInfo) slist.getItem(0);
      SortColumnEvent event = new SortColumnEvent(tname, cinfo);
      // The event goes through the analyzer context rather than the worksheet context used for the
      // lookup.
      context.fireAssetEvent(event);
   }

   /**
    * Check if the action is enabled.
    * @return <tt>true</tt> if enabled, <tt>false</tt> otherwise.
    */
   @Override
   public boolean isEnabled() {
      WSContext ctx = context.getCurrentWSContext();
      String tname = null;
      List objects = ctx.getSelectedObjects();

      if(objects.size() == 1) {
         WSObject obj = (WSObject) objects.get(0);

         if(obj.getType() == 4) {
            tname = obj.getName();
         }
      }

      if(tname == null) {
         return false;
      }

      WSDataTable table = (WSDataTable) ctx.getObject(tname);
      ItemList slist = table.getSelectedColumns();

      return slist.size() == 1;
   }

   // field
   private AnalyzerContext context = null;
}
