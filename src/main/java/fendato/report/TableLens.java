package fendato.report;

import java.awt.Dimension;

/**
 * The data of a table: rows and columns of objects, the first rows and columns being headers,
 * and the cells merged over several rows and columns (spans).
 */
public interface TableLens {
   /**
    * Check if the table has a row (waiting for it if the rows are still coming).
    */
   public default boolean moreRows(int row) {
      return row < getRowCount();
   }

   public int getRowCount();
   public int getColCount();
   public int getHeaderRowCount();
   public int getHeaderColCount();
   public Object getObject(int r, int c);

   /**
    * The type of a column's values: the class of its first value below the header rows.
    */
   public default Class getColType(int c) {
      Object val = moreRows(getHeaderRowCount()) ? getObject(getHeaderRowCount(), c) : null;
      return val == null ? String.class : val.getClass();
   }

   /**
    * The span of a cell (width columns, height rows), or null where it is not merged.
    */
   public Dimension getSpan(int r, int c);

   /**
    * The data paths of the table: header rows have the header path, the others the detail
    * path; a cell's path names its column by the column's header.
    */
   public default TableDataDescriptor getDescriptor() {
      return new TableDataDescriptor() {
         public TableDataPath getCellDataPath(int r, int c) {
            return new TableDataPath(-1, getRowType(r), new String[] {getColName(c)});
         }

         public TableDataPath getRowDataPath(int r) {
            return new TableDataPath(-1, getRowType(r));
         }

         public TableDataPath getColDataPath(int c) {
            TableDataPath path =
               new TableDataPath(-1, TableDataPath.DETAIL, new String[] {getColName(c)});
            path.setCol(true);
            return path;
         }
      };
   }

   private int getRowType(int r) {
      return r < getHeaderRowCount() ? TableDataPath.HEADER : TableDataPath.DETAIL;
   }

   private String getColName(int c) {
      Object val = getHeaderRowCount() > 0 && getRowCount() > 0 ? getObject(0, c) : null;
      return val == null ? "Column [" + c + "]" : val.toString();
   }
}
