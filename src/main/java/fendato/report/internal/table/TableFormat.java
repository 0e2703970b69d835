package fendato.report.internal.table;

/**
 * The format of table cells: the kind of format (e.g. "DateFormat", "DecimalFormat") and its
 * pattern.
 */
public class TableFormat implements java.io.Serializable, Cloneable {
   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public String format;
   public String format_spec;
}
