/*
 * Property panel base for the report designer that finds the current table selection and applies
 * edits to it. The selected element comes from a DesignView set through setDesignView. A cube
 * element is replaced by its current inner element. Only a TableElementDef selection yields rows,
 * columns, cells or data paths. populate saves the selected cell region, which updateCellRange
 * later walks, calling the updateCellProperty hook once per distinct data path. A data path set
 * explicitly overrides the one derived from the selection until supportsEditing clears it, and
 * edits go out through firePropertyChangeEvent.
 */
package fendato.report.design;

import fendato.report.CubeElement;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.TableDataDescriptor;
import fendato.report.TableDataPath;
import fendato.report.TableLens;
import fendato.report.internal.TableElementDef;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

/**
 * AbstractPropertyView, this class is used for implementing common functions.
 */
public abstract class AbstractPropertyView extends JPanel implements PropertyView
{
    /**
     * Set the design view.
     */
    public void setDesignView(DesignView context) {
        // Until this is called, context stays null, so getSelectedElement returns null and the
        // table queries guarded by the TableElementDef check return their empty results.
        this.context = context;
    }

    /**
     * Add property change listener.
     * @param listener PropertyChangeListener.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners go into this panel's own list rather than the JPanel's built-in support, and
        // only firePropertyChangeEvent notifies them; adding the same listener twice makes it run
        // twice.
        listeners.add(listener);
    }

    /**
     * Set the current data path.
     * @param path TableDataPath.
     */
    public void setCurrentDataPath(TableDataPath path) {
        // The path is stored before populate runs, so overrides of populate already see it through
        // getSelectedDataPath.
        dataPath = path;
        populate();
    }

    /**
     * Load the properties.
     */
    public void populate() {
        // Saves the selected cell region for updateCellRange; it becomes null when the selection
        // is not a cell region of a table.
        tblreg = getSelectedCells();
    }

    /**
     * Get the selected element.
     */
    protected ReportElement getSelectedElement() {
        if(context == null) {
            return null;
        }

        // When the element is a cube, property views act on whatever element the cube currently
        // exposes.
        ReportElement elem = context.getCurrent();

        if(elem instanceof CubeElement) {
            elem = ((CubeElement) elem).getCurrentElement();
        }

        return elem;
    }

    /* (non-Javadoc)
     * @see fendato.report.design.PropertyView#supportsEditing()
     */
    public boolean supportsEditing() {
        // Clears any path set through setCurrentDataPath, so afterwards the data path is again
        // derived from the table selection.
        dataPath = null;
        return true;
    }

    /**
     * Check if the component should be hidden if disabled.
     */
    public boolean hideIfDisabled() {
        return false;
    }

    /**
     * Get the selected table row, or -1 if no row is selected.
     */
    protected int getSelectedTableRow() {
        // Selection type 2 is read as a row selection, answered with the region's y; a negative y
        // counts as no row.
        if(!(getSelectedElement() instanceof TableElementDef)) {
            return -1;
        }

        Rectangle rect = context.getSelectedRegion(true);
        int type = context.getSelectionType();

        if(rect != null && type == 2) {
            return rect.y < 0 ? -1 : rect.y;
        }

        return -1;
    }

    /**
     * Get the selected table column, or -1 if no column is selected.
     */
    protected int getSelectedTableCol() {
        // Selection type 3 is read as a column selection, answered with the region's x; a negative
        // x counts as no column.
        if(!(getSelectedElement() instanceof TableElementDef)) {
            return -1;
        }

        Rectangle rect = context.getSelectedRegion(true);
        int type = context.getSelectionType();

        if(rect != null && type == 3) {
            return rect.x < 0 ? -1 : rect.x;
        }

        return -1;
    }

    /**
     * Get the table cell of the cell that is selected.
     */
    protected Point getSelectedTableCell() {
        // Only selection type 1 yields a cell, returned as Point(column, row) from the region's
        // top-left corner.
        if(!(getSelectedElement() instanceof TableElementDef)) {
            return null;
        }

        Rectangle rect = context.getSelectedRegion(true);
        int type = context.getSelectionType();

        if(rect != null && type == 1) {
            if(rect.x < 0 || rect.y < 0) {
                return null;
            }

            // only a single cell is accepted if not supporting cell range
            if(!supportsCellRange()) {
                // For views without range support, the region read with false must be exactly 1 by
                // 1; a selection two cells wide returns null here.
                Rectangle rect2 = context.getSelectedRegion(false);

                if(rect2.width != 1 || rect2.height != 1) {
                    return null;
                }
            }

            return new Point(rect.x, rect.y);
        }

        return null;
    }

    /**
     * Get the selected cell region.
     */
    protected Rectangle getSelectedCells() {
        if(!(getSelectedElement() instanceof TableElementDef)) {
            return null;
        }

        Rectangle rect = context.getSelectedRegion(true);
        int type = context.getSelectionType();

        if(rect != null && type == 1) {
            // A cell region needs a non-negative origin and at least one row and column; for
            // example x=2, y=0, width=3, height=1 covers columns 2 to 4 of row 0.
            if(rect.x < 0 || rect.y < 0 || rect.width < 1 || rect.height < 1) {
                return null;
            }

            return rect;
        }

        return null;
    }

    /* (non-Javadoc)
     * @see fendato.report.design.PropertyView#getCurrentDataPath()
     */
    public TableDataPath getCurrentDataPath() {
        // Goes through getSelectedDataPath, so a path set explicitly wins over the selection.
        return getSelectedDataPath();
    }

    /**
     * Check if the property sheet supports cell range.
     */
    protected boolean supportsCellRange() {
        // Subclasses return true to let getSelectedTableCell accept multi-cell selections.
        return false;
    }

    /**
     * Update the selected cell range.
     */
    protected void updateCellRange(Object value) {
        if(!(getSelectedElement() instanceof TableElementDef)) {
            return;
        }

        TableElementDef elem = (TableElementDef) getSelectedElement();
        TableLens table = elem.getTable();
        // Uses the region saved by the last populate, not a fresh read of the selection.
        Rectangle rect = tblreg;
        // set holds data paths already updated; set2 holds (column, row) points covered by an
        // earlier cell's span, excluding that span's anchor cell.
        Set set = new HashSet();
        Set set2 = new HashSet(); // merged

        // Because && binds tighter than ||, the last test catches single-cell or empty regions, so
        // only multi-cell ranges get past this check; row and column selections are also skipped.
        if(getSelectedTableRow() >= 0 || getSelectedTableCol() >= 0 ||
            rect == null || rect.width <= 1 && rect.height <= 1) {
            return;
        }

        TableDataDescriptor desc = elem.getDataDescriptor();

        for(int i = rect.y; i < rect.y + rect.height; i++) {
            for(int j = rect.x; j < rect.x + rect.width; j++) {
                TableDataPath path = desc.getCellDataPath(i, j);

                // Each data path is updated only once, at its first cell in row-major order; later
                // cells sharing that path are skipped along with their spans.
                if(!set.contains(path)) {
                    Dimension span = table.getSpan(i, j);

                    if(span != null) {
                        // Example: a span of width 2 and height 1 at row 0, column 0 adds Point(1,
                        // 0), so if the cell at row 0, column 1 has its own path it is updated
                        // with merged set to true.
                        for(int k = i; k < i + span.height; k++) {
                            for(int l = j; l < j + span.width; l++) {
                                if(k != i || l != j) {
                                    set2.add(new Point(l, k));
                                }
                            }
                        }
                    }

                    set.add(path);
                    // Points are (x = column, y = row), matching how set2 is filled.
                    updateCellProperty(path, value, set2.contains(new Point(j, i)));
                }
            }
        }
    }

    /**
     * Update cell property.
     * @param path the specified data path.
     * @param value the specified value to be set.
     */
    protected void updateCellProperty(TableDataPath path, Object value,
                                      boolean merged)
    {
    }

    /**
     * Get the selected data path.
     * @return the selected data path.
     */
    protected TableDataPath getSelectedDataPath() {
        // Also requires a table selection, so getSelectedTableDataPath below is only reached with
        // a TableElementDef.
        if(!(getSelectedElement() instanceof TableElementDef)) {
            return null;
        }

        if(dataPath != null) {
            return dataPath;
        }

        return getSelectedTableDataPath();
    }

    /**
     * Get the data path of the selected table cell, row or column.
     */
    protected TableDataPath getSelectedTableDataPath() {
        // Callers must make sure the selected element is a TableElementDef, as getSelectedDataPath
        // does; otherwise this cast or the next line fails.
        TableElementDef elem = (TableElementDef) getSelectedElement();
        TableDataDescriptor desc = elem.getDataDescriptor();
        TableDataPath path = null;
        Point cell = getSelectedTableCell();
        int row = getSelectedTableRow();
        int col = getSelectedTableCol();
        int rowCnt;

        try {
            // Precedence is cell, then row, then column, each one based on a different selection
            // type.
            if(cell != null) {
                path = desc.getCellDataPath(cell.y, cell.x);
            }
            else if(row != -1) {
                path = desc.getRowDataPath(row);
            }
            else if(col != -1) {
                path = desc.getColDataPath(col);
            }
            else {
                return null;
            }
        }
        catch(Exception ex) {
            // A lookup failure on a table with no rows returns null without logging; otherwise the
            // exception is logged and null is returned, because path was never assigned.
            rowCnt = elem.getTable().getRowCount();

            if(rowCnt == 0) {
                return null;
            }

            ReportLog.print(ex, ReportLog.ERROR);
        }

        return path;
    }

    /**
     * Notifies listeners in registration order. When both old and new values are report elements,
     * it passes them with the view's target to the undo manager. Finally it marks the view
     * changed. An exception at any step is logged and skips the remaining steps.
     */
    protected void firePropertyChangeEvent(PropertyChangeEvent event) {
        try {
            for(int i = 0; i < listeners.size(); i++) {
                PropertyChangeListener listener = (PropertyChangeListener)
                    listeners.get(i);

                listener.propertyChange(event);
            }

            if((event.getOldValue() instanceof ReportElement) &&
              (event.getNewValue() instanceof ReportElement)) {
                ReportElement oelem2 = (ReportElement) event.getOldValue();
                ReportElement elem2 = (ReportElement) event.getNewValue();
                int target = (context == null) ? -1 : context.getTarget();

                if(oelem2 != null && elem2 != null && context != null) {
                    context.getUndoMgr().undoProperty(oelem2, elem2, target);
                }
            }

            if(context != null)
                context.setChanged(true);
        }
        catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
        }
    }

    protected DesignView context = null;
    protected java.util.List listeners = new ArrayList();
    private TableDataPath dataPath;
    /**
     * Starts as an empty 0 by 0 region, so updateCellRange does nothing before the first populate.
     */
    private Rectangle tblreg = new Rectangle(0, 0, 0, 0);
}
