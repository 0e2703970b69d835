/*
 * Declares the operations a report designer's commands call on one view of a report: page geometry
 * and zoom, grid and ruler display, text formatting and alignment, undo and redo, element
 * insertion, clipboard, selection, popups and status, listeners, and saving. Nearly every method
 * is abstract, so the behaviour lives in the implementing views. The two default insert methods
 * show the insertion path: each builds an element against getReport(), passes it to the abstract
 * insert with the caller's append flag, and returns the element's ID.
 */
package fendato.report.design;

import fendato.report.PageLayout;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.Size;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.JPopupMenu;

/**
 * A design view: the editing of a report that the designer's commands act on (a design frame
 * in the designer, or a view an IDE hosts).
 */
public interface DesignView {

   /**
    * Both default insert methods pass the report returned here to the new element's constructor,
    * so an implementation that returns null here hands null to those constructors.
    */
   public ReportSheet getReport();
   public void print(ReportSheet sheet);
   public void reprint(ReportElement elem);
   public void refresh() throws Exception;
   public Enumeration getStylePages();
   public int getPageCount();

   public void setPageWidth(double width);
   public double getPageWidth();
   public void setPageHeight(double height);
   public double getPageHeight();
   public void setPageSize(Size size);
   public void setOrientation(int orientation);
   public int getOrientation();
   public void setPageResolution(int resolution);
   public int getPageResolution();
   public void zoom(double scale);
   public double getZoom();

   public void setShowGrid(boolean grid);
   public boolean isShowGrid();
   public void setSnapToGrid(boolean snap);
   public boolean isSnapToGrid();
   public void setShowRuler(boolean ruler);
   public boolean isShowRuler();

   public void setCurrentFont(Font font);
   public void setCurrentAlignment(int alignment);
   public void setCurrentJustify(boolean justify);
   public void align(int align);
   public void distribute(int type);
   public void changeSizes(int type, int newtype);
   public boolean isAlignable();
   public boolean isDistributable();
   public void setTextMode(boolean mode);
   public boolean isTextMode();

   /**
    * A caller can read getUndoCount or getRedoCount before calling undo or redo; what either does
    * at a count of zero is left to the implementation.
    */
   public int getUndoCount();
   public void undo();
   public int getRedoCount();
   public void redo();
   public UndoMgr getUndoMgr();
   public boolean isChanged();
   public void setChanged(boolean changed);

   /**
    * The time of the last change to the report (a view that keeps none answers 0).
    */
   default long getLastModified() {
      // Because 0 is not greater than any positive millisecond time, a caller that compares this
      // value with a stored time never sees a view without an override as newer.
      return 0;
   }

   public void setEditLayout(boolean editLayout);
   public boolean isEditLayout();
   public boolean isDrawingArea();
   public boolean isOrderingArea();
   public void setTarget(int target);
   public int getTarget();
   public boolean isSectionTarget();

   public String insertTable(int r, int c, boolean append);
   public String insertText(boolean append);
   public String insertTextBox(boolean append);
   public String insertSection(boolean append);
   public String insertChart(int type, boolean append);
   public String insertForm(int r, int c, boolean append);
   public String insertImage(boolean append);
   public String insertPainter(boolean append);
   public String insertContainer(boolean append);
   public String insertTOC(boolean append);
   public String insertHeading(int level, boolean append);
   public String insertSeparator(boolean append);
   public String insertBullet(boolean append);
   public String insertTab(boolean append);
   public String insertLinefeed(boolean append);
   public String insertBreak(boolean append);
   public String insertSpace(boolean append);
   public String insertPageBreak(boolean append);
   public String insertCondPageBreak(boolean append);
   public String insertAreaBreak(boolean append);
   public void insertArea(boolean append);
   public String insertSubreport();
   public String insertButton(boolean append);
   public String insertImageButton(boolean append);
   public String insertCheckBox(boolean append);
   public String insertRadioButton(boolean append);
   public String insertChoice(boolean append);
   public String insertDateCombo(boolean append);
   public String insertTextField(boolean append);
   public String insertTextArea(boolean append);

   /**
    * Insert an editable region (of a meta template).
    */
   public default String insertEditRegion(boolean append) {
      // The element is created against this view's report, and nothing else in this interface ties
      // it to that report.
      ReportElement elem = new fendato.report.internal.EditRegionElementDef(getReport());
      // The append flag is passed through unchanged, so the caller's choice reaches the
      // implementation's insert as given.
      insert(elem, append);
      // The ID is read only after insert has run, so the value returned is the ID the element
      // holds once it has been placed.
      return elem.getID();
   }

   /**
    * Insert a list box of a form.
    */
   public default String insertList(boolean append) {
      // Each list made here starts with the same arguments: the fixed strings "Form" and "List", a
      // null, and a zero-length String array.
      ReportElement elem = new fendato.report.internal.ListElementDef(
         getReport(), "Form", "List", null, new String[0]);
      insert(elem, append);
      return elem.getID();
   }

   public String insertRunningTotal(boolean append);
   public String insertBean(boolean append);
   public String insertCube(boolean append);
   /**
    * Both default insert methods delegate to this one abstract step, so an override that changes
    * insert also changes what insertEditRegion and insertList do.
    */
   public void insert(ReportElement elem, boolean append);
   public void drawShape(PageLayout.Shape shape, boolean append);

   public void copy();
   public void cut();
   public void delete();
   public void paste(boolean append);
   public boolean isPasteable();

   public ReportElement getCurrent();

   /**
    * The format of the selected table cells, or null if they have none of their own.
    */
   public default fendato.report.internal.table.TableFormat getCurrentTableFormat() {
      // A view that does not override this always reports null, so callers must handle null even
      // when table cells are selected.
      return null;
   }
   /**
    * The selected cells of the selected table (the table's own cells with false).
    */
   public java.awt.Rectangle getSelectedRegion(boolean data);
   /**
    * What kind of table cells are selected (see TableResizer).
    */
   public int getSelectionType();
   /**
    * getSelectedElements and setSelectedElements exchange whole arrays, so a caller builds the
    * complete selection rather than adding to it.
    */
   public ReportElement[] getSelectedElements();
   public void setSelectedElements(ReportElement[] elems);
   public ReportElement getElement(String name);
   public DesignPane.DesignPage getCurrentPage();
   public PageLayout.Shape getCurrentShape();

   public JPopupMenu getPopupMenu(Point loc);
   public void showProperty();
   public void editScript();
   public void showPageNumber(int page);
   public void showPageSize(Size size);
   public void showStatus(String msg);
   public void fireActionEvent(String cmd);

   /**
    * Action and item listeners are registered and removed in separate add and remove pairs, one
    * pair for each kind of listener.
    */
   public void addActionListener(ActionListener listener);
   public void removeActionListener(ActionListener listener);
   public void addItemListener(ItemListener listener);
   public void removeItemListener(ItemListener listener);

   /**
    * setFileName takes a path, while save and saveAs each return a String.
    */
   public void setFileName(String path);
   public String save();
   public String saveAs();
}
