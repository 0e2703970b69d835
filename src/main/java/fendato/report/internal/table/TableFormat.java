package fendato.report.internal.table;

/**
 * The format of table cells: the kind of format (e.g. "DateFormat", "DecimalFormat") and its
 * pattern.
 */
public class TableFormat implements java.io.Serializable, Cloneable {
   /**
    * Make the format of a kind ("DateFormat", "DecimalFormat", "CurrencyFormat",
    * "PercentFormat", "MessageFormat") from its pattern, or null for no kind.
    */
   public static java.text.Format getFormat(String type, String spec, java.util.Locale locale) {
      if("DateFormat".equals(type)) {
         return spec == null ? java.text.DateFormat.getDateInstance(
            java.text.DateFormat.DEFAULT, locale) : new java.text.SimpleDateFormat(spec, locale);
      }
      else if("DecimalFormat".equals(type)) {
         return spec == null ? java.text.NumberFormat.getInstance(locale) :
            new java.text.DecimalFormat(spec, java.text.DecimalFormatSymbols.getInstance(locale));
      }
      else if("CurrencyFormat".equals(type)) {
         return java.text.NumberFormat.getCurrencyInstance(locale);
      }
      else if("PercentFormat".equals(type)) {
         return java.text.NumberFormat.getPercentInstance(locale);
      }
      else if("MessageFormat".equals(type)) {
         return new java.text.MessageFormat(spec == null ? "{0}" : spec, locale);
      }

      return null;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * The font of the cells, or null for the table's.
    */
   public java.awt.Font font;
   public String format;
   public String format_spec;
}
