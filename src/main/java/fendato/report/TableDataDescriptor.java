package fendato.report;

/**
 * Describes the data paths (header, detail, summary cells) of a table.
 */
public interface TableDataDescriptor {
}
