/*
 * Holds a format kind and its pattern; a null or empty kind counts as no format, whatever the
 * pattern.
 */
package fendato.uql;

import java.io.Serializable;
import java.util.Objects;

/**
 * A column's format: its kind (e.g. DateFormat, DecimalFormat) and pattern.
 */
public class XFormatInfo implements Cloneable, Serializable {
   public XFormatInfo() {
   }

   public XFormatInfo(String format, String spec) {
      this.format = format;
      this.spec = spec;
   }

   public String getFormat() {
      return format;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   public String getFormatSpec() {
      return spec;
   }

   public void setFormatSpec(String spec) {
      this.spec = spec;
   }

   public boolean isEmpty() {
      return format == null || format.length() == 0;
   }

   public Object clone() {
      return new XFormatInfo(format, spec);
   }

   public boolean equals(Object obj) {
      // Null-safe on both parts, and the pattern counts even when the kind is empty.
      return obj instanceof XFormatInfo && Objects.equals(format, ((XFormatInfo) obj).format) &&
         Objects.equals(spec, ((XFormatInfo) obj).spec);
   }

   public int hashCode() {
      return Objects.hash(format, spec);
   }

   public String toString() {
      // DecimalFormat with #,##0 gives "DecimalFormat(#,##0)", and with a null pattern just
      // "DecimalFormat"; an empty kind gives "" even with a pattern set.
      return isEmpty() ? "" : format + (spec == null ? "" : "(" + spec + ")");
   }

   private String format;
   private String spec;
}
