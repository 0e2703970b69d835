package fendato.report.internal;

import fendato.report.Paintable;
import fendato.report.ReportElement;
import fendato.report.TabularSheet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Stand-in for the layout engine's grid of a grid report on one page: the rows from a top row,
 * laid out at the column widths and row heights the sheet gives (in pixels, 72 an inch), and
 * painted with the cells' backgrounds and borders.
 */
public class GridPaintable implements Paintable {
   /**
    * @param heights the height of each row laid out on this page.
    */
   public GridPaintable(TabularSheet sheet, int topRow, int[] heights, int x, int y) {
      this.sheet = sheet;
      this.topRow = topRow;
      this.heights = heights;
      this.x = x;
      this.y = y;
      widths = new float[sheet.getColCount()];

      for(int c = 0; c < widths.length; c++) {
         widths[c] = sheet.getColWidthPoints(c);
      }
   }

   public int getTopRow() {
      return topRow;
   }

   public int getRowCount() {
      return heights.length;
   }

   public int getX() {
      return x;
   }

   public int getY() {
      return y;
   }

   /**
    * The left of a column (the right of the last with the column count).
    */
   public int getX(int col) {
      float cx = x;

      for(int c = 0; c < col && c < widths.length; c++) {
         cx += widths[c];
      }

      return (int) cx;
   }

   /**
    * The top of a sheet row on this page (the bottom of the last after it).
    */
   public int getY(int row) {
      int cy = y;

      for(int r = topRow; r < row && r < topRow + heights.length; r++) {
         cy += heights[r - topRow];
      }

      return cy;
   }

   /**
    * The width of a column in pixels.
    */
   public float getColWidth(int col) {
      return widths[col];
   }

   /**
    * The height of a row (a sheet row) in pixels.
    */
   public int getRowHeight(int row) {
      int r = row - topRow;
      return r >= 0 && r < heights.length ? heights[r] : 0;
   }

   public Rectangle getBounds() {
      int w = 0, h = 0;

      for(int c = 0; c < widths.length; c++) {
         w += (int) widths[c];
      }

      for(int r = 0; r < heights.length; r++) {
         h += heights[r];
      }

      return new Rectangle(x, y, w, h);
   }

   /**
    * The box of a cell (a merged cell's whole span at its first cell), or null if the row is
    * not on this page.
    */
   public Rectangle getCellBounds(int row, int col) {
      if(row < topRow || row >= topRow + heights.length || col < 0 || col >= widths.length) {
         return null;
      }

      Rectangle span = sheet.getCellSpan(row, col);
      int rows = 1, cols = 1;

      if(span != null) {
         row += span.y;
         col += span.x;
         rows = span.height;
         cols = span.width;
      }

      int cx = x, cy = y, w = 0, h = 0;

      for(int c = 0; c < col; c++) {
         cx += (int) widths[c];
      }

      for(int r = topRow; r < row; r++) {
         cy += heights[r - topRow];
      }

      for(int c = col; c < col + cols && c < widths.length; c++) {
         w += (int) widths[c];
      }

      for(int r = Math.max(row, topRow); r < row + rows && r < topRow + heights.length; r++) {
         h += heights[r - topRow];
      }

      return new Rectangle(cx, Math.max(cy, y), w, h);
   }

   /**
    * The cell at a point (x column, y row), or null outside the grid.
    * @param anchor true for the first cell of a merged cell.
    */
   public Point locate(int px, int py, boolean anchor) {
      int col = locateCol(px);
      int row = locateRow(py);

      if(col < 0 || row < 0 || !getBounds().contains(px, py)) {
         return null;
      }

      Rectangle span = sheet.getCellSpan(row, col);

      if(anchor && span != null) {
         return new Point(col + span.x, row + span.y);
      }

      return new Point(col, row);
   }

   /**
    * The sheet row at a y, or -1.
    */
   public int locateRow(int py) {
      int cy = y;

      for(int r = 0; r < heights.length; r++) {
         cy += heights[r];

         if(py < cy) {
            return py >= y ? r + topRow : -1;
         }
      }

      return heights.length > 0 && py == cy ? topRow + heights.length - 1 : -1;
   }

   /**
    * The column at an x, or -1.
    */
   public int locateCol(int px) {
      float cx = x;

      for(int c = 0; c < widths.length; c++) {
         cx += widths[c];

         if(px < cx) {
            return px >= x ? c : -1;
         }
      }

      return widths.length > 0 && px == (int) cx ? widths.length - 1 : -1;
   }

   /**
    * In layout mode every cell's lines are drawn.
    */
   public void setLayoutMode(boolean layout) {
      this.layout = layout;
   }

   public void paint(Graphics g) {
      for(int r = topRow; r < topRow + heights.length; r++) {
         for(int c = 0; c < widths.length; c++) {
            Rectangle span = sheet.getCellSpan(r, c);

            if(span != null && (span.x != 0 || span.y != 0) && r != topRow) {
               continue;
            }

            Rectangle box = getCellBounds(r, c);
            Object bg = sheet.getCellBackground(r, c);

            if(bg instanceof Color) {
               g.setColor((Color) bg);
               g.fillRect(box.x, box.y, box.width, box.height);
            }

            if(layout) {
               g.setColor(Color.lightGray);
               g.drawRect(box.x, box.y, box.width, box.height);
            }

            Insets borders = sheet.getCellBorders(r, c);

            if(borders != null) {
               Color bc = sheet.getCellBorderColor(r, c);
               g.setColor(bc == null ? Color.black : bc);

               if(borders.top != 0) {
                  g.drawLine(box.x, box.y, box.x + box.width, box.y);
               }

               if(borders.left != 0) {
                  g.drawLine(box.x, box.y, box.x, box.y + box.height);
               }

               if(borders.bottom != 0) {
                  g.drawLine(box.x, box.y + box.height, box.x + box.width, box.y + box.height);
               }

               if(borders.right != 0) {
                  g.drawLine(box.x + box.width, box.y, box.x + box.width, box.y + box.height);
               }
            }
         }
      }
   }

   public ReportElement getElement() {
      return null;
   }

   private TabularSheet sheet;
   private int topRow;
   private int[] heights;
   private float[] widths;
   private int x, y;
   private boolean layout = false;
}
