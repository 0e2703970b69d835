package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.SubreportElement;

/**
 * A subreport element: shows the report of its resource (a template path, or a bean name when
 * it is made from a bean) in place.
 */
public class SubreportElementDef extends BaseElement implements SubreportElement {
   public SubreportElementDef() {
   }

   public SubreportElementDef(ReportSheet report) {
      super(report);
   }

   /**
    * Check if the subreport is made from a report bean.
    */
   public boolean isFromBean() {
      return getBoolean("fromBean", false);
   }

   public void setFromBean(boolean bean) {
      setAttr("fromBean", Boolean.valueOf(bean));
   }

   /**
    * Get the resource: the template path, or the bean name.
    */
   public String getResource() {
      return getString("resource");
   }

   public void setResource(String resource) throws Exception {
      setAttr("resource", resource);
   }

   /**
    * Get the report shown, or null if it is not loaded.
    */
   public ReportSheet getSubreport() {
      return subreport;
   }

   public void setSubreport(ReportSheet report) {
      this.subreport = report;
   }

   private transient ReportSheet subreport;
}
