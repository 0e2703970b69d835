package fendato.report;

/**
 * A table made from another (sorted, filtered, summarized ...).
 */
public interface TableFilter extends TableLens {
   /**
    * The table this one is made from.
    */
   public TableLens getTable();
}
