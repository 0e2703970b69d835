package fendato.report.design.viewsheet;

import fendato.uql.viewsheet.VSFormat;
import fendato.uql.viewsheet.Viewsheet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;

/**
 * A viewsheet object painted at a pixel size: its content lies inside its margin, in rows.
 */
public abstract class VSFloatable {
   /**
    * Context constructor.
    */
   public VSFloatable(Viewsheet vs) {
      this.vs = vs;
   }

   /**
    * Get the margin of this object.
    */
   public abstract Insets getMargin();

   /**
    * Paint the component.
    */
   public abstract void paintComponent(Graphics2D g);

   public Object getAssemblyInfo() {
      return info;
   }

   public void setAssemblyInfo(Object info) {
      this.info = info;
   }

   public Dimension getPixelSize() {
      return size;
   }

   public void setPixelSize(Dimension size) {
      this.size = size;
   }

   public int getContentX() {
      return getMargin().left;
   }

   public int getContentY() {
      return getMargin().top;
   }

   public int getContentWidth() {
      Insets margin = getMargin();
      return getPixelSize().width - margin.left - margin.right;
   }

   /**
    * Get the height of a row.
    */
   public int getRowHeight(int row) {
      return ROW_HEIGHT;
   }

   public VSTheme getTheme() {
      return theme;
   }

   /**
    * Draw a text in a box, clipped to it and centered vertically, in the font and foreground
    * of a format (the graphics' own font and black where the format has none).
    */
   protected void drawString(Graphics g, int x, int y, int width, int height, String str,
                             VSFormat format)
   {
      if(str == null || width <= 0 || height <= 0) {
         return;
      }

      Font font = format == null ? null : format.getFont();
      Color fg = format == null ? null : format.getForeground();
      Font ofont = g.getFont();
      Color ocolor = g.getColor();
      Shape oclip = g.getClip();

      g.setFont(font != null ? font : ofont);
      g.setColor(fg != null ? fg : Color.black);
      g.clipRect(x, y, width, height);
      FontMetrics fm = g.getFontMetrics();
      g.drawString(str, x + 2, y + (height - fm.getHeight()) / 2 + fm.getAscent());
      g.setClip(oclip);
      g.setFont(ofont);
      g.setColor(ocolor);
   }

   private static final int ROW_HEIGHT = 20;
   private Viewsheet vs;
   private Object info;
   private Dimension size = new Dimension();
   private VSTheme theme = new VSTheme();
}
