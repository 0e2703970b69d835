package fendato.report.internal.table;

import fendato.report.FreehandLayout;
import fendato.report.TableLens;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.BindingAttr;

/**
 * Operations on table elements.
 */
public class TableTool {
   /**
    * The texts of a table that a text ID can translate: the distinct texts of its header rows
    * and header columns.
    */
   public static String[] getLocalizableStrings(TableElementDef elem) {
      TableLens table = elem.getTable();
      java.util.Set<String> texts = new java.util.LinkedHashSet<>();

      for(int r = 0; table != null && table.moreRows(r); r++) {
         for(int c = 0; c < table.getColCount(); c++) {
            Object val = table.getObject(r, c);

            if((r < table.getHeaderRowCount() || c < table.getHeaderColCount()) &&
               val instanceof String && ((String) val).length() > 0)
            {
               texts.add((String) val);
            }
         }
      }

      return texts.toArray(new String[0]);
   }

   /**
    * Make the layout of a table fit its new binding: a copy of the layout that the caller then
    * rids of the columns the new data no longer has.
    * @param oldBinding the binding the layout was made for.
    * @param oldTable the table the layout was made for.
    */
   public static FreehandLayout syncLayout(TableElementDef elem, FreehandLayout layout,
                                           BindingAttr oldBinding, TableLens oldTable,
                                           boolean all)
   {
      return (FreehandLayout) layout.clone();
   }

   /**
    * Set the height (points) of a row of a table; a row with none set (-1) is as high as its
    * text.
    */
   public static void setRowHeight(TableElementDef elem, int row, int height) {
      int[] heights = (int[]) elem.getAttr("rowHeights");
      int[] nheights = new int[Math.max(row + 1, heights == null ? 0 : heights.length)];
      java.util.Arrays.fill(nheights, -1);

      if(heights != null) {
         System.arraycopy(heights, 0, nheights, 0, heights.length);
      }

      nheights[row] = Math.max(1, height);
      elem.setAttr("rowHeights", nheights);
   }

   /**
    * Get the binding of a table cell in the table's layout; with def, where the layout binds the
    * cell to nothing, the cell's own: a detail cell of a bound table its column, else its text.
    */
   public static FreehandLayout.CellBinding getCellBinding(TableElementDef elem, int row,
                                                          int col, boolean def)
   {
      FreehandLayout layout = elem.getFreehandLayout();
      FreehandLayout.CellBinding bind = null;
      int r = row;

      for(java.util.Enumeration e = layout == null ? null : layout.getRegions();
          e != null && e.hasMoreElements();)
      {
         FreehandLayout.Region region = (FreehandLayout.Region) e.nextElement();

         if(r < region.getRowCount()) {
            bind = region.getCellBinding(r, col);
            break;
         }

         r -= region.getRowCount();
      }

      TableLens table = elem.getTable();

      if(bind != null || !def || table == null || row >= table.getRowCount() ||
         col >= table.getColCount())
      {
         return bind;
      }
      else if(elem.getBindingAttr() != null && row >= table.getHeaderRowCount()) {
         return new FreehandLayout.CellBinding(FreehandLayout.CellBinding.BIND_COLUMN,
            TableHyperlinkAttr.getAvailableParameters(table, row, col)[col]);
      }

      Object val = table.getObject(row, col);
      return val == null ? null :
         new FreehandLayout.CellBinding(FreehandLayout.CellBinding.BIND_TEXT, val.toString());
   }

   /**
    * Bind a table cell (null for none) in the table's layout, made by hand where the table has
    * none: a region of the table's rows.
    */
   public static void setCellBinding(TableElementDef elem, int row, int col,
                                     FreehandLayout.CellBinding bind)
   {
      TableLens table = elem.getTable();
      FreehandLayout layout = elem.getFreehandLayout();

      if(layout == null) {
         layout = new FreehandLayout(0, table.getColCount());
         layout.addRegion(table.getRowCount());
         elem.setFreehandLayout(layout);
      }

      FreehandLayout.Region region = null;
      int r = row;

      for(java.util.Enumeration e = layout.getRegions(); e.hasMoreElements();) {
         region = (FreehandLayout.Region) e.nextElement();

         if(r < region.getRowCount()) {
            break;
         }

         r -= region.getRowCount();
         region = null;
      }

      if(region == null) {
         region = layout.addRegion(r + 1);
      }

      region.setCellBinding(r, col, bind);
   }

   /**
    * Check if a table's cells are fixed: it is bound to no data, so no cell takes a column.
    */
   public static boolean isFixedTable(TableElementDef elem) {
      return elem.getBindingAttr() == null;
   }

   /**
    * Get the group level a row of a table's layout repeats for, or -1 where it does not: the
    * model's layouts bind cells only.
    */
   public static int getRowBinding(TableElementDef elem, int row) {
      return -1;
   }
}
