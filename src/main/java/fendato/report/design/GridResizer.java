/*
 * Tracks the mouse over a grid so the user can drag a row's bottom edge or a column's right edge
 * to resize it, and writes the result into the sheet with undo entries. The constructor caches the
 * edge positions once, so a new instance is needed after the layout changes. Mouse moves find a
 * nearby edge and set the cursor, a press records the starting edge, drags update a clamped live
 * position, and the release applies the change. While a drag is active, paint draws a dotted guide
 * line and ruler marks at that position.
 */
package fendato.report.design;

import fendato.report.StyleConstants;
import fendato.report.TabularSheet;
import fendato.report.internal.Common;
import fendato.report.internal.GridPaintable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * This class contains code that is used for resizing the grid.
 */
class GridResizer {
   /**
    * Builds running edge positions from the paintable's bounds. For example, with bounds.x 10 and
    * column widths 50 and 30, xs becomes {60, 90}. ys holds only the rows the paintable reports,
    * starting at its top row.
    */
   public GridResizer(GridPaintable paintable, TabularSheet template,
		      Insets insets, Rectangle box,
		      UndoMgr undo, DesignPane editor) {
      this.paintable = paintable;
      this.sheet = template;
      this.insets = insets;
      this.box = box;
      this.undoMgr = undo;
      this.pane = editor;

      Rectangle bounds = paintable.getBounds();
      xs = new int[template.getColCount()];
      int x = bounds.x;

      for(int i = 0; i < xs.length; i++) {
	 x += (int) paintable.getColWidth(i);
         xs[i] = x;
      }
      ys = new int[paintable.getRowCount()];
      int y = bounds.y;

      for(int i = 0; i < ys.length; i++) {
	 y += paintable.getRowHeight(i + paintable.getTopRow());
         ys[i] = y;
      }
   }

   public boolean isResized() {
      return resized;
   }

   /**
    * Test if at one of the resize point.
    */
   public boolean isAtResizeLocation() {
      return atResize != 0;
   }

   public Cursor getCursor() {
      return cursor;
   }

   /**
    * A drag is in progress from a press on an edge until the release clears loc.
    */
   public boolean isResizing() {
      return loc != null;
   }

   public void processMouseEvent(MouseEvent e) {
      int x = pane.realX(e.getX());
      int y = pane.realY(e.getY());
      Component comp = (Component) e.getSource();

      // The press only takes effect if a prior move found an edge; the start point is snapped onto
      // the exact edge so the change measured later starts from it.
      if(e.getID() == MouseEvent.MOUSE_PRESSED) {
	 if(isAtResizeLocation()) {
	    oloc = new Point(x, y);

	    if((atResize & ROW_RESIZE) != 0) {
	       oloc.y = ys[resizeRow - paintable.getTopRow()];
	    }
	    if((atResize & COL_RESIZE) != 0) {
	       oloc.x = xs[resizeCol];
	    }

	    loc = new Point(oloc);
	 }
      }
      else if(e.getID() == MouseEvent.MOUSE_DRAGGED) {
	 if(isAtResizeLocation()) {
	    loc = new Point(x, y);

            // The column edge cannot move left of the column's own left edge, or right of the next
            // column's right edge (the box's right side for the last column). For example, with xs
            // {60, 90} and column 0 of width 50, x stays within 10 to 90.
            if((atResize & COL_RESIZE) != 0) {
               loc.x = (int) Math.max(loc.x, xs[resizeCol] -
                     paintable.getColWidth(resizeCol));
               loc.x = Math.min(loc.x, resizeCol < xs.length - 1 ?
                     xs[resizeCol + 1] : box.x+box.width);
            }

            if((atResize & ROW_RESIZE) != 0) {
               // resizeRow is an absolute row index, so subtracting the top row gives its slot in
               // ys.
               int index = resizeRow - paintable.getTopRow();
               loc.y = Math.max(loc.y, ys[index] -
                     paintable.getRowHeight(resizeRow));
               loc.y = Math.min(loc.y, index < ys.length - 1 ?
                     ys[index + 1] : box.y + box.height);
            }
	 }
      }
      else if(e.getID() == MouseEvent.MOUSE_MOVED) {
	 // An edge counts as hit when the pointer is within 3 pixels of it. Each loop stops early once
	 // the pointer lies before an edge, because the positions ascend. For example, y 62 against
	 // ys[0] 60 selects the top row.
	 atResize = 0;

	 for(int i = 0; i < ys.length; i++) {
	    if(Math.abs(ys[i] - y) < 4) {
	       atResize |= ROW_RESIZE;
	       resizeRow = i + paintable.getTopRow();
	       break;
	    }
	    else if(y < ys[i]) {
	       break;
	    }
	 }

	 for(int i = 0; i < xs.length; i++) {
	    if(Math.abs(xs[i] - x) < 4) {
	       atResize |= COL_RESIZE;
	       resizeCol = i;
	       break;
	    }
	    else if(x < xs[i]) {
	       break;
	    }
	 }

	 if((atResize & ROW_RESIZE) != 0 && (atResize & COL_RESIZE) != 0) {
	    comp.setCursor(cursor = bothCursor);
	 }
	 else if((atResize & ROW_RESIZE) != 0) {
	    comp.setCursor(cursor = rowCursor);
	 }
	 else if((atResize & COL_RESIZE) != 0) {
	    comp.setCursor(cursor = colCursor);
	 }
	 else {
	    comp.setCursor(cursor = defaultCursor);
	 }
      }
      else if(e.getID() == MouseEvent.MOUSE_RELEASED) {
	 // cnt lets the call below pass how many undo entries this release recorded.
	 if(loc != null) {
	    int cnt = undoMgr.getUndoCount();

            if(pane.isSnapToGrid()) {
               loc.x = Resizer.snapToGrid(loc.x);
               loc.y = Resizer.snapToGrid(loc.y);
            }

	    if((atResize & ROW_RESIZE) != 0) {
	       int height = sheet.getRowHeight(resizeRow);
               int minHeight = sheet.getMinRowHeight(resizeRow);

               // A row grows by the drag distance, and the new height becomes its minimum height.
               // Shrinking is applied only if the row is not above its minimum. For example,
               // height 20 with minimum 20 dragged up 5 gives 15, while height 30 with minimum 20
               // is left alone.
               int inc = loc.y - oloc.y;
               int nheight = Math.max(0, height + inc);

               // do nothing if just reducing a row that is taller than its
               // minimum height
               if(inc > 0 || height <= minHeight) {
                  sheet.setMinRowHeight(resizeRow, nheight);
                  undoMgr.undoRowResize(resizeRow, height, nheight);
               }
	    }

	    if((atResize & COL_RESIZE) != 0) {
	       String w1 = sheet.getColWidth(resizeCol);
	       float width = sheet.getColWidthPoints(resizeCol);
	       float inc = loc.x - oloc.x;
	       float nwidth = Math.max(0, width + inc);
	       sheet.setColWidth(resizeCol,String.valueOf(nwidth));
	       undoMgr.undoColResize(resizeCol, w1, String.valueOf(nwidth));

	       // take the width change out of the column to the right
	       if(resizeCol < sheet.getColCount() - 1) {
		  // The neighbour gives up the actual change, capped at its own width. For example, widths
		  // 40 and 30 with a drag of +50 give 90 and 0, and a drag of -10 gives 30 and 40.
		  inc = nwidth - width;
		  String w2 = sheet.getColWidth(resizeCol + 1);
		  float mx = sheet.getColWidthPoints(resizeCol + 1);
		  inc = Math.min(mx, inc);
		  sheet.setColWidth(resizeCol + 1, String.valueOf(mx - inc));
		  undoMgr.undoColResize(resizeCol + 1, w2,
					String.valueOf(mx - inc));
	       }
	    }

	    undoMgr.undoN(undoMgr.getUndoCount() - cnt);
	    loc = null;
	    atResize = 0;
            resized = true;
	 }
      }
   }

   public void paint(Graphics g) {
      // The guide spans at least the clip area, reaching out to the drag point if it lies outside
      // it.
      if(loc != null) {
         Rectangle clip = g.getClipBounds();
         if(clip == null) {
            clip = new Rectangle(0, 0, 1, 1152);
         }
	 g.setColor(COLOR);

	 if((atResize & ROW_RESIZE) != 0) {
	    Common.drawHLine(g, pane.adjust(loc.y), pane.adjust(Math.min(loc.x, clip.x)),
                             pane.adjust(Math.max(loc.x, clip.x + clip.width)),
                             StyleConstants.DOT_LINE, 0, 0);
            pane.setVerticalRulerLines(new int[] {pane.adjust(loc.y)});
	 }

	 if((atResize & COL_RESIZE) != 0) {
	    Common.drawVLine(g, pane.adjust(loc.x), pane.adjust(Math.min(loc.y, clip.y)),
                             pane.adjust(Math.max(loc.y, clip.y + clip.height)),
                             StyleConstants.DOT_LINE, 0, 0);
            pane.setHorizontalRulerLines(new int[] {pane.adjust(loc.x)});
	 }
      }
   }

   private static final Color COLOR = new Color(0, 40, 120);

   private static Cursor rowCursor =
      Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
   private static Cursor colCursor =
      Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
   private static Cursor bothCursor =
      Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
   private static Cursor defaultCursor =
      Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
   private GridPaintable paintable;
   private TabularSheet sheet;
   /**
    * Bottom edges of the visible rows and right edges of the columns, in the same coordinates as
    * realX and realY.
    */
   private int[] ys, xs;
   private Insets insets;
   /**
    * oloc is the drag start snapped to the edge. loc is the live position, and it is non-null only
    * while dragging.
    */
   private Point oloc = new Point();
   private Point loc = null;
   private Rectangle box;
   private boolean resized = false;
   /**
    * Bitmask of ROW_RESIZE and COL_RESIZE for the edges under the pointer. At a corner, both are
    * set.
    */
   private int atResize = 0;
   private int resizeRow = -1;
   private int resizeCol = -1;
   private Cursor cursor = defaultCursor;
   private UndoMgr undoMgr;
   private DesignPane pane;

   static final int ROW_RESIZE = 1;
   static final int COL_RESIZE = 2;
}
