/*
 * Edits one filter condition node (unary, binary or trinary) through three ExpressionEditPane
 * widgets, an is/is-not combo and an operator combo. populate takes a node, or a default binary
 * "Field = Value" node, and fills the widgets through populateCondition. It then writes the widget
 * state back with update and keeps a clone as orignode, so that isEdited can compare the live node
 * against it. Choosing an operator of another condition class replaces the node and carries over
 * its first expression, name and negation. Combo listeners are detached while the code sets
 * widgets itself, and insert/modify actions from the panes are relayed to registered listeners.
 */
package fendato.uql.jdbc.gui;

import fendato.uql.XQuery;
import fendato.uql.jdbc.SQLDefinition;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.jdbc.XSet;
import fendato.uql.jdbc.XTrinaryCondition;
import fendato.uql.jdbc.XUnaryCondition;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ConditionEditPane extends JPanel {
   /**
    * Creates a new instance of ConditionEditPane
    */
   public ConditionEditPane(String[] filedItems) {
      super();

      // Each pane gets its index 0 to 2, and expressionChangedListener uses an event's new value
      // as an index back into this array.
      expressionPane = new ExpressionEditPane[] {
	 new ExpressionEditPane(0, expressionChangedListener,
                                expressionEditorTypeListener, filedItems),
	 new ExpressionEditPane(1, expressionChangedListener,
                                expressionEditorTypeListener, filedItems),
	 new ExpressionEditPane(2, expressionChangedListener,
                                expressionEditorTypeListener, filedItems)
      };

      expressionPane[0].setActionListener(insertModifyListener);
      expressionPane[1].setActionListener(insertModifyListener);
      expressionPane[2].setActionListener(insertModifyListener);

      setLayout(new BorderLayout());

      initConditionPane();
      add(conditionPnl, BorderLayout.NORTH);

      notConditionCB.setName("NotConditionCB");
      opCom.setName("OperatorsCombo");
      addAllListeners();

      notConditionCB.setFont(FONT);
      opCom.setFont(FONT);
   }

   public ConditionEditPane() {
      // Without field items, each pane receives null for its items.
      this(null);
   }

   public void populate(XFilterNode node) {
      // A null argument is replaced by a fresh binary "Field = Value" condition.
      if(node == null) {
	 node = new XBinaryCondition(
	    new XExpression("", "Field"),
	    new XExpression("", "Value"),
	    "=");
      }

      this.node = node;
      // Listeners are detached so that the combo selections made during population do not trigger
      // operatorListener or notConditionCBListener.
      removeAllListeners();

      if(node == null) {
	 populateCondition();
	 setEnabled();
      }
      else {
	 populateCondition();
	 // The widget state is written back before the snapshot, so an untouched pane compares equal
	 // in isEdited.
	 update();
	 orignode = (XFilterNode) node.clone(); // make a copy
      }

      addAllListeners();
   }

   public boolean isEdited() {
      if(node == null || orignode == null) {
	 return false;
      }

      // Pending widget values are first pushed into node, so the comparison with orignode relies
      // on XFilterNode.equals over the up-to-date node.
      update();
      return !node.equals(orignode);
   }

   public void updateOrigNode() {
      orignode = (XFilterNode) node.clone(); // make a copy
   }

   /**
    * Mutates and returns the live node. It returns null only when nothing has been populated.
    */
   public XFilterNode update() {
      if(node == null) {
	 return null;
      }
      else if(node instanceof XUnaryCondition) {
	 ((XUnaryCondition) node).setOp((String) opCom.getSelectedItem());
         String operator = (String) opCom.getSelectedItem();

         // Exists and Unique keep their single expression in pane 1, as populateCondition places
         // it, so that pane is synced instead of pane 0.
         if(!operator.equals("Exists") && !operator.equals("Unique")) {
            expressionPane[0].update();
         }
         else {
            expressionPane[1].update();
         }

	 // Index 1 of NOT_STRINGS is "is not".
	 node.setIsNot(notConditionCB.getSelectedIndex() == 1);
      }
      else if(node instanceof XBinaryCondition) {
	 ((XBinaryCondition) node).setOp((String) opCom.getSelectedItem());
	 expressionPane[0].update();
	 expressionPane[1].update();

	 node.setIsNot(notConditionCB.getSelectedIndex() == 1);
      }
      else if(node instanceof XTrinaryCondition) {
	 ((XTrinaryCondition) node).setOp((String) opCom.getSelectedItem());
	 expressionPane[0].update();
	 expressionPane[1].update();
	 expressionPane[2].update();

	 node.setIsNot(notConditionCB.getSelectedIndex() == 1);
      }

      return node; // same instance
   }

   public void setFieldItems(Object[] items) {
      // The edited state is captured before the items change, so if the node was unedited, the
      // snapshot is reset afterwards and the new items alone are not reported as an edit.
      boolean edited = isEdited();
      expressionPane[0].setItems(items);
      expressionPane[1].setItems(items);
      expressionPane[2].setItems(items);

      update();
      if(!edited) {
         orignode = (node == null) ? null : (XFilterNode) node.clone();
      }
   }

   public void addInsertModifyActionListener(ActionListener l) {
      insertModifyListeners.addElement(l);
   }

   public void removeInsertModifyActionListener(ActionListener l) {
      insertModifyListeners.removeElement(l);
   }

   public void filterOpSymbol(String[] symbols) {
      // Walks backwards so that removing item i leaves indices 0 to i-1, which are still to be
      // checked, unchanged. Each symbol is mapped to its name because the combo holds names.
      for(int i = opCom.getItemCount() - 1; i >= 0; i--) {
         for(int j = 0; j < symbols.length; j++) {
            if(XFilterNode.getOpName(symbols[j]).equals(opCom.getItemAt(i))) {
               opCom.removeItemAt(i);
               break;
            }
         }
      }
   }

   /**
    * Same backward removal as filterOpSymbol, but it matches names directly.
    */
   public void filterOpName(String[] opNames) {
      for(int i = opCom.getItemCount() - 1; i >= 0; i--) {
         for(int j = 0; j < opNames.length; j++) {
            if(opNames[j].equals(opCom.getItemAt(i))) {
               opCom.removeItemAt(i);
               break;
            }
         }
      }
   }

   public void setQuery(XQuery query) {
      this.query = query;
      expressionPane[0].setQuery(query);
      expressionPane[1].setQuery(query);
      expressionPane[2].setQuery(query);
   }

   public void setSQL(SQLDefinition sql) {
      this.sql = sql;
      expressionPane[0].setSQL(sql);
      expressionPane[1].setSQL(sql);
      expressionPane[2].setSQL(sql);
   }

   public void popdown() {
      expressionPane[0].popdown();
      expressionPane[1].popdown();
      expressionPane[2].popdown();
   }

   private void fireInsertModifyActionEvent(ActionEvent evt) {
      // Listeners are called in registration order. A listener added twice is called twice,
      // because the Vector keeps duplicates.
      for(int i = 0; i < insertModifyListeners.size(); i++) {
	 ActionListener l = (ActionListener) insertModifyListeners.elementAt(i);
	 l.actionPerformed(evt);
      }
   }

   private void addAllListeners() {
      opCom.addActionListener(operatorListener);
      notConditionCB.addActionListener(notConditionCBListener);
   }

   private void removeAllListeners() {
      opCom.removeActionListener(operatorListener);
      notConditionCB.removeActionListener(notConditionCBListener);
   }

   private void setEnabled() {
      // The whole condition row is hidden for a null node or an XSet.
      conditionPnl.setVisible(node != null && !(node instanceof XSet));
      if(node == null) {
	 return;
      }
      if(!(node instanceof XSet)) {
	 // Pane 1 shows for binary and trinary nodes and pane 2 only for trinary ones. For example, a
	 // unary "Exists" ends with pane 0 hidden, pane 1 shown and pane 2 hidden.
	 expressionPane[1].setEnabled((node instanceof XBinaryCondition) ||
		(node instanceof XTrinaryCondition));
	 expressionPane[1].setVisible((node instanceof XBinaryCondition) ||
		(node instanceof XTrinaryCondition));

	 expressionPane[2].setEnabled((node instanceof XTrinaryCondition));
	 expressionPane[2].setVisible((node instanceof XTrinaryCondition));

	 String operator = (String) opCom.getSelectedItem();

         if(!operator.equals("Exists") && !operator.equals("Unique")) {
            expressionPane[0].setEnabled(true);
            expressionPane[0].setVisible(true);
         }
         else {
            expressionPane[0].setEnabled(false);
            expressionPane[0].setVisible(false);
            // e.g. where exists(select id from customer):
            // the id belongs to expressionPane[1].
            expressionPane[1].setEnabled(true);
            expressionPane[1].setVisible(true);
         }
      }
   }

   private void initConditionPane() {
      Grid2Layout layout = new Grid2Layout();
      conditionPnl.setLayout(layout);

      conditionPnl.add(expressionPane[0], layout.at(0, 0, 1, 1));

      // Operator names come from XFilterNode, and the first is selected so that getSelectedItem is
      // non-null before any node is populated.
      opCom = new JComboBox(XFilterNode.getAllOperators());
      opCom.setSelectedIndex(0);

      conditionPnl.add(notConditionCB, layout.at(0, 1, 1, 1));
      conditionPnl.add(opCom, layout.at(0, 2, 1, 1));
      conditionPnl.add(expressionPane[1], layout.at(0, 3, 1, 1));
      conditionPnl.add(expressionPane[2], layout.at(1, 3, 1, 1));
   }

   private void populateCondition() {
      // Slot i holds the expression for expressionPane[i]; slots not used by the node stay null.
      XExpression[] expressions = new XExpression[3];
      String option = null;

      if(node instanceof XUnaryCondition) {
	 option = XUnaryCondition.getOpName(((XUnaryCondition) node).getOp());
         // Exists and Unique keep their expression in the second pane
         if(option.equals("Exists") || option.equals("Unique")) {
            expressions[1] = ((XUnaryCondition) node).getExpression1();
         }
         else {
            expressions[0] = ((XUnaryCondition) node).getExpression1();
         }
      }
      else if(node instanceof XBinaryCondition) {
	 option = XBinaryCondition.getOpName(((XBinaryCondition) node).getOp());
	 expressions[0] = ((XBinaryCondition) node).getExpression1();
	 expressions[1] = ((XBinaryCondition) node).getExpression2();
      }
      else if(node instanceof XTrinaryCondition) {
	 option = XTrinaryCondition.getOpName(((XTrinaryCondition) node).getOp());
	 expressions[0] = ((XTrinaryCondition) node).getExpression1();
	 expressions[1] = ((XTrinaryCondition) node).getExpression2();
	 expressions[2] = ((XTrinaryCondition) node).getExpression3();
      }

      // Selects the operator by its name, as returned by getOpName.
      opCom.setSelectedItem(option);

      // get field expression
      int fpos = -1;

      // The first Field expression is populated first so that its selected item can be passed to
      // the other panes' type editors.
      for(int i = 0; i < expressions.length; i++) {
	 if(expressions[i] != null && expressions[i].getType().equals(
	    "Field")) {
	    expressionPane[i].populate(expressions[i]);
            refreshExpressionPane(i, expressionPane[i].getSelectedItem());
	    fpos = i;
	    break;
	 }
      }

      // When no Field expression exists, every pane is refreshed with a null value.
      if(fpos < 0) {
         refreshExpressionPane(-1, null);
      }
      // populate non-field expressions
      for(int i = 0; i < expressions.length; i++) {
	 // Skips fpos so that the field pane is not populated twice.
	 if(expressions[i] != null && i != fpos) {
	    expressionPane[i].populate(expressions[i]);
	 }
      }

      notConditionCB.setSelectedIndex(node.isIsNot() ? 1 : 0);
      setEnabled();
   }

   /**
    * Refesh items and type of ExpressionEditPane except index of 'exclude'.
    * @param exclude  exclude expression index. -1 for no exclude.
    * @param value The selected value of ExpressionEditPane[exclude].
    */
   private void refreshExpressionPane(int exclude, Object value) {
      // For example, exclude 0 refreshes panes 1 and 2, and exclude -1 refreshes all three.
      for(int i = 0; i < expressionPane.length; i++) {
         if(i != exclude) {
           expressionPane[i].refreshTypeEditor(value);
         }
      }
   }

   ActionListener operatorListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 // Detached because populateCondition sets the opCom selection, which would otherwise re-enter
	 // this listener.
	 removeAllListeners();

	 String op = (String) opCom.getSelectedItem();
	 XFilterNode nnode = XFilterNode.createConditionNode(op);

	 // The node is kept when the new operator's node class is the same as the current one or a
	 // subclass of it. The unary case repopulates because switching to or from Exists/Unique moves
	 // the expression between panes 0 and 1.
	 if(node.getClass().isAssignableFrom(nnode.getClass())) {
	    if(node instanceof XUnaryCondition) {
	       ((XUnaryCondition) node).setOp(op);
	       populateCondition();
	    }
	    else if(node instanceof XBinaryCondition) {
	       ((XBinaryCondition) node).setOp(op);
	    }
	    else if(node instanceof XTrinaryCondition) {
	       ((XTrinaryCondition) node).setOp(op);
	    }
	 }
	 else { // instantiate a new different type of object
	    // Only the first expression survives a change of node class. The remaining expressions of
	    // the new node are reset below to type "Value".
	    XExpression expr = (node instanceof XUnaryCondition) ?
	       ((XUnaryCondition) node).getExpression1() :
	       ((node instanceof XBinaryCondition) ?
	       ((XBinaryCondition) node).getExpression1() : ((XTrinaryCondition) node).
	       getExpression1());

	    nnode.setName(node.getName());
	    nnode.setIsNot(node.isIsNot());
	    node = nnode;

	    // The binary second expression gets an empty value, while the trinary second and third
	    // expressions get null.
	    if(node instanceof XUnaryCondition) {
	       ((XUnaryCondition) node).setExpression1(expr);
	    }
	    else if(node instanceof XBinaryCondition) {
	       ((XBinaryCondition) node).setExpression1(expr);
	       ((XBinaryCondition) node).getExpression2().setValue(
		  "", "Value");
	    }
	    else if(node instanceof XTrinaryCondition) {
	       ((XTrinaryCondition) node).setExpression1(expr);
	       ((XTrinaryCondition) node).getExpression2().setValue(null, "Value");
	       ((XTrinaryCondition) node).getExpression3().setValue(null, "Value");
	    }

	    populateCondition();
	 }

	 // Visibility is recomputed after either branch, since the node class or operator may have
	 // changed which panes apply.
	 setEnabled();
	 addAllListeners();
      }
   };

   ActionListener notConditionCBListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 // The negation flag is written straight into the live node, without a full update().
	 node.setIsNot(notConditionCB.getSelectedIndex() == 1);
      }
   };

   PropertyChangeListener expressionChangedListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
	 // The event's new value carries the index of the pane that changed.
	 int index = ((Integer) evt.getNewValue()).intValue();
	 expressionPane[index].update();
      }
   };

   ActionListener insertModifyListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 fireInsertModifyActionEvent(evt);
      }
   };

   ActionListener expressionEditorTypeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         Object source = evt.getSource();

         if(!(source instanceof ExpressionEditPane)) {
            return;
         }

         ExpressionEditPane expressionEditPane = (ExpressionEditPane)source;
         int exprIndex = expressionEditPane.getExprIndex();

         // Only a pane holding a Field expression pushes its selection to the other panes.
         if("Field".equals(expressionEditPane.getExpression().getType())) {
            Object selectedItem = expressionEditPane.getSelectedItem();
            refreshExpressionPane(exprIndex, selectedItem);
         }
      }
   };

   /**
    * Small font shared by the is/is-not combo and the operator combo.
    */
   static final Font FONT = new Font("Dialog", Font.PLAIN, 9);

   /**
    * Localized labels, where index 0 means "is" and index 1 means "is not", matching the index
    * checks used for setIsNot.
    */
   static final String[] NOT_STRINGS = {
      Catalog.getCatalog().getString("is"),
      Catalog.getCatalog().getString("is not")
   };

   private XQuery query;
   private SQLDefinition sql;
   private JPanel conditionPnl = new JPanel();
   private JComboBox notConditionCB = new JComboBox(NOT_STRINGS);
   private JComboBox opCom;
   private ExpressionEditPane[] expressionPane;
   /**
    * node is the live condition being edited, and orignode is the clone that isEdited compares it
    * with.
    */
   private XFilterNode node, orignode;
   /**
    * Holds the ActionListeners that receive relayed insert/modify events.
    */
   private Vector insertModifyListeners = new Vector();
}
