package fendato.report;

/**
 * A meta template in the grid form.
 */
public class MetaTabularSheet extends TabularSheet implements MetaReport {
   public String getReportType() {
      return "MetaTabular";
   }
}
