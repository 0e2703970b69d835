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
}
