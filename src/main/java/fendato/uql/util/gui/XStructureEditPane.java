/*
 * Supplies the command buttons and tree actions for editing structured xml nodes: a delete button,
 * and an add-child button whose popup menu lists the child type names that may still be added.
 * setCurrent rebuilds that menu from the node's schema type before passing the node to the
 * superclass. setEnabled() then derives both button states from the current node and the menu.
 * Choosing a menu item creates an instance of that type, attaches it, refreshes the tree model and
 * selects the new child; the remove and move listeners change the parent's child list and then
 * notify the tree model.
 */
package fendato.uql.util.gui;

import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.uql.schema.XTypeNode;
import fendato.util.Catalog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

/**
 * Edit component for xml structure types.
 */
public class XStructureEditPane extends XEditPane
{
   /**
    * The buttons are created in initCommandPanel, which must already have run before these calls,
    * or they fail with a NullPointerException.
    */
   public XStructureEditPane() {
      addChildB.addActionListener(addChildListener);
      removeB.addActionListener(removeListener);
   }

   /**
    * Initialize the command panel.
    */
   protected void initCommandPanel(JPanel panel) {
      ImageIcon icon = new ImageIcon(
         getClass().getResource("images/trigger.gif"));
      removeB = new JButton(Catalog.getCatalog().getString("Delete"));
      addChildB = new JButton(Catalog.getCatalog().getString("Add Child"));
      addChildB.setIcon(icon);
      addChildB.setHorizontalTextPosition(SwingConstants.LEFT);
      addChildB.setName("AddChild");
      removeB.setName("DeleteChild");

      panel.add(addChildB);
      panel.add(removeB);
   }

   /**
    * Set the current editing node.
    */
   protected void setCurrent(XNode node) {
      // A null node leaves no menu, so setEnabled() disables the add-child button.
      if(node == null) {
         this.childMenu = null;
      }
      else {
         XTypeNode type = getType(node);

         if(type == null) {
            throw new RuntimeException("Internal Error: type not found: " +
                                       node.getPath());
         }

         Vector addList = getAddList(node, type);

         // An empty list also leaves childMenu null rather than an empty popup.
         if(addList.size() == 0) {
            this.childMenu = null;
         }
         else {
            childMenu = new JPopupMenu();
            childMenu.setName("addChildMenu");
            JMenuItem item;

            for(int i = 0; i < addList.size(); i++) {
               item = new JMenuItem((String) addList.elementAt(i));
               item.addActionListener(addChildMenuListener);
               childMenu.add(item);
            }
         }
      }

      // The menu for the new node is built before the superclass takes the node.
      super.setCurrent(node);
   }

   /**
    * Set enabled.
    */
   public void setEnabled(boolean enabled) {
      removeB.setEnabled(enabled);
      addChildB.setEnabled(enabled);
      super.setEnabled(enabled);
   }

   /**
    * Update the enabled state of the command buttons for the current node.
    */
   protected void setEnabled() {
      XTypeNode type = getType(currnode);
      // Delete needs a parent, a known type and a node that is not a sequence. The node must also
      // be optional, or not the first child of a sequence parent. In a sequence of three items
      // with minOccurs 1, index 0 stays and indexes 1 and 2 can be deleted.
      removeB.setEnabled(currnode != null && currnode.getParent() != null &&
         type != null &&
         (type.getMinOccurs() == 0 || (currnode.getParent() instanceof XSequenceNode &&
          currnode.getParent().getChildIndex(currnode) > 0)) &&
         !(currnode instanceof XSequenceNode));
      addChildB.setEnabled(childMenu != null && childMenu.getComponentCount() > 0);
   }

   // get the children that can be added to node
   private Vector getAddList(XNode node, XTypeNode type) {
      Vector vector = new Vector();

      // A sequence node offers its own type name while it holds fewer children than maxOccurs,
      // e.g. with maxOccurs 3, two children allow one more and three allow none.
      if(node instanceof XSequenceNode) {
         if(node.getChildCount() < type.getMaxOccurs()) {
            vector.addElement(type.getName());
         }
      }
      else {
         for(int i = 0; i < type.getChildCount(); i++) {
            XTypeNode child = (XTypeNode) type.getChild(i);

            // Other nodes offer each child type that repeats or is not yet present by name.
            if(child.getMaxOccurs() > 1 ||
               node.getChild(child.getName()) == null)
            {
               vector.addElement(child.getName());
            }
         }
      }

      return vector;
   }

   ActionListener addChildListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         if(childMenu != null && childMenu.getComponentCount() > 0) {
            // The button toggles the popup, which opens just below it.
            if(childMenu.isVisible()) {
               childMenu.setVisible(false);
            }
            else {
               childMenu.show(addChildB, 0, addChildB.getSize().height);
            }
         }
      }
   };

   ActionListener addChildMenuListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         String path = currnode.getPath();

         // Children of a sequence share the sequence's own type path; other children are found by
         // appending the chosen item name to the parent path.
         if(!(currnode instanceof XSequenceNode)) {
            path = path + "." + evt.getActionCommand();
         }

         XTypeNode type = getType(path);
         XNode newchild = type.newInstance();

         currnode.addChild(newchild);

         // The first item whose command matches the choice is removed, so the same name is not
         // offered again until setCurrent rebuilds the menu.
         for(int i = 0; i < childMenu.getComponentCount(); i++) {
            JMenuItem item = (JMenuItem) childMenu.getComponent(i);

            if(evt.getActionCommand().equals(item.getActionCommand())) {
               childMenu.remove(i);
               break;
            }
         }

         // Refreshes the buttons, which disables add-child once the menu is empty.
         setEnabled();
         treemodel.treeChanged(currnode);

         tree.setSelectionPath(new TreePath(treemodel.getTreePath(newchild)));
         editor.valueChanged();
      }
   };

   ActionListener addListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Only sequence nodes get a new item here, of the sequence's own type.
         if(currnode instanceof XSequenceNode) {
            String path = currnode.getPath();
            XTypeNode type = getType(path);
            XNode newchild = type.newInstance();

            currnode.addChild(newchild);

            treemodel.treeChanged(currnode);
            editor.valueChanged();
         }
      }
   };

   ActionListener removeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         if(currnode == null || currnode.getParent() == null) {
            return;
         }

         // The selected row is read before removal so that selectNextRow(row - 1) can move the
         // selection to the row above the removed node.
         int row = tree.getMaxSelectionRow();
         XNode parent = currnode.getParent();

         parent.removeChild(parent.getChildIndex(currnode));
         treemodel.treeChanged(parent);
         selectNextRow(row - 1);
         editor.valueChanged();
      }
   };

   ActionListener positionDownListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         if(currnode == null || currnode.getParent() == null) {
            return;
         }

         XNode parent = currnode.getParent();
         int idx = parent.getChildIndex(currnode);

         // The last child cannot move down.
         if(idx >= parent.getChildCount() - 1) {
            return;
         }

         int rows[] = tree.getSelectionRows();
         XNode child = (XNode)
            treemodel.getChild(parent, idx);
         parent.removeChild(idx, false);
         // Inserting at idx + 1 after the removal moves the node one place down, e.g. A B C with A
         // moved becomes B A C.
         parent.insertChild(idx + 1, child);
         treemodel.treeChanged(parent);
         if(rows != null && rows.length > 0) {
            // The selection follows the moved node one row down.
            tree.setSelectionRow(rows[0] + 1);
         }
      }
   };

   ActionListener positionUpListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         if(currnode == null || currnode.getParent() == null) {
            return;
         }

         XNode parent = currnode.getParent();
         int idx = parent.getChildIndex(currnode);

         // The first child cannot move up.
         if(idx <= 0) {
            return;
         }

         XNode child = (XNode)
            treemodel.getChild(parent, idx);
         parent.removeChild(idx, false);
         // A B C with C at index 2 becomes A C B.
         parent.insertChild(idx - 1, child);
         treemodel.treeChanged(parent);
         tree.setSelectionPath(new TreePath(treemodel.getTreePath(child)));
      }
   };

   private JButton removeB;
   private JButton addChildB;
   /**
    * Null means nothing can be added to the current node.
    */
   private JPopupMenu childMenu = null;
}
