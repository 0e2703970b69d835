package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditTablePropertyOverEvent;
import fendato.report.design.composition.action.AnalyzerAction;
import fendato.report.design.composition.action.ColumnTypeAction;
import fendato.report.design.composition.action.ConditionAction;
import fendato.report.design.composition.action.DeleteSubTableAction;
import fendato.report.design.composition.action.ShowExpressionAction;
import fendato.report.design.composition.action.TableHierarchicalAction;
import fendato.report.design.composition.action.ViewAction;
import fendato.report.design.composition.action.DeleteColumnAction;
import fendato.report.design.composition.action.ExpressionAction;
import fendato.report.design.composition.action.InsertColumnAction;
import fendato.report.design.composition.action.PreviewAction;
import fendato.report.design.composition.action.SetPrimaryAction;
import fendato.report.design.composition.action.SetVisibilityAction;
import fendato.report.design.composition.action.ShowPlanAction;
import fendato.report.design.composition.action.SortColumnAction;
import fendato.report.design.composition.action.TableAggregateAction;
import fendato.report.design.composition.action.TableConvertAction;
import fendato.report.design.composition.action.TableDataModeAction;
import fendato.report.design.composition.action.TableDataOptionAction;
import fendato.report.design.composition.action.TableMirrorAction;
import fendato.report.design.composition.action.TablePropertyAction;
import fendato.report.design.composition.action.TableRotateAction;
import fendato.report.design.composition.action.UpdateMirrorAction;
import fendato.report.design.composition.action.ValueRangeAction;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.uql.asset.internal.ComposedTableAssemblyInfo;
import fendato.uql.asset.internal.MirrorAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.uql.util.XEmbeddedTable;
import fendato.util.ItemList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * The view of a table assembly: the title row, the header row with the
 * column names and the rows of data below, which it asks the worksheet
 * service for in blocks.
 */
public class WSDataTable extends WSObject {
   /**
    * The flavor of the columns dragged from a table.
    */
   public static final DataFlavor STRING_FLAVOR =
      new DataFlavor(TableColumns.class, "Table Columns");

   /**
    * Columns dragged from a table.
    */
   public static class TableColumns implements Transferable, Serializable {
      public TableColumns(String name, ColumnInfo[] columns) {
         this.name = name;
         this.columns = columns;
      }

      public String getName() {
         return name;
      }

      public ColumnInfo[] getColumnInfos() {
         return columns;
      }

      public DataFlavor[] getTransferDataFlavors() {
         return new DataFlavor[] {STRING_FLAVOR};
      }

      public boolean isDataFlavorSupported(DataFlavor flavor) {
         return STRING_FLAVOR.equals(flavor);
      }

      public Object getTransferData(DataFlavor flavor)
         throws UnsupportedFlavorException
      {
         if(!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
         }

         return this;
      }

      private String name;
      private ColumnInfo[] columns;
   }

   /**
    * A cell of the data rows: the row is the visible row, the data row is
    * the row plus the scroll offset.
    */
   protected class DataCellComponent extends CellComponent {
      public DataCellComponent(int row, int col) {
         super("", H_LEFT);
         this.row = row;
         this.col = col;
      }

      public int getRow() {
         return row;
      }

      public int getColumn() {
         return col;
      }

      /**
       * Check if the cell shows a row of the table.
       */
      public boolean containsData() {
         return row + current < getRowCount();
      }

      protected boolean isBordered() {
         return true;
      }

      protected int row;
      protected int col;
   }

   public WSDataTable(WSAssemblyInfo info, WSContext context, boolean design) {
      super(info, context, design);
   }

   public int getType() {
      return 4;
   }

   /**
    * Set the assembly info, rebuild the view and ask for the rows.
    */
   public void setAssemblyInfo(WSAssemblyInfo info) {
      ColumnInfo[] cols = ((TableAssemblyInfo) info).getColumnInfos();
      cinfo = new ItemList();

      for(int i = 0; i < cols.length; i++) {
         // a hidden column stays in the design, to be shown again
         if(cols[i].isVisible() || !context.isPreviewPane()) {
            cinfo.addItem(cols[i]);
         }
      }

      model = new AssetTableModel(context, getDataName(), 1);
      model.addActionListener(modelListener);
      super.setAssemblyInfo(info);
      context.loadTableDataCount(getDataName(), false);
   }

   /**
    * Get the name the data of the table is asked for by: "parent/name" for
    * a table inside a composite table.
    */
   private String getDataName() {
      return parentTable == null ? getName() : parentTable + "/" + getName();
   }

   /**
    * Set a block of rows from the service.
    * @param startRow the index of the first row of the block.
    * @param endRow the index of the last row (1-based).
    * @param analysis true for rows of an analysis.
    * @param colcount the number of columns.
    */
   public void setData(XEmbeddedTable data, int startRow, int endRow,
                       boolean analysis, int colcount)
   {
      model.setData(data, startRow, data.getRowCount(),
         endRow >= model.getRowCount());
      int rows = Math.max(0, getSize().height - getContentPosition().y - 1);

      // a preview shows the page it was sent when none of it is in view
      if(this instanceof WSPreviewTable && (startRow >= current + rows ||
         startRow + data.getRowCount() <= current))
      {
         current = startRow;
         refresh();
      }
   }

   /**
    * Set the columns of the table.
    */
   public void setColumnInfo(ItemList columns) {
      cinfo = columns;
      refresh();
   }

   public ItemList getColumnInfo() {
      return cinfo;
   }

   /**
    * Set the number of rows of the table.
    */
   public void setCount(int count) {
      model.setCount(count);
   }

   public int getRowCount() {
      return model == null ? 0 : model.getRowCount();
   }

   public int getColumnCount() {
      return cinfo.size();
   }

   public String getParentTable() {
      return parentTable;
   }

   /**
    * Set the composite table this table is shown in.
    */
   public void setParentTable(String parentTable) {
      this.parentTable = parentTable;
   }

   public boolean isEmbedded() {
      return parentTable != null;
   }

   /**
    * Get the selected columns (ColumnInfo).
    */
   public ItemList getSelectedColumns() {
      ItemList list = new ItemList();

      for(int i = 0; i < selectedCols.size(); i++) {
         list.addItem(selectedCols.get(i));
      }

      return list;
   }

   /**
    * Check if a column is made by a crosstab of the table; such columns keep
    * their visibility.
    */
   public boolean isCrosstabColumn(ColumnInfo column) {
      return false;
   }

   /**
    * Get the offset in cells of the header row from the top left cell.
    */
   public Point getContentPosition() {
      return new Point(0, 1);
   }

   /**
    * Edit the expression of a column in the top editor of the worksheet.
    */
   public void editExpression(final ColumnInfo column) {
      int index = indexOf(column.getName());
      Point pos = getPosition();
      Point cpos = getContentPosition();
      Point cell = new Point(pos.x + cpos.x + Math.max(0, index), pos.y + cpos.y);

      context.editExpression(column.getColumnRef(), cell,
         new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
               TableAssemblyInfo tinfo = (TableAssemblyInfo) info.clone();
               ColumnInfo col = tinfo.getColumnInfo(column.getName());

               if(col != null) {
                  col.setColumnRef((ColumnRef) evt.getNewValue());
                  context.fireAssetEvent(
                     new EditTablePropertyOverEvent(getName(), tinfo));
               }
            }
         });
   }

   private int indexOf(String name) {
      for(int i = 0; i < cinfo.size(); i++) {
         if(((ColumnInfo) cinfo.getItem(i)).getName().equals(name)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Get the tip of the data mode action.
    */
   protected String getDataModeTip() {
      return catalog.getString("Show Live Data");
   }

   /**
    * Get the menu items every table has.
    */
   protected JPopupMenu getBasePopupMenu() {
      JPopupMenu menu = super.getPopupMenu();
      menu.add(new SetPrimaryAction(context).createMenuItem());
      menu.add(new ShowPlanAction(context).createMenuItem());

      if(info instanceof MirrorAssemblyInfo) {
         menu.add(new UpdateMirrorAction(context).createMenuItem());
      }

      return menu;
   }

   protected JPopupMenu getPopupMenu() {
      // a table inside a join or concatenation is only taken out of it
      if(isEmbedded()) {
         JPopupMenu sub = new JPopupMenu();
         sub.add(new DeleteSubTableAction(context, parentTable, getName()).createMenuItem());
         return sub;
      }

      JPopupMenu menu = getBasePopupMenu();
      Point pos = new Point(getPosition().x + getSize().width + 1, getPosition().y);
      menu.addSeparator();
      menu.add(new TablePropertyAction(context).createMenuItem());
      menu.add(new PreviewAction(context.getAnalyzerContext()).createMenuItem());
      menu.addSeparator();
      menu.add(new TableAggregateAction(context).createMenuItem());
      menu.add(new TableDataModeAction(context, getName(), getDataModeTip(),
         null).createMenuItem());
      menu.add(new ViewAction(context, getName(), catalog.getString("Iconize"),
         null).createMenuItem());
      menu.add(new ShowExpressionAction(context, getName()).createMenuItem());

      if(info instanceof ComposedTableAssemblyInfo) {
         menu.add(new TableHierarchicalAction(context, getName(),
            catalog.getString("Hierarchical View"), null).createMenuItem());
      }
      menu.add(new TableRotateAction(context, pos).createMenuItem());
      menu.add(new TableMirrorAction(context, pos).createMenuItem());
      menu.add(new TableConvertAction(context, pos).createMenuItem());
      return menu;
   }

   /**
    * Get the menu of a column.
    */
   protected JPopupMenu getColumnMenu(int c) {
      ColumnInfo col = (ColumnInfo) cinfo.getItem(c);
      JPopupMenu menu = new JPopupMenu();
      menu.add(new SortColumnAction(context, col).createMenuItem());
      menu.add(new ColumnTypeAction(context).createMenuItem());
      menu.add(new SetVisibilityAction(context).createMenuItem());
      menu.add(new ValueRangeAction(context, getName(), col).createMenuItem());
      menu.add(new TableDataOptionAction(context, col).createMenuItem());
      menu.addSeparator();
      menu.add(new InsertColumnAction(context, c).createMenuItem());
      menu.add(new DeleteColumnAction(context).createMenuItem());
      return menu;
   }

   protected AnalyzerAction[] getActions() {
      AnalyzerAction update = getAutoUpdateAction();
      List list = new ArrayList();
      list.add(new ConditionAction(context, getName()));
      list.add(new ExpressionAction(context, getName()));

      if(update != null) {
         list.add(update);
      }

      return (AnalyzerAction[]) list.toArray(new AnalyzerAction[list.size()]);
   }

   protected ImageIcon getTitleIcon() {
      return new ImageIcon(getClass().getResource(
         "/fendato/report/design/composition/images/ws-table.gif"));
   }

   /**
    * Create the cell of a data row.
    */
   protected CellComponent createCellComponent(int r, int c) {
      return new DataCellComponent(r, c);
   }

   /**
    * Add the title, the header and the data cells and, when the rows don't
    * fit, the scroll bar.
    */
   protected void addComponents(List list) {
      super.addComponents(list);

      if(isIconized()) {
         return;
      }

      Point pos = getPosition();
      Point cpos = getContentPosition();
      int cols = Math.min(cinfo.size(), getSize().width - cpos.x);
      int rows = Math.max(0, getSize().height - cpos.y - 1);
      int y0 = getHeight(pos.y, pos.y + cpos.y);
      int hh = context.getRowHeight(pos.y + cpos.y);
      int width = getWidth(pos.x, pos.x + getSize().width);
      scrollable = getRowCount() > rows;
      int barw = scrollable ? 14 : 0;
      datacomps = new ArrayList();
      headers = new ArrayList();

      for(int c = 0; c < cols; c++) {
         final int col = c;
         int x = getWidth(pos.x, pos.x + cpos.x + c);
         int w = context.getColWidth(pos.x + cpos.x + c);
         final CellComponent header = new CellComponent(
            ((ColumnInfo) cinfo.getItem(c)).getName(), CellComponent.H_CENTER) {
            protected Color getTextColor() {
               return selectedCols.contains(cinfo.getItem(col)) ? Color.blue :
                  ((ColumnInfo) cinfo.getItem(col)).isVisible() ? Color.black : Color.gray;
            }

            protected boolean isBordered() {
               return true;
            }
         };
         header.setBounds(x, y0, Math.min(w, width - barw - x), hh);
         header.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
               selectColumn(col, e.isControlDown());

               // the column's menu, not the table's
               if(SwingUtilities.isRightMouseButton(e)) {
                  getColumnMenu(col).show(header, e.getX(), e.getY());
                  e.consume();
               }
            }
         });
         DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
            header, DnDConstants.ACTION_COPY_OR_MOVE, new DragGestureListener() {
               public void dragGestureRecognized(DragGestureEvent dge) {
                  if(!selectedCols.contains(cinfo.getItem(col))) {
                     selectColumn(col, false);
                  }

                  dge.startDrag(DragSource.DefaultCopyDrop, new TableColumns(
                     getName(), (ColumnInfo[]) selectedCols.toArray(
                     new ColumnInfo[selectedCols.size()])));
               }
            });
         headers.add(header);
         add(header);

         int y = y0 + hh;

         for(int r = 0; r < rows; r++) {
            int rh = context.getRowHeight(pos.y + cpos.y + 1 + r);
            CellComponent cell = createCellComponent(r, c);
            cell.setBounds(x, y, Math.min(w, width - barw - x), rh);
            datacomps.add(cell);
            y += rh;
         }
      }

      // cells are kept row by row
      List sorted = new ArrayList();

      for(int r = 0; r < rows; r++) {
         for(int c = 0; c < cols; c++) {
            sorted.add(datacomps.get(c * rows + r));
         }
      }

      datacomps = sorted;

      for(int i = 0; i < datacomps.size(); i++) {
         add((Component) datacomps.get(i));
      }

      if(scrollable) {
         bar = new JScrollBar(JScrollBar.VERTICAL, Math.min(current,
            Math.max(0, getRowCount() - rows)), rows, 0, getRowCount());
         bar.setBounds(width - barw, y0 + hh, barw,
            getHeight(pos.y + cpos.y + 1, pos.y + getSize().height));
         bar.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
               if(e.getValue() != current) {
                  paintData(e.getValue());
               }
            }
         });
         add(bar);
      }
      else {
         // the rows fit: a bar at the top that is not shown, as an editor scrolls it
         bar = new JScrollBar(JScrollBar.VERTICAL, 0, rows, 0, rows);
         current = 0;
      }

      paintData(current);
   }

   private void selectColumn(int col, boolean append) {
      Object column = cinfo.getItem(col);

      if(!append) {
         selectedCols.clear();
      }

      if(selectedCols.contains(column)) {
         selectedCols.remove(column);
      }
      else {
         selectedCols.add(column);
      }

      context.setSelectedObject(this, false);
      repaint();
   }

   /**
    * Check if a mouse event is over the scroll bar.
    */
   protected boolean inScrollArea(MouseEvent e) {
      return bar != null && e.getX() > getWidth() - bar.getWidth();
   }

   /**
    * Show the rows from the offset in the data cells.
    */
   protected synchronized void paintData(int offset) {
      current = offset;

      for(int i = 0; i < datacomps.size(); i++) {
         DataCellComponent cell = (DataCellComponent) datacomps.get(i);
         cell.setData(model == null ? "" :
            model.getValueAt(cell.getRow() + current, cell.getColumn()));
      }

      repaint();
   }

   /**
    * Stop the editing of a cell.
    */
   public void stopEditing() {
   }

   public void setSelected(boolean selected) {
      if(!selected) {
         selectedCols.clear();
      }

      super.setSelected(selected);
   }

   private ActionListener modelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         int rows = Math.max(0, getSize().height - getContentPosition().y - 1);

         // a row count that no longer fits needs the scroll bar
         if((getRowCount() > rows) != scrollable && datacomps.size() > 0) {
            refresh();
         }
         else {
            paintData(current);
         }
      }
   };

   protected ItemList cinfo = new ItemList();
   protected List datacomps = new ArrayList();
   protected JScrollBar bar;
   protected int current;
   protected int scrollPos;
   protected boolean scrollable;
   private List headers = new ArrayList();
   private List selectedCols = new ArrayList();
   private AssetTableModel model;
   private String parentTable;
}
