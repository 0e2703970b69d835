package fendato.report;

/**
 * A parameter sheet: a grid form that asks the report's parameters, kept in the library.
 */
public class ParameterSheet extends TabularSheet {
   public String getReportType() {
      return "Parameter";
   }
}
