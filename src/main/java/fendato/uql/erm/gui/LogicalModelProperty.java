/*
 * Edits a logical model, meaning its entities and their attributes, over one partition (physical
 * view) of a data model. setLogicalModel must come first. It moves the model listener to the new
 * model and rebuilds the per-partition metadata cache when needed. Then init, updatePMComponents
 * and updateLMComponents fill the view combo, the filtered and sorted physical column tree, and
 * the logical tree and property table. The tree and the table mirror each other's selection
 * through treeListener and tableListener, and each detaches the other while it sets the selection.
 * Edits from buttons, dialogs and model events refresh the logical side and are reported through
 * valueChanged.
 */
package fendato.uql.erm.gui;

import fendato.report.PreviewView;
import fendato.report.Previewer;
import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.filter.DefaultSortedTable;
import fendato.report.filter.GroupFilter;
import fendato.report.io.Builder;
import fendato.report.lens.AbstractTableLens;
import fendato.uql.XCubeMember;
import fendato.uql.XDataSource;
import fendato.uql.XDimension;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XRepository;
import fendato.uql.erm.DataModelEvent;
import fendato.uql.erm.DataModelListener;
import fendato.uql.erm.ExpressionAttribute;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XAgent;
import fendato.uql.util.XUtil;
import fendato.uql.util.gui.XNodeTree;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.SimpleScriptDialog;
import fendato.widget.Grid2Layout;
import fendato.widget.MenuButton;
import fendato.widget.STree;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Most work runs on shared fields: lmodel is the model being edited, metadataCache holds one table
 * tree per partition name, and the filter and sort fields decide what the physical column tree
 * shows. Methods called without a definition in this class, such as getDataModel, getTables,
 * getSession, valueChanged and setValueChanged, are inherited.
 */
public class LogicalModelProperty extends MetaDataProperty {
   /**
    * The four constants match the positions of Yes, Yes to All, No and No to All in the option
    * array that the delete button passes to its confirm dialog, and the dialog's result is
    * compared against them.
    */
   private static final int YES_OPTION = 0;
   private static final int YES_TO_ALL_OPTION = 1;
   private static final int NO_OPTION = 2;
   private static final int NO_TO_ALL_OPTION = 3;

   /**
    * Only builds the Swing components. lmodel stays null until setLogicalModel is called, and most
    * methods here dereference it.
    */
   public LogicalModelProperty() {
      super();
      initComponents();
   }

   /**
    * Get the logical model.
    */
   public XLogicalModel getLogicalModel() {
      // Stops any cell edit still open in the property table before the model is handed out, so
      // the caller does not read it mid-edit.
      if(etable.getCellEditor() != null) {
         etable.getCellEditor().stopCellEditing();
      }

      return lmodel;
   }
   
   /**
     * Set the logical model to edit.
     * @param lm logical model.
     * @param refresh true to refresh metadata.
     */
   public void setLogicalModel(XLogicalModel lm, boolean refresh)
      throws Exception
   {
      // Detaches from the previous model so its later events stop refreshing this panel. lm must
      // not be null, since it is dereferenced right after.
      if(lmodel != null) {
         lmodel.removeDataModelListener(dataModelListener);
      }

      lmodel = lm;
      lmodel.addDataModelListener(dataModelListener);

      // A partition whose table count differs from the cached table list forces a refresh even if
      // the caller passed false. For example, 10 cached tables against a partition of 12 sets
      // refresh to true, and having no cached list at all does the same.
      if (lmodel.getPartition() != null) {
         XPartition partition = getDataModel().getPartition(lm.getPartition());

         if(getTables() == null || getTables().length != partition.getTableCount()) {
            refresh = true;
         }
      }

      // A refresh rebuilds the metadata of every partition and drops the saved table filter, so
      // the filter dialog starts empty for the loaded model.
      if(refresh) {
         refreshMetaData();
         resetFilterPane();
      }

      // cubePanel is null unless the Olap component is present, so every use of it is guarded.
      if(cubePanel != null) {
         cubePanel.setDataModel(getDataModel());
         cubePanel.setLogicalModel(lmodel);
      }

      // init must run before the two update calls, because it sets the selected view in the combo,
      // which updatePMComponents reads to pick the metadata to show.
      init();
      updatePMComponents();
      updateLMComponents();
      // Restores the default layout: 235 pixels for the logical tree beside the table, an even
      // split between the physical and logical sides, and 70 percent of the height above the
      // property panel.
      viewModelSplit.setDividerLocation(235);
      modelSplit.setDividerLocation(0.5);
      mpropsSplit.setDividerLocation(0.7);
   }

   /**
    * Verify all fields are valid.
    */
   public boolean verify(boolean display) {
      // Performs no checks and returns true for any argument. EntityProperty.update also resolves
      // to this method.
      return true;
   }
   
   /**
    * Fills the view combo with partition names in sorted order, then rebuilds the logical tree and
    * property table models for lmodel. Listeners are removed around each model swap so that
    * half-built models cannot trigger view changes or selection syncing.
    */
   private void init() {
      XDataModel dm = getDataModel();
      String[] views = new String[dm.getPartitionCount()];
      Enumeration e = dm.getPartitions();

      // The array has one slot per partition, and the loop fills it in enumeration order before
      // sorting.
      for(int i = 0; e.hasMoreElements(); i++) {
         views[i] = ((XPartition) e.nextElement()).getName();
      }

      Arrays.sort(views);

      // viewListener is detached while the combo model and selection change, so loading a model
      // never asks the user to confirm a view change and never clears its entities.
      viewCombo.removeItemListener(viewListener);
      viewCombo.setModel(new DefaultComboBoxModel<>(views));

      if(viewCombo.getModel().getSize() > 0) {
         // A model with no partition gets the first name in sorted order, and a change is reported
         // because the model itself was altered.
         if(lmodel.getPartition() == null) {
            // set the first view as the default one in model
            viewCombo.setSelectedIndex(0);
            lmodel.setPartition((String) viewCombo.getSelectedItem());
            valueChanged();
         }
         else {
            viewCombo.setSelectedItem(lmodel.getPartition());
         }
      }

      // When the model keeps entities in alphabetical order, the move buttons are disabled (as the
      // sort toggle's handler also does) and the cube panel is set to order 1.
      if(lmodel.getEntityOrder()) {
         entitySortBtn.setSelected(true);
         moveUpB.setEnabled(false);
         moveDownB.setEnabled(false);
         
         if(cubePanel != null) {
            cubePanel.setOrder(1);
         }
      }
      else {
         entitySortBtn.setSelected(false);
         moveUpB.setEnabled(true);
         moveDownB.setEnabled(true);
      }
      
      viewCombo.addItemListener(viewListener);
      // The property panel returns to the blank card, because JTree.setModel below clears the tree
      // selection.
      mpropLayout.show(mpropsPanel, "blank");

      lmodelTree.removeTreeSelectionListener(treeListener);
      etable.getSelectionModel().removeListSelectionListener(tableListener);
      lmodelTree.setModel(ltreeModel = new LogicalModelTreeModel(lmodel, lmodel.getEntityOrder()));

      // The previous table model was registered on the tree as an expansion listener. Removing it
      // before etable gets a new model keeps the old model from receiving further expansions.
      if(etable.getModel() instanceof TreeExpansionListener) {
         lmodelTree.removeTreeExpansionListener(
            (TreeExpansionListener) etable.getModel());
      }

      // The new table model is registered on the tree model for model changes and on the tree for
      // expansions. Both selection listeners are re-added only after these links exist.
      LogicalModelTableModel tmodel = new LogicalModelTableModel(lmodel);
      etable.setModel(tmodel);
      ltreeModel.addTreeModelListener(tmodel);
      lmodelTree.addTreeSelectionListener(treeListener);
      etable.getSelectionModel().addListSelectionListener(tableListener);
      lmodelTree.addTreeExpansionListener((TreeExpansionListener) etable.getModel());
   }

   /**
    * Reset Filter Condition.
    */
   private void resetFilterPane() {
      // Clears the filter state shared with TableFilterDialog. The next updatePMComponents then
      // passes a null expression and no flags to XUtil.filterTables.
      filterExpr = null;
      filterOwner = false;
      useBasicExpr = false;
      useRegularExpr = false;
      filterTableType = null;
   }

   /**
    * Rebuilds the physical column tree for the view selected in the combo. It takes the cached
    * metadata, sorts a copy when tableSort asks for it, filters the table nodes with the saved
    * filter and puts the survivors under a new root. Afterwards it rebuilds the flattened list,
    * clears the changed flag and refreshes button states.
    */
   private void updatePMComponents() {
      XNode tree = null;

      try {
         tree = getMetaData((String) viewCombo.getSelectedItem());

         // Cloning keeps the sort away from the cached tree, so choosing None again shows the
         // original order. tableSort 1 passes true and tableSort 2 passes false as the first sort
         // argument, matching the Ascending and Descending menu items that set them.
         if(tableSort != 0) {
            tree = (XNode) tree.clone();
            tree.sort(tableSort == 1, true);
         }

         XNode[] nodes = new XNode[tree.getChildCount()];

         for(int i = 0; i < nodes.length; i++) {
            nodes[i] = tree.getChild(i);
         }

         try {
            XRepository repository = XFactory.getRepository();
            XDataSource dsource = repository.getDataSource(getDataModel().getDataSource());

            // If the filter expression is rejected, the user sees an error and nodes keeps the
            // unfiltered tables, because the assignment never happens.
            try {
               nodes = XUtil.filterTables(nodes, dsource, filterExpr,
                  useBasicExpr, useRegularExpr, filterOwner, filterTableType);
            }
            catch(Exception sexception) {
               GuiTool.showMessageDialog(this,
                  catalog.getString("Invalid filter expression"),
                  catalog.getString("Apply Filter"), JOptionPane.ERROR_MESSAGE);
            }
         }
         catch(Exception e) {
            // A failure looking up the repository or data source is only logged, and the tables
            // are then shown unfiltered.
            ReportLog.print(e, ReportLog.ERROR);
         }

         // A new root receives the remaining nodes in their current order and becomes the column
         // tree's root.
         tree = new XNode();

         for(int i = 0; i < nodes.length; i++) {
            tree.addChild(nodes[i]);
         }

         columnTree.setRoot(tree);
      }
      catch(Exception e) {
         // Any other failure shows the metadata error dialog and leaves the column tree on its
         // previous root, which the calls below still work from.
         ReportLog.print(e, ReportLog.ERROR);
         GuiTool.showMessageDialog(this,
            catalog.getString("common.errRetrievingMetadata"),
            catalog.getString("Data Model"), JOptionPane.ERROR_MESSAGE);
      }

      // These calls run even after a failure. setValueChanged(false) clears the changed flag, so a
      // caller that altered the model calls valueChanged afterwards, as the sort button does.
      updatePMColumnTree();
      setValueChanged(false);
      setEnabled();
   }

   /**
    * Refreshes the cube panel and button states and clears the changed flag. Callers that edited
    * the model therefore call valueChanged after this method.
    */
   private void updateLMComponents() {
      if(cubePanel != null) {
         cubePanel.updateComponents();
      }

      setValueChanged(false);
      setEnabled();
   }

   /**
    * The expression button works only on a selected entity, and the edit-expression button only on
    * a selected ExpressionAttribute. With nothing selected, both are disabled.
    */
   private void setEnabled() {
      if(cubePanel != null) {
         cubePanel.setEnabled();
      }

      TreePath path = lmodelTree.getSelectionPath();

      if(path == null) {
         exprB.setEnabled(false);
         editExprB.setEnabled(false);
      }
      else {
         Object last = path.getLastPathComponent();
         exprB.setEnabled(last instanceof XEntity);
         editExprB.setEnabled(last instanceof ExpressionAttribute);
      }
   }

   /**
    * Flattens two levels of the column tree into the STree. For each child of the root, and each
    * of that child's children, it adds an entry named parent.child that carries the child node as
    * user data. With the table nodes built by refreshMetaData, column ID of table ORDERS gives
    * ORDERS.ID. The STree's model then becomes the property table's physical model.
    */
   private void updatePMColumnTree() {
      pmColumnTree.removeAll();
      TreeModel model = columnTree.getTreeModel();
      XNode root = (XNode) model.getRoot();

      for(int i = 0; i < model.getChildCount(root); i++) {
         XNode part = (XNode) model.getChild(root, i);

         for(int j = 0; j < model.getChildCount(part); j++) {
            XNode table = (XNode) model.getChild(part, j);
            String fullName = part.getName() + "." + table.getName();
            pmColumnTree.add(fullName).setUserData(table);
         }
      }

      pmColumnTree.collapseAll();
      etable.setPhysicalModel(pmColumnTree.getModel());
   }

   /**
    * Refresh meta data.
    */
   @Override
   public synchronized void refreshMetaData() throws Exception {
      // Extends the base refresh by building one table tree per partition into metadataCache. Each
      // TABLE, VIEW or SYNONYM node is matched to a partition by its qualified name, cloned, and
      // completed with the columns JDBCUtil reports. Then each partition entry that is not an auto
      // alias, and whose table was found, gets its own copy named after the entry. The method is
      // synchronized with getMetaData, so a reader waits for the rebuild.
      super.refreshMetaData();

      // The cache is created lazily here and in getMetaData, since either may run first. Existing
      // entries are overwritten partition by partition, never cleared.
      if(metadataCache == null) {
         metadataCache = new HashMap<>();
      }

      XNode meta = getMetaData();
      Enumeration tables = XUtil.findNodeWithType(meta,
         new String[] {"TABLE", "VIEW", "SYNONYM"});
      // One slot per entry of getTables(). The loop fills the slots in enumeration order.
      XNode[] tnodes = new XNode[getTables().length];

      for(int i = 0; tables.hasMoreElements(); i++) {
         tnodes[i] = (XNode) tables.nextElement();
      }

      Enumeration pvs = getDataModel().getPartitions();
      XRepository rep = XFactory.getRepository();
      String ds = getDataModel().getDataSource();
      XDataSource dsource = rep.getDataSource(ds);

      while(pvs.hasMoreElements()) {
         XPartition part = (XPartition) pvs.nextElement();
         XNode tree = new XNode();
         Hashtable tableFullNames = new Hashtable<>();
         // All work is done on the partition returned by applyAutoAliases, and the cache key below
         // is that partition's name.
         XPartition part2 = part.applyAutoAliases();

         for(int i = 0; i < tnodes.length; i++) {
            XAgent agent = null;
            String qname = null;

            // When the agent cannot qualify the name, the error is logged and the plain node name
            // is used instead, so the table can still match a partition that lists it under that
            // name.
            try {
               agent = XAgent.getAgent(dsource);
               qname = agent.getQualifiedName(tnodes[i], dsource);
            }
            catch(Exception exc) {
               ReportLog.print(exc, ReportLog.ERROR);

               // best guess
               qname = tnodes[i].getName();
            }

            // Column lookups are done only for tables that this partition contains.
            if(!part2.containsTable(qname)) {
               continue;
            }

            // The clone is the node that gets columns added, so the node in the shared metadata
            // tree is left untouched. tableFullNames keys the clone by qualified name for the
            // second pass.
            XNode columnTree = (XNode) tnodes[i].clone();
            tableFullNames.put(qname, columnTree);

            // make sure all fields are in the node
            XTypeNode table = JDBCUtil.getTableColumns(
               columnTree, rep, getSession(), dsource);

            // add the columns missing from the node
            for(int j = 0; j < table.getChildCount(); j++) {
               // A column is added only when no child of that name exists yet, so existing column
               // nodes are kept and none is duplicated.
               if(columnTree.getChild(table.getChild(j).getName()) == null) {
                  columnTree.addChild(table.getChild(j), true);
               }
            }
         }

         // Second pass: each entry name of the partition, including aliases, becomes one child of
         // the partition's tree.
         Enumeration enames = part2.getTables();

         for(; enames.hasMoreElements(); ) {
            String ename = (String) enames.nextElement();
            String qname = part2.getAliasTable(ename, true);
            boolean alias = part2.isAlias(ename);
            fendato.uql.erm.AutoAlias autoAlias = part2.getAutoAlias(ename);

            // ignore auto aliases
            if(autoAlias != null) {
               continue;
            }

            // A null result from getAliasTable is treated as a plain table whose entry name is
            // already the qualified name.
            if(qname == null) {
               qname = ename;
            }

            XNode columnTree = (XNode) tableFullNames.get(qname);

            // Entries whose table was not among the metadata nodes are left out of the tree.
            if(columnTree == null) {
               continue;
            }

            // Each entry gets its own copy. Two aliases O1 and O2 of table ORDERS both look up the
            // ORDERS node and come out as separate children named O1 and O2.
            columnTree = (XNode) columnTree.clone();
            columnTree.setName(ename);

            if(alias) {
               // Alias copies have their schema attribute cleared.
               columnTree.setAttribute("schema", null);
            }

            tree.addChild(columnTree);
         }

         metadataCache.put(part2.getName(), tree);
      }
   }

   /**
    * Get meta data for a partition.
    */
   private synchronized XNode getMetaData(String partName) throws Exception {
      // Returns the cached table tree for one partition. A miss runs a full refreshMetaData over
      // every partition and looks again. A name that is still unknown, including null, yields
      // null.
      if(metadataCache == null) {
         metadataCache = new HashMap();
      }

      XNode table = (XNode) metadataCache.get(partName);

      if(table == null) {
         refreshMetaData();
         table = (XNode) metadataCache.get(partName);
      }

      return table;
   }

   /**
    * True when any entity in the list has an attribute with this name. Matching is by name only,
    * whichever entity the attribute itself belongs to.
    */
   private boolean containsAttribute(List list, String name) {
      for(int i = 0; i < list.size(); i++) {
         XEntity entity = (XEntity) list.get(i);

         if(entity.containsAttribute(name)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Maps each selected tree node to a value. An attribute maps to its parent entity, read from
    * the element before last in the path [model, entity, attribute]; any other node maps to null.
    * An empty selection gives an empty map, and, as a HashMap, its iteration order does not follow
    * tree order.
    */
   private Map getSelectedItems() {
      TreePath[] paths = lmodelTree.getSelectionPaths();
      Map selectedItems = new HashMap();

      if(paths == null || paths.length == 0) {
         return selectedItems;
      }

      for(int i = 0; i < paths.length; i++) {
         TreePath path = paths[i];
         Object obj = path.getLastPathComponent();
         selectedItems.put(obj, obj instanceof XAttribute ? path.getPath()[path.getPath().length - 2] : null);
      }

      return selectedItems;
   }

   /**
    * Entities are removed from the model by name, and attributes go through deleteAttribute with
    * the parent recorded by getSelectedItems. Any other object, such as the model root, is
    * ignored.
    */
   private void deleteItem(Object obj, Map entityAttrMap) {
      if(obj instanceof XEntity) {
         lmodel.removeEntity(((XEntity) obj).getName());
      }
      else if(obj instanceof XAttribute) {
         XEntity entity = (XEntity) entityAttrMap.get(obj);
         deleteAttribute((XAttribute) obj, entity);
      }
   }

   /**
    * Initialize the swing components.
    */
   private void initComponents() {
      // Builds and wires every component: the mode toolbar, the physical column panel with its
      // view combo and its filter and sort buttons, the logical tree toolbars, the property table,
      // the property cards and the nested split panes.
      tab = new JTabbedPane();
      modelPanel = new JPanel();
      columnPanel = new JPanel();
      viewCombo = new JComboBox<>();
      columnScroll = new JScrollPane();
      columnTree = new ColumnTree();
      lmodelPanel = new JPanel();
      lmodelTree = new LogicalModelTree();
      lmodelScroll = new JScrollPane();
      tablePanel = new JPanel();
      etable = new LogicalModelTable();
      tableScroll = new JScrollPane();
      mpropsPanel = new JPanel();
      entProp = new EntityProperty();
      attrProp = new AttributeProperty();
      blank = new JPanel();
      mpropLayout = new CardLayout();
      pmColumnTree = new STree();
      logicalTreeLabel = new JLabel(catalog.getString("Logical Model"));
      buttonP = new JPanel();
      buttonSplit = new JSplitPane();
      
      // Fixed sizes stop the two mode radio buttons from resizing in the toolbar: 95 pixels wide
      // for Edit Model and 120 for Edit Properties, both 22 high.
      Dimension d1 = new Dimension(95, 22);
      Dimension d2 = new Dimension(120, 22);
      
      editModelB = new JRadioButton(catalog.getString("Edit Model"));
      editModelB.setPreferredSize(d1);
      editModelB.setMaximumSize(d1);
      editModelB.setMinimumSize(d1);
      editModelB.setSelected(true);
      
      editPropertiesB = new JRadioButton(catalog.getString("Edit Properties"));
      editPropertiesB.setPreferredSize(d2);
      editPropertiesB.setMaximumSize(d2);
      editPropertiesB.setMinimumSize(d2);
      
      // Item events arrive for both selection and deselection, so each handler returns unless its
      // own button has just become selected. Edit Model ends any table edit, hides the table and
      // property panels, and brings back the column panel at an even split.
      editModelB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            if(!editModelB.isSelected()) {
               return;
            }

            if(etable.getCellEditor() != null) {
               etable.getCellEditor().stopCellEditing();
            }

            makeTablePanelVisible(false);
            modelSplit.setDividerLocation(0.5);  
         }
      });
      
      // Edit Properties shows the table and property panels in place of the column panel and sets
      // the left divider to 100 pixels.
      editPropertiesB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            if(!editPropertiesB.isSelected()) {
               return;
            }

            makeTablePanelVisible(true);
            modelSplit.setDividerLocation(100);
            mpropsSplit.setDividerLocation(0.7);
            viewModelSplit.setDividerLocation(235);
        }
      });
      
      // The button group makes the two modes mutually exclusive, which is why each handler can
      // ignore deselection.
      ButtonGroup bgroup = new ButtonGroup();
      bgroup.add(editModelB);
      bgroup.add(editPropertiesB);
      
      JPanel topPane = new JPanel();
      topPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
      toolBar.setFloatable(false);
      toolBar.add(editModelB);
      toolBar.add(editPropertiesB);
      topPane.add(toolBar);
      
      buttonP.setLayout(new BorderLayout());
      buttonP.add(topPane, BorderLayout.NORTH);
      expandAllB = Common2D.createToolButton(this,
         "/fendato/uql/builder/images/expand.gif");
      collapseAllB = Common2D.createToolButton(this,
         "/fendato/uql/builder/images/collapse.gif");
      printModelB = Common2D.createToolButton(this,
         "/fendato/report/design/images/printer.gif");
      moveUpB = Common2D.createToolButton(this,
         "/fendato/uql/util/gui/images/uparrow.gif");
      moveDownB = Common2D.createToolButton(this,
         "/fendato/uql/util/gui/images/downarrow.gif");
      deleteB = Common2D.createToolButton(this,
         "/fendato/uql/builder/images/delete.gif");
      newEntityB = Common2D.createToolButton(this,
         "/fendato/uql/builder/images/new_entity.gif");
      exprB = Common2D.createToolButton(this,
         "/fendato/uql/builder/images/function.gif");
      editExprB = Common2D.createToolButton(this,
         "/fendato/uql/builder/images/editfunc.gif");
      // Passing true yields a button stored as a JToggleButton, whose selected state stands for
      // alphabetical entity order.
      entitySortBtn = Common2D.createToolButton(this,
         "/fendato/report/design/composition/images/sort.gif", true);

      expandAllB.setToolTipText(catalog.getString("Expand the tree"));
      collapseAllB.setToolTipText(catalog.getString("Collapse the tree"));
      printModelB.setToolTipText(catalog.getString("Print Logical Model"));
      moveUpB.setToolTipText(catalog.getString("Move up"));
      moveDownB.setToolTipText(catalog.getString("Move down"));
      deleteB.setToolTipText(catalog.getString("Delete entity/attribute"));
      newEntityB.setToolTipText(catalog.getString("Add New Entity"));
      exprB.setToolTipText(catalog.getString("Define an expression attribute"));
      editExprB.setToolTipText(catalog.getString("Edit attribute expression"));
      entitySortBtn.setToolTipText(catalog.getString("Keep entities alphabetical sorting"));

      // The cube panel and its Hierarchy tab exist only when the Olap component is available.
      // Everything else null-checks cubePanel.
      if(Tool.isComponentAvailable("Olap")) {
         cubePanel = new CubeProperty();
      }

      setLayout(new BorderLayout());
      tab.setTabPlacement(JTabbedPane.BOTTOM);
      modelPanel.setLayout(new BorderLayout(5, 0));
      columnPanel.setLayout(new BorderLayout());
      viewCombo.setModel(new DefaultComboBoxModel<>());

      // create a panel to hold the view combo & toolbar
      JPanel comboPanel = new JPanel();
      comboPanel.setLayout(new BorderLayout(4, 0));
      comboPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
      comboPanel.add(new JLabel(catalog.getString("Physical View") + ":"), BorderLayout.WEST);
      comboPanel.add(viewCombo, BorderLayout.CENTER);
      JToolBar comboBar = new JToolBar(JToolBar.HORIZONTAL);
      comboBar.setFloatable(false);
      comboPanel.add(comboBar, BorderLayout.EAST);

      // create button dimensions
      Dimension dim = new Dimension(18, 18);

      // filter button
      filterB = Common2D.createToolButton(this,
         "/fendato/uql/builder/images/find.gif");
      filterB.setToolTipText(catalog.getString("Filter Visible Tables"));
      filterB.setPreferredSize(dim);
      filterB.setMinimumSize(dim);
      filterB.setMaximumSize(dim);
      // A new dialog is built on each click and loads the current filter fields, so cancelling
      // leaves those fields as they were.
      filterB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            TableFilterDialog fdialog = new TableFilterDialog();
            Tool.show(fdialog);
         }
      });
      comboBar.add(filterB);

      // The sort menu items set tableSort to 0 for None, 1 for Ascending and 2 for Descending,
      // then redraw the physical tree. All three are created selected, but ButtonGroup.add
      // deselects a selected button that joins a group which already has one, so None, added
      // first, starts checked.
      sortTableB = new MenuButton(new ImageIcon(getClass().getResource(
         "/fendato/uql/builder/images/sort.gif")));
      sortTableB.setToolTipText(catalog.getString("Sort Tables"));
      JPopupMenu menu = sortTableB.getMenu();
      ButtonGroup group = new ButtonGroup();

      JRadioButtonMenuItem item = new JRadioButtonMenuItem(
         catalog.getString("None"), true);
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            tableSort = 0;
            updatePMComponents();
         }
      });
      menu.add(item);
      group.add(item);

      item = new JRadioButtonMenuItem(catalog.getString("Ascending"), true);
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            tableSort = 1;
            updatePMComponents();
         }
      });
      menu.add(item);
      group.add(item);

      item = new JRadioButtonMenuItem(catalog.getString("Descending"), true);
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            tableSort = 2;
            updatePMComponents();
         }
      });
      menu.add(item);
      group.add(item);

      // Clicking the button itself steps tableSort from 0 to 1 to 2 and back to 0. It checks the
      // matching menu item by its position (None, Ascending, Descending) and, unlike the menu
      // items, also reports a change after the redraw.
      sortTableB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if(tableSort == 0) {
               ((AbstractButton) sortTableB.getMenu().getComponent(1)).setSelected(true);
               tableSort = 1;
            }
            else if(tableSort == 1) {
               ((AbstractButton) sortTableB.getMenu().getComponent(2)).setSelected(true);
               tableSort = 2;
            }
            else {
               ((AbstractButton) sortTableB.getMenu().getComponent(0)).setSelected(true);
               tableSort = 0;
            }

            updatePMComponents();
            valueChanged();
         }
      });
      comboBar.add(sortTableB);

      columnPanel.add(comboPanel, BorderLayout.NORTH);
      columnScroll.setViewportView(columnTree);
      columnPanel.add(columnScroll, BorderLayout.CENTER);
      lmodelPanel.setLayout(new BorderLayout());
      JToolBar toolPanel = new JToolBar(JToolBar.HORIZONTAL);
      toolPanel.setFloatable(false);

      expandAllB.setPreferredSize(dim);
      expandAllB.setMinimumSize(dim);
      expandAllB.setMaximumSize(dim);
      // getRowCount is read again on every pass, so rows revealed by an expansion are visited too
      // and the whole tree opens.
      expandAllB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            for(int i = 0; i < lmodelTree.getRowCount(); i++) {
               lmodelTree.expandRow(i);
            }
         }
      });

      collapseAllB.setPreferredSize(dim);
      collapseAllB.setMinimumSize(dim);
      collapseAllB.setMaximumSize(dim);
      // Collapsing hides descendant rows and lowers the row count, so the loop reaches only rows
      // that are still visible.
      collapseAllB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            for(int i = 0; i < lmodelTree.getRowCount(); i++) {
               lmodelTree.collapseRow(i);
            }
         }
      });
      
      printModelB.addActionListener(printListener);
      
      JToolBar opToolBar = new JToolBar(JToolBar.HORIZONTAL);
      opToolBar.setFloatable(false);

      deleteB.setPreferredSize(dim);
      deleteB.setMinimumSize(dim);
      deleteB.setMaximumSize(dim);
      // Deletes the selected tree nodes, asking for confirmation item by item. Entities are queued
      // first, then the attributes that survive the name check below.
      deleteB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {

            boolean doReslect = false;
            Map selectedItemsMap = getSelectedItems();
            Iterator it = selectedItemsMap.keySet().iterator();
            List entityList = new ArrayList();
            List attrList = new ArrayList();
            List deleteList = new ArrayList();

            while(it.hasNext()) {
               Object o = it.next();
               if(o instanceof XEntity) {
                  entityList.add(o);
                  deleteList.add(o);
               }
               else if(o instanceof XAttribute) {
                  attrList.add(o);
               }
            }

            // An attribute whose name matches an attribute of a selected entity is dropped from
            // the map and never asked about. For example, with entity Customer and its attribute
            // Name both selected, only Customer is queued.
            for(int i = 0; i < attrList.size(); i++) {
               XAttribute attr = (XAttribute) attrList.get(i);

               if(containsAttribute(entityList, attr.getName())) {
                  selectedItemsMap.remove(attr);
               }
               else {
                  deleteList.add(attr);
               }
            }

            // Yes deletes one item and restores the earlier tree selection. No removes the item
            // from the map, so a later Yes to All skips it. Yes to All deletes every item still in
            // the map, including items not yet asked about, and stops. No to All stops, and any
            // other result moves on to the next item.
            for(int i = 0; i < deleteList.size(); i++) {
               Object o = deleteList.get(i);
               String name = (o instanceof XEntity) ?
                  ((XEntity) o).getName() : ((XAttribute) o).getName();
               String message = catalog.getString("designer.deleteType", name);
               String[] options = new String[] { catalog.getString("Yes"), catalog.getString("Yes to All"),
                                                 catalog.getString("No"), catalog.getString("No to All")};
               int result = GuiTool.showConfirmDialog(LogicalModelProperty.this, options, message,
                  catalog.getString("Delete Attribute"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_OPTION);

               if(result == YES_OPTION) {
                  TreePath[] selectedTreePaths = lmodelTree.getSelectionPaths();
                  doReslect = true;
                  deleteItem(o, selectedItemsMap);
                  selectedItemsMap.remove(o);
                  lmodelTree.setSelectionPaths(selectedTreePaths);
               }
               else if(result == YES_TO_ALL_OPTION) {
                  Iterator iter = selectedItemsMap.keySet().iterator();
                  while(iter.hasNext()) {
                     Object ob = iter.next();
                     deleteItem(ob, selectedItemsMap);
                  }
                  doReslect = true;
                  break;
               }
               else if(result == NO_OPTION) {
                  selectedItemsMap.remove(o);
               }
               else if(result == NO_TO_ALL_OPTION) {
                  break;
               }
            }

            // The lowest selected row is read now and reselected through invokeLater, after this
            // handler finishes. That row may by then hold a different node, such as the one that
            // moved up into a deleted entity's place.
            int i = lmodelTree.getMinSelectionRow();

            if(doReslect) {
               updateLMComponents();
               valueChanged();
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     lmodelTree.setSelectionRow(i);
                  }
               });
            }
         }
      });

      entitySortBtn.setPreferredSize(dim);
      entitySortBtn.setMinimumSize(dim);
      entitySortBtn.setMaximumSize(dim);
      // Stores the ordering flag on the model and builds a new tree model with it. The current
      // table model is registered on the new tree model so it keeps hearing tree changes. The move
      // buttons stay off while alphabetical order is on.
      entitySortBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            lmodel.setEntityOrder(entitySortBtn.isSelected());
            lmodelTree.setModel(ltreeModel = new LogicalModelTreeModel(lmodel, lmodel.getEntityOrder()));
            ltreeModel.addTreeModelListener((LogicalModelTableModel) etable.getModel());

            if(entitySortBtn.isSelected()) {
               moveUpB.setEnabled(false);
               moveDownB.setEnabled(false);
            }
            else {
               moveUpB.setEnabled(true);
               moveDownB.setEnabled(true);
            }

            valueChanged();
         }
      });

      newEntityB.setPreferredSize(dim);
      newEntityB.setMinimumSize(dim);
      newEntityB.setMaximumSize(dim);
      // The wizard calls back once an entity is ready. The entity is renamed to a name no entity
      // in the model uses, then added.
      newEntityB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               final EntityWizard wizard = new EntityWizard();

               wizard.show(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                     XEntity entity = wizard.getEntity();
                     entity.setName(getUniqueEntityName(entity.getName()));
                     lmodel.addEntity(entity);
                     updateLMComponents();
                     valueChanged();
                  }
               });
            }
            catch(Exception exc) {
               ReportLog.print(exc, ReportLog.ERROR);
            }
         }
      });

      moveUpB.setPreferredSize(dim);
      moveUpB.setMinimumSize(dim);
      moveUpB.setMaximumSize(dim);
      moveUpB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            move(UP);
         }
      });

      moveDownB.setPreferredSize(dim);
      moveDownB.setMinimumSize(dim);
      moveDownB.setMaximumSize(dim);
      moveDownB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            move(DOWN);
         }
      });

      exprB.setPreferredSize(dim);
      exprB.setMinimumSize(dim);
      exprB.setMaximumSize(dim);
      exprB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Adds a new expression attribute to the selected entity. Nothing happens unless the
            // selection ends at an entity.
            TreePath path = lmodelTree.getSelectionPath();

            if(path == null) {
               return;
            }

            final Object last = path.getLastPathComponent();

            if(!(last instanceof XEntity)) {
               return;
            }

            final XEntity entity = (XEntity) last;
            // populate(null) prepares a blank attribute and puts the dialog in creation mode.
            // parentEntity must be set before OK, because validateName reads it for the duplicate
            // check.
            final FormulaOptionDialog dlg = new FormulaOptionDialog(
               LogicalModelProperty.this);
            dlg.setModal(true);
            dlg.populate(null);
            dlg.parentEntity = entity;
            // Runs only after OK passes validation, at which point the dialog holds the attribute
            // built from its fields.
            dlg.setActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  entity.addAttribute(dlg.getExpressionAttribute());
                  updateLMComponents();
                  valueChanged();
               }
            });
            Tool.show(dlg);
         }
      });

      editExprB.setPreferredSize(dim);
      editExprB.setMinimumSize(dim);
      editExprB.setMaximumSize(dim);
      editExprB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Replaces the selected expression attribute with an edited one. The parent entity is
            // the element before last in the path, and the attribute is fetched from that entity
            // by name, so the dialog starts from the entity's own instance.
            TreePath path = lmodelTree.getSelectionPath();

            if(path == null) {
               return;
            }

            final Object last = path.getLastPathComponent();

            if(!(last instanceof ExpressionAttribute)) {
               return;
            }

            final String oname = ((ExpressionAttribute) last).getName();
            Object pobj = path.getPath()[path.getPath().length - 2];

            if(!(pobj instanceof XEntity)) {
               return;
            }

            final XEntity parentEntity = (XEntity) pobj;
            final FormulaOptionDialog dlg = new FormulaOptionDialog(
               LogicalModelProperty.this);
            final TreePath path0 = path;
            final ExpressionAttribute attr = (ExpressionAttribute) parentEntity.getAttribute(oname);
            dlg.setModal(true);
            dlg.populate(attr);
            dlg.parentEntity = parentEntity;
            // The dialog returns a new ExpressionAttribute object, so the old path's last element
            // is swapped for it before reselection. updateAttribute is keyed by the old name,
            // which allows the attribute to be renamed.
            dlg.setActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  final ExpressionAttribute nattr = dlg.getExpressionAttribute();
                  String name = nattr.getName();
                  Object[] npath = path0.getPath();
                  npath[npath.length - 1] = nattr;
                  parentEntity.updateAttribute(oname, nattr);
                  updateLMComponents();
                  valueChanged();

                  // Force change
                  ltreeModel.attributeChanged(new DataModelEvent(lmodel,
                     parentEntity.getName(), name));

                  // Selecting the path that ends at the new attribute object keeps the edited
                  // attribute selected after the tree has been told about the change under its new
                  // name.
                  lmodelTree.setSelectionPath(new TreePath(npath));
               }
            });
            Tool.show(dlg);
         }
      });

      toolPanel.add(newEntityB);
      toolPanel.add(deleteB);
      toolPanel.add(expandAllB);
      toolPanel.add(collapseAllB);
      toolPanel.add(printModelB);
      opToolBar.add(entitySortBtn);
      opToolBar.add(moveUpB);
      opToolBar.add(moveDownB);
      opToolBar.add(exprB);
      opToolBar.add(editExprB);

      // Grid bag row: the Logical Model label at the left, the ordering and expression toolbar
      // next to it, and the create, delete, expand, collapse and print toolbar at the far right.
      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0D;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(1, 2, 1, 10);
      controlPanel.add(logicalTreeLabel, gbc);
      GridBagConstraints gbc2 = new GridBagConstraints();
      gbc2.gridx = 1;
      gbc2.gridy = 0;
      gbc2.weightx = 1.0D;
      gbc2.insets = new Insets(1, 0, 1, 0);
      gbc2.anchor = GridBagConstraints.EAST;
      controlPanel.add(opToolBar, gbc2);
      GridBagConstraints gbc3 = new GridBagConstraints();
      gbc3.gridx = 2;
      gbc3.gridy = 0;
      gbc3.anchor = GridBagConstraints.EAST;
      controlPanel.add(toolPanel, gbc3);

      lmodelPanel.add(controlPanel, BorderLayout.NORTH);
      initLModelTree();
      lmodelScroll.setViewportView(lmodelTree);
      lmodelPanel.add(lmodelScroll, BorderLayout.CENTER);
      // Single-interval selection. tableListener reads only the highest selected index.
      etable.getSelectionModel().setSelectionMode(
         ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      tablePanel.setLayout(new BorderLayout());
      tableScroll.setViewportView(etable);
      tablePanel.add(tableScroll, BorderLayout.CENTER);
      lmodelTree.setRowHeight(18);
      etable.setRowHeight(18);
      // The table header is made as tall as the tree's control panel, and both components use
      // 18-pixel rows, so table rows start at the same height as tree rows and advance by the same
      // step.
      etable.setHeaderHeight(controlPanel.getPreferredSize().height);
      mpropsPanel.setBorder(BorderFactory.createTitledBorder(
         catalog.getString("Properties")));
      // The card names entity, attribute and blank are the keys that updateSelection and the
      // property panels pass to mpropLayout.show.
      mpropsPanel.setLayout(mpropLayout);
      mpropsPanel.add(entProp, "entity");
      mpropsPanel.add(attrProp, "attribute");
      mpropsPanel.add(blank, "blank");
      mpropLayout.show(mpropsPanel, "blank");

      // Nesting: tree beside table, that pair above the property cards, the physical column panel
      // to the left of everything, and the mode toolbar above it all.
      viewModelSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lmodelPanel,
         tablePanel);
      mpropsSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
         viewModelSplit, mpropsPanel);
      modelSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, columnPanel,
         mpropsSplit);
      buttonSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
         buttonP, modelSplit);
      modelPanel.add(buttonSplit, BorderLayout.CENTER);
      tab.addTab(catalog.getString("Model"), modelPanel);

      if(cubePanel != null) {
         cubePanel.addChangeListener(cubeListener);
         tab.addTab(catalog.getString("Hierarchy"), cubePanel);
      }

      add(tab, BorderLayout.CENTER);

      // The panel opens in Edit Model mode, matching the preselected radio button.
      tablePanel.setVisible(false);
      mpropsPanel.setVisible(false);
      tab.addChangeListener(tabListener);
      initPMColumnTree();
   }

   /**
    * This listener sits on the selection model, while treeListener sits on the tree and is removed
    * and re-added. Button states therefore follow every selection change, including changes made
    * while treeListener is detached.
    */
   private void initLModelTree() {
      lmodelTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent evt) {
            setEnabled();
         }
      });

      // XNodeTree takes icon resource paths, while the STree below takes loaded ImageIcons of the
      // same two images.
      columnTree.setOpenIcon(tableIcon);
      columnTree.setClosedIcon(tableIcon);
      columnTree.setLeafIcon(columnIcon);
   }

   private void initPMColumnTree() {
      // Set icons for STree
      ImageIcon tIcon = new ImageIcon(getClass().getResource(tableIcon));
      ImageIcon cIcon = new ImageIcon(getClass().getResource(columnIcon));
      pmColumnTree.setIcon(tIcon, 1);
      pmColumnTree.setIcon(tIcon, 2);
      pmColumnTree.setIcon(cIcon, 3);
      // Only one flattened entry can be selected at a time.
      pmColumnTree.getSelectionModel().setSelectionMode(
         TreeSelectionModel.SINGLE_TREE_SELECTION);
   }

   /**
    * Show or hide the table and property panels; the column panel and the
    * "up" and "down" buttons get the opposite visibility.
    */
   private void makeTablePanelVisible(boolean visible) {
      tablePanel.setVisible(visible);
      mpropsPanel.setVisible(visible);
      columnPanel.setVisible(!visible);
      moveUpB.setVisible(!visible);
      moveDownB.setVisible(!visible);
      // The tree's popup menu is available only in Edit Model mode.
      lmodelTree.setPopupEnabled(!visible);
   }

   /**
    * Mirrors a table selection into the tree. No selection clears the tree selection, and an
    * entity row selects [model, entity]. An attribute row walks up to the nearest entity row above
    * it: for rows A, a1, a2 with a2 at index 2, the walk visits 2, 1, 0 and builds [model, A, a2].
    * treeListener is detached while the path is set so the selection is not pushed back into the
    * table.
    */
   private ListSelectionListener tableListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent evt) {
         DefaultListSelectionModel selectionModel =
            (DefaultListSelectionModel) evt.getSource();
         int sindex = selectionModel.getMaxSelectionIndex();

         if(sindex < 0) {
            lmodelTree.removeTreeSelectionListener(treeListener);
            lmodelTree.setSelectionPath(null);
            lmodelTree.addTreeSelectionListener(treeListener);
         }
         else {
            LogicalModelTableModel tmodel =
               (LogicalModelTableModel) etable.getModel();
            Object value = tmodel.getModelObject(sindex);
            Object[] npath = null;
            Object current;

            if(value instanceof XEntity) {
               npath = new Object[] {lmodel, value};
            }
            else if(value instanceof XAttribute) {
               npath = new Object[3];
               npath[0] = lmodel;
               npath[2] = value;
               int index = sindex;

               // Attribute is selected, go up a level to find entity
               for(current = value; index >= 0 && !(current instanceof XEntity);
                   index--, current = tmodel.getModelObject(index)) {
               }

               npath[1] = current;
            }

            if(npath != null) {
               lmodelTree.removeTreeSelectionListener(treeListener);
               lmodelTree.setSelectionPath(new TreePath(npath));
               lmodelTree.addTreeSelectionListener(treeListener);
            }
         }

         // Runs even when the tree selection was cleared, so the property cards always follow the
         // table's selected row.
         updateSelection();
      }
   };

   /**
    * Prints the logical model. It reads the report template from the classpath and fills the
    * template's named elements with the model name, the entity count, an attribute table grouped
    * by entity name, and the attribute count. It then opens a previewer and prints into it. Any
    * failure is only logged.
    */
   private ActionListener printListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         try {
            ReportSheet sheet;

            try(InputStream inp = getClass().getResourceAsStream("/fendato/uql/erm/gui/LogicalModelPrint.srt")) {
               Builder builder = Builder.getBuilder(Builder.TEMPLATE, inp);
               sheet = builder.read(null);
            }

            XLogicalModel model = getLogicalModel();
            sheet.setElement("NameText", model.getName());
            sheet.setElement("FooterName", model.getName());
            sheet.setElement("EntText", model.getEntityCount() + "");
            TableLens tbl = new LogicalModelLens();
            // The lens is sorted on column 0, the entity name, and grouped on it, with the group
            // column hidden.
            GroupFilter filter = new GroupFilter(new DefaultSortedTable(tbl, new int[] {0}));
            filter.setShowGroupColumns(false);
            filter.setGroupHeaderStyle(2);
            sheet.setElement("LogicalTable", filter);
            // The lens has exactly one header row, so the row count minus one is the number of
            // attributes.
            sheet.setElement("AttText", tbl.getRowCount() -1 + "");

            PreviewView previewer = Previewer.createPreviewer();
            previewer.pack();
            previewer.setVisible(true);
            previewer.print(sheet);
         }
         catch(Exception exc) {
            ReportLog.print(exc, ReportLog.ERROR);
         }
      }
   };

   /**
    * Read-only table of every attribute: one header row plus one row per attribute. Entities come
    * in model order, or in their natural sort order when the model keeps alphabetical order. For
    * entity A with 2 attributes and B with 3, rCount is 5 and getRowCount is 6.
    */
   private class LogicalModelLens extends AbstractTableLens {
      LogicalModelLens() {
         Enumeration enm = getLogicalModel().getEntities();
         List list = new ArrayList();
         int r = 0;

         while(enm.hasMoreElements()) {
            XEntity entity = (XEntity) enm.nextElement();
            list.add(entity);
            r += entity.getAttributeCount();
         }

         if(lmodel.getEntityOrder()) {
            Collections.sort(list);
         }

         entities = new XEntity[list.size()];
         list.toArray(entities);
         rCount = r;
      }

      /**
       * Check if there are more rows after the specified one.
       * @param row the specified row.
       * @return <tt>true</tt> if has more rows.
       */
      public boolean moreRows(int row) {
         // Rows 0 through rCount exist, the header row included.
         return row <= rCount;
      }

      /**
       * Get number of columns.
       */
      public int getColCount() {
         return headerRow.length;
      }

      /**
       * Get number of total rows.
       */
      public int getRowCount() {
         return rCount + 1;
      }

      /**
       * Get the number of header rows.
       * @return number of header rows.
       */
      public int getHeaderRowCount() {
         return 1;
      }

      /**
       * Get the object at specified cell.
       * @param row the specified row.
       * @param col the specified column.
       * @return object at the specified cell.
       */
      public Object getObject(int row, int col) {
         // Row 0 is the header row; every other row is shifted down by one and mapped to an entity
         // and one of its attributes.
         if(row == 0) {
            return headerRow[col];
         }

         row -= 1;

         XAttribute attr = null;
         int i = 0;
         // sum is the last data row already covered by earlier entities, starting at -1. For A
         // with 2 and B with 3 attributes, data row 3 fails at A (-1+2 < 3), sum becomes 1, and it
         // fits B (1+3 >= 3), returning B's attribute 3-1-1 = 1.
         int sum = -1;

         while(attr == null) {
            XEntity entity = entities[i];

            if(sum + entity.getAttributeCount() >= row) {
               attr = entity.getAttributeAt(row - sum - 1);
               break;
            }

            i++;
            sum += entity.getAttributeCount();
         }

         switch(col) {
         case 0:
            return entities[i].getName();
         case 1:
            return attr.getName();
         case 2:
            return attr.getDataType();
         case 3:
            // The physical mapping is shown as table.column.
            return attr.getTable() + "." + attr.getColumn();
         case 4:
            return new Boolean(attr.isBrowseable());
         case 5:
            return attr.getBrowseDataQuery();
         }

         return null;
      }

      /**
       * Column titles. Their count fixes getColCount.
       */
      private String[] headerRow = {
         "Entity", "Attribute", "Type", "Physical Mapping", "Browse Data", "Query"
      };

      int rCount;
      XEntity[] entities;
   }

   /**
    * Tree selection listener.
    */
   private TreeSelectionListener treeListener = new TreeSelectionListener() {
      // Mirrors a tree selection into the table. Removals are ignored and open cell edits are
      // ended first. An entity maps to its own row; an attribute maps to its entity's row plus its
      // index plus one, so an entity at row 4 with attribute index 2 gives row 7. Selecting the
      // model root leaves row 0.
      public void valueChanged(TreeSelectionEvent evt) {
         if(!(etable.getModel() instanceof LogicalModelTableModel)) {
            return;
         }

         if(!evt.isAddedPath()) {
            return;
         }

         if(etable.getCellEditor() != null) {
            etable.getCellEditor().stopCellEditing();
         }

         LogicalModelTableModel tmodel =
            (LogicalModelTableModel) etable.getModel();
         TreePath path = evt.getPath();
         Object lselect = path.getLastPathComponent();
         int row = 0;

         if(lselect instanceof XEntity) {
            row = tmodel.getRowOfEntity((XEntity) lselect);
            // With alphabetical order on, the move buttons stay off for entities but turn on for
            // attributes, whose order within their entity can still change.
            if(entitySortBtn.isSelected()) {
               moveUpB.setEnabled(false);
               moveDownB.setEnabled(false);
            }
         }
         else if(lselect instanceof XAttribute) {
            XAttribute attr = (XAttribute) lselect;
            XEntity entity = (XEntity)
                  path.getPath()[path.getPath().length - 2];
            row = tmodel.getRowOfEntity(entity) +
               entity.getAttributeIndex(attr.getName()) + 1;
            if(entitySortBtn.isSelected()) {
               moveUpB.setEnabled(true);
               moveDownB.setEnabled(true);
            }
         }

         // tableListener is detached while the table selection is set so the change does not
         // travel back into the tree.
         etable.getSelectionModel().removeListSelectionListener(tableListener);
         etable.getSelectionModel().setSelectionInterval(row, row);
         etable.getSelectionModel().addListSelectionListener(tableListener);
         updateSelection();
      }
   };

   /**
    * Shows the property card for the table's selected row and records its entity in currEntity.
    * For an attribute row it walks up to the nearest entity row, stopping at row 0.
    */
   private void updateSelection() {
      int sindex = etable.getSelectedRow();
      LogicalModelTableModel tmodel =
            (LogicalModelTableModel) etable.getModel();
      Object value = tmodel.getModelObject(sindex);

      if(value instanceof XEntity) {
         currEntity = (XEntity) value;
         mpropLayout.show(mpropsPanel, "entity");
         entProp.setEntity((XEntity) value);
      }
      else if(value instanceof XAttribute) {
         mpropLayout.show(mpropsPanel, "attribute");
         attrProp.setAttribute((XAttribute) value);

         // Attribute is selected, go up a level to find entity
         for(; sindex > 0 && !(value instanceof XEntity);
             sindex--, value = tmodel.getModelObject(sindex)) {
         }

         currEntity = (XEntity) value;
      }
      // entity renamed?
      else if(currEntity != null && currEntity.getName().equals(value)) {
         // When the row's object is neither an entity nor an attribute but equals the current
         // entity's name, currEntity is cleared and the blank card shown.
         currEntity = null;
         mpropLayout.show(mpropsPanel, "blank");
      }
   }

   /**
    * Get a unique name according to the specified name.
    */
   private String getUniqueEntityName(String name) {
      // Appends 1, 2, and so on to the original name until no entity has it. With Customer and
      // Customer1 taken, Customer becomes Customer2, and an unused name comes back unchanged.
      int cnt = 1;
      String uname = name;

      while(lmodel.getEntity(uname) != null) {
         uname = name + cnt;
         cnt++;
      }

      return uname;
   }

   /**
    * Physical column tree with drag and drop enabled.
    */
   private class ColumnTree extends XNodeTree {
      public ColumnTree() {
         super();
         enableDnD();
      }
   }

   /**
    * Property card for an entity: its name as a label and a description that is written to the
    * entity on every insert or removal of text.
    */
   private class EntityProperty extends JPanel {
      public EntityProperty() {
         super();
         descLabel = new JLabel();
         descField = new JTextArea();
         descScroll = new JScrollPane();
         deleteB = new JButton();
         setLayout(new GridBagLayout());
         nameLabel.setText(catalog.getString("Entity Name") + ":");
         GridBagConstraints gc = new GridBagConstraints();
         gc.gridx = 0;
         gc.gridy = 0;
         gc.anchor= GridBagConstraints.EAST;
         gc.insets = new Insets(0, 0, 5, 5);
         add(nameLabel, gc);
         descLabel.setText(catalog.getString("Description") + ":");
         gc = new GridBagConstraints();
         gc.gridx = 0;
         gc.gridy = 2;
         gc.gridwidth = 2;
         gc.anchor = GridBagConstraints.WEST;
         add(descLabel, gc);
         descField.setRows(3);
         descField.setLineWrap(true);
         descField.setWrapStyleWord(true);
         descField.getDocument().addDocumentListener(textListener);
         descScroll.setViewportView(descField);
         gc = new GridBagConstraints();
         gc.gridx = 0;
         gc.gridy = 5;
         gc.gridwidth = 3;
         gc.anchor = GridBagConstraints.CENTER;
         gc.fill = GridBagConstraints.BOTH;
         gc.weightx = 1;
         gc.weighty = 1;
         add(descScroll, gc);
      }

      /**
       * Set the entity to edit properties.
       */
      public void setEntity(XEntity entity) {
         this.entity = entity;
         populate();
      }

      /**
       * Populate content from the entity.
       */
      private void populate() {
         // The document listener is removed while the text is loaded, so filling the field neither
         // writes it back to the entity nor reports a change.
         descField.getDocument().removeDocumentListener(textListener);
         nameLabel.setText(catalog.getString("Name") + ":" + entity.getName());
         descField.setText(entity.getDescription());
         descField.getDocument().addDocumentListener(textListener);
      }

      /**
       * Update the properties from the fields.
       */
      private boolean update() {
         return update(true);
      }

      /**
       * verify here is the enclosing panel's, which returns true, so the description is always
       * stored. Blank or whitespace-only text is stored as null.
       */
      private boolean update(boolean error) {
         if(!verify(error)) {
            return false;
         }

         String desc = descField.getText().trim();

         if(desc.length() == 0) {
            desc = null;
         }

         entity.setDescription(desc);
         valueChanged();

         // If an entity is current, it is replaced with the edited entity and the entity card is
         // shown again.
         if(currEntity != null) {
            currEntity = entity;
            mpropLayout.show(mpropsPanel, "entity");
         }

         return true;
      }

      /**
       * Attribute-only changes to the document are ignored; only inserts and removals update the
       * entity.
       */
      private DocumentListener textListener = new DocumentListener() {
         public void changedUpdate(DocumentEvent e) {
         }

         public void insertUpdate(DocumentEvent e) {
            update();
         }

         public void removeUpdate(DocumentEvent e) {
            update();
         }
      };

      private XEntity entity;
      private JTextArea descField;
      private JLabel descLabel;
      private JLabel nameLabel = new JLabel();
      private JScrollPane descScroll;
   }

   /**
    * Property card for an attribute. It works like EntityProperty, including removing the listener
    * while loading, but has no verify step.
    */
   private class AttributeProperty extends JPanel {
      public AttributeProperty() {
         super();
         descLabel = new JLabel();
         descScroll = new JScrollPane();
         descField = new JTextArea();
         setLayout(new GridBagLayout());
         nameLabel.setText(catalog.getString("Attribute Name") + ":");
         GridBagConstraints gc = new GridBagConstraints();
         gc.gridx = 0;
         gc.gridy = 1;
         gc.insets = new Insets(0, 0, 3, 5);
         gc.anchor = GridBagConstraints.EAST;
         add(nameLabel, gc);
         descLabel.setText(catalog.getString("Description") + ":");
         gc = new GridBagConstraints();
         gc.gridx = 0;
         gc.gridy = 4;
         gc.gridwidth = 2;
         gc.insets = new Insets(3, 0, 0, 0);
         gc.anchor = GridBagConstraints.WEST;
         add(descLabel, gc);
         descField.setRows(2);
         descField.setLineWrap(true);
         descField.setWrapStyleWord(true);
         descField.getDocument().addDocumentListener(textListener);
         descScroll.setViewportView(descField);
         gc = new GridBagConstraints();
         gc.gridx = 0;
         gc.gridy = 5;
         gc.gridwidth = 3;
         gc.fill = GridBagConstraints.BOTH;
         gc.weightx = 1;
         gc.weighty = 1;
         add(descScroll, gc);
      }

      /**
       * Set the attribute to edit properties.
       */
      public void setAttribute(XAttribute attr) {
         this.attribute = attr;
         populate();
      }

      /**
       * Get the attribute.
       */
      public XAttribute getAttribute() {
         return attribute;
      }
      /**
       * Populate content from the attribute.
       */
      private void populate() {
         descField.getDocument().removeDocumentListener(textListener);
         nameLabel.setText(catalog.getString("Name") + ": " + attribute.getName());
         descField.setText(attribute.getDescription());
         descField.getDocument().addDocumentListener(textListener);
      }

      /**
       * Update the properties from the fields.
       */
      private void update() {
         // An empty description is stored as null, and the attribute card is shown again after the
         // change.
         String desc = descField.getText().trim();

         if(desc.length() == 0) {
            desc = null;
         }

         attribute.setDescription(desc);
         valueChanged();
         mpropLayout.show(mpropsPanel, "attribute");
      }

      private DocumentListener textListener = new DocumentListener() {
         public void changedUpdate(DocumentEvent e) {
         }

         public void insertUpdate(DocumentEvent e) {
            update();
         }

         public void removeUpdate(DocumentEvent e) {
            update();
         }
      };

      private XAttribute attribute;
      private JTextArea descField;
      private JLabel descLabel;
      private JScrollPane descScroll;
      private JLabel nameLabel = new JLabel();
   }

   /**
    * Handles a new choice in the view combo. The selected view's metadata is loaded first. The
    * handler goes on only for SELECTED events, and only when the model has no view yet or has a
    * different one. Changing views while entities exist needs confirmation, because every entity
    * is removed, and with Olap every dimension and measure too.
    */
   private ItemListener viewListener = new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
         // load the metadata of the selected view
         try {
            getMetaData((String) viewCombo.getSelectedItem());
         }
         catch(Exception exc) {
            ReportLog.print(exc, ReportLog.ERROR);
            GuiTool.showMessageDialog(LogicalModelProperty.this,
               catalog.getString("common.errRetrievingMetadata"),
               catalog.getString("Data Model"), JOptionPane.ERROR_MESSAGE);
            return;
         }

         // A combo change fires DESELECTED for the old item and SELECTED for the new one. Both
         // load metadata, but only the second goes further.
         if(evt.getStateChange() == ItemEvent.DESELECTED) {
            return;
         }

         // only act when no view is set yet or the physical view changed
         if (lmodel.getPartition() == null
             || !viewCombo.getSelectedItem().equals(lmodel.getPartition())) {

            if(lmodel.getEntityCount() > 0) {
               int result = GuiTool.showConfirmDialog(LogicalModelProperty.this,
               catalog.getString("designer.qb.changingCausePropLost"),
               catalog.getString("Change Physical View"),
               JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

               // Declining puts the combo back on the model's view, or on the first entry if the
               // model has none. When the model has a view, the event this fires finds the combo
               // matching it and does nothing.
               if(result != JOptionPane.YES_OPTION) {
                  if(lmodel.getPartition() == null) {
                     viewCombo.setSelectedIndex(0);
                  }
                  else {
                     viewCombo.setSelectedItem(lmodel.getPartition());
                  }

                  return;
               }

               // Names are collected first and removed afterwards, so the enumeration is never
               // read while the model is being changed.
               Enumeration enm = lmodel.getEntities();
               String[] names = new String[lmodel.getEntityCount()];

               for (int i = 0; enm.hasMoreElements(); i++) {
                  names[i] = ((XEntity) enm.nextElement()).getName();
               }

               for(int i = 0; i < names.length; i++) {
                  lmodel.removeEntity(names[i]);
               }

               if(Tool.isComponentAvailable("Olap")) {
                  enm = lmodel.getDimensions();
                  names = new String[lmodel.getDimensionCount()];

                  for(int i = 0; enm.hasMoreElements(); i++) {
                     names[i] = ((XDimension) enm.nextElement()).getName();
                  }

                  for(int i = 0; i < names.length; i++) {
                     lmodel.removeDimension(names[i]);
                  }

                  enm = lmodel.getMeasures();
                  names = new String[lmodel.getMeasureCount()];

                  for(int i = 0; enm.hasMoreElements(); i++) {
                     names[i] = ((XCubeMember) enm.nextElement()).getName();
                  }

                  for(int i = 0; i < names.length; i++) {
                     lmodel.removeMeasure(names[i]);
                  }

                  if(cubePanel != null) {
                     cubePanel.updateComponents();
                  }
               }
            }

            // The model's partition is set last. updatePMComponents reads the combo, not the
            // model, so it already shows the new view.
            updatePMComponents();
            updateLMComponents();
            valueChanged();
   
            lmodel.setPartition((String) viewCombo.getSelectedItem());
         }
      }
   };

   /**
    * Any change in the cube panel only marks the panel changed.
    */
   private ChangeListener cubeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
         valueChanged();
      }
   };

   /**
    * A null entity means no parent was recorded for the attribute. In that case currEntity, the
    * entity of the last selected table row, is used.
    */
   private void deleteAttribute(XAttribute attr, XEntity entity) {
      String attrName = attr.getName();

      if(entity == null) {
         currEntity.removeAttribute(attrName);
      }
      else {
         entity.removeAttribute(attrName);
      }

      updateLMComponents();
      valueChanged();
   }

   /**
    * Moves the selected entity or attribute one place by removing it and reinserting it at index
    * -1 or +1. Moves past either end do nothing: UP needs an index above 0 and DOWN an index below
    * count-1, so the last of 3 attributes (index 2) cannot move down. The path holds the same
    * objects, so it is reselected later, and the change is marked with setValueChanged(true).
    */
   private void move(int option) {
      TreePath path = lmodelTree.getSelectionPath();

      if(path == null) {
         return;
      }

      Object last = path.getLastPathComponent();
      TreePath npath = path;
      boolean success = false;

      if(last instanceof XAttribute) {
         XAttribute attr = (XAttribute) last;
         String name = attr.getName();
         XEntity parent = (XEntity)
            path.getPath()[path.getPath().length - 2];
         int index = parent.getAttributeIndex(name);

         if(index > 0 && option == UP) {
            parent.removeAttribute(name);
            parent.addAttribute(index - 1, attr);
            success = true;
         }
         else if(index < parent.getAttributeCount() - 1 && option == DOWN) {
            parent.removeAttribute(name);
            parent.addAttribute(index + 1, attr);
            success = true;
         }
      }
      else if(last instanceof XEntity) {
         XEntity entity = (XEntity) last;
         String name = entity.getName();
         int index = lmodel.getEntityIndex(name);

         if (index > 0 && option == UP) {
            lmodel.removeEntity(name);
            lmodel.addEntityAt(index - 1, entity);
            success = true;
         }
         else if(index < lmodel.getEntityCount() - 1 && option == DOWN) {
            lmodel.removeEntity(name);
            lmodel.addEntityAt(index + 1, entity);
            success = true;
         }
      }

      if(success) {
         final TreePath selectedPath = npath;

         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               lmodelTree.setSelectionPath(selectedPath);
            }
         });

         setValueChanged(true);
      }
   }

   /**
    * Index 1 is the Hierarchy tab, which exists only with the cube panel. Switching to it ends any
    * table edit, sets the cube panel's order (1 for alphabetical entities, 0 otherwise) and
    * refreshes its entity tree.
    */
   ChangeListener tabListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
         if(tab.getSelectedIndex() == 1) {
            if(etable.getCellEditor() != null) {
               etable.getCellEditor().stopCellEditing();
            }
            
            if(cubePanel != null) {
               if(lmodel.getEntityOrder()) {
                  cubePanel.setOrder(1);
               }
               else {
                  cubePanel.setOrder(0);
               }
               
               cubePanel.updateEntityTree(false);
            }
         }
      }
   };

   /**
    * Returns the index of a stored type name in types, or -1 when it is absent. Because types and
    * typestrs are parallel, the index also picks the combo label: integer gives 7, shown as
    * Integer. Passing -1 to setSelectedIndex clears the combo selection.
    */
   private static int findTypeIndex(String type) {
      for(int i = 0; i < types.length; i++) {
         if(types[i].equals(type)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Every model event, of whatever kind, refreshes the logical side and marks the panel changed.
    */
   private DataModelListener dataModelListener = new DataModelListener() {
      public void entityAdded(DataModelEvent e) {
         updateLMComponents();
         valueChanged();
      }

      public void entityRemoved(DataModelEvent e) {
         updateLMComponents();
         valueChanged();
      }

      public void entityRenamed(DataModelEvent e) {
         updateLMComponents();
         valueChanged();
      }

      public void entityChanged(DataModelEvent e) {
         updateLMComponents();
         valueChanged();
      }

      public void attributeAdded(DataModelEvent e) {
         updateLMComponents();
         valueChanged();
      }

      public void attributeRemoved(DataModelEvent e) {
         updateLMComponents();
         valueChanged();
      }

      public void attributeRenamed(DataModelEvent e) {
         updateLMComponents();
         valueChanged();
      }

      public void attributeChanged(DataModelEvent e) {
         updateLMComponents();
         valueChanged();
      }
   };

   /**
    * Classpath locations of the table and column icons, used by both physical trees.
    */
   private static final String tableIcon = "/fendato/uql/jdbc/gui/images/table.gif";
   private static final String columnIcon = "/fendato/uql/jdbc/gui/images/column.gif";

   private XLogicalModel lmodel;
   /**
    * Maps a partition name to a root node whose children are that partition's table nodes with
    * their columns. It is built by refreshMetaData and read by getMetaData.
    */
   private HashMap metadataCache;

   /**
    * Dialog that defines or edits an expression attribute: name, return type, SQL expression,
    * aggregate flag, validity check and parseable flag. populate loads it, OK validates and builds
    * a new attribute from the fields, and the listener from setActionListener runs after the
    * dialog closes on success.
    */
   private class FormulaOptionDialog extends JDialog {
      public FormulaOptionDialog(Component comp) {
         super(Common2D.findFrame(comp));

         // The combo holds the typestrs labels, and the renderer passes each label through the
         // catalog for display.
         typeCB.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
               boolean isSelected, boolean cellHasFocus)
            {
               JLabel label = (JLabel)super.getListCellRendererComponent(
                  list, value, index, isSelected, cellHasFocus);

               if(value != null) {
                  label.setText(Catalog.getCatalog().getString(value.toString()));
                  label.setOpaque(true);
               }

               return label;
            }
         });

         setTitle(catalog.getString("Formula"));

         // create edit script dialog
         try {
            sqlB = new JButton(new ImageIcon(getClass().getResource(
               "/fendato/report/design/images/edit.gif")));
            sqlB.setName("SQLB");
            sqlB.setPreferredSize(new Dimension(25, 25));
            sqlB.setBorder(null);
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         JPanel panel = new JPanel();
         Grid2Layout grid = new Grid2Layout(new Insets(6, 15, 5, 15));
         panel.setLayout(grid);
         int anchor = GridBagConstraints.WEST;
         int valign = 20;
         Insets normal = new Insets(5, 5, 5, 5);
         Insets nopad = new Insets(0, 0, 0, 0);
         nameTF.setMinimumSize(nameTF.getPreferredSize());
         panel.add(new JLabel(catalog.getString("Attribute Name") + ":"),
            grid.at(0, 0, 1, 1, valign, normal).setWeightY(0).setWeightX(2));
         panel.add(nameTF, grid.at(0, 1, 1, 2, anchor, normal)
            .setWeightY(0).setWeightX(2));
         panel.add(new JLabel(catalog.getString("Return Data Type") + ":"),
            grid.at(1, 0, 1, 1, valign, normal).setWeightY(0).setWeightX(2));
         panel.add(typeCB, grid.at(1, 1, 1, 2, anchor, normal).setWeightY(0).setWeightX(2));
         panel.add(new JLabel(typestr),
               grid.at(2, 0, 1, 1, valign, normal).setWeightY(0).setWeightX(2));
         panel.add(new JLabel(catalog.getString("SQL")),
               grid.at(2, 1, 1, 1, anchor, nopad).setWeightY(0).setWeightX(2));
         panel.add(sqlB, grid.at(2, 2, 1, 1, anchor, nopad).setWeightY(0).setWeightX(0));

         panel.add(new JLabel(catalog.getString("Aggregate Formula") + ":"),
               grid.at(3, 0, 1, 1, valign, normal).setWeightY(0).setWeightX(2));
         panel.add(aggrCB, grid.at(3, 1, 1, 2, anchor, normal).setWeightY(0).setWeightX(2));

         panel.add(new JLabel(catalog.getString("Validity Check") + ":"),
                   grid.at(4, 0, 1, 1, valign, normal).setWeightY(0).setWeightX(2));
         panel.add(validCB, grid.at(4, 1, 1, 2, anchor, normal).setWeightY(0).setWeightX(2));

         panel.add(new JLabel(catalog.getString("Parseable") + ":"),
            grid.at(5, 0, 1, 1, valign, normal).setWeightY(0).setWeightX(2));
         panel.add(parseableCB, grid.at(5, 1, 1, 2, anchor, normal).setWeightY(0).setWeightX(2));

         JPanel bpanel = new CommandPanel(SwingConstants.VERTICAL);
         bpanel.add(okB);
         bpanel.add(cancelB);

         getContentPane().setLayout(new BorderLayout(10, 10));
         getContentPane().add(panel, BorderLayout.CENTER);
         getContentPane().add(bpanel, BorderLayout.SOUTH);

         okB.addActionListener(okListener);
         cancelB.addActionListener(cancelListener);
         sqlB.addActionListener(sqlListener);
         getRootPane().setDefaultButton(okB);

         typeCB.setName("ReturnType");
         nameTF.setName("FormulaName");
         okB.setName("OK");
         cancelB.setName("Cancel");
         validCB.setName("ValidityCheck");
         aggrCB.setName("AggregateFormula");
      }

      /**
       * Loads the dialog from attr, or from a blank ExpressionAttribute when attr is null. In the
       * null case firstTime is set, so the first OK opens the SQL editor instead of closing. The
       * validity checkbox comes from the model.expr.checkvalidity setting, which defaults to true.
       */
      public void populate(ExpressionAttribute attr) {
         boolean checkValidity = ReportEnv.getProperty("model.expr.checkvalidity", "true")
            .equals("true");

         validCB.setSelected(checkValidity);
         firstTime = attr == null;

         if(attr == null) {
            attr = new ExpressionAttribute(null);
         }

         this.attr = attr;

         typeCB.setSelectedIndex(findTypeIndex(attr.getDataType()));

         nameTF.setText(attr.getName());
         sqlScript = attr.getExpression();
         aggrCB.setSelected(attr.isAggregateExpression());
         parseableCB.setSelected(attr.isParseable());
         setEnabled();
      }

      public void setActionListener(ActionListener actionListener) {
         this.actionListener = actionListener;
      }

      public ExpressionAttribute getExpressionAttribute() {
         return attr;
      }

      /**
       * Replaces attr with a new ExpressionAttribute built from the fields, so callers receive a
       * different object from the one given to populate. The validity choice is saved to the
       * environment so the next dialog opens with it. With no type selected, the data type is left
       * unset.
       */
      private void update() {
         attr = new ExpressionAttribute(nameTF.getText());
         attr.setExpression(sqlScript);
         attr.setAggregateExpression(aggrCB.isSelected());

         if(typeCB.getSelectedIndex() != -1) {
            attr.setDataType(types[typeCB.getSelectedIndex()]);
         }

         String checkValidity =
            validCB.isSelected() ? "true" : "false";

         ReportEnv.setProperty("model.expr.checkvalidity", checkValidity);
         attr.setParseable(parseableCB.isSelected());
      }

      /**
       * Rejects a name that is blank after trimming, or that Tool.isValidIdentifier refuses. It
       * also rejects a name that differs from the current one but is already used by another
       * attribute of parentEntity. Keeping the old name skips the duplicate check.
       */
      private boolean validateName() {
         String newName = nameTF.getText().trim();
         String oldName = attr.getName();

         if(newName.length() == 0) {
            GuiTool.showMessageDialog(LogicalModelProperty.this,
                  catalog.getString("designer.qb.cube.mustEnterName"),
                  catalog.getString("Invalid Name"),
                  JOptionPane.WARNING_MESSAGE);
            nameTF.requestFocus();

            return false;
         }

         if(!Tool.isValidIdentifier(newName, this)) {
            return false;
         }

         if(!newName.equals(oldName)) {
            for(Enumeration e = parentEntity.getAttributes(); e.hasMoreElements();) {
               XAttribute attr = (XAttribute) e.nextElement();

               if(attr.getName().equals(newName)) {
                  GuiTool.showMessageDialog(LogicalModelProperty.this,
                     catalog.getString("designer.qb.cube.usedName"),
                     catalog.getString("Duplicate Name"),
                     JOptionPane.WARNING_MESSAGE);
                  nameTF.requestFocus();

                  return false;
               }
            }
         }

         return true;
      }

      private void setEnabled() {
      }

      /**
       * Opens the script editor on sqlScript. The editor offers a Fields heading, then one
       * tab-separated item per table.column of the model's view, such as ORDERS.ID paired with
       * field['ORDERS.ID']. A confirmed script replaces sqlScript, and firstTime is cleared so
       * that the next OK closes the dialog.
       */
      private void showSQLDialog() {
         XNode tree;

         List list = new ArrayList();
         list.add(catalog.getString("Fields"));

         try {
            tree = getMetaData(lmodel.getPartition());
         }
         catch(Exception exc) {
            ReportLog.print(exc, ReportLog.ERROR);
            GuiTool.showMessageDialog(LogicalModelProperty.this,
               catalog.getString("common.errRetrievingMetadata"),
               catalog.getString("Data Model"),
               JOptionPane.ERROR_MESSAGE);
            return;
         }

         for(int i = 0; i < tree.getChildCount(); i++) {
            XNode table = tree.getChild(i);

            for(int j = 0; j < table.getChildCount(); j++) {
               XNode field = table.getChild(j);
               String key = table.getName() + "." + field.getName();
               list.add("\t" + key + "\t" + "field['" + key + "']");
            }
         }

         String[] items = new String[list.size()];
         list.toArray(items);

         final SimpleScriptDialog dlg = new SimpleScriptDialog(
            LogicalModelProperty.this, items, true);
         dlg.setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               sqlScript = dlg.getScript();
            }
         });
         dlg.setScript(sqlScript);
         dlg.setModal(true);
         Tool.show(dlg);
         firstTime = false;
      }

      ActionListener sqlListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            showSQLDialog();
         }
      };

      /**
       * OK needs a valid name and, when both the validity check and parseable are on, an SQL
       * expression that XUtil accepts. For a new attribute, the first accepted OK opens the SQL
       * editor; a later OK closes the dialog and then runs the caller's listener.
       */
      ActionListener okListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            if(validateName() &&
                  (!validCB.isSelected() || !parseableCB.isSelected() ||
                  XUtil.isSQLExpressionValid(sqlScript, FormulaOptionDialog.this)))
            {
               update();

               if(firstTime) {
                  showSQLDialog();
               }
               else {
                  close();

                  if(actionListener != null) {
                     actionListener.actionPerformed(evt);
                  }
               }
            }
         }
      };

      ActionListener cancelListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            close();
         }
      };

      private String sqlScript;
      private ExpressionAttribute attr;
      private ActionListener actionListener;

      private void close() {
         dispose();
      }

      /**
       * firstTime is true only for a new attribute, and only until the SQL editor has been shown
       * once.
       */
      private String typestr = catalog.getString("Formula Type") + ":";
      private boolean firstTime = false;
      private JComboBox typeCB = new JComboBox<>(typestrs);
      private JTextField nameTF = new JTextField(20);
      private JButton okB = new JButton(catalog.getString("OK"));
      private JButton sqlB;
      private JButton cancelB = new JButton(catalog.getString("Cancel"));
      private JCheckBox validCB = new JCheckBox();
      private JCheckBox parseableCB = new JCheckBox();
      private JCheckBox aggrCB = new JCheckBox();
      /**
       * Set by the caller after construction and read by validateName.
       */
      private XEntity parentEntity;
   }

   /**
    * Dialog for the physical table filter. It loads the filter panel from the outer filter fields.
    * OK writes the fields back and redraws the physical tree; Cancel leaves them untouched.
    */
   private class TableFilterDialog extends JDialog {
      /**
       * Constructor.
       */
      public TableFilterDialog() {
         super(Common2D.findFrame(LogicalModelProperty.this), catalog.getString("Filter"));

         try {
            XNode meta = getMetaData((String) viewCombo.getSelectedItem());
            String[] objectTypes = new String[meta.getChildCount()];

            // Offers the type attribute of every table node in the selected view, one entry per
            // node, so a type appears once for each table that has it.
            for(int i = 0; i < meta.getChildCount(); i++) {
               objectTypes[i] = (String) meta.getChild(i).getAttribute("type");
            }

            filterPanel.setAvailableTableTypes(objectTypes);
         }
         catch(Exception exc) {
            ReportLog.print(exc, ReportLog.ERROR);
         }

         filterPanel.setUserOwned(filterOwner);
         filterPanel.setBasicExpression(useBasicExpr);
         filterPanel.setRegularExpression(useRegularExpr);

         // The expression is restored only when basic or regular expression matching is on,
         // mirroring how OK saves it.
         if(useBasicExpr || useRegularExpr) {
            filterPanel.setFilterExpression(filterExpr);
         }

         if(filterTableType != null) {
            filterPanel.setTableType(filterTableType);
         }

         getContentPane().setLayout(new BorderLayout());
         getContentPane().add(filterPanel, BorderLayout.CENTER);

         CommandPanel commandPanel = new CommandPanel();
         getContentPane().add(commandPanel, BorderLayout.SOUTH);

         JButton okButton = new JButton(catalog.getString("OK"));
         okButton.addActionListener(okListener);
         commandPanel.add(okButton);

         JButton cancelButton = new JButton(catalog.getString("Cancel"));
         cancelButton.addActionListener(cancelListener);
         commandPanel.add(cancelButton);

         pack();
      }

      /**
       * Okay button listener.
       */
      private ActionListener okListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            filterOwner = filterPanel.isUserOwned();
            useBasicExpr = filterPanel.isBasicExpression();
            useRegularExpr = filterPanel.isRegularExpression();
            filterTableType = filterPanel.getTableType();

            // Without either matching mode the expression is discarded as null.
            if(useBasicExpr || useRegularExpr) {
               filterExpr = filterPanel.getFilterExpression();
            }
            else {
               filterExpr = null;
            }

            updatePMComponents();
            dispose();
         }
      };

      /**
       * Cancel button listener.
       */
      private ActionListener cancelListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            dispose();
         }
      };

      private TableFilterPanel filterPanel = new TableFilterPanel(false, false);
   }

   /**
    * Entity of the table row last selected, also the fallback parent in deleteAttribute.
    */
   private XEntity currEntity = null;
   private XNodeTree columnTree;
   private JPanel columnPanel;
   private JScrollPane columnScroll;
   private JSplitPane viewModelSplit;
   private JPanel tablePanel;
   private LogicalModelTable etable;
   private JScrollPane tableScroll;
   private JPanel descPanel;
   private JPanel modelPanel;
   private JSplitPane modelSplit;
   private JPanel mpropsPanel;
   private JSplitPane mpropsSplit;
   private JTabbedPane tab;
   private JComboBox viewCombo;
   private EntityProperty entProp;
   private AttributeProperty attrProp;
   private JPanel blank;
   private CardLayout mpropLayout;
   private CubeProperty cubePanel;
   private JPanel lmodelPanel;
   private LogicalModelTreeModel ltreeModel;
   private LogicalModelTree lmodelTree;
   private JScrollPane lmodelScroll;
   private JButton expandAllB;
   private JButton collapseAllB;
   private JButton printModelB;
   private JPanel buttonP;
   private JRadioButton editModelB;
   private JRadioButton editPropertiesB;
   private JSplitPane buttonSplit;
   private JButton moveUpB;
   private JButton moveDownB;
   private JButton deleteB;
   private JButton newEntityB;
   private JLabel logicalTreeLabel;
   private Catalog catalog = Catalog.getCatalog();
   private JButton exprB;
   private JButton editExprB;
   private JButton filterB;
   private MenuButton sortTableB;
   private JToggleButton entitySortBtn;
   /**
    * Filter state kept across filter dialogs and cleared by resetFilterPane when setLogicalModel
    * refreshes metadata.
    */
   private String filterExpr = null;
   private boolean filterOwner = false;
   private boolean useBasicExpr = false;
   private boolean useRegularExpr = false;
   private String filterTableType = null;
   /**
    * 0 means unsorted, 1 ascending and 2 descending. Set by the sort menu and the sort button.
    */
   private int tableSort = 0;
   private STree pmColumnTree;

   /**
    * Direction codes passed to move.
    */
   private static int UP = 0;
   private static int DOWN = 1;

   /**
    * Type names stored on attributes, index-aligned with the labels in typestrs. The combo shows
    * typestrs, and update stores the entry of types at the same index.
    */
   private static final String[] types = {
      "string", "boolean", "float",  "double", "char",
      "byte",   "short",   "integer",  "long",
      "timeInstant", "date", "time"
   };

   private static final String[] typestrs = {
      "String", "Boolean", "Float", "Double", "Char",
      "Byte", "Short", "Integer", "Long", "DateTime",
      "Date", "Time"
   };
}
