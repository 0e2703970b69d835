package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * An image button of a form; the image is the resource.
 */
public class ImageButtonElementDef extends FieldElementDef {
   public ImageButtonElementDef() {
   }

   public ImageButtonElementDef(ReportSheet report, String form, String name) {
      super(report, form, name);
   }

   public String getResource() {
      return getString("resource");
   }

   public void setResource(String val) {
      setAttr("resource", val);
   }
}
