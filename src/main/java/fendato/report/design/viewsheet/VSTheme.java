package fendato.report.design.viewsheet;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the viewsheet theme (the skin images of the viewsheet controls, which this
 * project does not hold): every skin image is a blank, transparent image of the size asked for.
 */
public class VSTheme {
   /**
    * Get the skin image of a control in a state, at a size.
    */
   public Image getImage(String component, String state, int width, int height) {
      return new BufferedImage(Math.max(1, width), Math.max(1, height),
                               BufferedImage.TYPE_INT_ARGB);
   }
}
