package fendato.uql.asset;

/**
 * Runs the worksheets a report uses, for the condition editors that browse
 * the values of a worksheet's columns.
 */
public interface WorksheetProcessor {
   /**
    * Get the rows of a table of a worksheet, row 0 holding the headers.
    */
   public fendato.uql.util.XEmbeddedTable getTableData(AssetEntry entry,
                                                       String table)
      throws Exception;
}
