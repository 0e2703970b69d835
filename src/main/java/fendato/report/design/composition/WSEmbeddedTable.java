/*
 * Presents a worksheet data table whose cells in non-expression columns can be edited in place,
 * and whose rows can be inserted or deleted from a per-cell popup menu. A press on such a cell
 * opens one shared ValueEditor inside it through addEditor, and pos records the visible column and
 * row being edited. When the editor reports a value, propertyChange fires an edit event to the
 * context with the row shifted by the scroll offset current, then moves the editor down or right.
 * Cells are found in datacomps at index row times column count plus column. Repainting, selection
 * changes and presses in the scroll-bar strip close or hide the editor.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.DeleteDataEvent;
import fendato.report.composition.event.EditTableDataOverEvent;
import fendato.report.composition.event.InsertDataEvent;
import fendato.report.design.composition.action.ImportCSVAction;
import fendato.report.design.composition.action.PreviewAction;
import fendato.report.design.composition.action.TableAggregateAction;
import fendato.report.design.composition.action.TableDataModeAction;
import fendato.report.design.composition.action.TableMirrorAction;
import fendato.report.design.composition.action.TablePropertyAction;
import fendato.report.design.composition.action.TableRotateAction;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.util.Tool;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class WSEmbeddedTable extends WSDataTable {
   public WSEmbeddedTable(WSAssemblyInfo info, WSContext context, boolean design) {
      super(info, context, design);
   }

   /**
    * Create cell component for the specified position.
    * @param r the specified row.
    * @param c the specified column.
    */
   protected CellComponent createCellComponent(int r, int c) {
      // Only EmbeddedDataCellComponent cells register the editing mouse listeners, so expression
      // columns keep the superclass cell and never open the editor.
      if(!isColumnEditable(c)) {
         return super.createCellComponent(r, c);
      }

      return new EmbeddedDataCellComponent(r, c);
   }

   /**
    * Check if a column is editable or not.
    */
   private boolean isColumnEditable(int c) {
      ColumnInfo ccol = (ColumnInfo) cinfo.getItem(c);
      // A column is editable only when its column reference is not an expression; the cast assumes
      // each item of cinfo is a ColumnInfo.
      return !ccol.getColumnRef().isExpression();
   }

   protected JPopupMenu getPopupMenu() {
      JPopupMenu popup = getBasePopupMenu();
      // The rotate and mirror actions receive the table position shifted one unit to the right.
      Point pos = new Point(getPosition().x + 1, getPosition().y);

      popup.addSeparator();
      popup.add(new TablePropertyAction(
         context).createMenuItem());
      popup.add(new ImportCSVAction(context).createMenuItem());
      popup.add(new PreviewAction(context.getAnalyzerContext()).createMenuItem());
      popup.addSeparator();
      popup.add(new TableAggregateAction(context).createMenuItem());
      popup.add(new TableDataModeAction(context, getName(),
         getDataModeTip(), null).createMenuItem());
      popup.add(new TableRotateAction(context, pos).createMenuItem());
      popup.add(new TableMirrorAction(context, pos).createMenuItem());
      return popup;
   }

   /**
    * Show the value editor in the specified cell, moving on to the next
    * editable cell (and wrapping to the top) when needed.
    */
   private void addEditor(final int r, final int c) {
      // Any open editor, in the worksheet and in this table, is closed first; placing the new
      // editor is deferred to run later on the Swing event thread.
      context.stopEditing();
      stopEditing();

      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            int nr = r, nc = c;
            boolean gotoTop = false;

            // A column past the last one wraps to column 0 of the next row, and a row past the
            // data (visible row plus current) wraps to row 0 and scrolls to the top. Example: 4
            // columns, current 10, 12 rows, r=1, c=4 gives nr=2, and since 2+10>=12, nr becomes 0.
            if(nc >= getColumnCount()) {
               nc = 0;
               nr++;

               if(nr + current >= getRowCount()) {
                  nr = 0;
                  gotoTop = true;
               }
            }

            // Skips expression columns from left to right with the same wrapping rules, stopping
            // at the first editable column.
            while(nc < getColumnCount() && !isColumnEditable(nc)) {
               nc++;

               if(nc >= getColumnCount()) {
                  nc = 0;
                  nr++;

                  if(nr + current >= getRowCount()) {
                     nr = 0;
                     gotoTop = true;
                  }

                  continue;
               }
            }

            // If the target row is still past the data, the next editable column to the right on
            // row 0 is used instead; if there is none, no editor is shown.
            if(nr + current >= getRowCount()) {
               int cc = -1;

               for(int i = nc + 1; i < getColumnCount(); i++) {
                  if(isColumnEditable(i)) {
                     cc = i;
                     break;
                  }
               }

               if(cc < 0) {
                  return;
               }

               nc = cc;
               nr = 0;
               gotoTop = true;
            }

            // Near the bottom of the visible area the editor stays one row up and the scroll bar
            // advances by one; a wrap instead resets the scroll bar to 0.
            if(nr >= getSize().height - 2) {
               nr--;
               bar.setValue(bar.getValue() + 1);
            }
            else if(gotoTop) {
               bar.setValue(0);
            }

            // Cells are stored row by row, so row 2, column 1 of a 4-column table is index 9; an
            // index beyond the created cells shows nothing.
            int index = nr * getColumnCount() + nc;

            if(index >= datacomps.size()) {
               return;
            }

            DataCellComponent cc = (DataCellComponent) datacomps.get(index);
            // When the column has a format, it becomes the editor tooltip; otherwise the tooltip
            // is cleared.
            String fmt = ((ColumnInfo) cinfo.getItem(nc)).getFormat();
            // pos holds the visible column as x and the visible row as y; propertyChange reads it
            // to locate the edited cell.
            pos = new Point(nc, nr);

            if(fmt != null && fmt.length() > 0) {
               editor.setToolTipText(fmt);
            }
            else {
               editor.setToolTipText(null);
            }

            // The editor starts with the cell's current data, reports back to this table through
            // propertyChange, and is added as a child that fills the cell.
            editor.showEditor(cc.getData());
            editor.setPropertyChangeListener(WSEmbeddedTable.this);
            editor.setBounds(0, 0, cc.getBounds().width, cc.getBounds().height);
            cc.add(editor);
            cc.revalidate();
            cc.repaint();
            editor.requestFocus();
         }
      });
   }

   public void propertyChange(PropertyChangeEvent evt) {
      super.propertyChange(evt);

      String evtName = evt.getPropertyName();

      // Only editor events, whose names begin with EDITOR_EVENT, are handled here; all other
      // properties go only to the superclass.
      if(!evtName.startsWith(EDITOR_EVENT)) {
         return;
      }

      // The new value is trimmed before the comparison, so adding only surrounding spaces fires no
      // edit event.
      String val = evt.getNewValue().toString().trim();
      String oval = evt.getOldValue().toString();

      if(pos != null) {
         // A changed value is sent with the data row set to visible row plus 1 plus current; for
         // example, visible row 2 with current 10 is sent as 13. scrollPos records current first.
         if(!Tool.equals(val, oval)) {
            scrollPos = current;
            context.fireAssetEvent(new EditTableDataOverEvent(getName(), val, new Point(
               pos.x, pos.y + 1 + current)));
         }

         final int index = pos.y * getColumnCount() + pos.x;

         if(index >= datacomps.size()) {
            return;
         }

         final DataCellComponent dcomp = (DataCellComponent) datacomps.get(index);
         // Suffixes on the event name tell whether to move down (NEXT_SUFFIX) or right
         // (RIGHT_SUFFIX) after this value.
         final boolean next = evtName.endsWith(ValueEditor.NEXT_SUFFIX);
         boolean right = evtName.endsWith(ValueEditor.RIGHT_SUFFIX);

         // If the cell's data differs from the entered value, the editor reopens on the same cell
         // instead of moving, and pos stays set.
         if((next || right) && !val.equals(dcomp.getData())) {
            addEditor(pos.y, pos.x);
            return;
         }

         // pos is cleared before moving, so the stopEditing call inside addEditor only hides the
         // editor instead of calling editor.stopEditing again.
         Point t = pos;
         pos = null;

         if(next) {
            addEditor(t.y + 1, t.x);
         }
         else if(right) {
            addEditor(t.y, t.x + 1);
         }
      }
   }

   /**
    * Set the table selected or not.
    * @param selected the specified selected value.
    */
   public void setSelected(boolean selected) {
      super.setSelected(selected);
      // Any change of selection closes the editor.
      stopEditing();
   }

   /**
    * Check if in scroll area.
    */
   protected boolean inScrollArea(MouseEvent e) {
      // Without a scroll bar there is no scroll area.
      if(bar == null) {
         return false;
      }

      // A press inside the scroll-bar strip, between its left edge and two units from the right
      // border, detaches the cell listeners and hides the editor, so presses on cells no longer
      // open it.
      if(scrollable && e.getX() > getBounds().width - bar.getBounds().width &&
         e.getX() < getBounds().width - 2)
      {
         for(int i = 0; i < datacomps.size(); i++) {
            DataCellComponent dcomp = (DataCellComponent) datacomps.get(i);
            dcomp.removeMouseListener(ccListener);
            dcomp.removeMouseMotionListener(ccMotionListener);
         }

         editor.hideEditor();
      }
      else {
         // Otherwise listeners are removed from every cell and added back only to editable cells,
         // which keeps each such cell at a single registration of each listener.
         for(int i = 0; i < datacomps.size(); i++) {
            DataCellComponent dcomp = (DataCellComponent) datacomps.get(i);
            dcomp.removeMouseListener(ccListener);
            dcomp.removeMouseMotionListener(ccMotionListener);

            if(dcomp instanceof EmbeddedDataCellComponent) {
               dcomp.addMouseListener(ccListener);
               dcomp.addMouseMotionListener(ccMotionListener);
            }
         }
      }

      // The result depends only on the press position, even when the table is not scrollable.
      return e.getX() > getBounds().width - bar.getBounds().width &&
         e.getX() < getBounds().width - 2;
   }

   protected ImageIcon getTitleIcon() {
      return new ImageIcon(
         getClass().getResource("/fendato/report/design/composition/images/object_embedded_table.gif"));
   }

   public void stopEditing() {
      // While a cell is being edited (pos set) the editor is asked to stop; otherwise a visible
      // editor is only hidden.
      if(editor.isVisible()) {
         if(pos != null) {
            editor.stopEditing();
         }
         else {
            editor.hideEditor();
         }
      }
   }

   /*
    * Cell component.
    */
   protected class EmbeddedDataCellComponent extends DataCellComponent {
      /**
       * Built on the first request and reused afterwards for this cell.
       */
      private JPopupMenu dataMenu;

      public EmbeddedDataCellComponent(int row, int col) {
         super(row, col);

         this.addMouseListener(ccListener);
         this.addMouseMotionListener(ccMotionListener);
      }

      private void showPopupMenu(MouseEvent evt) {
         JPopupMenu popup = getPopupMenu();

         // A menu is shown only for rows whose visible index is below the table's row count.
         if(popup != null && row < WSEmbeddedTable.this.getRowCount()) {
            popup.show(this, evt.getX(), evt.getY());
         }
      }

      protected JPopupMenu getPopupMenu() {
         if(dataMenu != null) {
            return dataMenu;
         }

         dataMenu = new JPopupMenu();

         JMenuItem insertItem = new JMenuItem(catalog.getString("Insert Row"));
         JMenuItem deleteItem = new JMenuItem(catalog.getString("Delete Row"));

         insertItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               // The target data row is the visible row plus the scroll offset current; for
               // example, row 3 with current 20 targets row 23.
               context.fireAssetEvent(new InsertDataEvent(WSEmbeddedTable.this.getName(), "row",
                  getRow() + current));
            }
         });

         deleteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               context.fireAssetEvent(new DeleteDataEvent(WSEmbeddedTable.this.getName(), "row",
                  getRow() + current));
            }
         });

         dataMenu.add(insertItem);
         dataMenu.add(deleteItem);
         return dataMenu;
      }
   }

   MouseListener ccListener = new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
         DataCellComponent cc = (DataCellComponent) evt.getSource();

         // ignore cells that already hold the editor
         if(cc.getComponentCount() == 0) {
            // A right press stops the editor and shows the row menu of the cell at the same index
            // in datacomps; a left press on a cell with data opens the editor in that cell.
            if(SwingUtilities.isRightMouseButton(evt)) {
               editor.stopEditing();
               int index = cc.getRow() * getColumnCount() + cc.getColumn();

               if(index < datacomps.size()) {
                  ((EmbeddedDataCellComponent) datacomps.get(index)).
                     showPopupMenu(evt);
               }
            }
            else if(cc.containsData()) {
               addEditor(((DataCellComponent) evt.getSource()).getRow(),
                  ((DataCellComponent) evt.getSource()).getColumn());
               revalidate();
               repaint();
            }

            // The press is consumed, so later listeners that check isConsumed skip it.
            evt.consume();
         }
      }

      public void mouseReleased(MouseEvent evt) {
      }
   };

   MouseMotionListener ccMotionListener = new MouseMotionListener() {
      public void mouseMoved(MouseEvent evt) {
         // Moving over a cell restores the default cursor.
         setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }

      public void mouseDragged(MouseEvent evt) {
      }
   };

   protected synchronized void paintData(int offset) {
      // The editor closes before rows are redrawn at the new offset, so an open editor does not
      // remain over redrawn rows.
      stopEditing();
      super.paintData(offset);
   }

   /**
    * One editor instance is shared by all cells and moved between them by addEditor.
    */
   private ValueEditor editor = new ValueEditor(EDITOR_EVENT);
   private Point pos;
   /**
    * Prefix of the editor's event names; propertyChange ignores events that do not start with it.
    */
   private static final String EDITOR_EVENT = "__value";
}
