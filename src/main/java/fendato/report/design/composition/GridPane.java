package fendato.report.design.composition;

import fendato.report.ReportLog;
import fendato.report.StyleConstants;
import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetEvent;
import fendato.report.composition.DateRangeProvider;
import fendato.report.composition.QueryTreeModel;
import fendato.report.composition.RedoUndoManager;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.command.CollectVariablesCommand;
import fendato.report.composition.event.CopyAssemblyEvent;
import fendato.report.composition.event.DragAssetEvent;
import fendato.report.composition.event.DragColumnsEvent;
import fendato.report.composition.event.LoadTableDataCountEvent;
import fendato.report.composition.event.MoveAssemblyEvent;
import fendato.report.composition.event.NewEmbeddedTableEvent;
import fendato.report.composition.event.RemoveAssemblyEvent;
import fendato.report.composition.event.ResizeWorksheetEvent;
import fendato.report.design.composition.action.CopyWSObjectAction;
import fendato.report.design.composition.action.DeleteObjectAction;
import fendato.report.design.composition.action.PasteWSObjectAction;
import fendato.report.internal.Common;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionListWrapper;
import fendato.uql.asset.AggregateInfo;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetVariable;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.DateCondition;
import fendato.uql.asset.DateRangeAssembly;
import fendato.uql.asset.NamedGroupInfo;
import fendato.uql.asset.SortInfo;
import fendato.uql.asset.SourceInfo;
import fendato.uql.asset.TableAssemblyOperator;
import fendato.uql.asset.WorksheetInfo;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.uql.asset.internal.ComposedTableAssemblyInfo;
import fendato.uql.asset.internal.CompositeTableAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.uql.erm.DataRef;
import fendato.uql.util.XEmbeddedTable;
import fendato.util.Catalog;
import fendato.util.ItemList;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.team.Lock;
import fendato.util.team.LockRepository;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * A grid pane provides a view for a worksheet. The view draws a grid and
 * handles the actions like drawing columns, objects, and connecting lines.
 */
public class GridPane extends JPanel implements WSContext {
   /**
    * Construct with default row height and default column width.
    * @param id analyzer pane id.
    * @param ctx analyzer context that contains this view.
    */
   public GridPane(String id, String name, AssetEntry entry,
                   AnalyzerContext ctx) {
      this(id, name, entry, ctx, null, null);
   }

   /**
    * Construct the grid view.
    * @param id analyzer pane id.
    * @param ctx analyzer context that contains this view.
    * @param heights the initial row heights array.
    * @param widths the initial column widths array.
    */
   public GridPane(String id, String name, AssetEntry entry,
                   AnalyzerContext ctx, int[] heights, int[] widths)
   {
      super.setLayout(new BorderLayout(1, 1));

      // reset grid array
      resetGrid(heights, widths);

      // resetGrid above ran before grid exists; worksheetObjects is still empty then, so
      // removeWSObjects never touches grid on that first call.
      this.id = id;
      this.worksheetName = name;
      this.context = ctx;
      this.entry = entry;

      this.dateRangeProvider = new DateRangeProvider();
      this.redoundoMgr = new RedoUndoManager();

      // input pane
      JPanel inputPnl = new JPanel();
      // This local panel shadows the inputPnl field. The local one is the outer strip with the
      // position field on the left; the field is the inner panel holding the editor in the center.
      inputPnl.setLayout(new BorderLayout());
      positionField.setEditable(false);
      inputPnl.add(positionField, "West");
      this.inputPnl.setLayout(new BorderLayout());
      editor = new TopEditor(this);
      this.inputPnl.add(editor, "Center");
      inputPnl.add(this.inputPnl, "Center");
      add(inputPnl, "North");

      // The move box must exist before Grid is built, because the Grid constructor adds it as a
      // child and puts it to sleep.
      moveBox = new MoveBox(this);
      // grid panel
      grid = new Grid();
      scrollPane = new GridScrollPane(grid);
      add(scrollPane, "Center");
      hscroll = scrollPane.getHorizontalScrollBar();
      vscroll = scrollPane.getVerticalScrollBar();
      hscroll.addAdjustmentListener(adjustListener);
      vscroll.addAdjustmentListener(adjustListener);

      // column and row header
      hHeader = new HeaderPanel(HORIZONTAL);
      vHeader = new HeaderPanel(VERTICAL);

      // scroll pane
      JPanel panel = new JPanel() {
         public void paintComponent(Graphics g) {
            super.paintComponent(g);

            g.setColor(headerLineC);
            fendato.widget.util.Tool.drawVLine(g, headerColWidth - 1, 0,
                           defaultRowHeight, mode3D);
            fendato.widget.util.Tool.drawHLine(g, defaultRowHeight - 1, 0,
                           headerColWidth, mode3D);
         }
      };

      // set the row header
      scrollPane.setRowHeaderView(vHeader);
      // set the column header
      scrollPane.setColumnHeaderView(hHeader);
      scrollPane.setCorner("UPPER_LEFT_CORNER", panel);
      // set the scroll amount
      hscroll.setUnitIncrement(defaultColWidth);
      vscroll.setUnitIncrement(defaultRowHeight);

      int width = getPreferredSize().width;
      JPanel statusPan = new JPanel();
      statusPan.setLayout(null);
      statusPan.setPreferredSize(new Dimension(width, 22));
      status.setFont(status.getFont().deriveFont(Font.PLAIN));
      status.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 0, 0),
                                          new BevelBorder(BevelBorder.LOWERED)));
      statusPan.add(status);
      status.setBounds(1, 1, 360, 20);

      status2.setFont(status2.getFont().deriveFont(Font.PLAIN));
      status2.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 0, 0),
         new BevelBorder(BevelBorder.LOWERED)));
      statusPan.add(status2);
      // Starts two pixels right of the 360-pixel first label; its width is the pane's preferred
      // width, measured before the status strip was added.
      status2.setBounds(362, 1, width, 20);

      add(statusPan, "South");

      // Needs context, editor and entry to be set: it resets the editor, reads the entry's
      // description for the status line and resets the context's actions. The entry therefore must
      // be non-null when constructing.
      clearSelectedObjects();
   }

   public void setEditable(boolean flag) {
      this.editable = flag;
   }

   public boolean isEditable() {
      return editable;
   }

   public String getLockOwner() {
      return lowner;
   }

   public void setLockOwner(String lowner) {
      this.lowner = lowner;
   }

   /**
    * Reset this view data for the grid. If the array is null, all rows and
    * columns are initialized with default height or width.
    * @param heights the row heights.
    * @param widths the column widths.
    */
   public void resetGrid(int[] heights, int[] widths) {
      rowHeight.clear();
      colWidth.clear();
      removeWSObjects();

      // Only heights is tested. Both arrays null gives the default layout; a non-null heights
      // requires a non-null widths. The default branch keeps the current nrow and ncol and stores
      // one more size than that count.
      if(heights == null) {
         rowPos = new int[nrow + 1];
         colPos = new int[ncol + 1];
         // fill all rows and columns with default size
         for(int i = 0; i <= nrow; i++) {
            rowHeight.add(new Integer(defaultRowHeight));
            // Positions are cumulative tops: with a row height of 20, rowPos is 0, 20, 40 and so
            // on, and rowPos[nrow] is the grid's bottom edge.
            rowPos[i] = i * defaultRowHeight;
         }

         for(int i = 0; i <= ncol; i++) {
            colWidth.add(new Integer(defaultColWidth));
            colPos[i] = i * defaultColWidth;
         }
      }
      else {
         nrow = heights.length;
         ncol = widths.length;
         rowPos = new int[nrow + 1];
         colPos = new int[ncol + 1];
         rowPos[0] = 0;
         colPos[0] = 0;

         for(int i = 0; i < nrow; i++) {
            rowHeight.add(new Integer(heights[i]));
            // Prefix sums of the given sizes: heights {20, 30, 25} give rowPos {0, 20, 50, 75}.
            // Sizes are stored as given.
            rowPos[i + 1] = rowPos[i] + heights[i];
         }

         for(int i = 0; i < ncol; i++) {
            colWidth.add(new Integer(widths[i]));
            colPos[i + 1] = colPos[i] + widths[i];
         }
      }

      // revalidate and repaint this view.
      repaintGrid();
   }

   /**
    * Get number of rows.
    * @return number of rows.
    */
   public int getRowCount() {
      return nrow;
   }

   /**
    * Get number of columns.
    * @return number of columns.
    */
   public int getColCount() {
      return ncol;
   }

   /**
    * Set the height on a row.
    * @param row specified row.
    */
   private void setRowHeight(int row, int height) {
      // Runs under the AWT tree lock, the same lock that paint, layout and cell lookup hold while
      // reading rowPos.
      synchronized(getTreeLock()) {
         int delta = height - ((Integer) rowHeight.get(row)).intValue();
         rowHeight.set(row, new Integer(height > 0 ? height : defaultRowHeight));

         // shift down the rest rows
         for(int i = row + 1; i <= nrow; i++) {
            // Only the boundaries below the row move; rowPos[row] is the row's own top. E.g. row 2
            // growing from 20 to 35 adds 15 to rowPos[3] through rowPos[nrow].
            rowPos[i] += delta;
         }

         // Requests a full layout so the next paint moves every object to the new pixel positions.
         doRepaint(true);
      }
   }

   /**
    * Get the row height
    */
   public int getRowHeight(int row) {
      // An index at or past the list size returns 0 instead of failing; a negative index is not
      // guarded.
      return rowHeight != null && row < rowHeight.size() ?
         ((Integer) rowHeight.get(row)).intValue() : 0;
   }

   /**
    * Set the width on a column.
    * @param col specified column.
    * @param width the new width of this column.
    */
   private void setColWidth(int col, int width) {
      synchronized(getTreeLock()) {
         int delta = width - ((Integer) colWidth.get(col)).intValue();
         colWidth.set(col, new Integer(width > 0 ? width : defaultColWidth));

         // shift right the rest columns
         for(int i = col + 1; i <= ncol; i++) {
            // Every boundary right of the column moves by delta, including colPos[ncol], the
            // grid's right edge.
            colPos[i] += delta;
         }

         doRepaint(true);
      }
   }

   /**
    * Get the column width
    */
   public int getColWidth(int col) {
      return colWidth != null && col < colWidth.size() ?
         ((Integer) colWidth.get(col)).intValue() : 0;
   }

   /**
    * Set the worksheet object position.
    * @param comp worksheet component.
    */
   private void setObject(Component comp) {
      grid.setCompBounds(comp);
   }

   /**
    * Remove a worksheet object.
    * @param comp worksheet component.
    */
   private void removeObject0(Component comp) {
      grid.remove(comp);
      worksheetObjects.remove(((WSObject) comp).getName());
      connectors.remove(comp.getName());
   }

   /**
    * Get a worksheet object by name.
    * @return worksheet component.
    */
   public Component getObject(String name) {
      Component obj = (Component) worksheetObjects.get(name);
      Iterator objs = worksheetObjects.values().iterator();

      // a table inside a join or concatenation is found in it
      while(obj == null && objs.hasNext()) {
         WSObject comp = (WSObject) objs.next();

         if(comp instanceof WSCompositeTable &&
            comp.getAssemblyInfo() instanceof CompositeTableAssemblyInfo)
         {
            obj = ((WSCompositeTable) comp).getSubTable(name);
         }
      }

      return obj;
   }

   /**
    * Get worksheet objects.
    * @return worksheet component.
    */
   public Collection getObjects() {
      return worksheetObjects.values();
   }

   /**
    * Set the mouse cursor state.
    */
   public void setCursorState(int state) {
      // Repeating the current state returns early. An unknown state is still recorded but keeps
      // the current cursor.
      if(cursorState == state) {
         return;
      }

      if(defaultCursor == null) {
         defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
      }

      if(crosshairCursor == null) {
         crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
      }

      Cursor cursor = null;

      switch(state) {
      case DEFAULT:
         cursor = defaultCursor;
         break;
      case CROSSHAIR:
         cursor = crosshairCursor;
         break;
      case H_RESIZE:
         cursor = hCursor;
         break;
      case V_RESIZE:
         cursor = vCursor;
         break;
      case LEFT_SCROLL:
         cursor = leftScrollCursor;
         break;
      case UP_SCROLL:
         cursor = upScrollCursor;
         break;
      case RIGHT_SCROLL:
         cursor = rightScrollCursor;
         break;
      case DOWN_SCROLL:
         cursor = downScrollCursor;
         break;
      }

      if(cursor != null) {
         setCursor(cursor);
      }

      cursorState = state;
   }

   /**
    * Locate the cell by the component coordinates.
    * @param x the x-coordinate of the component.
    * @param y the y-coordinate of the component.
    * @return row-column position.
    */
   public Point locateCell(int x, int y) {
      synchronized(getTreeLock()) {
         int c = -1;
         int r = -1;

         // A point exactly on a boundary belongs to the cell before it. Any x up to colPos[1],
         // including a negative one, falls in column 0.
         for(int i = 1; i <= ncol; i++) {
            if(x <= colPos[i]) {
               c = i - 1;
               break;
            }
         }

         for(int i = 1; i <= nrow; i++) {
            if(y <= rowPos[i]) {
               r = i - 1;
               break;
            }
         }

         // Returns (column, row) as (x, y), or null when the point lies right of or below the
         // grid.
         return c < 0 || r < 0 ? null : new Point(c, r);
      }
   }

   /**
    * Calculate the dragged region.
    */
   private Rectangle calculateSelectedRegion() {
      if(regEndPos == null || regStartPos == null) {
         return null;
      }

      int x = Math.min(regStartPos.x, regEndPos.x);
      int y = Math.min(regStartPos.y, regEndPos.y);
      // Both corners are included, hence + 1: dragging from cell (2, 3) to (0, 5) gives x 0, y 3,
      // width 3, height 3.
      int w = Math.abs(regEndPos.x - regStartPos.x) + 1;
      int h = Math.abs(regEndPos.y - regStartPos.y) + 1;

      return new Rectangle(x, y, w, h);
   }

   /**
    * Get the pixel position of a cell.
    * @param row the row of the cell.
    * @param col the column of the cell.
    * @return the cell position in pixels.
    */
   public Point getCellPosition(int row, int col) {
      // Arguments are row then column, but the Point holds the column's left edge as x and the
      // row's top as y. Either index may equal the count to get the far edge.
      return new Point(colPos[col], rowPos[row]);
   }

   /**
    * Set the default row height.
    * @param defaultRowHeight default row height.
    */
   private void setDefaultRowHeight(int defaultRowHeight) {
      this.defaultRowHeight = defaultRowHeight;
   }

   /**
    * Set a worksheet object as selected.
    * @param obj worksheet component.
    * @param append true to toggle this object and keep the other selections.
    */
   public void setSelectedObject(Object obj, boolean append) {
      if(obj != null) {
         WSObject comp = (WSObject) obj;
         comp.getName();

         // ignore a table inside a composed table
         if(obj instanceof WSDataTable &&
            ((WSDataTable) obj).getParentTable() != null)
         {
            // Tables nested in a composed table cannot be selected on their own; this returns
            // before actions or the grid are refreshed.
            return;
         }

         // With append the object is toggled and other selections are kept. The status line is
         // only refreshed in the single-select branch.
         if(append) {
            comp.setSelected(!comp.isSelected());
         }
         else {
            Iterator names = worksheetObjects.keySet().iterator();

            while(names.hasNext()) {
               WSObject assembly = (WSObject)
                  worksheetObjects.get(names.next());

               if(assembly != obj) {
                  assembly.setSelected(false);
               }
            }

            comp.setSelected(true);
            // refresh status
            refreshStatus();
         }
      }

      // refresh actions
      context.resetActions();
      // refresh the grid
      doRepaint(false);
   }

   /**
    * Clear all selected connectors in the worksheet
    */
   public void clearSelectedConnectors() {
      // clear all selected connectors in the worksheet
      Iterator topComps = getObjects().iterator();

      while(topComps.hasNext()) {
         Object obj = topComps.next();

         if(obj instanceof WSJoinTable) {
            ((WSJoinTable) obj).clearSelectedConnector();
         }
      }
   }

   /**
    * Request the underlying data count for a table from the analyzer
    * pane.
    */
   public void loadTableDataCount(String name, boolean analysis) {
      // Counts are requested only outside analysis mode; with analysis set, nothing is sent.
      if(!analysis) {
         LoadTableDataCountEvent evt = new LoadTableDataCountEvent(name);
         evt.setID(getID());
         fireAssetEvent(evt);
      }
   }

   /**
    * Set the underlying data for a table requested from the analyzer
    * pane. Set this table data to a table panel according
    * to a table name.
    */
   public void loadTableData(String name, int col, int row, int dir,
                             boolean analysis, XEmbeddedTable data,
                             ItemList columns)
   {
      // name is either a table name or "table/subtable"; the second form addresses a sub-table of
      // a composite table.
      String[] values = Tool.split(name, "/");
      WSDataTable table = (WSDataTable) getObject(values[0]);

      if(table == null) {
         return;
      }

      if(values.length > 1 && table instanceof WSCompositeTable) {
         WSCompositeTable composed = (WSCompositeTable) table;

         // Column info is applied only when row is 1. The table methods receive the row as row -
         // 1.
         if(row == 1) {
            composed.setSubTableColumnInfo(values[1], columns);
         }

         composed.setSubTableData(values[1], data, row - 1, dir, analysis,
                                  col);
      }
      else {
         if(row == 1) {
            table.setColumnInfo(columns);
         }

         table.setData(data, row - 1, dir, analysis, col);
      }
   }

   /**
    * Set previwe table total page count.
    */
   public void setPreviewTotalPage(String name, int maxPage) {
      WSPreviewTable table = (WSPreviewTable) getObject(name);

      if(table == null) {
         return;
      }

      table.setMaxPage(maxPage);
   }

   /**
    * Set the underlying data count for a table requested from the analyzer
    * pane. Set this count to a table panel according to a table name.
    */
   public void setTableDataCount(String name, int count) {
      WSDataTable table = (WSDataTable) getObject(name);

      if(table == null) {
         return;
      }

      table.setCount(count);
   }

   /**
    * Get the grid pane ID.
    * @return the sheet ID.
    */
   public String getID() {
      return id;
   }

   /**
    * Verify if it is preview pane.
    */
   public boolean isPreviewPane() {
      // Preview panes are recognized only by this id prefix; they skip lock release and ignore
      // drops and pastes.
      return getID().startsWith("__PREVIEW_WORKSHEET__");
   }

   /**
    * Get the date range provider of this view.
    * @return date range provider of this view.
    */
   public DateRangeProvider getDateRangeProvider() {
      return dateRangeProvider;
   }

   /**
    * Get the context that contains this view.
    */
   public AnalyzerContext getAnalyzerContext() {
      return context;
   }

   /**
    * Get the title listener.
    * @return title listener for this view
    */
   public WSContext.TitleListener getTitleListener() {
      return titleListener;
   }

   /**
    * Repaint and validate the grid view.
    */
   public void repaintGrid() {
      doRepaint(false);
   }

   /**
    * Get the asset entry loaded in this worksheet.
    */
   public AssetEntry getEntry() {
      return entry;
   }

   /**
    * Get all the components in the worksheet by type.
    */
   public Component[] getObjects(int type) {
      Vector selects = new Vector();

      for(WSObject assembly : (Collection<WSObject>) worksheetObjects.values()) {
         if(assembly.getType() == type) {
            selects.add(assembly);
         }
      }

      Component[] objs = new Component[selects.size()];
      selects.toArray(objs);
      return objs;
   }

   /**
    * Set the worksheet info to this panel.
    */
   public void setWorksheetInfo(WorksheetInfo info) {
      this.winfo = info;
   }

   /**
    * Get the worksheet info.
    */
   public WorksheetInfo getWorksheetInfo() {
      return winfo;
   }

   /**
    * Add worksheet object to the grid.
    * @param assembly worksheet info.
    */
   public void addObject(WSAssemblyInfo assembly, int mode) {
      String name = assembly.getName();

      // avoid duplicated components due to bad name
      if(worksheetObjects.containsKey(name)) {
         return;
      }

      WSObject wsAssembly = (WSObject) createObject(assembly, false, mode);
      worksheetObjects.put(wsAssembly.getName(), wsAssembly);

      // The assembly info is set before the bounds are computed, since setCompBounds reads the
      // object's position and size.
      wsAssembly.setAssemblyInfo(assembly);
      grid.setCompBounds(wsAssembly);
      grid.add(wsAssembly);

      // refresh actions
      context.resetActions();
      setGridFocus();
   }

   /**
    * Refresh object with default assembly info.
    * @param assembly worksheet info.
    */
   public void refreshObject(WSAssemblyInfo assembly) {
      WSObject ws = (WSObject) getObject(assembly.getName());
      ws.setAssemblyInfo(assembly);
      setObject(ws);
   }

   /**
    * Resize grid's rows or columns.
    * @param cmd "GRID_COLUMN_RESIZE" to resize columns, otherwise rows.
    * @param indexList indices of the rows or columns to resize.
    * @param size new size.
    */
   public void resizeGrid(String cmd, List indexList, int size) {
      // Any other command resizes rows. Every listed index receives the same size.
      if(cmd.equals("GRID_COLUMN_RESIZE")) {
         for(int i = 0; i < indexList.size(); i++) {
            setColWidth((Integer) indexList.get(i), size);
         }
      }
      else {
         for(int i = 0; i < indexList.size(); i++) {
            setRowHeight((Integer) indexList.get(i), size);
         }
      }

      // revalidate and repaint grid
      repaintGrid();

      // Every object is refreshed, not only those on resized lines, because a change shifts all
      // later positions.
      for(WSObject assembly : (Collection<WSObject>) getObjects()) {
         assembly.refresh();
      }
   }

   /**
    * Rename object.
    * @param oname old name.
    * @param nname new name.
    */
   public void renameObject(String oname, String nname) {
      WSObject oobj = (WSObject) getObject(oname);
      // If oname is no longer registered, the object already stored under nname is used. A
      // repeated rename with the same names therefore only refreshes the title.
      WSObject nobj = oobj == null ? (WSObject) getObject(nname) : oobj;

      nobj.setName(nname);
      nobj.refreshTitle();

      worksheetObjects.remove(oname);
      worksheetObjects.put(nname, nobj);
   }

   /**
    * Refresh DateRange provider.
    */
   public void refreshDateRangeProvider(DateCondition[] dconds,
      DateRangeAssembly[] dassemblies) {
      DateRangeProvider provider = getDateRangeProvider();
      provider.setBuiltinDateConditions(dconds);
      provider.setDateRangeAssemblies(dassemblies);
      provider.fireActionEvent(new ActionEvent(provider, 1, "refresh"));
   }

   /**
    * Move object to the new position.
    */
   public void moveObject(String aname, int col, int row) {
      WSObject assembly = (WSObject) getObject(aname);

      if(assembly != null) {
         // move object
         assembly.setPosition(new Point(col, row));
         setObject(assembly);
         this.repaint();
      }
   }

   /**
    * Delete an assembly by name.
    */
   public void removeObject(String name) {
      WSObject assembly = (WSObject) getObject(name);

      // A pending copy of the removed assembly is dropped so that a later paste cannot name it.
      if(copiedObject != null && copiedObject.equals(assembly.getName())) {
         copiedObject = null;
      }

      // remove assembly
      removeObject0(assembly);

      repaintGrid();
      // refresh actions
      context.resetActions();
   }

   /**
    * Remove all the components.
    */
   private void removeWSObjects() {
      // Only worksheet objects and their connector entries are removed; the resize lines and the
      // move box stay in the grid.
      Iterator iter = worksheetObjects.keySet().iterator();

      while(iter.hasNext()) {
         WSObject assembly = (WSObject) worksheetObjects.get(iter.next());

         grid.remove(assembly);
         connectors.remove(assembly.getName());
      }

      worksheetObjects.clear();
   }

   /**
    * Construct a component with a given data source.
    */
   public Component createObject(WSAssemblyInfo assembly, boolean select,
                                 int mode)
   {
      Object compAssembly = null;
      String clazz = assembly.getClassName();

      // The first match wins, so the order of these tests matters. A table in mode 4 always
      // becomes a preview table, whatever its class name.
      if(assembly instanceof TableAssemblyInfo && mode == 4) {
         compAssembly = new WSPreviewTable(assembly, this, select);
      }
      else if(clazz.indexOf("DateRange") > 0) {
         compAssembly = new WSDateRange(assembly, this, select);
      }
      else if(clazz.indexOf("Condition") > 0) {
         compAssembly = new WSCondition(assembly, this, select);
      }
      else if(clazz.indexOf("NamedGroup") > 0) {
         compAssembly = new WSGrouping(assembly, this, select);
      }
      else if(clazz.indexOf("Variable") > 0) {
         compAssembly = new WSVariable(assembly, this, select);
      }
      else if(clazz.indexOf("BoundTable") != -1) {
         compAssembly = new WSDataTable(assembly, this, select);
      }
      // only embedded table with no aggregate is editable
      else if(clazz.indexOf("EmbeddedTable") > 0) {
         TableAssemblyInfo info = (TableAssemblyInfo) assembly;
         boolean aggregate = info.isAggregate() &&
            info.isAggregateDefined();

         // An embedded table gets the editable view only in mode 1, when unselected and without a
         // defined aggregate. Otherwise the plain data table view is used.
         if(mode != 1 || select || aggregate) {
            compAssembly = new WSDataTable(assembly, this, select);
         } else {
            compAssembly = new WSEmbeddedTable(assembly, this, select);
         }
      }
      else if(clazz.indexOf("RotatedTable") >= 0) {
         compAssembly = new WSDataTable(assembly, this, select);
      }
      // mirror table is editable if it is hierarchical
      else if(clazz.indexOf("MirrorTable") >= 0) {
         ComposedTableAssemblyInfo info =
            (ComposedTableAssemblyInfo) assembly;

         // The editable mirror, join and concatenated views need mode 1, no select flag, a
         // hierarchical table and an assembly that is not iconized.
         if(mode == 1 && !select && info.isHierarchical() &&
            !assembly.isIconized())
         {
            compAssembly = new WSMirrorTable(assembly, this, select);
         } else {
            compAssembly = new WSDataTable(assembly, this, select);
         }
      }
      else if(clazz.indexOf("JoinTable") > 0) {
         ComposedTableAssemblyInfo info =
            (ComposedTableAssemblyInfo) assembly;

         if(mode == 1 && !select && info.isHierarchical() &&
            !assembly.isIconized())
         {
            compAssembly = new WSJoinTable(assembly, this, select);
         } else {
            compAssembly = new WSDataTable(assembly, this, select);
         }
      }
      else if(clazz.indexOf("ConcatenatedTable") > 0) {
         ComposedTableAssemblyInfo info =
            (ComposedTableAssemblyInfo) assembly;

         if(mode == 1 && !select && info.isHierarchical() &&
            !assembly.isIconized())
         {
            compAssembly = new WSConcatenatedTable(assembly, this, select);
         } else {
            compAssembly = new WSDataTable(assembly, this, select);
         }
      }
      else {
         // An unknown class name fails here rather than silently adding nothing.
         throw new RuntimeException("Unsupported class found: " + clazz);
      }

      return(Component) compAssembly;
   }

   /**
    * Show a Date Range Dialog.
    */
   public void showDateRangeDialog(String name, DateCondition cond) {
      DateRangeDialog dateRangeDlg = new DateRangeDialog(this, name, cond);
      Tool.show(dateRangeDlg);
   }

   /**
    * Show a Variable Input Dialog.
    */
   public void showVariableInputDialog(CollectVariablesCommand.VariableInfo[] variables,
      String paramString, boolean modal)
   {
      VariableInputDialog dialog = new VariableInputDialog(variables,
         paramString, modal, this, null, context);
      Tool.show(dialog);
   }

   /**
    * Show a Query Plan Dialog.
    */
   public void showQueryPlan(String name, QueryTreeModel model) {
      QueryPlanDialog dialog = new QueryPlanDialog(this, name, model);
      Tool.show(dialog);
   }

   /**
    * Show a Date Range Option Dialog.
    */
   public void showDateRangeOptionDialog(String name, ColumnRef column) {
      DateRangeOptionDialog dialog = new DateRangeOptionDialog(this,
         name, column);
      Tool.show(dialog);
   }

   /**
    * Show a Numeric Range Option Dialog.
    */
   public void showNumericRangeOptionDialog(String name, ColumnRef column) {
      NumericRangeOptionDialog dialog = new NumericRangeOptionDialog(
         this, name, column);
      Tool.show(dialog);
   }

   /**
    * Pass the event to the analyzer context immediately.
    *
    * @param event the <tt>AssetEvent</tt> to be fired
    */
   public void fireAssetEvent(AssetEvent event) {
      fireAssetEvent(event, false);
   }

   /**
    * This method passes the specified AssetEvent to the listeners
    * of this analyzer board context.
    * @param event the event fired by the analyzer board context.
    * @param queue true to fire the event later on the event thread.
    */
   public void fireAssetEvent(final AssetEvent event, boolean queue) {
      // pane closed?
      if(context.getWSContext(id) == null) {
         // A pane no longer registered in the context drops the event silently.
         return;
      }

      // With queue set, the event goes onto the Swing event queue and reaches the context after
      // the current handler finishes.
      if(queue) {
         // fire this event later to allow the source object to update
         // itself first
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               context.fireAssetEvent(event);
            }
         });
      }
      else {
         context.fireAssetEvent(event);
      }
   }

   /**
    * Send an event with the specified source.
    *
    * @param event the <tt>AssetEvent</tt> to be fired
    * @param source source object
    */
   public void fireAssetEvent(AssetEvent event, WSObserver source) {
      // This overload skips the closed-pane check and always forwards.
      context.fireAssetEvent(event, source);
   }

   /**
    * Convert the bounds from gride position to pixels.
    * @param col grid column.
    * @param row grid row.
    * @param w grid width.
    * @param h grid height.
    * @return bounds in pixels.
    */
   protected Rectangle convertBounds(int col, int row, int w, int h) {
      // The far edge is clamped to the grid, so an object reaching past the last row or column is
      // cut at the edge.
      int ncol2 = Math.min(col + w, getColCount());
      int nrow2 = Math.min(row + h, getRowCount());
      // The + 1 makes neighboring objects share the grid line between them. With 80-pixel columns,
      // column 2 and width 3 give colPos[5] - colPos[2] + 1 = 241 pixels.
      int width = colPos[ncol2] - colPos[col] + 1;
      int height = rowPos[nrow2] - rowPos[row] + 1;

      return new Rectangle(colPos[col], rowPos[row], width, height);
   }

   /**
    * Delete the component.
    */
   public void deleteObjects(List objs) {
      int size = objs.size();
      String[] names = new String[size];

      for(int i = 0; i < size; i++) {
         names[i] = ((WSObject) objs.get(i)).getName();
      }

      // The selection is cleared before the event is fired; removal itself is requested through
      // the event, not done here.
      clearSelectedObjects();

      this.fireAssetEvent(new RemoveAssemblyEvent(names));
   }

   /**
    * Select all worksheet object.
    */
   public void selectAllObjects() {
      Iterator iter = worksheetObjects.keySet().iterator();

      while(iter.hasNext()) {
         WSObject ws = (WSObject) worksheetObjects.get(iter.next());

         if(!ws.isSelected()) {
            ws.setSelected(true);
         }
      }

      // refresh actions
      context.resetActions();
      // refresh grid's background
      doRepaint(false);
   }

   /**
    * Get the list of selected objects.
    */
   public List getSelectedObjects() {
      List comps = new ArrayList();
      Iterator iter = worksheetObjects.keySet().iterator();

      while(iter.hasNext()) {
         WSObject ws = (WSObject) worksheetObjects.get(iter.next());

         if(!ws.isSelected()) {
            continue;
         }

         // Builds an insertion sort by the moment each object was selected, earliest first. An
         // object whose moment equals one already listed goes after it.
         long moment = ws.getSelectedMoment();
         boolean inserted = false;

         // insert the ws into list by selected time in ascending order
         for(int i = 0; i < comps.size(); i++) {
            WSObject tmp = (WSObject) comps.get(i);

            if(tmp.getSelectedMoment() > moment) {
               comps.add(i, ws);
               inserted = true;
               break;
            }
         }

         if(!inserted) {
            comps.add(ws);
         }
      }

      return comps;
   }

   /**
    * Copy the worksheet object.
    */
   public void copyObject() {
      // With zero or several objects selected, the previous copy is kept.
      List objs = getSelectedObjects();

      // copy single object for now
      if(objs.size() == 1) {
         copiedObject = ((WSObject) objs.get(0)).getName();
      }
   }

   /**
    * Paste the object into this worksheet.
    */
   public void pasteObject() {
      // selectedPos is only recorded by a grid press while something is copied. After one paste
      // the copy is cleared, so each copy pastes once.
      if(selectedPos != null && !isPreviewPane()) {
         // fire a paste assembly event
         context.fireAssetEvent(new CopyAssemblyEvent(copiedObject, selectedPos));
         copiedObject = null;
      }
   }

   /**
    * Check if this worksheet contains any copied object.
    */
   public boolean containsCopiedObject() {
      return copiedObject != null;
   }

   /**
    * Check if an input name is valid.
    * @param name assembly name.
    * @param compare optional compare flag.
    * @param includeTable optional include data table.
    * @return valid or not.
    */
   public boolean isValidName(String name, boolean compare,
                              boolean includeTable) {
      if(!Tool.isValidIdentifier(name, this, compare, includeTable)) {
         return false;
      }

      return true;
   }

   /**
    * Check if an input name is valid.
    * @param name assembly name.
    * @param includeTable optional include data table.
    * @return valid or not.
    */
   public boolean isValidName(String name, boolean includeTable) {
      if(!Tool.isValidIdentifier(name, this, includeTable)) {
         return false;
      }

      return true;
   }

   /**
    * Refresh connectors of an assembly.
    */
   public void refreshConnectors(String name, List connectorList) {
      // An existing entry is replaced. An empty list for a name that had connectors removes the
      // entry and stops. An empty list for a new name stores an empty vector.
      if(connectors.containsKey(name)) {
         connectors.remove(name);

         if(connectorList.size() == 0) {
            // refresh the repainted connectors
            repaint();
            return;
         }
      }

      Vector vs = new Vector();

      for(int i = 0; i < connectorList.size(); i++) {
         // Each connector runs from the named assembly to one name in the list.
         vs.add(new DependencyConnector(name, (String) connectorList.get(i),
                                        this));
      }

      connectors.put(name, vs);

      // refresh the repainted connectors
      repaint();
   }

   /**
    * Revalidate and repaint this view.
    * @param needLayout <tt>true</tt> to lay out the grid on the next paint.
    */
   private void doRepaint(boolean needLayout) {
      if(needLayout) {
         // The flag is only ever raised here; Grid.layoutGrid lowers it on the next paint.
         this.needLayout = true;
      }

      // force layout to work
      this.revalidate();
      this.repaint();
   }

   /**
    * Find whether the mouse pointer is near at a resize line position.
    */
   private int findResizeLine(int x, int y, int align) {
      synchronized(getTreeLock()) {
         int c, r;

         // HORIZONTAL searches column lines; any other value searches row lines.
         if(align == HORIZONTAL) {
            for(c = 1; c <= ncol; c++) {
               // A boundary within 2 pixels counts as a hit. Boundary 0 is never tested, so the
               // leftmost line cannot be dragged. Returns the index of the column or row left of
               // or above the line.
               if(Math.abs(x - colPos[c]) < 3) {
                  return c - 1;
               }
            }
         }
         else {
            for(r = 1; r <= nrow; r++) {
               if(Math.abs(y - rowPos[r]) < 3) {
                  return r - 1;
               }
            }
         }
      }

      return -1;
   }

   /**
    * Clear selected objects', editor's and status' states.
    */
   private void clearSelectedObjects() {
      Iterator iter = worksheetObjects.keySet().iterator();

      while(iter.hasNext()) {
         WSObject assembly = (WSObject) worksheetObjects.get(iter.next());
         assembly.setSelected(false);
      }

      positionField.setText("");
      editor.reset();
      refreshStatus();
      // refresh actions
      context.resetActions();
      // update the grid
      doRepaint(false);
   }

   /**
    * Update the selected objects' status in the status label.
    */
   public void refreshStatus() {
      // Shows the first selected object in map order, which need not be the one selected first.
      // With nothing selected, the entry description and the last-modified text appear.
      Iterator ws = worksheetObjects.keySet().iterator();
      WSObject temp = null;

      // only get the first selected object
      while(ws.hasNext()) {
         WSObject tmp = (WSObject) worksheetObjects.get(ws.next());

         if(tmp.isSelected()) {
            temp = tmp;
            break;
         }
      }

      if(temp == null) {
         // clear the status label
         status.setText(getEntry().getDescription() + " " +
                        getLastModified());
         status2.setText("");
      }
      else {
         // set tatus with selected assembly
         status.setText(temp.getStatus());
         status2.setText(temp.getAdvancedStatus());
      }
   }

   /**
    * Get the status needed.
    * @return last modified.
    */
   public String getLastModified() {
      return modified;
   }

   /**
    * Set the status needed.
    * @param modified last modified.
    */
   public void setLastModified(String modified) {
      // A null value is ignored. A non-null value resets the changed flag directly, without the
      // title update setChanged performs, and clears the selection.
      if(modified != null) {
         this.modified = modified;
         this.changed = false;
         // refresh status

         clearSelectedObjects();
      }
   }

   /**
    * Get the redo/undo manager.
    * @return redoundo manager.
    */
   public RedoUndoManager getRedoUndoManager() {
      return redoundoMgr;
   }

   /**
    * Reset the whole grid pane with a new sheet entry.
    */
   public void resetSheet(AssetEntry entry, boolean editable) {
      LockRepository repository = LockRepository.Center.getRepository("asset");
      LockServant servant = new LockServant();
      
      // release the old lock
      if(repository != null && !isPreviewPane()) {
         // The lock on the current entry is released only when TeamUtil.checkUser confirms it
         // belongs to this user.
         Lock oldlock = repository.getLock("asset", this.entry.getLockPath());

         if(oldlock != null && TeamUtil.checkUser(oldlock)) {
            repository.unlock(oldlock);
         }
      }

      // check the lock before doing resetSheet
      if(entry != null && CompositionUtil.supportsLock(entry) &&
         !TeamUtil.checkUser("asset", entry.getLockPath()))
      {
         // A lock is requested only for entries that support locking and are not already held by
         // this user.
         String[] addrUser = TeamUtil.getAddrUser();
         servant.reset();
         servant.addLockRequest(new LockRequest("asset", entry.getLockPath(),
            addrUser[0], addrUser[1], 0L, false));

         // A non-null result from doLock aborts the reset, leaving entry, name and editable state
         // as they were. The old lock has already been released above.
         if(TeamUtil.doLock(servant, (Component) context, false) != null) {
            return;
         }
      }

      // notify the lock change listener
      ((ExploratoryAnalyzer) context).lockChangeListener.lockChanged(null);

      // entry must be non-null here: the lock checks above tolerate null, but entry.getName() does
      // not. context must be an ExploratoryAnalyzer, as cast above.
      this.entry = entry;
      this.worksheetName = entry.getName();
      this.setEditable(editable);

      // refresh title
      context.setAnalyzerTitle(this, worksheetName);
      // refresh status
      refreshStatus();
      // refresh actions
      context.resetActions();
   }

   /**
    * Check if this view has changed.
    */
   public boolean isChanged() {
      return changed;
   }

   /**
    * Set the changed status of this view. This method will affect the
    * appearance of the title.
    */
   public void setChanged(boolean changed) {
      // The title is refreshed only when the flag actually changes.
      if(this.changed != changed) {
         this.changed = changed;
         context.setAnalyzerTitle(this, worksheetName);
      }
   }

   /**
    * Set the grid panel to be focused.
    */
   public void setGridFocus() {
      grid.requestFocus();
   }

   /**
    * Create a specified expression.
    * @param name table name.
    * @param column column info.
    */
   public void newExpression(String name, ColumnInfo column) {
      Component comp = getObject(name);

      if(!(comp instanceof WSDataTable)) {
         return;
      }

      setSelectedObject(comp, false);
      ((WSDataTable) comp).editExpression(column);
   }

   /**
    * Edit an expression.
    */
   public void editExpression(ColumnRef field, Point position,
                              PropertyChangeListener listener) {
      if(!field.isExpression()) {
         return;
      }

      editor.editExpression(field, listener);
      editor.requestFocus();
      // colHeader holds the letters painted by the column header, so it is null until that header
      // has painted once. Position (2, 4) shows "C5".
      positionField.setText(colHeader[position.x] + (position.y + 1));
   }

   /**
    * Edit text in grid editor.
    */
   public void editText(String text, Point position,
                        PropertyChangeListener listener) {
      editText(text, position, listener, false);
   }

   /**
    * Edit text in grid editor.
    */
   public void editText(String text, Point position,
                        PropertyChangeListener listener, boolean empty) {
      if(empty) {
         editor.reset();
      }

      editor.editText(text, listener);
      editor.requestFocus();
      // A null position leaves the field empty.
      positionField.setText(position == null ? "" :
         "" + colHeader[position.x] + (position.y + 1));
   }

   /**
    * Stop editing.
    */
   public void stopEditing() {
      editor.stopEditing();
   }

   /**
    * Send a notification to move box. So it will stop moving.
    */
   public void clearMoveState() {
      moveBox.sleep();
   }

   /**
    * Release all resource this view uses.
    */
   public void dispose() {
      moveBox.dispose();
   }

   /**
    * Show aggregate dialog.
    */
   public void showAggregateDialog(String tname, Map aggs, AggregateInfo ginfo) {
      AggregateDialog dlg = new AggregateDialog(this, tname, aggs, ginfo);
      Tool.show(dlg);
   }

   /**
    * Show a string column type dialog.
    */
   public void showColumnTypeDialog(String name, ColumnInfo header) {
      Tool.show(new ColumnTypeDialog(name, header, this));
   }

   /**
    * Show concatenation dialog.
    */
   public void showConcatenationTypeDialog(String name, String l, String r,
                                           TableAssemblyOperator.Operator op) {
      Tool.show(new ConcatenationTypeDialog(this, name, l, r, op));
   }

   /**
    * Show a Condition Dialog.
    */
   public void showConditionDialog(ColumnSelection columns,
      ConditionListWrapper pre, ConditionListWrapper having,
      ConditionListWrapper post, AggregateInfo ainfo,
      String prename, String postname, SourceInfo sourceinfo, String[] aliases) {
      AssemblyConditionDialog dlg = new AssemblyConditionDialog(columns, pre,
         having, post, ainfo, this, prename, postname, sourceinfo, aliases);
      Tool.show(dlg);
   }

   /**
    * Show grouping dialog.
    */
   public void showGroupingDialog(String tname, String aname,
       SourceInfo sourceinfo, DataRef ref, DataRef[] refs, NamedGroupInfo ginfo,
       String[] aliases)
   {
      GroupingDialog dialog = null;

      if(tname == null) {
         dialog = new GroupingDialog(this, aliases);
      }
      else if(aname != null) {
         dialog = new GroupingDialog(this, tname, aname, ginfo, aliases);
      }
      else {
         dialog = new GroupingDialog(this, tname, aname, sourceinfo,
            ref, refs, ginfo, aliases);
      }

      Tool.show(dialog);
   }

   /**
    * Show join type dialog.
    */
   public void showJoinTypeDialog(String tname, String lname, String rname,
                                  ColumnSelection lcs, ColumnSelection rcs,
                                  TableAssemblyOperator.Operator op) {
      JoinTypeDialog dlg = new JoinTypeDialog(this, lname, rname, tname,
                                              lcs, rcs, op);
      Tool.show(dlg);
   }

   /**
    * Show a sort dialog with columns.
    */
   public void showSortColumnDialog(String tname, ColumnRef[] fields,
                                    ColumnRef[] sorting, SortInfo info) {
      SortColumnDialog scd = new SortColumnDialog(tname, this, fields, sorting,
                                                  info);
      Tool.show(scd);
   }

   /**
    * Show table property dialog.
    */
   public void showTablePropertyDialog(WSAssemblyInfo ainfo) {
      TablePropertyDialog pdlg = new TablePropertyDialog(
         (TableAssemblyInfo) ainfo, this);
      Tool.show(pdlg);
   }

   /**
    * Show variable dialog.
    */
   public void showVariableDialog(String name, AssetVariable var) {
      VariableAssemblyDialog dialog = new VariableAssemblyDialog(
         name, var, this);
      Tool.show(dialog);
   }

   public void showImportCSVDialog(String tname) {
      ImportCSVDialog dialog = new ImportCSVDialog(tname, this);
      Tool.show(dialog);
   }

   public void addKeyListener(KeyListener kl) {
      super.addKeyListener(kl);
      // The grid forwards its own key events to this list (see Grid.processKeyEvent). Listeners
      // added to the pane therefore also hear keys pressed while the grid has focus.
      keyListeners.add(kl);
   }

   public void removeKeyListener(KeyListener kl) {
      super.removeKeyListener(kl);
      keyListeners.remove(kl);
   }

   private void moveObjects(int col, int row) {
      List comps = getSelectedObjects();
      StringBuffer sb = new StringBuffer();

      // Selected names are joined with "/" in selection order. The Point carries a cell offset
      // such as (0, -1), not a target cell.
      for(int i = 0; i < comps.size(); i++) {
         WSObject nobj = (WSObject) comps.get(i);

         if(sb.length() > 0) {
            sb.append("/");
         }

         sb.append(nobj.getName());
      }

      String fname = sb.toString();
      Point cell = new Point(col, row);

      // Nothing is sent when no object is selected.
      if(fname.length() > 0) {
         fireAssetEvent(new MoveAssemblyEvent(sb.toString(), cell));
      }
   }

   /**
    * WSTitleListener to handle Mouse events.
    */
   public class WSTitleListener implements WSContext.TitleListener {
      /**
       * Shared by all object titles; start_loc and unitSize hold the state of the current press
       * for mouseDragged.
       */
      public void mouseClicked(MouseEvent evt) {
         WSObject link = findWSObject((Component) evt.getSource());

         if(link != null && link.isResizing()) {
            return;
         }

         // click the icon when it is clicked on
         if(evt.getX() < 15 && link != null &&
            evt.getSource() instanceof JLabel &&
            ((JLabel) evt.getSource()).getIcon() != null)
         {
            // The icon counts as clicked only within the first 15 pixels of a title label that has
            // an icon.
            link.clickIcon();
         }

         if(link != null) {
            // show the editor
            Point pt = link.getPosition();
            // Every click on a title opens the object's name in the top editor, with the object as
            // the change listener.
            editText(link.getName(), pt, link);
         }

         setGridFocus();
      }

      Point start_loc;

      public void mousePressed(MouseEvent evt) {
         // The press location is in the title's own coordinates; mouseDragged uses it to keep the
         // grab offset.
         start_loc = new Point(evt.getX(), evt.getY());
         WSObject link = findWSObject((Component) evt.getSource());

         // return if during resizing
         if(link.isResizing()) {
            return;
         }

         setSelectedObject(link, evt.isControlDown());
         // The object's size in cells, reused by mouseDragged to size the move box.
         unitSize = link.getSize();

         // BUTTON3_MASK has the same value as META_MASK, so a plain right-button press opens the
         // title menu. Any extra modifier fails the equality.
         if(evt.getModifiers() == MouseEvent.META_MASK) {
            link.titleMenu = link.getPopupMenu();
            link.titleMenu.show((Component) evt.getSource(),
                                     evt.getX(), evt.getY());
         }
         else if(!moveBox.isAwake()) {
            // set the initial position for move box
            Point position = link.getPosition();
            // The move box starts over the object's current cells, clamped to the grid by
            // convertBounds.
            Rectangle b = convertBounds(position.x,
                                        position.y, unitSize.width,
                                        unitSize.height);
            moveBox.setBounds(b);
            moveBox.setWSObject(link);

            // set a tempory position for on-the-fly moving
            moveBox.setPosition(position);
         }
      }

      public void mouseReleased(MouseEvent evt) {
         WSObject link = findWSObject((Component) evt.getSource());

         // return if during resizing
         if(link.isResizing()) {
            return;
         }

         if(moveBox.isAwake()) {
            moveBox.sleep();
         }
      }

      public void mouseEntered(MouseEvent evt) {
      }

      public void mouseExited(MouseEvent evt) {
      }

      Dimension unitSize;

      public void mouseDragged(MouseEvent evt) {
         WSObject link = findWSObject((Component) evt.getSource());

         // return if during resizing
         if(link.isResizing()) {
            return;
         }

         Point js_loc = link.getLocation();
         // Converts the point to the object's new top-left in grid coordinates: its location plus
         // the distance dragged since the press.
         evt.translatePoint(js_loc.x - start_loc.x,
                            js_loc.y - start_loc.y);

         int x = evt.getX();
         int y = evt.getY();

         // Negative coordinates are clamped so the object cannot be dragged past the top or left
         // edge.
         if(x < 0) {
            x = 0;
         }

         if(y < 0) {
            y = 0;
         }

         // The far corner of the grid in pixels; the move box follows only while the new top-left
         // stays inside it.
         Point cell = getCellPosition(getRowCount(), getColCount());

         // set limit within panel boundary
         if(x < cell.x && y < cell.y) {
            // The offsets snap to the next cell when the edge is close to it. With lines at 0, 80
            // and 160, an x of 72 tests 82 and lands in column 1.
            Point position = locateCell(x + 10, y + 5);

            if(position == null) {
               return;
            }

            // set a tempory position for on-the-fly moving
            moveBox.setPosition(position);

            // set move box for on-the-fly moving
            Rectangle b = convertBounds(position.x, position.y,
                                        unitSize.width, unitSize.height);
            moveBox.setBounds(b);
            moveBox.invalidate();
            moveBox.revalidate();
         }
      }

      public void mouseMoved(MouseEvent evt) {
      }

      private WSObject findWSObject(Component comp) {
         // Walks up from the event source to the enclosing worksheet object; returns null if there
         // is none.
         while(comp != null) {
            if(comp instanceof WSObject) {
               return(WSObject) comp;
            }

            comp = comp.getParent();
         }

         return null;
      }
   }

   /**
    * Snaps both scroll bars to grid lines after every change and forces a relayout.
    */
   private class GridAdjustmentListener implements AdjustmentListener {
      private int lastColPos;
      private int lastRowPos;

      public void adjustmentValueChanged(AdjustmentEvent e) {
         Adjustable adjustable = e.getAdjustable();
         int type = adjustable.getOrientation();
         int value = e.getValue();
         int pos = 0;
         JScrollBar bar = (JScrollBar) adjustable;

         // A value of 1 or less pins the bar to 0 rather than snapping it to the first line.
         if(value <= 1) {
            bar.setValue(0);
            doRepaint(true);
            return;
         }

         // snap the scroll value to a grid line
         if(type == Adjustable.HORIZONTAL) {
            for(int i = 0; i < ncol; i++) {
               if(value <= colPos[i] + 1) {
                  pos = colPos[i] + 1;

                  // Steps back one line when a one-unit move toward the start would snap forward
                  // again to the line it just left. E.g. colPos 0, 80, 200 with a unit of 80: from
                  // 201 a step left gives 121, which snaps to 201 again; the check sees 201 - 121
                  // = 80 and uses colPos[1] + 1 = 81 instead. i is at least 1 here because values
                  // of 1 or less returned above.
                  if(pos == lastColPos && lastColPos > value &&
                     (lastColPos - value) % defaultColWidth == 0)
                  {
                     pos = colPos[i - 1] + 1;
                  }

                  lastColPos = pos;
                  break;
               }
            }
         }
         else {
            for(int i = 0; i < nrow; i++) {
               if(value <= rowPos[i] + 1) {
                  pos = rowPos[i] + 1;

                  // Same backward step as for columns, using the default row height as the unit.
                  if(pos == lastRowPos && lastRowPos > value
                     && (lastRowPos - value) % defaultRowHeight == 0) {
                     pos = rowPos[i - 1] + 1;
                  }

                  lastRowPos = pos;
                  break;
               }
            }
         }

         // The snapped value is one pixel past a grid line, so the view starts just inside the
         // line. A snapped value maps back to itself, so the nested adjustment does not move the
         // bar further.
         bar.setValue(pos);
         doRepaint(true);
      }
   }

   /**
    * GridScrollPane will paint arrows in the control.
    */
   class GridScrollPane extends JScrollPane {
      public GridScrollPane(Component view) {
         super(view);
      }

      public void paint(Graphics g) {
         super.paint(g);

         // Arrows mark objects outside the visible part of the viewport. They are drawn just
         // inside the viewport, past the row and column headers.
         Rectangle rect = grid.getComponentsBounds();
         Dimension viewsize = getViewport().getSize();
         Point pt = getViewport().getViewPosition();
         int hoffset = vHeader.getSize().width;
         int voffset = hHeader.getSize().height;

         // left
         if(pt.x > rect.x) {
            g.drawImage(leftmore, hoffset + 3, voffset + viewsize.height - 9,
                        null);
         }

         // right
         if(pt.x + viewsize.width < rect.x + rect.width) {
            g.drawImage(rightmore, hoffset + viewsize.width - 9,
                        voffset + viewsize.height - 9, null);
         }

         // up
         if(pt.y > rect.y) {
            g.drawImage(upmore, hoffset + viewsize.width - 9, voffset + 3, null);
         }

         // down
         if(pt.y + viewsize.height < rect.y + rect.height) {
            g.drawImage(downmore, hoffset + viewsize.width - 9,
                        voffset + viewsize.height - 22, null);
         }
      }
   }

   /**
    * The <tt>Grid</tt> is used to contain the worksheet objects. Negotiating
    * the positions of children is supported by the <tt>Grid</tt> as well as
    * handling moving objects transferred by <tt>MoveBox</tt> and new
    * positions.
    */
   class Grid extends Container implements DropTargetListener,
         DragGestureListener, DragSourceListener {
      /**
       * Constructs a new Grid.
       */
      public Grid() {
         // Enables mouse, motion and key events so the process methods below receive them even
         // without registered listeners.
         enableEvents(AWTEvent.MOUSE_EVENT_MASK |
                      AWTEvent.MOUSE_MOTION_EVENT_MASK |
                      AWTEvent.KEY_EVENT_MASK);

         highlightBG = UIManager.getColor("Table.selectionBackground");

         setForeground(UIManager.getColor("Table.foreground"));
         setBackground(UIManager.getColor("Table.background"));

         // The resize lines and the move box are the grid's first children; layoutGrid skips them
         // because they are not worksheet objects.
         add(resizeLineC);
         add(resizeLineR);
         add(moveBox);

         resizeLineC.setVisible(false);
         resizeLineR.setVisible(false);
         moveBox.sleep();

         JMenuItem item = new PasteWSObjectAction(GridPane.this).createMenuItem();
         popupMenu.add(item);

         addMouseListener(mouseListener);
         addMouseMotionListener(motionListener);
         dragSource = DragSource.getDefaultDragSource();

         // A drag gesture starts a drag-and-drop move only when a connector is selected; see
         // dragGestureRecognized.
         dragSource.createDefaultDragGestureRecognizer(this,
            DnDConstants.ACTION_MOVE, this);

         requestFocus();

         // add drop listener
         new DropTarget(this, this);
      }

      /**
       * Start draging.
       * @param dge drag gesture event.
       */
      public void dragGestureRecognized(DragGestureEvent dge) {
         // The first selected connector found is dragged; with none selected the gesture does
         // nothing.
         Iterator lines = connectors.keySet().iterator();
         DependencyConnector csource = null;

         // if a connector is selected, start drag it
         loop:
         while(lines.hasNext()) {
            Vector dependencies = (Vector) connectors.get(lines.next());

            for(int i = 0; i < dependencies.size(); i++) {
               DependencyConnector dconn = (DependencyConnector)
                  dependencies.get(i);

               if(dconn.isSelected()) {
                  csource = dconn;
                  break loop;
               }
            }
         }

         if(csource != null) {
            Transferable transferable =
               new DependencyTransferable(csource.getSource(),
                                          csource.getTarget());
            dragSource.startDrag(dge,
                                 DragSource.DefaultMoveDrop, transferable,
                                 this);
            // Clearing the rubber band keeps the drag from also acting as a selection rectangle on
            // release.
            rubberband = null;
         }
      }

      /**
       * Ignore drop end action.
       */
      public void dragDropEnd(DragSourceDropEvent dropEvent) {
      }

      /**
       * Ignore drag enter action.
       */
      public void dragEnter(DragSourceDragEvent dsde) {
      }

      /**
       * Ignore drag exit action.
       */
      public void dragExit(DragSourceEvent dsde) {
      }

      /**
       * Ignore drag over action.
       */
      public void dragOver(DragSourceDragEvent dsde) {
      }

      /**
       * Ignore drop action change.
       */
      public void dropActionChanged(DragSourceDragEvent dsde) {
      }

      /**
       * Get the preferred size of this view.
       * @return preferred size of the view.
       */
      public Dimension getPreferredSize() {
         Dimension dim = new Dimension(0, 0);

         synchronized(getTreeLock()) {
            try {
               dim.height = rowPos[nrow];
               dim.width = colPos[ncol];
            }
            catch(Exception ex) {
               // Any failure reading the positions yields 0 by 0 and schedules a layout and
               // repaint.
               doRepaint(true);
            }
         }

         return dim;
      }

      /**
       * Get the minimum size of this view.
       * @return minimum size of the view.
       */
      public Dimension getMinimumSize() {
         return getPreferredSize();
      }

      /**
       * Method when called will layout the components in the grid.
       */
      public void layoutGrid() {
         synchronized(getTreeLock()) {
            int len = getComponentCount();
            // The flag is cleared and the bounds cache dropped before laying out, so
            // getComponentsBounds recomputes from the new positions.
            needLayout = false;
            compBounds = null;

            for(int i = 0; i < len; i++) {
               Component c = getComponent(i);

               if(c instanceof WSObject) {
                  setCompBounds(c);
               }
            }
         }
      }

      /**
       * Get the component bounds.
       * @return the component bounds.
       */
      public Rectangle getComponentsBounds() {
         // Cached until the next layoutGrid; adding or moving objects alone does not clear it.
         // Every child counts, including the hidden resize lines and the move box.
         if(compBounds == null) {
            int len = getComponentCount();
            compBounds = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE,
                                       0, 0);

            for(int i = 0; i < len; i++) {
               Rectangle rect = getComponent(i).getBounds();
               compBounds.x = Math.min(compBounds.x, rect.x);
               compBounds.y = Math.min(compBounds.y, rect.y);
               // width and height hold the right and bottom edges until they are converted below.
               // Rects (10, 10, 50, 20) and (100, 40, 30, 30) give x 10, y 10, edges 130 and 70,
               // then width 120 and height 60.
               compBounds.width = Math.max(compBounds.width, rect.x +
                  rect.width);
               compBounds.height = Math.max(compBounds.height, rect.y +
                  rect.height);
            }

            compBounds.width -= compBounds.x;
            compBounds.height -= compBounds.y;
         }

         return compBounds;
      }

      /**
       * Paint the grid component.
       */
      public void paint(Graphics g) {
         synchronized(getTreeLock()) {
            Dimension size = getSize();

            // Layout is deferred to paint and runs under the tree lock. On failure another layout
            // is scheduled and this frame is skipped.
            if(needLayout) {
               try {
                  layoutGrid();
               }
               catch(Exception ex) {
                  doRepaint(true);
                  return;
               }
            }

            g.setColor(getBackground());
            g.fillRect(0, 0, size.width, size.height);
            g.setFont(getFont());

            Rectangle region = calculateSelectedRegion();

            if(region != null) {
               // region.x + region.width is the boundary past the last selected column because the
               // region includes both ends. Region (1, 2, 3, 2) fills from colPos[1] to colPos[4].
               int w = colPos[region.x + region.width] - colPos[region.x];
               int h = rowPos[region.y + region.height] - rowPos[region.y];
               g.setColor(highlightBG);
               g.fillRect(colPos[region.x], rowPos[region.y], w, h);
            }

            g.setColor(borderC);

            // paint horizontal rows
            for(int i = 1; i <= nrow; i++) {
               fendato.widget.util.Tool.drawHLine(g, rowPos[i], 0, size.width,
                                                   mode3D);
            }

            // paint vertical columns
            for(int i = 1; i <= ncol; i++) {
               fendato.widget.util.Tool.drawVLine(g, colPos[i], 0, size.height,
                                                   mode3D);
            }

            // paint connectors
            Iterator iter = connectors.keySet().iterator();

            while(iter.hasNext()) {
               Vector joins = (Vector) connectors.get(iter.next());

               for(int i = 0; i < joins.size(); i++) {
                  ((DependencyConnector) joins.get(i)).paint(g);
               }
            }

            // Children are painted after the lines and connectors so objects cover them; the
            // rubber band is drawn last, on top.
            super.paint(g);

            if(rubberband != null) {
               g.setColor(Color.black);
               Common.drawRect(g, rubberband.x, rubberband.y, rubberband.width,
                               rubberband.height, StyleConstants.DOT_LINE);
            }
         }
      }

      /**
       * Set the bounds for a worksheet component.
       * @param comp worksheet component.
       */
      private void setCompBounds(Component comp) {
         WSObject wsComp = (WSObject) comp;
         Point pt = wsComp.getPosition();
         setCompBounds(wsComp, pt);
      }

      private void setCompBounds(Component comp, Point position) {
         WSObject wsComp = (WSObject) comp;

         // get object size
         Dimension r = wsComp.getSize();
         // There is no clamping here, unlike convertBounds. position.x + width must not exceed
         // ncol, and position.y + height must not exceed nrow. The + 1 lets neighbors share a grid
         // line.
         int width = colPos[position.x + r.width] -
            colPos[position.x] + 1;
         int height = rowPos[position.y + r.height] -
            rowPos[position.y] + 1;
         // set the new pixel bounds
         wsComp.setBounds(colPos[position.x], rowPos[position.y], width,
                          height);
         wsComp.refresh();
      }

      /**
       * Locate the position and paint the region.
       * @param end end position.
       */
      private void locateRegion(Point end) {
         regEndPos = end;
         // force repaint
         doRepaint(false);
      }

      /**
       * Call all the key listeners.
       */
      public void processKeyEvent(KeyEvent evt) {
         // Replays each key event to the listeners added through GridPane.addKeyListener before
         // the built-in shortcuts run.
         for(int i = 0; i < keyListeners.size(); i++) {
            switch(evt.getID()) {
            case KeyEvent.KEY_PRESSED:
               ((KeyListener) keyListeners.get(i)).keyPressed(evt);
               break;
            case KeyEvent.KEY_RELEASED:
               ((KeyListener) keyListeners.get(i)).keyReleased(evt);
               break;
            case KeyEvent.KEY_TYPED:
               ((KeyListener) keyListeners.get(i)).keyTyped(evt);
               break;
            }
         }

         // Shortcuts react only to key presses; releases and typed keys go to the listeners alone.
         if(evt.getID() != KeyEvent.KEY_PRESSED) {
            return;
         }

         // ctrl
         checkScrollCursor(evt.getKeyCode() == KeyEvent.VK_CONTROL);

         // delete object
         if(evt.getKeyCode() == KeyEvent.VK_DELETE &&
            !evt.isControlDown())
         {
            // Delete without Ctrl deletes. Ctrl+C, Ctrl+V and Ctrl+A copy, paste and select all.
            new DeleteObjectAction(context).actionPerformed(new
               ActionEvent(this, ActionEvent.ACTION_PERFORMED - 1, null));
         }
         else if(evt.getKeyCode() == KeyEvent.VK_C && evt.isControlDown()) {
            // copy object
            new CopyWSObjectAction(
               GridPane.this).actionPerformed(new ActionEvent(this,
                  ActionEvent.ACTION_PERFORMED, null));
         }
         else if(evt.getKeyCode() == KeyEvent.VK_V && evt.isControlDown()) {
            // paste object
            new PasteWSObjectAction(
               GridPane.this).actionPerformed(new ActionEvent(this,
                  ActionEvent.ACTION_PERFORMED + 1, null));
         }
         else if(evt.getKeyCode() == KeyEvent.VK_UP) {
            // move selected objects' up one row.
            moveObjects(0, -1);
            // Arrow keys are consumed so the scroll pane does not also scroll.
            evt.consume();
         }
         else if(evt.getKeyCode() == KeyEvent.VK_DOWN) {
            // move selected objects' down one row.
            moveObjects(0, 1);
            evt.consume();
         }
         else if(evt.getKeyCode() == KeyEvent.VK_LEFT) {
            // move selected objects' left one column.
            moveObjects(-1, 0);
            evt.consume();
         }
         else if(evt.getKeyCode() == KeyEvent.VK_RIGHT) {
            // move selected objects' right one column.
            moveObjects(1, 0);
            evt.consume();
         }
         else if(evt.getKeyCode() == KeyEvent.VK_A && evt.isControlDown()) {
            // select all
            selectAllObjects();
         }
      }

      /**
       * Method when called will process a mouse motion event such as a mouse
       * moving into the worksheet, get a mouse coordinate or the mouse exit
       * the worksheet.
       * @param evt a mouse motion event.
       */
      public void processMouseMotionEvent(MouseEvent evt) {
         if(!isEnabled()) {
            return;
         }

         mouseX = evt.getX();
         mouseY = evt.getY();

         // only handle positions inside the grid
         if(evt.getX() >= 0 && evt.getY() >= 0) {
            // Ctrl reverses the scroll direction. With Shift held, the view scrolls one unit on
            // every mouse move inside an edge zone.
            if(evt.getID() == MouseEvent.MOUSE_MOVED &&
               !context.isNewEmbeddedTable())
            {
               checkScrollCursor(evt.isControlDown());

               if(evt.isShiftDown()) {
                  scrollWithMouse();
               }
            }
            else if(evt.getID() == MouseEvent.MOUSE_DRAGGED) {
               // During a region selection the end cell follows the drag. Dragging outside the
               // grid passes null, which hides the region.
               if(regStartPos != null && isRegionSelection) {
                  locateRegion(locateCell(evt.getX(), evt.getY()));
               }
            }
         }

         super.processMouseMotionEvent(evt);
      }

      private void checkScrollCursor(boolean ctrl) {
         Point pt = Common2D.getLocationInParent(this, scrollPane, mouseX,
                                                 mouseY);
         Dimension size = scrollPane.getViewport().getSize();

         // left scroll
         if(pt.x < 15 && pt.x > 0) {
            // Edge zones, in pixels from the viewport edge: left 1 to 14, top 1 to 7, right 6 to
            // 19, bottom 11 to 17. The first match wins in the order left, top, right, bottom.
            setCursorState(ctrl ? RIGHT_SCROLL : LEFT_SCROLL);
         }
         // up scroll
         else if(pt.y < 8 && pt.y > 0) {
            setCursorState(ctrl ? DOWN_SCROLL : UP_SCROLL);
         }
         // right scroll
         else if(pt.x > size.width - 20 && pt.x < size.width - 5) {
            setCursorState(ctrl ? LEFT_SCROLL : RIGHT_SCROLL);
         }
         // down scroll
         else if(pt.y > size.height - 18 && pt.y < size.height - 10) {
            setCursorState(ctrl ? UP_SCROLL : DOWN_SCROLL);
         }
         else {
            setCursorState(DEFAULT);
         }
      }

      /**
       * Method when called will process a mouse event such as a mouse pressed,
       * mouse released, mouse clicked or mouse double clicked.
       * @param evt a mouse event.
       */
      public void processMouseEvent(MouseEvent evt) {
         if(!isEnabled()) {
            return;
         }

         mouseX = evt.getX();
         mouseY = evt.getY();

         if(evt.getID() == MouseEvent.MOUSE_PRESSED &&
            !context.isNewEmbeddedTable())
         {
            // A press inside an edge zone scrolls one unit, except while a new embedded table is
            // being drawn.
            scrollWithMouse();
         }

         // check if a connector line is selected
         Iterator lines = connectors.keySet().iterator();
         boolean conSelected = false;

         while(lines.hasNext()) {
            Vector dependencies = (Vector) connectors.get(lines.next());

            for(int i = 0; i < dependencies.size(); i++) {
               DependencyConnector dconn = (DependencyConnector)
                  dependencies.get(i);

               // Only the first connector hit by the event is selected and all others are
               // deselected, so at most one connector is selected at a time.
               if(!conSelected) {
                  conSelected = dconn.checkSelection(evt);
                  dconn.setSelected(conSelected);
               }
               else {
                  dconn.setSelected(false);
               }
            }
         }

         // selected cell position in the grid
         Point pos = locateCell(evt.getX(), evt.getY());

         // mark the select position when a component is copied
         if(copiedObject != null && pos != null) {
            // The paste target is recorded only while something is copied.
            selectedPos = pos;
         }

         // only if no moving or resizing is performed and no
         // connector lines are selected and the cell is valid,
         // the grid can be selected for adding components
         if(!resizeLineR.isVisible() && !resizeLineC.isVisible()
            && pos != null && !conSelected)
         {
            // Presses with Alt or the right button keep the current selection.
            if(evt.getID() == MouseEvent.MOUSE_PRESSED &&
               !evt.isAltDown() && !SwingUtilities.isRightMouseButton(evt))
            {
               // clear selcted assemblies and connectors
               clearSelectedObjects();

               // Region drawing happens only in new-embedded-table mode.
               if(context.isNewEmbeddedTable()) {
                  isRegionSelection = true;
                  regStartPos = pos;
                  // force repaint
                  locateRegion(pos);
               }
            }
            else if(evt.getID() == MouseEvent.MOUSE_RELEASED &&
                    regStartPos != null && isRegionSelection)
            {
               isRegionSelection = false;
               // force repaint
               locateRegion(pos);

               // add the assembly with region and current assembly type
               if(context.isNewEmbeddedTable()) {
                  // The region is in cells with both ends included; the event carries its top-left
                  // cell and its size in cells.
                  Rectangle region = calculateSelectedRegion();
                  NewEmbeddedTableEvent evt2 =
                     new NewEmbeddedTableEvent(
                        new Point(region.x, region.y),
                        new Dimension(region.width, region.height));
                  context.fireAssetEvent(evt2);
                  regEndPos = regStartPos = null;
               }
            }
         }

         // clear the column and row selections
         if(evt.getID() == MouseEvent.MOUSE_PRESSED) {
            // Any press in the grid drops the header row and column selections.
            selectedCols = new Vector();
            selectedRows = new Vector();
            doRepaint(false);
         }

         // These checks run before the listeners. A press has already cleared the selection when
         // mouseListener starts its rubber band.
         super.processMouseEvent(evt);
      }

      private void scrollWithMouse() {
         // stop editing
         editor.stopEditing();
         // Editing stops on every call, even when the cursor is in no scroll zone.
         boolean scroll = false;

         switch(cursorState) {
         case CROSSHAIR:
            break;
         // This case is braced so that its bar does not clash with the bar declared under
         // UP_SCROLL, which the later cases reuse.
         case LEFT_SCROLL: {
            JScrollBar bar = scrollPane.getHorizontalScrollBar();
            bar.setValue(bar.getValue() - bar.getUnitIncrement());
            scroll = true;
         } break;
         case UP_SCROLL:

            JScrollBar bar = scrollPane.getVerticalScrollBar();
            bar.setValue(bar.getValue() - bar.getUnitIncrement());
            scroll = true;
            break;
         case RIGHT_SCROLL:

            bar = scrollPane.getHorizontalScrollBar();
            bar.setValue(bar.getValue() + bar.getUnitIncrement());
            scroll = true;
            break;
         case DOWN_SCROLL:

            bar = scrollPane.getVerticalScrollBar();
            bar.setValue(bar.getValue() + bar.getUnitIncrement());
            scroll = true;
            break;
         }

         if(scroll) {
            requestFocus();
         }
      }

      /**
       * Accept the drag as a move.
       */
      public void dragEnter(DropTargetDragEvent dtde) {
         dtde.acceptDrag(DnDConstants.ACTION_MOVE);
      }

      /**
       * Called while the mouse is over a drop target.
       */
      public void dragOver(DropTargetDragEvent dtde) {
         Point pt = dtde.getLocation();
         mouseX = (int) pt.getX();
         mouseY = (int) pt.getY();
         checkScrollCursor(false);
         // Dragging over an edge zone scrolls one unit per dragOver call; Ctrl is not considered
         // here.
         scrollWithMouse();
      }

      /**
       * Ignore drop action changed.
       */
      public void dropActionChanged(DropTargetDragEvent dtde) {
      }

      /**
       * Handle dropped assets and columns.
       */
      public void drop(DropTargetDropEvent dtde) {
         try {
            moveBox.sleep();
            Transferable tr = dtde.getTransferable();
            // The drop is accepted and completed before the flavor is checked. A preview pane or
            // an unhandled flavor therefore still ends as a completed move for the source.
            dtde.acceptDrop(DnDConstants.ACTION_MOVE);
            dtde.dropComplete(true);

            // disable drop in preview panel
            if(isPreviewPane()) {
               return;
            }

            if(tr.isDataFlavorSupported(AssetTree.assetFlavor)) {
               AssetTree.AssetTransferable atr = (AssetTree.AssetTransferable)
                  tr.getTransferData(AssetTree.assetFlavor);
               AssetEntry[] entries = atr.getAssetEntries();

               // A worksheet cannot be dropped into itself.
               if(Arrays.asList(entries).contains(getEntry())) {
                  GuiTool.showMessageDialog(GridPane.this,
                    catalog.getString("common.composition.selfUseForbidden"),
                    catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
                  return;
               }

               // get the dropped point
               Point pt = dtde.getLocation();
               // pos is null when the drop lands outside the grid. Both event kinds are queued so
               // the source can update first.
               Point pos = locateCell(pt.x, pt.y);

               // fire the dragged assets
               fireAssetEvent(new DragAssetEvent(entries, pos), true);
            }
            else if(tr.isDataFlavorSupported(WSDataTable.STRING_FLAVOR)) {
               WSDataTable.TableColumns assembly = (WSDataTable.TableColumns)
                  tr.getTransferData(WSDataTable.STRING_FLAVOR);
               // get the dropped point
               Point pt = dtde.getLocation();
               Point pos = locateCell(pt.x, pt.y);

               // fire the dragged columns
               fireAssetEvent(new DragColumnsEvent(assembly.getName(),
                                                   assembly.getColumnInfos(),
                                                   pos), true);
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
            dtde.rejectDrop();
         }
      }

      /**
       * Ignore drag exit.
       */
      public void dragExit(DropTargetEvent dte) {
      }

      /**
       * MouseListener instance to process mouse press.
       */
      private MouseListener mouseListener = new MouseAdapter() {
         public void mousePressed(MouseEvent evt) {
            setGridFocus();

            if(!context.isNewEmbeddedTable()) {
               // Every press outside new-embedded-table mode starts a 1 by 1 rubber band at the
               // pointer.
               rubberband = new Rectangle(evt.getX(), evt.getY(), 1, 1);
            }
         }

         public void mouseReleased(MouseEvent evt) {
            setGridFocus();

            // An exact BUTTON3_MASK means a plain right click. With something copied, it opens the
            // paste menu instead of finishing the rubber band.
            if(containsCopiedObject() && evt.getModifiers() == MouseEvent.BUTTON3_MASK)
            {
               popupMenu.show(grid, evt.getX(), evt.getY());
               return;
            }

            if(rubberband != null) {
               // make rectangle into positive values
               if(rubberband.width < 0) {
                  // Dragging up or left leaves negative sizes; they are flipped so the rectangle
                  // starts at its top-left.
                  rubberband.x = rubberband.x + rubberband.width;
                  rubberband.width = - rubberband.width;
               }

               if(rubberband.height < 0) {
                  rubberband.y = rubberband.y + rubberband.height;
                  rubberband.height = - rubberband.height;
               }

               Iterator iter = worksheetObjects.keySet().iterator();

               while(iter.hasNext()) {
                  Object comp = worksheetObjects.get(iter.next());

                  if(!(comp instanceof WSObject)) {
                     continue;
                  }

                  WSObject wcomp = (WSObject) comp;

                  if(rubberband.intersects(wcomp.getBounds())) {
                     // append is true, which toggles: an object already selected and caught by the
                     // band becomes unselected.
                     setSelectedObject(wcomp, true);
                  }
               }

               // rubberband has been processed
               rubberband = null;
               repaint(20);
            }
         }
      };

      /**
       * MouseMotionListener instance to process mouse moved and dragged.
       */
      private MouseMotionListener motionListener = new MouseMotionAdapter() {
         public void mouseDragged(MouseEvent evt) {
            if(rubberband != null) {
               // Width and height go negative while dragging up or left; the release handler
               // normalizes them.
               rubberband.width = evt.getX() - rubberband.x;
               rubberband.height = evt.getY() - rubberband.y;
               repaint(20);
            }
         }
      };

      private JPopupMenu popupMenu = new JPopupMenu();
      private Rectangle compBounds = null;
      // selection rectangle indicating components selected
      private Rectangle rubberband = null;
      private int mouseX;
      private int mouseY;
      private DragSource dragSource = null;
   }

   /**
    * Overrides header panel to provide drawing of row/col number in the header.
    */
   private class HeaderPanel extends JPanel {
      public HeaderPanel(int direction) {
         this.enableEvents(AWTEvent.MOUSE_EVENT_MASK |
                           AWTEvent.MOUSE_MOTION_EVENT_MASK |
                           AWTEvent.KEY_EVENT_MASK);
         this.direction = direction;

         if(direction == HORIZONTAL) {
            add(resizeHeaderC);
            resizeHeaderC.setVisible(false);
         }
         else {
            add(resizeHeaderR);
            resizeHeaderR.setVisible(false);
         }
      }

      /**
       * Get the preferred size of the header.
       * @return preferred size of header panel.
       */
      public Dimension getPreferredSize() {
         Dimension dim = new Dimension(0, 0);

         synchronized(getTreeLock()) {
            try {
               Dimension size = grid.getPreferredSize();

               if(direction == HORIZONTAL) {
                  // The column header is one default row high and as wide as the grid. The row
                  // header is headerColWidth wide and as tall as the grid.
                  dim = new Dimension(size.width, defaultRowHeight);
               }
               else {
                  dim = new Dimension(headerColWidth, size.height);
               }
            }
            catch(Exception ex) {
               repaint();
            }
         }

         return dim;
      }

      /**
       * Paint the worksheet panel header (column header on top of
       * worksheet and row header on the ledt side of worksheet).
       * @param g graphics context.
       */
      public void paintComponent(Graphics g) {
         super.paintComponent(g);

         Dimension size = getPreferredSize();

         if(direction == HORIZONTAL) {
            // Column letters are rebuilt on every paint, in order, because paintHText advances the
            // shared buffer one step per call.
            colHeader = new String[ncol];
            StringBuffer buf = new StringBuffer();

            for(int i = 0; i < ncol; i++) {
               // paint selected
               if(selectedCols.contains(new Integer(i))) {
                  g.setColor(Color.gray);
                  g.fillRect(colPos[i] + 1, 1, getColWidth(i) - 2,
                             defaultRowHeight - 2);
               }

               if(i == 0) {
                  // paint line without row header
                  g.setColor(whiteC);
                  fendato.widget.util.Tool.drawVLine(g, colPos[i] + 1, 0,
                                                      defaultRowHeight, mode3D);
                  g.setColor(fontC);
                  colHeader[0] =
                     paintHText(g, buf, 0, 0, colPos[1], defaultRowHeight);
               }
               else {
                  g.setColor(headerLineC);
                  fendato.widget.util.Tool.drawVLine(g, colPos[i], 0,
                                                      defaultRowHeight, mode3D);
                  g.setColor(whiteC);
                  fendato.widget.util.Tool.drawVLine(g, colPos[i] + 1, 0,
                                                      defaultRowHeight, mode3D);
                  g.setColor(fontC);
                  colHeader[i] = paintHText(g, buf, colPos[i], 0,
                     colPos[i + 1] - colPos[i], defaultRowHeight);
               }
            }

            g.setColor(headerLineC);
            fendato.widget.util.Tool.drawHLine(g, defaultRowHeight - 1, 0,
                                                size.width, mode3D);
         }
         else {
            for(int i = 0; i < nrow; i++) {
               // paint selected
               if(selectedRows.contains(new Integer(i))) {
                  g.setColor(Color.gray);
                  g.fillRect(1, rowPos[i] + 1,
                             headerColWidth - 2, getRowHeight(i) - 2);
               }

               if(i == 0) {
                  // paint line without column header
                  g.setColor(whiteC);
                  fendato.widget.util.Tool.drawHLine(g, rowPos[i] + 1, 0,
                                                      headerColWidth, mode3D);
                  g.setColor(fontC);
                  // Row labels are 1-based.
                  paintVText(g, 0, 0, 0, headerColWidth, rowPos[1]);
               }
               else {
                  g.setColor(headerLineC);
                  fendato.widget.util.Tool.drawHLine(g, rowPos[i], 0,
                                                      headerColWidth, mode3D);
                  g.setColor(whiteC);
                  fendato.widget.util.Tool.drawHLine(g, rowPos[i] + 1, 0,
                                                      headerColWidth, mode3D);
                  g.setColor(fontC);
                  paintVText(g, i, 0, rowPos[i],
                             headerColWidth, rowPos[i + 1] - rowPos[i]);
               }
            }

            g.setColor(headerLineC);
            fendato.widget.util.Tool.drawVLine(g, headerColWidth - 1, 0,
                                                size.height, mode3D);
         }
      }

      /**
       * Method when called will process mouse events, such as, mouse press,
       * mouse release and mouse up, for the worksheet header. For example,
       * mouse pressing on a row or column, the row or column becomes
       * highlighted, while mouse up on a row or column will deselect the row
       * or column.
       * @param evt a mouse event.
       */
      public void processMouseEvent(MouseEvent evt) {
         if(!isEnabled()) {
            return;
         }

         // no header shifting allowed in embedded table
         // stop the process to avoid repaint
         if(context.isNewEmbeddedTable()) {
            // No header selection or resizing happens while a new embedded table is being drawn.
            return;
         }

         // A release outside the header (negative coordinates) cancels a resize without sending
         // any event.
         if(evt.getX() < 0 || evt.getY() < 0) {
            if(evt.getID() == MouseEvent.MOUSE_RELEASED &&
               (resizeLineC.isVisible() || resizeLineR.isVisible())) {
               setCursorState(DEFAULT);
               resizeLineC.setVisible(false);
               resizeLineR.setVisible(false);
               resizeHeaderC.setVisible(false);
               resizeHeaderR.setVisible(false);
               resizeR = resizeC = -1;
            }

            super.processMouseEvent(evt);
            return;
         }

         // A press with a resize cursor shows dotted lines, in both grid and header, at the right
         // or bottom edge of the chosen column or row.
         if(evt.getID() == MouseEvent.MOUSE_PRESSED &&
            (cursorState == H_RESIZE || cursorState == V_RESIZE) &&
            !resizeLineC.isVisible() && !resizeLineR.isVisible()) {
            Dimension grid_size = grid.getSize();

            if(resizeC >= 0) {
               linePos = colPos[resizeC + 1];
               resizeLineC.setVisible(true);
               resizeHeaderC.setVisible(true);
               resizeLineC.setBounds(linePos, 0, lineWidth, grid_size.height);
               resizeHeaderC.setBounds(linePos, 0, lineWidth, defaultRowHeight);
            }
            else if(resizeR >= 0) {
               linePos = rowPos[resizeR + 1];
               resizeLineR.setVisible(true);
               resizeHeaderR.setVisible(true);
               resizeLineR.setBounds(0, linePos, grid_size.width, lineWidth);
               resizeHeaderR.setBounds(0, linePos, headerColWidth, lineWidth);
            }

            return;
         }
         else if(evt.getID() == MouseEvent.MOUSE_PRESSED) {
            // Ctrl keeps the earlier selection in this header; selecting in one header always
            // clears the other's.
            if(!evt.isControlDown()) {
               selectedRows = new Vector();
               selectedCols = new Vector();
            }

            if(direction != HORIZONTAL) {
               selectedCols = new Vector();

               for(int i = 0; i < nrow; i++) {
                  // The first boundary below the pointer closes the row above it, hence i - 1. i
                  // is at least 1 because rowPos[0] is 0 and negative y returned above.
                  if(evt.getY() < rowPos[i] && evt.getX() > 0) {
                     selectedRows.add(new Integer(i - 1));
                     break;
                  }
               }
            }
            else {
               selectedRows = new Vector();

               for(int i = 0; i < ncol; i++) {
                  if(evt.getX() < colPos[i] && evt.getY() > 0) {
                     selectedCols.add(new Integer(i - 1));
                     break;
                  }
               }
            }

            doRepaint(false);
         }
         else if(evt.getID() == MouseEvent.MOUSE_RELEASED &&
            (resizeLineC.isVisible() || resizeLineR.isVisible())) {
            setCursorState(DEFAULT);

            if(resizeC != -1) {
               // Despite its name, this is the new width: the line position minus the column's
               // left edge. A column starting at 160 with the line dropped at 230 gets width 70.
               int delta = linePos - colPos[resizeC];

               Vector list = new Vector();
               list.add(new Integer(resizeC));

               // When the resized column is among the selected ones, all selected columns get that
               // width.
               if(selectedCols.contains(new Integer(resizeC))) {
                  list = selectedCols;
               }

               // The resize is not applied here; it is only sent as an event.
               context.fireAssetEvent(
                  new ResizeWorksheetEvent("GRID_COLUMN_RESIZE", list, delta)
               );
            }
            else if(resizeR != -1) {
               int delta = linePos - rowPos[resizeR];

               Vector list = new Vector();
               list.add(new Integer(resizeR));

               if(selectedRows.contains(new Integer(resizeR))) {
                  list = selectedRows;
               }

               context.fireAssetEvent(
                  new ResizeWorksheetEvent("GRID_ROW_RESIZE",
                                           list, delta)
               );
            }

            resizeLineC.setVisible(false);
            resizeLineR.setVisible(false);
            resizeHeaderC.setVisible(false);
            resizeHeaderR.setVisible(false);
            resizeR = resizeC = -1;

            // request focus for grid to pick up grid key events
            requestFocus();
         }

         super.processMouseEvent(evt);
      }

      /**
       * Method when called will process mouse motion events. When mouse
       * moving over a worksheet panel header, the corresponding management
       * event (e.g., resize) is applied to the header.
       * @param evt a mouse motion event.
       */
      public void processMouseMotionEvent(MouseEvent evt) {
         if(!isEnabled()) {
            return;
         }

         // no header shifting allowed in embedded table
         if(context.isNewEmbeddedTable()) {
            return;
         }

         if(evt.getX() < 0 || evt.getY() < 0) {
            super.processMouseMotionEvent(evt);
            return;
         }

         if(evt.getID() == MouseEvent.MOUSE_MOVED) {
            if(!resizeLineC.isVisible() && !resizeLineR.isVisible()) {
               // Acts only while no resize is in progress. Cursor and index are set only when they
               // change, so the cursor is not reset on every move.
               int pos = findResizeLine(evt.getX(), evt.getY(), direction);

               if(pos == -1) {
                  // not in a resize position. Restore cursor.
                  setCursorState(DEFAULT);
                  return;
               }

               if(direction == HORIZONTAL) {
                  if((cursorState != H_RESIZE || resizeC < 0 ||
                      resizeR >= 0) && pos >= 0)
                  {
                     setCursorState(H_RESIZE);
                     resizeC = pos;
                     resizeR = -1;
                  }
               }
               else if(direction == VERTICAL) {
                  if((cursorState != V_RESIZE || resizeR < 0 ||
                     resizeC >= 0) && pos >= 0)
                  {
                     setCursorState(V_RESIZE);
                     resizeR = pos;
                     resizeC = -1;
                  }
               }
            }
         }
         else if(evt.getID() == MouseEvent.MOUSE_DRAGGED &&
                 (resizeLineC.isVisible() || resizeLineR.isVisible())) {
            // The line follows only while it is right of the column's left edge, or below the
            // row's top, so the resulting size stays positive.
            if(resizeC >= 0 && evt.getX() > colPos[resizeC]) {
               resizeLineC.setLocation(evt.getX(), 0);
               resizeHeaderC.setLocation(evt.getX(), 0);
               linePos = evt.getX();
            }
            else if(resizeR >= 0 && evt.getY() > rowPos[resizeR]) {
               resizeLineR.setLocation(0, evt.getY());
               resizeHeaderR.setLocation(0, evt.getY());
               linePos = evt.getY();
            }
         }

         super.processMouseMotionEvent(evt);
      }

      private int direction;
   }

   /**
    * Draws a dotted outline of its bounds; used as the one-pixel resize indicator lines.
    */
   static class ResizeLine extends Component {
      public void paint(Graphics g) {
         g.setColor(getForeground());
         Dimension size = getSize();
         fendato.widget.util.Tool.drawDotLine(g, 0, 0, size.width - 1, 0);
         fendato.widget.util.Tool.drawDotLine(g, 0, size.height - 1,
                          size.width - 1, size.height - 1);
         fendato.widget.util.Tool.drawDotLine(g, 0, 0, 0, size.height - 1);
         fendato.widget.util.Tool.drawDotLine(g, size.width - 1, 0,
                          size.width - 1, size.height - 1);
      }
   }

   // static label for setting tooltip
   private static class StatusLabel extends JLabel {
      public StatusLabel() {
      }

      public StatusLabel(String text) {
         super(text);
      }

      /**
       * The tooltip repeats the text so a label too narrow to show it all can still be read.
       */
      public void setText(String text) {
         super.setText(text);
         setToolTipText(text);
      }
   }

   /**
    * Advances buf to the next column label (A, B, ..., Z, AA, AB, ...) and draws it centered. The
    * buffer must start empty and be passed once per column, in order.
    */
   public static String paintHText(Graphics g, StringBuffer buf, int x, int y,
                                   int width, int height)
   {
      boolean refresh = false;

      for(int i = buf.length() - 1; i >= 0; i--) {
         char ch = buf.charAt(i);

         // A Z carries to the position on its left: "AZ" becomes "BA".
         if(ch >= 'Z') {
            continue;
         }

         buf.setCharAt(i, (char) (ch + 1));

         for(int j = buf.length() - 1; j > i; j--) {
            buf.setCharAt(j, 'A');
         }

         refresh = true;
         break;
      }

      // Every position was Z, so one more letter is prepended and all are reset: "ZZ" becomes
      // "AAA".
      if(!refresh) {
         buf.insert(0, 'A');

         for(int i = 1; i < buf.length(); i++) {
            buf.setCharAt(i, 'A');
         }
      }

      FontMetrics fm = g.getFontMetrics();
      String txt = buf.toString();
      int w = fm.stringWidth(txt);
      int h = fm.getHeight();
      int maxAscent = fm.getMaxAscent();
      int hpos = 0;
      int vpos = 0;
      int voffset = Math.max((height - h) / 2, 0);
      vpos = y + voffset + maxAscent;

      if(width >= w) {
         hpos = x + (width - w) / 2;
         g.drawString(txt, hpos, vpos);
      }
      // if text too wide, don't use center or it will overlap w/other header
      else {
         // A label wider than its column is drawn left-aligned in a clipped copy of the graphics
         // so it does not run into the next header.
         Graphics g2 = g.create(x, y, width, height);
         g2.setColor(fontC);
         g2.drawString(txt, 0, vpos);
         g2.dispose();
      }

      return txt;
   }

   public static void paintVText(Graphics g, int i, int x, int y,
                                 int width, int height)
   {
      FontMetrics fm = g.getFontMetrics();
      // Row labels are the index plus one.
      String txt = "" + (i + 1);
      int w = fm.stringWidth(txt);
      int h = fm.getHeight();
      int maxAscent = fm.getMaxAscent();
      int hpos = 0;
      int vpos = 0;
      hpos = x + (width - w) / 2;
      int voffset = 0;

      if(height > h) {
         voffset = Math.max((height - h) / 2, 0);
         vpos = y + voffset + fm.getMaxAscent();
         g.drawString(txt, hpos, vpos);
      }
      // if text too tall, don't use center or it will overlap w/other header
      else {
         // A label taller than its row is drawn at the top of a clipped copy of the graphics so it
         // does not run into the next header.
         Graphics g2 = g.create(x, y, width, height);
         g2.setColor(fontC);
         g2.drawString(txt, hpos, maxAscent);
         g2.dispose();
      }
   }

   class DependencyTransferable implements Transferable, Serializable {
      public DependencyTransferable(String source, String target) {
         this.source = source;
         this.target = target;
      }

      public DataFlavor[] getTransferDataFlavors() {
         return new DataFlavor[] {STRING_FLAVOR};
      }

      public boolean isDataFlavorSupported(DataFlavor flavor) {
         // DataFlavor.equals compares only the MIME type and representation class, so the
         // presentable name is also checked to reject other String flavors.
         return flavor.equals(STRING_FLAVOR) && "Dependency".equals(
            flavor.getHumanPresentableName());
      }

      public Object getTransferData(DataFlavor flavor) throws
         UnsupportedFlavorException, IOException
      {
         if(!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
         }

         // The data is a two-element list: the source name, then the target name.
         ArrayList<String> al = new ArrayList<>();
         al.add(source);
         al.add(target);
         return al;
      }

      private String source;
      private String target;
   }

   /**
    * Flavor for dragged dependency connectors; the name "Dependency" is what isDataFlavorSupported
    * checks.
    */
   public static final DataFlavor STRING_FLAVOR = new DataFlavor(String.class,
                                                  "Dependency");
   // grid line color
   private final static Color borderC = new Color(0xcc, 0xcc, 0xcc);
   // row/column header grid color
   private static Color headerLineC = Color.darkGray;
   private static Color fontC = Color.black;
   private static Color whiteC = Color.white;
   // status
   static private final int DEFAULT = 0;
   // resize column width
   static private final int H_RESIZE = 21;
   // resize row height
   static private final int V_RESIZE = 22;
   static private final int LEFT_SCROLL = 23;
   static private final int UP_SCROLL = 24;
   static private final int RIGHT_SCROLL = 25;
   static private final int DOWN_SCROLL = 26;
   // cross-hair cursor
   static private final int CROSSHAIR = 1;
   // alignment
   static private final int HORIZONTAL = 2;
   /**
    * HORIZONTAL and VERTICAL serve both as header directions and as the align argument of
    * findResizeLine.
    */
   static private final int VERTICAL = 1;
   static private Image leftmore = Tool.getImage(GridPane.class,
      "/fendato/report/design/composition/images/leftmore.gif");
   static private Image rightmore = Tool.getImage(GridPane.class,
      "/fendato/report/design/composition/images/rightmore.gif");
   static private Image upmore = Tool.getImage(GridPane.class,
      "/fendato/report/design/composition/images/upmore.gif");
   static private Image downmore = Tool.getImage(GridPane.class,
      "/fendato/report/design/composition/images/downmore.gif");
   private static Cursor hCursor = null;
   private static Cursor vCursor = null;
   private static Cursor upScrollCursor = null;
   private static Cursor rightScrollCursor = null;
   private static Cursor leftScrollCursor = null;
   private static Cursor downScrollCursor = null;

   static {
      // The images are waited on here so the scroll arrows are loaded before the first paint.
      Tool.waitForImage(leftmore);
      Tool.waitForImage(rightmore);
      Tool.waitForImage(upmore);
      Tool.waitForImage(downmore);

      Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
      // Hotspots are at (6, 6) for the resize cursors and at (5, 0) for the scroll cursors.
      hCursor = defaultToolkit.createCustomCursor(
         Tool.getImage(GridPane.class,
                       "/fendato/report/design/composition/images/grid-column.gif"),
                       new Point(6, 6), "HCURSOR");
      vCursor = defaultToolkit.createCustomCursor(
         Tool.getImage(GridPane.class,
                       "/fendato/report/design/composition/images/grid-row.gif"),
                       new Point(6, 6), "VCURSOR");

      upScrollCursor = defaultToolkit.createCustomCursor(
         Tool.getImage(GridPane.class,
                       "/fendato/report/design/composition/images/scrollup.gif"),
                       new Point(5, 0), "UPSCROLL");
      rightScrollCursor = defaultToolkit.createCustomCursor(
         Tool.getImage(GridPane.class,
                       "/fendato/report/design/composition/images/scrollright.gif"),
                       new Point(5, 0), "RIGHTSCROLL");
      downScrollCursor = defaultToolkit.createCustomCursor(
         Tool.getImage(GridPane.class,
                       "/fendato/report/design/composition/images/scrolldown.gif"),
                       new Point(5, 0), "DOWNSCROLL");
      leftScrollCursor = defaultToolkit.createCustomCursor(
         Tool.getImage(GridPane.class,
                       "/fendato/report/design/composition/images/scrollleft.gif"),
                       new Point(5, 0), "LEFTSCROLL");
   }

   protected Catalog catalog = Catalog.getCatalog();
   // row-column grid
   protected Grid grid = null;
   /**
    * The grid size used when resetGrid is called without explicit sizes.
    */
   private int nrow = 1000;
   private int ncol = 100;
   // default row's height, column's width and header's width
   private int defaultRowHeight = AssetUtil.defh;
   private int defaultColWidth = AssetUtil.defw;
   /**
    * Width of the row header in pixels.
    */
   private int headerColWidth = 40;
   private Color highlightBG = null;
   // current position while dragging
   private Point regStartPos;
   // current position while dragging
   private Point regEndPos;
   // whether it is drawing a selected rectangle
   private boolean isRegionSelection = false;
   // 3d mode
   private int mode3D = StyleConstants.THIN_LINE;
   private int lineWidth = 1;
   // row and column position, offset, width, height
   private List rowHeight = new ArrayList();
   private List colWidth = new ArrayList();
   private int[] rowPos = null;
   private int[] colPos = null;
   private String[] colHeader = null;
   private Vector selectedRows = new Vector(); // row indices list.
   private Vector selectedCols = new Vector(); // column indices list.
   // shifting up or down status
   private int resizeR = -1;
   // shifting left or right status
   private int resizeC = -1;
   // shifting line position
   private int linePos = -1;
   private Component resizeLineC = new ResizeLine();
   private Component resizeHeaderC = new ResizeLine();
   private Component resizeLineR = new ResizeLine();
   private Component resizeHeaderR = new ResizeLine();
   // the default cursor
   private Cursor defaultCursor = null;
   // the cross-hair cursor
   private Cursor crosshairCursor = null;
   // current cursor state
   private int cursorState = DEFAULT;
   // whether layout is needed at next time painting
   private boolean needLayout = true;
   private MoveBox moveBox = null;
   private JScrollBar vscroll = null;
   private JScrollBar hscroll = null;
   private HeaderPanel hHeader;
   private HeaderPanel vHeader;
   private JTextField positionField = new JTextField(10);
   // the main editor
   private TopEditor editor = null;
   // status label.
   private JLabel status = new StatusLabel("");
   private JLabel status2 = new StatusLabel("");
   // scrollPane scrolls grid panel
   private JScrollPane scrollPane;
   // input pane.
   private JPanel inputPnl = new JPanel();
   // id of the table that is copied.
   private String copiedObject = null;
   // cell position where the copied object is pasted.
   private Point selectedPos = null;
   // name-component pair list.
   private Map worksheetObjects = new HashMap();
   // connector-name pair list.
   private HashMap connectors = new HashMap();
   // id of this worksheet
   private String id = null;
   // worksheet name
   private String worksheetName = null;
   private String modified = "";
   private String lowner;
   // whether this worksheet is editable
   private boolean editable = true;
   // whether this worksheet has been changed
   private boolean changed = false;
   private Vector keyListeners = new Vector();
   private WSTitleListener titleListener = new WSTitleListener();
   private GridAdjustmentListener adjustListener = new GridAdjustmentListener();
   private AnalyzerContext context = null;
   private AssetEntry entry = null;
   private DateRangeProvider dateRangeProvider;
   private RedoUndoManager redoundoMgr;
   private WorksheetInfo winfo;
}
