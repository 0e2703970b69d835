package fendato.report;

/**
 * The data of a table: rows and columns of objects, with their headers and format.
 */
public interface TableLens {
}
