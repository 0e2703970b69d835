package fendato.report.internal;

import fendato.report.internal.table.TableFormat;

/**
 * The format of a table's rows or columns as the format dialogs edit it: a table format with
 * the presenter (a presenter name or class) that draws the cells.
 */
public class TableAttr extends TableFormat {
   public String presenter;
}
