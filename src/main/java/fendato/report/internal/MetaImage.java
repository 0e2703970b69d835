package fendato.report.internal;

import java.awt.Image;

/**
 * An image of a report (a background, an image element's picture) by its location.
 */
public class MetaImage implements java.io.Serializable {
   public MetaImage(ImageLocation loc) {
      this.loc = loc;
   }

   public ImageLocation getImageLocation() {
      return loc;
   }

   public Image getImage() {
      return loc == null ? null : loc.getImage();
   }

   private ImageLocation loc;
}
