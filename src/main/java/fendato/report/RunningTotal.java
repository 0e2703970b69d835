package fendato.report;

/**
 * A running total of a report: a summary of a column of a table or section, kept up as the rows
 * print, known by its name.
 */
public interface RunningTotal extends java.io.Serializable, Cloneable {
   public String getName();
}
