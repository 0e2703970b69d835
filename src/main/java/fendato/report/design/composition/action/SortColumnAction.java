/*
 * Opens sort editing for all selected columns of a single selected table by firing an
 * EditSortInfoEvent with the table name and those columns. The table is picked by the same checks
 * in both methods: one selected object whose getType() returns 4. Any positive number of selected
 * columns is accepted. isEnabled runs its crosstab test on the column given to the constructor,
 * not on the selected ones.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditSortInfoEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSObject;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.util.ItemList;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * SortColumnAction, sort the selected column.
 */
public class SortColumnAction extends AnalyzerAction {
   public SortColumnAction(WSContext context, ColumnInfo cinfo) {
      super("Sort Column(s)", null, ' ');

      this.context = context;
      this.cinfo = cinfo;
   }

   public void actionPerformed(ActionEvent e) {
      String tname = null;
      List objects = context.getSelectedObjects();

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

      // An empty column selection does nothing; one or more selected columns continue.
      if(slist.size() == 0) {
         return;
      }

      // Copies the ItemList into an array in its own order; three selected columns give an array
      // of length 3 whose index 0 is the first item.
      ColumnInfo[] list = new ColumnInfo[slist.size()];

      for(int i = 0; i < slist.size(); i++) {
         list[i] = (ColumnInfo) slist.getItem(i);
      }

      EditSortInfoEvent event = new EditSortInfoEvent(tname, list);
      context.fireAssetEvent(event);
   }

   /**
    * Check if the action is enabled. It is enabled if columns of a single
    * selected table are selected and the column is not a crosstab column.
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

      if(slist.size() == 0) {
         return false;
      }

      // Reports disabled when the constructor's column is a crosstab column of this table.
      return !table.isCrosstabColumn(cinfo);
   }

   // field
   private WSContext context;
   private ColumnInfo cinfo;
}
