package fendato.report;

/**
 * A meta template: a report whose edit regions the generated reports fill.
 */
public interface MetaReport {
   /**
    * Make a new report from the meta template: a copy of it that names the template.
    */
   public default ReportSheet createReport(String name) {
      ReportSheet sheet = (ReportSheet) ((ReportSheet) this).clone();
      sheet.setMetaTemplate(name);
      return sheet;
   }
}
