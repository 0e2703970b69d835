/*
 * Draws one table of a partition diagram as a Swing box: a title label over a panel of column
 * labels, sized to the current zoom and capped in height, with a vertical scroll bar that shows
 * only while the mouse is over the columns. Title and column mouse events are re-sent to client
 * listeners with coordinates moved into the box. In an editable box, column presses select a
 * single column and notify item listeners, while popup menus, drag-and-drop between column labels
 * and a two-step "Add Relationship" mode shared through thread-local fields become partition
 * change events for table removal, aliasing, properties and new relationships. Sizing follows a
 * fixed order: recalculateSize derives fonts and preferred sizes, then validate places the
 * children and creates or removes the scroll bar.
 */
package fendato.uql.erm.gui;

import fendato.report.ReportLog;
import fendato.uql.erm.XPartition;
import fendato.uql.erm.XRelationship;
import fendato.uql.util.rgraph.TableNode;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;

/**
 * Table box within a partition, showing the table name and its columns.
 */
public class PartitionTable extends JComponent implements ItemSelectable {
   static final int SUBSELECTION = 4;

   /**
    * Create a partition table box.
    * @param font the font to display the text in the table.
    * @param partition the partition the table belongs to.
    */
   public PartitionTable(TableNode tableNode, Font font,
                         XPartition partition)
   {
      // Delegates with editable set to true, so the box gets its menus, drag-and-drop and listener
      // sets.
      this(tableNode, font, true, partition);
   }

   /**
    * Create a table box.
    * @param editable <tt>true</tt> if the table box allows the user to drag
    * and drop to create relationships.
    * @param font the font to display the text in the table.
    * @param partition the partition the table belongs to.
    */
   public PartitionTable(TableNode tableNode, Font font, boolean editable,
                         XPartition partition)
   {
      // Calls the superclass setFont because the overriding setFont uses the title label and
      // column pane, neither of which exists yet.
      super.setFont(font);
      tableName = tableNode.getName();
      this.tableNode = tableNode;
      tableType = tableNode.getType();
      baseFont = font;
      currFont = baseFont;
      catalog = Catalog.getCatalog();
      this.editable = editable;

      // The item and partition change listener sets are created only here, for editable boxes; a
      // read-only box keeps them null.
      if(editable) {
         itemListeners = new LinkedHashSet();
         partitionChangeListeners = new LinkedHashSet();
      }

      // Must run before the title label is built: it sets the alias and autoAlias flags that
      // getTitleText and getTitleFont read below, and it skips its own font update while titleLB
      // is still null.
      setPartition(partition);
      setBackground(COLUMN_BG);
      setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
      // With no layout manager, the children are placed by hand in validate.
      setLayout(null);
      pane = new TablePane();
      pane.setLayout(paneLayout = new TableLayout(this));
      add(pane);

      DragSource dragSource = null;

      // Only editable boxes get the table menu (delete, alias, properties), the column menu (add
      // relationship) and a drag source.
      if(editable) {
         popupMenu = new JPopupMenu();
         JMenuItem mi = new JMenuItem(catalog.getString("Delete Table"));
         mi.addActionListener(deleteTableListener);
         popupMenu.add(mi);
         mi = new JMenuItem(catalog.getString("Create Alias"));
         mi.addActionListener(createAliasListener);
         popupMenu.add(mi);
         popupMenu.addSeparator();
         mi = new JMenuItem(catalog.getString("Properties"));
         mi.addActionListener(propertiesListener);
         popupMenu.add(mi);

         columnMenu = new JPopupMenu();
         mi = new JMenuItem(catalog.getString("Add Relationship"));
         mi.addActionListener(addRelationshipListener);
         columnMenu.add(mi);

         dragSource = new DragSource();
      }

      int height = 0;

      titleLB = new JLabel(getTitleText());
      titleLB.setOpaque(true);
      titleLB.setBackground(TITLE_BG);
      titleLB.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      titleLB.setFont(getTitleFont(currFont));
      add(titleLB);
      titleLB.setLocation(1, 1);

      Dimension tLBSize = titleLB.getPreferredSize();
      height += tLBSize.height;
      prefWidth = tLBSize.width + 12;

      // fire the mouse event of title label
      titleLB.addMouseListener(mouseListenerProxy);
      titleLB.addMouseMotionListener(mouseMotionListenerProxy);
      // The pane shows the scroll bar on mouse entry and hides it on exit, as do the column labels
      // through mouseListener and the scroll bar itself.
      pane.addMouseListener(new ScrollBarVisibleMouseListener());

      for(int i = 0; i < tableNode.getColumnCount(); i++) {
         JLabel lb = new JLabel(tableNode.getColumn(i));
         lb.setOpaque(true);
         lb.setBackground(COLUMN_BG);
         lb.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
         lb.setFont(font);
         pane.add(lb);

         Dimension d = lb.getPreferredSize();
         height += d.height;
         // Column labels get mouseListener, not the proxy, so a press can complete a pending
         // relationship or select the column before it is forwarded.
         lb.addMouseListener(mouseListener);

         // Each column label is both a link drag source and a drop target, so dragging one column
         // onto another creates a relationship.
         if(editable) {
            dragSource.createDefaultDragGestureRecognizer(
               lb, DnDConstants.ACTION_LINK, dragGestureListener);
            new DropTarget(lb, dropTargetListener);
         }
      }

      // recalculateSize must come before validate, which reads prefWidth, prefHeight and
      // maxHeight.
      recalculateSize();
      validate();
   }

   /**
    * Get the table name.
    * @return the table name.
    */
   public String getTableName() {
      return tableName;
   }

   /**
    * Get the table type.
    * @return the table type.
    */
   public String getTableType() {
      return tableType;
   }

   /**
    * Get the table node.
    */
   public TableNode getTableNode() {
      return tableNode;
   }

   /**
    * Get the x partition the table belongs to.
    */
   public XPartition getPartition() {
      return partition;
   }

   /**
    * Set the x partition the table belongs to.
    */
   public void setPartition(XPartition x) {
      partition = x;

      // Flags change only when both partition and tableName are set. Alias takes precedence: a
      // table found by getAliasTable is never also flagged as auto alias.
      if(partition != null && tableName != null) {
         alias = false;
         autoAlias = false;

         if(partition.getAliasTable(tableName) != null) {
            alias = true;
         }
         else if(partition.getAutoAlias(tableName) != null) {
            autoAlias = true;
         }

         if(titleLB != null) {
            titleLB.setFont(getTitleFont(currFont));
         }
      }
   }

   /**
    * Get the preferred size of the table box.
    */
   public Dimension getPreferredSize() {
      // Width and height come from recalculateSize; prefHeight may be lower than the full content
      // height kept in maxHeight.
      return new Dimension(prefWidth, prefHeight);
   }

   /**
    * Set font of the table box.
    */
   public void setFont(Font font) {
      // The fonts set here are replaced by recalculateSize, which rescales the new base font by
      // the current zoom; storing baseFont is what makes the change last across later zooms.
      titleLB.setFont(getTitleFont(font));

      for(int i = 0; i < pane.getComponentCount(); i++) {
         pane.getComponent(i).setFont(font);
      }

      baseFont = font;
      super.setFont(font);
      recalculateSize();
      validate();
   }

   /**
    * Check if the table is selected.
    */
   public boolean isSelected() {
      return selected;
   }

   /**
    * Set the selection of the table.
    */
   public void setSelected(boolean val) {
      // No-op when the state is unchanged, so repaint runs only on a real change.
      if(selected != val) {
         selected = val;

         if(val) {
            titleLB.setBackground(SEL_TITLE_BG);
            titleLB.setForeground(Color.white);
         }
         else {
            titleLB.setBackground(TITLE_BG);
            titleLB.setForeground(Color.black);

            // Deselecting the table also deselects its column, which fires a DESELECTED item
            // event.
            if(selectedColumn != null) {
               setColumnSelected(selectedColumn, false);
            }
         }

         repaint();
      }
   }

   /**
    * Check if the specified is column is selected.
    */
   public boolean isColumnSelected(String col) {
      // Compares col to the stored name, so with nothing selected the result is false.
      return col.equals(selectedColumn);
   }

   /**
    * Set the selection state of a column. Only one column can be selected at
    * any time.
    * @param col specified column's name.
    * @param val <tt>true</tt> to select, <tt>false</tt> to deselect.
    */
   public void setColumnSelected(String col, boolean val) {
      // The update runs only when selecting with nothing selected, selecting a different column,
      // or deselecting the current column; reselecting the current column or deselecting some
      // other column does nothing and fires no event.
      if((selectedColumn == null && val) ||
         (!col.equals(selectedColumn) && val) ||
         (col.equals(selectedColumn) && !val))
      {
         if(selectedColumn != null) {
            pane.getComponent(selectedColumnIndex).setBackground(COLUMN_BG);
         }

         // The previous selection is cleared before the lookup, so for an unknown name the method
         // throws with no column selected and no event fired.
         selectedColumnIndex = -1;
         selectedColumn = null;

         if(val) {
            // Finds the label by exact text; with duplicate names the first match wins.
            for(int i = 0; i < pane.getComponentCount(); i++) {
               String str = ((JLabel) pane.getComponent(i)).getText();

               if(str.equals(col)) {
                  selectedColumnIndex = i;
                  selectedColumn = str;
                  break;
               }
            }

            if(selectedColumn != null) {
               pane.getComponent(selectedColumnIndex).setBackground(
                  SEL_COLUMN_BG);
            }
            else {
               throw new IllegalArgumentException("Column not found: " + col);
            }
         }

         repaint();
         // Fires with the col argument and val, so a switch from column A to B sends one SELECTED
         // event for B and no DESELECTED event for A.
         fireItemStateChanged(col, val);
      }
   }

   /**
    * Get the selected column.
    * @return the name of the selected column, <tt>null</tt> if none selected.
    */
   public String getSelectedColumn() {
      return selectedColumn;
   }

   /**
    * Get the connection point for the specified column/side.
    */
   public Point getConnectionPoint(String col, boolean leftSide) {
      // Returns null when no label has the given text. The point is in the parent's coordinates
      // because it starts from this box's bounds; x is the box's left or right border edge.
      Point p = null;

      for(int i = 0; i < pane.getComponentCount(); i++) {
         JLabel lb = (JLabel) pane.getComponent(i);

         if(lb.getText().equals(col)) {
            // Worked example for y: box at y 100, pane at y 20 with height 300; a label scrolled
            // to y -40 and 20 high gives max(0, -40) + 10 = 10, so y 130; a label at y 500 gives
            // min(510, 300) = 300, so y 420 at the pane's bottom.
            Rectangle bounds = getBounds();
            Rectangle pbounds = pane.getBounds();
            Rectangle lbounds = lb.getBounds();
            p = new Point();

            if(leftSide) {
               p.x = bounds.x;
            }
            else {
               p.x = bounds.x + bounds.width;
            }

            // keep the point within the visible part of the column pane
            p.y = bounds.y + pbounds.y +
               Math.min(Math.max(0, lbounds.y) + lbounds.height / 2,
               pbounds.height);
            break;
         }
      }

      return p;
   }

   /**
    * Set the zoom ratio.
    */
   public void zoom(double r) {
      // Fonts and sizes are rederived from baseFont, so zooms are absolute, not cumulative:
      // zoom(2) then zoom(1.5) gives 1.5 times the base size.
      zoomRatio = r;
      recalculateSize();
      validate();
   }

   /**
    * Recalculate the table box preferred size.
    */
   private void recalculateSize() {
      int height = 0;

      // Scaling the base font through the transform multiplies its size by zoomRatio, e.g. a
      // 12-point base at 1.5 draws at 18 points.
      AffineTransform transform = new AffineTransform();
      transform.scale(zoomRatio, zoomRatio);
      currFont = baseFont.deriveFont(transform);
      titleLB.setFont(getTitleFont(currFont));

      Dimension tLBSize = titleLB.getPreferredSize();
      height += tLBSize.height;
      prefWidth = tLBSize.width;

      // Width is the widest of the title and column labels; height sums every label, so maxHeight
      // is the height needed with no scrolling.
      for(int i = 0; i < pane.getComponentCount(); i++) {
         JLabel lb = (JLabel) pane.getComponent(i);
         lb.setFont(currFont);

         Dimension d = lb.getPreferredSize();
         prefWidth = Math.max(prefWidth, d.width);
         height += d.height;
      }

      // The extra 2 pixels cover the 1-pixel line border on each side.
      maxHeight = height + 2;
      prefWidth += 2;

      Frame frame = Common2D.findFrame(this);
      Dimension size = null;

      // When Common2D.findFrame finds no enclosing frame, the screen size caps the height instead.
      if(frame == null) {
         Toolkit toolkit = Toolkit.getDefaultToolkit();
         size = toolkit.getScreenSize();
      }
      else {
         size = frame.getSize();
      }

      // Caps the box at 200 pixels less than the frame or screen height, but never below 200
      // unless the content is shorter: 1000 pixels of content in a 900-pixel frame gives min(1000,
      // max(200, 700)) = 700; in a 300-pixel frame it gives min(1000, 200) = 200.
      prefHeight = Math.min(maxHeight, Math.max(200, size.height - 200));
   }

   /**
    * Revalidate the table box.
    */
   public void validate() {
      Dimension tLBSize = titleLB.getPreferredSize();

      // use the height stored in the partition if there is one
      Rectangle bounds = partition.getBounds(tableName);
      // A stored height is unzoomed, so it is multiplied by zoomRatio: a stored 150 at zoom 2
      // gives 300. A height of 0 or less means none was stored and prefHeight is used.
      int newHeight = bounds.height > 0 ?
         (int) (bounds.height * zoomRatio) : prefHeight;

      // The title and pane are inset by 1 pixel and narrowed by 2 so the line border stays
      // visible; the pane takes the height left under the title.
      titleLB.setSize(prefWidth - 2, tLBSize.height);
      pane.setLocation(1, tLBSize.height + 1);
      pane.setSize(prefWidth - 2, newHeight - tLBSize.height - 2);

      // A box shorter than its content gets a scroll bar ranging from 0 to maxHeight with
      // newHeight visible, so the bar value is a pixel offset into the columns.
      if(newHeight < maxHeight) {
         if(scrollBar == null) {
            scrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, newHeight, 0,
               maxHeight);
            add(scrollBar);

            scrollBar.addMouseListener(new ScrollBarVisibleMouseListener());
            scrollBar.addAdjustmentListener(scrollListener);
         }
         else {
            scrollBar.setVisibleAmount(newHeight);
            scrollBar.setMaximum(maxHeight);
         }

         Dimension sSize = scrollBar.getPreferredSize();
         // The bar starts hidden and is shown only by ScrollBarVisibleMouseListener while the
         // mouse is over the pane, bar or a column; it sits along the right edge below the title.
         scrollBar.setVisible(false);
         scrollBar.setLocation(prefWidth - sSize.width - 1, tLBSize.height);
         scrollBar.setSize(sSize.width, pane.getSize().height);
      }
      else if(scrollBar != null) {
         // Once the full content fits, offset 0 is passed to the layout before the bar is removed,
         // so no columns stay shifted out of view.
         paneLayout.scrollTo(pane, 0);
         remove(scrollBar);
         scrollBar = null;
      }
   }

   /**
    * Used by the pane, the scroll bar and, through mouseListener, the column labels to show the
    * bar on entry and hide it on exit.
    */
   private class ScrollBarVisibleMouseListener extends MouseAdapter {
      public void mouseEntered(MouseEvent e) {
         setScrollBarVisible(true);
      }

      public void mouseExited(MouseEvent e) {
         setScrollBarVisible(false);
      }
   }

   /**
    * Make the scroll bar visible or invisible.
    */
   private void setScrollBarVisible(boolean val) {
      // Without a scroll bar the box fits its content and nothing changes.
      if(scrollBar != null) {
         scrollBar.setVisible(val);

         Dimension bSize = scrollBar.getSize();
         Dimension pSize = pane.getSize();
         // While the bar shows, the pane is narrowed by its width so the bar does not cover column
         // text; hiding it restores the full inner width.
         pane.setSize(val ?
            (prefWidth - bSize.width - 2) : (prefWidth - 2), pSize.height);
      }
   }

   /**
    * Scroll bar listener to proxy the content panel.
    */
   private AdjustmentListener scrollListener = new AdjustmentListener() {
      // Moves the column labels by the bar's value through the pane layout.
      public void adjustmentValueChanged(AdjustmentEvent e) {
         paneLayout.scrollTo(pane, scrollBar.getValue());

         if(getParent() != null) {
            // forcing repaint to avoid bad rendering
            getParent().repaint(500);
         }
      }
   };

   /**
    * Get the title string.
    */
   private String getTitleText() {
      // An auto-alias table is marked with a trailing asterisk; a plain or alias table shows its
      // bare name.
      return autoAlias ? tableName + "*" : tableName;
   }

   /**
    * Get the title font.
    */
   private Font getTitleFont(Font font) {
      Font titleFont = null;

      // Alias gives italic, auto alias gives bold italic, and alias wins if both flags are set.
      if(alias) {
         titleFont = font.deriveFont(Font.ITALIC);
      }
      else if(autoAlias) {
         titleFont = font.deriveFont(Font.ITALIC | Font.BOLD);
      }
      else {
         titleFont = font;
      }

      return titleFont;
   }

   /**
    * Paint the table box.
    */
   public void paint(Graphics g) {
      Color fg = g.getColor();

      // The alias state is re-read from the partition on every paint, so alias changes made
      // elsewhere show up on the next repaint with the matching title text and font.
      if(partition != null && titleLB != null) {
         boolean alia = partition.getAliasTable(tableName) != null;
         boolean autoAlia = partition.getAutoAlias(tableName) != null;

         if(alia != alias || autoAlia != autoAlias) {
            alias = alia;
            autoAlias = autoAlia;
            titleLB.setText(getTitleText());
            titleLB.setFont(getTitleFont(currFont));
         }
      }

      // fill the non-border area with background color
      g.setColor(getBackground());

      Rectangle bounds = getBounds();
      // Filling the whole area first covers spots no child paints, such as the strip left when the
      // pane is narrowed for the scroll bar.
      g.fillRect(0, 0, bounds.width, bounds.height);

      g.setColor(fg);

      super.paint(g);
      int x1 = 0;
      int x2 = bounds.width;
      // getBounds(bounds) reuses the rectangle for the title's bounds; x2 was read before it was
      // overwritten. The black line under the title is drawn after the children so it stays on
      // top.
      Rectangle tBounds = titleLB.getBounds(bounds);
      int y = tBounds.y + tBounds.height;

      g.setColor(Color.black);
      g.drawLine(x1, y, x2, y);
      g.setColor(fg);
   }

   /**
    * Add the item listener.
    * @param listener the item listener to add.
    */
   public void addItemListener(ItemListener listener) {
      // Adds to the ordered set that fireItemStateChanged walks; a LinkedHashSet keeps
      // registration order and ignores duplicates.
      itemListeners.add(listener);
   }

   /**
    * Remove the item listener from the table box.
    * @param listener the item listener to remove.
    */
   public void removeItemListener(ItemListener listener) {
      itemListeners.remove(listener);
   }

   /**
    * Get the object selected on the table box.
    * @return the object selected, only one object may be selected at a time.
    */
   public Object[] getSelectedObjects() {
      // Returns null when no column is selected, otherwise a one-element array holding the column
      // name.
      Object[] selected = null;

      if(selectedColumn != null) {
         selected = new Object[] {selectedColumn};
      }

      return selected;
   }

   /**
    * Fire the item state changed event.
    * @param column the column whose state changed.
    * @param selected <tt>true</tt> if the item is selected,
    * <tt>false<tt> otherwise.
    */
   private void fireItemStateChanged(String column, boolean selected) {
      // The event is built lazily on the first listener and shared by all of them, so with no
      // listeners nothing is created.
      ItemEvent event = null;
      Iterator iterator = itemListeners.iterator();

      while(iterator.hasNext()) {
         if(event == null) {
            int state = selected ?
               ItemEvent.SELECTED : ItemEvent.DESELECTED;
            event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
               column, state);
         }

         ((ItemListener) iterator.next()).itemStateChanged(event);
      }
   }

   /**
    * Add a mouse listener.
    */
   public void addMouseListener(MouseListener l) {
      // Client listeners are kept in this box's own multicaster chain instead of being registered
      // with the component; they receive events only through the proxies, which re-target them to
      // this box.
      clientMouseListener = AWTEventMulticaster.add(clientMouseListener, l);
   }

   /**
    * Remove a mouse listener.
    */
   public void removeMouseListener(MouseListener l) {
      clientMouseListener = AWTEventMulticaster.remove(clientMouseListener, l);
   }

   /**
    * Add a mouse motion listener.
    */
   public void addMouseMotionListener(MouseMotionListener l) {
      clientMouseMotionListener = AWTEventMulticaster.add(
         clientMouseMotionListener, l);
   }

   /**
    * Remove a mouse motion listener.
    */
   public void removeMouseMotionListener(MouseMotionListener l) {
      clientMouseMotionListener = AWTEventMulticaster.remove(
         clientMouseMotionListener, l);
   }

   /**
    * Get the mouse event to feed to registered mouse/mouse motion listeners.
    */
   private MouseEvent getForwardedMouseEvent(MouseEvent val) {
      // Shifts the point by the source's location in its parent: a press at (10, 5) on the title
      // label at (1, 1) is forwarded as (11, 6). The new event has this box as source and keeps
      // the ID, time, modifiers, click count, popup flag and button.
      Component src = (Component) val.getSource();
      Point offset = src.getLocation();
      int x = val.getX() + offset.x;
      int y = val.getY() + offset.y;
      return new MouseEvent(this, val.getID(), val.getWhen(),
         val.getModifiersEx(), x, y, val.getClickCount(), val.isPopupTrigger(),
         val.getButton());
   }

   /**
    * Add a partition change listener.
    */
   public void addPartitionChangeListener(PartitionChangeListener l) {
      // Like itemListeners, this set exists only in editable boxes.
      partitionChangeListeners.add(l);
   }

   /**
    * Remove a partition change listener.
    */
   public void removePartitionChangeListener(PartitionChangeListener l) {
      partitionChangeListeners.remove(l);
   }

   /**
    * Fire the relationship added event.
    * @param ltable table in the left side of the relationship.
    * @param lcol column in the left side of the relationship.
    * @param rcol column of this table in the right side of the relationship.
    */
   private void fireRelationshipCreated(String ltable, String lcol, String rcol) {
      // a table can't be joined with itself
      if(ltable.equals(tableName)) {
         // The user is told with a dialog and no event is fired.
         GuiTool.showMessageDialog(this,
            catalog.getString("designer.binding.selfjoin"));
         return;
      }

      // The relationship is built only when a listener exists; the dragged or head table becomes
      // the left side and this table the right, joined with "=".
      PartitionChangeEvent event = null;
      Iterator iterator = partitionChangeListeners.iterator();

      while(iterator.hasNext()) {
         if(event == null) {
            XRelationship rel = new XRelationship(ltable, lcol, tableName,
               rcol, "=");
            event = new PartitionChangeEvent(this, rel);
         }

         ((PartitionChangeListener) iterator.next()).relationshipAdded(event);
      }
   }

   /**
    * Fire the table removed event.
    */
   private void fireTableRemoved() {
      // Same lazy single-event pattern as fireItemStateChanged, carrying this table's name;
      // fireAliasAdded and fireTablePropertiesChanged follow it with a different listener method.
      PartitionChangeEvent event = null;
      Iterator iterator = partitionChangeListeners.iterator();

      while(iterator.hasNext()) {
         if(event == null) {
            event = new PartitionChangeEvent(this, tableName);
         }

         ((PartitionChangeListener) iterator.next()).tableRemoved(event);
      }
   }

   /**
    * Fire the alias added event.
    */
   private void fireAliasAdded() {
      PartitionChangeEvent event = null;
      Iterator iterator = partitionChangeListeners.iterator();

      while(iterator.hasNext()) {
         if(event == null) {
            event = new PartitionChangeEvent(this, tableName);
         }

         ((PartitionChangeListener) iterator.next()).aliasAdded(event);
      }
   }

   /**
    * Fire the table properties changed event.
    */
   private void fireTablePropertiesChanged() {
      PartitionChangeEvent event = null;
      Iterator iterator = partitionChangeListeners.iterator();

      while(iterator.hasNext()) {
         if(event == null) {
            event = new PartitionChangeEvent(this, tableName);
         }

         ((PartitionChangeListener) iterator.next()).tablePropertiesChanged(
            event);
      }
   }

   public String toString() {
      return "PartitionTable[" + tableName + "]";
   }

   /**
    * Hold the table and column picked by "Add Relationship" until a column of another table is
    * pressed. Being static they are shared by every box; being thread-local, each thread keeps its
    * own pair, so on the Swing event thread there is one pending relationship at a time.
    */
   static ThreadLocal HEAD_TABLE = new ThreadLocal();
   static ThreadLocal HEAD_COLUMN = new ThreadLocal();

   /**
    * Create relationship.
    */
   private MouseListener mouseListener = new ScrollBarVisibleMouseListener() {
      public void mousePressed(MouseEvent e) {
         // Read-only boxes ignore column presses entirely: no selection and no forwarding.
         if(!editable) {
            return;
         }

         // A pending head from another table is completed by this press; the pending state and
         // crosshair are cleared before the event fires, so a dialog or listener sees no
         // half-finished operation. A head from this same table falls through to the else branch.
         if(HEAD_TABLE.get() != null && HEAD_COLUMN.get() != null &&
            !tableName.equals(HEAD_TABLE.get()))
         {
            JLabel lb = (JLabel) e.getComponent();

            String ltable = (String) HEAD_TABLE.get();
            String lcol = (String) HEAD_COLUMN.get();
            String rcol = lb.getText();

            HEAD_TABLE.set(null);
            HEAD_COLUMN.set(null);

            getParent().setCursor(Cursor.getDefaultCursor());
            fireRelationshipCreated(ltable, lcol, rcol);
         }
         else {
            // Selects the pressed column, then lets the proxy clear any pending head (including
            // one from this table), show the column menu on a popup trigger, or forward the press.
            JLabel lb = (JLabel) e.getSource();
            setColumnSelected(lb.getText(), true);
            mouseListenerProxy.mousePressed(e);
         }
      }
   };

   /**
    * Cancels a pending "Add Relationship" from outside this box and resets the cursor on the given
    * component.
    */
   static void clearOperations(Component comp) {
      HEAD_TABLE.set(null);
      HEAD_COLUMN.set(null);
      comp.setCursor(Cursor.getDefaultCursor());
   }

   /**
    * Fire the proxy mouse listener.
    */
   private MouseListener mouseListenerProxy = new MouseListener() {
      public void mouseClicked(MouseEvent e) {
         if(clientMouseListener != null) {
            clientMouseListener.mouseClicked(getForwardedMouseEvent(e));
         }
      }

      public void mouseEntered(MouseEvent e) {
         if(clientMouseListener != null) {
            clientMouseListener.mouseEntered(getForwardedMouseEvent(e));
         }
      }

      public void mouseExited(MouseEvent e) {
         if(clientMouseListener != null) {
            clientMouseListener.mouseExited(getForwardedMouseEvent(e));
         }
      }

      public void mousePressed(MouseEvent e) {
         // Any press through the proxy cancels a pending relationship and restores the parent's
         // cursor.
         HEAD_TABLE.set(null);
         HEAD_COLUMN.set(null);
         getParent().setCursor(Cursor.getDefaultCursor());

         if(e.isPopupTrigger()) {
            Object obj = e.getComponent();
            // The title label opens the table menu and a column label the column menu; in a
            // read-only box both menus are null and nothing shows. Popup-trigger presses are not
            // forwarded to client listeners.
            JPopupMenu popup = obj == titleLB ? popupMenu : columnMenu;

            if(popup != null) {
               popup.show((Component) obj, e.getX(), e.getY());
            }
         }
         else if(clientMouseListener != null) {
            clientMouseListener.mousePressed(getForwardedMouseEvent(e));
         }
      }

      public void mouseReleased(MouseEvent e) {
         // Some platforms report the popup trigger on release rather than press, so the release is
         // routed through mousePressed to show the menu, then still forwarded as a release.
         if(e.isPopupTrigger()) {
            mousePressed(e);
         }

         if(clientMouseListener != null) {
            clientMouseListener.mouseReleased(getForwardedMouseEvent(e));
         }
      }
   };

   /**
    * Fire the proxy mouse motion listener.
    */
   private MouseMotionListener mouseMotionListenerProxy =
      new MouseMotionListener() {
      public void mouseDragged(MouseEvent e) {
         if(clientMouseMotionListener != null) {
            clientMouseMotionListener.mouseDragged(getForwardedMouseEvent(e));
         }
      }

      public void mouseMoved(MouseEvent e) {
         if(clientMouseMotionListener != null) {
            clientMouseMotionListener.mouseMoved(getForwardedMouseEvent(e));
         }
      }
   };

   /**
    * Create drag and drop relationships.
    */
   private DragGestureListener dragGestureListener =
      new DragGestureListener() { 
      public void dragGestureRecognized(DragGestureEvent e) {
         // The drag payload is "table.column" as plain text, which the drop listener splits at the
         // last dot.
         String dragStr = tableName + "." + ((JLabel) e.getComponent()).getText();
         Transferable transferable = new StringSelection(dragStr);
         Cursor cursor = DragSource.DefaultLinkDrop;

         try {
            // Failures to start the drag are logged, not thrown, so the gesture simply does
            // nothing.
            e.startDrag(cursor, transferable, dragSourceListener);
         }
         catch(Exception exception) {
            ReportLog.print(exception, ReportLog.ERROR);
         }
      }
   };

   /**
    * Drop to create drag and drop relationships.
    */
   private DropTargetListener dropTargetListener = 
      new DropTargetAdapter() {
      public void drop(final DropTargetDropEvent e) {
         // Only plain-text drops are accepted; anything else is rejected and completed as failed.
         if(!e.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            e.rejectDrop();
            e.dropComplete(false);
            return;
         }

         Transferable transferable = e.getTransferable();
         String dropStr = null;

         try {
            dropStr = (String) transferable.getTransferData(
               DataFlavor.stringFlavor);
         }
         catch(Exception exception) {
         }

         // A failed read leaves dropStr null and is treated like a string with no dot, so the drop
         // is rejected.
         int index = dropStr == null ? -1 : dropStr.lastIndexOf('.');

         if(index < 0) {
            e.rejectDrop();
            e.dropComplete(false);
            return;
         }

         // Splitting at the last dot keeps dotted table names whole: "sales.orders.id" gives table
         // "sales.orders" and column "id".
         String droppedTable = dropStr.substring(0, index);
         String droppedColumn = dropStr.substring(index + 1);

         JLabel lb = (JLabel) e.getDropTargetContext().getComponent();
         String currColumn = lb.getText();

         // The drop is completed before the event fires, so the drag finishes even when
         // fireRelationshipCreated shows the self-join dialog.
         e.acceptDrop(e.getDropAction());
         e.dropComplete(true);

         fireRelationshipCreated(droppedTable, droppedColumn, currColumn);
      }
   };

   /**
    * Process drag source actions.
    */
   private DragSourceListener dragSourceListener = new DragSourceAdapter() {};

   /**
    * Delete current selected table.
    */
   private ActionListener deleteTableListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Table removal is fired only after the user picks Yes; No or closing the dialog does
         // nothing.
         int res = GuiTool.showConfirmDialog(PartitionTable.this, catalog
            .getString("designer.qb.delSelectedTable"), catalog
            .getString("Delete Table"), JOptionPane.YES_NO_OPTION);

         if(res != JOptionPane.YES_OPTION) {
            return;
         }

         fireTableRemoved();
      }
   };

   /**
    * Create alias for current selected table.
    */
   private ActionListener createAliasListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         fireAliasAdded();
      }
   };

   /**
    * Show table properties.
    */
   private ActionListener propertiesListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         fireTablePropertiesChanged();
      }
   };

   /**
    * Add relationship menu item action listener.
    */
   private ActionListener addRelationshipListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Enters the two-step relationship mode only if a column is selected; the crosshair on
         // the parent marks it until a press on another table's column completes it or any other
         // proxied press cancels it.
         if(selectedColumn != null) {
            HEAD_TABLE.set(tableName);
            HEAD_COLUMN.set(selectedColumn);

            Cursor cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
            getParent().setCursor(cursor);
         }
      }
   };

   /**
    * The custom panel to handle scroll bar display.
    */
   private class TablePane extends JPanel {
      /**
       * When a scroll bar exists but is hidden, draws small dark arrows near the right edge to
       * hint that columns lie out of view.
       */
      public void paint(Graphics g) {
         super.paint(g);

         if(scrollBar == null || scrollBar.isVisible()) {
            return;
         }

         Dimension size = getSize();
         // Each arrow is two strokes 3 pixels to either side of x0, which is 5 pixels in from the
         // right edge.
         int x0 = size.width - 5;
         int x1 = x0 - 3;
         int x2 = x0 + 3;
         g.setColor(Color.darkGray);

         // An up arrow at the top once scrolled away from the start.
         if(scrollBar.getValue() > 0) {
            g.drawLine(x1, 5, x0, 2);
            g.drawLine(x2, 5, x0, 2);
         }

         // A down arrow at the bottom while value plus visible amount is below the maximum, that
         // is, while columns remain below the view; e.g. value 0, visible 300, maximum 500.
         if(scrollBar.getValue() + scrollBar.getVisibleAmount() < scrollBar
            .getMaximum())
         {
            g.drawLine(x1, size.height - 5, x0, size.height - 2);
            g.drawLine(x2, size.height - 5, x0, size.height - 2);
         }
      }
   }

   // instance variables
   private String tableName = null;
   private String tableType = null;
   private TableNode tableNode = null;
   private boolean selected = false;
   /**
    * Index of the selected column label among the pane's components, -1 when none; kept in step
    * with selectedColumn.
    */
   private int selectedColumnIndex = -1;
   private String selectedColumn = null;
   private int prefWidth = 0;
   /**
    * prefHeight is the capped height from recalculateSize and maxHeight the full unscrolled
    * content height; the scroll bar exists while the shown height is below maxHeight.
    */
   private int prefHeight = 0;
   private int maxHeight = 0;
   /**
    * Absolute zoom factor applied to baseFont and to heights stored in the partition.
    */
   private double zoomRatio = 1.0;
   private LinkedHashSet itemListeners = null;
   private LinkedHashSet partitionChangeListeners = null;
   /**
    * Multicaster chains built by addMouseListener and addMouseMotionListener; null while empty.
    */
   private MouseListener clientMouseListener = null;
   private MouseMotionListener clientMouseMotionListener = null;
   /**
    * currFont is baseFont scaled by zoomRatio and is the font the labels display.
    */
   private Font currFont = null;
   private Font baseFont = null;
   private Catalog catalog = null;
   private XPartition partition = null;

   // components
   private JLabel titleLB;
   private JPopupMenu popupMenu;
   private JPopupMenu columnMenu;
   private JPanel pane;
   private JScrollBar scrollBar;
   private TableLayout paneLayout;

   /**
    * Cached alias state that picks the title font and text; refreshed by setPartition and paint.
    */
   private boolean alias = false;
   private boolean autoAlias = false;
   private boolean editable = false;

   static final Color TITLE_BG = new Color(220, 220, 220);
   static final Color SEL_TITLE_BG = new Color(80, 80, 225);
   static final Color COLUMN_BG = new Color(240, 240, 240);
   static final Color SEL_COLUMN_BG = new Color(200, 220, 255);
}
