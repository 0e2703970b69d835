package fendato.uql.util.gui;

import fendato.uql.XNode;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * XEditPane, base class for edit a XNode.
 *
 */

public class XEditPane extends JPanel {

   /**
    * Builds a tree on the left and a card-switched editor on the right. The init hooks and
    * setEnabled() run inside this constructor, before a subclass's own field initializers and
    * constructor body run.
    */
   public XEditPane() {
      setLayout(new BorderLayout());

      valuePanel.setLayout(new BorderLayout());
      valuePanel.add(editor, BorderLayout.CENTER);

      editorPanel.setLayout(editorLO);
      editorPanel.add(valuePanel, "editor");
      editorPanel.add(positionPanel, "position");
      editorPanel.add(new JPanel(), "none");

      // No node is selected yet, so the blank card is shown first.
      editorLO.show(editorPanel, "none");

      JPanel paramPanel = new JPanel();

      paramPanel.setLayout(new BorderLayout());
      spliter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
         new JScrollPane(tree), paramPanel);
      spliter.setPreferredSize(new Dimension(520, 200));
      spliter.setMinimumSize(new Dimension(520, 200));
      spliter.setDividerLocation(250);

      add(spliter, BorderLayout.CENTER);

      positionUpB.addActionListener(positionUpListener);
      positionDownB.addActionListener(positionDownListener);

      positionPanel.setBorder(new TitledBorder(
         Catalog.getCatalog().getString("Position")));
      positionPanel.add(positionUpB);
      positionPanel.add(positionDownB);

      paramPanel.add(editorPanel, BorderLayout.NORTH);

      JPanel p = new CommandPanel();

      // Hooks run after the editor cards exist, so they can add controls to valuePanel and buttons
      // to the command panel.
      initCommandPanel(p);
      initEditorPanel(valuePanel);

      paramPanel.add(p, BorderLayout.SOUTH);

      positionUpB.setName("MoveParameterUP");
      positionDownB.setName("MoveParameterDown");
      tree.setName("ParameterTree");

      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      tree.addTreeSelectionListener(treeListener);
      tree.setCellRenderer(new CellRenderer());
      editor.addMoveUpListener(moveUpListener);
      editor.addMoveDownListener(moveDownListener);
      editor.addActionListener(setListener);
      editor.addChangeListener(changeListener);
      // This overridable call runs during construction, so an override may only touch fields that
      // its hooks have already assigned.
      setEnabled();
   }

   /**
    * Init the command panel. Derived classes can override this
    * to add more buttons.
    */
   protected void initCommandPanel(JPanel panel) {
   }

   /**
    * Init the editor panel. Derived classes can override this
    * to add more controls.
    */
   protected void initEditorPanel(JPanel panel) {
   }

   /**
    * Set the type definition.
    */
   public void setType(XTypeNode xtype) {
      this.xtype = xtype;
   }

   /**
    * Set the value to edit. The node is edited in place and the
    * changed flag is reset.
    */
   public void setValue(XNode root) {
      this.root = root;
      // A new model per value makes the tree reread everything from the new root.
      tree.setModel(treemodel = new XTreeModel());
      // The root row is hidden when there is nothing to show.
      tree.setRootVisible(root != null);
      editor.setValueChanged(false);
      changed = false;
   }

   /**
    * Get the value of the editor.
    */
   public XNode getValue() {
      return root;
   }

   /**
    * This is should get called when we are done editing.
    */
   public void stopEditing() {
      editor.stopEditing();
   }

   /**
    * Get type node of the specified node.
    */
   protected XTypeNode getType(XNode node) {
      // A null node gives a null type without consulting the type definition.
      return node == null ? null : getType(node.getPath());
   }

   /**
    * Get type node of the specified node.
    */
   protected XTypeNode getType(String node) {
      // setType must be called before any lookup, or this dereferences null.
      return xtype.getTypeNode(node);
   }

   /**
    * Called when current node is changed.
    */
   protected void setCurrent(XNode currnode) {
      // if current node is value node, detach it from the editor
      if(this.currnode != null && this.currnode instanceof XValueNode) {
         editor.setValueNode(null);
      }

      this.currnode = currnode;
      currtype = getType(this.currnode);

      setEnabled();
      showEditor();
   }

   /**
    * Value nodes get the value editor. Other nodes whose path ends in "]" get the up/down position
    * card. All other nodes get the blank card.
    */
   private void showEditor() {
      if(currnode != null && currnode instanceof XValueNode) {
         editorLO.show(editorPanel, "editor");
         editor.setTypeNode(currtype);
         editor.setValueNode((XValueNode) currnode);
      }
      else {
         editorLO.show(editorPanel, "none");

         // The blank card is shown first and then replaced, so nodes without a path fall back to
         // blank.
         if(currnode != null && currnode.getPath() != null &&
            currnode.getPath().endsWith("]")) {
            editorLO.show(editorPanel, "position");
         }
      }
   }

   /**
    * Add a ChangeListener to this pane.
    */
   public void addChangeListener(ChangeListener listener)  {
      listeners.addElement(listener);
   }

   /**
    * Remove a ChangeListener from this pane.
    */
   public void removeChangeListener(ChangeListener listener) {
      // Vector.removeElement drops only the first occurrence.
      listeners.removeElement(listener);
   }

   /**
    * Sets the dirty flag and sends a fresh ChangeEvent to each listener in the order they were
    * added. A listener added twice is called twice.
    */
   public void valueChanged() {
      changed = true;

      for(int i = 0; i < listeners.size(); i++) {
         ChangeListener listener = (ChangeListener) listeners.elementAt(i);
         listener.stateChanged(new ChangeEvent(this));
      }
   }

   /**
    * Set flag to mark whether value has been changed.
    */
   public void setValueChanged(boolean flag) {
      // Clearing the flag also clears the editor's flag. Setting it leaves the editor's flag
      // alone.
      changed = flag;

      if(!changed) {
         editor.setValueChanged(false);
      }
   }

   /**
    * Check if this editor is dirty.
    */
   public boolean isValueChanged() {
      // Dirty if either this pane or the value editor has unsaved changes.
      return changed || editor.isValueChanged();
   }

   /**
    * Verify the input. Return true if the input is valid.
    */
   public boolean verify(boolean commit) {
      // The base pane accepts any input. Subclasses add their own checks.
      return true;
   }

   /**
    * Verify the input. Return true if the input is valid.
    */
   public boolean verify() {
      return verify(true);
   }

   /**
    * Check if the editor's input verifies (Component.isValid stays Swing's layout state).
    */
   public boolean isInputValid() {
      return editor == null || editor.verify();
   }

   /**
    * Set enable/disable state.
    */
   public void setEnabled(boolean b) {
      // Disabling leaves the position buttons as they are. Enabling reapplies the per-node state.
      editor.setEnabled(b);
      tree.setEnabled(b);

      if(b) {
         setEnabled();
      }
   }

   /**
    * Update enable/disable state of the controls for the current node.
    */
   protected void setEnabled() {
   }

   /**
    * Update value from editors.
    */
   protected void updateValue() {
   }

   /**
    * Select the next value node in the row. This will get called after the
    * current focus is done.
    */
   protected void selectNextRow(int r) {
      // Scans rows after r and selects the first value node. An r of -1 starts at row 0. If none
      // is found, the selection is unchanged.
      for(int i = r + 1; i < tree.getRowCount(); i++) {
         if(tree.getPathForRow(i).getLastPathComponent() instanceof XValueNode)
         {
            tree.setSelectionRow(i);
            break;
         }
      }
   }

   /**
    * XTreeModel.
    */
   class XTreeModel implements TreeModel {
      /** Returns the root of the tree.  Returns null
       *  only if the tree has no nodes.
       * @return  the root of the tree
       */
      public Object getRoot() {
         return root;
      }

      /** Returns the child of parent at index index in the parent's
       *  child array.
       * @param parent a node in the tree, obtained from this data source
       * @return the child of parent at index index
       */
      public Object getChild(Object parent, int index) {
         return ((XNode) parent).getChild(index);
      }

      /** Returns the number of children of parent.
       * @param parent a node in the tree, obtained from this data source
       * @return the number of children of the node parent
       */
      public int getChildCount(Object parent) {
         return ((XNode) parent).getChildCount();
      }

      /** Returns true if node has no children.
       * @param node a node in the tree, obtained from this data source
       * @return true if node is a leaf
       */
      public boolean isLeaf(Object node) {
         return (((XNode) node).getChildCount() == 0);
      }

      /**
       * Messaged when the user has altered the value for the item identified
       * by path to newValue.
       */
      public void valueForPathChanged(TreePath path, Object newValue) {
      }

      /**
       * Returns the index of child in parent.
       */
      public int getIndexOfChild(Object parent, Object child) {
         return ((XNode) parent).getChildIndex((XNode) child);
      }

      protected EventListenerList listenerList = new EventListenerList();

      /**
       * Adds a listener for the TreeModelEvent posted after the tree changes.
       * @see     #removeTreeModelListener
       * @param   l       the listener to add
       */
      public void addTreeModelListener(TreeModelListener l) {
         listenerList.add(TreeModelListener.class, l);
      }

      /**
       * Removes a listener previously added with <B>addTreeModelListener()</B>.
       * @see     #addTreeModelListener
       * @param   l       the listener to remove
       */
      public void removeTreeModelListener(TreeModelListener l) {
         listenerList.remove(TreeModelListener.class, l);
      }

      /**
       * Return path to a node.
       */
      public Object[] getTreePath(XNode node) {
         // Walks parents up to the topmost ancestor and returns it first. For example, c under b
         // under a gives [a, b, c].
         Vector v = new Vector();

         while(node != null) {
            v.insertElementAt(node, 0);
            node = node.getParent();
         }

         Object[] path = new Object[v.size()];
         v.copyInto(path);
         return path;
      }

      /**
       * Notify tree listeners of the changes.
       */
      public void treeChanged(XNode changed) {
         // Guaranteed to return a non-null array
         Object[] listeners = listenerList.getListenerList();
         TreeModelEvent e = null;

         // Process the listeners last to first, notifying
         // those that are interested in this event
         for(int i = listeners.length - 2; i >= 0; i -= 2) {
            if(listeners[i] == TreeModelListener.class) {
               if(e == null) {
                  e = new TreeModelEvent(this, getTreePath(changed),
                                         null, null);
               }

               ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
            }
         }
      }
   }

   /**
    * Tree selection listener.
    */
   TreeSelectionListener treeListener = new TreeSelectionListener() {
      // If the current input fails verification, the selection snaps back to the current node. The
      // listener is detached during the snap-back so this handler does not run again for it.
      public void valueChanged(TreeSelectionEvent e) {
         if(root == null) {
            return;
         }

         if(!isInputValid()) {
            tree.removeTreeSelectionListener(treeListener);
            tree.setSelectionPath(
               new TreePath(treemodel.getTreePath(currnode)));
            tree.addTreeSelectionListener(treeListener);
            return;
         }

         TreePath path = tree.getSelectionPath();
         setCurrent(path == null ? null : (XNode) path.getLastPathComponent());

         // expand the selected node if it is not a value node
         if(currnode != null && !(currnode instanceof XValueNode)) {
            tree.expandPath(path);
         }
      }
   };

   /**
    * Action listener.
    */
   ActionListener setListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         updateValue();
         // getMaxSelectionRow is -1 with no selection, so the search then starts at row 0.
         selectNextRow(tree.getMaxSelectionRow());
      }
   };

   /**
    * Action listener.
    */
   ActionListener positionDownListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(currnode != null && currnode.getParent() != null && isInputValid()) {
            XNode parent = currnode.getParent();
            int idx = parent.getChildIndex(currnode);

            // The last child cannot move down.
            if(idx >= parent.getChildCount() - 1) {
               return;
            }

            int[] rows = tree.getSelectionRows();
            XNode node = (XNode) treemodel.getChild(parent, idx);

            parent.removeChild(idx, false);
            idx++; // move down
            parent.insertChild(idx, node);
            treemodel.treeChanged(parent);

            if(rows != null && rows.length > 0) {
               // Selection follows by row. It lands on the moved node when the sibling it passed
               // shows as a single row.
               tree.setSelectionRow(rows[0] + 1);
            }

            valueChanged();
         }
      }
   };

   /**
    * Action listener.
    */
   ActionListener positionUpListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(currnode != null && currnode.getParent() != null && isInputValid()) {
            XNode parent = currnode.getParent();
            int idx = parent.getChildIndex(currnode);

            // The first child cannot move up.
            if(idx <= 0) {
               return;
            }

            XNode node = (XNode) treemodel.getChild(parent, idx);

            parent.removeChild(idx, false);
            idx--; // move up
            parent.insertChild(idx, node);
            treemodel.treeChanged(parent);
            // Reselects by path, so expanded siblings do not shift the target.
            tree.setSelectionPath(new TreePath(treemodel.getTreePath(node)));
            valueChanged();
         }
      }
   };

   /**
    * Action listener.
    */
   ActionListener moveDownListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(currnode != null && currnode.getParent() != null && isInputValid()) {
            XNode parent = currnode.getParent();
            int idx = parent.getChildIndex(currnode);

            if(idx >= parent.getChildCount() - 1) {
               return;
            }

            XNode node = (XNode) treemodel.getChild(parent, idx);

            // The editor's move buttons use the one-argument removeChild. The position buttons
            // pass false.
            parent.removeChild(idx);
            idx++; // move down
            parent.insertChild(idx, node);
            treemodel.treeChanged(parent);
            tree.setSelectionPath(new TreePath(treemodel.getTreePath(node)));
            valueChanged();
         }
      }
   };

   /**
    * Action listener.
    */
   ActionListener moveUpListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(currnode != null && currnode.getParent() != null && isInputValid()) {
            XNode parent = currnode.getParent();
            int idx = parent.getChildIndex(currnode);

            if(idx == 0) {
               return;
            }

            int[] rows = tree.getSelectionRows();
            XNode node = (XNode) treemodel.getChild(parent, idx);

            parent.removeChild(idx);
            idx--; // move up
            parent.insertChild(idx, node);
            treemodel.treeChanged(parent);

            if(rows != null && rows.length > 0) {
               tree.setSelectionRow(rows[0] - 1);
            }

            valueChanged();
         }
      }
   };

   /**
    * If the icon fails to load, the exception is ignored and leafImg stays null, so leaves render
    * without an icon.
    */
   class CellRenderer extends DefaultTreeCellRenderer {
      Icon leafImg;

      public CellRenderer() {
         try {
            leafImg = new ImageIcon(
               getClass().getResource("/fendato/uql/util/gui/images/node.gif"));
         }
         catch(Exception e) {
         }
      }

      public Icon getLeafIcon() {
         return leafImg;
      }
   }

   /**
    * Value changed listener.
    */
   ChangeListener changeListener = new ChangeListener() {
      // An edit in the value editor refreshes the current node's subtree and then marks the pane
      // dirty.
      public void stateChanged(ChangeEvent event) {
         if(currnode != null) {
            treemodel.treeChanged(currnode);
         }

         valueChanged();
      }
   };

   static final String MOVEUP_GIF = "/fendato/report/design/images/uparrow.gif";
   static final String MOVEDOWN_GIF = "/fendato/report/design/images/downarrow.gif";
   protected XNode root;
   protected XNode currnode;
   protected XTreeModel treemodel;
   protected XValueTypedEditor editor = new XValueTypedEditor();
   /**
    * Starts with an empty tree until setValue installs a model.
    */
   protected JTree tree = new JTree(new Object[0]);
   private XTypeNode xtype;
   private XTypeNode currtype;
   private Vector listeners = new Vector(); // change listeners
   private boolean changed = false; // value changed flag
   private JSplitPane spliter;
   private JPanel positionPanel = new JPanel();
   /**
    * ImageIcon throws when getResource finds nothing, so these images must be on the classpath or
    * construction fails.
    */
   private JButton positionUpB = new JButton(new ImageIcon(
      getClass().getResource(MOVEUP_GIF)));
   private JButton positionDownB = new JButton(new ImageIcon(
      getClass().getResource(MOVEDOWN_GIF)));
   private CardLayout editorLO = new CardLayout();
   private JPanel editorPanel = new JPanel();
   private JPanel valuePanel = new JPanel();
}
