package fendato.uql.viewsheet;

import java.awt.Color;
import java.awt.Font;

/**
 * The format of a viewsheet object or of a part of it: background, foreground, font and
 * border colors; null where not set.
 */
public class VSFormat implements java.io.Serializable {
   public Color getBackground() {
      return background;
   }

   public void setBackground(Color background) {
      this.background = background;
   }

   public Color getForeground() {
      return foreground;
   }

   public void setForeground(Color foreground) {
      this.foreground = foreground;
   }

   public Font getFont() {
      return font;
   }

   public void setFont(Font font) {
      this.font = font;
   }

   public BorderColors getBorderColors() {
      return borderColors;
   }

   public void setBorderColors(BorderColors borderColors) {
      this.borderColors = borderColors;
   }

   private Color background;
   private Color foreground;
   private Font font;
   private BorderColors borderColors;
}
