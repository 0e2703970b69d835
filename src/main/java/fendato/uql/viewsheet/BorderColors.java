package fendato.uql.viewsheet;

import java.awt.Color;

/**
 * The colors of the four borders of a viewsheet object.
 */
public class BorderColors implements java.io.Serializable {
   public BorderColors(Color topColor, Color leftColor, Color bottomColor, Color rightColor) {
      this.topColor = topColor;
      this.leftColor = leftColor;
      this.bottomColor = bottomColor;
      this.rightColor = rightColor;
   }

   public Color topColor;
   public Color leftColor;
   public Color bottomColor;
   public Color rightColor;
}
