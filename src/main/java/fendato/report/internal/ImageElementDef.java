package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * An image element: the picture at its location, drawn in the element's box.
 */
public class ImageElementDef extends PainterElementDef {
   public ImageElementDef() {
   }

   public ImageElementDef(ReportSheet report) {
      super(report);
   }

   /**
    * Where the image comes from, or null.
    */
   public ImageLocation getImageLocation() {
      return (ImageLocation) getAttr("image");
   }

   public void setImageLocation(ImageLocation loc) {
      setAttr("image", loc);
   }
}
