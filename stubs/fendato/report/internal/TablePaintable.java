package fendato.report.internal;

import fendato.report.Paintable;
import fendato.report.ReportElement;
import fendato.report.lens.DefaultTableLens;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the layout engine's painted table: the cells of a table laid out in a grid (each
 * column as wide as its widest text, rows of one line) and painted with their texts and lines,
 * header cells shaded.
 */
public class TablePaintable implements Paintable {
   public TablePaintable(DefaultTableLens table, ReportElement elem) {
      this.table = table;
      this.elem = elem;
      FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics()
         .getFontMetrics(FONT);
      widths = new float[table.getColCount()];
      rowh = fm.getHeight() + 4;

      for(int c = 0; c < widths.length; c++) {
         widths[c] = 20;

         for(int r = 0; r < table.getRowCount(); r++) {
            widths[c] = Math.max(widths[c], fm.stringWidth(text(r, c)) + 8);
         }
      }
   }

   public DefaultTableLens getTable() {
      return table;
   }

   public float getRowHeight(int r) {
      return rowh;
   }

   public float getColWidth(int c) {
      return widths[c];
   }

   public void setLocation(Point loc) {
      this.x = loc.x;
      this.y = loc.y;
   }

   public Rectangle getBounds() {
      float w = 0;

      for(float cw : widths) {
         w += cw;
      }

      return new Rectangle(x, y, (int) w, (int) (rowh * table.getRowCount()));
   }

   /**
    * The bounds of a cell, on the page (or in the table where inTable is set).
    */
   public Bounds getCellBounds(int r, int c, boolean inTable) {
      float cx = inTable ? 0 : x;

      for(int i = 0; i < c; i++) {
         cx += widths[i];
      }

      return new Bounds(cx, (inTable ? 0 : y) + r * rowh, widths[c], rowh);
   }

   /**
    * The cell at a point (x the column, y the row), or null.
    */
   public Point locate(int px, int py) {
      if(py < y || px < x || py >= y + rowh * table.getRowCount()) {
         return null;
      }

      float cx = x;

      for(int c = 0; c < widths.length; c++) {
         if(px < cx + widths[c]) {
            return new Point(c, (int) ((py - y) / rowh));
         }

         cx += widths[c];
      }

      return null;
   }

   public void paint(Graphics g) {
      g.setFont(FONT);

      for(int r = 0; r < table.getRowCount(); r++) {
         for(int c = 0; c < widths.length; c++) {
            Bounds b = getCellBounds(r, c, false);
            boolean header = r < table.getHeaderRowCount() || c < table.getHeaderColCount();

            if(header) {
               g.setColor(new Color(0xE0E0E0));
               g.fillRect((int) b.x, (int) b.y, (int) b.width, (int) b.height);
            }

            g.setColor(Color.gray);
            g.drawRect((int) b.x, (int) b.y, (int) b.width, (int) b.height);
            g.setColor(Color.black);
            g.drawString(text(r, c), (int) b.x + 4, (int) (b.y + b.height) - 5);
         }
      }
   }

   public ReportElement getElement() {
      return elem;
   }

   private String text(int r, int c) {
      Object val = table.getObject(r, c);
      return val == null ? "" : val.toString();
   }

   private static final Font FONT = new Font("Dialog", Font.PLAIN, 11);
   private DefaultTableLens table;
   private ReportElement elem;
   private float[] widths;
   private float rowh;
   private int x, y;
}
