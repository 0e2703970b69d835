/*
 * Builds the condition editor for asset queries. An operator combo picks one of several cards
 * (comparison, pair, list, null, date-in or top-N), and each card holds value editors that
 * getEditor creates from the column type. initOps picks a group of parallel operator arrays based
 * on the column type, the top-N flag and opType. opListener reads those arrays at the selected
 * operator index to switch the card, the mode menu and the equal checkbox. Each value editor uses
 * an ExprTypeMenuButton to switch between a literal value, a user variable, another column and a
 * subquery, and the mode names are also card names. populate loads an XCondition into the combos
 * and the current pane, and getCondition builds a fresh AssetCondition or RankingCondition from
 * them.
 */
package fendato.report.design.composition;

import fendato.report.composition.DateRangeProvider;
import fendato.report.composition.WSContext;
import fendato.report.design.ConditionEditor;
import fendato.uql.ColumnSelection;
import fendato.uql.Condition;
import fendato.uql.XCondition;
import fendato.uql.asset.AggregateInfo;
import fendato.uql.asset.AggregateRef;
import fendato.uql.asset.AssetCondition;
import fendato.uql.asset.GroupRef;
import fendato.uql.asset.RankingCondition;
import fendato.uql.asset.SubQueryValue;
import fendato.uql.erm.DataRef;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.BrowsedData;
import fendato.uql.util.gui.AbstractEditorPane;
import fendato.uql.util.gui.BooleanEditor;
import fendato.uql.util.gui.DateEditor;
import fendato.uql.util.gui.DateTimeEditor;
import fendato.uql.util.gui.NumberEditor;
import fendato.uql.util.gui.TextEditor;
import fendato.uql.util.gui.TimeEditor;
import fendato.util.gui.NumField;
import fendato.util.gui.XComboBox;
import fendato.widget.AbstractMenuButton;
import fendato.widget.Grid2Layout;
import fendato.widget.util.Tool;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class AssetConditionEditor extends ConditionEditor
{
   /**
    * Operation-type code of the top-N pane in the opTypes tables. Passing it to getEditor as
    * opindex always produces a TopNEditor.
    */
   protected static final int TOPN = 6;

   /**
    * Create a new instance of AssetConditionEditor.
    */
   public AssetConditionEditor(DataRef ref, ColumnSelection columns,
       boolean browse, boolean topN, int opType, WSContext context,
       String tableName, AggregateInfo groupInfo, String[] vars, String[] express)
   {
      super();
      this.ref = ref;
      // A null ref falls back to a string type node. getEditor then builds the text editor, and
      // initOps picks a set without date, time or boolean operators.
      this.type = ref == null ? new XTypeNode("string") : ref.getTypeNode();
      this.browse = browse;
      condition = new Condition(type.getType());
      envariable = true;
      this.columns = columns;
      this.topN = topN;
      this.opType = opType;
      this.context = context;
      this.tableName = tableName;
      this.vars = vars;
      this.express = express;

      // A null groupInfo keeps the AggregateInfo from the field initializer, so TopNEditor and
      // AssetTopNVariableEditor still get an object whose groups and aggregates they can read.
      if(groupInfo != null) {
         this.groupInfo = groupInfo;
      }
   }

   /**
    * Initialize the dialog's graphical elements.
    */
   @Override
   public void init() {
      // initLayout runs first, so the "topn" card and opListener already exist when super.init()
      // runs.
      initLayout();
      super.init();
   }

   /**
    * Initialize the dialog's graphical elements.
    */
   @Override
   protected void initLayout() {
      super.initLayout();
      // The top-N card joins the inherited cards under the name "topn", which is the name
      // opListener and populate show.
      edpane.add(topNPane = new TopNPane(), "topn");

      // Fires when the operator changes. index points into the parallel arrays set by initOps
      // (opTypes, op, opEqs), so each of them must match opCB's items in length and order. For
      // example, in the asset default set index 8 is op 9 (top) with type TOPN, so the "topn" card
      // is shown.
      opListener = new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent ie) {
            int index = opCB.getSelectedIndex();

            switch(opTypes[index]) {
            case COMPARISON:
               edLO.show(edpane, "comparison");

               currPane = comparisonPane;

               // starting with (6) and contains (7) only offer value/variable
               if(op[index] == 7 || op[index] == 6) {
                  currPane.updateMenu(limitedExp);
               }
               else {
                  currPane.updateMenu(express);
               }

               break;
            case PAIR:
               edLO.show(edpane, "pair");

               currPane = pairPane;
               // In the shown sets, PAIR is used only by between (5). Its two-value pane offers
               // Field but no Subquery.
               currPane.updateMenu(noSubQuery);
               break;
            case LIST:
               edLO.show(edpane, "list");

               currPane = listPane;
               break;
            case NULL:
               edLO.show(edpane, "null");

               currPane = nullPane;
               break;
            case DATEIN:
               edLO.show(edpane, "datein");

               currPane = dateInPane;
               break;
            case TOPN:
               edLO.show(edpane, "topn");

               currPane = topNPane;
               break;
            }

            // eqCB is visible only where the set's opEqs entry is true. In the asset default set
            // these are less than and greater than (indexes 2 and 3). checkIsTopN then clears and
            // locks negation for top and bottom.
            eqCB.setVisible(opEqs[index]);
            checkIsTopN();
         }
      };
   }

   /* Pane for top/bottom N conditions, editing the N value and the
    * optional group of a RankingCondition.
    */
   protected class TopNPane extends JPanel implements ConditionPane {
      /**
       * Passing TOPN as opindex makes getEditor return a TopNEditor, so update and populate can
       * exchange RankingCondition objects with it. The inherited updateListener is added on top of
       * the listeners that getEditor attaches.
       */
      public TopNPane() {
         super();
         editor = getEditor(true, true, TOPN);

         setLayout(new BorderLayout());
         add((Component) editor, BorderLayout.NORTH);
         editor.addActionListener(updateListener);
      }

      @Override
      public void update(XCondition condition) {
         // Only N and the group are copied. getCondition sets the operation, negation and equal
         // flag before it calls this, and non-ranking conditions are ignored.
         if (!(condition instanceof RankingCondition)) {
            return;
         }

         RankingCondition rankCond = (RankingCondition) condition;
         RankingCondition val = (RankingCondition) editor.getValue();
         rankCond.setN(val.getN());
         rankCond.setDataRef(val.getDataRef());
      }

      @Override
      public void populate(XCondition condition) {
         if (!(condition instanceof RankingCondition)) {
            return;
         }

         editor.setValue(condition);
      }

      @Override
      public void updateMenu(String[] express) {}

      @Override
      public void setEnabled(boolean enabled) {
         editor.setEnabled(enabled);
      }

      CondEditor editor;
   }

   @Override
   protected CondEditor getEditor(boolean actChangeable, boolean changeable,
                                  int opindex)
   {
      CondEditor editor = null;

      // opindex is an operation-type code, not an operator code: TOPN gives the ranking editor
      // and DATEIN gives the date-in editor. A top-N-only editor always gets the ranking editor,
      // whatever the column type. Unknown type names fall through to the text editor.
      if(opindex == TOPN || topN) {
         editor = new TopNEditor();
      }
      // date in operation type
      else if(opindex == DATEIN) {
         editor = new AssetDateInEditor();
      }
      else if(type.getType().equals("float") || type.getType().equals("double")) {
         editor = new AssetFloatCondEditor();
      }
      else if(type.getType().equals("byte") || type.getType().equals("short") ||
              type.getType().equals("integer")) {
         editor = new AssetIntCondEditor();
      }
      else if(type.getType().equals("long")) {
         editor = new AssetLongCondEditor();
      }
      else if(type.getType().equals("timeInstant")) {
         editor = new AssetDateTimeCondEditor();
      }
      else if(type.getType().equals("date")) {
         editor = new AssetDateCondEditor();
      }
      else if(type.getType().equals("time")) {
         editor = new AssetTimeCondEditor();
      }
      else if(type.getType().equals("boolean")) {
         editor = new AssetBooleanCondEditor();
      }
      else {
         editor = new AssetTextCondEditor();
      }

      // initLayout must run before the listener calls below. AbstractEditor.addChangeListener
      // forwards to the value editor, and initLayout is what creates it.
      if(editor instanceof AbstractEditor) {
         ((AbstractEditor) editor).initLayout();
      }

      // actListener always hears actions. It also hears changes when actChangeable is true, and
      // changeListener hears changes when changeable is true. For example, TopNPane asks for
      // (true, true, TOPN), so both listeners follow edits to N.
      editor.addActionListener(actListener);

      if(actChangeable) {
         editor.addChangeListener(actListener);
      }

      if(changeable) {
         editor.addChangeListener(changeListener);
      }

      return editor;
   }

   @Override
   protected DateRangeProvider getDateRangeProvider() {
      // With no workspace context there is no provider, and null is returned.
      if(context == null) {
         return null;
      }
      else {
         return context.getDateRangeProvider();
      }
   }

   static class FieldCombo extends JComboBox {
      /**
       * Lists the attributes of columns in order, so a combo index equals an attribute index,
       * which getSelectedField relies on. With null columns the default empty JComboBox model
       * stays in place, getSelectedIndex finds nothing, and getSelectedField returns null.
       */
      public FieldCombo(ColumnSelection columns) {
         super();

         AssemblyConditionDialog.ColumnComboBoxModel model =
            new AssemblyConditionDialog.ColumnComboBoxModel();
         this.columns = columns;

         if(columns == null) {
            return;
         }

         for(int i = 0; i < columns.getAttributeCount(); i++) {
            model.addElement(columns.getAttribute(i));
         }

         setModel(model);
      }

      public DataRef getSelectedField() {
         int index = getSelectedIndex();
         return (index >= 0) ? columns.getAttribute(index) : null;
      }

      public void setSelectedField(DataRef field) {
         // Sets the model's selection directly, without going through JComboBox.setSelectedItem.
         // AbstractEditor.setValue switches the card and the menu itself.
         dataModel.setSelectedItem(field);
      }

      @Override
      public void setSelectedIndex(int index) {
         ActionListener[] listeners;
         int size = dataModel.getSize();

         // An index of -1 clears the selection, and any other index outside the model throws. For
         // a non-null item, the model first holds "" with action listeners detached, so that step
         // fires no action events. setSelectedItem then moves from "" to the item, so the change
         // registers even if that item was already selected.
         if(index == -1) {
            setSelectedItem(null);
         }
         else if(index < -1 || index >= size) {
            throw new IllegalArgumentException("setSelectedIndex: "+index+
                                               " out of bounds");
         }
         else {
            // empty item set selected item change flag, restore
            if(dataModel.getElementAt(index) != null) {
               listeners = getActionListeners();

               for(int i = 0; i < listeners.length; i++) {
                  removeActionListener(listeners[i]);
               }

               dataModel.setSelectedItem("");

               for(int i = 0; i < listeners.length; i++) {
                  addActionListener(listeners[i]);
               }
            }

            setSelectedItem(dataModel.getElementAt(index));
         }
      }

      @Override
      public int getSelectedIndex() {
         // Compares each non-null element with the selected item using the model's equals(Object,
         // Object) rather than identity. The first match gives the index; no match gives -1.
         Object sObject = dataModel.getSelectedItem();
         int size = dataModel.getSize();
         Object obj;

         for(int i = 0; i < size; i++) {
            obj = dataModel.getElementAt(i);

            if(obj != null &&
               ((AssemblyConditionDialog.ColumnComboBoxModel) dataModel).
                  equals(obj, sObject))
            {
               return i;
            }
         }

         return -1;
      }

      ColumnSelection columns;
   }

   /**
    * Frame shared by the type-specific editors: a card panel with value, variable, field and
    * subquery cards, and a mode menu beside it. Nothing is built in construction. getEditor calls
    * initLayout after creating the editor, and the other methods assume its fields are set.
    */
   abstract class AbstractEditor extends JPanel implements CondEditor {
      public void initLayout() {
         editor = createValueEditor();
         variable = new AssetVariableEditor();
         subquery = new AssetSubqueryEditor();
         field = new FieldCombo(columns);
         // All four child widgets report through actionListener, which marks the outer editor as
         // changed and forwards to the listeners given to addActionListener.
         editor.addActionListener(actionListener);
         variable.addActionListener(actionListener);
         subquery.addActionListener(actionListener);
         field.addActionListener(actionListener);

         setLayout(new GridBagLayout());

         GridBagConstraints cons = new GridBagConstraints();
         edpane.setLayout(edLO);
         edpane.add(editor, "Value");
         edpane.add(variable, "Variable");
         edpane.add(field, "Field");
         edpane.add(subquery, "Subquery");

         cons.gridx = 0;
         cons.gridy = 0;
         cons.gridwidth = 1;
         cons.weightx = 1;
         cons.fill = GridBagConstraints.HORIZONTAL;

         add(edpane, cons);

         cons.gridx = 1;
         cons.gridy = 0;
         cons.gridwidth = GridBagConstraints.REMAINDER;
         cons.weightx = 0;
         cons.weighty = 1;
         cons.fill = GridBagConstraints.HORIZONTAL;

         add(popupMenu, cons);

         // Starts in Value mode. setSelection fires no listeners, and CardLayout shows the first
         // card added, which is also "Value".
         popupMenu.setSelection("Value");
         popupMenu.addActionListener(popupListener);

         setEnabled(true);

         field.setFont(bFont);
         editor.setFont(bFont);
         // give the subquery button the same height as the field combo
         subquery.setPreferredSize(field.getPreferredSize());
      }

      public abstract AbstractEditorPane createValueEditor();

      @Override
      public void addBrowseListener(ActionListener l) {
         if(editor != null && editor instanceof AbstractEditorPane) {
            editor.addBrowseListener(l);
         }
      }

      @Override
      public Object getValue() {
         // The result type follows the mode: a UserVariable for Variable, a SubQueryValue for
         // Subquery, and the chosen DataRef (or null) for Field. Otherwise, including when no menu
         // item is selected, it is the value editor's data.
         String mode = popupMenu.getSelection();

         if("Variable".equals(mode)) {
            return variable.getValue();
         }
         else if("Subquery".equals(mode)) {
            return subquery.getValue();
         }
         else if("Field".equals(mode)) {
            return field.getSelectedField();
         }
         else {
            return editor.getData();
         }
      }

      @Override
      public void setValue(Object val) {
         // Dispatch is on the runtime type, mirroring getValue. Variable, subquery and field
         // values switch both the card and the menu, and setSelection fires nothing, so no change
         // event results. Any other object, null included, goes to the value editor's setData.
         if(val instanceof UserVariable) {
            edLO.show(edpane, "Variable");
            popupMenu.setSelection("Variable");
            variable.setValue(val);
         }
         else if(val instanceof SubQueryValue) {
            edLO.show(edpane, "Subquery");
            popupMenu.setSelection("Subquery");
            subquery.setValue(val);
         }
         else if(val instanceof DataRef) {
            edLO.show(edpane, "Field");
            popupMenu.setSelection("Field");
            field.setSelectedField((DataRef) val);
         }
         else {
            editor.setData(val);
         }
      }

      @Override
      public void reset() {
         editor.reset();
      }

      @Override
      public void setEnabled(boolean enabled) {
         super.setEnabled(enabled);

         editor.setEnabled(enabled);
      }

      @Override
      public void addActionListener(ActionListener l) {
         listeners.add(l);
      }

      @Override
      public void addChangeListener(ActionListener l) {
         // Each change listener is kept here for mode switches (see popupListener) and is also
         // registered on the value editor. Typing a value and switching modes therefore both reach
         // it.
         changeListeners.add(l);
         editor.addChangeListener(l);
      }

      @Override
      public void popdown() {
         editor.popdown();
      }

      @Override
      public void setBrowsedData(BrowsedData value) {
         editor.setBrowsedData(value);
      }

      @Override
      public boolean isVariable() {
         // Compares with the untranslated mode name, which is what getSelection returns.
         return VARIABLE.equals(popupMenu.getSelection());
      }

      @Override
      public boolean isSubQuery() {
         return "Subquery".equals(popupMenu.getSelection());
      }

      @Override
      public void updateMenu(String[] express) {
         popupMenu.updateMenu(express);
      }

      ActionListener popupListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            // Mode names equal card names, so the selection can be shown directly. A mode switch
            // fires only the change listeners, not the action listeners.
            edLO.show(edpane, popupMenu.getSelection());
            fireChangeEvent(evt);
         }
      };

      ActionListener actionListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            setChanged(true);
            fireActionEvent(evt);
         }
      };

      private void fireActionEvent(ActionEvent evt) {
         for(int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.get(i)).actionPerformed(evt);
         }
      }

      private void fireChangeEvent(ActionEvent evt) {
         for(int i = 0; i < changeListeners.size(); i++) {
            ((ActionListener) changeListeners.get(i)).actionPerformed(evt);
         }
      }

      private CardLayout edLO = new CardLayout();
      private JPanel edpane = new JPanel();
      private AbstractEditorPane editor;
      private AssetVariableEditor variable;
      private AssetSubqueryEditor subquery;
      private FieldCombo field;
      private Vector changeListeners = new Vector();
      private Vector listeners = new Vector();
      /**
       * Built during field initialization from the outer express. A null express gives all four
       * modes, and a null tableName removes Subquery, until opListener calls updateMenu.
       */
      ExprTypeMenuButton popupMenu = new ExprTypeMenuButton(express);
   }

   class AssetTextCondEditor extends AbstractEditor {
      @Override
      public AbstractEditorPane createValueEditor() {
         return new TextEditor(browse);
      }
   }

   class AssetFloatCondEditor extends AbstractEditor {
      @Override
      public AbstractEditorPane createValueEditor() {
         return new NumberEditor("double", browse) {
            @Override
            public void setData(Object obj) {
               // Strings are parsed here, and other objects go to NumberEditor.setData. For
               // example, "2.5" shows 2.5, while "abc" or "" fails to parse and shows 0.
               // fireEditorChange runs in both string cases.
               NumField comp = (NumField) getEditorComponent();

               if(obj instanceof String) {
                  try {
                     comp.setValue(Double.parseDouble((String) obj));
                  }
                  catch(Exception e) {
                     comp.setValue(0);
                  }

                  fireEditorChange();
               }
               else {
                  super.setData(obj);
               }
            }
         };
      }
   }

   class AssetIntCondEditor extends AbstractEditor {
      @Override
      public AbstractEditorPane createValueEditor() {
         return new NumberEditor("integer", browse) {
            @Override
            public void setData(Object obj) {
               NumField comp = (NumField) getEditorComponent();

               // Integer.parseInt takes only whole numbers in int range. "42" shows 42, while
               // "4.2" or "3000000000" throws and shows 0.
               if(obj instanceof String) {
                  try {
                     comp.setValue(Integer.parseInt((String) obj));
                  }
                  catch(Exception e) {
                     comp.setValue(0);
                  }

                  fireEditorChange();
               }
               else {
                  super.setData(obj);
               }
            }
         };
      }
   }

   class AssetLongCondEditor extends AbstractEditor {
      @Override
      public AbstractEditorPane createValueEditor() {
         return new NumberEditor("long", browse) {
            @Override
            public void setData(Object obj) {
               NumField comp = (NumField) getEditorComponent();

               // Long.parseLong takes whole numbers up to Long.MAX_VALUE, so "3000000000" parses
               // here, while "1e3" throws and shows 0.
               if(obj instanceof String) {
                  try {
                     comp.setValue(Long.parseLong((String) obj));
                  }
                  catch(Exception e) {
                     comp.setValue(0);
                  }

                  fireEditorChange();
               }
               else {
                  super.setData(obj);
               }
            }
         };
      }
   }

   class AssetDateTimeCondEditor extends AbstractEditor {
      @Override
      public AbstractEditorPane createValueEditor() {
         return new DateTimeEditor(browse) {
            @Override
            public Object getData() {
               // An empty editor yields the current time instead of null. The result is a
               // java.sql.Timestamp with the same milliseconds.
               Date t = (Date) super.getData();

               if(t == null) {
                  t = new Date();
               }

               return new Timestamp(t.getTime());
            }

            @Override
            public void setData(Object val) {
               String str = Condition.getValueString(val);
               new Condition().setType("timeInstant");

               // java.util.Date values pass through unchanged, and the java.sql date and time
               // types count as such because they extend it. Anything else becomes its value
               // string and is parsed by Condition.getDate.
               if(val instanceof Date) {
                  super.setData(val);
               }
               else {
                  super.setData(Condition.getDate(str));
               }
            }
         };
      }
   }

   class AssetDateCondEditor extends AbstractEditor {
      @Override
      public AbstractEditorPane createValueEditor() {
         return new DateEditor(browse) {
            @Override
            public Object getData() {
               // As with date-time: no date means the current date, returned as java.sql.Date with
               // the same milliseconds.
               Date t = (Date) super.getData();

               if(t == null) {
                  t = new Date();
               }

               return new java.sql.Date(t.getTime());
            }

            @Override
            public void setData(Object val) {
               String str = Condition.getValueString(val);
               new Condition().setType("date");

               if(val instanceof Date) {
                  super.setData(val);
               }
               else {
                  super.setData(Condition.getDate(str));
               }
            }
         };
      }
   }

   class AssetTimeCondEditor extends AbstractEditor {
      @Override
      public AbstractEditorPane createValueEditor() {
         return new TimeEditor(browse) {
            @Override
            public Object getData() {
               // No time means the current time, returned as java.sql.Time built from the same
               // milliseconds.
               Date t = (Date) super.getData();

               if(t == null) {
                  t = new Date();
               }

               return new Time(t.getTime());
            }

            @Override
            public void setData(Object val) {
               String str = Condition.getValueString(val);
               new Condition().setType("time");

               if(val instanceof Date) {
                  super.setData(val);
               }
               else {
                  super.setData(Condition.getDate(str));
               }
            }
         };
      }
   }

   class AssetBooleanCondEditor extends AbstractEditor {
      @Override
      public AbstractEditorPane createValueEditor() {
         return new BooleanEditor();
      }
   }

   class AssetVariableEditor extends JPanel {
      public AssetVariableEditor() {
         super();
         initLayout();
      }

      public AssetVariableEditor(Object val) {
         this();
         setValue(val);
      }

      protected void initLayout() {
         Grid2Layout layout = new Grid2Layout();
         setLayout(layout);

         // Lists vars (none when vars is null). The combo is editable, so a name that is not
         // listed can be typed, and it starts on the empty string.
         editor = new JComboBox<>(vars == null ? new String[0] : vars);

         JLabel vl = new JLabel(catalog.getString("Variable") + " :");

         add(vl, layout.at(0, 0).setWeightX(0));
         add(editor, layout.at(0, 1));

         editor.setFont(bFont);
         editor.setEditable(true);
         editor.setSelectedItem("");
      }

      public Object getValue() {
         // Builds a new UserVariable on each call, with the name and the alias both set to the
         // combo text.
         String str = (String) editor.getSelectedItem();
         UserVariable var = new UserVariable();

         var.setName(str);
         var.setAlias(str);

         return var;
      }

      public void setValue(Object val) {
         String str = "";

         // Anything other than a UserVariable with a name clears the combo to the empty string.
         if(val instanceof UserVariable && ((UserVariable) val).getName() != null)
         {
            str = ((UserVariable) val).getName();
         }

         editor.setSelectedItem(str);
      }

      public void reset() {
      }

      @Override
      public void setEnabled(boolean enabled) {
         editor.setEnabled(enabled);
      }

      public void addActionListener(ActionListener l) {
         editor.addActionListener(l);
      }

      public void removeActionListener(ActionListener l) {
         editor.removeActionListener(l);
      }

      JComboBox editor;
   }

   class AssetTopNVariableEditor extends JPanel {
      public AssetTopNVariableEditor() {
         super();

         // Needs groupInfo to be set. The groups follow a blank " " entry at index 0, which
         // getGroup maps to null. For example, groups g1 and g2 give the model [" ", g1, g2].
         GroupRef[] groups = groupInfo.getGroups();
         AggregateRef[] aggs = groupInfo.getAggregates();

         for(int i = 0; i < groups.length; i++) {
            groupModel.add(groups[i]);
         }

         groupModel.add(0, " ");
         aggNull = aggs.length == 0;

         initLayout();
      }

      protected void initLayout() {
         Grid2Layout layout = new Grid2Layout();
         setLayout(layout);

         editor = new JComboBox<>(vars == null ? new String[0] : vars);

         JLabel vl = new JLabel(catalog.getString("Variable") + " :");
         groupC = new XComboBox(groupModel);

         add(vl, layout.at(0, 0).setWeightX(0));
         add(editor, layout.at(0, 1));

         // The group row is added only when there is at least one group and one aggregate, and the
         // edited column is an AggregateRef. A size above 1 means at least one real group besides
         // the blank.
         if(groupModel.size() > 1 && !aggNull && ref != null && ref instanceof AggregateRef) {
            add(of, layout.at(1, 0, 1, 1).setWeightX(0));
            add(groupC, layout.at(1, 1, 1, 1, 65, new Insets(1, 1, 1, 1)));
         }

         editor.setFont(bFont);
         editor.setEditable(true);
         editor.setSelectedItem("");
      }

      @Override
      public void setEnabled(boolean enabled) {
         editor.setEnabled(enabled);
      }

      public Object getValue() {
         String str = (String) editor.getSelectedItem();
         UserVariable var = new UserVariable();

         var.setName(str);
         var.setAlias(str);

         return var;
      }

      public void setValue(Object val) {
         String str = "";

         if(val instanceof UserVariable && ((UserVariable) val).getName() != null)
         {
            str = ((UserVariable) val).getName();
         }

         editor.setSelectedItem(str);
      }

      public void reset() {
      }

      public void setGroup(DataRef ref) {
         // Compares each non-null entry with equals, and the blank String never matches a DataRef.
         // Each match selects its index, so with duplicates the last match stays selected, and
         // with no match the current selection is kept.
         for(int i = 0; i < groupModel.size(); i++) {
            if(groupModel.get(i) == null) {
               continue;
            }

            if(groupModel.get(i).equals(ref)) {
               groupC.setSelectedIndex(i);
            }
         }
      }

      public DataRef getGroup() {
         // The blank placeholder is a String, so choosing it yields no group.
         if(groupC.getSelectedItem() instanceof DataRef) {
            return (DataRef) groupC.getSelectedItem();
         }

         return null;
      }

      public void addActionListener(ActionListener l) {
         editor.addActionListener(l);
         groupC.addActionListener(l);
      }

      public void removeActionListener(ActionListener l) {
         editor.removeActionListener(l);
         groupC.removeActionListener(l);
      }

      private JLabel of = new JLabel("of ");

      private XComboBox groupC;
      JComboBox editor;
      private Vector groupModel = new Vector();
      private boolean aggNull = false;
   }

   class AssetSubqueryEditor extends JPanel {
      public AssetSubqueryEditor() {
         super();

         Grid2Layout layout = new Grid2Layout();
         setLayout(layout);
         add(editor, layout.at(0, 0));

         editor.addActionListener(subQueryListener);
         editor.setFont(bFont);
      }

      public Object getValue() {
         return value;
      }

      public void setValue(Object val) {
         if(val instanceof SubQueryValue) {
            value = (SubQueryValue) val;
         }
      }

      @Override
      public void setEnabled(boolean enabled) {
         editor.setEnabled(enabled);
      }

      ActionListener subQueryListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            // The window holding this editor is cast to Dialog, so the button works only when the
            // editor sits inside a Dialog. The current value, context and tableName seed the
            // dialog, and its result comes back only through subOKListener.
            Dialog parent = (Dialog) Tool.findWindow(AssetConditionEditor.this);
            sub = new SubQueryDialog(parent, value, context, tableName);

            sub.addActionListener(subOKListener);
            fendato.util.Tool.show(sub);
         }
      };

      ActionListener subOKListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            // Replaces value with the dialog's subquery and notifies listeners. AbstractEditor
            // wires its actionListener here, so the outer editor is marked as changed.
            value = sub.getSubQuery();
            fireActionEvent(evt);
         }
      };

      private void fireActionEvent(ActionEvent evt) {
         for(int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.get(i)).actionPerformed(evt);
         }
      }

      public void addActionListener(ActionListener l) {
         listeners.add(l);
      }

      public void removeActionListener(ActionListener l) {
         listeners.remove(l);
      }

      private SubQueryDialog sub;
      /**
       * getValue returns this empty SubQueryValue until a subquery is set.
       */
      private SubQueryValue value = new SubQueryValue();
      private JButton editor = new JButton(
         catalog.getString("Subquery"));
      private Vector listeners = new Vector();
   }

   class TopNEditor extends JPanel implements CondEditor {
      public TopNEditor() {
         super();

         // Uses the same layout for groups as AssetTopNVariableEditor: blank at index 0, then
         // groupInfo's groups in order.
         GroupRef[] groups = groupInfo.getGroups();
         AggregateRef[] aggs = groupInfo.getAggregates();

         for(int i = 0; i < groups.length; i++) {
            groupModel.add(groups[i]);
         }

         groupModel.add(0, " ");
         groupC = new XComboBox(groupModel);
         variable = new AssetTopNVariableEditor();

         Grid2Layout cons = new Grid2Layout();
         Grid2Layout baseLO = new Grid2Layout();
         editorpane.setLayout(cons);
         varpane.setLayout(new BorderLayout());
         varpane.add(variable, "North");

         setLayout(baseLO);
         edpane.setLayout(edLO);
         edpane.add(editorpane, "Value");
         edpane.add(varpane, "Variable");

         editorpane.add(new JLabel(" : "),
            cons.at(0, 0, 1, 1, 8).setWeightX(0));
         editorpane.add(editor,
            cons.at(0, 1, 1, 1, 72,
                    new Insets(1, 1, 1, 1)));

         // As in the variable editor, the "of" group row appears only for an AggregateRef column
         // when both groups and aggregates exist.
         if(groups.length != 0 && aggs.length != 0 && ref != null && ref instanceof AggregateRef) {
            editorpane.add(of, cons.at(1, 0, 1, 1).setWeightX(0));
            editorpane.add(groupC, cons.at(1, 1, 1, 1, 65,
                    new Insets(1, 1, 1, 1)));
         }

         add(edpane, baseLO.at(0, 0, 1, 1).setWeightX(1).setWeightY(0));

         add(popupMenu,
             baseLO.at(0, 1, 1, 1, 8).setWeightX(0).setWeightY(0));

         popupMenu.addActionListener(popupListener);

         // N lives in the NumField of a plain integer NumberEditor. Negatives are refused, Enter
         // submits through enterKeyAdapter, and this field is the source for both action and
         // change listeners.
         value = (NumField) editor.getEditorComponent();
         value.setAllowNegative(false);
         value.addKeyListener(enterKeyAdapter);
         value.setFont(bFont);

         popupMenu.setSelection("Value");
      }

      ActionListener popupListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            // Only the card switches here; unlike AbstractEditor, no change event is fired.
            edLO.show(edpane, popupMenu.getSelection());
         }
      };

      @Override
      public boolean isVariable() {
         // Returns false even in Variable mode, because the variable travels inside the
         // RankingCondition that getValue returns.
         return false;
      }

      @Override
      public boolean isSubQuery() {
         return false;
      }

      @Override
      public void popdown() {
      }

      @Override
      public void setBrowsedData(BrowsedData val) {
      }

      @Override
      public void setEnabled(boolean enabled) {
         super.setEnabled(enabled);
         editor.setEnabled(enabled);
         of.setEnabled(enabled);
         groupC.setEnabled(enabled);
         variable.setEnabled(enabled);
      }

      @Override
      public void reset() {
         // Clears only the N text; the group combo and the mode stay as they are.
         value.setText("");
         variable.reset();
      }

      @Override
      public void setValue(Object val) {
         if(val instanceof RankingCondition) {
            // A UserVariable N switches to Variable mode and sets the group in the variable
            // editor. Any other N is written as its value string, and the group is matched by
            // equals in groupC, so a null or unknown group leaves groupC unchanged.
            RankingCondition cond = (RankingCondition) val;

            if(cond.getN() instanceof UserVariable) {
               edLO.show(edpane, VARIABLE);
               popupMenu.setSelection("Variable");
               variable.setValue(cond.getN());
               variable.setGroup(cond.getDataRef());
            }
            else {
               value.setText(Condition.getValueString(cond.getN()));

               for(int i = 0; i < groupModel.size(); i++) {
                  if(groupModel.get(i) == null) {
                     continue;
                  }

                  if(groupModel.get(i).equals(cond.getDataRef())) {
                     groupC.setSelectedIndex(i);
                  }
               }
            }
         }
      }

      @Override
      public Object getValue() {
         // Builds a new RankingCondition on each call. In Value mode the group comes from groupC
         // only if a real DataRef is chosen; for example, index 0 (the blank entry) leaves the
         // data ref unset.
         RankingCondition cond = new RankingCondition();

         if(VARIABLE.equals(popupMenu.getSelection())) {
            cond.setN(variable.getValue());
            cond.setDataRef(variable.getGroup());
         }
         else {
            // keep an integer value as Integer rather than widening to Double
            cond.setN(value.isInteger() ? (Object) value.intObject() :
                      value.doubleObject());

            if(groupC.getSelectedItem() instanceof DataRef) {
               cond.setDataRef((DataRef) groupC.getSelectedItem());
            }
         }

         return cond;
      }

      @Override
      public void addActionListener(ActionListener l) {
         // Action listeners follow the N field, the group combo and both combos of the variable
         // editor.
         value.addActionListener(l);
         groupC.addActionListener(l);
         variable.addActionListener(l);
      }

      @Override
      public void addChangeListener(ActionListener l) {
         // Change listeners only watch the N text through its document, so group and mode changes
         // do not reach them.
         value.getDocument().addDocumentListener(new DocListener(l));
      }

      @Override
      public void addBrowseListener(ActionListener l) {
      }

      @Override
      public void updateMenu(String[] express) {
      }

      private CardLayout edLO = new CardLayout();
      private JPanel edpane = new JPanel();
      private JPanel editorpane = new JPanel();
      private JPanel varpane = new JPanel();
      private NumField value;
      private NumberEditor editor = new NumberEditor("integer", false);
      private AssetTopNVariableEditor variable;
      private JLabel of = new JLabel("of ");
      private XComboBox groupC;
      /**
       * Limited to Value and Variable when a table name is set; with a null tableName, updateMenu
       * uses noSubQuery instead.
       */
      ExprTypeMenuButton popupMenu =
         new ExprTypeMenuButton(limitedExp);
      private Vector groupModel = new Vector();
   }

   class AssetDateInEditor extends DateInEditor implements CondEditor {
      AssetDateInEditor() {
         super();
         // fieldListener reacts to the extra entry that populate inserts at index 1.
         editor.addItemListener(fieldListener);
      }

      @Override
      protected void populate() {
         super.populate();
         // Runs after the inherited entries are filled, so the extra entry always sits at index 1
         // and shifts the later ones down by one.
         fieldMD.insertElementAt(catalog.getString("New grouping") +
            "...", 1);
      }

      // bind additional action for 'New grouping...'
      ItemListener fieldListener = new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent evt) {
            // With a context, choosing index 1 opens the date range dialog and then moves the
            // combo back to index 0. Without a context the entry stays selected and nothing opens.
            if(editor.getSelectedIndex() == 1 && context != null) {
               context.showDateRangeDialog(null, null);
               ((JComboBox) evt.getSource()).setSelectedIndex(0);
            }
         }
      };
   }

   /**
    * Adds a key listener to allow for hitting enter when adding or editing a
    * condition.
    */
   private KeyAdapter enterKeyAdapter = new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent evt) {
         // if enter is hit, try to insert or modify condition
         if(evt.getKeyCode() == KeyEvent.VK_ENTER &&
            (currPane instanceof ComparisonPane || currPane instanceof TopNPane))
         {
            // Enter only submits while the comparison or top-N pane is current; other panes ignore it.
            insertModifyListener.actionPerformed(new ActionEvent(
               evt.getSource(), evt.getID(), KeyEvent.getKeyText(
               evt.getKeyCode())));
         }
      }
   };

   class ExprTypeMenuButton extends AbstractMenuButton {
      /**
       * With no list given, updateMenu uses fullExps, or noSubQuery when there is no table name.
       */
      public ExprTypeMenuButton() {
         this(null);
      }

      public ExprTypeMenuButton(String[] express) {
         super();

         updateMenu(express);
      }

      /**
       * Rebuilds the menu and keeps the old selection by position, not by name. The built-in lists
       * are prefixes of fullExps, so a kept position names the same mode. For example, Variable
       * (1) survives a switch to limitedExp, while Subquery (3) does not fit in two items and
       * falls back to Value (0).
       */
      private void updateMenu(String[] express) {
         // retain the current selection as the menu options may change
         int pindex = -1;

         // locate currently selected item (if any)
         if(mitems != null) {
            for(int i = 0; i < mitems.length; i++) {
               if(mitems[i].isSelected()) {
                  pindex = i;
                  break;
               }
            }
         }

         // use all expressions if not specified
         if(express == null) {
            express = fullExps;
         }

         // without a table, subquery is not offered
         types = tableName != null ? express : noSubQuery;

         menu = new JPopupMenu();
         mitems = new JRadioButtonMenuItem[types.length];

         ButtonGroup bgroup = new ButtonGroup();

         for(int i = 0; i < types.length; i++) {
            // Labels are translated with catalog, while types keeps the untranslated names that
            // getSelection, setSelection and the card names use.
            mitems[i] = new JRadioButtonMenuItem(catalog.getString(types[i]));
            mitems[i].addActionListener(selListener);
            bgroup.add(mitems[i]);
            menu.add(mitems[i]);
         }

         // if previous selection is valid, restore
         pindex = pindex == -1 || pindex >= types.length ? 0 : pindex;
         mitems[pindex].setSelected(true);
         // Notifies listeners with a null event. During construction none are registered yet; on
         // later rebuilds, popupListener shows the restored card and passes the null event on to
         // the change listeners.
         selListener.actionPerformed(null);

         setPreferredSize(new Dimension(18, 16));
         setMargin(new Insets(1, 1, 1, 1));
      }

      @Override
      public JPopupMenu getPopupMenu() {
         return menu;
      }

      /**
       * selListener is detached while items are set, so programmatic selection fires no events.
       * Matching uses untranslated names.
       */
      public void setSelection(String name) {
         for(int i = 0; i < types.length; i++) {
            mitems[i].removeActionListener(selListener);
            mitems[i].setSelected(types[i].equals(name));
            mitems[i].addActionListener(selListener);
         }
      }

      /**
       * Returns the untranslated name of the selected item, or null if no item is selected.
       */
      public String getSelection() {
         for(int i = 0; i < types.length; i++) {
            if(mitems[i].isSelected()) {
               return types[i];
            }
         }

         return null;
      }

      public void addActionListener(ActionListener l) {
         listeners.add(l);
      }

      private ActionListener selListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            for(int i = 0; i < listeners.size(); i++) {
               ((ActionListener) listeners.get(i)).actionPerformed(evt);
            }
         }
      };

      private Vector listeners = new Vector();
      private JPopupMenu menu;
      /**
       * Defaults to fullExps; the constructor's updateMenu call replaces it before the button is
       * used.
       */
      private String[] types = fullExps;
      private JRadioButtonMenuItem[] mitems;
   }

   @Override
   protected void initOps(XTypeNode node) {
      // The local type shadows the field of the same name. A top-N-only editor returns early with
      // just top and bottom. Otherwise the type picks the group and opType picks the variant: for
      // example, a "date" column with OP_ASSET gets assetDateOps, with nine operators that include
      // top and bottom, while OP_NORMAL gets dateOps, with seven and no top or bottom.
      String type = node.getType();

      if(topN) {
         opStrs = topNStrs;
         opTypes = topNopTypes;
         opEqs = topNopEqs;
         opSub = topNopSub;
         op = topNOps;
         return;
      }

      if(type.equals("boolean")) {
         opStrs = boolopStrs;
         opTypes = boolopTypes;
         opEqs = boolopEqs;
         opSub = boolopSub;
         op = boolOps;
      }
      else if(type.equals("timeInstant") || type.equals("date")) {
         if(opType == OP_ASSET) {
            opStrs = assetDateopStrs;
            opTypes = assetDateopTypes;
            opEqs = assetDateopEqs;
            opSub = assetDateopSub;
            op = assetDateOps;
         }
         else {
            opStrs = dateopStrs;
            opTypes = dateopTypes;
            opEqs = dateopEqs;
            opSub = dateopSub;
            op = dateOps;
         }
      }
      else if(type.equals("time")) {
         if(opType == OP_ASSET) {
            opStrs = assetTimeopStrs;
            opTypes = assetTimeopTypes;
            opEqs = assetTimeopEqs;
            opSub = assetTimeopSub;
            op = assetTimeOps;
         }
         else {
            opStrs = timeopStrs;
            opTypes = timeopTypes;
            opEqs = timeopEqs;
            opSub = timeopSub;
            op = timeOps;
         }
      }
      else {
         if(opType == OP_ASSET) {
            opStrs = assetDefopStrs;
            opTypes = assetDefopTypes;
            opEqs = assetDefopEqs;
            opSub = assetDefopSub;
            op = assetDefOps;
         }
         else {
            opStrs = defopStrs;
            opTypes = defopTypes;
            opEqs = defopEqs;
            opSub = defopSub;
            op = defOps;
         }
      }
   }

   /**
    * Initialize the comparison pane with the information from the
    * condition.
    * @param condition the specified condition.
    */
   @Override
   public void populate(XCondition condition) {
      // Negation maps to isCB index 1 and the operation to an opCB index through getOpIndex.
      this.condition = condition;

      isCB.setSelectedIndex(condition.isNegated() ? 1 : 0);
      opCB.setSelectedIndex(getOpIndex(condition.getOperation()));
      eqCB.setSelected(condition.isEqual());

      // top (9) or bottom (10)
      if(condition.getOperation() == 9 ||
         condition.getOperation() == 10 || topN)
      {
         // Top, bottom and any top-N-only editor use the top-N card, while in range uses the
         // date-in card. For other operations currPane is not chosen here and keeps whichever pane
         // was current.
         if(topNPane != null) {
            currPane = topNPane;
            edLO.show(edpane, "topn");
         }
      }
      // in range (11)
      else if(condition.getOperation() == 11 &&
         dateInPane != null)
      {
         currPane = dateInPane;
         edLO.show(edpane, "datein");
      }

      if(currPane != null) {
         currPane.populate(condition);
      }

      // Cleared after loading, so the values just populated do not count as a user change.
      changed = false;
      checkIsTopN();
   }

   /**
    * Get the collected information.
    * @return the specified condition.
    */
   @Override
   public XCondition getCondition() {
      // Builds a new condition on each call. Top and bottom give a RankingCondition. In range
      // takes the date-in pane's value when it is an XCondition and otherwise falls back to an
      // AssetCondition. Operation, negation and equal are set before currPane.update fills in the
      // values. For example, index 8 in assetDefOps is op 9, so TopNPane copies N and the group.
      int index = opCB.getSelectedIndex();

      // top (9) or bottom (10)
      if(op[index] == 9 || op[index] == 10)
      {
         condition = new RankingCondition();
      }
      // in range (11)
      else if(op[index] == 11) {
         if(dateInPane.getValue() instanceof XCondition) {
            condition = (XCondition) dateInPane.getValue();
         }
         else {
            condition = new AssetCondition(type.getType());
         }
      }
      else {
         condition = new AssetCondition(type.getType());
      }

      condition.setOperation(op[index]);

      condition.setNegated(isCB.getSelectedIndex() == 1);
      condition.setEqual(eqCB.isSelected());
      currPane.update(condition);

      return condition;
   }

   private void checkIsTopN() {
      // Top and bottom force isCB to index 0 and disable it; other operators keep the current
      // choice and re-enable it.
      int index = opCB.getSelectedIndex();

      // top (9) and bottom (10) cannot be negated
      isCB.setEnabled(op[index] != 9 &&
                      op[index] != 10);
      isCB.setSelectedIndex(op[index] != 9 &&
                            op[index] != 10 ?
                            isCB.getSelectedIndex() : 0);
   }

   // condition type values
   public final static int OP_ASSET = 5001;
   /**
    * Compared with opType in initOps; only OP_ASSET selects the sets that include top and bottom.
    */
   public final static int OP_NORMAL = 5002;

   // operations: 1 equal to, 2 one of, 3 less than, 4 greater than,
   // 5 between, 6 starting with, 7 contains, 8 null, 9 top, 10 bottom,
   // 11 in range
   protected static final int dateOps[] = {
      1, 11, 2, 3, 4, 5, 8
   };
   protected static final int dateopTypes[] = {
      COMPARISON, DATEIN, LIST, COMPARISON,
      COMPARISON, PAIR, NULL
   };
   /**
    * Each operator set is a group of parallel arrays indexed by position: codes, operation types,
    * equal flags, sub flags and labels. All arrays in a set must keep the same length and order.
    * For example, dateOps index 1 is 11 (in range) with type DATEIN, the date-in card.
    */
   protected static final boolean dateopEqs[] = {
      false, false, false, true, true, false, false
   };
   protected static final boolean dateopSub[] = {
      true, false, true, true, false, false, false
   };
   /**
    * Sub flags for the time set; initOps assigns them together with timeOps.
    */
   protected static final boolean timeopSub[] = {
      true, true, true, false, false, false
   };
   protected final String dateopStrs[] = {
      catalog.getString("equal to"),
      catalog.getString("in range"),
      catalog.getString("one of"),
      catalog.getString("less than"),
      catalog.getString("greater than"),
      catalog.getString("between"),
      catalog.getString("null")
   };

   /**
    * Asset default set: ten operators ending in top (9) and bottom (10), both of type TOPN.
    */
   static final int assetDefOps[] = {
      1, 2, 3, 4, 5, 6, 7, 8, 9, 10
   };
   static final int assetDefopTypes[] = {
      COMPARISON, LIST, COMPARISON, COMPARISON,
      PAIR, COMPARISON, COMPARISON, NULL, TOPN, TOPN
   };
   /**
    * Only less than and greater than (indexes 2 and 3) are true, so only those operators show
    * eqCB.
    */
   static final boolean assetDefopEqs[] = {
      false, false, true, true, false, false, false,
      false, false, false
   };
   static final boolean assetDefopSub[] = {
      true, false, true, true, false, true, true, false, false, false
   };
   static final String assetDefopStrs[] = {
      catalog.getString("equal to"),
      catalog.getString("one of"),
      catalog.getString("less than"),
      catalog.getString("greater than"),
      catalog.getString("between"),
      catalog.getString("starting with"),
      catalog.getString("contains"),
      catalog.getString("null"),
      catalog.getString("top"),
      catalog.getString("bottom")
   };

   static final int assetDateOps[] = {
      1, 11, 2, 3, 4, 5, 8, 9, 10
   };
   static final int assetDateopTypes[] = {
      COMPARISON, DATEIN, LIST, COMPARISON,
      COMPARISON, PAIR, NULL, TOPN, TOPN
   };
   static final boolean assetDateopEqs[] = {
      false, false, false, true, true, false, false, false,
      false
   };
   static final boolean assetDateopSub[] = {
      true, false, true, true, false, false, false, false,
      false
   };
   protected static final String assetDateopStrs[] = {
      catalog.getString("equal to"), catalog.getString("in range"),
      catalog.getString("one of"), catalog.getString("less than"),
      catalog.getString("greater than"), catalog.getString("between"),
      catalog.getString("null"), catalog.getString("top"),
      catalog.getString("bottom")
   };

   static final int assetTimeOps[] = {
      1, 2, 3, 4, 5, 8, 9, 10
   };
   static final int assetTimeopTypes[] = {
      COMPARISON, LIST, COMPARISON, COMPARISON,
      PAIR, NULL, TOPN, TOPN
   };
   static final boolean assetTimeopEqs[] = {
      false, false, true, true, false, false, false, false
   };
   static final boolean assetTimeopSub[] = {
      true, true, true, false, false, false, false, false
   };
   protected static final String assetTimeopStrs[] = {
      catalog.getString("equal to"),
      catalog.getString("one of"),
      catalog.getString("less than"),
      catalog.getString("greater than"),
      catalog.getString("between"),
      catalog.getString("null"),
      catalog.getString("top"),
      catalog.getString("bottom")
   };

   /**
    * Operator set for a top-N-only editor: just top and bottom, both on the TOPN card, with no
    * equal flag.
    */
   private static final int topNOps[] = {
      9, 10
   };
   private static final String topNStrs[] = {
      catalog.getString("top"),
      catalog.getString("bottom")
   };
   private static final int topNopTypes[] = {
      TOPN, TOPN
   };
   private static final boolean topNopEqs[] = {
      false, false
   };
   private static final boolean topNopSub[] = {
      false, false
   };
   private static final boolean boolopSub[] = {
      true, true
   };

   private static final boolean defopSub[] = {
      true, false, true, true, false, true, true, false
   };
   /**
    * Starts as the default set's sub flags; initOps replaces it whenever it picks a set.
    */
   private boolean[] opSub = defopSub;

   public final static String VARIABLE = "Variable";
   /**
    * The three mode lists, each a prefix of the next, which lets ExprTypeMenuButton keep a
    * selection by position when it switches lists.
    */
   private final static String[] limitedExp = { "Value", VARIABLE };
   private final static String[] noSubQuery =
      { "Value", VARIABLE, "Field" };
   private final static String[] fullExps =
      { "Value", VARIABLE, "Field", "Subquery" };
   private TopNPane topNPane;

   private WSContext context;
   private String tableName;
   /**
    * Replaced only by a non-null groupInfo from the constructor.
    */
   private AggregateInfo groupInfo = new AggregateInfo();
   /**
    * When true, initOps offers only top and bottom, and getEditor returns a TopNEditor for every
    * card.
    */
   private boolean topN = false;
   private int opType = OP_NORMAL;
   private DataRef ref;
   private ColumnSelection columns;
   /**
    * User variable names offered by the variable combos; null gives empty lists.
    */
   private String[] vars;
   /**
    * Default mode list for comparison editors; null means all four modes, subject to tableName.
    */
   private String[] express;
}
