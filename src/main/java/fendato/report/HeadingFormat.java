package fendato.report;

/**
 * How heading numbers are written: a number at a level, and the separator between levels
 * ("" to show only the heading's own level).
 */
public interface HeadingFormat extends java.io.Serializable {
   public String format(int n);
   public String getSeparator();
}
