package fendato.report;

/**
 * A meta template: a report whose edit regions the generated reports fill.
 */
public interface MetaReport {
   /**
    * Make a new report from the meta template: the plain report of its kind (the meta type
    * without "Meta"), with its elements and settings, that names the template.
    */
   public default ReportSheet createReport(String name) {
      try {
         java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
         fendato.report.io.Builder.getBuilder(fendato.report.io.Builder.TEMPLATE, out)
            .write((ReportSheet) this);
         String xml = out.toString("UTF-8").replaceFirst("<Report type=\"Meta",
                                                         "<Report type=\"");
         ReportSheet sheet = fendato.report.io.Builder.getBuilder(
            fendato.report.io.Builder.TEMPLATE,
            new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"))).read();
         sheet.setMetaTemplate(name);
         return sheet;
      }
      catch(Exception ex) {
         throw new RuntimeException(ex);
      }
   }
}
