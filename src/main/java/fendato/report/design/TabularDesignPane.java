/*
 * Lets a user design a tabular sheet by placing report elements in the cells of a grid and, in
 * layout mode, reshaping the grid itself. The outer pane holds state shared by every page: the
 * typed sheet, the cursor cell (x is the column, y the absolute row), the selected cell region and
 * a running vertical offset. print resets that offset, and each page's refresh records it as the
 * page's top and then adds its grid height, so pages must refresh in page order. Mouse handlers on
 * each page select cells, draw areas that insertArea turns into new rows, columns and a span, and
 * drive a GridResizer. After grid edits, normalize collapses spans that cover a whole row or
 * column and drops rows or columns narrower than 5 points; popup menu actions register undo with
 * undoMgr before changing the grid.
 */
package fendato.report.design;

import fendato.report.EditRegionElement;
import fendato.report.FixedContainer;
import fendato.report.MetaReport;
import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.Paintable;
import fendato.report.PainterElement;
import fendato.report.Position;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.StylePage;
import fendato.report.TabularSheet;
import fendato.report.internal.BaseElement;
import fendato.report.internal.Common;
import fendato.report.internal.GridPaintable;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SectionPaintable;
import fendato.report.internal.ShapePaintable;
import fendato.report.internal.Util;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * TabularDesignPane is a design pane for a tabular sheet, placing report
 * elements in the cells of a grid. The pane has a grid layout editing mode
 * in which the layout of the entire spreadsheet can be modified.
 */
public class TabularDesignPane extends DesignPane implements TabularDesignView {
	public TabularDesignPane() {
		super();
	}

   @Override
	public void print(ReportSheet sheet) {
		// The cast means print only accepts a TabularSheet. pageY starts at zero because each
		// page's refresh takes pageY as that page's top and then adds its grid height to it.
		xsheet = (TabularSheet) sheet;
		pageY = 0;
      super.print(sheet);
	}

   @Override
	public boolean save(String path) {
		// Before saving, checkSpan splits any vertical span that crosses a change of row
		// orientation. When it changed the grid, the pane reprints so the view matches what gets
		// written.
		if(checkSpan()) {
			reprint(null);
		}

      return super.save(path);
	}

	/**
	 * Get the selected cells.
    * @return selected cells.
	 */
	public Rectangle getSelectedCells() {
		// Returns the live rectangle rather than a copy; syncSelectedRegion clamps it in place, so
		// callers that hold it see those changes.
		return selreg;
	}

	/**
	 * Set the selected cells.
    * @param sel specified selection.
	 */
	public void setSelectedCells(Rectangle sel) {
		selreg = sel;
	}

   @Override
	protected void setCurrentPage(DesignPage page) {
		if(page != currPage) {
			// Only a switch to a different page moves the cursor to column 0 of that page's first
			// grid row; selecting the same page again keeps the cell. The cast holds because
			// newDesignPage only creates TabularDesignPage instances.
			cell = new Point(0, ((TabularDesignPage) page).grid.getTopRow());
		}

		super.setCurrentPage(page);
	}

	/**
	 * Enable/disable menu items.
	 */
   @Override
	protected void setEnabled() {
		ReportElement elem = getCurrent();
		// grid is true when a shape is selected on the current page; selectable rejects an
		// EditRegionElement unless the sheet is a MetaReport.
		boolean grid = currPage != null && hasCurrentShape();
		boolean selectable = elem != null &&
			(sheet instanceof MetaReport || !(elem instanceof EditRegionElement));

		// Outside layout mode, cut needs a current element; in layout mode it needs a selected
		// shape. Properties are enabled for a selectable element outside layout mode, or whenever
		// a shape is selected.
		cutM.setEnabled((!editLayout && elem != null) || 
			(editLayout && currPage != null && grid));
		propertyM.setEnabled((!editLayout && selectable) || grid);
		super.setEnabled();
	}

	/**
	 * Add an element to current focused frame.
	 */
   @Override
	protected void addElement(ReportElement obj) {
		// With no current element, the new element is added to the cursor cell. Otherwise it goes
		// into the cell that holds the current element, at that element's index.
		if(current == null) {
			xsheet.addElement(cell.y, cell.x, obj);
		}
		else if(current.getParent() instanceof SectionBand) {
			// For an element inside a section band, the page's bandmap gives the band's paintable,
			// and the section definition element it paints is the one looked up in the grid.
			SectionPaintable paintable =
				(SectionPaintable) getCurrentPage().bandmap.get(current.getParent());
			ReportElement item = paintable == null? null : paintable.getElement();

			if(item instanceof SectionElementDef) {
				// This assigns the pane's cursor cell, so adding into a section also moves the
				// cursor to the section's cell. The last branch below uses a local cell and leaves
				// the cursor where it was.
				cell = xsheet.getElementCell(item);

				// An element that sits in no cell returns null here, and then nothing is inserted.
				if(cell != null) {
					int idx = xsheet.getElementIndex(cell.y, cell.x, item);
					xsheet.insertElement(cell.y, cell.x, idx, obj);
				}
			}
		}
		else {
			Point cell = xsheet.getElementCell(current);

			if(cell != null) {
				int idx = xsheet.getElementIndex(cell.y, cell.x, current);
				xsheet.insertElement(cell.y, cell.x, idx, obj);
			}
		}
	}

	/**
	 * Remove an element from target section.
	 */
   @Override
	protected void removeElement(ReportElement obj) {
		// Tries the grid cells first, then the header list, then the footer list. When the element
		// is in none of them, nothing is removed and no undo is recorded.
		Point cell = xsheet.getElementCell(obj);

		if(cell != null) {
			int idx = xsheet.getElementIndex(cell.y, cell.x, obj);
			xsheet.removeElement(cell.y, cell.x, idx);
			undoMgr.undoRemove(cell.y, cell.x, idx, obj);
		}
		else {
			int idx = sheet.getHeaderElementIndex(obj);

			if(idx >= 0) {
				sheet.removeHeaderElement(idx);
				// 256 and 512 are the same codes the page's target uses for the header and the
				// footer, so undo can restore the element to the right list.
				undoMgr.undoRemove(idx, obj, 256);
			}
			else {
				idx = sheet.getFooterElementIndex(obj);

				if(idx >= 0) {
					sheet.removeFooterElement(idx);
					undoMgr.undoRemove(idx, obj, 512);
				}
			}
		}
	}

	/**
	 * Switch to layout mode.
	 */
   @Override
	public void setEditLayout(boolean layout) {
		// Pushes the mode to the grid of every existing page. Grids created later get it from
		// isEditLayout in refresh.
		for(int i = 0; i < getPageCount(); i++) {
			((TabularDesignPage) getPage(i)).grid.setLayoutMode(layout);
		}

		super.setEditLayout(layout);
	}

	/**
	 * Create a new design page.
	 */
   @Override
	protected DesignPage newDesignPage(int idx, double page, double width,
									   int y)
	{
		// Always creates a TabularDesignPage, which the casts elsewhere in the pane depend on.
		return new TabularDesignPage(idx, page, width, y);
	}

	/**
	 * Invoked to split grid cell of row span but different orientation.
	 */
	private boolean checkSpan() {
		// last carries forward the most recent non-null row orientation, so a row without its own
		// orientation inherits the one above it.
		boolean grid = false;
		Integer last = null;

		for(int r = 0; r < xsheet.getRowCount(); r++) {
			Integer ronl = xsheet.getRowOrientation(r);

			if(ronl != null) {
				last = ronl;
			}

			for(int c = 0; c < xsheet.getColCount(); c++) {
				Rectangle span = xsheet.getCellSpan(r, c);

				// A zero offset marks the span's anchor cell, and only spans taller than one row
				// can cross an orientation change.
				if(span != null && span.x == 0 && span.y == 0 &&
				   span.height > 1)
				{
					for(int hr = r+1; hr < r+span.height; hr++) {
						Integer ronl2 = xsheet.getRowOrientation(hr);

						// Example: a 4-row span anchored at row 2 whose row 4 has a different
						// orientation gives nspan 2. The anchor keeps rows 2–3, and row 4 becomes
						// a new 2-row anchor with the same width.
						if(ronl2 != null && !Tool.equals(last, ronl2)) {
							int nspan = (hr - r);
							xsheet.setCellSpan(r, c, nspan, span.width);
							xsheet.setCellSpan(hr, c, span.height - nspan, span.width);

							// The new lower anchor copies the upper anchor's background,
							// background size and layout, borders and border color, so both halves
							// look like the old cell.
							xsheet.setCellBackground(hr, c, xsheet.getCellBackground(r, c));
							xsheet.setCellBackgroundSize(hr, c, xsheet.getCellBackgroundSize(r, c));
							xsheet.setCellBackgroundLayout(hr, c, xsheet.getCellBackgroundLayout(r, c));
							xsheet.setCellBorders(hr, c, xsheet.getCellBorders(r, c));
							xsheet.setCellBorderColor(hr, c, xsheet.getCellBorderColor(r, c));
							grid = true;
							// Only the first change inside a span is split here. The lower piece
							// is visited again when the row loop reaches hr, where last already
							// holds the new orientation, so any further change splits it again.
							break;
						}
					}
				}
			}
		}

		return grid;
	}

	/**
	 * Adjust data to its normalized form.
	 */
	private boolean normalize() {
		// Runs four passes in order: full-width row spans, full-height column spans, rows lower
		// than 5, and columns narrower than 5 points. Returns true if any pass changed the grid.
		boolean grid = false;

		// check horizontal span cell.
		for(int r = 0; r < xsheet.getRowCount(); r++) {
			Rectangle span = xsheet.getCellSpan(r, 0);

			// A span anchored in column 0 that covers every column and more than one row is
			// collapsed into one row. Its minimum height becomes the sum, for example 20 + 30 + 10
			// = 60, and the other rows are removed.
			if(span != null && span.x == 0 && span.y == 0 &&
				span.width == xsheet.getColCount() && span.height > 1)
			{
				// remove row and merge to current row.
				int height = 0;

				for(int i = r; i < r + span.height; i++) {
					height += xsheet.getMinRowHeight(i);
				}

				xsheet.setMinRowHeight(r, height);
				xsheet.removeRows(r + 1, span.height - 1);

				grid = true;
			}
		}

		// check vertical span cell.
		for(int c = 0; c < xsheet.getColCount(); c++) {
			Rectangle span = xsheet.getCellSpan(0, c);

			// The same for a span anchored in row 0 that covers every row and several columns: the
			// widths in points are summed into column c, and the extra columns are removed.
			if(span != null && span.x == 0 && span.y == 0 &&
				span.height == xsheet.getRowCount() && span.width > 1)
			{
				// remove column and merge to current column.
				float width = 0f;

				for(int i = 0; i < span.width; i++) {
					width += xsheet.getColWidthPoints(c + i);
				}

				xsheet.setColWidth(c, Float.toString(width));
				xsheet.removeCols(c + 1, span.width - 1);

				grid = true;
			}
		}

		// check height zero row.
		for(int r = 0; r < xsheet.getRowCount(); r++) {
			int height = xsheet.getMinRowHeight(r);

			// Only rows with a minimum height of 0 to 4 are candidates; a negative height is
			// skipped.
			if(height >= 0 && height < 5) {
				boolean empty = true;

				// move elements and format of height zero row down.
				for(int c = 0; c < xsheet.getColCount(); c++) {
					if(xsheet.getElementCount(r, c) > 0) {
						Rectangle span = xsheet.getCellSpan(r, c);

						// A cell with elements that starts a vertical span passes them to the row
						// below: its elements, background, borders and border color are copied
						// there, and the lower cell becomes the span's new anchor, one row
						// shorter. Any other cell with elements keeps the row.
						if(span != null && span.y == 0 && span.height > 1) {
							for(int i = 0; i < xsheet.getElementCount(r, c); i++) {
								xsheet.addElement(r + 1, c, xsheet.getElement(r, c, i));
							}

							// Cells without elements are never checked, so their formatting is
							// lost when the row is removed.
							xsheet.setCellBackground(r + 1, c, xsheet.getCellBackground(r, c));
							xsheet.setCellBorders(r + 1, c, xsheet.getCellBorders(r, c));
							xsheet.setCellBorderColor(r + 1, c, xsheet.getCellBorderColor(r, c));
							xsheet.setCellSpan(r + 1, c, span.height - 1, span.width);
						}
						else {
							empty = false;
							break;
						}
					}
				}

				// remove empty row.
				if(empty) {
					int rcnt = xsheet.getRowCount();
					xsheet.removeRows(r, 1);

					// r is stepped back only when the row count actually dropped, so the row that
					// moved up into index r is examined too.
					if(xsheet.getRowCount() < rcnt) {
						grid = true;
						r--;
					}
				}
			}
		}

		// check width zero column.
		for(int c = 0; c < xsheet.getColCount(); c++) {
			float width = xsheet.getColWidthPoints(c);

			// Columns narrower than 5 points are handled like the short rows: a horizontal span
			// passes its elements and formatting to the column on the right, and any other
			// occupied cell keeps the column.
			if(width < 5) {
				boolean empty = true;

				// move elements and format of width zero column right.
				for(int r = 0; r < xsheet.getRowCount(); r++) {
					if(xsheet.getElementCount(r, c) > 0) {
						Rectangle span = xsheet.getCellSpan(r, c);

						if(span != null && span.x == 0 && span.width > 1) {
							for(int i = 0; i < xsheet.getElementCount(r, c); i++) {
								xsheet.addElement(r, c + 1, xsheet.getElement(r, c, i));
							}

							xsheet.setCellBackground(r, c + 1, xsheet.getCellBackground(r, c));
							xsheet.setCellBorders(r, c + 1, xsheet.getCellBorders(r, c));
							xsheet.setCellBorderColor(r, c + 1, xsheet.getCellBorderColor(r, c));
							xsheet.setCellSpan(r, c + 1, span.height, span.width - 1);
						}
						else {
							empty = false;
							break;
						}
					}
				}

				// remove empty column.
				if(empty) {
					int ccnt = xsheet.getColCount();
					xsheet.removeCols(c, 1);

					if(xsheet.getColCount() < ccnt) {
						grid = true;
						c--;
					}
				}
			}
		}

		return grid;
	}

	/**
	 * One page of the pane. It holds the grid paintable the sheet printed for this page, a
	 * GridResizer bound to it, and a popup menu of grid-editing actions.
	 */
	public class TabularDesignPage extends DesignPane.DesignPage {
		/**
		 * Constructor.
		 */
		public TabularDesignPage(int pg, double width, double height, int y) {
			super(pg, width, height, y);

			// Each page builds its own menu items and listeners; all of the listeners act on the
			// pane-wide selection and sheet.
			popupmenu.add(mergeM);
			popupmenu.add(splitM);
			popupmenu.addSeparator();
			popupmenu.add(insertRowM);
			popupmenu.add(insertColM);
			popupmenu.add(insertRowColM);
			popupmenu.addSeparator();
			popupmenu.add(deleteRowM);
			popupmenu.add(deleteColM);
			popupmenu.addSeparator();
			popupmenu.add(propM);

			mergeM.addActionListener(mergeListener);
			splitM.addActionListener(splitListener);
			insertRowM.addActionListener(insertRowListener);
			insertColM.addActionListener(insertColListener);
			insertRowColM.addActionListener(insertRowColListener);
			deleteRowM.addActionListener(deleteRowListener);
			deleteColM.addActionListener(deleteColListener);
			propM.addActionListener(propListener);
		}

		/**
		 * Refresh paintables in the sheet.
		 */
      @Override
		public void refresh() {
			super.refresh();
			// vY is this page's top in the sheet's continuous coordinates. Grid shapes are stored
			// in those coordinates and are shifted by vY when they are drawn or tested.
			vY = pageY;

			// The shape list is rebuilt from the style page's paintables on every refresh, in
			// paint order, so click hit-testing follows stacking.
			shapes.removeAllElements();

			StylePage sheet = getStylePage();

			for(int i = 0; i < sheet.getPaintableCount(); i++) {
				Paintable val = sheet.getPaintable(i);

				if(val instanceof ShapePaintable) {
					shapes.addElement(val);
				}
				else if(val instanceof GridPaintable) {
					// if paintable is a GridPaintable
					grid = (GridPaintable) val;

					// The resizer gets the print box with its height doubled as the area it works
					// in.
					Rectangle gbounds = new Rectangle(printBox);
					gbounds.height *= 2;
					gridResizer = new GridResizer(grid, xsheet, insets, gbounds,
						undoMgr, TabularDesignPane.this);

					// get invalid areas
					Vector invalids = new Vector();

					// Collects the bounds of every cell on this page that holds elements.
					// Resizer.isValid uses these boxes to refuse drawing an area that starts in an
					// occupied cell.
					for(int r = 0; r < grid.getRowCount(); r++) {
						int row = grid.getTopRow() + r;

						for(int c = 0; c < xsheet.getColCount(); c++) {
							// have elements?
							if(xsheet.getElementCount(row, c) > 0) {
								invalids.addElement(grid.getCellBounds(row, c));
							}
						}
					}

					iboxes = new Rectangle[invalids.size()];
					invalids.copyInto(iboxes);

					// set layout mode
					grid.setLayoutMode(isEditLayout());

					// Only the current page clamps the shared cursor and selection to its own last
					// column and last row, so a grid that shrank does not leave them pointing past
					// its end.
					if(currPage == this) {
						if(cell != null) {
							cell.x = Math.min(cell.x, xsheet.getColCount() - 1);
							cell.y = Math.min(cell.y, grid.getTopRow() + grid.getRowCount() - 1);
						}

						syncSelectedRegion();
					}
				}
			}

			Rectangle bounds = grid.getBounds();
			// Advancing pageY by this page's grid height gives the next page to refresh its vY.
			pageY += bounds.height;
		}

		/**
		 * Get the current frame bounds relative to the position of the top of the
		 * page in the scene.
       * @return current frame bounds.
		 */
      @Override
		public Rectangle getCurrentFrameBounds() {
			// Requires a non-null cursor cell; it returns the cell's bounds as laid out by this
			// page's grid.
			return grid.getCellBounds(cell.y, cell.x);
		}

		/**
		 * Get the bounds of the shape.
       * @param shape shape object.
       * @return  the bounds of the shape relative to the top of the page it is on.
		 */
      @Override
		public Rectangle getShapeBounds(PageLayout.Shape shape, boolean rel) {
			// Shapes that have their own paintable on this page go through the base class. Grid
			// shapes are stored in sheet coordinates, so those at or below this page's top are
			// shifted up by vY, for example y 900 with vY 800 gives 100, unless a section is being
			// drawn.
			if(shapepaintable.get(shape) != null) {
				return super.getShapeBounds(shape, rel);
			}

			Rectangle bounds = new Rectangle(shape.getBounds());

			if(bounds.y >= vY && drawingSection == null) {
				bounds.y -= vY;
			}

			return bounds;
		}

		/**
		 * Get maximum painter size.
       * @param elem report element.
       * @param asize given painter size.
		 */
      @Override
		protected Size getMaximumPainterSize(BaseElement elem, Size asize) {
			return Util.getMaximumPainterSize(xsheet, elem, asize);
		}

		/**
		 * Check whether two elements in the same frame.
       * @param e1 test element.
       * @param e2 test element.
       * @return true if elements in the same frame, false otherwise.
		 */
      @Override
		protected boolean frameEquals(ReportElement e1, ReportElement e2) {
			// Two elements share a frame only when both are in a grid cell and it is the same
			// cell. An element that is in no cell makes the result false.
			Point cell1 = xsheet.getElementCell(e1);
			Point cell2 = xsheet.getElementCell(e2);

			return cell1 != null && cell2 != null && cell1.equals(cell2);
		}

		/**
		 * Check if is drawing.
		 * @return true if is is drawing, false otherwise.
		 */
      @Override
		protected boolean isDrawing() {
			return drawingArea || drawingShape != null;
		}

		/**
		 * Remove a page layout shape that on this page.
       * @param shape page layout shape.
		 */
      @Override
		public boolean removeShape(PageLayout.Shape shape) {
			if(super.removeShape(shape)) {
				return true;
			}

			// The undo snapshot of the grid shapes is taken before the search. The sheet's shapes
			// are then matched by identity, not equals.
			undoMgr.undoGridShapes();

			for(int i = 0; i < xsheet.getShapeCount(); i++) {
				if(xsheet.getShape(i) == shape) {
					xsheet.removeShape(i);

					currShape = null;
					setChanged(true);
					fireEvent();
					reprint(null);
					return true;
				}
			}

			return false;
		}

		/**
		 * Insert page layout shape on this page.
       * @param shape page layout shape.
		 */
      @Override
		public void insertShape(PageLayout.Shape shape) {
			undoMgr.undoGridShapes();
			// Moves the page-relative shape down by vY into sheet coordinates, the inverse of the
			// shift in getShapeBounds, before it is stored in the sheet.
			shape.move(0, vY);
			xsheet.addShape(shape);

			setChanged(true);
			reprint(null);
		}

		/**
		 * Get the target bounds.
		 */
      @Override
		public Rectangle getTargetBounds() {
			// Target 0 is the grid body: the cursor cell, or without one the first cell of this
			// page. Header and footer targets use the print bounds.
			if(target == 0) {
				if(cell == null) {
					return grid.getCellBounds(grid.getTopRow(), 0);
				}
				else {
					return grid.getCellBounds(cell.y, cell.x);
				}
			}

			return getPrintBounds();
		}

		/**
		 * Invoked to position the cursor after repaint.
		 */
      @Override
		public void positionCursor() {
			if(currPage != this) {
				return;
			}

			// On a sheet built from a meta template with nothing selected, the first
			// EditRegionElement in row-major order becomes current. forceEditRegion puts the
			// cursor inside it.
			if(current == null && xsheet.isFromMetaTemplate()) {
				done:
				for(int r = 0; r < xsheet.getRowCount(); r++) {
					for(int c = 0; c < xsheet.getColCount(); c++) {
						for(int e = 0; e < xsheet.getElementCount(r, c); e++) {
							ReportElement elem = xsheet.getElement(r, c, e);

							if(elem instanceof EditRegionElement) {
								setCurrent(elem);
								forceEditRegion = true;
								break done;
							}
						}
					}
				}
			}

			cursor = null;

			Rectangle ca = getTargetBounds();

			// first try to get cursor from current
			if(current != null) {
				// prev is the element printed just before the current one, found in the cursor
				// cell.
				BaseElement prev = (BaseElement) getPrevElement(cell, current);

				// For a forced edit region, the cursor goes below the region's last printed
				// rectangle when it has children, or at that rectangle's top when it is empty. The
				// default cursor is 1 wide and 12 high.
				if(current instanceof EditRegionElement && forceEditRegion) {
					// put cursor at end of edit region
					Vector recs = (Vector) elemmap.get(current);

					if(recs != null && recs.size() > 0) {
						Rectangle rec = (Rectangle) recs.elementAt(recs.size() - 1);

						if(((EditRegionElement) current).getElementCount() > 0) {
							cursor = new Rectangle(rec.x, rec.y + rec.height, 1, 12);
						}
						else {
							cursor = new Rectangle(rec.x, rec.y, 1, 12);
						}
					}
				}
				else if(prev == null) {
					cursor = new Rectangle(ca.x, ca.y, 1, 12);
				}
				else if(!prev.isLastOnLine()) {
					Vector recs = (Vector) elemmap.get(prev);

					if(recs != null && recs.size() > 0) {
						Rectangle rec = (Rectangle) recs.elementAt(recs.size() - 1);
						cursor = new Rectangle(rec.x + rec.width, rec.y, 1, rec.height);
					}
				}

				// If no cursor was found, or it would fall within 36 pixels of the target's right
				// edge, the cursor goes just left of the current element's bounds instead.
				if(cursor == null || cursor.x + 36 > ca.x + ca.width) {
					Rectangle rec = getElementBounds(current);

					if(rec != null) {
						if(current instanceof PainterElement) {
							Position ap = ((PainterElement) current).getAnchor();

							// A painter with a non-negative anchor y has the cursor moved up by
							// that value times 72, for example bounds y 300 with anchor 0.5 gives
							// 264, and placed at the target's left edge.
							if(ap != null && ap.y >= 0f) {
								cursor = new Rectangle(ca.x, (int) (rec.y - ap.y * 72f),
													   1, rec.height);
							}
						}

						if(cursor == null) {
							cursor = new Rectangle(rec.x - 1, rec.y, 1, rec.height);
						}
					}
				}
			}

			// try to get prevous element on line
			if(cursor == null && current == null) {
				// With nothing current, the cursor follows the last printed element in the cell.
				// It stays on the same line only if that element does not end its line and at
				// least 24 pixels remain before the right edge; otherwise it starts a new line at
				// the frame's left edge.
				BaseElement prev = (BaseElement) getPrevElement(cell, null);

				if(prev != null) {
					Vector recs = (Vector) elemmap.get(prev);

					if(recs != null) {
						Rectangle rec = (Rectangle) recs.elementAt(recs.size() - 1);

						if(!prev.isLastOnLine() && ca != null &&
						   rec.x + rec.width + 24 < ca.x + ca.width)
						{
							cursor = new Rectangle(rec.x + rec.width, rec.y, 1, rec.height);
						}
						else {
							Rectangle frame = prev.getFrame() == null ? ca : prev.getFrame();
							cursor = new Rectangle(frame.x, rec.y + rec.height, 1, 12);
						}
					}
				}
			}

			// try to get top-left cursor
			if(cursor == null && ca != null) {
				ReportElement prev = getPrevElement(cell, null);

				// Last resort: the target's top-left corner, used when the cell has no prior
				// element or that element is a PageLayoutElement.
				if(prev == null || prev instanceof PageLayoutElement) {
					cursor = new Rectangle(ca.x, ca.y, 1, 12);
				}
			}
		}

		/**
		 * Get the previous element printed.
       * @param elem reference element.
       * @return previous element.
		 */
      @Override
		public ReportElement getPrevElement(ReportElement elem) {
			// The position comes from the element's own cell, or from the cursor cell when no
			// element is given.
			Point pos = (elem == null)? cell : xsheet.getElementCell(elem);
			return getPrevElement(pos, elem);
		}

		protected ReportElement getPrevElement(Point pos, ReportElement elem) {
			// header or footer target?
			if(target == 256 || target == 512) {
				return super.getPrevElement(elem);
			}

			if(pos == null) {
				pos = new Point(0, grid.getTopRow());
			}

			// using design time map
			int eidx = xsheet.getElementCount(pos.y, pos.x) - 1;

			// find last element not deleted
			if(elem != null) {
				// For an element inside an edit region, the result is its previous sibling, or the
				// region itself for the first child, or null if it is not found among the
				// children.
				Object parent = ((BaseElement) elem).getParent();

				// parent is edit region? find previous element in region
				if(parent instanceof EditRegionElement) {
					EditRegionElement edit = (EditRegionElement) parent;

					for(int j = 0; j < edit.getElementCount(); j++) {
						if(edit.getElement(j).equals(elem)) {
							return (j == 0) ? edit : edit.getElement(j - 1);
						}
					}

					return null;
				}

				// Scans down from the last element to the reference and steps past it. If the
				// reference is not in the cell, eidx ends at -1 and the result is null.
				for(; eidx >= 0; eidx--) {
					if(xsheet.getElement(pos.y, pos.x, eidx).equals(elem)) {
						eidx--;
						break;
					}
				}
			}

			// Returns the nearest earlier element that is not in a fixed container and has
			// rectangles on this page. Example: for cell [a, b, c] and reference c, b is returned
			// if it printed here. With no reference, the last printed element in the cell is
			// returned.
			for(; eidx >= 0; eidx--) {
				ReportElement elem2 = xsheet.getElement(pos.y, pos.x, eidx);

				// ignore elements in pagelayout
				if(!(((BaseElement) elem2).getParent() instanceof FixedContainer) &&
					// must be printed on this page
					elemmap.get(elem2) != null)
				{
					return elem2;
				}
			}

			return null;
		}

		/**
		 * Get the next element printed.
       * @param elem reference element.
       * @return next element.
		 */
      @Override
		public ReportElement getNextElement(ReportElement elem) {
			// Always searches the cursor cell, not the cell of the given element.
			return getNextElement(cell, elem);
		}

		protected ReportElement getNextElement(Point pos, ReportElement elem) {
			// header or footer target?
			if(target == 256 || target == 512) {
				return super.getNextElement(elem);
			}

			if(pos == null) {
				pos = new Point(0, grid.getTopRow());
			}

			// using design time map
			int eidx = xsheet.getElementCount(pos.y, pos.x) - 1;

			// find next element in current section
			if(elem != null) {
				Object parent = ((BaseElement) elem).getParent();

				// parent is edit region? find next element in region
				if(parent instanceof EditRegionElement) {
					EditRegionElement edit = (EditRegionElement) parent;

					// Inside an edit region, the next sibling is returned; the last child, or a
					// child that is not found, gives null.
					for(int j = 0; j < edit.getElementCount() - 1; j++) {
						if(edit.getElement(j).equals(elem)) {
							return edit.getElement(j + 1);
						}
					}

					return null;
				}

				// The search for the reference starts one below the last index, so a reference
				// that is the cell's last element is never matched and null results. Example: for
				// [a, b, c] and reference a, index 0 matches and b at index 1 is the candidate.
				eidx--;

				for(; eidx >= 0; eidx--) {
					if(xsheet.getElement(pos.y, pos.x, eidx).equals(elem)) {
						eidx++;
						break;
					}
				}
			}

			// Steps forward after a reference, but backward when there is none, so a null
			// reference yields the last printed element in the cell.
			for(; eidx >= 0 && eidx < xsheet.getElementCount(pos.y, pos.x);
				eidx += (elem == null) ? -1 : 1)
			{
				ReportElement elem2 = xsheet.getElement(pos.y, pos.x, eidx);

				// ignore elements in pagelayout
				if(!(((BaseElement) elem2).getParent() instanceof FixedContainer) &&
					// must be printed on this page
					elemmap.get(elem2) != null)
				{
					return elem2;
				}
			}

			return null;
		}

      @Override
		protected Rectangle locateFrame(int x, int y) {
			// Returns null when the point lies in no cell.
			Point pos = grid.locate(x, y, true);
			return (pos == null)? null : grid.getCellBounds(pos.y, pos.x);
		}

		// make sure selected region is valid
		private void syncSelectedRegion() {
			// Clamps the selection in place to this page. Example: with top row 10 and 5 rows, y 3
			// becomes 10 and height 20 becomes min(20, 15 − 10) = 5. Columns are clamped the same
			// way against the sheet's column count.
			if(selreg == null) {
				return;
			}

			selreg.x = Math.min(selreg.x, xsheet.getColCount() - 1);
			selreg.y = Math.max(selreg.y, grid.getTopRow());
			selreg.y = Math.min(selreg.y, grid.getTopRow() + grid.getRowCount() - 1);

			selreg.width = Math.min(selreg.width, xsheet.getColCount() - selreg.x);
			selreg.height = Math.min(selreg.height, grid.getTopRow() + grid.getRowCount() - selreg.y);
		}

     @Override
		protected void paintLayoutBorders(Graphics g) {
			g.setColor(editLayout ? Color.black : Color.lightGray);

			if(editLayout) {
				// paint cell rectangles
				if(selreg != null && currPage == this) {
					syncSelectedRegion();

					for(int r = selreg.y; r < selreg.y + selreg.height; r++) {
						for(int c = selreg.x; c < selreg.x + selreg.width; c++) {
							Rectangle box = xsheet.getCellSpan(r, c);

							// Skips cells covered by a span whose anchor is elsewhere, so each
							// merged cell is outlined once, using the anchor's bounds.
							if(box != null && (box.x != 0 || box.y != 0)) {
								continue;
							}

							// Only selected rows that lie on this page are drawn.
							if(r >= grid.getTopRow() && r < grid.getTopRow() + grid.getRowCount()) {
								Rectangle cellBox = grid.getCellBounds(r, c);

								if(cellBox != null) {
									Common.drawRect(g, adjust(cellBox.x), adjust(cellBox.y),
										adjust(cellBox.width), adjust(cellBox.height),
										StyleConstants.DASH_LINE);
								}
							}
						}
					}
				}

				// paint selection rectangle
				if(drawingArea && areaBox != null) {
					Common.drawRect(g, adjust(areaBox.x), adjust(areaBox.y),
						adjust(areaBox.width), adjust(areaBox.height),
						StyleConstants.DOT_LINE);
					paintResizeBox(g, areaBox);
				}
			}

			// Grid resize feedback is painted in both modes.
			if(gridResizer.isResizing()) {
				gridResizer.paint(g);
			}
		}

		/**
		 * Handle mouse moved.
       * @param e mouse event.
		 */
      @Override
		protected void processMouseMoved(MouseEvent e) {
			// Cursor precedence: shape drawing, then area drawing, then the grid's top and left
			// edges in layout mode, then element and grid resize hover.
			int x = realX(e.getX());
			int y = realY(e.getY());

			if(drawingShape != null) {
				setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				return;
			}

			if(drawingArea) {
				// While an area is being drawn, the crosshair shows only outside the cells that
				// hold elements; inside them the invalid cursor warns that an area cannot start
				// there.
				if(Resizer.isValid(iboxes, x, y)) {
					setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				}
				else {
					setCursor(Resizer.invalidCursor);
				}

				return;
			}

			if(editLayout) {
				Rectangle b = grid.getBounds();

				// Within 4 pixels of the grid's top edge the down cursor shows, matching the click
				// that selects a whole column; near the left edge the right cursor matches the
				// click that selects a whole row.
				if(x >= b.x && x <= b.x + b.width && Math.abs(y - b.y) < 4) {
					setCursor(Common.getCursor("/fendato/report/design/images/cursor_down.gif"));
					return;
				}

				if(y >= b.y && y <= b.y + b.height && Math.abs(x - b.x) < 4) {
					setCursor(Common.getCursor("/fendato/report/design/images/cursor_right.gif"));
					return;
				}
			}

			if(drawingShape == null && currShape == null) {
				gridResizer.processMouseEvent(e);
			}

			checkResizeCursor(null, e);

			// if mouse at gridresizer location, set cursor
			if(getReport().isDesignTime() && gridResizer.isAtResizeLocation() &&
				getCursor() == Resizer.defaultCursor &&
				!xsheet.isFromMetaTemplate())
			{
				setCursor(gridResizer.getCursor());
			}
		}

		/**
		 * Handle mouse dragged.
       * @param e mouse event.
		 */
      @Override
		protected void processMouseDragged(MouseEvent e) {
			int x = realX(e.getX());
			int y = realY(e.getY());
			Rectangle oldreg = selreg;

			// Grid drag handling runs only at design time while no element resizer has started.
			if(getReport().isDesignTime() && (resizer == null || !resizer.isStarted())) {
				// resize grid
				gridResizer.processMouseEvent(e);

				// finish elastic area
				if(!gridResizer.isResizing() && startCell != null) {
					// Example: a press in cell (2, 5) dragged to (0, 7) gives a selection at x 0,
					// y 5 with width 3 and height 3; both end cells are included.
					Point pos = grid.locate(x, y, false);

					if(pos != null) {
						selreg = new Rectangle(Math.min(startCell.x, pos.x),
											   Math.min(startCell.y, pos.y),
											   Math.abs(startCell.x - pos.x) + 1,
											   Math.abs(startCell.y - pos.y) + 1);
					}
				}

				// A new rectangle is created on each drag over a cell, so this reference
				// comparison repaints on every such move.
				if(gridResizer.isResizing() || oldreg != selreg) {
					repaint(40L);
				}
			}
		}

		/**
		 * Handle mouse clicked.
       * @param e mouse event.
		 */
      @Override
		public void mouseClicked(MouseEvent e) {
			int x = realX(e.getX());
			int y = realY(e.getY());
			// Clicks outside any cell fall back to this page's first cell. The page becomes
			// current before the base class handles the click.
			cell = grid.locate(x, y, true);

			if(cell == null) {
				cell = new Point(0, grid.getTopRow());
			}

			currPage = this;

			super.mouseClicked(e);
		}

		/**
		 * Handle mouse clicked.
       * @param e mouse event.
		 */
      @Override
		protected void processMouseClicked(MouseEvent e) {
			// A right click with no selected cells does nothing here, leaving the selection and
			// cursor as they were.
			if(selreg == null && javax.swing.SwingUtilities.isRightMouseButton(e)) {
				return;
			}

			int x = realX(e.getX());
			int y = realY(e.getY());
			cell = grid.locate(x, y, true);

			// current element removed?
			if(current != null && cell != null &&
			   xsheet.getElementIndex(cell.y, cell.x, current) < 0 &&
			   !(current.getParent() instanceof FixedContainer) &&
			   !(current.getParent() instanceof EditRegionElement) &&
			   getTarget() == 0)
			{
				setCurrent(null);
			}

			if(current != null) {
				cell = xsheet.getElementCell(current);
			}

			if(cell == null) {
				cell = new Point(0, grid.getTopRow());
			}

			if(editLayout) {
				// if in the box of grid
				Rectangle b = grid.getBounds();

				// In layout mode, a click on the grid's top edge selects the whole column on this
				// page, a click on the left edge selects the whole row, and any other click
				// selects the single cell.
				if(x >= b.x && x <= b.x + b.width && Math.abs(y - b.y) < 4) {
					selreg = new Rectangle(grid.locateCol(x), grid.getTopRow(), 1, grid.getRowCount());
				}
				else if(y >= b.y && y <= b.y + b.height && Math.abs(x - b.x) < 4) {
					selreg = new Rectangle(0, grid.locateRow(y), xsheet.getColCount(), 1);
				}
				else {
					if(cell != null) {
						selreg = new Rectangle(cell.x, cell.y, 1, 1);
					}
					else {
						selreg = null;
					}
				}

				// find the next currShape
				int start = 0;

				// Hit-testing starts after the shape currently selected and wraps around to the
				// start, so repeated clicks on overlapping shapes cycle through them.
				if(currShape != null) {
					for(int i = 0; i < shapes.size(); i++) {
						if(((ShapePaintable) shapes.elementAt(i)).getShape() == currShape) {
							start = i + 1;
							break;
						}
					}
				}

				currShape = null;

				// first check higher shapes
				for(int i = start; i < shapes.size(); i++) {
					ShapePaintable val = (ShapePaintable) shapes.elementAt(i);

					// The click's y is shifted by vY because grid shapes are stored in sheet
					// coordinates.
					if(val.getShape().contains(x, y + vY)) {
						currShape = val.getShape();
						break;
					}
				}

				// check from bottom
				if(currShape == null && start > 0) {
					for(int i = 0; i < start; i++) {
						ShapePaintable val = (ShapePaintable) shapes.elementAt(i);

						if(val.getShape().contains(x, y + vY)) {
							currShape = val.getShape();
							break;
						}
					}
				}

				if(currShape != null) {
					checkResizeCursor(getShapeBounds(currShape, false), e);
					// Selecting a shape clears the current element so the two selections do not
					// coexist.
					current = null;
				}

				if(e.getClickCount() == 2) {
					showProperty();
				}

				setEnabled();
				fireEvent();
				repaint(40L);
			}

			positionCursor();
		}

		/**
		 * Handle mouse pressed.
       * @param e mouse event.
		 */
      @Override
		protected void processMousePressed(MouseEvent e) {
			int x = realX(e.getX());
			int y = realY(e.getY());

			// drawing area
			if(drawingArea && editLayout && Resizer.isValid(iboxes, x, y)) {
				areaBox = new Rectangle(x, y, 1, 1);
				resizer = new Resizer(new ResizeBox(this, areaBox, null,
					12), null, insets, TabularDesignPane.this);
				resizer.setBBox(printBox);
				resizer.setInvalidAreas(iboxes);
			}

			// start grid resize
			if(resizer == null) {
				gridResizer.processMouseEvent(e);

				if(gridResizer.isAtResizeLocation()) {
					rubberBand = null;
					rubberBox = null;
				}
			}

			if(editLayout && !gridResizer.isResizing()) {
				// Records the press cell, which processMouseDragged uses to build the selection.
				startCell = grid.locate(x, y, true);
			}

			repaint(40L);
		}

		/**
		 * Handle mouse released.
       * @param e mouse event.
		 */
      @Override
		protected void processMouseReleased(MouseEvent e) {
			if(editLayout && resizer != null) {
				resizer.processMouseEvent(e);

				// Finishing an area turns it into grid cells. drawingArea is cleared under the
				// pane's monitor and notifyAll wakes any thread waiting on the pane.
				if(drawingArea && areaBox != null) {
					insertArea(areaBox);

					synchronized(TabularDesignPane.this) {
						drawingArea = false;
						TabularDesignPane.this.notifyAll();
					}

					areaBox = null;
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}

				// optimize grid
				TabularDesignPane.this.normalize();

				fireEvent();
				repaint(40L);
				reprint((BaseElement) getElement(0));
				return;
			}

			gridResizer.processMouseEvent(e);

			// After a grid resize, the pane reprints once, and reprints again only if normalize
			// changed the grid.
			if(gridResizer.isResized()) {
				// repaint grid
				setChanged(true);
				reprint(null);
				fireEvent();

				// optimize grid
				if(TabularDesignPane.this.normalize()) {
					reprint(null);
				}
			}
		}

		/**
		 * Converts a drawn rectangle into grid structure: a column or row is inserted wherever an
		 * edge of the area is more than 5 pixels from an existing grid line, and the cells inside
		 * the area become one span.
		 */
		private void insertArea(Rectangle area) {
			grid.getBounds();

			// old cells of insert area
			int row1 = grid.locateRow(area.y);
			int col1 = grid.locateCol(area.x);
			int row2 = grid.locateRow(area.y + area.height);
			int col2 = grid.locateCol(area.x + area.width);

			// register undo
			undoMgr.undoGrid();

			// A corner outside the grid maps to the index just past the last row or column.
			if(row1 < 0) {
				row1 = grid.getTopRow() + grid.getRowCount();
			}

			if(col1 < 0) {
				col1 = xsheet.getColCount();
			}

			if(row2 < 0) {
				row2 = grid.getTopRow() + grid.getRowCount();
			}

			if(col2 < 0) {
				col2 = xsheet.getColCount();
			}

			// adjust column width
			int beginX  = grid.getX(col1);
			int midBX   = grid.getX(col1 + 1);
			int endX    = grid.getX(col2);
			int midEX   = grid.getX(col2 + 1);

			// Example: with column lines at 100 and 180 and area x at 130, a new 30-point column
			// fills the gap and the original column is set to 50.
			if(Math.abs(area.x - grid.getX(col1)) > 5) {
				xsheet.insertCols(col1, 1);
				xsheet.setColWidth(col1, Float.toString(area.x - beginX));

				if(midBX >= 0) {
					xsheet.setColWidth(col1 + 1, Float.toString(midBX - area.x));
				}

				// Rows outside the area are merged across the new line, widening an anchor's span
				// by one or joining a plain cell with its neighbour, so those rows look unchanged.
				if(col1 < xsheet.getColCount() - 1) {
					for(int r = 0; r < xsheet.getRowCount(); r++) {
						if(r >= row1 && r <= row2) {
							continue;
						}

						Rectangle span = xsheet.getCellSpan(r, col1);

						if(span != null && span.x == 0 && span.y == 0) {
							xsheet.mergeCells(r, col1, span.height, span.width + 1);
						}
						else if(span == null) {
							xsheet.mergeCells(r, col1, 1, 2);
						}
					}
				}

				// Both column indices shift right past the inserted column. The stored right-side
				// positions are raised to at least area.x because both edges may fall in the same
				// column.
				col1++;
				col2++;

				if(endX >= 0) {
					endX = Math.max(endX, area.x);
				}

				if(midEX >= 0) {
					midEX = Math.max(midEX, area.x);
				}
			}

			if(Math.abs(area.x + area.width - grid.getX(col2)) > 5) {
				xsheet.insertCols(col2, 1);

				if(endX >= 0) {
					xsheet.setColWidth(col2, Float.toString(area.x + area.width - endX));
				}
				else {
					xsheet.setColWidth(col2, Float.toString(area.width));
				}

				if(midEX >= 0) {
					xsheet.setColWidth(col2 + 1, Float.toString(midEX - area.x - area.width));
				}

				if(col2 < xsheet.getColCount() - 1) {
					for(int r = 0; r < xsheet.getRowCount(); r++) {
						if(r >= row1 && r <= row2) {
							continue;
						}

						Rectangle span = xsheet.getCellSpan(r, col2);

						if(span != null && span.x == 0 && span.y == 0) {
							xsheet.mergeCells(r, col2, span.height, span.width + 1);
						}
						else if(span == null) {
							xsheet.mergeCells(r, col2, 1, 2);
						}
					}
				}
			}

			// adjust row height
			int endY    = grid.getY(row2);
			int midEY   = grid.getY(row2 + 1);
			int beginY  = grid.getY(row1);
			int midBY   = grid.getY(row1 + 1);

			// Rows follow the same scheme with minimum row heights: split at the top edge, then at
			// the bottom edge, merging the cells outside the area's columns across each new line.
			if(Math.abs(area.y - grid.getY(row1)) > 5) {
				xsheet.insertRows(row1, 1);
				xsheet.setMinRowHeight(row1, area.y - beginY);

				if(midBY >= 0) {
					xsheet.setMinRowHeight(row1 + 1, midBY - area.y);
				}

				if(row1 < xsheet.getRowCount() - 1) {
					for(int c = 0; c < xsheet.getColCount(); c++) {
						if(c >= col1 && c <= col2) {
							continue;
						}

						Rectangle span = xsheet.getCellSpan(row1 + 1, c);

						if(span != null && span.x == 0 && span.y == 0) {
							xsheet.mergeCells(row1, c, span.height + 1, span.width);
						}
						else if(span == null) {
							xsheet.mergeCells(row1, c, 2, 1);
						}
					}
				}

				row1++;
				row2++;

				if(endY >= 0) {
					endY = Math.max(endY, area.y);
				}

				if(midEY >= 0) {
					midEY = Math.max(midEY, area.y);
				}
			}

			if(Math.abs(area.y + area.height - grid.getY(row2)) > 5) {
				xsheet.insertRows(row2, 1);

				if(endY >= 0) {
					xsheet.setMinRowHeight(row2, (area.y + area.height - endY));
				}
				else {
					xsheet.setMinRowHeight(row2, area.height);
				}

				if(midEY >= 0) {
					xsheet.setMinRowHeight(row2 + 1, (midEY - area.y - area.height));
				}

				if(row2 < xsheet.getRowCount() - 1) {
					for(int c = 0; c < xsheet.getColCount(); c++) {
						if(c >= col1 && c <= col2) {
							continue;
						}

						Rectangle span = xsheet.getCellSpan(row2, c);

						if(span != null && span.x == 0 && span.y == 0) {
							xsheet.mergeCells(row2, c, span.height + 1, span.width);
						}
						else if(span == null) {
							xsheet.mergeCells(row2, c, 2, 1);
						}
					}
				}
			}

			// register area
			row2 = Math.min(row2, xsheet.getRowCount() - 1);
			col2 = Math.min(col2, xsheet.getColCount() - 1);

			if(row1 <= row2 && col1 <= col2) {
				xsheet.setCellSpan(row1, col1, row2 - row1 + 1, col2 - col1 + 1);
			}

			reprint(null);
		}

		/**
		 * Get the popup menu.
       * @param cur current element.
       * @param p position.
		 */
      @Override
		public JPopupMenu getPopupMenu(ReportElement cur, Point p) {
			// Outside layout mode, or with a shape selected, the base menu is used. Merge needs a
			// selection of more than one cell; every other grid action needs any selection.
			if(!editLayout || currShape != null) {
				return super.getPopupMenu(cur, p);
			}

			if(selreg != null) {
				mergeM.setEnabled(selreg.width > 1 || selreg.height > 1);
			}
			else {
				mergeM.setEnabled(false);
			}

			splitM.setEnabled(selreg != null);
			insertRowM.setEnabled(selreg != null);
			insertColM.setEnabled(selreg != null);
			insertRowColM.setEnabled(selreg != null);
			deleteRowM.setEnabled(selreg != null);
			deleteColM.setEnabled(selreg != null);
			propM.setEnabled(selreg != null);

			return popupmenu;
		}

		/**
		 * Show property dialog of layout.
		 */
      @Override
		public void showLayoutProperty() {
			GridCellProperty gridCellProperty =
				new GridCellProperty(TabularDesignPane.this);

			if(selreg != null && currShape == null) {
				try {
					// The dialog edits the selection's top-left cell, and undo for that cell is
					// registered before the dialog opens. A failure is logged as an error, and the
					// base dialog is not shown in that case either.
					gridCellProperty.setElement(xsheet, selreg.y, selreg.x);
					undoMgr.undoGridCell(selreg.y, selreg.x);

					gridCellProperty.setActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
							setChanged(true);
							reprint(current);
							fireEvent();
						}
					});

					Tool.show(gridCellProperty);
				}
				catch(Exception e) {
					ReportLog.print(e, ReportLog.ERROR);
				}

				return;
			}

			super.showLayoutProperty();
		}

		/**
		 * This page's grid paintable, set by refresh.
		 */
		GridPaintable grid;
		GridResizer gridResizer;
		/**
		 * Used by the area resizer and by the mouse-move cursor check.
		 */
		Rectangle[] iboxes;   // cell boxes that contain elements
		/**
		 * The page's ShapePaintables in paint order; refresh rebuilds the list.
		 */
		Vector shapes = new Vector();
		/**
		 * This page's top in sheet coordinates, copied from pageY in refresh.
		 */
		int vY = 0;
		/**
		 * The cell under the last layout-mode press that did not start a grid resize; null when
		 * the press missed the grid.
		 */
		Point startCell = null;

		JPopupMenu popupmenu = new JPopupMenu();
		JMenuItem mergeM = new JMenuItem(catalog.getString("Merge Cells"));
		JMenuItem splitM = new JMenuItem(catalog.getString("Split Cells") + "...");
		JMenuItem insertRowM = new JMenuItem(catalog.getString("Insert Row"));
		JMenuItem insertColM = new JMenuItem(catalog.getString("Insert Column"));
		JMenuItem insertRowColM = new JMenuItem(catalog.getString("Insert Rows/Columns") + "...");
		JMenuItem deleteRowM = new JMenuItem(catalog.getString("Delete Row"));
		JMenuItem deleteColM = new JMenuItem(catalog.getString("Delete Column"));
		JMenuItem propM = new JMenuItem(catalog.getString("Properties")+"...");
		ActionListener mergeListener = new ActionListener() {
			@Override
		  public void actionPerformed(ActionEvent e) {
				if(selreg != null) {
					undoMgr.undoGrid();
					// Merging is followed by normalize, so merging across an entire row or column
					// collapses it into one.
					xsheet.mergeCells(selreg.y, selreg.x,
						selreg.height, selreg.width);
					TabularDesignPane.this.normalize();
					setChanged(true);
					reprint(null);
					fireEvent();
				}
			}
		};
		ActionListener splitListener = new ActionListener() {
			@Override
		  public void actionPerformed(ActionEvent e) {
				if(selreg == null) {
					return;
				}

				Dimension d = SplitCellDialog.showDialog(TabularDesignPane.this);

				// The dialog's width means split into columns and its height means split into
				// rows; a non-zero width takes precedence.
				if(d != null) {
					if(d.width > 0) {
						undoMgr.undoGrid();
						xsheet.splitCols(selreg.y, selreg.x, d.width);
					}
					else if(d.height > 0) {
						undoMgr.undoGrid();
						xsheet.splitRows(selreg.y, selreg.x, d.height);
					}

					setChanged(true);
					reprint(null);
					fireEvent();
				}
			}
		};
		ActionListener insertRowListener = new ActionListener() {
			@Override
		  public void actionPerformed(ActionEvent e) {
				if(selreg != null) {
					undoMgr.undoGrid();
					// The new row goes above the selection's top row with a minimum height of 20.
					xsheet.insertRows(selreg.y, 1);
					xsheet.setMinRowHeight(selreg.y, 20);
					setChanged(true);
					reprint(null);
					fireEvent();
				}
			}
		};
		ActionListener insertColListener = new ActionListener() {
			@Override
		  public void actionPerformed(ActionEvent e) {
				if(selreg != null) {
					int ci = selreg.x;
					// The selected column's width is shared by the new column and the old one; for
					// example 80 points becomes 40 and 40.
					float wi = xsheet.getColWidthPoints(ci);
					undoMgr.undoGrid();
					xsheet.insertCols(ci, 1);
					xsheet.setColWidth(ci, Float.toString(wi / 2f));
					xsheet.setColWidth(ci+1, Float.toString(wi / 2f));
					setChanged(true);
					reprint(null);
					fireEvent();
				}
			}
		};
		ActionListener insertRowColListener = new ActionListener() {
			@Override
		  public void actionPerformed(ActionEvent e) {
				if(selreg == null) {
					return;
				}

				Rectangle area = InsertRowColDialog.showDialog(TabularDesignPane.this);

				if(area != null) {
					if(area.width > 0) {
						// A positive area.x inserts after the selection: ci moves past the
						// selected span's last column. Example: selection x 2, area.x 1 and span
						// width 3 give ci 5.
						int ci = selreg.x + area.x;
						Rectangle contentBound = xsheet.getCellSpan(selreg.y, selreg.x);

						if(contentBound == null) {
							contentBound = new Rectangle(0, 0, 1, 1);
						}

						boolean adjust = false;

						if(area.x > 0) {
							ci += contentBound.x + contentBound.width - 1;
						}

						float wi;

						// Inserting at the end uses the last column's width, and ci is stepped
						// back so that column and the new ones share it evenly; for example 90
						// points with 2 new columns gives 30 each.
						if(ci == xsheet.getColCount()) {
							adjust = true;
							wi = xsheet.getColWidthPoints(ci - 1);
						}
						else {
							wi = xsheet.getColWidthPoints(ci);
						}

						undoMgr.undoGrid();
						xsheet.insertCols(ci, area.width);
						wi /= (area.width + 1);

						if(adjust) {
							--ci;
						}

						for(int i = ci; i < ci + area.width + 1; i++) {
							xsheet.setColWidth(i, Float.toString(wi));
						}
					}
					else if(area.height > 0) {
						int ri = selreg.y + area.y;

						// A positive area.y inserts below the selected span's last row; the new
						// rows get a minimum height of 20.
						if(area.y > 0) {
							Rectangle contentBound = xsheet.getCellSpan(selreg.y, selreg.x);

							if(contentBound != null) {
								ri += contentBound.y + contentBound.height - 1;
							}
						}

						undoMgr.undoGrid();
						xsheet.insertRows(ri, area.height);

						for(int i = ri; i < ri + area.height; i++) {
							xsheet.setMinRowHeight(i, 20);
						}
					}

					setChanged(true);
					reprint(null);
					fireEvent();
				}
			}
		};
		ActionListener deleteRowListener = new ActionListener() {
			@Override
		  public void actionPerformed(ActionEvent e) {
				if(selreg != null) {
					// Deleting as many rows as the sheet has is refused with a message. Afterwards
					// the cursor cell is clamped to the smaller grid.
					if(xsheet.getRowCount() == selreg.height) {
						GuiTool.showMessageDialog(TabularDesignPane.this,
							catalog.getString("designer.tabular.cannotDeleteAllRow"));
						return;
					}

					undoMgr.undoGrid();
					xsheet.removeRows(selreg.y, selreg.height);
					TabularDesignPane.this.normalize();

					if(cell != null) {
						cell.x = Math.min(cell.x, xsheet.getColCount() - 1);
						cell.y = Math.min(cell.y, xsheet.getRowCount() - 1);
					}

					setChanged(true);
					reprint(null);
					fireEvent();
				}
			}
		};
		ActionListener deleteColListener = new ActionListener() {
			@Override
		  public void actionPerformed(ActionEvent e) {
				if(selreg != null) {
					// Deleting as many columns as the sheet has is refused with a message.
					// Afterwards the cursor cell is clamped the same way.
					if(xsheet.getColCount() == selreg.width) {
						GuiTool.showMessageDialog(TabularDesignPane.this,
							catalog.getString("designer.tabular.cannotDeleteAllCol"));
						return;
					}

					undoMgr.undoGrid();
					xsheet.removeCols(selreg.x, selreg.width);
					TabularDesignPane.this.normalize();

					if(cell != null) {
						cell.x = Math.min(cell.x, xsheet.getColCount() - 1);
						cell.y = Math.min(cell.y, xsheet.getRowCount() - 1);
					}

					setChanged(true);
					reprint(null);
					fireEvent();
				}
			}
		};
		ActionListener propListener = new ActionListener() {
			@Override
		  public void actionPerformed(ActionEvent e) {
				showLayoutProperty();
			}
		};
	}

	private static final int DRAW_DELTA = 5;

	/**
	 * The sheet given to print, already typed; it stays null until print is called.
	 */
	private TabularSheet xsheet = null;
	/**
	 * The cursor cell: x is the column and y the absolute sheet row, so a page's rows begin at its
	 * grid's top row.
	 */
	private Point cell = new Point(0, 0);
	/**
	 * The selected cells in layout mode, with x and width in columns and y and height in rows;
	 * null when nothing is selected.
	 */
	private Rectangle selreg = null;
	/**
	 * Running vertical offset, reset by print and increased by each page's refresh.
	 */
	private int pageY = 0;
	/**
	 * Supplies the localized menu labels and messages.
	 */
	private Catalog catalog = Catalog.getCatalog();
}
