package fendato.report;

/**
 * A table made from another (sorted, filtered, summarized ...).
 */
public interface TableFilter extends TableLens {
   /**
    * The table this one is made from.
    */
   public TableLens getTable();

   /**
    * The row of the filtered table a row of this one shows.
    */
   public int getBaseRowIndex(int row);
}
