/*
 * Shows an XPartition as a diagram in which each table or alias is a child PartitionTable
 * component and each XRelationship is a bent line drawn between the two tables' columns. Users can
 * select, drag, resize, alias, join and delete the tables. Several pieces of state are shared. The
 * tables map links each partition name to its component. selectedTables holds the current
 * selection. relationships maps each drawn line to its hit polygon, and paint rebuilds it for
 * tooltips and clicks to read. cycleRelationships is recomputed after each change to the joins.
 * Bounds written to the partition are always divided by zoomRatio, so the partition keeps unzoomed
 * coordinates. setPartition must be called before the graph is painted or edited, because paint
 * and the edit handlers read the partition directly. Every change to the model ends in
 * fireStateChanged, and every selection change ends in fireItemStateChanged.
 */
package fendato.uql.erm.gui;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.erm.AutoAlias;
import fendato.uql.erm.XPartition;
import fendato.uql.erm.XRelationship;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.util.SQLTypes;
import fendato.uql.util.gui.XNodeTransferable;
import fendato.uql.util.rgraph.RelationDialog;
import fendato.uql.util.rgraph.TableNode;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Partition viewer is a ui component that shows the partition entity
 * relationship diagram.
 */
public class PartitionGraph extends JComponent implements ItemSelectable {
   /**
    * Create a partition viewer.
    * @param provider the meta data provider to retrive the table information.
    */
   public PartitionGraph(MetaDataProvider provider) {
      // Passes editable as true, so the key, mouse and drop handlers and both popup menus are
      // installed.
      this(provider, true);
   }

   /**
    * Create a partition viewer.
    * @param provider the meta data provider to retrive the table information.
    * @param editable determine if it is editable.
    */
   public PartitionGraph(MetaDataProvider provider, boolean editable) {
      super();

      this.metadata = provider;
      this.editable = editable;
      // Keys in the tables map are the names held by the partition, alias names included, and its
      // values are the PartitionTable components.
      this.tables = new HashMap();
      this.selectedTables = new HashSet();
      this.relationships = new HashMap();
      this.catalog = Catalog.getCatalog();
      this.changeListeners = new LinkedHashSet();
      this.itemListeners = new LinkedHashSet();

      setLayout(new PartitionLayout());
      setBackground(Color.WHITE);
      // The graph must be focusable so that keyListener receives Delete and Ctrl+A; mousePressed
      // requests focus for this.
      setFocusable(true);

      // A read-only graph gets no background handlers, menus or drop target, but it still gets
      // tooltips and the per-table mouse listeners added in repopulate.
      if(editable) {
         addKeyListener(keyListener);
         addMouseListener(mouseListener);
         addMouseMotionListener(mouseMotionListener);
         popupMenu = new JPopupMenu();
         JMenuItem item = new JMenuItem(
            catalog.getString("designer.qb.dataModel.tip.deleteAllRelation"));
         item.addActionListener(deleteAllRelationshipsListener);
         popupMenu.add(item);

         relationshipMenu = new JPopupMenu();
         // The weak-join checkbox must stay the first entry, because mouseClicked reads
         // getSubElements()[0] to sync its state with the selected relationship.
         item =  new JCheckBoxMenuItem(
            catalog.getString("designer.qb.dataModel.tip.weakJoin"));
         item.addActionListener(weakJoinListener);
         relationshipMenu.add(item);
         item = new JMenuItem(catalog.getString("Options"));
         item.addActionListener(optionsListener);
         relationshipMenu.add(item);
         relationshipMenu.addSeparator();
         item = new JMenuItem(
            catalog.getString("designer.qb.dataModel.tip.deleteRelation"));
         item.addActionListener(deleteRelationshipListener);
         relationshipMenu.add(item);
      }

      // Registering with the ToolTipManager makes Swing call getToolTipText(MouseEvent), which
      // describes the relationship under the pointer.
      ToolTipManager.sharedInstance().registerComponent(this);

      if(editable) {
         // The DropTarget binds itself to this component when it is constructed, so no reference
         // to it needs to be kept.
         new DropTarget(this, dropTargetListener);
      }
   }

   /**
    * Get the partition of this viewer.
    * @return the partition object of this viewer.
    */
   public XPartition getPartition() {
      return partition;
   }

   /**
    * Set the partition of this viewer.
    * @param partition the new partition object.
    */
   public void setPartition(XPartition partition) {
      // Replaces the model and then rebuilds every child component from it.
      this.partition = partition;
      repopulate();
   }

   /**
    * Get the meta data provider management this template.
    * @return the meta data provider.
    */
   public MetaDataProvider getMetaDataProvider() {
      return metadata;
   }

   /**
    * Override set font, also set the font for sub components.
    */
   public void setFont(Font fnt) {
      // Pushes the font to the existing child tables; tables created later read getFont() when
      // they are constructed.
      for(int i = 0; i < getComponentCount(); i++) {
         getComponent(i).setFont(fnt);
      }

      super.setFont(fnt);
   }

   /**
    * Zoom the graph. It will trigger the containing PartitionTable representing
    * the table node zoom the sub components.
    * @param ratio zoom raito.
    */
   void zoom(double ratio) {
      // The ratio is stored because later conversions between screen and partition bounds divide
      // by it. Each child is cast to PartitionTable, so the graph must hold no other kind of
      // child.
      this.zoomRatio = ratio;

      for(int i = 0; i < getComponentCount(); i++) {
         PartitionTable ptable = (PartitionTable) getComponent(i);
         ptable.zoom(ratio);
      }

      // validate lets the layout manager place the resized children before the lines are
      // repainted.
      validate();
      repaint();
   }

   /**
    * Get the current zoom ration.
    * @return zoom ratio.
    */
   double getZoomRatio() {
      return zoomRatio;
   }

   /**
    * Auto join tables based on their field name.
    */
   void autoJoinTables() {
      // Collects the TableNode of every child, in component order, as the input for the wizard.
      TableNode[] tables = new TableNode[getComponentCount()];

      for(int i = 0; i < tables.length; i++) {
         PartitionTable ptable = (PartitionTable) getComponent(i);
         tables[i] = ptable.getTableNode();
      }

      try {
         final AutoJoinWizard wizard = new AutoJoinWizard(metadata);
         wizard.setTables(tables);
         wizard.show(new ActionListener() {
            // join tables
            public void actionPerformed(ActionEvent e) {
               boolean fire = false;
               String[] keys = wizard.getKeyColumns();

               // With meta info, each key is "table.column" and is split at its last dot. For
               // example, "db.orders.cust_id" gives the table "db.orders" and the column
               // "cust_id".
               if(wizard.getMetaInfoAvailable()) {
                  for(int i =0; i < keys.length; i++) {
                     String table = keys[i].substring(0,
                        keys[i].lastIndexOf("."));
                     String column = keys[i].substring(keys[i].lastIndexOf(".") +
                        1);

                     // getJoinedTables and getJoinedColumns are read as parallel arrays, so
                     // jtable[j] pairs with jcolumn[j].
                     String[] jtable = wizard.getJoinedTables(keys[i], true);
                     String[] jcolumn = wizard.getJoinedColumns(keys[i]);

                     for(int j = 0; j < jtable.length; j++) {
                        String jt = jtable[j];
                        String jc = jcolumn[j];

                        // Self joins, and joins to tables that are not shown in this graph, are
                        // skipped.
                        if(Tool.equals(jt, table)) {
                           continue;
                        }

                        if(PartitionGraph.this.tables.get(jt) == null) {
                           continue;
                        }

                        // A join is added only when no relationship exists between the pair, or
                        // when the existing one uses different columns. The cycle set is
                        // recomputed after each addition so that paint can mark new loops in red.
                        XRelationship rel = partition.findRelationship(table, jt);

                        if(rel == null || !rel.getDependentColumn().equals(column) ||
                           !rel.getIndependentColumn().equals(jc))
                        {
                           rel = new XRelationship(table, column, jt, jc, "=");
                           partition.addRelationship(rel);
                           fire = true;

                           cycleRelationships = partition.getCycleRelationships();
                        }
                     }
                  }
               }
               else {
                  // Without meta info, each key is a bare column name, and every pair of tables
                  // that share it is joined on it. For example, the tables A, B and C give the
                  // joins A-B, A-C and B-C.
                  for(int k = 0; k < keys.length; k++) {
                     String[] jtable = wizard.getJoinedTables(keys[k]);

                     for(int i = 0; i < jtable.length; i++) {
                        for(int j = i + 1; j < jtable.length; j++) {
                           XRelationship rel = partition.findRelationship(
                              jtable[i], jtable[j]);

                           if(rel == null || !rel.getDependentColumn().equals(keys[k]) ||
                              !rel.getIndependentColumn().equals(keys[k]))
                           {
                              rel = new XRelationship(jtable[i], keys[k], jtable[j],
                                                      keys[k], "=");
                              partition.addRelationship(rel);
                              fire = true;

                              cycleRelationships = partition.getCycleRelationships();
                           }
                        }
                     }
                  }
               }

               // Listeners are notified and the graph is repainted once, after all additions, and
               // only if something was added.
               if(fire) {
                  fireStateChanged();
                  repaint();
               }
            }
         });
      }
      catch(Exception ex) {
         // Failures while creating or showing the wizard are logged rather than shown to the user.
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * Auto layout tables.
    */
   void autoLayout() {
      // Builds an undirected adjacency map from the relationships. ctable becomes the table that
      // first reaches the highest neighbour count; on a later tie the earlier table is kept.
      Enumeration rels = partition.getRelationships();
      Map cmap = new TreeMap();
      String ctable = null;
      int links = 0;

      // create relationship map
      while(rels.hasMoreElements()) {
         XRelationship rel = (XRelationship) rels.nextElement();
         String it = rel.getIndependentTable();
         String dt = rel.getDependentTable();

         Vector vec = (Vector) cmap.get(it);

         if(vec == null) {
            cmap.put(it, vec = new Vector());
         }

         vec.add(dt);

         // For example, the relationships A-B and then A-C raise A's list to 2, so ctable becomes
         // A.
         if(vec.size() > links) {
            ctable = it;
            links = vec.size();
         }

         // The reverse direction is recorded as well, so the dependent table can also become the
         // centre table.
         vec = (Vector) cmap.get(dt);

         if(vec == null) {
            cmap.put(dt, vec = new Vector());
         }

         vec.add(it);

         if(vec.size() > links) {
            ctable = dt;
            links = vec.size();
         }
      }

      // All tables start in a single group. extractElement removes each table from the group when
      // it is placed, so a table lands in only one column.
      Vector groups = new Vector();
      Iterator iter = tables.entrySet().iterator();
      Vector grp = new Vector();

      while(iter.hasNext()) {
         grp.add(((Map.Entry) iter.next()).getValue());
      }

      groups.add(grp);
      Vector columns = new Vector();
      // When there are no relationships, ctable is null and extractElement returns null, so only
      // the remaining-elements pass below places tables.
      PartitionTable ptable = extractElement(ctable, groups);

      // build columns starting with ctable
      if(ctable != null && ptable != null) {
         Vector column = new Vector();
         columns.add(column);
         // The location (-1,-1) marks a table for doLayout(Vector), which writes new bounds only
         // for tables whose x and y are both negative.
         ptable.setLocation(-1, -1);
         column.add(ptable);

         // The columns grow breadth-first: each new column holds the not-yet-placed neighbours of
         // the previous column. The loop stops when a pass places nothing new.
         while(addNextColumn(column, columns, groups, cmap)) {
            column = (Vector) columns.get(columns.size() - 1);
         }
      }

      // add remaining elements
      for(int i = 0; i < groups.size(); i++) {
         // Tables not reached from ctable are placed here. An empty column is added while fewer
         // than five exist, so the first unplaced tables open new columns; after that, each table
         // goes to the shortest column.
         grp = (Vector) groups.get(i);

         for(int j = 0; j < grp.size(); j++) {
            ptable = (PartitionTable) grp.get(j);
            Vector shortest = null;

            if(columns.size() < 5) {
               columns.add(new Vector());
            }

            for(int k = 0; k < columns.size(); k++) {
               Vector col = (Vector) columns.get(k);

               if(shortest == null || col.size() < shortest.size()) {
                  shortest = col;
               }
            }

            if(shortest == null) {
               shortest = new Vector();
               columns.add(shortest);
            }

            ptable.setLocation(-1, -1);
            shortest.add(ptable);
         }
      }

      // doLayout writes the new bounds into the partition, so listeners are notified of the change
      // after the graph is validated.
      doLayout(columns);

      validate();
      repaint();
      fireStateChanged();
   }

   /**
    * Add the next column.
    */
   private boolean addNextColumn(Vector column, Vector columns,
                                 Vector groups, Map cmap)
   {
      // Neighbour lists can contain the same name more than once. That causes no harm, because
      // extractElement returns null for a table that was already placed.
      boolean changed = false;
      Vector ncolumn = new Vector();

      for(int i = 0; i < column.size(); i++) {
         PartitionTable ele = (PartitionTable) column.get(i);
         String name = ele.getTableNode().getName();
         Vector vec = (Vector) cmap.get(name);

         if(vec == null) {
            continue;
         }

         for(int j = 0; j < vec.size(); j++) {
            String tname = (String) vec.get(j);
            PartitionTable ptable = extractElement(tname, groups);

            // Only tables still waiting to be placed are added, which keeps the walk from looping
            // around cycles.
            if(ptable != null) {
               changed = true;
               ncolumn.add(ptable);
               ptable.setLocation(-1, -1);
            }
         }
      }

      if(changed) {
         columns.add(ncolumn);
      }

      return changed;
   }

   /**
    * Extract element with specified name.
    */
   private PartitionTable extractElement(String name, Vector groups) {
      // Does a linear search that removes the match from its group, so a second call with the same
      // name returns null. A null name matches nothing.
      for(int i = 0; i < groups.size(); i++) {
         Vector grp = (Vector) groups.get(i);

         for(int j = 0; j < grp.size(); j++) {
            PartitionTable ptable = (PartitionTable) grp.get(j);

            if(ptable.getTableNode().getName().equals(name)) {
               grp.removeElementAt(j);
               return ptable;
            }
         }
      }

      return null;
   }

   /**
    * Layout tables.
    */
   void doLayout(Vector columns) {
      // Stacks the tables top to bottom within each column. Each column starts at the previous
      // column's widest table plus 25, and there is a 5-pixel margin.
      Insets ins = new Insets(5, 5, 5, 5);
      int hspace = 25;
      int vspace = 25;
      int left = ins.left;

      for(int i = 0; i < columns.size(); i++) {
         int top = ins.top;
         int cwidth = 0;
         Vector column = (Vector) columns.elementAt(i);
         for(int j = 0; j < column.size(); j++) {
            PartitionTable ptable = (PartitionTable) column.elementAt(j);
            Point loc = ptable.getLocation();
            Dimension dim = ptable.getSize();
            // Component sizes are divided by zoomRatio because the partition stores unzoomed
            // bounds. For example, at zoom 2 a 200×100 table is stored as 100×50.
            Dimension ndim = new Dimension((int) (dim.width / zoomRatio),
               (int) (dim.height / zoomRatio));

            // Tables not marked with (-1,-1) keep their stored bounds, but they still take up
            // space in the column stacking.
            if(loc.x < 0 && loc.y < 0) {
               partition.setBounds(ptable.getTableName(), new Rectangle(left,
                  top, ndim.width, ndim.height));
            }

            top += ndim.height + vspace;
            cwidth = Math.max(cwidth, ndim.width);
         }

         left += cwidth + hspace;
      }
   }

   /**
    * Delete all relationships.
    */
   void deleteAllRelationships() {
      if(GuiTool.showConfirmDialog(this,
         catalog.getString("designer.qb.deleteAllRelation"),
         catalog.getString("Delete"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
      {
         // The selected and highlighted references are cleared so that paint and the menus never
         // style or act on a removed relationship.
         selectedRelationship = null;
         highlightRelationship = null;
         Enumeration rel = partition.getRelationships();
         // The relationships are copied into a list first, so the partition is not changed while
         // its enumeration is being walked.
         LinkedList list = new LinkedList();

         while(rel.hasMoreElements()) {
            list.add(rel.nextElement());
         }

         for(Iterator it = list.iterator(); it.hasNext(); ) {
            partition.removeRelationship((XRelationship) it.next());
         }

         // With no relationships left, no cycles remain to mark.
         cycleRelationships = null;
         repaint();
         fireStateChanged();
      }
   }

   /**
    * Find all tables starting with name.
    */
   boolean findTablesStartingWith(String name) {
      // Selects every table whose name starts with the given text, ignoring case. For example,
      // "ord" matches "ORDERS" and "order_items", and an empty string matches every table.
      boolean found = false;

      // clear selections
      for(Iterator iter = selectedTables.iterator(); iter.hasNext();) {
         PartitionTable comp = (PartitionTable) iter.next();
         iter.remove();
         comp.setSelected(false);
      }

      for(Iterator iter = tables.keySet().iterator(); iter.hasNext();) {
         String tname = (String) iter.next();

         if(tname.length() >= name.length() &&
            tname.substring(0, name.length()).equalsIgnoreCase(name))
         {
            found = true;
            PartitionTable comp = (PartitionTable) tables.get(tname);
            comp.setSelected(true);
            // Moving a component to index 0 makes Swing paint it above its siblings, so the
            // matches appear on top.
            remove(comp);
            add(comp, 0);
            selectedTables.add(comp);
         }
      }

      if(found) {
         // The event names a single selected table, and because selectedTables is a HashSet, which
         // one is not fixed.
         fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
            selectedTables.iterator().next(),
            ItemEvent.SELECTED));
      }

      return found;
   }

   /**
    * Set selected tables.
    * @param tables the specified tables.
    */
   void selectTables(String[] tables) {
      // clear selections
      for(Iterator iter = selectedTables.iterator(); iter.hasNext();) {
         PartitionTable comp = (PartitionTable) iter.next();
         iter.remove();
         comp.setSelected(false);
      }

      for(int i = 0; i < tables.length; i++) {
         PartitionTable comp = (PartitionTable) this.tables.get(tables[i]);
         comp.setSelected(true);
         remove(comp);
         add(comp, 0);
         selectedTables.add(comp);
      }

      fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
         selectedTables.iterator().next(),
         ItemEvent.SELECTED));
   }

   /**
    * Paint this graph, including all relashionship lines and child tables.
    */
   public void paint(Graphics g) {
      // clear background
      Color color = g.getColor();
      // paint is overridden as a whole, so the clip area is filled with white before the lines are
      // drawn. super.paint runs last so the tables cover the lines.
      g.setColor(Color.WHITE);
      Rectangle clip = g.getClipBounds();
      if(clip != null) {
         g.fillRect(clip.x, clip.y, clip.width, clip.height);
      }

      // draw relationships
      relationships.clear();
      // Hit polygons are rebuilt on every paint. Lines skipped because of the clip are therefore
      // missing from hit tests until a later paint covers them.
      Enumeration e = partition.getRelationships();

      while(e.hasMoreElements()) {
         XRelationship rel = (XRelationship) e.nextElement();
         PartitionTable tbl1 =
            (PartitionTable)tables.get(rel.getDependentTable());
         PartitionTable tbl2 =
            (PartitionTable)tables.get(rel.getIndependentTable());

         // Relationships whose tables have no component in this graph are neither drawn nor
         // hit-testable.
         if(tbl1 == null || tbl2 == null) {
            continue;
         }

         // A line is skipped only when neither of its tables intersects the clip.
         Rectangle bounds = tbl1.getBounds();
         Rectangle bounds2 = tbl2.getBounds();

         // if it is out of clipping range, ignored
         if(clip != null && !clip.intersects(tbl1.getBounds()) &&
            !clip.intersects(tbl2.getBounds()))
         {
            continue;
         }

         // b1 is true when the independent table starts left of the dependent table's right edge.
         // The first stub then runs left from p1 (midx1 = p1.x - 10). For example, with the
         // dependent table at x 300..450 and the independent table at x 50, b1 is true.
         boolean b1 = (bounds2.x < (int) bounds.getMaxX());
         Point p1 = tbl1.getConnectionPoint(rel.getDependentColumn(), b1);

         // If the column is missing, a warning is logged and only the line is skipped; the table
         // is still drawn.
         if(p1 == null) {
            ReportLog.print("Column not found, link ignored: " +
               tbl1.getTableName() + "." + rel.getDependentColumn(),
               ReportLog.WARNING);
            continue;
         }

         // b2 compares the dependent end point with the independent table's right edge, and so
         // picks the side from which the second stub leaves p2.
         boolean b2 = (p1.x < (int) bounds2.getMaxX());
         Point p2 = tbl2.getConnectionPoint(rel.getIndependentColumn(), b2);

         if(p2 == null) {
            ReportLog.print("Column not found, link ignored: " +
               tbl2.getTableName() + "." + rel.getIndependentColumn(),
               ReportLog.WARNING);
            continue;
         }

         Polygon poly = new Polygon();
         GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 4);

         // The path has three segments: a 10-pixel horizontal stub out of each table, and a
         // slanted middle segment joining the two stub ends.
         int gap = 10;

         int midx1 = p1.x + (b1 ? -1 * gap : gap);
         int midx2 = p2.x + (b2 ? -1 * gap : gap);

         path.moveTo(p1.x, p1.y);
         path.lineTo(midx1, p1.y);
         path.lineTo(midx2, p2.y);
         path.lineTo(p2.x, p2.y);

         // half width of the clickable area around the line
         int dx = 5;

         // angle of the middle segment, vertical if both mid points share x
         int xportion = midx1 - midx2;
         // Gets the angle of the middle segment from its rise over run. For example, with
         // midx1=100, midx2=200, p1.y=50 and p2.y=150, the angle is atan(1)=π/4. If the stub ends
         // share an x, the angle is taken as π/2.
         double angle = (xportion == 0) ? (Math.PI / 2) : Math.atan(Math.abs((double) (p1.y - p2.y) / xportion));

         // horizontal offset of the clickable area at the bends
         double hypotenus = Math.tan((Math.PI - angle)/2);
         // Works out how far the outline's corner points move along the stubs, based on the bend.
         // For example, at π/4, tan(3π/8)≈2.414 and 5/2.414 truncates to 2; at π/2, tan(π/4)=1,
         // which gives 5.
         int hypVector = (hypotenus == 0) ? dx : (int) Math.abs(dx / hypotenus);

         // outline of the clickable area around the line, used for hit tests
         int vSgn2 = (b1 == b2) ? -1 : 1;
         // Eight points trace a band about 5 pixels wide along one side of the line and back along
         // the other side. vSgn2 switches sides at p2 when both stubs point the same way.
         poly.addPoint(p1.x, p1.y + dx);
         boolean vSgn1 = p1.y < p2.y;
         poly.addPoint(p1.x + (b1 ? -1 : 1) * (gap + (vSgn1 ? -1 : 1) * hypVector), p1.y + dx);
         poly.addPoint(p2.x + (b2 ? -1 : 1) * (gap + (vSgn1 ? 1 : -1) * vSgn2 * hypVector), p2.y + vSgn2 * dx);
         poly.addPoint(p2.x, p2.y + vSgn2 * dx);
         poly.addPoint(p2.x, p2.y - vSgn2* dx);
         poly.addPoint(p2.x + (b2 ? -1 : 1) * (gap + (vSgn1 ? -1 : 1) * vSgn2 * hypVector), p2.y - vSgn2 * dx);
         poly.addPoint(p1.x + (b1 ? -1 : 1) * (gap + (vSgn1 ? 1 : -1) * hypVector), p1.y - dx);
         poly.addPoint(p1.x, p1.y - dx);

         // The polygon is kept so getRelationshipAt can tell which line a point is on.
         relationships.put(rel, poly);

         Graphics2D g2d = (Graphics2D) g;
         // The stroke is saved and restored at the end so that later lines and the children use
         // the default stroke. Plain, unselected joins keep that default.
         Stroke stroke = g2d.getStroke();

         if(rel.isWeakJoin() && rel == selectedRelationship) {
            g2d.setStroke(SEL_WEAK_STROKE);
         }
         else if(rel.isWeakJoin()) {
            g2d.setStroke(WEAK_STROKE);
         }
         else if(rel == selectedRelationship) {
            g2d.setStroke(SEL_STROKE);
         }

         // Joins in the cycle set are drawn red and others black. Blue for the highlighted join
         // overrides both, unless that join is also the selected one.
         if(cycleRelationships != null && cycleRelationships.contains(rel)) {
            g2d.setColor(Color.RED);
         }
         else {
            g2d.setColor(Color.BLACK);
         }

         if(highlightRelationship == rel && rel != selectedRelationship) {
            g2d.setColor(Color.BLUE);
         }

         g2d.draw(path);
         g2d.setStroke(stroke);

         // For operators other than "=", the operator is drawn 5 pixels up and left of the centre
         // of the line's bounding box.
         if(!"=".equals(rel.getJoinType())) {
            String sop = rel.getJoinType();
            Rectangle rect = path.getBounds();

            if(sop != null) {
               // draw the join operator above the middle of the line
               g2d.drawString(sop, rect.x + rect.width / 2 - 5,
                  rect.y + rect.height / 2 - 5);
            }
         }

         // Marks the dependent end with a 4-pixel dot, and the independent end with a 6-pixel-deep
         // triangle whose tip sits at p2, on the same side as its stub.
         int tagwidth = 4;
         int y = p1.y - (tagwidth / 2);
         int x = (b1 ? p1.x - tagwidth : p1.x);

         Polygon tag;

         if(b2) {
           tag = new Polygon(new int[] {p2.x, p2.x - 6, p2.x - 6},
                                new int[] { p2.y, p2.y + 3, p2.y - 3 }, 3);
         }
         else {
           tag = new Polygon(new int[] {p2.x, p2.x + 6, p2.x + 6},
                                new int[] { p2.y, p2.y + 3, p2.y - 3 }, 3);
         }

         g2d.fillOval(x, y, tagwidth, tagwidth);
         g2d.fillPolygon(tag);
      }

      // draw rubberband
      if(rubberband != null) {
         // The rubberband is drawn before super.paint, so the tables are painted over it.
         g.setColor(Color.lightGray);
         g.drawRect(rubberband.x, rubberband.y, rubberband.width,
            rubberband.height);
      }

      g.setColor(color);
      super.paint(g);
   }

   /**
    * Get tool tip text depending on where the mouse is.
    */
   public String getToolTipText(MouseEvent evt) {
      // Returns null when the pointer is not on a line, so no tooltip shows. Otherwise the text
      // reads like "orders.cust_id = customers.id".
      String text = null;
      // check if it is on the relationship
      XRelationship rel = getRelationshipAt(evt.getPoint());

      if(rel != null) {
         text = rel.getDependentTable() + "." + rel.getDependentColumn() + " " +
            rel.getJoinType() + " " + rel.getIndependentTable() + "." +
            rel.getIndependentColumn();
      }

      return text;
   }

   /**
    * Add change listener.
    * @param l the specified change listener.
    */
   public void addChangeListener(ChangeListener l) {
      changeListeners.add(l);
   }

   /**
    * Remove change listener.
    * @param l the specified change listener.
    */
   public void removeChangeListener(ChangeListener l) {
      changeListeners.remove(l);
   }

   /**
    * Fire the state change event to its listeners.
    */
   private void fireStateChanged() {
      // The event is created lazily and shared by all listeners, so none is allocated when no one
      // is listening.
      if(changeListeners == null) {
         return;
      }

      ChangeEvent changeEvent = null;

      for(Iterator iter = changeListeners.iterator(); iter.hasNext();) {
         ChangeListener listener = (ChangeListener) iter.next();

         if(changeEvent == null) {
            changeEvent = new ChangeEvent(this);
         }

         listener.stateChanged(changeEvent);
      }
   }

   /**
    * Add item listener.
    * @param l the specified item change listener.
    */
   public void addItemListener(ItemListener l) {
      itemListeners.add(l);
   }

   /**
    * Remove item listener.
    * @param l the specified item change listener.
    */
   public void removeItemListener(ItemListener l) {
      itemListeners.remove(l);
   }

   /**
    * Get all selected objects. The selected objects should be table nodes.
    * @return selected objects.
    */
   public Object[] getSelectedObjects() {
      // The returned objects are the PartitionTable components currently held in selectedTables.
      return selectedTables.toArray();
   }

   /**
    * Fire item state changed event.
    */
   private void fireItemStateChanged(ItemEvent event) {
      if(itemListeners != null) {
         for(Iterator iter = itemListeners.iterator(); iter.hasNext();) {
            ItemListener listener = (ItemListener) iter.next();
            listener.itemStateChanged(event);
         }
      }
   }

   /**
    * Repopulate the entire graph.
    */
   void repopulate() {
      // The data source must be a JDBCDataSource. SQLTypes builds the qualified metadata names
      // that the partition's table names are matched against.
      JDBCDataSource source = (JDBCDataSource) metadata.getDataSource();
      SQLTypes sqlTypes = SQLTypes.getSQLTypes(source);
      PartitionTable.clearOperations(this);
      tables.clear();
      selectedTables.clear();
      removeAll();

      // populate table nodes (add table name to it)
      if(partition != null) {
         XNode[] nodes = metadata.getTables();
         Enumeration e = partition.getTables();

         while(e.hasMoreElements()) {
            String name = (String) e.nextElement();
            XNode node = null;

            // Matches each partition name against the qualified metadata names, following the
            // alias chain through getAliasTable until it ends in null. For example, alias "o2" of
            // "orders" fails first, and then "orders" matches.
            for(int i = 0; i < nodes.length; i++) {
               String tname = sqlTypes.getQualifiedName(nodes[i], source);
               String tbl = name;

               while(tbl != null) {
                  if(tname.equals(tbl)) {
                     node = nodes[i];
                     break;
                  }

                  tbl = partition.getAliasTable(tbl);
               }

               if(node != null) {
                  break;
               }
            }

            TableNode table = null;

            if(node != null) {
               // The metadata node is cloned, so renaming it to an alias below does not touch the
               // provider's node. The type is stored through string concatenation, which gives
               // "null" when the attribute is absent.
               table = (TableNode) metadata.getTableMetaData(node).clone();
               table.setType(node.getAttribute("type") + "");
            }
            else {
               // A name with no metadata match still gets a component, holding an empty TableNode
               // that carries only the name.
               table = new TableNode(name);
            }

            // Components are named and keyed by the partition name, which is the alias name for
            // aliases.
            table.setName(name);

            PartitionTable ptable = new PartitionTable(table, getFont(),
               editable, partition);

            if(editable) {
               ptable.addItemListener(tableItemListener);
               ptable.addPartitionChangeListener(partitionChangeListener);
            }

            // The selection and drag listeners are attached whether or not the graph is editable.
            ptable.addMouseListener(tableMouseListener);
            ptable.addMouseMotionListener(tableMouseMotionListener);
            tables.put(name, ptable);
            add(ptable);
         }

         // Cycles are recomputed for the newly loaded partition.
         cycleRelationships = partition.getCycleRelationships();
      }

      // zoom applies the current ratio to the new children and then validates and repaints them.
      zoom(zoomRatio);
      invalidate();
   }

   /**
    * Get table by name.
    * @param name the name of the table.
    * @return the table if found otherwise null.
    */
   public PartitionTable getPartitionTable(String name) {
      return (PartitionTable) tables.get(name);
   }

   /**
    * Find the relationship at the point.
    * @param point the specified location.
    * @retrun the relationship at the point or null if no relationship
    * found.
    */
   private XRelationship getRelationshipAt(Point point) {
      // check if it is on the relationship
      XRelationship selected = null;
      // The first polygon that contains the point wins. Because relationships is a HashMap, the
      // winner among overlapping lines is not fixed.
      Iterator iter = relationships.keySet().iterator();

      while(iter.hasNext()) {
         XRelationship rel = (XRelationship) iter.next();
         Shape shape = (Shape) relationships.get(rel);

         if(shape.contains(point)) {
            selected = rel;
            break;
         }
      }

      return selected;
   }

   /**
    * Clear all the selected tables.
    */
   private void clearSelections() {
      // Fires one event naming the first table that was deselected, and only when something was
      // selected. The state value passed is ITEM_STATE_CHANGED.
      Iterator iter = selectedTables.iterator();
      PartitionTable first = null;

      while(iter.hasNext()) {
         PartitionTable comp = (PartitionTable) iter.next();

         if(first == null) {
            first = comp;
         }

         iter.remove();
         comp.setSelected(false);
      }

      invalidate();
      repaint();

      if(first != null) {
       fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
         first, ItemEvent.ITEM_STATE_CHANGED));
      }
   }

   /**
    * Select all the tables in graph.
    */
   private void selectAll() {
      // The iterator is taken before clearSelections runs, which changes only selectedTables and
      // not tables, so the iteration stays valid. No item event is fired for select-all.
      Iterator iter = tables.values().iterator();
      clearSelections();

      while(iter.hasNext()) {
         PartitionTable comp = (PartitionTable) iter.next();
         selectedTables.add(comp);
         comp.setSelected(true);
      }

      repaint(5);
   }

   private MouseMotionListener mouseMotionListener = new MouseMotionAdapter() {
      // mouse dragged
      public void mouseDragged(final MouseEvent e) {
         // Only drags that start on the background act here. With resizeTable set, the height
         // follows the pointer but never drops below half the preferred height. For example, with
         // a preferred height of 200 and the pointer 60 below the top, the height becomes 100.
         if(mousePressed != null) {
            if(resizeTable != null) {
               Rectangle bounds = resizeTable.getBounds();
               int height = resizeTable.getPreferredSize().height;
               bounds.height = ((e.getY() - bounds.y) < height / 2) ? height / 2 : e.getY() - bounds.y;
               resizeTable.setBounds(bounds);
               // The partition keeps unzoomed bounds. For example, at zoom 1.5 a height of 150 is
               // stored as 100.
               Rectangle bnds = new Rectangle(bounds);
               bnds.x /= zoomRatio;
               bnds.y /= zoomRatio;
               bnds.width /= zoomRatio;
               bnds.height /= zoomRatio;
               partition.setBounds(resizeTable.getTableName(), bnds);
               resizeTable.validate();
            }
            else {
               // Normalised so width and height are non-negative. For example, a drag from
               // (100,100) to (40,70) gives x=40, y=70, w=60, h=30.
               rubberband = new Rectangle(mousePressed.x, mousePressed.y,
                  e.getX() - mousePressed.x, e.getY() - mousePressed.y);

               if(rubberband.width < 0) {
                  rubberband.x = rubberband.x + rubberband.width;
                  rubberband.width = -rubberband.width;
               }

               if(rubberband.height < 0) {
                  rubberband.y = rubberband.y + rubberband.height;
                  rubberband.height = -rubberband.height;
               }
            }

            repaint(50);
         }

         // Listeners are notified on every background drag event, including those with no recorded
         // press.
         fireStateChanged();
      }

      // A table becomes the resize target when the pointer is within 5 pixels of its bottom edge
      // and inside its horizontal span. When several tables qualify, the last one in component
      // order is used.
      public void mouseMoved(final MouseEvent evt) {
         // see if cursor is on bottom border of the tables
         resizeTable = null;

         for(int i = 0; i < PartitionGraph.this.getComponentCount(); i++) {
            Component table = PartitionGraph.this.getComponent(i);
            Rectangle bounds = table.getBounds();

            if(evt.getX() >= bounds.x && evt.getX() <= bounds.x + bounds.width &&
               Math.abs(evt.getY() - bounds.y - bounds.height) < 5)
            {
               resizeTable = (PartitionTable) table;
            }
         }

         if(resizeTable == null) {
            PartitionGraph.this.setCursor(cursorDef);
         }
         else {
            PartitionGraph.this.setCursor(cursorN);
         }
      }
   };

   private KeyListener keyListener = new KeyAdapter() {
      /**
       * Invoked when a key has been pressed.
       */
      public void keyPressed(KeyEvent evt) {
         // With tables selected, Delete asks for confirmation and removes them. Otherwise it
         // reuses the menu's delete-relationship handler, which checks for a selection and
         // confirms on its own; that handler does not read its event argument.
         if(evt.getKeyCode() == KeyEvent.VK_DELETE) {
            // delete table
            if(selectedTables.size() > 0) {
               int res = GuiTool.showConfirmDialog(PartitionGraph.this,
                  catalog.getString("designer.qb.delSelectedTable"),
                  catalog.getString("Delete Table"), JOptionPane.YES_NO_OPTION);

               if(res != JOptionPane.YES_OPTION) {
                  return;
               }

               deleteSelectedTables();
            }
            else {
               // delete relationship
               deleteRelationshipListener.actionPerformed(null);
            }

            evt.consume();
         }
         else if(evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_A) {
            // Ctrl+A selects every table.
            selectAll();
         }
      }
   };

   private MouseListener mouseListener = new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
         // Records the press point that begins a rubberband or resize drag; mouseDragged does
         // nothing while it is null.
         mousePressed = new Point(evt.getX(), evt.getY());
         PartitionGraph.this.requestFocus();
      }

      public void mouseReleased(MouseEvent evt) {
         // select tables
         if(rubberband != null && resizeTable == null) {
            Iterator iter = tables.values().iterator();
            PartitionTable first = null;
            clearSelections();

            while(iter.hasNext()) {
               PartitionTable comp = (PartitionTable) iter.next();

               if(rubberband.intersects(comp.getBounds())) {
                  if(first == null) {
                     first = comp;
                  }

                  selectedTables.add(comp);
                  comp.setSelected(true);
               }
            }

            if(first != null) {
             fireItemStateChanged(new ItemEvent(PartitionGraph.this,
               ItemEvent.ITEM_STATE_CHANGED, first,
               ItemEvent.ITEM_STATE_CHANGED));
            }
         }

         // Drag state is always reset, so the next drag starts fresh.
         rubberband = null;
         repaint(5);
         mousePressed = null;
      }

      public void mouseClicked(MouseEvent evt) {
         // A background click clears PartitionTable's static HEAD_TABLE and HEAD_COLUMN holders
         // and restores the default cursor.
         PartitionTable.HEAD_TABLE.set(null);
         PartitionTable.HEAD_COLUMN.set(null);
         PartitionGraph.this.setCursor(Cursor.getDefaultCursor());

         // A right-click does not hit-test. It opens the relationship menu when an earlier left
         // click selected a line, and the general menu otherwise.
         if(evt.getButton() == MouseEvent.BUTTON3) {
            if(selectedRelationship != null) {
               JCheckBoxMenuItem weakJoinModeItem =
                  (JCheckBoxMenuItem) relationshipMenu.getSubElements()[0];
               weakJoinModeItem.setSelected(selectedRelationship.isWeakJoin());
               relationshipMenu.show(PartitionGraph.this,
                  evt.getX(), evt.getY());
            }
            else {
               popupMenu.show(PartitionGraph.this, evt.getX(), evt.getY());
            }

            return;
         }

         // check if it is on the relationship
         clearSelections();
         // A left click clears table selections, then selects the line under the point, or null
         // when there is none.
         selectedRelationship = getRelationshipAt(evt.getPoint());
      }

      public void mouseExited(MouseEvent evt) {
         PartitionGraph.this.setCursor(Cursor.getDefaultCursor());
      }
   };

   private ItemListener tableItemListener = new ItemListener() {
      public void itemStateChanged(ItemEvent event) {
         fireItemStateChanged(event);
      }
   };

   private MouseListener tableMouseListener = new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
         // Without Ctrl, the other selected tables are deselected and moved to the end of the
         // component order (index -1 appends). With Ctrl, the selection grows; pressing an
         // already-selected table does not deselect it.
         PartitionTable comp = (PartitionTable) evt.getSource();

         // multiple selections
         if(!evt.isControlDown()) {
            for(Iterator iter = selectedTables.iterator(); iter.hasNext();) {
               PartitionTable comp2 = (PartitionTable) iter.next();

               if(comp2 != comp) {
                  comp2.setSelected(false);
                  iter.remove();
                  PartitionGraph.this.remove(comp2);
                  PartitionGraph.this.add(comp2, -1);
               }
            }
         }

         if(!selectedTables.contains(comp)) {
            comp.setSelected(true);
            selectedTables.add(comp);
            // The pressed table goes to index 0, so it is painted on top of the others.
            PartitionGraph.this.remove(comp);
            PartitionGraph.this.add(comp, 0);
         }

         if(!selectedTables.isEmpty()) {
            Point loc = comp.getLocation();
            // The drag anchor is kept in graph coordinates: the table's location plus the event
            // point, which is relative to the table.
            lastDragPosition = new Point(loc.x + evt.getX(), loc.y + evt.getY());
         }

         invalidate();
         repaint();
         fireItemStateChanged(new ItemEvent(PartitionGraph.this,
            ItemEvent.ITEM_STATE_CHANGED, comp, ItemEvent.ITEM_STATE_CHANGED));
      }

      public void mouseReleased(MouseEvent evt) {
         if(isDragging) {
            isDragging = false;
            // The no-argument doLayout is Container's, and it asks the layout manager to place the
            // children after the drag.
            doLayout();
            invalidate();
            repaint();
            fireStateChanged();
         }
      }
   };

   private MouseMotionListener tableMouseMotionListener = new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent evt) {
         if(selectedTables.isEmpty()) {
            return;
         }

         // Marks the drag so that the release triggers a layout pass and a change event.
         isDragging = true;

         // calculate delta
         Point loc = ((Component)evt.getSource()).getLocation();
         // dx and dy are the previous position minus the current one, so they are positive when
         // moving left or up, and each table moves by -dx, -dy.
         int dx = lastDragPosition.x - (loc.x + evt.getX());
         int dy = lastDragPosition.y - (loc.y + evt.getY());
         int maxx = 0;
         int maxy = 0;
         lastDragPosition = new Point(loc.x + evt.getX(), loc.y + evt.getY());
         Rectangle viewport = null;
         boolean scrollViewPort = false;
         boolean enlargeScrollPort = false;

         if(PartitionGraph.this.getParent() instanceof JViewport) {
            JViewport viewPort = (JViewport) PartitionGraph.this.getParent();
            viewport = viewPort.getViewRect();
         }

         // Clamps the move so that no selected table goes past 0. For example, a table at x=3
         // dragged 10 pixels left gets dx=3 and stops at x 0.
         for(Iterator iter = selectedTables.iterator(); iter.hasNext();) {
            PartitionTable table = (PartitionTable) iter.next();
            Rectangle bounds = table.getBounds();
            int nx = bounds.x - dx;
            int ny = bounds.y - dy;

            if(nx < 0) {
               dx = bounds.x;
            }

            if(ny < 0) {
               dy = bounds.y;
            }
         }

         Iterator iter2 = null;

         for(iter2 = selectedTables.iterator(); iter2.hasNext();) {
            PartitionTable table = (PartitionTable) iter2.next();
            Rectangle bounds = table.getBounds();

            // The local bounds copy is moved as well, so the viewport checks below use the new
            // position.
            table.setLocation(bounds.x - dx, bounds.y - dy);
            bounds.x = bounds.x - dx;
            bounds.y = bounds.y - dy;
            // Stored unzoomed, as in every other bounds write.
            Rectangle bnds = new Rectangle(table.getBounds());
            bnds.x /= zoomRatio;
            bnds.y /= zoomRatio;
            bnds.width /= zoomRatio;
            bnds.height /= zoomRatio;
            partition.setBounds(table.getTableName(), bnds);

            if(viewport != null) {
               // Scrolls when a table passes the left or top edge of the view. It also scrolls
               // when a table passes the right or bottom edge and is either smaller than the view
               // or within 50 pixels of that edge.
               if(bounds.getMaxX() > viewport.getMaxX() && (bounds.width < viewport.width
                  || bounds.x > (int) (viewport.getMaxX() - Math.min(50, bounds.width))) ||
                  bounds.getMaxY() > viewport.getMaxY() && (bounds.height < viewport.height
                  || bounds.y > (int) (viewport.getMaxY() - Math.min(50, bounds.height))) ||
                  bounds.x < viewport.x || bounds.y < viewport.y) {
                  scrollViewPort = true;
               }
            }

            Rectangle prefSize = PartitionGraph.this.getBounds();

            // The graph grows by the largest overshoot so the viewport can reach the table. For
            // example, a table right edge of 820 against a graph right edge of 800 adds 20 to the
            // width.
            if(viewport != null && (bounds.getMaxX() > prefSize.getMaxX() ||
               bounds.getMaxY() > prefSize.getMaxY()))
            {
               enlargeScrollPort = true;
               maxx = Math.max(maxx, (int) (bounds.getMaxX() - prefSize.getMaxX()));
               maxy = Math.max(maxy, (int) (bounds.getMaxY() - prefSize.getMaxY()));
            }
         }

         invalidate();
         repaint();

         if(PartitionGraph.this.getParent() instanceof JViewport) {
            JViewport viewPort = (JViewport) PartitionGraph.this.getParent();
            Dimension dim = PartitionGraph.this.getSize();

            if(enlargeScrollPort) {
               dim.width += maxx;
               dim.height += maxy;
               PartitionGraph.this.setSize(dim);
               viewPort.setViewSize(PartitionGraph.this.getSize());
            }

            if(scrollViewPort) {
               Point point = viewPort.getViewPosition();
               Rectangle viewRect = viewPort.getViewRect();

               // The view position is clamped to the range 0 through size minus view size.
               // Otherwise it shifts by half the drag delta; for example, dx=-10 (moving right)
               // moves the view 5 to the right.
               if(point.x - dx < 0) {
                  point.x = 0;
               }
               else if(point.x - dx > dim.width - viewRect.width) {
                  point.x = dim.width - viewRect.width;
               }
               else {
                  point.x = point.x - dx / 2;
               }

               if(point.y - dy < 0) {
                  point.y = 0;
               }
               else if(point.y - dy > dim.height - viewRect.height) {
                  point.y = dim.height - viewRect.height;
               }
               else {
                  point.y = point.y - dy / 2;
               }

               viewPort.setViewPosition(point);
            }
         }
      }
   };

   private DropTargetListener dropTargetListener = new DropTargetAdapter() {
      public void drop(DropTargetDropEvent evt) {
         // Drops that carry no XNode flavour are refused outright.
         if(!evt.isDataFlavorSupported(XNodeTransferable.xnodeFlavor)) {
            evt.rejectDrop();
            evt.dropComplete(false);
         }
         else {
            Transferable trans = evt.getTransferable();
            LinkedList list = null;

            try {
               list = (LinkedList) trans.getTransferData(
                  XNodeTransferable.xnodeFlavor);
            }
            catch (Exception ex) {
               list = null;
            }

            // only allow drop tables
            for(Iterator iter = list.iterator(); iter.hasNext();) {
               // Every dropped node must be a TABLE, SYNONYM or VIEW; a single node of another
               // type rejects the whole drop.
               XNode node = (XNode) iter.next();

               if(!"TABLE".equals(node.getAttribute("type")) &&
                  !"SYNONYM".equals(node.getAttribute("type")) &&
                  !"VIEW".equals(node.getAttribute("type")))
               {
                  evt.rejectDrop();
                  evt.dropComplete(false);
                  return;
               }
            }

            // The drop point is converted to unzoomed partition coordinates. For example, at zoom
            // 2 a drop at (200,100) is stored as (100,50).
            int x = (int) (evt.getLocation().x / zoomRatio);
            int y = (int) (evt.getLocation().y / zoomRatio);
            boolean changed = false;

            for(Iterator iter = list.iterator(); iter.hasNext();) {
               XNode node = (XNode) iter.next();
               TableNode table = metadata.getTableMetaData(node);
               table.setType(node.getAttribute("type") + "");
               String tname = table.getName();

               Rectangle bounds = new Rectangle(x, y, -1, -1);

               // A name already in the partition asks for an alias placed at the drop point; a new
               // name is added as a table.
               if(partition.containsTable(tname, false)) {
                  if(createAlias(tname, bounds)) {
                     changed = true;
                  }
               }
               else {
                  partition.addTable(tname, bounds);

                  // The node is cloned so that the component never shares the provider's
                  // TableNode.
                  table = (TableNode) table.clone();
                  PartitionTable ptable = new PartitionTable(table, getFont(),
                     editable, partition);

                  if(editable) {
                     ptable.addItemListener(tableItemListener);
                     ptable.addMouseListener(tableMouseListener);
                     ptable.addMouseMotionListener(tableMouseMotionListener);
                     ptable.addPartitionChangeListener(partitionChangeListener);
                  }

                  tables.put(tname, ptable);

                  ptable.zoom(zoomRatio);

                  Rectangle bnds = partition.getBounds(tname);
                  // The stored height is capped at DEFAULT_TABLE_HEIGHT. For example, a preferred
                  // height of 400 becomes 240, while 120 stays 120.
                  bnds.height = Math.min(ptable.getPreferredSize().height, DEFAULT_TABLE_HEIGHT);
                  partition.setBounds(tname, bnds);
                  ptable.validate();
                  PartitionGraph.this.add(ptable);
                  changed = true;
               }

               // locate next table
               x += 40;
               y += 20;
            }

            // The drop is accepted even when nothing changed, for example when the alias prompt
            // was cancelled.
            evt.acceptDrop(evt.getDropAction());
            evt.dropComplete(true);

            if(changed) {
               validate();
               repaint();
               fireStateChanged();
            }
         }
      }
   };

   private PartitionChangeListener partitionChangeListener =
      new PartitionChangeListener()
   {
      // Joins created inside a PartitionTable are added to the partition here, and then the cycles
      // are recomputed.
      public void relationshipAdded(PartitionChangeEvent evt) {
         partition.addRelationship(evt.getRelationship());
         cycleRelationships = partition.getCycleRelationships();
         PartitionGraph.this.repaint();
         PartitionGraph.this.fireStateChanged();
      }

      // Removes every selected table, not only the table named in the event.
      public void tableRemoved(PartitionChangeEvent evt) {
         deleteSelectedTables();
      }

      public void aliasAdded(PartitionChangeEvent evt) {
         // Null bounds place the alias 10 pixels to the right of its base table.
         createAlias(evt.getTable(), null);
      }

      public void tablePropertiesChanged(PartitionChangeEvent evt) {
         showProperties(evt.getTable());
      }
   };

   /**
    * Does no confirming itself; keyListener asks first. For each selected table it removes the
    * component, the partition entry, the map entry and every relationship that touches the table.
    */
   private void deleteSelectedTables() {
      Iterator iter = selectedTables.iterator();

      while(iter.hasNext()) {
         PartitionTable comp = (PartitionTable) iter.next();
         iter.remove();

         // remove from panel, table map, table set, partition and relationships
         remove(comp);
         partition.removeTable(comp.getTableName());
         tables.remove(comp.getTableName());
         Enumeration e = partition.getRelationships();
         // The matching relationships are collected first, so the partition is not changed while
         // its enumeration is being walked.
         HashSet set = new HashSet();

         while(e.hasMoreElements()) {
            XRelationship rel = (XRelationship) e.nextElement();

            if(rel.getDependentTable().equals(comp.getTableName()) ||
               rel.getIndependentTable().equals(comp.getTableName()))
            {
               set.add(rel);
            }
         }

         Iterator relIter = set.iterator();

         while(relIter.hasNext()) {
            XRelationship rel = (XRelationship) relIter.next();

            // The selected line is cleared if it is removed, so the menus and paint never act on a
            // deleted relationship.
            if(rel == selectedRelationship) {
               selectedRelationship = null;
            }

            partition.removeRelationship(rel);
         }
      }

      // Cycles are recomputed once, after all deletions.
      cycleRelationships = partition.getCycleRelationships();
      repaint();
      fireStateChanged();
   }

   private boolean createAlias(String tname, Rectangle bounds) {
      // The base table must be in the tables map, because its type is read here. A cancelled
      // prompt returns false.
      String newName = AliasDialog.prompt(this, tname,
         ((PartitionTable)tables.get(tname)).getTableType());

      if(newName == null) {
         return false;
      }

      if(partition.containsTable(newName)) {
         GuiTool.showMessageDialog(this, catalog.getString(
            "designer.qb.aliasExists"));
         // A name that is already taken shows a message and prompts again, until a unique name is
         // given or the prompt is cancelled.
         return createAlias(tname, bounds);
      }

      PartitionTable ptable = (PartitionTable) tables.get(tname);
      TableNode table = (TableNode) ptable.getTableNode().clone();
      table.setName(newName);

      partition.addTable(newName);
      // Links the alias to its base table; repopulate follows this link to find the alias's
      // metadata.
      partition.setAliasTable(newName, tname);

      if(bounds == null) {
         // put in dropped location, if location not available, place it
         // to the right of the ptable
         Rectangle ptableBounds = ptable.getBounds();
         // Without drop bounds, the alias is placed 10 pixels right of the base table's component,
         // at the same size.
         bounds = new Rectangle(ptableBounds.x + ptableBounds.width + 10,
            ptableBounds.y, ptableBounds.width, ptableBounds.height);
      }

      partition.setBounds(newName, bounds);

      ptable = new PartitionTable(table, getFont(), editable, partition);

      if(editable) {
         ptable.addItemListener(tableItemListener);
         ptable.addMouseListener(tableMouseListener);
         ptable.addMouseMotionListener(tableMouseMotionListener);
         ptable.addPartitionChangeListener(partitionChangeListener);
      }

      tables.put(newName, ptable);
      ptable.zoom(zoomRatio);
      add(ptable);
      validate();
      repaint();
      fireStateChanged();

      return true;
   }

   private void showProperties(String tname) {
      // Aliases open a rename dialog; base tables open the auto-alias dialog instead.
      if(partition.isAlias(tname)) {
         AliasDialog aliasDialog = new AliasDialog(this);
         aliasDialog.populate(partition, tname);
         Tool.show(aliasDialog);

         if(aliasDialog.isOK()) {
            PartitionTable ptable = (PartitionTable) tables.get(tname);
            TableNode table = (TableNode) ptable.getTableNode().clone();
            String oldName = table.getName();
            String newName = aliasDialog.getName();
            table.setName(newName);

            // A rename rebuilds the component. The old one leaves the map, the selection and the
            // container, and a clone with the new name takes its on-screen bounds.
            Rectangle position = ptable.getBounds();
            tables.remove(tname);
            boolean selected = selectedTables.remove(ptable);
            remove(ptable);

            ptable = new PartitionTable(table, getFont(), editable, partition);
            ptable.setBounds(position);
            ptable.zoom(zoomRatio);

            if(editable) {
               ptable.addItemListener(tableItemListener);
               ptable.addMouseListener(tableMouseListener);
               ptable.addMouseMotionListener(tableMouseMotionListener);
               ptable.addPartitionChangeListener(partitionChangeListener);
            }

            // Stores the unzoomed bounds under the new name.
            Rectangle bnds = new Rectangle(position);
            bnds.x /= zoomRatio;
            bnds.y /= zoomRatio;
            bnds.width /= zoomRatio;
            bnds.height /= zoomRatio;
            partition.setBounds(table.getName(), bnds);
            tables.put(table.getName(), ptable);

            // A table that was selected stays selected and is placed on top.
            if(selected) {
               ptable.setSelected(true);
               selectedTables.add(ptable);
               add(ptable, 0);
            }
            else {
               add(ptable);
            }

            // update auto alias and alias references to the renamed table
            Enumeration enumeration = partition.getTables();

            // Repoints references to the old name: auto-alias incoming joins whose source table is
            // the old name, and aliases whose base table is the old name.
            while(enumeration.hasMoreElements()) {
               String name = (String) enumeration.nextElement();

               if(partition.getAutoAlias(name) != null) {
                  AutoAlias alias = partition.getAutoAlias(name);

                  for(int i = 0; i < alias.getIncomingJoinCount(); i++) {
                     AutoAlias.IncomingJoin join = alias.getIncomingJoin(i);

                     if(join.getSourceTable().equals(oldName)) {
                        join.setSourceTable(table.getName());
                     }
                  }
               }

               if(oldName.equals(partition.getAliasTable(name))) {
                  partition.setAliasTable(name, table.getName());
               }
            }

            validate();
            repaint();
            fireStateChanged();
         }
      }
      else {
         AutoAliasDialog aliasDialog = new AutoAliasDialog(this);

         // The dialog is shown only when populate returns true.
         if(aliasDialog.populate(partition, tname)) {
            Tool.show(aliasDialog);

            if(aliasDialog.isChanged()) {
               fireStateChanged();
            }
         }
      }
   }

   private ActionListener deleteAllRelationshipsListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
         deleteAllRelationships();
      }
   };

   private ActionListener weakJoinListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
         if(selectedRelationship != null) {
            JCheckBoxMenuItem chkbox = (JCheckBoxMenuItem) e.getSource();
            // Applies the checkbox state and recomputes cycles with the flag set to true, since
            // cycle marking depends on the weak setting. Weak joins are drawn dashed.
            selectedRelationship.setWeakJoin(chkbox.isSelected());
            cycleRelationships = partition.getCycleRelationships(true);
            repaint();
            fireStateChanged();
         }
      }
   };

   private ActionListener optionsListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
         // Repaints and notifies listeners only when the dialog reports a change.
         if(selectedRelationship != null && RelationDialog.showDialog(
            PartitionGraph.this, selectedRelationship))
         {
            repaint();
            fireStateChanged();
         }
      }
   };

   private ActionListener deleteRelationshipListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
         if(selectedRelationship != null) {
            if(GuiTool.showConfirmDialog(PartitionGraph.this,
               catalog.getString("designer.qb.delSelectedRelationship"),
               catalog.getString("Delete"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
            {
               // Cycles are recomputed and the selection is cleared after the relationship is
               // removed.
               partition.removeRelationship(selectedRelationship);
               cycleRelationships = partition.getCycleRelationships();
               selectedRelationship = null;
               repaint();
               fireStateChanged();
            }
         }
      }
   };

   /**
    * The cap on the initial stored height of a dropped table, in partition units.
    */
   private static final int DEFAULT_TABLE_HEIGHT = 240;
   /**
    * The selected-join line is 3 pixels wide; the weak strokes below dash 5 on and 5 off, at 1 or
    * 3 pixels wide.
    */
   private static final BasicStroke SEL_STROKE = new BasicStroke(3);
   private static final BasicStroke WEAK_STROKE = new BasicStroke(
      1F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5F, new float[] {5F}, 0F);
   private static final BasicStroke SEL_WEAK_STROKE = new BasicStroke(
      3F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5F, new float[] {5F}, 0F);
   private MetaDataProvider metadata = null;
   private XPartition partition = null;
   private Catalog catalog = null;
   private HashMap tables = null;
   private HashSet selectedTables = null;
   /**
    * Maps each drawn XRelationship to its hit polygon; it is rebuilt by every paint.
    */
   private HashMap relationships = null;
   private XRelationship selectedRelationship = null;
   private XRelationship highlightRelationship = null;
   /**
    * The partition's cycle set; null means no lines are marked red.
    */
   private Set cycleRelationships = null;
   private LinkedHashSet changeListeners = null;
   private LinkedHashSet itemListeners = null;
   /**
    * The last pointer position of a table drag, in graph coordinates.
    */
   private Point lastDragPosition = null;
   private boolean isDragging = false;
   private Cursor cursorN = new Cursor(Cursor.N_RESIZE_CURSOR);
   private Cursor cursorDef = new Cursor(Cursor.DEFAULT_CURSOR);
   /**
    * The background press point; it is null when no background press is active.
    */
   private Point mousePressed = null;
   private Rectangle rubberband = null;
   /**
    * Set by mouseMoved when the pointer rests on a table's bottom border; a drag then resizes that
    * table.
    */
   private PartitionTable resizeTable = null;
   /**
    * The ratio of on-screen size to stored partition size; it divides every bounds value written
    * to the partition.
    */
   private double zoomRatio = 1f;
   private boolean editable = true;
   private JPopupMenu popupMenu = null;
   private JPopupMenu relationshipMenu = null;
}
