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

   /**
    * Show an image drawn by the program, scaled to the element's box.
    */
   public void setImage(java.awt.Image image) {
      setPainter(new fendato.report.Painter() {
         public void paint(java.awt.Graphics g, int x, int y, int w, int h) {
            g.drawImage(image, x, y, w, h, null);
         }

         public java.awt.Dimension getPreferredSize() {
            return new java.awt.Dimension(image.getWidth(null), image.getHeight(null));
         }
      });
   }

   public void setImageLocation(ImageLocation loc) {
      setAttr("image", loc);
   }
}
