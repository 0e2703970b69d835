package fendato.uql.util.gui;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * TreeSelectPane is a complex component for displaying a tree on the left
 * and a select list on the right, and arrow buttons to move selection between
 * the two.
 */
public abstract class TreeSelectPane extends JPanel
{
   /**
    * Button flags for AddAll to show.
    */
   public static final int ADDALL_BUTTON = 0x02;
   /**
    * Button flags for RemoveAll to show.
    */
   public static final int REMOVEALL_BUTTON = 0x04;
   /**
    * Button flags for Up to show.
    */
   public static final int MOVEUP_BUTTON = 0x08;
   /**
    * Button flags for Down to show.
    */
   public static final int MOVEDOWN_BUTTON = 0x10;
   /**
    * Button flags for all optional buttons to show.
    */
   public static final int ALL_BUTTONS = ADDALL_BUTTON | REMOVEALL_BUTTON |
      MOVEUP_BUTTON | MOVEDOWN_BUTTON;

   /**
    * Create a TreeSelectPane with specified buttons.
    * @param label1 left label.
    * @param label2 right label.
    * @param buttons the button flags.
    * @param allowDuplicate exist in listbox or not.
    */
   public TreeSelectPane(String label1, String label2, int buttons,
                         boolean allowDuplicate)
   {
      // The arrow panel and tree span a single row.
      this(label1, label2, buttons, allowDuplicate, 1);
   }

   /**
    * Create a TreeSelectPane with specified buttons.
    * @param label1 left label.
    * @param label2 right label.
    * @param buttons the button flags.
    * @param allowDuplicate exist in listbox or not.
    * @param gridheight grid height.
    */
   public TreeSelectPane(String label1, String label2, int buttons,
                         boolean allowDuplicate, int gridheight)
   {
      this(label1, label2, buttons, gridheight);
      // Must follow delegation: field initializers run inside the delegated constructor, and
      // setting the field before them would be overwritten.
      this.allowDuplicate = allowDuplicate;
   }

   /**
    * Create a TreeSelectPane with specified buttons.
    * @param label1 left label.
    * @param label2 right label.
    * @param buttons the button flags.
    */
   public TreeSelectPane(String label1, String label2, int buttons) {
      // allowDuplicate keeps its default of false.
      this(label1, label2, buttons, 1);
   }

   /**
    * Create a TreeSelectPane with specified buttons.
    * @param label1 left label.
    * @param label2 right label.
    * @param buttons the button flags.
    * @param gridheight grid height.
    */
   public TreeSelectPane(String label1, String label2, int buttons,
                         int gridheight)
   {
      setLayout(new GridBagLayout());

      JPanel buttonP = new JPanel();
      GridBagConstraints gc = new GridBagConstraints();
      gc.weightx = 1.0;
      gc.gridx = 0;
      add(new JLabel(label1), gc);
      gc = new GridBagConstraints();
      gc.weightx = 1.0;
      gc.gridx = 2;
      add(new JLabel(label2), gc);

      // upB and downB are created here, not at their declarations, so setEnabled must not run
      // before these two lines. The listeners that call it are attached further down.
      upB = new JButton(new ImageIcon(getClass().getResource(upres)));
      downB = new JButton(new ImageIcon(getClass().getResource(downres)));
      upB.setBorder(null);
      downB.setBorder(null);
      upB.setToolTipText(Catalog.getCatalog().getString("Up"));
      upB.setName("upB");
      upB.setPreferredSize(new Dimension(18, 18));
      downB.setToolTipText(Catalog.getCatalog().getString("Down"));
      downB.setName("downB");
      downB.setPreferredSize(new Dimension(18, 18));

      if((buttons & MOVEUP_BUTTON) == MOVEUP_BUTTON) {
         gc = new GridBagConstraints();
         gc.insets = new Insets(1, 1, 1, 1);
         gc.weightx = 0;
         gc.gridx = 3;
         gc.gridy = 0;
         add(upB, gc);
      }

      if((buttons & MOVEDOWN_BUTTON) == MOVEDOWN_BUTTON) {
         gc = new GridBagConstraints();
         gc.insets = new Insets(1, 1, 1, 1);
         gc.weightx = 0;
         gc.gridx = 4;
         gc.gridy = 0;
         add(downB, gc);
      }

      // tree area
      gc = new GridBagConstraints();
      gc.weightx = 20;
      gc.weighty = 1.0;
      gc.fill = GridBagConstraints.BOTH;
      gc.insets = new Insets(2, 2, 2, 2);
      gc.gridx = 0;
      // The tree spans this many rows, so rows below the buttons stay beside it.
      gc.gridheight = gridheight;
      JScrollPane scroll1 = new JScrollPane(tree);
      scroll1.setPreferredSize(new Dimension(200, 160));
      scroll1.setBackground(new Color(230, 230, 230));
      scroll1.setOpaque(true);
      scroll1.setBorder(new javax.swing.border.BevelBorder(
         javax.swing.border.BevelBorder.LOWERED));
      add(scroll1, gc);

      // arrow buttons area
      gc = new GridBagConstraints();
      gc.weightx = 2;
      gc.insets = new Insets(0, 5, 0, 5);
      gc.gridx = 1;
      gc.gridy = 1;
      add(buttonP, gc);

      // select list area
      gc = new GridBagConstraints();
      gc.weightx = 20;
      gc.weighty = 1.0;
      gc.insets = new Insets(2, 2, 2, 2);
      gc.gridx = 2;
      gc.fill = GridBagConstraints.BOTH;
      // The list takes the rest of the row, ending it.
      gc.gridwidth = GridBagConstraints.REMAINDER;
      // This overridable method runs during construction, so an override runs before the
      // subclass's own fields are initialized. The same holds for supportsOrdering below.
      sfieldList.setCellRenderer(getSelectedListRenderer());
      JScrollPane scroll2 = new JScrollPane(sfieldList);
      scroll2.setPreferredSize(new Dimension(200, 160));
      scroll2.setOpaque(true);
      scroll2.setBorder(new javax.swing.border.BevelBorder(
         javax.swing.border.BevelBorder.LOWERED));
      add(scroll2, gc);

      buttonP.setLayout(new BoxLayout(buttonP, BoxLayout.Y_AXIS));
      buttonP.add(addB);

      if((buttons & ADDALL_BUTTON) != 0) {
         buttonP.add(Box.createVerticalStrut(10));
         buttonP.add(addAllB);
      }

      buttonP.add(Box.createVerticalStrut(20));

      if((buttons & REMOVEALL_BUTTON) != 0) {
         buttonP.add(removeAllB);
         buttonP.add(Box.createVerticalStrut(10));
      }

      buttonP.add(removeB);
      tree.setName("SelectionTree");
      sfieldList.setName("SelectedList");
      addB.setName("Add");
      addAllB.setName("AddAll");
      removeAllB.setName("RemoveAll");
      removeB.setName("Remove");

      tree.addTreeSelectionListener(treeListener);

      sfieldList.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            setEnabled();
            fireListSelectionEvent(e);
         }
      });
      tree.addMouseListener(right2Listener);

      addB.addActionListener(addListener);
      addAllB.addActionListener(addAllListener);
      removeB.addActionListener(removeListener);
      removeAllB.addActionListener(removeAllListener);
      upB.addActionListener(upListener);
      downB.addActionListener(downListener);
      addB.setPreferredSize(new Dimension(25, 25));
      addAllB.setPreferredSize(new Dimension(25, 25));
      removeB.setPreferredSize(new Dimension(25, 25));
      removeAllB.setPreferredSize(new Dimension(25, 25));
      addB.setToolTipText(Catalog.getCatalog().getString("Add"));
      addAllB.setToolTipText(Catalog.getCatalog().getString("Add All"));
      removeB.setToolTipText(Catalog.getCatalog().getString("Remove"));
      removeAllB.setToolTipText(Catalog.getCatalog().getString("Remove All"));
      // A button added by flag is still hidden when ordering is unsupported; setEnabled keeps
      // toggling it either way.
      upB.setVisible(supportsOrdering());
      downB.setVisible(supportsOrdering());

      // enable drag and drop
      tree.enableDnD();
      setEnabled();
   }


   /**
    * Get the list cell renderer.
    * @return the list cell renderer.
    */
   protected ListCellRenderer getSelectedListRenderer() {
      return new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
         {
            JLabel comp = (JLabel) super.getListCellRendererComponent(list, value,
               index, isSelected, cellHasFocus);

            if(value != null) {
               // Only the displayed text is looked up in the REPORT catalog; the list entry itself
               // is unchanged.
               comp.setText(Catalog.getCatalog(null, Catalog.REPORT).getString(value.toString()));
            }

            return comp;
         }
      };
   }

   /**
    * Set tree nodes should be expanded by default or not.
    * @param defExpand <tt>true</tt> if the tree nodes should be expanded by
    * default, <tt>false</tt> otherwise.
    */
   public void setExpandTree(boolean defExpand) {
      this.defExpand = defExpand;
   }

   /**
    * Get tree nodes should be expanded by default or not.
    * @return <tt>true</tt> if the tree nodes should be expanded by
    * default, <tt>false</tt> otherwise.
    */
   public boolean isExpandTree() {
      return defExpand;
   }

   /**
    * Check if this pane supports ordering.
    * @return <tt>true</tt> if ordering is supported.
    */
   protected boolean supportsOrdering() {
      return true;
   }

   /**
    * Set the root of the tree.
    * @param root root of the tree.
    */
   public void setRoot(XNode root) {
      setTreeModel(new XNodeTree.XTreeModel(root));
   }

   /**
    * Set the tree model of the tree.
    * @param model the tree model.
    */
   public void setTreeModel(XNodeTree.XTreeModel model) {
      tree.setTreeModel(model);

      if(defExpand) {
         tree.expand(2);
      }

      // check for missing nodes in symbol list
      boolean mod = false;
      XNode root = (XNode) model.getRoot();

      // Walking backwards keeps the indices still to be visited unchanged when an entry is
      // removed.
      for(int i = listMD.getSize() - 1; i >= 0; i--) {
         XNode node = (XNode) listMD.getElementAt(i);
         String path = (String) node.getAttribute("path");

         // Entries without a "path" attribute are never pruned, whatever the new tree holds.
         if(path == null) {
            continue;
         }

         boolean b = root.getNode(path) != null;

         if(!b) {
            listMD.removeElementAt(i);
            mod = true;
         }
      }

      if(mod) {
         // One "remove" event covers every entry dropped in this pass.
         fireActionEvent("remove");
      }

      setEnabled();
   }

   /**
    * Get the root of this tree.
    */
   public XNode getRoot() {
      return tree.getRoot();
   }

   protected XNodeTree getNodeTree() {
      return tree;
   }

   /**
    * Set the select available tree leaf only or all tree nodes.
    * @param leaf <tt>true</tt> to select the tree leaf only, <tt>false</tt>
    * to select all of the tree nodes.
    */
   public void setSelectLeafOnly(boolean leaf) {
      tree.setSelectLeafOnly(leaf);
   }

   /**
    * Get the select available tree leaf only or all tree nodes.
    * @return <tt>true</tt> to select the tree leaf only, <tt>false</tt>
    * to select all of the tree nodes.
    */
   public boolean isSelectLeafOnly() {
      return tree.isSelectLeafOnly();
   }

   /**
    * Set the show attribute is on or off.
    * @param sha the show attribute option.
    */
   public void setShowAttribute(boolean sha) {
      tree.setShowAttribute(sha);
   }

   /**
    * Get the show attribute is on or off.
    * @return the show attribute option.
    */
   public boolean isShowAttribute() {
      return tree.isShowAttribute();
   }

   /**
    * Get available tree nodes to display in the list.
    */
   public XNode[] getListNodes() {
      XNode[] nodes = new XNode[listMD.getSize()];
      // copyInto throws if any entry is not an XNode, so setListItem must store only XNodes. The
      // casts in setTreeModel and findNode rely on this too.
      listMD.copyInto(nodes);
      return nodes;
   }

   /**
    * Get specified tree nodes in the list.
    * @param index specified tree node index.
    */
   public Object getSpecifiedNode(int index) {
      // An index outside the list throws ArrayIndexOutOfBoundsException.
      return listMD.elementAt(index);
   }

   /**
    * Set available tree nodes to display in the list.
    * @param nodes available tree nodes in the list.
    */
   public void setListNodes(XNode[] nodes) {
      listMD.removeAllElements();
      // Each node goes through addNode, so duplicate checks, dialogs and path stamping apply. No
      // action event is fired.
      addNodes(nodes);
      setEnabled();
   }

   /**
    * Get the selected value in the list.
    * @return the selected value in the list.
    */
   public Object getSelectedValue() {
      return sfieldList.getSelectedValue();
   }

   /**
    * Get the selected index in the list.
    * @return the selected index in the list.
    */
   public int getSelectedIndex() {
      return sfieldList.getSelectedIndex();
   }

   /**
    * Set the selected index in the list.
    * @param index the list index.
    */
   public void setSelectedIndex(int index) {
      // Only the upper bound is checked; indices at or past the list size are ignored.
      if(index < sfieldList.getModel().getSize()) {
         sfieldList.setSelectedIndex(index);
      }
   }

   /**
    * Set the specified list item.
    * @param indx the index.
    * @param val the specified list item.
    */
   public void setListItem(int indx, Object val) {
      // This throws when indx is out of range. It does not update the buttons or fire an action
      // event.
      listMD.set(indx, val);
   }

   /**
    * Get the specified item index in the list.
    * @param val the specified item.
    * @return the specified item index in the list.
    */
   public int itemIndex(Object val) {
      return listMD.indexOf(val);
   }

   /**
    * Set the icons for the tree.
    * @param branchIcon user specified tree's branch icon.
    * @param leafIcon user specified tree's leaf icon.
    */
   public void setIcons(String branchIcon, String leafIcon) {
      // getResource returns null for a missing image, and the ImageIcon constructor then throws.
      // If leafIcon is missing, branchImg has already been replaced but no new renderer is
      // installed.
      try {
         branchImg = new ImageIcon(getClass().getResource(branchIcon));
         leafImg = new ImageIcon(getClass().getResource(leafIcon));
         tree.setCellRenderer(new CellRenderer());
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }
   }

   protected XNode getNode(XNode node) {
      return node;
   }

   /**
    * Add an action listener to this pane.
    */
   public void addActionListener(ActionListener actl) {
      listeners.addElement(actl);
   }

   public void addSelectedNode(XNode node) {
      tree.addSelectedNode(node);
   }

   /**
    * Removes an action listener from this pane.
    */
   public void removeActionListener(ActionListener actl) {
      listeners.removeElement(actl);
   }

   /**
    * Add a list listener to this pane.
    */
   public void addListSelectionListener(ListSelectionListener listener) {
      itemListeners.addElement(listener);
   }

   /**
    * Removes an list listener from this pane.
    */
   public void removeListSelectionListener(ListSelectionListener listener) {
      itemListeners.removeElement(listener);
   }

   /**
    * Add a list data listener to this pane.
    */
   public void addListDataListener(ListDataListener l) {
      sfieldList.getModel().addListDataListener(l);
   }

   /**
    * Removes an list data listener from this pane.
    */
   public void removeListDataListener(ListDataListener l) {
      sfieldList.getModel().removeListDataListener(l);
   }

   /**
    * Fire an ActionEvent to ActionListeners.
    */
   protected void fireActionEvent(String cmd) {
      ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                          cmd);

      // Listeners are read by index while dispatching. One that removes itself shifts the rest, so
      // the next one is not called for this event.
      for(int i = 0; i < listeners.size(); i++) {
         ActionListener actl = (ActionListener) listeners.elementAt(i);
         actl.actionPerformed(event);
      }
   }

   /**
    * Fire an ListSelectionEvent to ListSelectionListeners.
    */
   protected void fireListSelectionEvent(ListSelectionEvent event) {
      for(int i = 0; i < itemListeners.size(); i++) {
         ListSelectionListener listener =
            (ListSelectionListener) itemListeners.elementAt(i);
         listener.valueChanged(event);
      }
   }

   /**
    * Add all selected tree nodes to list.
    * @param nodes all selected tree nodes need to add to list.
    */
   protected void addNodes(XNode[] nodes) {
      for(int i = 0; i < nodes.length; i++) {
         addNode(nodes[i]);
      }

      setEnabled();
   }

   protected boolean isLeaf(XNode node) {
      return true;
   }

   /**
    * Add a tree node to list.
    * @param node the tree node need to add to list.
    */
   protected XNode addNode(XNode node) {
      if(node == null) {
         return null;
      }

      // The path is taken from the tree node before getNode can swap in another object.
      String path = node.getPath();
      node = getNode(node);

      // Duplicates are found with indexOf, which uses equals on the node returned by getNode.
      if(!allowDuplicate && listMD.indexOf(node) >= 0) {
         GuiTool.showMessageDialog(this,
            Catalog.getCatalog().getString(
               "designer.qb.jdbc.addFieldOnlyOnce", node.getName()));

         return null;
      }

      // setTreeModel uses this attribute to prune entries whose path is gone from a new tree.
      node.setAttribute("path", path);
      listMD.addElement(node);
      setEnabled();

      return node;
   }

   protected XNode findTreeNode(String path) {
      return tree.findTreeNode(path);
   }

   /**
    * Find the specified tree node by name.
    * @param rootNode the specified root node of the tree.
    * @param name the specified name of the tree node.
    */
   protected XNode findTreeNode(XNode rootNode, String name) {
      XNode curnode = null;
      // A direct match under rootNode wins before any child is searched. The search is depth-first
      // and the first hit ends it.
      curnode = rootNode.getNode(name);

      if(curnode != null) {
         return curnode;
      }

      for(int i = 0; i < rootNode.getChildCount(); i++) {
         curnode = findTreeNode(rootNode.getChild(i), name);

         if(curnode != null) {
            break;
         }
      }

      return curnode;
   }

   /**
    * Find the specified tree node name.
    * @param name the tree node name.
    * @return the found tree node.
    */
   public XNode findNode(String name) {
      for(int i = 0; i < listMD.size(); i++) {
         // Entries are matched by name with equals, so a null name never matches.
         if(((XNode) listMD.elementAt(i)).getName().equals(name)) {
            return (XNode) listMD.elementAt(i);
         }
      }

      return null;
   }

   /**
    * Remove a tree node by specified index.
    * @param index the specified index to remove from the list.
    */
   public void removeNode(int index) {
      // No action event is fired, unlike the Remove button.
      listMD.removeElementAt(index);
      setEnabled();
   }

   /**
    * Remove all of the tree nodes in the list.
    */
   public void removeAllNodes() {
      listMD.removeAllElements();
      setEnabled();
   }

   /**
    * Specify does the list exist duplicate items or not.
    * @param allowDuplicate <tt>true</tt> if the list can exist duplicate items,
    * <tt>false</tt> otherwise.
    */
   public void setAllowDuplicate(boolean allowDuplicate) {
      this.allowDuplicate = allowDuplicate;
   }

   /**
    * Check does the list exist duplicate items or not.
    * @return <tt>true</tt> if the list can exist duplicate items,
    * <tt>false</tt> otherwise.
    */
   public boolean isAllowDuplicate() {
      return allowDuplicate;
   }

   /**
    * Set the availability of buttons.
    * This method is called to update the availability of the add, add all,
    * remove, remove all, up and down buttons.
    */
   protected void setEnabled() {
      // This is a no-argument overload, distinct from Component.setEnabled(boolean).
      XNode sn = getTreeSelectedNode();
      addB.setEnabled(sn != null);
      // Add All is enabled only when the root has children, so addAllListener never sees a null
      // root from this button.
      addAllB.setEnabled(tree != null && tree.getRoot() != null &&
                         tree.getRoot().getChildCount() > 0);
      removeB.setEnabled(sfieldList.getSelectedIndex() >= 0);
      removeAllB.setEnabled(listMD.getSize() > 0);

      int selidx = sfieldList.getSelectedIndex();
      upB.setEnabled(selidx > 0);
      // Down needs a selection above the last entry. With 3 entries, index 1 enables it and index
      // 2 does not.
      downB.setEnabled(selidx >= 0 && selidx < listMD.getSize() - 1);
   }

   protected XNode getTreeSelectedNode() {
      return tree.getSelectedNode();
   }

   /**
    * Merge all selected tree nodes to list.
    * @param nodes all selected tree nodes.
    * @param list list to merge to.
    */
   protected void mergeFields(XNode[] nodes, DefaultListModel list) {
   }

   protected void removeItemAt(int idx) {
      listMD.removeElementAt(idx);
      setEnabled();
   }

   /**
    * Verify inner contents.
    * @return <tt>true</tt> if the contents are ok, <tt>false</tt> otherwise.
    */
   public boolean verify() {
      return verify(true);
   }
 
   /**
    * Verify inner contents.
    * @param verifyAll <tt>true</tt> to verify all contents.
    * @return <tt>true</tt> if the contents are ok, <tt>false</tt> otherwise.
    */
   public boolean verify(boolean verifyAll) {
      return true;
   }

   TreeSelectionListener treeListener = new TreeSelectionListener()
   {
      public void valueChanged(TreeSelectionEvent evt) {
         setEnabled();
      }
   };

   /**
    * Inner class CellRenderer.
    */
   class CellRenderer extends DefaultTreeCellRenderer {
      /**
       * Constructor.
       */
      public CellRenderer() {
      }

      /**
       * Get a leaf icon.
       * @return the leaf icon.
       */
      public Icon getLeafIcon() {
         return leafImg;
      }

      /**
       * Get a closed icon.
       * @return the closed icon.
       */
      public Icon getClosedIcon() {
         return branchImg;
      }

      /**
       * Get a open icon.
       * @return the open icon.
       */
      public Icon getOpenIcon() {
         return branchImg;
      }

      /**
       * Answer the Component for the tree node.
       * @return the Component for the tree node.
       */
      public Component getTreeCellRendererComponent(JTree tree, Object value,
         boolean sel, boolean expanded, boolean leaf, int row,
         boolean hasFocus) {

         JLabel comp = (JLabel) super.getTreeCellRendererComponent(
            tree, value, sel, expanded, leaf, row, hasFocus);

         if(value != null) {
            // Tree labels use the same REPORT catalog lookup as the list renderer.
            comp.setText(Catalog.getCatalog(null, Catalog.REPORT).getString(
                            value.toString()));
         }

         return comp;
      }
   }

   /**
    * Mouse listener adding a tree leaf on double click.
    */
   MouseListener right2Listener = new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
         TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());

         if(path == null) {
            return;
         }

         XNode node = (XNode) path.getLastPathComponent();

         // The first click of a double-click has already selected the row, so addListener adds
         // that row's node.
         if(evt.getClickCount() == 2 &&
            tree.getModel().isLeaf(node) && addB.isEnabled())
         {
            // The event passed is null, so addListener must not read its argument.
            addListener.actionPerformed(null);
         }
      };
   };

   /**
    * Listener for adding selected tree node to list.
    */
   ActionListener addListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         if(!verify()) {
            return;
         }

         addNodes(tree.getSelectedNodes());
         // The last entry is selected even when nothing new was added, for example when every node
         // was a rejected duplicate.
         sfieldList.setSelectedIndex(listMD.getSize() - 1);

         int[] rows = tree.getSelectionRows();
         TreeModel model = tree.getModel();

         // move the tree selection forward to the next leaf
         if(rows != null && rows.length > 0) {
            int i = rows[rows.length - 1];

            // Tree selection moves down one row at a time from the last selected row until it
            // reaches a leaf. It stops on the last row even if that row is a branch. Each step
            // replaces the whole selection and fires treeListener.
            while(i < tree.getRowCount() - 1) {
               tree.setSelectionRow(++i);
               XNode node = tree.getSelectedNode();

               if(node == null || model.isLeaf(node)) {
                  break;
               }
            }
         }

         setEnabled();
         fireActionEvent("add");
      };
   };

   /**
    * Listener for adding all selected tree node to list.
    */
   ActionListener addAllListener =  new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         if(!verify()) {
            return;
         }

         XNode node = tree.getRoot();
         XNode[] rfields = new XNode[listMD.size()];
         listMD.copyInto(rfields);
         listMD.removeAllElements();
         addAll(tree.getTreeModel(), node, node);
         // The list was cleared above and refilled from the tree. Entries held before Add All
         // survive only if a subclass's mergeFields puts them back; this class's mergeFields keeps
         // none.
         mergeFields(rfields, listMD);
         setEnabled();
         fireActionEvent("addAll");
      };

      /**
       * Add all leaf nodes under a tree node to list.
       * @param model the tree model.
       * @param node the current tree node.
       * @param root the root tree node.
       * @return <tt>false</tt> if the maximum number of items was reached.
       */
      boolean addAll(XNodeTree.XTreeModel model, XNode node, XNode root) {
         // prevent infinite recursion
         if(XUtil.isRecursive(root, node)) {
            // A recursive node is skipped without stopping the walk; returning true lets its
            // siblings still be visited.
            return true;
         }

         // instead of adding a lot of columns when addAll, promp an
         // message
         if(listMD.size() >= MAX_ALL) {
            // This check runs on every node visited, branch or leaf, so the list stops at MAX_ALL
            // (500) entries. The dialog appears once, because false travels back up through every
            // caller and ends the walk.
            GuiTool.showMessageDialog(TreeSelectPane.this, max_all_msg);
            return false;
         }

         // if isLeaf means it is a column
         if(node.getParent() != null && model.isLeaf(node) && isLeaf(node)) {
            // Only non-root nodes that both the model and isLeaf treat as leaves get here. getNode
            // may return a different object, and that object is what gets stored.
            XNode newnode = getNode(node);

            // Duplicates are skipped silently here whatever allowDuplicate says, unlike addNode,
            // which shows a dialog.
            if(listMD.indexOf(newnode) < 0) {
               newnode.setAttribute("path", node.getPath());
               listMD.addElement(newnode);
            }
         }

         for(int i = 0; i < model.getChildCount(node); i++) {
            if(!addAll(model, (XNode) model.getChild(node, i), root)) {
               return false;
            }
         }

         return true;
      }
   };

   /**
    * Listener for removing a tree node from list.
    */
   ActionListener removeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         if(!verify()) {
            return;
         }

         int[] idx = sfieldList.getSelectedIndices();

         // Selected indices come in ascending order, so removing from the highest down keeps the
         // lower ones valid. For example, [1, 3] removes index 3 first, then 1.
         for(int i = idx.length - 1; i >= 0; i--) {
            removeItemAt(idx[i]);
         }

         // The position of the last removed index now holds the item that followed it. For
         // example, removing [1] from 5 items leaves 4 and selects index 1. Removing [1, 3] from 5
         // leaves 3, so the next branch selects index 2.
         if((idx.length > 0) && (idx[idx.length - 1] < listMD.size())) {
            sfieldList.setSelectedIndex(idx[idx.length - 1]);
         }
         else if((idx.length > 0) && (idx[idx.length - 1] >= listMD.size()) &&
                 (listMD.size() > 0))
         {
            sfieldList.setSelectedIndex(listMD.size() - 1);
         }
         else {
            // With no selection or an empty list, listeners get a null event and must handle it.
            fireListSelectionEvent(null);
         }

         fireActionEvent("remove");
         setEnabled();
      };
   };

   /**
    * Listener for removing all of the tree node from list.
    */
   ActionListener removeAllListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Unlike the other buttons, this runs without calling verify().
         listMD.removeAllElements();
         setEnabled();
         fireActionEvent("removeAll");
      };
   };

   /**
    * The listener of the up is clicked.
    */
   ActionListener upListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(!verify()) {
            return;
         }

         int idx = sfieldList.getSelectedIndex();
         int idx2 = idx - 1;

         if((idx >= 0) && (idx2 >= 0)) {
            Object val = listMD.elementAt(idx2);
            listMD.setElementAt(listMD.elementAt(idx), idx2);
            listMD.setElementAt(val, idx);
            // The event fires while the list selection still points at the old index; the
            // selection moves after.
            fireActionEvent("up");
            sfieldList.setSelectedIndex(idx2);
         }
      }
   };

   /**
    * The listener of the down is clicked.
    */
   ActionListener downListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(!verify()) {
            return;
         }

         int idx = sfieldList.getSelectedIndex();
         int idx2 = idx + 1;

         if((idx >= 0) && (idx2 < listMD.getSize())) {
            Object val = listMD.elementAt(idx2);
            listMD.setElementAt(listMD.elementAt(idx), idx2);
            listMD.setElementAt(val, idx);
            // As in upListener, listeners see the old selection when "down" fires.
            fireActionEvent("down");
            sfieldList.setSelectedIndex(idx2);
         }
      }
   };

   /**
    * Inner class TreeSelectTree.
    */
   class TreeSelectTree extends XNodeTree implements DropTargetListener {
      /**
       * Constructs a new <code>TreeSelectTree</code> to build a new DropTarget
       * with this <code>TreeSelectTree</code>.
       */
      public TreeSelectTree() {
      }

      /**
       * The listener for drag enter.
       */
      public void dragEnter(DropTargetDragEvent dtde) {
         // dragOver is empty, so acceptance is decided here on entry.
         if(dtde.isDataFlavorSupported(XNodeTransferable.xnodeFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
         }
         else {
            dtde.rejectDrag();
         }
      }

      /**
       * The listener for drag exit.
       */
      public void dragExit(DropTargetEvent dte) {}

      /**
       * The listener for drag over.
       */
      public void dragOver(DropTargetDragEvent dtde) {}

      /**
       * The listener for drop.
       */
      public void drop(DropTargetDropEvent dtde) {
         Transferable trans = dtde.getTransferable();

         if(trans.isDataFlavorSupported(XNodeTransferable.xnodeFlavor)) {
            // Accepting and completing the drop changes nothing in the tree. The list's
            // dragDropEnd sees the success and removes the dragged entries, so dropping list items
            // on the tree removes them from the list.
            dtde.acceptDrop(DnDConstants.ACTION_MOVE);
            dtde.dropComplete(true);
         }
         else {
            dtde.rejectDrop();
         }
      }

      /**
       * The listener for drop action changed.
       */
      public void dropActionChanged(DropTargetDragEvent dtde) {}
      /**
       * Creating the DropTarget registers this tree as a drop site when the tree is constructed.
       */
      private DropTarget target = new DropTarget(this,
         DnDConstants.ACTION_LINK, this);
   }

   /**
    * Inner class TreeSelectList.
    */
   class TreeSelectList extends XNodeList
         implements DragGestureListener, DragSourceListener {
      /**
       * Constructs a new <code>TreeSelectList</code>, building a new
       * DragSource for this <code>TreeSelectList</code>.
       */
      public TreeSelectList(ListModel model) {
         super(model);
         source = new DragSource();
         source.createDefaultDragGestureRecognizer(this,
            DnDConstants.ACTION_MOVE, this);
      }

      /**
       * Add the selected nodes when drag is used.
       * @param nodes the nodes to add.
       */
      public void addNodes(List nodes) {
         // The dragged nodes are not read. Clicking the add button adds whatever is selected in
         // the tree, and does nothing while that button is disabled.
         addB.doClick();
      }

      /**
       * Called after the user has dragged the list nodes and released.
       * Removes the dragged nodes from the list if the drop succeeded.
       */
      public void dragDropEnd(DragSourceDropEvent dsde) {
         if(dsde.getDropSuccess()) {
            removeListener.actionPerformed(null);
         }
      }

      /**
       * Called as the cursor's hotspot enters a platform-dependent drop
       * site.
       */
      public void dragEnter(DragSourceDragEvent dsde) {}

      /**
       * Called when the cursor's hotspot has exited a platform-dependent
       * drop site.
       */
      public void dragExit(DragSourceEvent dse) {}

      /**
       * Called as the cursor's hotspot moves over a platform-dependent
       * drop site.
       */
      public void dragOver(DragSourceDragEvent dsde) {}

      /**
       * Called when the user has modified the drop gesture.
       */
      public void dropActionChanged(DragSourceDragEvent dsde) {}

      /**
       * Called when a potential drag is triggered through the
       * relationship between this <code>TreeSelectList</code> object and a
       * <code>DragGestureRecognizer</code>. Starts dragging the selected
       * list nodes, if any.
       */
      public void dragGestureRecognized(DragGestureEvent dge) {
         int[] indices = getSelectedIndices();
         XNode[] nodes = new XNode[indices.length];

         for(int i = 0; i < indices.length; i++) {
            nodes[i] = (XNode) listMD.getElementAt(indices[i]);
         }

         // With nothing selected the array is empty and no drag starts.
         if(nodes != null && nodes.length > 0) {
            XNodeTransferable trans = new XNodeTransferable(nodes);
            dge.startDrag(DragSource.DefaultCopyDrop, trans, this);
         }
      }

      /**
       * Answer whether the argument node is existed.
       */
      public boolean isNodeExisted(XNode node) {
         for(int i = 0; i < listMD.size(); i++) {
            XNode snode = (XNode) listMD.getElementAt(i);

            // Matches use eq, while addNode's duplicate check uses equals through indexOf.
            if(snode.eq(node)) {
               return true;
            }
         }

         return false;
      }

      private DragSource source = null;
   }

   // image path of H layout
   static String lagif = "/fendato/uql/util/gui/images/leftallarrow.gif";
   /**
    * These paths are static but not final. The button fields read them at construction, so a
    * change affects only panes created later.
    */
   static String ragif = "/fendato/uql/util/gui/images/rightallarrow.gif";
   static String lgif = "/fendato/uql/util/gui/images/leftarrow.gif";
   static String rgif = "/fendato/uql/util/gui/images/rightarrow.gif";
   static final String upres = "/fendato/uql/util/gui/images/uparrow.gif";
   static final String downres = "/fendato/uql/util/gui/images/downarrow.gif";

   // max columns to add with 'add all'
   static final int MAX_ALL = 500;
   /**
    * Looked up once per pane, when it is constructed.
    */
   final String max_all_msg = Catalog.getCatalog().getString(
                 "designer.qb.jdbc.maxColReached");

   /**
    * The tree.
    */
   protected XNodeTree tree = new TreeSelectTree();
   /**
    * The icon for the tree branches.
    */
   ImageIcon branchImg;
   /**
    * The icon for the tree leaf.
    */
   ImageIcon leafImg;

   /**
    * The list multiple data.
    */
   DefaultListModel listMD = new DefaultListModel<>();

   /**
    * The select list added from the multiple data.
    */
   protected JList sfieldList = new TreeSelectList(listMD);

   /**
    * The ActionListener list.
    */
   Vector listeners = new Vector();

   /**
    * The ListSelectionListener list.
    */
   Vector itemListeners = new Vector();

   /**
    * The up button.
    */
   protected JButton upB;

   /**
    * The down button.
    */
   protected JButton downB;

   /**
    * The add button.
    */
   JButton addB = new JButton(new ImageIcon(
      getClass().getResource(rgif)));

   /**
    * The add all button.
    */
   JButton addAllB = new JButton(new ImageIcon(
      getClass().getResource(ragif)));
   /**
    * The delete button.
    */
   JButton removeB = new JButton(new ImageIcon(
      getClass().getResource(lgif)));

   /**
    * The delete all button.
    */
   JButton removeAllB = new JButton(new ImageIcon(
      getClass().getResource(lagif)));

   /**
    * Read only by addNode; addAll skips duplicates regardless.
    */
   private boolean allowDuplicate = false;
   /**
    * Read only in setTreeModel, so changing it affects only models set afterwards.
    */
   private boolean defExpand = true;
}
