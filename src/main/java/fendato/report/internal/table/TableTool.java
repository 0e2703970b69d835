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
}
