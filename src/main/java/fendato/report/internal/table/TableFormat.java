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
    * Whether the format sets nothing of its own.
    */
   public boolean isDefault() {
      return equals(new TableFormat());
   }

   /**
    * A copy of the looks (font, alignment, borders, wrapping) without the value format.
    */
   public TableFormat cloneVisual() {
      TableFormat fmt = (TableFormat) clone();
      fmt.format = null;
      fmt.format_spec = null;
      return fmt;
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof TableFormat)) {
         return false;
      }

      TableFormat fmt = (TableFormat) obj;
      return java.util.Arrays.equals(values(), fmt.values());
   }

   public int hashCode() {
      return java.util.Arrays.hashCode(values());
   }

   /**
    * The settings of the format that are set, a line of HTML each (ending with a break).
    */
   public String getDescription() {
      String[] names = {"font", "format", "format spec", "alignment", "line wrap",
         "suppress if zero", "suppress if duplicate", "borders", "top border color",
         "left border color", "bottom border color", "right border color", "page before",
         "page after"};
      Object[] vals = values();
      StringBuilder buf = new StringBuilder();

      for(int i = 0; i < names.length; i++) {
         if(vals[i] != null && !Boolean.FALSE.equals(vals[i])) {
            buf.append(names[i]).append(": ").append(vals[i]).append("<br>");
         }
      }

      return buf.toString();
   }

   private Object[] values() {
      return new Object[] {font, format, format_spec, alignment, linewrap, suppressIfZero,
         suppressIfDuplicate, borders, topBorderColor, leftBorderColor, bottomBorderColor,
         rightBorderColor, pageBefore, pageAfter};
   }

   /**
    * The font of the cells, or null for the table's.
    */
   public java.awt.Font font;
   public String format;
   public String format_spec;
   /**
    * The alignment of the cells (StyleConstants H_* | V_*), or null for the table's.
    */
   public Integer alignment;
   public Boolean linewrap;
   public Boolean suppressIfZero = Boolean.FALSE;
   public Boolean suppressIfDuplicate = Boolean.FALSE;
   /**
    * The line styles of the cells' borders, or null for the table's.
    */
   public java.awt.Insets borders;
   public java.awt.Color topBorderColor;
   public java.awt.Color leftBorderColor;
   public java.awt.Color bottomBorderColor;
   public java.awt.Color rightBorderColor;
   public boolean pageBefore;
   public boolean pageAfter;
}
