package fendato.report;

/**
 * Describes the data paths of a table's cells, rows and columns.
 */
public interface TableDataDescriptor {
   public TableDataPath getCellDataPath(int r, int c);
   public TableDataPath getRowDataPath(int r);
   public TableDataPath getColDataPath(int c);

   /**
    * The kind of table described: 0 a plain table.
    */
   public default int getType() {
      return 0;
   }
}
