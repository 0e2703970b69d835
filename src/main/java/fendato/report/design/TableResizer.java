/*
 * Tracks mouse editing of one table element that is drawn as one or more paintables. It hit-tests
 * the pointer against each paintable's bounds, widened by header strips, and picks a cursor from
 * that. It keeps a cell, row or column selection in table indices, and on release writes dragged
 * column widths or row heights back to the element after recording an undo snapshot.
 * processMouseEvent updates the shared state (inside, selIdx, selectReg, resizeCell, loc and
 * oloc), and paint draws header markers, resize guides and the selection outline from it. paint
 * also refills the tooltip rectangles that getToolTip reads, and a resize needs a move onto a
 * border before the press, drag and release.
 */
package fendato.report.design;

import fendato.report.Hyperlink;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.StyleConstants;
import fendato.report.TableDataDescriptor;
import fendato.report.TableDataPath;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.Bounds;
import fendato.report.internal.Common;
import fendato.report.internal.FormElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.CrosstabOption;
import fendato.report.internal.binding.CubeBindingAttr;
import fendato.report.internal.table.TableFormat;
import fendato.report.internal.table.TableFormatAttr;
import fendato.report.internal.table.TableHighlightAttr;
import fendato.report.internal.table.TableHyperlinkAttr;
import fendato.report.internal.table.TableTool;
import fendato.util.Tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * TableResizer is the resize processor for table edit mode.
 * Note that only one table can be resize at one time.
 */
class TableResizer {
   /**
    * Resize kinds used as bit flags: ROW and COL are single bits, and ROWCOL is both ORed
    * together, as the move handler builds it.
    */
   static final int RESIZE_NONE = 0;
   static final int RESIZE_ROW = 1;
   static final int RESIZE_COL = 2;
   static final int RESIZE_ROWCOL = 3;

   /**
    * Copies the vector into an array and takes the element from paintable 0, so at least one
    * paintable is required and its element must be a TableElementDef; telem is not updated when
    * paintables are replaced later.
    */
   public TableResizer(Vector tables, Insets insets, DesignPane pane) {
      this.tables = new TablePaintable[tables.size()];
      this.pane = pane;
      tables.copyInto(this.tables);
      this.telem = (TableElementDef) this.tables[0].getElement();
      this.insets = insets;
   }

   /**
    * Get table element.
    */
   public TableElement getElement() {
      return telem;
   }

   /**
    * Get the paintables.
    */
   public TablePaintable[] getPaintables() {
      return tables;
   }

   /**
    * Set the paintables.
    */
   public void setPaintables(TablePaintable[] tables) {
      // The element stays as it was; only the paintable array is swapped.
      this.tables = tables;

      // inside and selIdx are reset if they no longer index a paintable.
      if(inside >= tables.length) {
         inside = -1;
      }

      if(selIdx >= tables.length) {
         selIdx = -1;
      }
   }

   /**
    * Returns the paintable the pointer was last found over (inside), which can differ from the one
    * holding the selection (selIdx).
    */
   public TablePaintable getSelectedPaintable() {
      return inside >= 0 ? tables[inside] : null;
   }

   /**
    * Check if active.
    */
   public boolean isActive() {
      return inside >= 0;
   }

   /**
    * Check if resize has occured.
    */
   public boolean isResized() {
      return resized;
   }

   /**
    * Check if at resize location.
    */
   public boolean isAtResizeLocation() {
      // Reflects the last MOUSE_MOVED: true when the pointer is on a draggable border or in the
      // row or column header strip.
      return resizeType != RESIZE_NONE || selType == ROW_SELECTION ||
         selType == COLUMN_SELECTION;
   }

   /**
    * Check is resizing.
    */
   public boolean isResizing() {
      // loc is set by a press on a border and cleared by a committed release or by a click, so
      // this is true during a border drag.
      return loc != null;
   }

   /**
    * Get the selected region.
    */
   public Rectangle getSelectedRegion() {
      return selectReg;
   }

   /**
    * Set the selected region.
    */
   public void setSelectedRegion(Rectangle reg) {
      // A region with no width or height is treated as no selection.
      if(reg != null && (reg.width <= 0 || reg.height <= 0)) {
         reg = null;
      }

      // selIdx stays -1 when the region is null or cannot be placed in any paintable.
      selIdx = -1;

      if(reg != null && tables.length > 0) {
         // The first paintable whose table region holds both the top-left and bottom-right cells
         // wins; for example, region (0,0,5,4) contains reg (1,1,2,2) because cells (1,1) and
         // (2,2) both lie inside.
         for(int i = 0; i < tables.length; i++) {
            Rectangle rect = tables[i].getTableRegion();

            if(rect.contains(reg.x, reg.y) &&
               rect.contains(reg.x + reg.width - 1, reg.y + reg.height - 1))
            {
               selIdx = i;
               break;
            }
         }

         // if the col header related region and row header related region are selected,
         // could also select the table
         if(selIdx < 0) {
            // Fallback uses paintable 0 only, and reg is changed in place, so the caller's
            // rectangle is clipped too; indices below the header counts are kept, while body
            // indices are pulled up to the region start.
            Rectangle trect = tables[0].getTableRegion();
            TableLens table = tables[0].getTable();
            int hr = table.getHeaderRowCount();
            int hc = table.getHeaderColCount();

            // xend and yend are the end indices of the region. They cap the clipped region
            // width and height below.
            int xend = trect.x + trect.width;
            int yend = trect.y + trect.height;

            // Example with trect (2,3,5,10), hr=1, hc=1 and reg (0,1,4,4): x=0 is a header column
            // and stays, y=1 becomes 3, width min(4,7-0)=4, height min(4,13-3)=4, giving
            // (0,3,4,4).
            if(reg.x < xend && reg.y < yend) {
               selIdx = 0;

               if(reg.x >= hc) {
                  reg.x = Math.max(reg.x, trect.x);
               }

               if(reg.y >= hr) {
                  reg.y = Math.max(reg.y, trect.y);
               }

               reg.width = Math.min(reg.width, xend - reg.x);
               reg.height = Math.min(reg.height, yend - reg.y);

               if(reg.width <= 0 || reg.height <= 0) {
                  reg = null;
               }
            }
            else {
               // A region starting at or past the table's end in either axis cannot be clipped
               // into it, so the selection is cleared.
               reg = null;
            }
         }
      }

      this.selectReg = reg;
   }

   /**
    * Get the selection type.
    */
   public int getSelectionType() {
      return lselType;
   }

   /**
    * Set the selection type.
    */
   public void setSelectionType(int type) {
      this.lselType = type;
   }

   /**
    * The selection bounds. Note the span cells and fixed cells must
    * be selected/drag as complete element.
    */
   public Insets getSelectionBounds() {
      // For a cell selection, the inclusive row/column bounds start from the selected rectangle
      // and grow to cover any span cell touched, so spans are never partly selected.
      if(selectReg != null && selIdx >= 0 && lselType == TABLE_SELECTION) {
         // top and left start at MAX_VALUE and bottom and right start at 0, so the first min and
         // max calls take the selection's own corners.
         Insets bounds = new Insets(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
         final Rectangle region = tables[selIdx].getTableRegion();
         int hr = tables[selIdx].getTable().getHeaderRowCount();
         int hc = tables[selIdx].getTable().getHeaderColCount();
         bounds.top = Math.min(bounds.top, selectReg.y);
         bounds.left = Math.min(bounds.left, selectReg.x);
         bounds.bottom = Math.max(bounds.bottom, selectReg.y + selectReg.height - 1);
         bounds.right = Math.max(bounds.right, selectReg.x + selectReg.width - 1);

         for(int r = 0; r < selectReg.height; r++) {
            for(int c = 0; c < selectReg.width; c++) {
               int row = r + selectReg.y;
               int col = c + selectReg.x;
               // A span entry holds offsets from this cell: rect.x and rect.y move to the span
               // origin, and width and height reach from this cell; for row 5 with y=-1 and height
               // 3 this gives top 4 and bottom 7.
               Rectangle rect = tables[0].getSpanMap().get(row, col);

               // adjust selection region by span cell if any
               if(rect != null) {
                  bounds.top = Math.min(bounds.top, row + rect.y);
                  bounds.left = Math.min(bounds.left, col + rect.x);
                  bounds.bottom = Math.max(bounds.bottom, row + rect.height - 1);
                  bounds.right = Math.max(bounds.right, col + rect.width - 1);

                  // Body indices are clamped into this paintable's region, while header rows and
                  // columns below hr and hc are left untouched; bottom and right never pass the
                  // region's last row or column.
                  if(bounds.top >= hr) {
                     bounds.top = Math.max(bounds.top, region.y);
                  }

                  if(bounds.left >= hc) {
                     bounds.left = Math.max(bounds.left, region.x);
                  }

                  bounds.bottom = Math.min(
                     bounds.bottom, region.y + region.height - 1);
                  bounds.right = Math.min(
                     bounds.right, region.x + region.width - 1);
               }
            }
         }

         // Clamping can push top past bottom or left past right, so the far edges are raised to
         // keep at least one row and column.
         bounds.bottom = Math.max(bounds.bottom, bounds.top);
         bounds.right = Math.max(bounds.right, bounds.left);

         return bounds;
      }
      else if(selectReg != null) {
         Insets bounds = new Insets(0, 0, 0, 0);
         bounds.top = selectReg.y;
         bounds.left = selectReg.x;
         bounds.bottom = selectReg.y + selectReg.height - 1;
         bounds.right = selectReg.x + selectReg.width - 1;

         return bounds;
      }

      return null;
   }

   /**
    * Get the selected data paths.
    */
   public TableDataPath[] getSelectedDataPaths() {
      // A HashSet drops duplicate paths, and the returned array order is unspecified.
      Set paths = new HashSet();

      if(selectReg != null && selIdx >= 0) {
         TableDataDescriptor desc = tables[selIdx].getTable().getDescriptor();

         // For cell selections every cell adds its path, and for row selections one path is added
         // per row; column selections add nothing in this loop and are handled after it.
         for(int i = selectReg.y; i < selectReg.y + selectReg.height; i++) {
            if(lselType == TABLE_SELECTION) {
               for(int j = selectReg.x; j < selectReg.x + selectReg.width; j++) {
                  paths.add(desc.getCellDataPath(i, j));
               }
            }
            else if(lselType == ROW_SELECTION) {
               paths.add(desc.getRowDataPath(i));
            }
         }

         if(lselType == COLUMN_SELECTION) {
            for(int i = selectReg.x; i < selectReg.x + selectReg.width; i++) {
               paths.add(desc.getColDataPath(i));
            }
         }
      }

      return (TableDataPath[]) paths.toArray(new TableDataPath[paths.size()]);
   }

   /**
    * Select row.
    */
   public void selectRow(int row) {
      // Example: region.x=4, width 6 and 2 header columns give a row rectangle starting at column
      // 2 and 8 wide; this does nothing when the pointer is over no paintable, and selIdx is left
      // unchanged.
      if(inside >= 0) {
         final Rectangle region = tables[inside].getTableRegion();
         final TableLens table = tables[inside].getTable();
         lselType = ROW_SELECTION;
         selectReg = new Rectangle(region.x - table.getHeaderColCount(), row,
            region.width + table.getHeaderColCount(), 1);
      }
   }

   /**
    * Select column.
    */
   public void selectColumn(int col) {
      // Same as selectRow on the other axis: the column rectangle starts header-row-count rows
      // above the region and adds that many rows to its height.
      if(inside >= 0) {
         final Rectangle region = tables[inside].getTableRegion();
         final TableLens table = tables[inside].getTable();
         lselType = COLUMN_SELECTION;
         selectReg =  new Rectangle(col, region.y - table.getHeaderRowCount(),
            1, region.height + table.getHeaderRowCount());
      }
   }

   /**
    * Get the tool tip.
    */
   public String getToolTip(int x, int y) {
      // tipmap holds the icon rectangles recorded by the last paint; if rectangles overlap, which
      // one wins depends on the Hashtable's enumeration order.
      Enumeration iter = tipmap.keys();

      while(iter.hasMoreElements()) {
         Rectangle hpos = (Rectangle) iter.nextElement();

         if(hpos.contains(x, y)) {
            return (String) tipmap.get(hpos);
         }
      }

      return null;
   }

   /**
    * Check if a point is contained in the current editing region.
    */
   public boolean contains(int x, int y) {
      // The bounds are widened 20 to the left and 15 above for the row and column header strips,
      // and 2 past the right and bottom edges; bounds (100,50,200,80) become (80,35,222,97).
      if(selIdx >= 0) {
         Rectangle rect = tables[selIdx].getBounds();
         rect.x -= 20;
         rect.y -= 15;
         rect.width += 22;
         rect.height += 17;
         return rect.contains(x, y);
      }

      return false;
   }

   /**
    * Process a mouse event.
    */
   public void processMouseEvent(MouseEvent evt) {
      // Pointer coordinates are converted by the pane into design coordinates before any hit test.
      int x = pane.realX(evt.getX());
      final int y = pane.realY(evt.getY());

      // Hit-testing runs only on move, click or popup trigger; press, drag and release reuse the
      // last inside, so a drag keeps its table when the pointer leaves it. When widened bounds
      // overlap, the last matching paintable is kept.
      if(evt.getID() == MouseEvent.MOUSE_MOVED ||
         evt.getID() == MouseEvent.MOUSE_CLICKED || evt.isPopupTrigger())
      {
         inside = -1;

         for(int i = 0; i < tables.length; i++) {
            Rectangle rect = tables[i].getBounds();
            rect.x -= 20;
            rect.y -= 15;
            rect.width += 22;
            rect.height += 17;

            if(rect.contains(x, y)) {
               inside = i;
            }
         }

         // A click or popup outside every table is ignored, but a move continues so the cursor can
         // be reset.
         if(inside < 0 && evt.getID() != MouseEvent.MOUSE_MOVED) {
            return;
         }
      }

      Component comp = (Component) evt.getSource();

      if(evt.getID() == MouseEvent.MOUSE_PRESSED || evt.isPopupTrigger()) {
         // resizeCell is left by the last move only when the pointer was on a border, so a press
         // starts a resize drag by fixing the origin and current point.
         if(resizeCell != null) {
            oloc = new Point(x, y);
            loc = new Point(oloc);
         }

         if(inside >= 0) {
            Rectangle bounds = tables[inside].getBounds();
            // The point is clamped to the top-left of the bounds so presses in the header strips
            // locate the first row or column.
            selectCell = tables[inside].locate(Math.max(bounds.x, x),
                                               Math.max(bounds.y, y));

            if(evt.isPopupTrigger()) {
               // If the clicked cell is already in the selection, a popup keeps the whole
               // selection so the menu can act on all of it; otherwise the single cell becomes the
               // selection.
               if(selectReg == null || !selectReg.contains(selectCell)) {
                  selectReg = new Rectangle(selectCell.x, selectCell.y, 1, 1);
               }

               selIdx = inside;
            }
         }
         else {
            selectCell = null;
         }
      }
      else if(evt.getID() == MouseEvent.MOUSE_CLICKED) {
         if(inside >= 0) {
            final Rectangle bounds = tables[inside].getBounds();
            final Point reg = tables[inside].locate(
               Math.max(bounds.x, x), Math.max(bounds.y, y));

            // clicked in the top-left corner?
            final boolean selectHeader = x < bounds.x && y < bounds.y;

            final Rectangle tableRegion = tables[inside].getTableRegion();
            final TableLens table = tables[inside].getTable();

            // A click in the corner where both header strips meet only calls setTableTarget(false)
            // and keeps the current selection.
            if(selectHeader) {
               pane.setTableTarget(false);
            }
            else if(reg == null) {
               // clear selection
               lselType = TABLE_SELECTION;
               selectReg = null;
            }
            else if(selType == ROW_SELECTION) {
               lselType = ROW_SELECTION;
               selectReg = new Rectangle(
                  tableRegion.x - table.getHeaderColCount(),
                  reg.y,
                  tableRegion.width + table.getHeaderColCount(),
                  1);
            }
            else if(selType == COLUMN_SELECTION) {
               lselType = COLUMN_SELECTION;
               selectReg =  new Rectangle(
                  reg.x, tableRegion.y - table.getHeaderRowCount(), 1,
                  tableRegion.height + table.getHeaderRowCount());
            }
            else if(evt.isControlDown() && selectReg != null) { // add select
               // Control-click takes the bounding box of the old selection and the new cell; old
               // (2,3,2,1) plus cell (5,1) gives x 2 to 6 and y 1 to 4, so (2,1,4,3).
               int ys = Math.min(selectReg.y, reg.y);
               int xs = Math.min(selectReg.x, reg.x);
               int ye = Math.max(selectReg.y + selectReg.height, reg.y + 1);
               int xe = Math.max(selectReg.x + selectReg.width, reg.x + 1);
               lselType = TABLE_SELECTION;
               selectReg = new Rectangle(xs, ys, xe - xs, ye - ys);
            }
            else if(javax.swing.SwingUtilities.isRightMouseButton(evt) && selectReg != null) {
               // a right click keeps the existing selection
            }
            else {
               lselType = TABLE_SELECTION;
               selectReg = new Rectangle(reg.x, reg.y, 1, 1);
            }

            // A click follows the release, so clearing loc here drops a press that was released
            // without movement and was never committed.
            selIdx = inside;
            loc = null;
         }
      }
      else if(evt.getID() == MouseEvent.MOUSE_DRAGGED) {
         if(resizeCell != null) {
            // Dragging a column border cannot move left of the column's left edge plus 3, so a
            // column never shrinks below 3; row drags are not limited.
            if(inside >= 0 && resizeCell.x >= 0) {
               final int maxX = 3;
               // restrict
               Bounds b = tables[inside].getCellBounds(0, resizeCell.x, false);

               if(x < b.x + maxX) {
                  x = (int) b.x + maxX;
               }
            }

            loc = new Point(x, y);
         }
         else if(selectCell != null && inside >= 0) {
            // locate is not clamped here, so a drag into the header strips or off the cells
            // returns null and leaves the selection as it was.
            Point reg = tables[inside].locate(x, y);

            if(reg != null) {
               // The selection spans press cell and current cell inclusively in either direction;
               // press (4,2) and current (1,5) give (1,2,4,4).
               int ys = Math.min(selectCell.y, reg.y);
               int xs = Math.min(selectCell.x, reg.x);
               int xe = Math.max(selectCell.x, reg.x);
               int ye = Math.max(selectCell.y, reg.y);

               lselType = TABLE_SELECTION;
               selectReg = new Rectangle(xs, ys, xe - xs + 1, ye - ys + 1);
               selIdx = inside;
            }
         }
      }
      else if(evt.getID() == MouseEvent.MOUSE_MOVED) {
         // Each move starts from no resize and cell selection, then checks the 20-wide strip left
         // of the table for rows and the 15-high strip above it for columns; cube tables get no
         // row-strip selection and no row resizing.
         resizeType = RESIZE_NONE;
         selType = TABLE_SELECTION;

         if(inside >= 0) {
            Rectangle bounds = tables[inside].getBounds();

            // if not in the top-left corner, check if at col/row header
            if(x < bounds.x && y < bounds.y) {
            }
            else if(!isCubeTable() && x > bounds.x - BW && x < bounds.x) {
               selType = ROW_SELECTION;
            }
            else if(y > bounds.y - BH && y < bounds.y) {
               selType = COLUMN_SELECTION;
            }

            // locateBorder is given the point clamped into the bounds; x >= 0 means a column
            // border and y >= 0 a row border, and both together give the diagonal cursor.
            resizeCell = tables[inside].locateBorder(
               Math.max(x, bounds.x), Math.max(y, bounds.y));

            if(resizeCell != null) {
               if(resizeCell.x >= 0) {
                  resizeType |= RESIZE_COL;
               }

               if(!isCubeTable() && resizeCell.y >= 0) {
                  resizeType |= RESIZE_ROW;
               }
            }
         }

         if(resizeType != RESIZE_NONE) {
            switch(resizeType) {
            case RESIZE_ROW:
               comp.setCursor(rowResizeCursor);
               break;
            case RESIZE_COL:
               comp.setCursor(colResizeCursor);
               break;
            case RESIZE_ROWCOL:
               comp.setCursor(rowcolResizeCursor);
               break;
            }
         }
         else {
            // Clearing resizeCell off borders keeps the next press from starting a resize.
            resizeCell = null;

            switch(selType) {
            case TABLE_SELECTION:
               comp.setCursor(defaultCursor);
               break;
            case ROW_SELECTION:
               comp.setCursor(rowCursor);
               break;
            case COLUMN_SELECTION:
               comp.setCursor(colCursor);
               break;
            }
         }
      }
      else if(evt.getID() == MouseEvent.MOUSE_RELEASED) {
         // A change is committed only after a drag actually moved the pointer; if cloning fails,
         // the error is logged and no undo entry is recorded, but the resize is still applied.
         if(loc != null && resizeCell != null && !oloc.equals(loc)) {
            ReportElement old = null;

            try {
               old = (ReportElement) telem.clone();
            }
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.ERROR);
            }

            if(old != null) {
               pane.getUndoMgr().undoProperty(old, telem, pane.getTarget());
            }

            if(resizeCell.x >= 0 && oloc.x != loc.x) {
               TableLens table = telem.getTable();
               // Fixed widths are reused only when there is one per column; otherwise every
               // column's current width is captured so the others stay as they are.
               int[] widths = telem.getFixedWidths();
               int move = loc.x - oloc.x;

               if(widths != null && widths.length != table.getColCount()) {
                  widths = null;
               }

               if(widths == null) {
                  widths = new int[table.getColCount()];

                  for(int c = 0; c < widths.length; c++) {
                     widths[c] = (int) telem.getColWidth(c);
                  }
               }

               int col = resizeCell.x;

               // crosstab table
               if(table.getDescriptor().getType() == 16 &&
                  telem.getSummaryAttr() instanceof CrosstabAttr)
               {
                  CrosstabAttr sattr = (CrosstabAttr) telem.getSummaryAttr();
                  CrosstabOption option =
                     (CrosstabOption) telem.getBindingAttr().getBindingOption();
                  int headers = sattr.getRowHeaderCount();
                  // side by side grid?
                  int count = option != null && !option.isSummarySideBySide() ?
                     1 : sattr.getAggregateCount();

                  if(count == 0) {
                     count = 1;
                  }

                  if(col >= headers) {
                     col = (col - headers) % count + headers;
                  }
               }

               // An entry of -1 is replaced by the current rendered width before the move is
               // added.
               if(widths[col] == -1) {
                  widths[col] = (int) telem.getColWidth(col);
               }

               // move is negative when the border is dragged left, so this also narrows the
               // column.
               widths[col] += move;

               // keep the column narrower than the frame it is in
               Rectangle r = pane.getCurrentPage().locateFrame((int) (loc.x - widths[col] + move / 2.0),
                  oloc.y);

               // A width reaching the frame's width minus 1 is cut to the frame width minus 2,
               // never below 0; in a 100-wide frame a 120 width becomes 98.
               if(r != null && widths[col] >= r.width - 1) {
                  widths[col] = Math.max(0, r.width - 2);
               }

               // Layout is set to 0 for every element except form elements before the fixed widths
               // are stored.
               if(!((Object) telem instanceof FormElementDef)) {
                  telem.setLayout(0);
               }

               telem.setFixedWidths(widths);
            }

            // The new row height is the row's rendered height in the pointed paintable plus the
            // vertical move; a diagonal drag updates both a width and a height.
            if(resizeCell.y >= 0 && oloc.y != loc.y) {
               int h = (int) tables[inside].getRowHeight(resizeCell.y);
               TableTool.setRowHeight(telem, resizeCell.y, h + loc.y - oloc.y);
            }

            // resized stays true from here on; nothing in this class sets it back.
            loc = null;
            resizeCell = null;
            resized = true;
         }
      }
   }

   /**
    * Get property string for the specified cell.
    */
   private String getPropertyString(TableElementDef telem, TableDataPath path) {
      // Builds an HTML tooltip from the path's format, hyperlink and highlight, returning null
      // when none is set; the last four characters are cut, which removes the trailing <br> when a
      // hyperlink or highlight line comes last.
      if(path == null) {
         return null;
      }

      TableFormatAttr formatAttr = telem.getFormatAttr();
      TableHyperlinkAttr linkAttr = telem.getHyperlinkAttr();
      TableHighlightAttr highlightAttr = telem.getHighlightAttr();

      TableFormat format = formatAttr.getFormat(path);
      Hyperlink link = linkAttr.getHyperlink(path);
      HighlightGroup group = highlightAttr.getHighlight(path);

      StringBuffer buf = new StringBuffer();

      if(format != null) {
         buf.append(format.getDescription());
      }

      if(link != null) {
         buf.append("hyperlink: " + link.getLink() + "<br>");
      }

      if(group != null) {
         buf.append("highlight: " + Tool.arrayToString(group.getNames()) + "<br>");
      }

      if(buf.length() > 0) {
         return "<html>" + buf.substring(0, buf.length() - 4) + "</html>";
      }
      else {
         return null;
      }
   }

   /**
    * Paint the resizing areas.
    */
   public void paint(Graphics g) {
      // Tooltip hotspots are rebuilt on every paint, so only icons drawn this time can show a tip.
      tipmap.clear();

      if(selIdx >= 0) {
         TablePaintable tp = tables[selIdx];
         TableElementDef telem = (TableElementDef) tp.getElement();
         Rectangle bounds = tp.getBounds();
         Rectangle reg = tp.getTableRegion();
         TableLens table = tp.getTable();
         TableDataDescriptor des = table.getDescriptor();

         float x = bounds.x;
         float y = bounds.y;

         // Walks the header columns and then this paintable's own columns; body columns before
         // region.x are skipped without moving x, which starts at the left edge of the bounds.
         for(int i = 0; i < reg.x + reg.width; i++) {
            if(i >= table.getHeaderColCount() && i < reg.x) {
               continue;
            }

            float wd = tp.getColWidth(i);

            if(lselType == COLUMN_SELECTION &&
               i >= selectReg.x && i < selectReg.x + selectReg.width)
            {
               // Selected columns get a marker centered above them; other columns that have a
               // format, link or highlight get a 12x12 check icon, also registered as a tooltip
               // hotspot.
               g.drawImage(colSelImg, (int) (x + wd / 2f - 6f), bounds.y - 8, null);
            }
            else {
               String hint = getPropertyString(telem, des.getColDataPath(i));

               if(hint != null) {
                  int hx = (int) (x + wd / 2f - 8f);
                  int hy = bounds.y - 12;
                  g.drawImage(checkImg, hx, hy, null);
                  tipmap.put(new Rectangle(hx, hy, 12, 12), hint);
               }
            }

            x += wd;
         }

         // Rows follow the same scheme as columns, with markers and icons drawn to the left of the
         // bounds.
         for(int i = 0; i < reg.y + reg.height; i++) {
            if(i >= table.getHeaderRowCount() && i < reg.y) {
               continue;
            }

            float hi =  tp.getRowHeight(i);

            if(lselType == ROW_SELECTION &&
               i >= selectReg.y && i < selectReg.y + selectReg.height)
            {
               g.drawImage(rowSelImg, bounds.x - 9, (int) (y + hi / 2f - 6f), null);
            }
            else {
               String hint = getPropertyString(telem, des.getRowDataPath(i));

               if(hint != null) {
                  int hx = bounds.x - 13;
                  int hy = (int) (y + hi / 2f - 5f);
                  g.drawImage(checkImg, hx, hy, null);
                  tipmap.put(new Rectangle(hx, hy, 12, 12), hint);
               }
            }

            y += hi;
         }

         if(pane.isTableTarget()) {
            g.drawImage(tableSelImg, bounds.x - 12, bounds.y - 11, null);
         }
      }

      // While a border drag is active, a dotted guide line is drawn across the clip and mirrored
      // on the ruler; with no clip, a fallback rectangle is used.
      if(loc != null && inside >= 0) {
         Rectangle clip = g.getClipBounds();
         clip = clip == null ? new Rectangle(0, 0, 1, 1152) : clip;
         g.setColor(COLOR);

         if((resizeType & RESIZE_COL) != 0) {
            // pane.adjust converts design coordinates to drawing coordinates for each line end and
            // the ruler position.
            Common.drawVLine(g, pane.adjust(loc.x), pane.adjust(clip.y),
                             pane.adjust(clip.y + clip.height),
                             StyleConstants.DOT_LINE, 0, 0);

            pane.setHorizontalRulerLines(new int[] { pane.adjust(loc.x) });
         }

         if((resizeType & RESIZE_ROW) != 0) {
            Common.drawHLine(g, pane.adjust(loc.y), pane.adjust(clip.x),
                             pane.adjust(clip.x + clip.width),
                             StyleConstants.DOT_LINE, 0, 0);

            pane.setVerticalRulerLines(new int[] { pane.adjust(loc.y) });
         }
      }

      if(selectReg != null && selIdx >= 0) {
         // The outline runs from the cell at the top-left bound to the cell at the bottom-right
         // bound, after span expansion, clipped to the paintable's bounds.
         Insets bd = getSelectionBounds();
         Bounds b1 = tables[selIdx].getCellBounds(
            bd.top, bd.left, false, false);
         Bounds b2 = tables[selIdx].getCellBounds(
            bd.bottom, bd.right, false, false);
         Rectangle bounds = tables[selIdx].getBounds();

         b1.x = Math.max(b1.x, bounds.x);
         b1.y = Math.max(b1.y, bounds.y);
         // First the box is stretched to reach the far edge of the last cell, then cut back so it
         // ends at the paintable's right and bottom edges.
         b1.width = Math.max(b1.x + b1.width, b2.x + b2.width) - b1.x;
         b1.height = Math.max(b1.y + b1.height, b2.y + b2.height) - b1.y;

         b1.width = Math.min(b1.x + b1.width, bounds.x + bounds.width) - b1.x;
         b1.height = Math.min(b1.y + b1.height, bounds.y + bounds.height) - b1.y;

         g.setColor(COLOR);
         int x = pane.adjust((int) b1.x);
         int y = pane.adjust((int) b1.y);
         int w = pane.adjust((int) b1.width - 1);
         int h = pane.adjust((int) b1.height - 1);
         Graphics2D g2d = (Graphics2D) g;
         Stroke old = g2d.getStroke();
         // Two dashed rectangles one pixel apart form the outline, and the caller's stroke is
         // restored afterwards.
         g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE,
            BasicStroke.JOIN_BEVEL, 0f, new float[] {2f}, 0f));
         g.drawRect(x, y, w, h);
         g.drawRect(x - 1, y - 1, w + 2, h + 2);
         g2d.setStroke(old);
      }
   }

   /**
    * Check if a cube table.
    */
   private boolean isCubeTable() {
      return telem != null && telem.getBindingAttr() != null &&
         telem.getBindingAttr() instanceof CubeBindingAttr;
   }

   /**
    * Check if paintables matches.
    */
   boolean equalsPaintables(Vector paintables) {
      // Paintables count as equal when their number matches and the table regions agree pairwise
      // in order; elements and bounds are not compared.
      if(paintables.size() != tables.length) {
         return false;
      }

      for(int i = 0; i < tables.length; i++) {
         TablePaintable tp = (TablePaintable) paintables.get(i);

         if(!tables[i].getTableRegion().equals(tp.getTableRegion())) {
            return false;
         }
      }

      return true;
   }

   /**
    * Selection kinds: selType is what the pointer hovers over, from the last move, and lselType is
    * the kind of the current selectReg.
    */
   private static final int TABLE_SELECTION = 1;
   private static final int ROW_SELECTION = 2;
   private static final int COLUMN_SELECTION = 3;
   /**
    * Origin and current point of a border drag; loc is null when no resize drag is in progress.
    */
   private Point oloc = new Point();
   private Point loc = null;
   /**
    * resizeCell is the border cell from the last move; selectCell is the cell pressed, used as the
    * anchor for drag selection.
    */
   private Point resizeCell = null;
   private Point selectCell = null;
   /**
    * Index of the paintable under the pointer from the last hit test, or -1 when there is none.
    */
   private int inside = -1;
   private boolean resized = false;
   private int resizeType = RESIZE_NONE;
   private int selType = TABLE_SELECTION;
   private int lselType = TABLE_SELECTION;
   private Rectangle selectReg = null;
   private int selIdx = -1; // -1: not valid
   private DesignPane pane;
   private Hashtable tipmap = new Hashtable();
   private TableElementDef telem;
   private TablePaintable[] tables;
   private Insets insets;
   /**
    * Depths of the column header strip above the table and the row header strip to its left,
    * matching the 15 and 20 used to widen the bounds.
    */
   private static final int BH = 15;
   private static final int BW = 20;
   private static final Color fillC = new Color(220, 220, 220);
   private static final Color lightC = new Color(235, 235, 235);
   private static final Color darkC = new Color(180, 180, 180);
   private static final Color pressedC = new Color(150, 150, 150);
   private static Cursor colResizeCursor = Cursor.getPredefinedCursor(
      Cursor.E_RESIZE_CURSOR);
   private static Cursor rowResizeCursor = Cursor.getPredefinedCursor(
      Cursor.S_RESIZE_CURSOR);
   private static Cursor rowcolResizeCursor = Cursor.getPredefinedCursor(
      Cursor.SE_RESIZE_CURSOR);
   private static Cursor defaultCursor = Cursor.getPredefinedCursor(
      Cursor.DEFAULT_CURSOR);
   /**
    * Custom cursors for the header strips, created in the static initializer.
    */
   private static Cursor rowCursor;
   private static Cursor colCursor;
   private static final Color COLOR = new Color(0, 40, 120);
   private static Image checkImg;
   private static Image rowSelImg;
   private static Image colSelImg;
   private static Image tableSelImg;

   static {
      // Loads cursor and marker images once for the class, waiting until each marker image is
      // fully loaded before it is painted; an exception is logged and leaves the remaining images
      // and cursors unset.
      try {
         Image arrowImg =
            Tool.getImage(TableResizer.class, "images/rowCursor.gif");
         rowCursor = Tool.getToolkit().createCustomCursor(
            arrowImg, new Point(16, 16), "rowCursor");
         arrowImg =
            Tool.getImage(TableResizer.class, "images/colCursor.gif");
         colCursor = Tool.getToolkit().createCustomCursor(
            arrowImg, new Point(16, 16), "colCursor");

         checkImg =
            Tool.getImage(TableResizer.class, "images/setted.gif");
         Tool.waitForImage(checkImg);

         colSelImg =
            Tool.getImage(TableResizer.class, "images/colselected.gif");
         Tool.waitForImage(colSelImg);

         rowSelImg =
            Tool.getImage(TableResizer.class, "images/rowselected.gif");
         Tool.waitForImage(rowSelImg);

         tableSelImg =
            Tool.getImage(TableResizer.class, "images/tableselector.gif");
         Tool.waitForImage(tableSelImg);
      } catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }
}
