/*
 * Builds a filter condition from fields picked out of a type tree. Each picked field gets a
 * ConditionEditor card, and getCondition joins their comparisons with "and". setCondition parses
 * existing text with SQLParser and recreates the cards, accepting only "and" chains of single
 * comparisons. setNodePath and getNodePath do the same for the conditions of an XNodePath, moving
 * each field's comparison onto the path node it falls under. The static show methods wrap the
 * editor in a modal dialog and return null on cancel.
 */
package fendato.uql.util.gui;

import fendato.uql.XLog;
import fendato.uql.XNode;
import fendato.uql.path.PathNode;
import fendato.uql.path.XCondition;
import fendato.uql.path.XNodePath;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.sql.BiSqlExpr;
import fendato.uql.util.sql.SQLParser;
import fendato.uql.util.sql.SqlExpr;
import fendato.uql.util.sql.UniSqlExpr;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class XConditionEditor extends TreeSelectPane {
   public XConditionEditor() {
      super(Catalog.getString("Report fields"),
            Catalog.getString("Select fields"),
            0);
      setIcons("/fendato/uql/jdbc/gui/images/table.gif",
               "/fendato/uql/jdbc/gui/images/column.gif");
      setShowAttribute(true);
      condPane.setPreferredSize(new Dimension(300, 100));
      condPane.setLayout(condLO);
      // The "__null__" card is a blank label, shown when no field is selected and right after a
      // condition is loaded.
      condPane.add(new JLabel(""), "__null__");

      GridBagConstraints gbc = new GridBagConstraints();

      gbc.weightx = 1;
      gbc.fill = GridBagConstraints.BOTH;
      // REMAINDER puts the condition cards on a full row of their own.
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = new Insets(1, 1, 1, 1);
      add(condPane, gbc);

      addListSelectionListener(treeListener);
   }

   public static String show(Frame frame, XTypeNode root, String condition) {
      XConditionEditorD dlg = new XConditionEditorD(frame, root);

      // A condition the editor can't rebuild is refused before the dialog opens, and null is
      // returned just as on cancel. Null or empty input opens an empty editor.
      if(!dlg.editor.setCondition(condition)) {
         JOptionPane.showMessageDialog(frame, Catalog.getString("Condition modified, can not be edited in a wizard!"));
         return null;
      }

      dlg.setModal(true);
      Tool.show(dlg);

      return dlg.isOK() ? dlg.editor.getCondition() : null;
   }

   public static XNodePath show(Frame frame, XTypeNode root, XNodePath path) {
      XConditionEditorD dlg = new XConditionEditorD(frame, root);

      dlg.editor.setNodePath(path);
      dlg.setModal(true);
      Tool.show(dlg);

      // On OK it returns the same path object that was passed in, with its conditions rewritten.
      return dlg.isOK() ? dlg.editor.getNodePath() : null;
   }

   public void setRoot(XNode node) {
      super.setRoot(node);
      // Kept typed so that paths can be computed relative to it.
      this.root = (XTypeNode) node;
   }

   public XNode getNode(XNode node0) {
      // The picked field is cloned with its occurrence fixed to exactly one, and its name becomes
      // its path from root. That name is the key later looked up in editormap.
      XTypeNode node = (XTypeNode) node0.clone();
      node.setMinOccurs(1);
      node.setMaxOccurs(1);
      node.setName(node0.getPath(root));
      return node;
   }

   public boolean setNodePath(XNodePath xpath) {
      String path = "";
      this.xpath = xpath;

      // The prefix grows one step per path node: nodes "order" and "item" give "order", then
      // "order.item". Loading stops at the first condition that can't be rebuilt, and fields
      // loaded before it stay in the list.
      for(int i = 0; i < xpath.getPathNodeCount(); i++) {
         PathNode node = xpath.getPathNode(i);

         if(path.length() > 0) {
            path += '.';
         }

         path += node.getName();

         if(node.getCondition() != null &&
            !setCondition(node.getCondition().toString(),
                          ((XNode) root).getNode(path)))
         {
            return false;
         }
      }

      return true;
   }

   public XNodePath getNodePath() {
      if(xpath == null) {
         return null;
      }

      // Every condition is cleared first, so a path node left without fields ends up with none.
      for(int i = 0; i < xpath.getPathNodeCount(); i++) {
         PathNode pnode = xpath.getPathNode(i);
         pnode.setCondition(null);
      }

      XNode[] nodes = getListNodes();
      Hashtable hash = new Hashtable();

      for(int i = 0; i < nodes.length; i++) {
         String name = nodes[i].getName();
         ConditionEditor editor = (ConditionEditor) editormap.get(name);

         // The climb below stops only at a node that is in the path and is either the root or has
         // maxOccurs of Integer.MAX_VALUE with minOccurs at most 1. A field with no such node is
         // left out.
         XTypeNode node = (XTypeNode)
            findTreeNode(((XNode) root).getPath() + "." + name);

         // walk up to the nearest repeating ancestor that is part of the path
         while(node != null && (((XNode) node).getParent() != null &&
                                   (node.getMaxOccurs() !=
                                       Integer.MAX_VALUE ||
                                    node.getMinOccurs() > 1) ||
                                node != null &&
                                   xpath.find(root, node) == null))
         {
            node = (XTypeNode) ((XNode) node).getParent();
         }

         if(node != null) {
            PathNode pnode = xpath.find(root, node);

            if(pnode != null) {
               // Fields under the same path node are joined: fields a and b give "(a X) and (b
               // Y)", where X and Y are their editors' comparisons.
               String expr = (String) hash.get(pnode);
               String and = expr == null ? "" : expr + " and ";

               hash.put(pnode, and + "(" + getColumn(nodes[i]) + " " +
                  editor.getComparison() + ")");
            }
         }
      }

      Enumeration enu = hash.keys();

      while(enu.hasMoreElements()) {
         PathNode pnode = (PathNode) enu.nextElement();
         String expr = (String) hash.get(pnode);

         try {
            // Each joined text is parsed back into an XCondition. A parse failure is logged and
            // leaves that node without a condition.
            pnode.setCondition(XCondition.parse(expr));
         }
         catch(Exception ex) {
            XLog.print(ex);
         }
      }

      return xpath;
   }

   protected String getColumn(XNode node) {
      // Hook for subclasses; by default the field's list name is used as the column.
      return node.getName();
   }

   protected String getSelectName(String name) {
      // Turns a name taken from a condition into the full tree path that findTreeNode expects.
      return ((XNode) root).getPath() + "." + name;
   }

   public boolean setCondition(String exprstr) {
      return setCondition(exprstr, root);
   }

   public boolean setCondition(String exprstr, XNode node) {
      // Empty input loads nothing and counts as success.
      if(exprstr == null || exprstr.equals("")) {
         return true;
      }

      try {
         // The text is parsed as an SQL search condition from its UTF-8 bytes. Any parse or load
         // error is logged and gives false.
         SQLParser parser = new SQLParser(new ByteArrayInputStream(exprstr.getBytes("UTF-8")));

         return setExpression(parser.search_condition(), node);
      }
      catch(Exception ex) {
         XLog.print(ex);
         return false;
      }
   }

   /**
    * Accepts only trees of "and" whose leaves compare a column name, negated or not. Any "or", or
    * a leaf whose operand is not a name, rejects the whole condition.
    */
   private boolean setExpression(SqlExpr expr, XNode node) {
      if(expr.getOperator().equals("and")) {
         // The left side is loaded before the right. Fields from a left side stay loaded even when
         // the right side fails.
         if(!setExpression((SqlExpr) ((BiSqlExpr) expr).getOperand(), node)) {
            return false;
         }

         if(!setExpression((SqlExpr) ((BiSqlExpr) expr).getOperand2(), node)) {
            return false;
         }

         return true;
      }

      // A negated comparison is loaded whole, so the editor shows it as "is not".
      SqlExpr cmp = expr.getOperator().equals("not") ?
         (SqlExpr) ((UniSqlExpr) expr).getOperand() : expr;

      // After one "not" is stripped, a second "not" or an "or" is refused, as is a comparison
      // whose first operand isn't a plain name.
      if(cmp.getOperator().equals("or") || cmp.getOperator().equals("not") ||
         !(cmp.getOperand() instanceof String))
      {
         return false;
      }

      try {
         String name = (String) cmp.getOperand();
         // A name not found under root rejects the condition.
         XTypeNode tnode = (XTypeNode) findTreeNode(getSelectName(name));

         if(tnode == null) {
            return false;
         }

         // The editor works on a clone named by the bare column name, and it is given the whole
         // expression, negation included.
         XTypeNode cnode = (XTypeNode) tnode.clone();
         ((XNode) cnode).setName(name);

         ConditionEditor editor = new ConditionEditor(cnode, true);
         String path = ((XNode) tnode).getPath(root);

         if(!editor.setExpression(expr)) {
            return false;
         }

         // The field joins the list, and its card is keyed by its path from root, the same key
         // that getNode gives. The blank card stays on view until the user selects a field.
         addNode(tnode);
         condPane.add(editor, path);
         editormap.put(path, editor);
         condPane.validate();
         condLO.show(condPane, "__null__");

         return true;
      }
      catch(Exception ex) {
         XLog.print(ex);
      }

      return false;
   }

   public String getCondition() {
      String condition = "";
      XNode[] nodes = getListNodes();

      // With no fields the condition is the empty string. Otherwise each editor's text is wrapped
      // in parentheses and the parts are joined, giving "(A) and (B)" for editor texts A and B.
      if(nodes.length <= 0) {
         return condition;
      }

      condition = "";

      for(int i = 0; i < nodes.length; i++) {
         String name = nodes[i].getName();
         ConditionEditor editor = (ConditionEditor) editormap.get(name);

         if(i > 0) {
            condition += " and ";
         }

         condition += "(" + editor.getCondition() + ")";
      }

      return condition;
   }

   ListSelectionListener treeListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         // An empty list shows the blank card.
         if(getListNodes().length == 0) {
            condLO.show(condPane, "__null__");
            return;
         }

         XTypeNode node = (XTypeNode) getSelectedValue();

         if(node != null) {
            String name = ((XNode) node).getName();
            ConditionEditor editor = (ConditionEditor) editormap.get(name);

            // A card for a field picked by hand is created on its first selection and reused after
            // that. The leading dot is dropped only from the editor's own name, not from the map
            // key or the card name.
            if(editor == null) {
               XTypeNode grp = (XTypeNode) node.clone();
               String name0 = name;

               if(name.startsWith(".")) {
                  name0 = name.substring(1);
               }

               ((XNode) grp).setName(name0);
               editor = new ConditionEditor(grp, true);
               editormap.put(name, editor);
               condPane.add(editor, name);
               condPane.validate();
            }

            condLO.show(condPane, name);
         }
      }
   };

   /**
    * Card panel holding one ConditionEditor per field, with cards named by the same keys as
    * editormap.
    */
   JPanel condPane = new JPanel();
   CardLayout condLO = new CardLayout();
   /**
    * Maps each listed field name to its ConditionEditor.
    */
   Hashtable editormap = new Hashtable();
   XTypeNode root;
   /**
    * Set by setNodePath; getNodePath returns null until then.
    */
   XNodePath xpath;

   /**
    * Modal wrapper that puts the editor in the center and the OK and Cancel buttons below it.
    */
   static class XConditionEditorD extends JDialog {
      public XConditionEditorD(Frame frame, XTypeNode root) {
         super(frame);
         getContentPane().setLayout(new BorderLayout(5, 5));
         editor = new XConditionEditor();
         editor.setRoot(root);
         getContentPane().add(editor, BorderLayout.CENTER);
         JPanel btnpanel = new JPanel();
         btnpanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));
         btnpanel.add(okB);
         btnpanel.add(cancelB);
         getContentPane().add(btnpanel, BorderLayout.SOUTH);
         okB.addActionListener(okListener);
         cancelB.addActionListener(cancelListener);
      }

      public boolean isOK() {
         // True only after OK; Cancel or closing the window leaves it false.
         return ok;
      }

      ActionListener okListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Set before dispose, so the caller reads true once the dialog has closed.
            ok = true;
            dispose();
         }
      };

      ActionListener cancelListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dispose();
         }
      };

      boolean ok = false;
      XConditionEditor editor;
      JButton okB = new JButton(Catalog.getString("OK"));
      JButton cancelB = new JButton(Catalog.getString("Cancel"));
   }
}
