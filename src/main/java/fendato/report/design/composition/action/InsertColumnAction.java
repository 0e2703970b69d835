/*
 * Fires an InsertDataEvent of kind "column" for the single selected embedded data table, passing
 * the index given at construction. isEnabled requires several things: exactly one selected object
 * of type 4, that object must resolve to a WSEmbeddedTable, exactly one column of it must be
 * selected, and that column must not be an expression. actionPerformed repeats only the selection
 * and table checks before firing, not the column checks.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.InsertDataEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSEmbeddedTable;
import fendato.report.design.composition.WSObject;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.util.ItemList;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Insert a column to the source embedded data table.
 */
public class InsertColumnAction extends AnalyzerAction {
   /**
    * Construct an action to insert a column into the data component.
    */
   public InsertColumnAction(WSContext context, int index) {
      super("Insert Column", null, ' ');

      this.context = context;
      // The index is passed unchanged into every event this action fires.
      this.index = index;
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      String dtable = null;
      List selected = context.getSelectedObjects();

      // Selecting none or several objects leaves dtable null, and the action then does nothing.
      if(selected.size() == 1) {
         WSObject obj = (WSObject) selected.get(0);

         // type 4 is a data table
         if(obj.getType() == 4) {
            dtable = obj.getName();
         }
      }

      if(dtable == null) {
         return;
      }

      WSDataTable etable = (WSDataTable) context.getObject(dtable);

      // Data tables that are not embedded tables are skipped silently.
      if(!(etable instanceof WSEmbeddedTable)) {
         return;
      }

      // The event names the table and carries the fixed "column" kind, so the receiver decides
      // where the column goes.
      InsertDataEvent devt = new InsertDataEvent(dtable, "column", index);
      context.fireAssetEvent(devt);
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      String dtable = null;
      List selected = context.getSelectedObjects();

      if(selected.size() == 1) {
         WSObject obj = (WSObject) selected.get(0);

         if(obj.getType() == 4) {
            dtable = obj.getName();
         }
      }

      if(dtable == null) {
         return false;
      }

      WSDataTable etable = (WSDataTable) context.getObject(dtable);

      if(!(etable instanceof WSEmbeddedTable)) {
         return false;
      }

      // The column checks below run only in isEnabled, once the table is known to be an embedded
      // one.
      ItemList list = etable.getSelectedColumns();

      // only support one column at a time
      if(list.size() != 1) {
         return false;
      }

      ColumnInfo ref = (ColumnInfo) list.getItem(0);
      // The single selected item is cast to ColumnInfo, and a column whose reference is an
      // expression keeps the action disabled.
      return !ref.getColumnRef().isExpression();
   }

   private WSContext context;
   private int index;
}
