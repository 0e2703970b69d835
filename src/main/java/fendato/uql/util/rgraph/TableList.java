/*
 * Shows one TableNode as a bordered panel inside a TableGraph: a colored title with the alias, and
 * the table name when it differs, above a scrolling list of column names. Dragging the title moves
 * the panel and writes the new spot back to the node. A press on a column and a release elsewhere
 * asks the graph to join that column to the column under the release point. The graph in turn asks
 * this panel for column hit tests and line end points in graph coordinates.
 */
package fendato.uql.util.rgraph;

import fendato.util.Catalog;
import java.awt.*;
import java.awt.event.*;
import javax.swing.*;

/**
 * A table of the relation graph on screen: a title with the alias and a list of its columns.
 * The title drags the table; a column dragged onto a column of another table joins them.
 */
public class TableList extends JPanel {
   public TableList(TableGraph graph, TableNode table) {
      super(new BorderLayout());
      this.graph = graph;
      this.table = table;
      setBorder(BorderFactory.createLineBorder(Color.gray));
      title.setOpaque(true);
      title.setBackground(new Color(200, 210, 235));
      title.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
      setTitle();
      DefaultListModel<String> model = new DefaultListModel<>();

      for(int i = 0; i < table.getColumnCount(); i++) {
         // Rows follow the node's column order, so a row index is also the column index the graph
         // and node use.
         model.addElement(table.getColumn(i));
      }

      list.setModel(model);
      add(title, BorderLayout.NORTH);
      add(scroll, BorderLayout.CENTER);

      MouseAdapter mover = new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            // A right press opens the table menu and starts no drag.
            if(e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
               popup(e);
               return;
            }

            start = e.getPoint();
         }

         public void mouseDragged(MouseEvent e) {
            if(start != null) {
               Point p = getLocation();
               // The panel moves by the offset from the press point inside the title. It is
               // clamped at 0 so it can't pass the top or left edge.
               setLocation(Math.max(0, p.x + e.getX() - start.x),
                  Math.max(0, p.y + e.getY() - start.y));
               // The node keeps the location, so a later setTables puts the panel back here.
               TableList.this.table.setLocation(getLocation());
               graph.tableMoved();
            }
         }

         public void mouseReleased(MouseEvent e) {
            start = null;
         }

         private Point start;
      };

      title.addMouseListener(mover);
      title.addMouseMotionListener(mover);

      MouseAdapter linker = new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            // This is the row nearest the press, or -1 when the list is empty, in which case the
            // release does nothing.
            from = list.locationToIndex(e.getPoint());
         }

         public void mouseReleased(MouseEvent e) {
            if(from < 0) {
               return;
            }

            // The release point is converted to graph coordinates because link tests it against
            // other panels' bounds.
            Point p = SwingUtilities.convertPoint(list, e.getPoint(), graph);
            graph.link(TableList.this, from, p);
            from = -1;
         }

         private int from = -1;
      };

      list.addMouseListener(linker);
      list.setDragEnabled(false);
      Dimension size = getPreferredSize();
      // The preferred width is held between 120 and 220 and the height at most 160; the list
      // scrolls beyond that.
      setSize(Math.max(120, Math.min(size.width, 220)), Math.min(size.height, 160));
   }

   private void setTitle() {
      // For example, alias o for table ORDERS shows "o (ORDERS)", while an unchanged alias shows
      // once.
      title.setText(table.getAlias().equals(table.getName()) ? table.getAlias() :
         table.getAlias() + " (" + table.getName() + ")");
   }

   private void popup(MouseEvent e) {
      JPopupMenu menu = new JPopupMenu();
      JMenuItem remove = new JMenuItem(Catalog.getString("Remove"));
      JMenuItem rename = new JMenuItem(Catalog.getString("Alias"));
      remove.addActionListener(ev -> graph.removeTable(table));
      rename.addActionListener(ev -> graph.renameTable(table, this));
      menu.add(remove);
      menu.add(rename);
      menu.show(e.getComponent(), e.getX(), e.getY());
   }

   public TableNode getTableNode() {
      return table;
   }

   /**
    * The column under a point of the graph, or -1.
    */
   int getColumnAt(Point graphPoint) {
      Point p = SwingUtilities.convertPoint(graph, graphPoint, list);

      if(!list.contains(p)) {
         return -1;
      }

      int idx = list.locationToIndex(p);
      // locationToIndex gives the nearest row even below the last one, so the row's own bounds
      // must also hold the point.
      return idx >= 0 && list.getCellBounds(idx, idx).contains(p) ? idx : -1;
   }

   /**
    * The point of the graph a line to a column ends at.
    * @param right the right edge, else the left.
    */
   Point getColumnPoint(int col, boolean right) {
      Rectangle r = list.getCellBounds(col, col);
      // The middle of the column's row is taken in list coordinates, so after conversion it
      // already includes the scroll offset.
      int y = r == null ? 0 : r.y + r.height / 2;
      Point p = SwingUtilities.convertPoint(list, 0, y, graph);
      Rectangle vis = scroll.getViewport().getViewRect();
      // The point is clamped between the bottom of the title and the panel's bottom edge, so lines
      // to partly hidden rows still meet the panel.
      p.y = Math.max(getY() + title.getHeight(), Math.min(p.y - 0, getY() + getHeight() - 2));

      // A row wholly outside the visible part of the list, or with no bounds, sends the line to
      // the middle of the title instead.
      if(r == null || r.y + r.height < vis.y || r.y > vis.y + vis.height) {
         p.y = getY() + title.getHeight() / 2;
      }

      // x is the panel's outer edge, on the side the caller chose from the tables' relative
      // positions.
      p.x = right ? getX() + getWidth() : getX();
      return p;
   }

   void refreshTitle() {
      setTitle();
   }

   private final TableGraph graph;
   private final TableNode table;
   private final JLabel title = new JLabel();
   private final JList<String> list = new JList<>();
   private final JScrollPane scroll = new JScrollPane(list);
}
