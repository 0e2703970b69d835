/*
 * Draws tables as movable lists on a white canvas, with lines for the joins between their columns,
 * and lets the user edit those joins with the mouse. Each TableList child shows one TableNode, and
 * the joins live on the source TableNode. Every paint and hit test walks all lists, columns and
 * relations, working out each line from the lists' current positions. Edits set the changed flag
 * and notify ChangeListeners; moving a table notifies them without setting the flag.
 */
package fendato.uql.util.rgraph;

import fendato.util.Catalog;
import java.awt.*;
import java.awt.event.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import javax.swing.event.*;

/**
 * A graph of tables and the relations (joins) between their columns. Tables are dragged by
 * their titles; a column dragged onto another table's column adds a relation; a double click on
 * a line edits the relation's type, and a right click removes it.
 */
public class TableGraph extends JComponent {
   public TableGraph() {
      // With a null layout, children keep the locations set here and by dragging, and
      // getPreferredSize is computed from them.
      setLayout(null);
      setBackground(Color.white);
      setOpaque(true);

      addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            // Only clicks within 4 pixels of a join line act; other clicks on the canvas are
            // ignored.
            TableColumn[] pair = findRelation(e.getPoint());

            if(pair == null) {
               return;
            }

            if(SwingUtilities.isRightMouseButton(e)) {
               JPopupMenu menu = new JPopupMenu();
               JMenuItem remove = new JMenuItem(Catalog.getString("Remove Join"));
               remove.addActionListener(ev -> {
                  // pair[0] is a TableColumn for the source column and pair[1] is the relation
                  // itself, as built by findRelation.
                  pair[0].getTable().removeRelation(pair[0].getColumn(), (Relation) pair[1]);
                  setValueChanged(true);
                  repaint();
               });
               menu.add(remove);
               menu.show(TableGraph.this, e.getX(), e.getY());
            }
            else if(e.getClickCount() == 2) {
               // The dialog gets the same pair, and the repaint afterwards shows any new operator
               // label.
               RelationDialog.showDialog(TableGraph.this, pair);
               repaint();
            }
         }
      });
   }

   /**
    * Show the tables, each at its location (or in a row where it has none).
    */
   public void setTables(TableNode[] tables) {
      // Everything shown is replaced: old lists leave both the component tree and the list of
      // lists.
      removeAll();
      lists.clear();
      // Tables without a location are placed left to right at y 10. After each table, x moves past
      // its right edge plus 30, so two new tables 120 wide land at x 10 and x 160.
      int x = 10;

      for(TableNode table : tables) {
         TableList list = new TableList(this, table);

         if(table.getLocation() == null) {
            table.setLocation(new Point(x, 10));
         }

         x = Math.max(x, table.getLocation().x + list.getWidth() + 30);
         list.setLocation(table.getLocation());
         add(list);
         lists.add(list);
      }

      revalidate();
      repaint();
   }

   public TableNode[] getTables() {
      TableNode[] tables = new TableNode[lists.size()];

      for(int i = 0; i < tables.length; i++) {
         tables[i] = lists.get(i).getTableNode();
      }

      return tables;
   }

   /**
    * Remove a table and the relations to it.
    */
   protected void removeTable(TableNode table) {
      // The loop runs over a copy because lists changes inside it. Each remaining table drops its
      // joins to the removed one.
      for(TableList list : new ArrayList<>(lists)) {
         if(list.getTableNode() == table) {
            remove(list);
            lists.remove(list);
         }
         else {
            list.getTableNode().removeRelations(table);
         }
      }

      setValueChanged(true);
      revalidate();
      repaint();
   }

   /**
    * Ask for a new alias of a table.
    */
   protected void renameTable(TableNode table, TableList list) {
      String alias = JOptionPane.showInputDialog(this, Catalog.getString("Alias") + ":",
         table.getAlias());

      // Cancel (null) or a blank entry leaves the alias as it was.
      if(alias == null || alias.trim().length() == 0) {
         return;
      }

      // Aliases must be unique among the shown tables. They are compared after trimming, with case
      // counting.
      for(TableNode other : getTables()) {
         if(other != table && other.getAlias().equals(alias.trim())) {
            JOptionPane.showMessageDialog(this, Catalog.getString("Duplicate alias") + ": " +
               alias);
            return;
         }
      }

      table.setAlias(alias.trim());
      list.refreshTitle();
      setValueChanged(true);
      repaint();
   }

   /**
    * Join a column of a table to the column under a point.
    */
   void link(TableList from, int col, Point p) {
      for(TableList to : lists) {
         // Only the first other table whose bounds hold the point is tried. A drop on its title or
         // border finds no column and adds nothing.
         if(to == from || !to.getBounds().contains(p)) {
            continue;
         }

         int col2 = to.getColumnAt(p);

         if(col2 >= 0) {
            // The join is stored on the source table, keyed by its column name, with the default
            // operator "=".
            from.getTableNode().addRelation(from.getTableNode().getColumn(col),
               new Relation(to.getTableNode(), to.getTableNode().getColumn(col2), "="));
            setValueChanged(true);
            repaint();
         }

         return;
      }
   }

   void tableMoved() {
      Dimension size = getSize();
      // Clearing the preferred size makes Swing ask getPreferredSize again, which reflects the
      // lists' new positions. The component is revalidated only when that differs from its current
      // size.
      setPreferredSize(null);

      if(!size.equals(getPreferredSize())) {
         revalidate();
      }

      repaint();
      // A move notifies listeners but leaves the changed flag as it was.
      fireChanged();
   }

   public Dimension getPreferredSize() {
      // The size is at least 300 by 200, otherwise 20 pixels past the farthest right and bottom
      // edges of any list.
      int w = 300;
      int h = 200;

      for(TableList list : lists) {
         w = Math.max(w, list.getX() + list.getWidth() + 20);
         h = Math.max(h, list.getY() + list.getHeight() + 20);
      }

      return new Dimension(w, h);
   }

   /**
    * The relation (source column, relation) whose line passes near the point.
    */
   private TableColumn[] findRelation(Point p) {
      for(TableList list : lists) {
         TableNode table = list.getTableNode();

         for(int i = 0; i < table.getColumnCount(); i++) {
            // The first join found wins, in list and column order, so where lines overlap the
            // earlier one is picked.
            for(Relation rel : table.getRelations(table.getColumn(i))) {
               Point[] line = line(list, i, rel);

               if(line != null && java.awt.geom.Line2D.ptSegDist(line[0].x, line[0].y,
                  line[1].x, line[1].y, p.x, p.y) < 4)
               {
                  // A new TableColumn stands for the source column, and the relation itself names
                  // the target.
                  return new TableColumn[] {new TableColumn(table, table.getColumn(i)), rel};
               }
            }
         }
      }

      return null;
   }

   private Point[] line(TableList from, int col, Relation rel) {
      TableList to = null;

      for(TableList list : lists) {
         if(list.getTableNode() == rel.getTable()) {
            to = list;
         }
      }

      // If the target table has no list or the target column is no longer in it, the result is
      // null, and the join is neither drawn nor clickable.
      int col2 = rel.getTable().findColumn(rel.getColumn());

      if(to == null || col2 < 0) {
         return null;
      }

      // Centers are compared. When the target lies to the right, the line leaves the source's
      // right edge and enters the target's left edge, and the reverse otherwise.
      boolean right = from.getX() + from.getWidth() / 2 < to.getX() + to.getWidth() / 2;
      return new Point[] {from.getColumnPoint(col, right), to.getColumnPoint(col2, !right)};
   }

   protected void paintComponent(Graphics g) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(Color.darkGray);

      for(TableList list : lists) {
         TableNode table = list.getTableNode();

         for(int i = 0; i < table.getColumnCount(); i++) {
            for(Relation rel : table.getRelations(table.getColumn(i))) {
               Point[] line = line(list, i, rel);

               if(line != null) {
                  g.drawLine(line[0].x, line[0].y, line[1].x, line[1].y);
                  String type = rel.getType();

                  // The plain "=" gets no label. Other operators are written at the middle of the
                  // line, 2 pixels above it.
                  if(type != null && !"=".equals(type)) {
                     g.drawString(type, (line[0].x + line[1].x) / 2,
                        (line[0].y + line[1].y) / 2 - 2);
                  }
               }
            }
         }
      }
   }

   /**
    * Only a true value notifies listeners; clearing the flag is silent.
    */
   public void setValueChanged(boolean changed) {
      this.changed = changed;

      if(changed) {
         fireChanged();
      }
   }

   public boolean isValueChanged() {
      return changed;
   }

   public void addChangeListener(ChangeListener l) {
      listeners.add(l);
   }

   public void removeChangeListener(ChangeListener l) {
      listeners.remove(l);
   }

   protected void fireChanged() {
      ChangeEvent evt = new ChangeEvent(this);

      // A copy lets a listener add or remove listeners while it is being notified.
      for(ChangeListener l : new ArrayList<>(listeners)) {
         l.stateChanged(evt);
      }
   }

   private final List<TableList> lists = new ArrayList<>();
   private final List<ChangeListener> listeners = new ArrayList<>();
   private boolean changed;
}
