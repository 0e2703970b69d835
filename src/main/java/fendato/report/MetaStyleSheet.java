package fendato.report;

/**
 * A meta template in the flow form.
 */
public class MetaStyleSheet extends StyleSheet implements MetaReport {
   public String getReportType() {
      return "MetaStyle";
   }
}
