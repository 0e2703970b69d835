package fendato.report;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A flow report: its elements follow each other down the pages, in the page areas of the
 * page layouts it keeps by ID.
 */
public class StyleSheet extends ReportSheet {
   public StyleSheet() {
   }

   /**
    * Get the version of the report engine: the report.version property.
    */
   public static String getVersion() {
      return ReportEnv.getProperty("report.version", "1.0");
   }

   public String getReportType() {
      return "Style";
   }

   /**
    * Get the page layout kept under an ID (a header/footer or region name).
    */
   public PageLayout getPageLayout(String id) {
      return (PageLayout) layouts.get(id);
   }

   /**
    * Set the page layout of the report's pages (kept under the ID "").
    */
   public void setPageLayout(PageLayout layout) {
      setPageLayout(layout, "");
   }

   /**
    * Keep a page layout under an ID; null removes it.
    */
   public void setPageLayout(PageLayout layout, String id) {
      if(layout == null) {
         layouts.remove(id);
      }
      else {
         layouts.put(id, layout);
      }
   }

   /**
    * The IDs of the elements (headers, footers, regions) that have a page layout of their own.
    */
   public Enumeration getElementsWithPageLayout() {
      return layouts.keys();
   }

   /**
    * Set the number of page columns of the report.
    */
   public void setPageColumns(int cols) {
      this.cols = cols;
   }

   /**
    * Set the number of page columns from an element on: the page layout element at its place
    * gets the columns.
    */
   public void setPageColumns(int cols, ReportElement elem) {
      if(elem instanceof PageLayoutElement) {
         PageLayout layout = ((PageLayoutElement) elem).getPageLayout();

         if(layout != null) {
            layout.setColumns(cols);
            return;
         }
      }

      setPageColumns(cols);
   }

   public int getPageColumns() {
      return cols;
   }

   public Object clone() {
      StyleSheet sheet = (StyleSheet) super.clone();
      sheet.layouts = new Hashtable();

      for(Enumeration e = layouts.keys(); e.hasMoreElements();) {
         Object key = e.nextElement();
         sheet.layouts.put(key, ((PageLayout) layouts.get(key)).clone());
      }

      return sheet;
   }

   private Hashtable layouts = new Hashtable();
   private int cols = 1;
}
