package fendato.uql.util;

/**
 * Wraps the table a query run gave.
 */
public interface TableWrapper {
   Object getTable();
}
