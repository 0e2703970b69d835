package fendato.report;

/**
 * Describes the data paths of a table's cells, rows and columns.
 */
public interface TableDataDescriptor {
   public TableDataPath getCellDataPath(int r, int c);
   public TableDataPath getRowDataPath(int r);
   public TableDataPath getColDataPath(int c);
}
