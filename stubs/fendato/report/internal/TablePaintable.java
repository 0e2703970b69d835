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
 * column as wide as its widest text, rows of one line, unless a table element sets their widths
 * and heights) and painted with their texts and lines, header cells shaded.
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

      // a table element's columns and rows sized by hand
      int[] fixed = elem instanceof TableElementDef ?
         ((TableElementDef) elem).getFixedWidths() : null;
      int[] fixedh = elem instanceof TableElementDef ?
         (int[]) ((TableElementDef) elem).getAttr("rowHeights") : null;
      heights = new float[table.getRowCount()];

      for(int c = 0; fixed != null && c < Math.min(fixed.length, widths.length); c++) {
         widths[c] = fixed[c] >= 0 ? fixed[c] : widths[c];
      }

      for(int r = 0; r < heights.length; r++) {
         heights[r] = fixedh != null && r < fixedh.length && fixedh[r] >= 0 ? fixedh[r] : rowh;
      }
   }

   public DefaultTableLens getTable() {
      return table;
   }

   public float getRowHeight(int r) {
      return heights[r];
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

      return new Rectangle(x, y, (int) w, (int) getTop(heights.length));
   }

   /**
    * The bounds of a cell, on the page (or in the table where inTable is set).
    */
   public Bounds getCellBounds(int r, int c, boolean inTable) {
      float cx = inTable ? 0 : x;

      for(int i = 0; i < c; i++) {
         cx += widths[i];
      }

      return new Bounds(cx, (inTable ? 0 : y) + getTop(r), widths[c], heights[r]);
   }

   /**
    * The bounds of a cell, with span the bounds of the merged cells it starts.
    */
   public Bounds getCellBounds(int r, int c, boolean inTable, boolean span) {
      Bounds b = getCellBounds(r, c, inTable);
      java.awt.Dimension dim = span ? table.getSpan(r, c) : null;

      for(int i = 1; dim != null && i < dim.width && c + i < widths.length; i++) {
         b.width += widths[c + i];
      }

      for(int i = 1; dim != null && i < dim.height && r + i < heights.length; i++) {
         b.height += heights[r + i];
      }

      return b;
   }

   /**
    * The cells this paintable shows below the header rows and right of the header columns (x
    * the first column, y the first row); the stand-in shows a whole table in one paintable.
    */
   public Rectangle getTableRegion() {
      int hr = Math.min(table.getHeaderRowCount(), table.getRowCount());
      int hc = Math.min(table.getHeaderColCount(), table.getColCount());
      return new Rectangle(hc, hr, table.getColCount() - hc, table.getRowCount() - hr);
   }

   public SpanMap getSpanMap() {
      return new SpanMap();
   }

   /**
    * The column whose right border and the row whose bottom border are within 2 points of a
    * point (x the column, y the row, -1 for none), or null where the point is on neither.
    */
   public Point locateBorder(int px, int py) {
      Rectangle box = getBounds();
      int col = -1, row = -1;
      float cx = x;

      for(int c = 0; c < widths.length; c++) {
         cx += widths[c];

         if(Math.abs(px - cx) <= 2 && py >= y && py <= box.y + box.height) {
            col = c;
         }
      }

      for(int r = 0; r < heights.length; r++) {
         if(Math.abs(py - (y + getTop(r + 1))) <= 2 && px >= x && px <= box.x + box.width) {
            row = r;
         }
      }

      return col < 0 && row < 0 ? null : new Point(col, row);
   }

   private float getTop(int r) {
      float top = 0;

      for(int i = 0; i < r; i++) {
         top += heights[i];
      }

      return top;
   }

   /**
    * The merged cells of the table: for a cell of a span, x and y are the offsets back to the
    * span's first cell, width and height the columns and rows from the cell to the span's end.
    */
   public class SpanMap {
      public Rectangle get(int r, int c) {
         for(int r0 = Math.min(r, table.getRowCount() - 1); r0 >= 0; r0--) {
            for(int c0 = Math.min(c, table.getColCount() - 1); c0 >= 0; c0--) {
               java.awt.Dimension span = table.getSpan(r0, c0);

               if(span != null && r < r0 + span.height && c < c0 + span.width) {
                  return new Rectangle(c0 - c, r0 - r, span.width - (c - c0),
                                       span.height - (r - r0));
               }
            }
         }

         return null;
      }
   }

   /**
    * The cell at a point (x the column, y the row), or null.
    */
   public Point locate(int px, int py) {
      if(py < y || px < x || py >= y + getTop(heights.length)) {
         return null;
      }

      float cx = x;

      for(int c = 0; c < widths.length; c++) {
         if(px < cx + widths[c]) {
            int r = 0;

            while(r < heights.length - 1 && py >= y + getTop(r + 1)) {
               r++;
            }

            return new Point(c, r);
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
   private float[] heights;
   private int x, y;
}
