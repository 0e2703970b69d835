/*
 * Stand-in for the tea.set TextCanvas widget, which can't be had here: a small working canvas
 * that paints a text of several lines ("\n" ends a line).
 */
package tea.set;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TextCanvas extends Canvas {
   public TextCanvas(String text) {
      this.text = text == null ? "" : text;
   }

   public void setText(String text) {
      this.text = text == null ? "" : text;
      invalidate();
      repaint();
   }

   public String getText() {
      return text;
   }

   public Dimension getPreferredSize() {
      FontMetrics fm = getFontMetrics(getFont() != null ? getFont() :
         new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
      String[] lines = text.split("\n");
      int w = 0;

      for(String line : lines) {
         w = Math.max(w, fm.stringWidth(line));
      }

      return new Dimension(w + 2 * GAP, lines.length * fm.getHeight() + 2 * GAP);
   }

   public void paint(Graphics g) {
      FontMetrics fm = g.getFontMetrics();
      int y = GAP + fm.getAscent();

      for(String line : text.split("\n")) {
         g.drawString(line, GAP, y);
         y += fm.getHeight();
      }
   }

   private static final int GAP = 8;
   private String text;
}
