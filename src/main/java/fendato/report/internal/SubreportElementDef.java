package fendato.report.internal;

import fendato.report.LibManager;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SubreportElement;
import fendato.report.io.Builder;
import fendato.util.Tool;

import java.util.Hashtable;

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
    * Set the resource and load its report: a bean of the library, else a template found as a
    * file or on the class path.
    */
   public void setResource(String resource, boolean bean) throws Exception {
      setResource(resource);
      setFromBean(bean);
      String path = resource == null || bean ? null : Tool.findFileInClasspath(resource);

      if(resource != null && bean) {
         subreport = LibManager.getManager().getBean(resource);
      }
      else if(path != null) {
         try(java.io.InputStream in = new java.io.FileInputStream(path)) {
            subreport = Builder.getBuilder(Builder.TEMPLATE, in).read(
               new java.io.File(path).getAbsoluteFile().getParent());
         }
      }
      else {
         subreport = null;
      }
   }

   /**
    * Check if the subreport's page numbers go on from the report's.
    */
   public boolean isSharedPageNumber() {
      return getBoolean("sharedPageNumber", true);
   }

   public void setSharedPageNumber(boolean shared) {
      setAttr("sharedPageNumber", Boolean.valueOf(shared));
   }

   public String getParameterLink(String param) {
      Hashtable links = (Hashtable) getAttr("parameterLinks");
      return links == null ? null : (String) links.get(param);
   }

   /**
    * Link a parameter of the subreport to a field or element of the enclosing band (null
    * unlinks it).
    */
   public void setParameterLink(String param, String link) {
      Hashtable links = getAttr("parameterLinks") == null ? new Hashtable() :
         new Hashtable((Hashtable) getAttr("parameterLinks"));

      if(link == null) {
         links.remove(param);
      }
      else {
         links.put(param, link);
      }

      setAttr("parameterLinks", links.isEmpty() ? null : links);
   }

   public void removeAllParameterLinks() {
      setAttr("parameterLinks", null);
   }

   /**
    * Get the report shown (loaded from the resource when first asked for), or null if there is
    * none.
    */
   public ReportSheet getSubreport() {
      if(subreport == null && getResource() != null) {
         try {
            setResource(getResource(), isFromBean());
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }

      return subreport;
   }

   public void setSubreport(ReportSheet report) {
      this.subreport = report;
   }

   private transient ReportSheet subreport;
}
