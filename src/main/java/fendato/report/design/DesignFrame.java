/*
 * Internal window for one report in the designer. It owns a design pane and forwards nearly every
 * DesignView call straight to it, so the report, pages, selection, undo history, changed flag and
 * listeners all live in the pane. The frame itself keeps only two things: its title, derived from
 * the file path in setFileName, and a parameters object that is never passed to the pane.
 * Subclasses choose the pane through createDesignPane, which the constructor calls, and may
 * override the lock type and name check hooks.
 */
package fendato.report.design;

import fendato.report.PageLayout;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;

/**
 * A design frame: the window of one report in the designer, showing its design pane (made by
 * the kind of frame) and passing the designer's commands on to it.
 */
public class DesignFrame extends JInternalFrame implements DesignView {
   protected DesignFrame() {
      // The four true flags make the frame resizable, closable, maximizable and iconifiable; the
      // title stays empty until setFileName is called.
      super("", true, true, true, true);
      // createDesignPane runs before any subclass field initializers, so an override must not
      // depend on fields of its own class; the result is assigned to pane whether or not the
      // override sets the field itself.
      pane = createDesignPane();
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(pane, BorderLayout.CENTER);
   }

   /**
    * Create the design pane of the frame.
    */
   protected DesignPane createDesignPane() {
      return pane = new DesignPane();
   }

   public DesignPane getDesignPane() {
      return pane;
   }

   /**
    * The kind of team lock the frame's library item takes; null for a report file.
    */
   protected String getLockType() {
      return null;
   }

   /**
    * Check a name given in the frame's pane.
    */
   protected boolean validateName(Object old) {
      // Accepts every name and ignores the argument, so subclasses that need a check must override
      // it.
      return true;
   }

   public ReportSheet getReport() {
      // Read from the pane on every call, so the frame never caches the report and always reflects
      // what the pane holds.
      return pane.getReport();
   }

   public Enumeration getStylePages() {
      return pane.getStylePages();
   }

   public int getPageCount() {
      return pane.getPageCount();
   }

   /**
    * Set the file of the report shown; the title shows it.
    */
   public void setFileName(String path) {
      pane.setFileName(path);
      // A null path shows the localized Untitled title; otherwise only the last path element is
      // shown, so a/b/sales.srt titles the frame sales.srt while getFileName still returns the
      // full path from the pane.
      setTitle(path == null ? Catalog.getString("Untitled") : new java.io.File(path).getName());
   }

   public String getFileName() {
      return pane.getFileName();
   }

   public String save() {
      // When the pane returns null the title is left as it was; a non-null path goes through
      // setFileName, so the pane's file name and the title are updated together.
      String path = pane.save();

      if(path != null) {
         setFileName(path);
      }

      return path;
   }

   public String saveAs() {
      // Same rule as save: only a non-null path from the pane changes the title, and the path is
      // returned to the caller unchanged.
      String path = pane.saveAs();

      if(path != null) {
         setFileName(path);
      }

      return path;
   }

   /**
    * The parameter values the preview runs the report with, or null to ask for them.
    */
   public Object getParameters() {
      // Held on the frame, not the pane, so a replacement pane does not change it; null is
      // returned until setParameters stores a value.
      return parameters;
   }

   public void setParameters(Object parameters) {
      this.parameters = parameters;
   }

   public void print(ReportSheet sheet) {
      pane.print(sheet);
   }

   public void reprint(ReportElement elem) {
      pane.reprint(elem);
   }

   public void refresh() throws Exception {
      // Any exception from the pane's refresh reaches the caller unchanged; the frame adds no
      // handling.
      pane.refresh();
   }

   public void setPageWidth(double width) {
      pane.setPageWidth(width);
   }

   public double getPageWidth() {
      return pane.getPageWidth();
   }

   public void setPageHeight(double height) {
      pane.setPageHeight(height);
   }

   public double getPageHeight() {
      return pane.getPageHeight();
   }

   public void setPageSize(Size size) {
      pane.setPageSize(size);
   }

   public void setOrientation(int orientation) {
      pane.setOrientation(orientation);
   }

   public int getOrientation() {
      return pane.getOrientation();
   }

   public void setPageResolution(int resolution) {
      pane.setPageResolution(resolution);
   }

   public int getPageResolution() {
      return pane.getPageResolution();
   }

   public void zoom(double scale) {
      // Zoom, grid and ruler state are stored by the pane, and the getters below read them back
      // from it rather than from the frame.
      pane.zoom(scale);
   }

   public double getZoom() {
      return pane.getZoom();
   }

   public void setShowGrid(boolean grid) {
      pane.setShowGrid(grid);
   }

   public boolean isShowGrid() {
      return pane.isShowGrid();
   }

   public void setSnapToGrid(boolean snap) {
      pane.setSnapToGrid(snap);
   }

   public boolean isSnapToGrid() {
      return pane.isSnapToGrid();
   }

   public void setShowRuler(boolean ruler) {
      pane.setShowRuler(ruler);
   }

   public boolean isShowRuler() {
      return pane.isShowRuler();
   }

   public void setCurrentFont(Font font) {
      pane.setCurrentFont(font);
   }

   public fendato.report.internal.table.TableFormat getCurrentTableFormat() {
      return pane.getCurrentTableFormat();
   }

   public void setCurrentAlignment(int alignment) {
      pane.setCurrentAlignment(alignment);
   }

   public void setCurrentJustify(boolean justify) {
      pane.setCurrentJustify(justify);
   }

   public void align(int align) {
      // align, distribute and changeSizes pass their int codes through unchanged; isAlignable and
      // isDistributable are answered by the pane as well.
      pane.align(align);
   }

   public void distribute(int type) {
      pane.distribute(type);
   }

   public void changeSizes(int type, int newtype) {
      pane.changeSizes(type, newtype);
   }

   public boolean isAlignable() {
      return pane.isAlignable();
   }

   public boolean isDistributable() {
      return pane.isDistributable();
   }

   public void setTextMode(boolean mode) {
      pane.setTextMode(mode);
   }

   public boolean isTextMode() {
      return pane.isTextMode();
   }

   public int getUndoCount() {
      // The undo and redo counts, the actions themselves and the UndoMgr all come from the pane,
      // so the history belongs to the pane instance.
      return pane.getUndoCount();
   }

   public void undo() {
      pane.undo();
   }

   public int getRedoCount() {
      return pane.getRedoCount();
   }

   public void redo() {
      pane.redo();
   }

   public UndoMgr getUndoMgr() {
      return pane.getUndoMgr();
   }

   public boolean isChanged() {
      // The changed flag lives in the pane; save and saveAs here do not touch it, so any reset on
      // saving happens in the pane.
      return pane.isChanged();
   }

   public void setChanged(boolean changed) {
      pane.setChanged(changed);
   }

   public void setEditLayout(boolean editLayout) {
      pane.setEditLayout(editLayout);
   }

   public boolean isEditLayout() {
      return pane.isEditLayout();
   }

   public boolean isDrawingArea() {
      return pane.isDrawingArea();
   }

   public boolean isOrderingArea() {
      return pane.isOrderingArea();
   }

   public void setTarget(int target) {
      // Target is an int code forwarded as given; the frame keeps no copy, so getTarget and
      // isSectionTarget always ask the pane.
      pane.setTarget(target);
   }

   public int getTarget() {
      return pane.getTarget();
   }

   public boolean isSectionTarget() {
      return pane.isSectionTarget();
   }

   public String insertTable(int r, int c, boolean append) {
      // Each insert method returns the pane's String result unchanged; the frame neither checks
      // nor stores it.
      return pane.insertTable(r, c, append);
   }

   public String insertText(boolean append) {
      return pane.insertText(append);
   }

   public String insertTextBox(boolean append) {
      return pane.insertTextBox(append);
   }

   public String insertSection(boolean append) {
      return pane.insertSection(append);
   }

   public String insertChart(int type, boolean append) {
      return pane.insertChart(type, append);
   }

   public String insertForm(int r, int c, boolean append) {
      return pane.insertForm(r, c, append);
   }

   public String insertImage(boolean append) {
      return pane.insertImage(append);
   }

   public String insertPainter(boolean append) {
      return pane.insertPainter(append);
   }

   public String insertContainer(boolean append) {
      return pane.insertContainer(append);
   }

   public String insertTOC(boolean append) {
      return pane.insertTOC(append);
   }

   public String insertHeading(int level, boolean append) {
      return pane.insertHeading(level, append);
   }

   public String insertSeparator(boolean append) {
      return pane.insertSeparator(append);
   }

   public String insertBullet(boolean append) {
      return pane.insertBullet(append);
   }

   public String insertTab(boolean append) {
      return pane.insertTab(append);
   }

   public String insertLinefeed(boolean append) {
      return pane.insertLinefeed(append);
   }

   public String insertBreak(boolean append) {
      return pane.insertBreak(append);
   }

   public String insertSpace(boolean append) {
      return pane.insertSpace(append);
   }

   public String insertPageBreak(boolean append) {
      return pane.insertPageBreak(append);
   }

   public String insertCondPageBreak(boolean append) {
      return pane.insertCondPageBreak(append);
   }

   public String insertAreaBreak(boolean append) {
      return pane.insertAreaBreak(append);
   }

   public void insertArea(boolean append) {
      // Unlike the other inserts, insertArea returns nothing, and insertSubreport below takes no
      // append flag.
      pane.insertArea(append);
   }

   public String insertSubreport() {
      return pane.insertSubreport();
   }

   public String insertButton(boolean append) {
      return pane.insertButton(append);
   }

   public String insertImageButton(boolean append) {
      return pane.insertImageButton(append);
   }

   public String insertCheckBox(boolean append) {
      return pane.insertCheckBox(append);
   }

   public String insertRadioButton(boolean append) {
      return pane.insertRadioButton(append);
   }

   public String insertChoice(boolean append) {
      return pane.insertChoice(append);
   }

   public String insertDateCombo(boolean append) {
      return pane.insertDateCombo(append);
   }

   public String insertTextField(boolean append) {
      return pane.insertTextField(append);
   }

   public String insertTextArea(boolean append) {
      return pane.insertTextArea(append);
   }

   public String insertRunningTotal(boolean append) {
      return pane.insertRunningTotal(append);
   }

   public String insertCube(boolean append) {
      return pane.insertCube(append);
   }

   public String insertBean(boolean append) {
      return pane.insertBean(append);
   }

   public void insert(ReportElement elem, boolean append) {
      // Takes an element built by the caller, unlike the insert methods above, which take only
      // flags and sizes; append is passed through as given.
      pane.insert(elem, append);
   }

   public void drawShape(PageLayout.Shape shape, boolean append) {
      pane.drawShape(shape, append);
   }

   public void copy() {
      // copy, cut and delete take no arguments and paste takes only append, so what they act on is
      // decided by the pane; isPasteable is also answered by it.
      pane.copy();
   }

   public void cut() {
      pane.cut();
   }

   public void delete() {
      pane.delete();
   }

   public void paste(boolean append) {
      pane.paste(append);
   }

   public boolean isPasteable() {
      return pane.isPasteable();
   }

   public ReportElement getCurrent() {
      return pane.getCurrent();
   }

   public ReportElement[] getSelectedElements() {
      return pane.getSelectedElements();
   }

   public void setSelectedElements(ReportElement[] elems) {
      // The array is handed to the pane as given; the frame keeps no selection of its own.
      pane.setSelectedElements(elems);
   }

   public ReportElement getElement(String name) {
      return pane.getElement(name);
   }

   public DesignPane.DesignPage getCurrentPage() {
      return pane.getCurrentPage();
   }

   public PageLayout.Shape getCurrentShape() {
      return pane.getCurrentShape();
   }

   public JPopupMenu getPopupMenu(Point loc) {
      return pane.getPopupMenu(loc);
   }

   public void showProperty() {
      // showProperty and editScript are forwarded with no arguments, so which element they concern
      // is up to the pane.
      pane.showProperty();
   }

   public void editScript() {
      pane.editScript();
   }

   public void showPageNumber(int page) {
      pane.showPageNumber(page);
   }

   public void showPageSize(Size size) {
      pane.showPageSize(size);
   }

   public void showStatus(String msg) {
      pane.showStatus(msg);
   }

   public void fireActionEvent(String cmd) {
      pane.fireActionEvent(cmd);
   }

   public void addActionListener(ActionListener listener) {
      // Listeners are registered on the current pane object; if a subclass later assigns a
      // different pane to the protected field, they stay with the old one.
      pane.addActionListener(listener);
   }

   public void removeActionListener(ActionListener listener) {
      pane.removeActionListener(listener);
   }

   public void addItemListener(ItemListener listener) {
      pane.addItemListener(listener);
   }

   public void removeItemListener(ItemListener listener) {
      pane.removeItemListener(listener);
   }
   public java.awt.Rectangle getSelectedRegion(boolean data) {
      // The data flag is passed through unchanged, and the Rectangle comes straight from the pane.
      return pane.getSelectedRegion(data);
   }

   public int getSelectionType() {
      return pane.getSelectionType();
   }

   /**
    * Protected so subclasses can reach the pane directly; every forwarding method reads this field
    * on each call, so it must be non-null once construction finishes.
    */
   protected DesignPane pane;
   /**
    * The only state the frame holds apart from the pane; it is set and read only through
    * setParameters and getParameters.
    */
   private Object parameters;
}
