package fendato.report;

/**
 * A report bean: a reusable group of elements kept in the library, placed in reports by name.
 */
public class BeanSheet extends StyleSheet {
   public String getReportType() {
      return "Bean";
   }
}
