/*
 * Edits a group of name/value parameters as a flat list of string value nodes in the inherited
 * tree editor. setValue turns the stored form (the first child of the given node, whose children
 * each hold this.name and this.value) into one StringValue per parameter, named after it, and
 * getValue builds that form back from the list. The name field, Add and Delete buttons edit the
 * list, and updateValue commits a rename after checking it against usedNames, which setValue,
 * updateValue and removal keep updated. Every path resolves to the same StringType.
 */
package fendato.uql.util.gui;

import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.uql.schema.StringType;
import fendato.uql.schema.StringValue;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreePath;

/**
 * XNameValueEditPane, a edit pane that edit a name/value pair.
 *
 */

public class XNameValueEditPane extends XEditPane {

   /**
    * Listeners are attached here, not in the init methods, because field initializers such as
    * addListener run only after the superclass constructor, which is what calls initCommandPanel
    * and initEditorPanel.
    */
   public XNameValueEditPane() {
      addB.addActionListener(addListener);
      removeB.addActionListener(removeListener);
      nameTF.addActionListener(nameListener);
   }

   protected void initCommandPanel(JPanel panel) {
      removeB = new JButton(Catalog.getCatalog().getString("Delete"));
      addB = new JButton(Catalog.getCatalog().getString("Add"));

      removeB.setName("DeleteParameter");
      addB.setName("AddParameter");

      panel.add(addB);
      panel.add(removeB);
   }

   protected void initEditorPanel(JPanel panel) {
      JPanel npanel = new JPanel();
      nameTF = new JTextField2(25);
      npanel.setBorder(new TitledBorder(
         Catalog.getCatalog().getString("Name")));
      npanel.add(nameTF);
      nameTF.setName("ParameterName");
      panel.add(npanel, BorderLayout.NORTH);
   }

   /**
    * Update value from editors.
    */
   protected void updateValue() {
      if(currnode != null) {
         if(nameTF.getText().length() == 0) {
            // check name text field
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString("designer.qb.xml.noEmptyParameterName"));
            return;

         }

         String name = nameTF.getText();

         // A name counts as taken only if another node holds it, so re-committing a node's own
         // unchanged name passes.
         if(usedNames.contains(name) && !name.equals(currnode.getName())) {
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString("designer.qb.xml.nameDuplicate"));
            return;
         }

         // The old name is dropped before the new one is added so the old name becomes free for
         // other nodes.
         usedNames.remove(currnode.getName());
         usedNames.add(name);
         currnode.setName(nameTF.getText());
         editor.stopEditing();

         treemodel.treeChanged(currnode);
         editor.valueChanged();
      }
   }

   /**
    * Set the parameter group to edit.
    */
   public void setValue(XNode node) {
      // convert the saved name/value parameters into value nodes
      usedNames.clear();

      // Only the first child is read as the parameter container; any later children are ignored.
      if(node != null && node.getChildCount() > 0) {
         XSequenceNode root = new XSequenceNode(node.getName());
         XNode params = node.getChild(0);

         for(int i = 0; i < params.getChildCount(); i++) {
            XNode param = params.getChild(i);
            XValueNode nnode = (XValueNode) param.getNode("this.name");
            String name = (String) nnode.getValue();
            XNode vnode = param.getNode("this.value");

            // Blank names fall back to a 1-based position, so an unnamed third parameter becomes
            // parameter3.
            if(name == null || name.length() == 0) {
               name = "parameter" + (i + 1);
            }

            usedNames.add(name);
            XValueNode cnode = new StringValue(name);
            cnode.setValue(vnode.getValue());
            cnode.setVariable(nnode.getVariable());
            root.addChild(cnode);
         }

         // Passing the converted copy means edits change this sequence, not the node given by the
         // caller.
         super.setValue(root);
      }
      else {
         // A null node still yields an empty sequence, with a null name, so the tree has a root to
         // add to.
         super.setValue(new XSequenceNode(node == null ? null : node.getName()));
      }
   }

   /**
    * Get the value of the editor. Note this will create a copy of the
    * value inside editor, so any modifications of the returned value
    * will NOT be plumbed in the editor. The caller has to reset the value
    * using setValue() for the modifications to be plumbed in.
    */
   public XNode getValue() {
      // Builds root, then one param sequence, then a param node per entry with name and value
      // children; each child of the edited root is cast to a value node.
      XNode root = new XNode(this.root.getName());
      XSequenceNode params = new XSequenceNode("param");

      for(int i = 0; i < this.root.getChildCount(); i++) {
         XValueNode nameV = new StringValue("name");
         XValueNode valueV = new StringValue("value");
         XValueNode node = (XValueNode) this.root.getChild(i);
         XNode param = new XNode("param");
         nameV.setValue(node.getName());
         nameV.setVariable(node.getVariable());
         valueV.setValue(node.getValue());
         param.addChild(nameV);
         param.addChild(valueV);
         params.addChild(param);
      }

      root.addChild(params);
      return root;
   }

   /**
    * Set enable/disable state of the name field and buttons.
    */
   public void setEnabled(boolean b) {
      nameTF.setEnabled(b);
      addB.setEnabled(b);
      removeB.setEnabled(b);
   }

   /**
    * Set enable/disable state for remove button and name field.
    */
   protected void setEnabled() {
      // Only direct children of the root can be deleted; selecting the root itself disables
      // Delete.
      removeB.setEnabled(currnode != null && currnode.getParent() == root);
      nameTF.setEnabled(currnode != null);
   }

   /**
    * Called when current node is changed.
    */
   protected void setCurrent(XNode currnode) {
      if(currnode != null && currnode.getName() != null) {
         // The name field is filled before super.setCurrent so it already shows the new node when
         // setEnabled runs.
         nameTF.setText(currnode.getName());
      }
      else {
         nameTF.setText("");
      }

      super.setCurrent(currnode);
   }

   protected XTypeNode getType(String node) {
      return STRING_TYPE;
   }

   ActionListener addListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // The default name is 1-based on the current child count, so with 2 children the new
         // node is "parameter3".
         int idx = treemodel.getChildCount(root);
         StringValue parm = new StringValue("parameter" + (idx + 1));
         root.addChild(parm);
         treemodel.treeChanged(root);
         tree.setSelectionPath(new TreePath(treemodel.getTreePath(parm)));
         editor.valueChanged();
      }
   };

   ActionListener removeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(currnode != null && currnode.getParent() == root) {
            // The row is read before removal; selectNextRow(row - 1) scans from row on, so
            // removing row 3 selects the value node that moves into row 3.
            int row = tree.getMaxSelectionRow();
            usedNames.remove(currnode.getName());
            root.removeChild(root.getChildIndex(currnode));
            treemodel.treeChanged(root);
            selectNextRow(row - 1);
            editor.valueChanged();
         }
      }
   };

   ActionListener nameListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         updateValue();
      }
   };

   private XTypeNode STRING_TYPE = new StringType();
   /**
    * These fields have no initializer because they are assigned during the superclass constructor;
    * an initializer would run afterwards and reset them to null.
    */
   private JTextField nameTF;
   private JButton removeB, addB;
   /**
    * Holds the names in use, checked by updateValue to reject duplicates.
    */
   private Vector usedNames = new Vector();
}
