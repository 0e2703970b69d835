package fendato.report.filter;

import fendato.report.TableLens;
import fendato.report.lens.AbstractTableLens;
import fendato.util.Tool;
import java.util.ArrayList;
import java.util.List;

/**
 * A sorted table grouped on its first sort column: a group header row (the group's value in
 * the first column) goes before each group's rows. Without the group columns shown, the rows
 * leave that column empty.
 */
public class GroupFilter extends AbstractTableLens {
   public GroupFilter(SortFilter table) {
      this.table = table;
      this.gcol = table.getSortCols().length > 0 ? table.getSortCols()[0] : 0;
      int hrows = table.getHeaderRowCount();
      Object last = null;

      for(int r = 0; table.moreRows(r); r++) {
         if(r >= hrows) {
            Object val = table.getObject(r, gcol);

            if(r == hrows || Tool.compare(val, last) != 0) {
               rows.add(-1 - r);
               last = val;
            }
         }

         rows.add(r);
      }
   }

   public void setShowGroupColumns(boolean show) {
      this.showGroupCols = show;
   }

   public boolean isShowGroupColumns() {
      return showGroupCols;
   }

   /**
    * Set how the group header rows are styled.
    */
   public void setGroupHeaderStyle(int style) {
      this.headerStyle = style;
   }

   public int getGroupHeaderStyle() {
      return headerStyle;
   }

   public int getRowCount() {
      return rows.size();
   }

   public int getColCount() {
      return table.getColCount();
   }

   public int getHeaderRowCount() {
      return table.getHeaderRowCount();
   }

   public Object getObject(int r, int c) {
      int row = rows.get(r);

      if(row < 0) {
         return c == 0 ? table.getObject(-1 - row, gcol) : null;
      }

      if(!showGroupCols && c == gcol && row >= table.getHeaderRowCount()) {
         return null;
      }

      return table.getObject(row, c);
   }

   private SortFilter table;
   private int gcol;
   private boolean showGroupCols = true;
   private int headerStyle;
   private List<Integer> rows = new ArrayList<>();
}
