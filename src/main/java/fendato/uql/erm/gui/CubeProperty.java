/*
 * Builds a three-column cube designer: entities and their attributes on the left, dimension and
 * measure trees in the middle, and a property editor on the right. Dragging an entity or attribute
 * from the entity tree onto the dimension or measure tree creates dimensions, levels or measures,
 * both in the trees and in the shared logical model. Selecting a node in either cube tree shows
 * the matching editor card, and its text and combo listeners write each edit back to the model as
 * it happens. lmodel must be set before any update method runs, and dmodel before date dimensions
 * or derived measures are created.
 */
package fendato.uql.erm.gui;

import fendato.report.ReportLog;
import fendato.report.internal.binding.BaseField;
import fendato.uql.ColumnSelection;
import fendato.uql.XCubeMember;
import fendato.uql.XDataSource;
import fendato.uql.XDimension;
import fendato.uql.XFactory;
import fendato.uql.builder.PropertyPane;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.ERMCubeMember;
import fendato.uql.erm.ERMDateDimension;
import fendato.uql.erm.ERMDimension;
import fendato.uql.erm.ExpressionRef;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XMeasure;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;
import fendato.util.gui.SimpleScriptDialog;
import fendato.widget.STree;
import fendato.widget.STree.Node;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Property pane whose three trees and three editor cards all read and write the same XLogicalModel
 * held in lmodel; after each change to the model, valueChanged() is called.
 */
public class CubeProperty extends PropertyPane {
   public CubeProperty() {
      // build the visual pane
      initComponents();
   }
   
   /**
    * Stores the logical model that every tree rebuild, drop and editor update reads and writes; it
    * is not copied.
    */
   public void setLogicalModel(XLogicalModel lmodel) {
      this.lmodel = lmodel;
   }
   
   /**
    * Stores the data model; only its data source name is read, for date dimensions and for new
    * expression references.
    */
   public void setDataModel(XDataModel dmodel) {
      this.dmodel = dmodel;
   }
   
   /**
    * Applies the sorting mode to the entity tree only; the dimension and measure trees are fixed
    * to sorting 1 in initComponents.
    */
   public void setOrder(int order) {
      entityTree.setSorting(order);
   }
   
   /**
    * Re-applies the divider proportions on every layout pass, so the entity column keeps one third
    * of the width and the tree column and editor column split the rest evenly, whatever size the
    * pane gets.
    */
   public void doLayout() {
      super.doLayout();

      lsplit.setDividerLocation(0.3333333333333333);
      rsplit.setDividerLocation(0.5);
   }
   
   /**
    * The three listeners added to the buttons here are field initializers; Java runs field
    * initializers before the constructor body, so they are already set when this method reads
    * them.
    */
   private void initComponents() {
      newFuncButton = new JButton();
      levelUpButton = new JButton();
      levelDownButton = new JButton();
      editFuncButton = new JButton();
      deleteElemButton = new JButton();
      entityTree = new EntityTree();
      dimTree = new DimTree();
      measTree = new MeasTree();
      dimensionPane = new DimensionProperty();
      detailPane = new DetailProperty();
      measurePane = new MeasureProperty();
      editPanel = new JPanel();
      editLayout = new CardLayout();
      
      setLayout(new BorderLayout());
      
      JPanel panel = new JPanel(new BorderLayout());
      
      // entities in the left
      JPanel lheaderPanel = new JPanel(new GridBagLayout());
      GridBagConstraints lc = new GridBagConstraints();
      lc.gridx = 0;
      lc.gridy = 0;
      lc.fill = GridBagConstraints.HORIZONTAL;
      lc.insets = new Insets(0, 5, 0, 5);
      lc.anchor = GridBagConstraints.WEST;
      lc.weightx = 1;
      JLabel elabel = new JLabel(catalog.getString("Entities"));
      lheaderPanel.add(elabel, lc);
      
      JToolBar tool = new JToolBar(JToolBar.HORIZONTAL);
      tool.setFloatable(false);
      newFuncButton.setIcon(new ImageIcon(
         getClass().getResource("/fendato/uql/builder/images/function.gif")));
      newFuncButton.setToolTipText(catalog.getString("Create Derived Measure"));
      newFuncButton.setBorderPainted(false);
      newFuncButton.addActionListener(newFuncListener);
      tool.add(newFuncButton);
      
      lc = new GridBagConstraints();
      lc.gridx = 1;
      lc.gridy = 0;
      lc.anchor = GridBagConstraints.EAST;
      lheaderPanel.add(tool, lc);
      panel.add(lheaderPanel, BorderLayout.NORTH);
      // All three trees use '^' as separator; the update and drop code builds child keys as parent
      // name, '^', child name, so a name containing '^' would be split into an extra level.
      entityTree.setSeparator('^');
      entityTree.setInvokesStopCellEditing(true);
      JScrollPane elist = new JScrollPane(entityTree);
      panel.add(elist, BorderLayout.CENTER);
      
      // dimensions and tools in the right
      JPanel rightPanel = new JPanel(new BorderLayout());
      JPanel dtopPanel = new JPanel(new BorderLayout());
      JPanel dbotPanel = new JPanel(new BorderLayout());
      JPanel toolPanel = new JPanel(new BorderLayout());
      
      JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
      toolBar.setFloatable(false);
      levelUpButton.setIcon(new ImageIcon(
         getClass().getResource("/fendato/report/design/images/moveup.gif")));
      levelUpButton.setToolTipText(catalog.getString("Move Detail Up"));
      levelUpButton.addActionListener(levelUpListener);
      levelUpButton.setBorderPainted(false);
      toolBar.add(levelUpButton);
      levelDownButton.setIcon(new ImageIcon(
        getClass().getResource("/fendato/report/design/images/movedown.gif")));
      levelDownButton.setToolTipText(catalog.getString("Move Detail Down"));
      levelDownButton.addActionListener(levelDownListener);
      levelDownButton.setBorderPainted(false);
      toolBar.add(levelDownButton);
      editFuncButton.setIcon(new ImageIcon(
        getClass().getResource("/fendato/uql/builder/images/editfunc.gif")));
      editFuncButton.setToolTipText(catalog.getString("Edit Derived Measure"));
      editFuncButton.addActionListener(editFuncListener);
      editFuncButton.setBorderPainted(false);
      toolBar.add(editFuncButton);
      deleteElemButton.setIcon(new ImageIcon(
         getClass().getResource("/fendato/uql/builder/images/delete.gif")));
      deleteElemButton.setToolTipText(catalog.getString("Remove Element"));
      deleteElemButton.addActionListener(deleteElemListener);
      deleteElemButton.setBorderPainted(false);
      toolBar.add(deleteElemButton);
      toolPanel.add(toolBar, BorderLayout.EAST);
      rightPanel.add(toolPanel, BorderLayout.NORTH);
      GridBagConstraints rc = new GridBagConstraints();
      rc.gridx = 0;
      rc.gridy = 0;
      rc.fill = GridBagConstraints.HORIZONTAL;
      rc.insets = new Insets(0, 5, 0, 5);
      rc.anchor = GridBagConstraints.WEST;
      rc.weightx = 1;
      dimTree.setSeparator('^');
      // CubeComparator orders dimensions before measures and levels by their dimension's scope,
      // which is what makes the level up and down buttons visibly reorder levels.
      dimTree.setComparator(new CubeComparator());
      dimTree.getSelectionModel().setSelectionMode(
         TreeSelectionModel.SINGLE_TREE_SELECTION);
      // Single selection plus the cross-clearing in dimListener and measListener keeps at most one
      // node selected across both cube trees, which getSelectedNode and getSelectedTree rely on.
      dimTree.setSorting(1);
      dimTree.setEditable(false);
      dimTree.setInvokesStopCellEditing(true);
      dimTree.getSelectionModel().addTreeSelectionListener(dimListener);
      JPanel dtoplabelPanel = new JPanel(new GridBagLayout());
      JLabel dimlabel = new JLabel(catalog.getString("Dimensions"));
      dtoplabelPanel.add(dimlabel, rc);
      dtopPanel.add(dtoplabelPanel, BorderLayout.NORTH);
      JScrollPane dimlist = new JScrollPane(dimTree);
      dtopPanel.add(dimlist, BorderLayout.CENTER);
      
      measTree.setSeparator('^');
      measTree.setComparator(new CubeComparator());
      measTree.getSelectionModel().setSelectionMode(
         TreeSelectionModel.SINGLE_TREE_SELECTION);
      measTree.setSorting(1);
      measTree.setEditable(false);
      measTree.setInvokesStopCellEditing(true);
      measTree.getSelectionModel().addTreeSelectionListener(measListener);
      JPanel dbotlabelPanel = new JPanel(new GridBagLayout());
      JLabel measlabel = new JLabel(catalog.getString("Measures"));
      dbotlabelPanel.add(measlabel, rc);
      dbotPanel.add(dbotlabelPanel, BorderLayout.NORTH);
      JScrollPane measlist = new JScrollPane(measTree);
      dbotPanel.add(measlist, BorderLayout.CENTER);
      
      vsplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, dtopPanel, dbotPanel);
      rightPanel.add(vsplit, BorderLayout.CENTER);
      // The divider position is read back from the design environment under the same key that
      // verify() writes, so it persists between uses; 80 is used when no value has been stored,
      // and a stored value that is not an integer makes parseInt throw here.
      vsplit.setDividerLocation(Integer.parseInt(
                 DesignEnv.getProperty("xbuilder.dimensions.size", "80")));

      // editors in the right
      editPanel.setLayout(editLayout);
      editPanel.setBorder(BorderFactory.createTitledBorder(
                          catalog.getString("Properties")));
      // These card names must match the strings passed to editLayout.show in dimListener,
      // measListener and the blank fallbacks, or the wrong card stays visible.
      editPanel.add(dimensionPane, "dimension");
      editPanel.add(detailPane, "detail");
      editPanel.add(measurePane, "measure");
      editPanel.add(new JPanel(), "blank");
      // The blank card is shown until a dimension, level or measure is selected, because currPane
      // is still null at this point.
      editLayout.show(editPanel, "blank");

      rsplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, rightPanel, editPanel);
      rsplit.setBorder(BorderFactory.createEmptyBorder());
      // The left split holds the entity panel against the right split, which in turn holds the
      // tree column against the editor column.
      lsplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, rsplit);
      add(lsplit, BorderLayout.CENTER);
   }
   
   /**
    * Always succeeds, so the update methods that call it never stop early; its one side effect is
    * saving the current dimension/measure divider location as a string.
    */
   public boolean verify(boolean show) {
      // remember the dimension/measure divider position
      DesignEnv.setProperty("xbuilder.dimensions.size", vsplit.getDividerLocation() + "");
      return true;
   }
   
   /**
    * Rebuilds the entity, dimension and measure trees in that order and stops at the first one
    * that reports failure; the trees are cleared and refilled from lmodel, so any expansion state
    * in them is lost.
    */
   public boolean updateComponents(boolean show) {
      if(!updateEntityTree(show)) {
         return false;
      }
      
      if(!updateDimensionTree(show)) {
         return false;
      }
      
      if(!updateMeasureTree(show)) {
         return false;
      }
      
      // The editor card still points at the model object it showed before, so populate refreshes
      // its fields from that object without firing its own listeners.
      if(currPane != null) {
         currPane.populate();
      }
      
      setEnabled();

      // The divider proportions are set again because rebuilding the trees can change preferred
      // sizes.
      lsplit.setDividerLocation(0.3333333333333333);
      rsplit.setDividerLocation(0.5);
      
      return true;
   }
   
   public boolean updateComponents() {
      return updateComponents(true);
   }
   
    /**
     * Update the entity tree.
     * @return <tt>true</tt> if succesful, <tt>false</tt> otherwise.
     */
   public boolean updateEntityTree() {
      return updateEntityTree(true);
   }
   
    /**
     * Update the entity tree.
     * @param show passed on to {@link #verify(boolean)}.
     * @return <tt>true</tt> if succesful, <tt>false</tt> otherwise.
     */
   public boolean updateEntityTree(boolean show) {
      // verify also saves the divider position, so every tree update records it as a side effect.
      if(!verify(show)) {
         return false;
      }
      
      // Clears all nodes before rebuilding, so calling this twice does not duplicate entities.
      entityTree.removeAll();
      Enumeration entities = lmodel.getEntities();
      ImageIcon entityIcon = new ImageIcon(
         this.getClass().getResource("/fendato/uql/builder/images/entity.gif"));
      ImageIcon attrIcon = new ImageIcon(
         this.getClass().getResource("/fendato/uql/builder/images/attribute.gif"));
      
      while(entities.hasMoreElements()) {
         XEntity entity = (XEntity) entities.nextElement();
         String ename = entity.getName();
         // Each node keeps the model object as user data; the drag code reads it to choose between
         // an entity and an attribute transfer.
         Node node = entityTree.add(ename);
         node.setUserData(entity);
         entityTree.setIcon(ename, entityIcon);
         
         Enumeration attrs = entity.getAttributes();
         while(attrs.hasMoreElements()) {
            XAttribute attr = (XAttribute) attrs.nextElement();
            // For entity Orders and attribute amount the key is "Orders^amount"; dimListener and
            // measListener rebuild the same key from a data reference to highlight the source
            // attribute.
            String key = ename + "^" + attr.getName();
            
            node = entityTree.add(key);
            node.setUserData(attr);
            entityTree.setIcon(key, attrIcon);
         }
      }
      
      // Expanded fully so every attribute is visible and draggable right after a rebuild.
      entityTree.expandAll();
      return true;
   }
   
    /**
     * Update the dimension tree.
     * @return <tt>true</tt> if succesful, <tt>false</tt> otherwise.
     */
   private boolean updateDimensionTree() {
      return updateDimensionTree(true);
   }
   
    /**
     * Update the measure tree.
     * @return <tt>true</tt> if succesful, <tt>false</tt> otherwise.
     */
   private boolean updateMeasureTree() {
      return updateMeasureTree(true);
   }
   
    /**
     * Update the dimension tree.
     * @param show passed on to {@link #verify(boolean)}.
     * @return <tt>true</tt> if succesful, <tt>false</tt> otherwise.
     */
   public boolean updateDimensionTree(boolean show) {
      // Same verify gate as the other update methods; it currently always passes.
      if(!verify(show)) {
         return false;
      }
      
      dimTree.removeAll();
      Enumeration dims = lmodel.getDimensions();
      ImageIcon dimIcon = new ImageIcon(
         this.getClass().getResource("/fendato/uql/builder/images/dimension.gif"));
      ImageIcon levelIcon = new ImageIcon(
         this.getClass().getResource("/fendato/uql/builder/images/detail.gif"));
      
      while(dims.hasMoreElements()) {
         ERMDimension dim = (ERMDimension) dims.nextElement();
         String name = dim.getName();
         Node node = dimTree.add(name);
         node.setUserData(dim);
         // Nodes are made read-only so names can only be changed through the property editors,
         // which keep the model and the tree label in step.
         dimTree.setEditable(name, false);
         dimTree.setIcon(name, dimIcon);
         Enumeration levels = dim.getLevels();
                  
         while(levels.hasMoreElements()) {
            ERMCubeMember level = (ERMCubeMember) levels.nextElement();
            String key = name + "^" + level.getName();
            
            node = dimTree.add(key);
            node.setUserData(level);
            dimTree.setEditable(key, false);
            dimTree.setIcon(key, levelIcon);
         }
      }

      // Sorting runs after all nodes are added because the level comparator needs each level's
      // parent dimension to already be its tree parent.
      dimTree.getRoot().sort(dimTree.getSorting());
      dimTree.expandAll();
      return true;
   }
   
    /**
     * Update the measure tree.
     * @param show passed on to {@link #verify(boolean)}.
     * @return <tt>true</tt> if succesful, <tt>false</tt> otherwise.
     */
   public boolean updateMeasureTree(boolean show) {
      if(!verify(show)) {
         return false;
      }
      
      measTree.removeAll();
      // Measures are flat: each becomes a direct child of the root with no child nodes.
      Enumeration meass = lmodel.getMeasures();
      ImageIcon measIcon = new ImageIcon(
         this.getClass().getResource("/fendato/uql/builder/images/measure.gif"));
      
      while(meass.hasMoreElements()) {
         XMeasure meas = (XMeasure) meass.nextElement();
         String name = meas.getName();
         Node node = measTree.add(name);
         node.setUserData(meas);
         measTree.setEditable(name, false);
         measTree.setIcon(name, measIcon);
      }

      // Measures sort by label, as CubeComparator compares two measures by label alone.
      measTree.getRoot().sort(measTree.getSorting());
      measTree.expandAll();
      return true;
   }
   
   /**
    * Checks the dimension tree first; the selection listeners clear the other tree, so at most one
    * of the two lookups finds a node.
    */
   private Node getSelectedNode() {
      Node node = dimTree.getSelectedNode();
      
      if(node == null) {
         node = measTree.getSelectedNode();
      }
      
      return node;
   }
   
   /**
    * Returns null when neither cube tree has a selection; the delete button is disabled in that
    * state by setEnabled, which keeps deleteElemListener from reaching a null tree.
    */
   private STree getSelectedTree() {
      if(dimTree.getSelectedNode() != null) {
         return dimTree;
      }
      else if(measTree.getSelectedNode() != null) {
         return measTree;
      }
      else {
         return null;
      }
   }
   
   /**
    * Matches the lower-case type names exactly; "Integer" or "int" would not count as numeric, and
    * null is rejected before equals is called.
    */
   private boolean isNumeric(String type) {
      if(type == null) {
         return false;
      }
      return type.equals("byte") || type.equals("double") ||
             type.equals("float") || type.equals("integer") ||
             type.equals("long") || type.equals("short");
   }
   
   private boolean isString(String type) {
      return "string".equals(type);
   }
   
   /**
    * "date" and "timeInstant" are also the two types that addAttribute turns into date dimensions;
    * "time" counts here only for the aggregate choice.
    */
   private boolean isDateTime(String type) {
      if(type == null) {
         return false;
      }
      return type.equals("date") || type.equals("time") ||
             type.equals("timeInstant");
   }
   
   /**
    * Recomputes which toolbar buttons apply to the current selection; it runs after each selection
    * change, level move and delete.
    */
   void setEnabled() {
      boolean enabled = getSelectedNode() != null;
      boolean funcEnabled = false;
      boolean upEnabled = false;
      boolean downEnabled = false;
      
      if(enabled) {
         Node node = getSelectedNode();
         Object udata = node.getUserData();
         
         // A dimension node gets only the delete button, so up, down and edit all stay false for
         // it.
         if(!(udata instanceof XDimension)) {
            Node parent = (Node) node.getParent();
            
            if(parent != null && parent.getUserData() instanceof XDimension) {
               // Levels of a date dimension cannot be moved, and neither can the only level of a
               // dimension.
               if(!(parent.getUserData() instanceof ERMDateDimension) &&
                  !(parent.getChildCount() <= 1)) {
                  // With three levels at indexes 0, 1 and 2, index 0 enables only down, index 1
                  // enables both, and index 2 enables only up.
                  upEnabled = parent.getIndex(node) > 0;
                  downEnabled = parent.getIndex(node) < parent.getChildCount() - 1;
               }
            }
            else if(udata instanceof XMeasure) {
               // Only measures built from an expression can be edited through the script dialog;
               // measures built from an attribute keep the button off.
               funcEnabled = ((XMeasure) udata).getDataRef() instanceof ExpressionRef;
            }
         }
      }
      
      // Delete is enabled for any selected node, whether dimension, level or measure.
      deleteElemButton.setEnabled(enabled);
      levelUpButton.setEnabled(upEnabled);
      levelDownButton.setEnabled(downEnabled);
      editFuncButton.setEnabled(funcEnabled);
      
      if(currPane != null) {
         currPane.setEnabled();
      }
   }
   
   /**
    * Dimensions and measures share one name space; if "Sales" is taken by either, the loop tries
    * "Sales1", then "Sales2", and returns the first name neither uses.
    */
   private String getUniqueName(String name) {
      int i = 1;
      String fname = name;
      
      // The loop ends only when both lookups return null, so it needs the model to hold a finite
      // number of names.
      while(lmodel.getDimension(fname) != null || lmodel.getMeasure(fname) != null) {
         fname = name + i;
         i++;
      }
      
      return fname;
   }
   
   /**
    * Lists every attribute of every entity as a field choice in a modal script dialog; when the
    * dialog reports an action, the script is written back into the given expression reference.
    */
   private void editDerivedMeasure(final ExpressionRef expr) {
      ColumnSelection acols = new ColumnSelection();
      Enumeration entities = lmodel.getEntities();
      
      while(entities.hasMoreElements()) {
         XEntity entity = (XEntity) entities.nextElement();
         Enumeration attrs = entity.getAttributes();
         
         while(attrs.hasMoreElements()) {
            XAttribute attr = (XAttribute) attrs.nextElement();
            acols.addAttribute(new BaseField(entity.getName(), attr.getName()));
         }
      }
      
      // Slot 0 holds the "Fields" heading and each attribute takes one slot after it, so two
      // attributes give an array of three.
      String[] v = new String[acols.getAttributeCount() + 1];
      v[0] = catalog.getString("Fields");
      
      for(int i = 0; i < acols.getAttributeCount(); i++) {
         String fname = acols.getAttribute(i).getName();
         // Each entry is tab separated, carrying the field's display name and the field['…']
         // reference text built from that same name.
         v[i + 1] = "\t" + fname + "\tfield['" + fname + "']";
      }
      
      final SimpleScriptDialog dlg = new SimpleScriptDialog(
         this, v, true, true, false);
      
      // The callback reaches the final expr and dlg captured here, so the dialog writes straight
      // into the reference object the caller holds.
      dlg.setActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            updateExpression(expr, dlg);
         }
      });
      
      // For an existing expression the dialog opens with its current script; for a new one it
      // opens empty.
      if(expr != null) {
         dlg.setScript(expr.getExpression());
      }
      
      // Modal, so Tool.show blocks until the dialog closes, and callers such as newFuncListener go
      // on to add the measure only after editing ends.
      dlg.setModal(true);
      Tool.show(dlg);
   }
   
   /**
    * Reads the dialog script and stores it in the reference unless it is unchanged; an empty
    * script is stored as null rather than as an empty string.
    */
   public void updateExpression(ExpressionRef expr, SimpleScriptDialog dlg) {
      String script = dlg.getScript();
      
      if(script.equals(expr.getExpression())) {
         return;
      }
      
      if(script == null || script.length() == 0) {
         expr.setExpression(null);
      }
      else {
         expr.setExpression(script);
      }
   }
   
   /**
    * Shifts the selected level one place within its dimension by changing its scope, and then lets
    * the comparator reorder the siblings.
    */
   private void moveDetail(boolean up) {
      Node node = dimTree.getSelectedNode();
      Node parent = (Node) node.getParent();
      XCubeMember member = (XCubeMember) node.getUserData();
      int index = parent.getIndex(node);
      ERMDimension dim = (ERMDimension) parent.getUserData();
      
      // For a level at index 2, moving up sets its scope to 1 and moving down sets it to 3;
      // CubeComparator reads this scope when the parent is sorted below.
      dim.setScope(member.getName(), index + (up ? -1 : 1));
      // The changed dimension is passed to the model again so the model holds the updated level
      // order.
      lmodel.addDimension(dim);
      parent.sort(dimTree.getSorting());
      // Re-selects the moved node so the toolbar states and the editor card follow it to its new
      // position.
      dimTree.setSelected(node.getPath(), true);
      valueChanged();
   }
   
   /**
    * Entity tree that starts a move drag for the selected entity or attribute; the
    * DragSourceListener callbacks are empty because nothing changes in this tree when a drop ends.
    */
   private class EntityTree extends STree implements DragGestureListener,
                                                     DragSourceListener {
      public EntityTree() {
         source = new DragSource();
         source.createDefaultDragGestureRecognizer(
            this, DnDConstants.ACTION_MOVE, this);
      }
      
      /**
       * The drag uses the current selection, not the node under the mouse, so the drop code can
       * read the selected node's parent to find the attribute's entity.
       */
      public void dragGestureRecognized(DragGestureEvent evt) {
         Node node = getSelectedNode();
         Object obj = node == null ? null : node.getUserData();
         
         if(obj != null) {
            Transferable transferable = null;
         
            if(obj instanceof XEntity) {
               transferable = new EntityTransferable((XEntity) obj);
            }
            else if(obj instanceof XAttribute) {
               transferable = new AttributeTransferable((XAttribute) obj);
            }
            else {
               // Nodes whose user data is neither an entity nor an attribute start no drag.
               return;
            }
            
            // Passing this tree as the DragSourceListener routes drag feedback to the empty
            // callbacks above.
            source.startDrag(evt, DragSource.DefaultMoveDrop, transferable, this);
         }
      }
      
      public void dragEnter(DragSourceDragEvent evt) {}
      public void dragOver(DragSourceDragEvent evt) {}
      public void dropActionChanged(DragSourceDragEvent evt) {}
      public void dragDropEnd(DragSourceDropEvent evt) {}
      public void dragExit(DragSourceEvent evt) {}
      
      private DragSource source;
   }
   
   /**
    * Carries an entity object reference in one custom flavor; any other flavor is refused with
    * UnsupportedFlavorException.
    */
   private static class EntityTransferable implements Transferable {
      public EntityTransferable(XEntity entity) {
         this.entity = entity;
      }
      
      public Object getTransferData(DataFlavor flavor)
                 throws UnsupportedFlavorException, IOException {
         if(!flavor.equals(entityFlavor)) {
            throw new UnsupportedFlavorException(flavor);
         }
         
         return entity;
      }
      
      public DataFlavor[] getTransferDataFlavors() {
         return new DataFlavor[] {entityFlavor};
      }
      
      public boolean isDataFlavorSupported(DataFlavor flavor) {
         return flavor.equals(entityFlavor);
      }
      
      private XEntity entity;
      
      /**
       * A static flavor is shared by every transferable and by the drop targets, which test for
       * this exact instance's equality to decide whether to accept a drag.
       */
      public static final DataFlavor entityFlavor = 
         new DataFlavor(XEntity.class, "Entity");
   }
   
   private static class AttributeTransferable implements Transferable {
      public AttributeTransferable(XAttribute attribute) {
         this.attribute = attribute;
      }
      
      public Object getTransferData(DataFlavor flavor)
                 throws UnsupportedFlavorException, IOException{
         if(!flavor.equals(attributeFlavor)) {
            throw new UnsupportedFlavorException(flavor);
         }
         
         return attribute;
      }
      
      public DataFlavor[] getTransferDataFlavors() {
         return new DataFlavor[] {attributeFlavor};
      }
      
      public boolean isDataFlavorSupported(DataFlavor flavor) {
         return flavor.equals(attributeFlavor);
      }
      
      private XAttribute attribute;

      public static final DataFlavor attributeFlavor = 
         new DataFlavor(XAttribute.class, "Attribute");
   }
   
   /**
    * Dimension tree that accepts dropped entities and attributes; an entity becomes a whole
    * dimension, and an attribute becomes a level or a date dimension.
    */
   private class DimTree extends STree implements DropTargetListener {
      public DimTree() {
         target = new DropTarget(this, this);
      }
      
      /**
       * Entity and attribute drags are both accepted here, while the measure tree accepts
       * attributes only.
       */
      public void dragEnter(DropTargetDragEvent evt) {
         if(evt.isDataFlavorSupported(EntityTransferable.entityFlavor) ||
            evt.isDataFlavorSupported(AttributeTransferable.attributeFlavor))
         {
            evt.acceptDrag(DnDConstants.ACTION_MOVE);
         }
         else {
            evt.rejectDrag();
         }
      }
      
      public void dragExit(DropTargetEvent evt) {}
      public void dragOver(DropTargetDragEvent evt) {}
      public void dropActionChanged(DropTargetDragEvent evt) {}
      
      /**
       * Handles the drop and then marks it complete, notifies the pane and re-sorts; any
       * exception, including a failed cast or flavor lookup, is logged and the drop rejected.
       */
      public void drop(DropTargetDropEvent evt) {
         try {
            Transferable trans = evt.getTransferable();
            
            if(trans.isDataFlavorSupported(EntityTransferable.entityFlavor)) {
	       XEntity entity = (XEntity) trans.getTransferData(
                  EntityTransferable.entityFlavor);
               addEntity(entity);
            }
            else if(trans.isDataFlavorSupported(AttributeTransferable.attributeFlavor)) {
               XAttribute attr = (XAttribute) trans.getTransferData(
                  AttributeTransferable.attributeFlavor);
               // The dragged attribute carries no entity, so the entity is taken from the parent
               // of the node still selected in the entity tree, which is where the drag started.
               Node node = entityTree.getSelectedNode();
               XEntity entity = (XEntity) ((Node) node.getParent()).getUserData();
               
               node = null;
               // Finds the node under the drop point; dropping on empty space leaves node null,
               // which makes addAttribute create a new dimension.
               TreePath path = getPathForLocation(
                  evt.getLocation().x, evt.getLocation().y);
                  
               if(path != null) {
                  node = (Node) path.getLastPathComponent();
               }
               
               if(node != null) {
                  Object obj = node.getUserData();
                  
                  // Dropping onto a node with no user data or onto a measure ends the drop without
                  // adding anything.
                  if(obj == null || obj instanceof XMeasure) {
                     return;
                  }
                  else if(obj instanceof XCubeMember) {
                     // Dropping onto a level is treated as dropping onto its dimension, so the new
                     // level joins that level's siblings.
                     node = (Node) node.getParent();
                  }
               }
               
               addAttribute(node, entity, attr);
            }

            // Sorting runs after valueChanged so the new nodes are placed by CubeComparator.
            evt.getDropTargetContext().dropComplete(true);
            CubeProperty.this.valueChanged();
            getRoot().sort(getSorting());
         }
         catch (Exception e) {
            ReportLog.print(e, ReportLog.ERROR);

            evt.rejectDrop();
         }
      }
      
      /**
       * Creates a dimension named after the entity, made unique against existing names, and adds
       * each attribute of the entity to it through addAttribute.
       */
      private void addEntity(XEntity entity) {
         ERMDimension dim = new ERMDimension(
            getUniqueName(entity.getName()));
         ImageIcon dimIcon = new ImageIcon(
            getClass().getResource("/fendato/uql/builder/images/dimension.gif"));
         Node node = add(dim.getName());
         
         node.setUserData(dim);
         setIcon(dim.getName(), dimIcon);
         // Date and timeInstant attributes do not land in this dimension; addAttribute makes each
         // of them its own date dimension.
         Enumeration attrs = entity.getAttributes();
         
         while(attrs.hasMoreElements()) {
            XAttribute attr = (XAttribute) attrs.nextElement();
            addAttribute(node, entity, attr);
         }
         
         // An entity whose attributes are all dates leaves this dimension with zero levels, so its
         // node is dropped and the dimension is never added to the model.
         if(dim.getLevelCount() == 0) {
            remove(dim.getName());
         }
         else {
            lmodel.addDimension(dim);
         }
      }
      
      /**
       * Adds one attribute: date and timeInstant types become a new date dimension with the levels
       * it generates, and any other type becomes a level of the given dimension node, or of a new
       * dimension when node is null.
       */
      private void addAttribute(Node node, XEntity entity, XAttribute attr) {
         // Expansion is captured before nodes are added, so the paths open now can be re-opened
         // once the tree has settled.
         final Enumeration expanded = getExpandedDescendants(new TreePath(getRoot()));
         String type = attr.getDataType();
         ImageIcon dimIcon = new ImageIcon(getClass().getResource(
            "/fendato/uql/builder/images/dimension.gif"));
         ImageIcon levelIcon = new ImageIcon(getClass().getResource(
            "/fendato/uql/builder/images/detail.gif"));
         ImageIcon measIcon = new ImageIcon(getClass().getResource(
            "/fendato/uql/builder/images/measure.gif"));
            
         if(type.equals("date") || type.equals("timeInstant")) {
            ERMDateDimension dim = null;
            
            try {
               // The date dimension needs the data source that the data model names, fetched from
               // the repository; a remote failure is logged and reported, and nothing is added.
               XDataSource ds = XFactory.getRepository().getDataSource(
                  dmodel.getDataSource());
               dim = new ERMDateDimension(
                  new AttributeRef(entity.getName(), attr.getName()), ds);
               // If the attribute's name is already used by a dimension or measure, the date
               // dimension gets the suffixed unique name instead.
               String fname = getUniqueName(attr.getName());

               if(!fname.equals(dim.getName())) {
                  dim.setName(fname);
               }
            }
            catch (UnsupportedOperationException uex) {
               GuiTool.showMessageDialog(this,
                  catalog.getString("designer.qb.cubeProp.notSupport"),
                  catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
               return;
            }
            catch (RemoteException rex) {
               ReportLog.print(rex, ReportLog.ERROR);
               GuiTool.showMessageDialog(this,
                  catalog.getString("Error retrieving datasource"),
                  catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
               return;
            }
            
            // The date dimension goes into the model and the tree before its levels are added; the
            // node argument is not used on this path.
            lmodel.addDimension(dim);
            node = add(dim.getName());
            node.setUserData(dim);
            setIcon(dim.getName(), dimIcon);
            
            // Levels are taken from the date dimension itself, each keyed under the dimension's
            // name.
            for(int i = 0; i < dim.getLevelCount(); i++) {
               XCubeMember level = dim.getLevelAt(i);
               String key = dim.getName() + "^" + level.getName();
               
               node = add(key);
               node.setUserData(level);
               setIcon(node.getPath(), levelIcon);
            }
         }
         else {
            // The level keeps the source entity and attribute as its data reference; the detail
            // pane and dimListener read them back from it.
            ERMCubeMember member = new ERMCubeMember(attr.getName());
            member.setDataRef(new AttributeRef(entity.getName(), attr.getName()));
            member.setType(type);
            
            ERMDimension dim;
            
            // With a target node, the level joins that node's dimension; without one, a new
            // dimension named after the attribute is created and registered first.
            if(node != null) {
               dim = (ERMDimension) node.getUserData();
            }
            else {
               dim = new ERMDimension(
                  getUniqueName(attr.getName()));
               lmodel.addDimension(dim);
               add(dim.getName()).setUserData(dim);
               setIcon(dim.getName(), dimIcon);
            }
            
            String mname = member.getName();
            String fname = mname;
            int j = 0;
            
            // Adds a counter suffix starting at 0 and tries at most once per existing level:
            // adding "city" to a dimension that already has "city" gives "city0".
            for(int i = 0; i < dim.getLevelCount(); i++) {
               if(dim.indexOf(fname) != -1) {
                  fname = mname + j;
                  j++;
               }
            }
            
            // The name is fixed before addLevel so the tree key built below matches the level's
            // name in the dimension.
            member.setName(fname);
            dim.addLevel(member);
            
            String key = dim.getName() + "^" + member.getName();
            add(key).setUserData(member);
            setIcon(key, levelIcon);
         }

         // restore the expansion state
         SwingUtilities.invokeLater(new Runnable() {
            // Runs after pending events so the paths expand in the tree once the node changes
            // above have settled.
            public void run() {
               while(expanded != null && expanded.hasMoreElements()) {
                  final TreePath path = (TreePath) expanded.nextElement();
                  dimTree.expandPath(path);
               }
            }
         });
      }
      
      private DropTarget target;
   }
   
   /**
    * Measure tree that accepts only attribute drops; each dropped attribute becomes one measure.
    */
   private class MeasTree extends STree implements DropTargetListener {
      public MeasTree() {
         target = new DropTarget(this, this);
      }
      
      public void dragEnter(DropTargetDragEvent evt) {
         // Entity drags are rejected here; a whole entity cannot become a measure.
         if(evt.isDataFlavorSupported(AttributeTransferable.attributeFlavor)) {
            evt.acceptDrag(DnDConstants.ACTION_MOVE);
         }
         else {
            evt.rejectDrag();
         }
      }
      
      public void dragExit(DropTargetEvent evt) {}
      public void dragOver(DropTargetDragEvent evt) {}
      public void dropActionChanged(DropTargetDragEvent evt) {}
      
      public void drop(DropTargetDropEvent evt) {
         try {
            Transferable trans = evt.getTransferable();
            
            if(trans.isDataFlavorSupported(AttributeTransferable.attributeFlavor)) 
            {
               XAttribute attr = (XAttribute) trans.getTransferData(
                  AttributeTransferable.attributeFlavor);
               // As in the dimension tree, the entity comes from the parent of the node selected
               // in the entity tree when the drag began.
               Node node = entityTree.getSelectedNode();
               XEntity entity = (XEntity) ((Node) node.getParent()).getUserData();
               
               addAttribute(entity, attr);
            }

            evt.getDropTargetContext().dropComplete(true);
            CubeProperty.this.valueChanged();
            getRoot().sort(getSorting());
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);

            evt.rejectDrop();
         }
      }
      
      /**
       * Builds a measure named after the attribute, made unique against dimensions and measures,
       * and keeps the attribute as its data reference.
       */
      private void addAttribute(final XEntity entity, final XAttribute attr) {
         final Enumeration expanded = 
            getExpandedDescendants(new TreePath(getRoot()));
         String type = attr.getDataType();
         ImageIcon dimIcon = new ImageIcon(getClass().getResource(
            "/fendato/uql/builder/images/dimension.gif"));
         ImageIcon levelIcon = new ImageIcon(getClass().getResource(
            "/fendato/uql/builder/images/detail.gif"));
         ImageIcon measIcon = new ImageIcon(getClass().getResource(
            "/fendato/uql/builder/images/measure.gif"));
           
         // With "amount" already in use, the measure is named "amount1".
         XMeasure meas = new XMeasure(getUniqueName(attr.getName()));
         meas.setDataRef(new AttributeRef(entity.getName(), attr.getName()));
         meas.setType(type);
         
         // only count non-numeric, non-string values
         if(!isNumeric(type) && !isString(type)) {
            meas.setAggregate("Count");
         }

         // Added to the model first, then shown as a root child in the tree.
         lmodel.addMeasure(meas);
         add(meas.getName()).setUserData(meas);
         setIcon(meas.getName(), measIcon);
         
         // restore the expansion state
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               while(expanded != null && expanded.hasMoreElements()) {
                  final TreePath path = (TreePath) expanded.nextElement();
                  measTree.expandPath(path);
               }
            }
         });
      }
      
      private DropTarget target;
   }
   
   /**
    * Orders cube tree nodes: a dimension before a measure, two measures by label, two levels by
    * their scope in the parent dimension, and every other case, or equal scopes, by label.
    */
   private class CubeComparator implements Comparator {
      public int compare(Object o1, Object o2) {
         Node n1 = (Node) o1;
         Node n2 = (Node) o2;
         Object obj1 = n1.getUserData();
         Object obj2 = n2.getUserData();
         
         // Only the mixed dimension/measure pairs are decided without a label comparison.
         if(obj1 instanceof XDimension && obj2 instanceof XMeasure) {
            return -1;
         }
         else if(obj1 instanceof XMeasure && obj2 instanceof XDimension) {
            return 1;
         }
         else if(obj1 instanceof XMeasure && obj2 instanceof XMeasure) {
            return n1.getLabel().compareTo(n2.getLabel());
         }
         else if(obj1 instanceof XCubeMember && obj2 instanceof XCubeMember) {
            // Both levels are taken to share n1's parent dimension, which holds when a single
            // parent's children are sorted.
            ERMDimension dim = (ERMDimension) ((Node) n1.getParent()).getUserData();
            int order1 = dim.getScope(((ERMCubeMember) obj1).getName());
            int order2 = dim.getScope(((ERMCubeMember) obj2).getName());
            
            if(order1 < order2) {
               return -1;
            }
            else if(order1 > order2) {
               return 1;
            }
         }
         
         // Fallback for dimension pairs, equal-scope levels and any other mix: plain string order
         // of labels.
         return n1.getLabel().compareTo(n2.getLabel());
      }
   }
   
   /**
    * Common type of the three editor cards, so currPane can populate and update whichever card is
    * showing.
    */
   private abstract class CubeElementProperty extends PropertyPane {
      abstract public void setEnabled();
      
      abstract public void populate();
   }
   
   /**
    * Edits the name and description of the selected dimension; each keystroke runs update, which
    * writes both back to the model.
    */
   private class DimensionProperty extends CubeElementProperty {
      public DimensionProperty() {
         initComponents();
      }
      
      public void setDimension(ERMDimension dim) {
         this.dim = dim;
         populate();
      }
      
      public void setEnabled() {
      }
      
      /**
       * Listeners are detached while the fields are filled, since setText would otherwise fire
       * update and write the values straight back mid-load.
       */
      public void populate() {
         nameField.getDocument().removeDocumentListener(textListener);
         descField.getDocument().removeDocumentListener(textListener);
         nameField.setText(dim.getName());
         descField.setText(dim.getDescription());
         nameField.getDocument().addDocumentListener(textListener);
         descField.getDocument().addDocumentListener(textListener);
      }
      
      public boolean verify(boolean show) {
         return true;
      }
      
      /**
       * Called on every insert or removal in either field, so a rename takes effect one keystroke
       * at a time.
       */
      public void update() {
         Node node = dimTree.getSelectedNode();
         String oname = dim.getName();
         String name = nameField.getText().trim();

         // A name containing '&' is refused with a dialog, and nothing is written, the description
         // included.
         if(name.indexOf('&') != -1) {
            GuiTool.showMessageDialog(
               CubeProperty.this,
               catalog.getString("designer.qb.common.notLegalChar"),
               catalog.getString("Illegal Character"),
               JOptionPane.ERROR_MESSAGE);

            return;
         }

         // The description is saved even when the name is empty or unchanged.
         dim.setDescription(descField.getText().trim());
         
         // Clearing the name field keeps the old name, since only a non-empty new name triggers a
         // rename.
         if(name.length() > 0) {
            if(!oname.equals(name)) {
               String fname = getUniqueName(name);
               
               dim.setName(fname);
               node.setLabel(fname);
               dimTree.repaint();
               lmodel.removeDimension(oname);
            }
         }
         
         // The dimension is passed to the model again in every case; after a rename the old name
         // was removed just above, so only the new one remains.
         lmodel.addDimension(dim);
         node.setUserData(dim);
         CubeProperty.this.valueChanged();
      }
      
      private void initComponents() {
         nameField = new JTextField();
         descField = new JTextArea();
         
         setLayout(new BorderLayout());

         JPanel namePanel = new JPanel(new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();
         
         c.gridx = 0;
         c.gridy = 0;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(5, 5, 5, 5);
         namePanel.add(new JLabel(catalog.getString("Name") + ":"), c);
         
         nameField.getDocument().addDocumentListener(textListener);
         c = new GridBagConstraints();
         c.gridx = 1;
         c.gridy = 0;
         c.anchor = GridBagConstraints.CENTER;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.weightx = 1;
         c.insets = new Insets(5, 0, 5, 5);
         namePanel.add(nameField, c);
         
         add(namePanel, BorderLayout.NORTH);
         
         JPanel descPanel = new JPanel(new BorderLayout());
         descPanel.setBorder(BorderFactory.createTitledBorder(
            catalog.getString("Description")));
         descField.setLineWrap(true);
         descField.setWrapStyleWord(true);
         descField.getDocument().addDocumentListener(textListener);
         descPanel.add(new JScrollPane(descField), BorderLayout.CENTER);
         
         add(descPanel, BorderLayout.CENTER);
      }
      
      /**
       * Shared by both fields; changedUpdate is empty because plain text documents report content
       * edits only as inserts and removals.
       */
      private DocumentListener textListener = new DocumentListener() {
         public void changedUpdate(DocumentEvent e) {}
         
         public void insertUpdate(DocumentEvent e) {
            update();
         }
         
         public void removeUpdate(DocumentEvent e) {
            update();
         }
      };
      
      private JTextField nameField;
      private JTextArea descField;
      private ERMDimension dim;
   }
   
   /**
    * Edits the name and description of the selected level and shows its source entity and
    * attribute read-only.
    */
   private class DetailProperty extends CubeElementProperty {
      public DetailProperty() {
         initComponents();
      }
      
      public void setDetail(ERMCubeMember member) {
         this.member = member;
         populate();
      }
      
      public void setEnabled() {
      }
      
      /**
       * The entity and attribute fields come from the level's data reference; these fields are not
       * editable and carry no listener.
       */
      public void populate() {
         nameField.getDocument().removeDocumentListener(textListener);
         descField.getDocument().removeDocumentListener(textListener);
         nameField.setText(member.getName());
         entityField.setText(member.getDataRef().getEntity());
         attrField.setText(member.getDataRef().getAttribute());
         descField.setText(member.getDescription());
         nameField.getDocument().addDocumentListener(textListener);
         descField.getDocument().addDocumentListener(textListener);
      }
      
      public boolean verify(boolean show) {
         return true;
      }
      
      /**
       * The dimension is taken from the tree parent of the selected node, so this works only while
       * a level is selected in the dimension tree.
       */
      public void update() {
         Node node = dimTree.getSelectedNode();
         Node dnode = (Node) node.getParent();
         ERMDimension dim = (ERMDimension) dnode.getUserData();
         String oname = member.getName();
         String name = nameField.getText().trim();

         // An empty name is allowed through and keeps the old name below; a non-empty name must
         // pass Tool.isValidName, which is given this pane as its parent component.
         if(name.length() != 0 && !Tool.isValidName(name, CubeProperty.this)) {
            return;
         }
         
         member.setDescription(descField.getText().trim());
         
         if(name.length() > 0 && !oname.equals(name)) {
            String fname = name;
            int i = 1;
            
            // Only names within the same dimension clash: renaming to "region" when the dimension
            // already has "region" gives "region1".
            while(dim.getLevel(fname) != null) {
               fname = name + i;
               i++;
            }
            
            name = fname;
            dim.renameLevel(oname, name);
            node.setLabel(name);
            dimTree.repaint();
         }
         else {
            name = oname;
         }
         
         // The level is looked up again by name after the rename and stored as the node's user
         // data, so the node and this pane point to the object the dimension now holds.
         lmodel.addDimension(dim);
         member = dim.getLevel(name);
         node.setUserData(member);
         CubeProperty.this.valueChanged();
      }
      
      private void initComponents() {
         nameField = new JTextField();
         entityField = new JTextField();
         attrField = new JTextField();
         descField = new JTextArea();

         setLayout(new BorderLayout());

         JPanel namePanel = new JPanel(new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();

         c.gridx = 0;
         c.gridy = 0;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(5, 5, 5, 5);
         namePanel.add(new JLabel(catalog.getString("Name") + ":"), c);

         nameField.getDocument().addDocumentListener(textListener);
         c = new GridBagConstraints();
         c.gridx = 1;
         c.gridy = 0;
         c.anchor = GridBagConstraints.CENTER;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.weightx = 1;
         c.insets = new Insets(5, 0, 5, 5);
         namePanel.add(nameField, c);

         c = new GridBagConstraints();
         c.gridx = 0;
         c.gridy = 1;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(5, 5, 5, 5);
         namePanel.add(new JLabel(catalog.getString("Entity") + ":"), c);

         c = new GridBagConstraints();
         c.gridx = 1;
         c.gridy = 1;
         c.anchor = GridBagConstraints.CENTER;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.weightx = 1;
         c.insets = new Insets(5, 0, 5, 5);
         entityField.setEditable(false);
         namePanel.add(entityField, c);

         c = new GridBagConstraints();
         c.gridx = 0;
         c.gridy = 2;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(5, 5, 5, 5);
         namePanel.add(new JLabel(catalog.getString("Attribute") + ":"), c);

         c = new GridBagConstraints();
         c.gridx = 1;
         c.gridy = 2;
         c.anchor = GridBagConstraints.CENTER;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.weightx = 1;
         c.insets = new Insets(5, 0, 5, 5);
         attrField.setEditable(false);
         namePanel.add(attrField, c);

         add(namePanel, BorderLayout.NORTH);

         JPanel descPanel = new JPanel(new BorderLayout());
         descPanel.setBorder(BorderFactory.createTitledBorder(
            catalog.getString("Description")));
         descField.setLineWrap(true);
         descField.setWrapStyleWord(true);
         descField.getDocument().addDocumentListener(textListener);
         descPanel.add(new JScrollPane(descField), BorderLayout.CENTER);

         add(descPanel, BorderLayout.CENTER);
      }
      
      private DocumentListener textListener = new DocumentListener() {
         public void changedUpdate(DocumentEvent e) {}

         public void insertUpdate(DocumentEvent e) {
            update();
         }
         
         public void removeUpdate(DocumentEvent e) {
            update();
         }
      };
      
      private JTextField nameField;
      private JTextField entityField;
      private JTextField attrField;
      private JTextArea descField;
      private ERMCubeMember member;
   }
   
   /**
    * Edits a measure's name, description and aggregate and shows its source entity and attribute;
    * the aggregate choices depend on the measure's type.
    */
   private class MeasureProperty extends CubeElementProperty {
      public MeasureProperty() {
         initComponents();
      }
      
      public void setMeasure(XMeasure meas) {
         this.measure = meas;
         populate();
      }
      
      public void setEnabled() {
      }
      
      /**
       * The item listener is detached along with the text listeners, since swapping the combo
       * model and setting its selection would otherwise run update.
       */
      public void populate() {
         nameField.getDocument().removeDocumentListener(textListener);
         descField.getDocument().removeDocumentListener(textListener);
         aggrCombo.removeItemListener(aggrListener);
         nameField.setText(measure.getName());
         entityField.setText(measure.getDataRef().getEntity());
         attrField.setText(measure.getDataRef().getAttribute());
         descField.setText(measure.getDescription());
         
         // Numeric and string measures get all five aggregates, date and time types get COUNT
         // only, and any other type gets COUNT, MIN and MAX.
         if(isNumeric(measure.getType()) || isString(measure.getType())) {
            aggrCombo.setModel(MODEL_ALL);
         }
         else if(isDateTime(measure.getType())) {
            aggrCombo.setModel(MODEL_DATETIME);
         }
         else {
            aggrCombo.setModel(MODEL_PART);
         }
         
         // The aggregate is upper-cased to match the model entries: a measure created with "Count"
         // selects COUNT.
         aggrCombo.setSelectedItem(measure.getAggregate().toUpperCase());
         nameField.getDocument().addDocumentListener(textListener);
         descField.getDocument().addDocumentListener(textListener);
         aggrCombo.addItemListener(aggrListener);
      }
      
      public boolean verify(boolean show) {
         return true;
      }
      
      /**
       * Runs on each text edit and each aggregate change; the selected combo entry, in upper case,
       * replaces the measure's aggregate every time.
       */
      public void update() {
         Node node = measTree.getSelectedNode();
         String oname = measure.getName();
         String name = nameField.getText().trim();

         if(name.length() != 0 && !Tool.isValidName(name, CubeProperty.this)) {
            return;
         }
         
         measure.setDescription(descField.getText().trim());
         measure.setAggregate((String) aggrCombo.getSelectedItem());
         
         // An empty name keeps the old one; a new name is made unique against dimensions and
         // measures, so renaming to a dimension's name gets a numeric suffix.
         if(name.length() > 0) {
            if(!oname.equals(name)) {
               String fname = getUniqueName(name);

               measure.setName(fname);
               node.setLabel(fname);
               measTree.repaint();
               lmodel.removeMeasure(oname);
            }
         }

         lmodel.addMeasure(measure);
         node.setUserData(measure);
         CubeProperty.this.valueChanged();
      }
      
      private void initComponents() {
         nameField = new JTextField();
         entityField = new JTextField();
         attrField = new JTextField();
         descField = new JTextArea();
         aggrCombo = new JComboBox();
         
         setLayout(new BorderLayout());

         JPanel namePanel = new JPanel(new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();

         c.gridx = 0;
         c.gridy = 0;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(5, 5, 5, 5);
         namePanel.add(new JLabel(catalog.getString("Name") + ":"), c);

         nameField.getDocument().addDocumentListener(textListener);
         c = new GridBagConstraints();
         c.gridx = 1;
         c.gridy = 0;
         c.anchor = GridBagConstraints.CENTER;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.weightx = 1;
         c.insets = new Insets(5, 0, 5, 5);
         namePanel.add(nameField, c);

         c = new GridBagConstraints();
         c.gridx = 0;
         c.gridy = 1;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(0, 5, 5, 5);
         namePanel.add(new JLabel(catalog.getString("Aggregate") + ":"), c);

         aggrCombo.setModel(MODEL_ALL);
         aggrCombo.addItemListener(aggrListener);
         c = new GridBagConstraints();
         c.gridx = 1;
         c.gridy = 1;
         c.anchor = GridBagConstraints.CENTER;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.weightx = 1;
         c.insets = new Insets(0, 0, 5, 5);
         namePanel.add(aggrCombo, c);
         
         AggregateStringRenderer renderer = new AggregateStringRenderer();

         aggrCombo.setRenderer(renderer);

         c = new GridBagConstraints();
         c.gridx = 0;
         c.gridy = 2;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(0, 5, 5, 5);
         namePanel.add(new JLabel(catalog.getString("Entity") + ":"), c);

         c = new GridBagConstraints();
         c.gridx = 1;
         c.gridy = 2;
         c.anchor = GridBagConstraints.CENTER;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.weightx = 1;
         c.insets = new Insets(0, 0, 5, 5);
         entityField.setEditable(false);
         namePanel.add(entityField, c);

         c = new GridBagConstraints();
         c.gridx = 0;
         c.gridy = 3;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(0, 5, 5, 5);
         namePanel.add(new JLabel(catalog.getString("Attribute") + ":"), c);

         c = new GridBagConstraints();
         c.gridx = 1;
         c.gridy = 3;
         c.anchor = GridBagConstraints.CENTER;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.weightx = 1;
         c.insets = new Insets(0, 0, 5, 5);
         attrField.setEditable(false);
         namePanel.add(attrField, c);

         add(namePanel, BorderLayout.NORTH);

         JPanel descPanel = new JPanel(new BorderLayout());
         descPanel.setBorder(BorderFactory.createTitledBorder(
            catalog.getString("Description")));
         descField.setLineWrap(true);
         descField.setWrapStyleWord(true);
         descField.getDocument().addDocumentListener(textListener);
         descPanel.add(new JScrollPane(descField), BorderLayout.CENTER);

         add(descPanel, BorderLayout.CENTER);
      }
      
      private DocumentListener textListener = new DocumentListener() {
         public void changedUpdate(DocumentEvent e) {}
         
         public void insertUpdate(DocumentEvent e) {
            update();
         }
         
         public void removeUpdate(DocumentEvent e) {
            update();
         }
      };
      
      /**
       * Item events fire for both the deselected and the selected entry, so one combo change can
       * run update twice.
       */
      private ItemListener aggrListener = new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            update();
         }
      };

      /**
       * Shows each aggregate through the catalog, so COUNT is displayed as its catalog text while
       * the combo value stays the upper-case key.
       */
      private class AggregateStringRenderer extends DefaultListCellRenderer {
         public Component getListCellRendererComponent
         (JList list, Object value, int index, 
          boolean isSelected, boolean cellHasFocus)
         {
            JLabel comp = (JLabel) 
               super.getListCellRendererComponent(
                  list, value, index, isSelected, cellHasFocus);

            if(value != null) {
               Catalog catalog = Catalog.getCatalog();
               comp.setText(catalog.getString(value.toString()));
               comp.setOpaque(true);
            }

            return comp;
         }
      }

      /**
       * The models are per-instance and reused across measures; populate swaps between them based
       * on type.
       */
      private final ComboBoxModel MODEL_ALL = new DefaultComboBoxModel(
         new String[] {"SUM", "AVG", "COUNT", "MIN", "MAX"});
      private final ComboBoxModel MODEL_PART = new DefaultComboBoxModel(
         new String[] {"COUNT", "MIN", "MAX"});
      private final ComboBoxModel MODEL_DATETIME = new DefaultComboBoxModel(
         new String[] {"COUNT"});

      private JTextField nameField;
      private JTextField entityField;
      private JTextField attrField;
      private JTextArea descField;
      private JComboBox aggrCombo;
      private XMeasure measure;
   }
   
   /**
    * Asks for a derived measure name until the user cancels or enters a valid name not used by any
    * dimension or measure.
    */
   private ActionListener newFuncListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         String typedValue = null;

         // ask again until a valid, unused name is entered or cancelled
         while(true) {
            typedValue = GuiTool.showInputDialog(
                CubeProperty.this,
                catalog.getString("Expression Name") + ":",
                catalog.getString("Add Expression"),
                JOptionPane.PLAIN_MESSAGE);

            // A null result means the dialog was cancelled, which ends the loop without creating
            // anything.
            if(typedValue == null) {
               return;
            }

            typedValue = typedValue.trim();

            // An invalid name asks again right away; Tool.isValidName is given this pane as its
            // parent component.
            if(!Tool.isValidName(typedValue, CubeProperty.this)) {
               continue;
            }

            // Dimensions and measures are checked together, the same rule getUniqueName applies.
            if(lmodel.getDimension(typedValue) == null &&
               lmodel.getMeasure(typedValue) == null)
            {
               ExpressionRef ref = new ExpressionRef(
                  dmodel.getDataSource(), typedValue);
               // The expression is edited before the measure exists; the dialog is modal, so the
               // measure is added only after it closes.
               editDerivedMeasure(ref);
               XMeasure meas = new XMeasure(typedValue);
               meas.setDataRef(ref);
               // Derived measures are always typed double, which gives them the full aggregate
               // list in the measure editor.
               meas.setType("double");
               lmodel.addMeasure(meas);
                  
               ImageIcon icon = new ImageIcon(
                  getClass().getResource("/fendato/uql/builder/images/measure.gif"));
               Node mnode = measTree.add(meas.getName());
               mnode.setUserData(meas);
               measTree.setEditable(meas.getName(), false);
               measTree.setIcon(meas.getName(), icon);
               measTree.getRoot().sort(measTree.getSorting());

               valueChanged();
               return;
            }

            GuiTool.showMessageDialog(
               CubeProperty.this,
               catalog.getString("designer.qb.cube.usedName"),
               catalog.getString("Duplicate Name"), JOptionPane.WARNING_MESSAGE);
         }
      }
   };
   
   /**
    * Reopens the script dialog for the selected derived measure and stores the measure again; the
    * cast holds because setEnabled enables this button only for expression-based measures.
    */
   private ActionListener editFuncListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         Node node = measTree.getSelectedNode();
         XMeasure meas = (XMeasure) node.getUserData();
         ExpressionRef ref = (ExpressionRef) meas.getDataRef();
         String oname = meas.getName();
         editDerivedMeasure(ref);
         meas.setDataRef(ref);
         lmodel.addMeasure(meas);
         measTree.getSelectedNode().setUserData(meas);

         valueChanged();
      }
   };
   
   private ActionListener levelUpListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         moveDetail(true);
      }
   };
   
   private ActionListener levelDownListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         moveDetail(false);
      }
   };
   
   /**
    * Deletes the selected dimension, level or measure after confirmation and removes it from the
    * model as well as the tree.
    */
   private ActionListener deleteElemListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         int r = GuiTool.showConfirmDialog(
            CubeProperty.this,
            catalog.getString("designer.qb.cube.delElement"),
            catalog.getString("Delete Element"), JOptionPane.YES_NO_OPTION);
        
         if(r != JOptionPane.YES_OPTION) { // user chose no
            return;
         }
        
         // Never null here, since the delete button is enabled only while one of the two cube
         // trees has a selection.
         STree tree = getSelectedTree();
         // Expanded paths are captured before the removal so they can be re-opened afterwards.
         Enumeration epaths = 
            tree.getExpandedDescendants(new TreePath(tree.getRoot()));
         Node node = tree.getSelectedNode();
         Node parent = (Node) node.getParent();
         Object obj = tree.getSelectedNode().getUserData();
         // The node is removed from the tree first; its user data and parent were read above for
         // the model update.
         tree.remove(tree.getSelectedPath());
         
         if(obj instanceof XDimension) {
            lmodel.removeDimension(((XDimension) obj).getName());
         }
         else if(obj instanceof XMeasure) {
            lmodel.removeMeasure(((XMeasure) obj).getName());
         }
         else {
            ERMDimension dim = (ERMDimension) parent.getUserData();
            dim.removeLevel(((ERMCubeMember) obj).getName());
            
            // Removing a dimension's last level removes the dimension too, from the model and the
            // tree; otherwise the updated dimension is passed to the model again and its node kept
            // open.
            if(dim.getLevelCount() == 0) {
               lmodel.removeDimension(dim.getName());
               tree.remove(dim.getName());
            }
            else {
               lmodel.addDimension(dim);
               tree.expand(parent.getPath());
            }
         }

         // restore the expansion state
         while(epaths != null && epaths.hasMoreElements()) {
            tree.expandPath((TreePath) epaths.nextElement());
         }
         
         // With the selection gone, setEnabled turns off every button that needs one.
         setEnabled();
         valueChanged();
      }
   };
   
   /**
    * Shows the editor card for the dimension or level selected in the dimension tree and clears
    * the measure tree, so only one cube tree holds a selection.
    */
   private TreeSelectionListener dimListener = new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent evt) {
         Node node = dimTree.getSelectedNode();
        
         // If the measure tree had a selection, clearing it fires measListener, which clears this
         // tree in turn.
         measTree.clearSelection();
         
         if(node == null) {
            currPane = null;
            editLayout.show(editPanel, "blank");
            return;
         }
         
         // Selects the captured node again, undoing the clear that measListener may have just
         // made.
         dimTree.setSelected(node.getPath(), true);
        
         Object obj = node.getUserData();
        
         if(obj != null && obj instanceof ERMDimension) {
            dimensionPane.setDimension((ERMDimension) obj);
            currPane = dimensionPane;
            editLayout.show(editPanel, "dimension");
         }
         else if(obj != null && obj instanceof ERMCubeMember) {
            ERMCubeMember member = (ERMCubeMember) obj;
            detailPane.setDetail(member);
            currPane = detailPane;
            editLayout.show(editPanel, "detail");
            // Rebuilds the entity tree key, such as "Orders^amount", from the level's data
            // reference, so selecting a level highlights its source attribute.
            String key = member.getDataRef().getEntity() + 
               entityTree.getSeparator() +
               member.getDataRef().getAttribute();
            entityTree.clearSelection();
            entityTree.setSelected(key, true);
         }
         else {
            currPane = null;
            editLayout.show(editPanel, "blank");
         }
        
         setEnabled();
      }
   };
   
   /**
    * Mirror of dimListener for the measure tree: shows the measure card, clears the dimension tree
    * and highlights the measure's source attribute.
    */
   private TreeSelectionListener measListener = new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent evt) {
         Node node = measTree.getSelectedNode();
        
         dimTree.clearSelection();
         
         if(node == null) {
            currPane = null;
            editLayout.show(editPanel, "blank");
            return;
         }
         
         // Restores this selection in case dimListener, fired by the clear above, has just cleared
         // it.
         measTree.setSelected(node.getPath(), true);
        
         Object obj = node.getUserData();
        
         if(obj != null && obj instanceof XMeasure) {
            XMeasure meas = (XMeasure) obj;
            measurePane.setMeasure(meas);
            currPane = measurePane;
            editLayout.show(editPanel, "measure");
            String key = meas.getDataRef().getEntity() + 
               entityTree.getSeparator() +
               meas.getDataRef().getAttribute();
            entityTree.clearSelection();
            entityTree.setSelected(key, true);
         }
         else {
            currPane = null;
            editLayout.show(editPanel, "blank");
         }
        
         setEnabled();
      }
   };
      
   private JButton newFuncButton;
   private JButton levelUpButton;
   private JButton levelDownButton;
   private JButton editFuncButton;
   private JButton deleteElemButton;

   private EntityTree entityTree;
   private DimTree dimTree;
   private MeasTree measTree;

   private JPanel editPanel;
   private CardLayout editLayout;

   private DimensionProperty dimensionPane;
   private DetailProperty detailPane;
   private MeasureProperty measurePane;
   private JSplitPane rsplit;
   private JSplitPane lsplit;
   private JSplitPane vsplit;
   /**
    * The card currently shown; null while the blank card is showing, in which case
    * updateComponents and setEnabled skip it.
    */
   private CubeElementProperty currPane = null;
   private XDataModel dmodel;
   /**
    * Must be set through setLogicalModel before any update, drop or edit runs, since each of them
    * reads it without a null check.
    */
   private XLogicalModel lmodel;
   private Catalog catalog = Catalog.getCatalog();
}
