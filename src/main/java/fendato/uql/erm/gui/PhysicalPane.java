/*
 * Shows a data model's partitions as bottom tabs, each a PartitionPane that lists every metadata
 * table and draws the partition's own tables in a PartitionGraph. A partition named "Default" is
 * created when the model has none, and it takes every table not yet placed. The right-click menu
 * for removing or renaming is never offered on the Default tab. Change listeners are spread to
 * each graph for edits and also kept in a set, so that fireModelChanged can announce partition
 * add, remove and rename. addPartition creates a new tab and opens the table wizard for it at
 * once.
 */
package fendato.uql.erm.gui;

import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XLog;
import fendato.uql.XNode;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XPartition;
import fendato.uql.util.rgraph.TableNode;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PhysicalPane extends JPanel {
   public PhysicalPane(XDataModel datamodel, XNode metaData, boolean editable) {
      this.datamodel = datamodel;
      this.metaData = metaData;

      boolean hasDefault = false;

      tab = new JTabbedPane(JTabbedPane.BOTTOM);

      // Tabs follow the model's partition order. hasDefault is set only when a name equals
      // "Default" exactly, so a partition named "default" still causes a second, capitalised one
      // to be created.
      for(Iterator i=datamodel.getPartitions().asIterator(); i.hasNext();) {
         XPartition part = (XPartition) i.next();
         hasDefault = part.getName().equals("Default") || hasDefault;

         PartitionPane ppane = new PartitionPane(this, part, editable);
         tab.add(part.getName(), ppane);
      }

      if(!hasDefault) {
         // The new Default partition goes into the model itself, so building this pane changes the
         // model without firing any change event.
         XPartition partition = new XPartition("Default");
         datamodel.addPartition(partition);

         PartitionPane ppane = new PartitionPane(this, partition, editable);
         tab.add(partition.getName(), ppane);
      }

      modifyPartMenu = new JPopupMenu();
      modifyPartMenu.add(Catalog.getString("Remove Partition")).
         addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // modTab is -1 unless a right-click on a non-Default tab set it, so a menu action
               // without a target does nothing.
               if(modTab < 0) {
                  return;
               }

               int res = JOptionPane.showConfirmDialog(
                  PhysicalPane.this, Catalog.getString("Delete this partition?"),
                     Catalog.getString("Delete Partition"),
                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

               if(res == JOptionPane.YES_OPTION) {
                  // The tab title is the partition name, so it serves as the key for removing the
                  // partition from the model.
                  String pname = tab.getTitleAt(modTab);
                  datamodel.removePartition(pname);
                  tab.remove(modTab);
                  fireModelChanged();
               }

               // Reset whether or not the user confirmed, so a later action can't act on an old
               // tab index.
               modTab = -1;
            }
         });
      modifyPartMenu.add(Catalog.getString("Rename")).
         addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if(modTab < 0) {
                  return;
               }

               String name = JOptionPane.showInputDialog(
                  PhysicalPane.this,
                  Catalog.getString("Partition name") + ": ",
                  Catalog.getString("Rename"),
                  JOptionPane.PLAIN_MESSAGE);

               // Null (cancelled) or an empty name leaves the partition unchanged. The name of
               // another partition is refused, as re-adding would overwrite that partition.
               if(name != null && !name.equals(tab.getTitleAt(modTab)) &&
                  datamodel.getPartition(name) != null)
               {
                  JOptionPane.showMessageDialog(PhysicalPane.this,
                     Catalog.getString("common.xBuildPane.duplicateName"));
               }
               else if(name != null && !name.equals("")) {
                  // The partition is removed under its old title before setName changes it, then
                  // added back under the new name. The tab title and the pane's graph are updated
                  // to the same object so that all three agree.
                  String pname = tab.getTitleAt(modTab);
                  XPartition partition = datamodel.getPartition(pname);
                  datamodel.removePartition(pname);
                  partition.setName(name);
                  datamodel.addPartition(partition);
                  tab.setTitleAt(modTab, name);
                  ((PartitionPane) tab.getComponentAt(modTab)).graph.
                     setPartition(partition);
                  fireModelChanged();
               }

               modTab = -1;
            }
         });

      tab.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            // Only a press with the third mouse button opens the menu. tabForCoordinate gives -1
            // for a point outside every tab.
            if((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0) {
               int modTab0 = tab.getUI().tabForCoordinate(tab, e.getX(), e.getY());

               if(modTab0 < 0) {
                  return;
               }

               String pname = tab.getTitleAt(modTab0);

               // Refusing the menu on Default keeps that tab in place for good, which grabFocus
               // relies on.
               if(!pname.equals("Default")) {
                  modTab = modTab0;
                  modifyPartMenu.show(PhysicalPane.this, e.getX(), e.getY());
               }
            }
         }
      });

      this.setLayout(new BorderLayout());
      this.add(tab, BorderLayout.CENTER);
   }

   /**
    * The listener is attached to every partition graph, and to those of partitions added later,
    * for graph edits. It is also kept here for partition add, remove and rename events.
    */
   public void addChangeListener(ChangeListener listener) {
      // Listeners added here reach only the graphs that exist now; addPartition hands the stored
      // set to graphs created later.
      for(int i=0; i<tab.getTabCount(); i++) {
         PartitionPane ppane = (PartitionPane) tab.getComponentAt(i);
         ppane.graph.addChangeListener(listener);
      }

      changeListeners.add(listener);
   }

   public void removeChangeListener(ChangeListener listener) {
      // Undoes addChangeListener on every current graph and on the stored set.
      for(int i=0; i<tab.getTabCount(); i++) {
         PartitionPane ppane = (PartitionPane) tab.getComponentAt(i);
         ppane.graph.removeChangeListener(listener);
      }

      changeListeners.remove(listener);
   }

   public void grabFocus() {
      // Acts on the selected tab. The Default tab is never removed, so some tab is always present.
      PartitionPane ppane = (PartitionPane) tab.getSelectedComponent();
      ppane.graph.grabFocus();
   }

   void addPartition() {
      // Cancel or an empty name adds nothing. The new pane is always built non-editable, whatever
      // the constructor was given. Stored listeners are attached before the tab appears; then the
      // tab is selected, the table wizard opens for it, and one model change is fired.
      String name = JOptionPane.showInputDialog(
                        this,
                        Catalog.getString("Partition name") + ": ",
                        Catalog.getString("Add Partition"),
                        JOptionPane.PLAIN_MESSAGE);

      if(name == null || name.equals("")) {
         return;
      }

      // The name of an existing partition is refused, as adding would overwrite that partition.
      if(datamodel.getPartition(name) != null) {
         JOptionPane.showMessageDialog(this,
            Catalog.getString("common.xBuildPane.duplicateName"));
         return;
      }

      // The model creates the partition from the name. Because the name isn't "Default", its pane
      // places no table until the wizard picks some.
      XPartition partition = datamodel.addPartition(name);
      PartitionPane ppane = new PartitionPane(this, partition, false);

      for(Iterator it=changeListeners.iterator(); it.hasNext();) {
         ppane.graph.addChangeListener((ChangeListener) it.next());
      }

      tab.add(name, ppane);
      tab.setSelectedComponent(ppane);
      ppane.editTables();
      fireModelChanged();
   }

   private void fireModelChanged() {
      // One event, with this pane as its source, goes to each stored listener. The set holds each
      // listener once and gives no fixed order.
      ChangeEvent evt = new ChangeEvent(this);

      for(Iterator it=changeListeners.iterator(); it.hasNext();) {
         ChangeListener listener = (ChangeListener) it.next();
         listener.stateChanged(evt);
      }
   }

   XDataModel datamodel = null;
   XNode metaData = null;
   JTabbedPane tab;
   JPopupMenu modifyPartMenu = null;
   /**
    * Index of the right-clicked tab awaiting a menu action, or -1 when there is none.
    */
   int modTab = -1;
   HashSet changeListeners = new HashSet();

   /**
    * Content of one tab: tableMeta maps every metadata table node to its TableNode, while the
    * graph shows only the partition's tables.
    */
   static class PartitionPane extends JPanel implements MetaDataProvider {
      JScrollPane scroll;
      PartitionGraph graph;

      public PartitionPane(PhysicalPane pane, XPartition partition,
                           boolean isedit) {
         this.owner = pane;
         boolean isdefault = partition.getName().equals("Default");

         try {
            ArrayList usetbl = new ArrayList();
            ArrayList alltbl = new ArrayList();

            // Each child of the metadata node is a table whose qualified name joins schema,
            // package and table name with dots. Example: schema "S", package "P" and table "T"
            // give "S.P.T"; without a package the result is "S.T".
            for (int i = 0; i < pane.metaData.getChildCount(); i++) {
               XNode tnode = pane.metaData.getChild(i);
               String name = tnode.getName();
               String schema = (String) tnode.getAttribute("schema");
               String catalog = (String) tnode.getAttribute("catalog");
               String pkg = (String) tnode.getAttribute("package");
               String sep = (String) tnode.getAttribute("catalogSep");
               String fullname = name;

               if (pkg != null && pkg.length() > 0) {
                  fullname = pkg + "." + name;
               }

               if (schema != null && schema.length() > 0) {
                  fullname = schema + "." + fullname;
               }

               Point point = null;

               // A table the partition already knows keeps its saved location. The Default
               // partition also takes every other table at (-1, -1). Other partitions leave such a
               // table without a point, so it lands in alltbl only.
               if (partition.containsTable(fullname)) {
                  point = partition.getLocation(fullname);
               }
               else if (isdefault) {
                  point = new Point(-1, -1);
                  partition.addTable(fullname, point);
               }

               TableNode table = new TableNode(fullname);
               table.setUserObject(tnode);
               tableMeta.put(tnode, table);

               if (point != null) {
                  usetbl.add(table);
               }

               alltbl.add(table);

               // Each child of a table node is a column, added under its own name with the node
               // kept beside it.
               for (int j = 0; j < tnode.getChildCount(); j++) {
                  XNode cnode = tnode.getChild(j);
                  String cname = cnode.getName();
                  table.addColumn(cname, cnode);
               }
            }

            TableNode[] ptable = new TableNode[usetbl.size()];
            TableNode[] atable = new TableNode[alltbl.size()];

            usetbl.toArray(ptable);
            alltbl.toArray(atable);
            graph = new PartitionGraph(this);
            graph.setPartition(partition);
            scroll = new JScrollPane(graph);
            setLayout(new BorderLayout());
            add(scroll, BorderLayout.CENTER);
         }
         catch(Exception ex) {
            // Any failure is logged, and the building steps after it are skipped.
            XLog.print(ex);
         }
      }

      /**
       * Lets the user pick the tables of this pane's partition, and shows the result.
       */
      void editTables() {
         // The wizard gets the model, every table node of this pane and the partition. Its
         // callback sets the graph's own partition again, so the graph shows the wizard's result.
         try {
            SelectTableWizard wizard = new SelectTableWizard();
            wizard.setDataModel(owner.datamodel);
            wizard.setTables(getTables());
            wizard.setPartition(graph.getPartition());
            wizard.show(e -> graph.setPartition(graph.getPartition()));
         }
         catch(Exception ex) {
            XLog.print(ex);
         }
      }

      public XDataSource getDataSource() {
         // The model holds a data source reference, which the repository resolves on each call.
         return XFactory.getRepository().getDataSource(owner.datamodel.getDataSource());
      }

      public XNode[] getTables() {
         // Returned in the order the metadata listed the tables, because the map keeps insertion
         // order.
         return tableMeta.keySet().toArray(new XNode[0]);
      }

      public TableNode getTableMetaData(XNode node) {
         // Gives null for a node that isn't one of this pane's metadata tables.
         return tableMeta.get(node);
      }

      public XNode getPrimaryKeys(XNode node) throws Exception {
         // A clone of the table node, marked with type PRIMARYKEY, is the request sent to the
         // repository's metadata lookup against this pane's data source.
         XNode keys = (XNode) node.clone();
         keys.setAttribute("type", "PRIMARYKEY");
         return XFactory.getRepository().getMetaData(null, getDataSource(), keys);
      }

      private final PhysicalPane owner;
      private final LinkedHashMap<XNode, TableNode> tableMeta = new LinkedHashMap<>();
   }
}
