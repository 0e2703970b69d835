/*
 * Builds a Swing panel for editing one SQL-style condition on a single column: an is/is-not
 * choice, an operator taken from parallel tables picked by the column type, and a value area whose
 * card (single value, pair, list or none) follows the operator. Each card asks getEditor for
 * type-specific value editors and turns their values into SQL text, which getCondition prefixes
 * with the quoted column name. The reverse path parses condition text with SQLParser, maps its
 * operator back onto the tables, sets the combo boxes, and hands the operand to whichever card the
 * operator change made current. The operator combo's item listener keeps the shown card, currPane
 * and the or-equal check box in step.
 */
package fendato.uql.util.gui;

import fendato.report.ReportLog;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XUtil;
import fendato.uql.util.sql.BiSqlExpr;
import fendato.uql.util.sql.SQLParser;
import fendato.uql.util.sql.SqlExpr;
import fendato.uql.util.sql.UniSqlExpr;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.NumField;
import fendato.widget.DateCombo;
import fendato.widget.DateTimeCombo;
import fendato.widget.TimeCombo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Condition Editor, this editor is used to edit condition as:
 * column operator value.
 */
public class ConditionEditor extends JPanel {
   /**
    * type must be non-null; its type string picks both the operator tables here and, through
    * getEditor, the value editors of every card. Date, time and timeInstant columns use the date
    * tables whatever extend says; otherwise extend adds the match operator to the default set.
    */
   public ConditionEditor(XTypeNode type, boolean extend) {
      this.type = type;
      catalog = Catalog.getCatalog();
      eqCB = new JCheckBox(catalog.getString("or equal to"));

      if(type.getType().equals("timeInstant") || type.getType().equals("date") ||
         type.getType().equals("time")) {
         opStrs = dateopStrs;
         opOps = dateopOps;
         opTypes = dateopTypes;
         opEqs = dateopEqs;
      }
      else {
         if(extend) {
            opStrs = xdefopStrs;
            opOps = xdefopOps;
            opTypes = xdefopTypes;
            opEqs = xdefopEqs;
         }
         else {
            opStrs = defopStrs;
            opOps = defopOps;
            opTypes = defopTypes;
            opEqs = defopEqs;
         }
      }

      // The combo is built from the chosen labels, so its indices line up with opOps, opTypes and
      // opEqs for the rest of the editor's life.
      opCB = new JComboBox<>(opStrs);
      setLayout(new GridBagLayout());

      GridBagConstraints g1 = new GridBagConstraints();
      g1.insets = new Insets(0, 1, 1, 1);
      add(isCB, g1);

      GridBagConstraints g2 = new GridBagConstraints();
      g2.insets = new Insets(0, 1, 1, 1);

      // Boolean columns get no operator combo on screen; it still exists and stays at index 0
      // unless setExpression selects another row, so their condition is normally = or <> with the
      // chosen true or false.
      if(!type.getType().equals("boolean")) {
         add(opCB, g2);
      }

      // The value area takes the rest of the row and all extra space, and spans three rows so the
      // or-equal check box can sit below the operator combo.
      GridBagConstraints g3 = new GridBagConstraints();
      g3.gridwidth = GridBagConstraints.REMAINDER;
      g3.fill = GridBagConstraints.BOTH;
      g3.weighty = 1;
      g3.weightx = 1;
      g3.gridheight = 3;
      // These card names are the ones opListener passes to edLO.show, so they must match its
      // switch.
      edpane.setLayout(edLO);
      edpane.add(comparisonPane = new ComparisonPane(), "comparison");
      edpane.add(pairPane = new PairPane(), "pair");
      edpane.add(listPane = new ListPane(), "list");
      edpane.add(nullPane = new NullPane(), "null");
      add(edpane, g3);

      // Column 1, row 1 places the check box just under the operator combo.
      GridBagConstraints g5 = new GridBagConstraints();
      g5.anchor = GridBagConstraints.NORTH;
      g5.gridx = 1;
      g5.gridy = 1;
      add(eqCB, g5);
      // Index 0 (equal to) is a COMPARISON operator with no or-equal option, so the first card and
      // the hidden check box match the combo's default selection; opListener only reacts to later
      // changes.
      currPane = comparisonPane;
      eqCB.setVisible(false);

      isCB.setFont(bFont);
      opCB.setFont(bFont);
      eqCB.setFont(bFont);

      opCB.addItemListener(opListener);
      eqCB.setName("EuqalTo");
      opCB.setName("OperatorCB");
      isCB.setName("IsCB");
   }

   /**
    * Get condition.
    */
   public String getCondition() {
      // Joins the quoted column name and the current card's text with one space; for example, less
      // than with or equal ticked and 5 in a number editor yields the quoted name followed by <=
      // 5.
      return XUtil.quoteName(type.getName(), false, null) + " " + currPane.getCondition();
   }

   /**
    * Get comparison part.
    */
   public String getComparison() {
      return currPane.getCondition();
   }

   /**
    * Set condition.
    */
   public boolean setCondition(String condition) {
      try {
         // The text is read as UTF-8 bytes and parsed as a search condition; any parse or setting
         // failure is swallowed and reported as false.
         SQLParser parser = new SQLParser(new ByteArrayInputStream(condition.getBytes("UTF-8")));
         return setExpression(parser.search_condition());
      }
      catch(Exception e) {
      }

      return false;
   }

   /**
    * Set expression.
    */
   public boolean setExpression(SqlExpr exp) {
      // Works from the outside in: strips a leading unary not, checks the column, reduces negated
      // and or-equal forms to a base operator plus flags, then writes isCB, opCB and eqCB before
      // the value.
      try {
         String op = exp.getOperator();
         boolean is = false;
         boolean eq = false;

         // A wrapping not flips the is flag and continues with the inner expression, so not (x <
         // 3) is read as x is-not less than 3, which getCondition renders as >= 3.
         if(op.equals("not")) {
            is = !is;
            exp = (SqlExpr) ((UniSqlExpr) exp).getOperand();
            op = exp.getOperator();
         }

         // Only conditions on this column, or on the placeholder this, are accepted.
         if(!exp.getOperand().equals("this") &&
            !exp.getOperand().equals(type.getName())) {
            return false;
         }

         // Forms such as not in or is not null are reduced to in or is null with is flipped; is
         // not null becomes is null, which matches the null row's first entry.
         if(op.startsWith("not ")) {
            op = op.substring(4).trim();
            is = !is;
         }
         else if(op.startsWith("is not ")) {
            op = "is " + op.substring(7).trim();
            is = !is;
         }

         // A trailing = on a multi-character operator becomes the or-equal flag: <= becomes < with
         // eq set and >= becomes >; the single = and <> are left alone, since <> does not end in
         // =.
         if(op.length() > 1 && op.endsWith("=")) {
            eq = true;
            op = op.substring(0, op.length() - 1);
         }

         // The base operator is searched in both columns of opOps, and a match in the second,
         // negated column flips is again. After stripping, >= is found as > in greater than's
         // first column with eq set, not as the negation of less than. An operator found nowhere
         // leaves the combo selection unchanged.
         for(int i = 0; i < opOps.length; i++) {
            if(opOps[i][0].equals(op)) {
               // Changing the selection fires opListener, which swaps currPane, so the value set
               // below goes to the card for this operator; reselecting the same index fires
               // nothing and keeps the current card.
               opCB.setSelectedIndex(i);
               break;
            }
            else if(opOps[i][1].equals(op)) {
               opCB.setSelectedIndex(i);
               is = !is;
               break;
            }
         }

         // Index 0 of isCB is is and index 1 is is not.
         isCB.setSelectedIndex(is ? 1 : 0);
         eqCB.setSelected(eq);

         // Only BiSqlExpr nodes carry a second operand to hand to the card; others leave the
         // card's value untouched.
         if(exp instanceof BiSqlExpr) {
            currPane.setValue(((BiSqlExpr) exp).getOperand2());
         }

         return true;
      }
      catch(Exception e) {
         // Unlike setCondition, failures here are logged before returning false.
         ReportLog.print(e);
         return false;
      }
   }

   /**
    * Contract for value widgets: getValue gives the raw value, getString renders it as SQL literal
    * text, and getString(Object) renders any value the same way, which ListPane uses for its
    * stored items.
    */
   static interface Editor {
      public Object getValue();
      public void setValue(Object value);
      public String getString();
      public String getString(Object value);
      public void addActionListener(ActionListener listener);
   };

   /**
    * One card of the value area; getCondition returns operator and value text without the column
    * name, and setValue takes the parsed second operand.
    */
   static interface ConditionPane {
      public String getCondition();
      public void setValue(Object value);
   };

   /**
    * Card for single-value operators such as =, <, > and like, holding one editor.
    */
   class ComparisonPane extends JPanel implements ConditionPane {
      public ComparisonPane() {
         setLayout(new BorderLayout());
         add((Component) (editor = getEditor()), BorderLayout.NORTH);
      }

      /**
       * The = suffix is added only when the selected row allows it and the box is ticked, so equal
       * to never turns into ==.
       */
      public String getCondition() {
         String condition = null;
         int opIndex = opCB.getSelectedIndex();

         if(isCB.getSelectedIndex() == 0) {
            condition = opOps[opIndex][0];
         }
         else {
            condition = opOps[opIndex][1];
         }

         if(opEqs[opIndex] && eqCB.isSelected()) {
            condition += "=";
         }

         String ed = opStrs[opCB.getSelectedIndex()];

         if(ed.equalsIgnoreCase(catalog.getString("starting with")) &&
            !editor.getValue().toString().endsWith("%")) {
            condition += " " + editor.getString() + "%";
         }
         else {
            condition += " " + editor.getString();
         }

         return condition;
      }

      public void setValue(Object value) {
         // Quotes around a parsed string literal are removed so the editor shows the bare text;
         // TextEditor adds them back when rendering.
         editor.setValue(deQuote(value));
      }

      /**
       * De-quote the value string.
       */
      private Object deQuote(Object value) {
         // Non-strings, such as numbers or dates, pass through unchanged.
         if(!(value instanceof String)) {
            return value;
         }

         String strVal = (String) value;

         // One pair of single quotes is stripped only when something lies between them: 'abc'
         // becomes abc, while '' is returned as is.
         if(strVal.startsWith("'") && strVal.endsWith("'") &&
            strVal.length() > 2) {
            return strVal.substring(1, strVal.length() - 1);
         }

         return value;
      }

      Editor editor;
   };

   /**
    * Card for between: two editors of the column type stacked around an and label.
    */
   class PairPane extends JPanel implements ConditionPane {
      public PairPane() {
         setLayout(new BorderLayout());
         JPanel editPane = new JPanel();
         add(editPane, BorderLayout.NORTH);
         editPane.setLayout(new BoxLayout(editPane, BoxLayout.Y_AXIS));
         editPane.add((Component) (editor1 = getEditor()));
         editPane.add(new JLabel(catalog.getString("and")));
         editPane.add((Component) (editor2 = getEditor()));
      }

      public String getCondition() {
         String condition = null;

         if(isCB.getSelectedIndex() == 0) {
            condition = opOps[opCB.getSelectedIndex()][0];
         }
         else {
            condition = opOps[opCB.getSelectedIndex()][1];
         }

         // Yields for example between 1 and 10, or not between 1 and 10 when isCB is on is not.
         return condition + " " + editor1.getString() + " and " + editor2.getString();
      }

      public void setValue(Object value) {
         // Index 0 of the parsed array goes to the first editor and index 1 to the second; a
         // non-array value is ignored.
         if(value instanceof Object[]) {
            Object values[] = (Object[]) value;
            editor1.setValue(values[0]);
            editor2.setValue(values[1]);
         }
      }

      Editor editor1;
      Editor editor2;
   };

   /**
    * Card for in: one editor to type a value, a list holding the collected values, and Add and
    * Delete buttons beside it.
    */
   class ListPane extends JPanel implements ConditionPane {
      public ListPane() {
         setLayout(new BorderLayout(5, 0));
         JPanel editPane = new JPanel();
         add(editPane, BorderLayout.CENTER);
         editPane.setLayout(new BorderLayout());
         editPane.add((Component) (editor = getEditor()), BorderLayout.NORTH);

         JScrollPane scroll = new JScrollPane(list);
         scroll.setPreferredSize(new Dimension(200, 80));
         editPane.add(scroll, BorderLayout.CENTER);

         JPanel buttonPane = new JPanel();
         buttonPane.setLayout(new BorderLayout());

         JPanel columnPane = new JPanel();
         buttonPane.add(columnPane, BorderLayout.NORTH);
         columnPane.setLayout(new GridLayout(2, 1, 0, 5));
         columnPane.add(addB);
         columnPane.add(deleteB);
         add(buttonPane, BorderLayout.EAST);
         // enable delete button only while an item is selected
         list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
               deleteB.setEnabled(list.getSelectedIndex() >= 0);
            }
         });

         // delete action
         deleteB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               // Indices are removed from the highest down so earlier removals do not shift later
               // ones; with 1 and 3 selected, 3 goes first and 1 still points at the same item.
               int selected[] = list.getSelectedIndices();

               for(int i = selected.length - 1; i >= 0; i--) {
                  listMD.removeElementAt(selected[i]);
               }
            }
         });

         // action listener
         ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               // The raw editor value is stored, not its SQL text, and the editor is cleared;
               // since this listener is also registered on the editor, the editor's own action
               // event adds a value just as the button does.
               listMD.addElement(editor.getValue());
               editor.setValue("");
            }
         };

         addB.addActionListener(l);
         editor.addActionListener(l);

         addB.setFont(bFont);
         deleteB.setFont(bFont);

         list.setName("listpane.list");
         addB.setName("listpane.addB");
         deleteB.setName("listpane.deleteB");
      }

      public String getCondition() {
         String condition = null;

         if(isCB.getSelectedIndex() == 0) {
            condition = opOps[opCB.getSelectedIndex()][0];
         }
         else {
            condition = opOps[opCB.getSelectedIndex()][1];
         }

         // No space precedes the parenthesis, and each item is rendered by the editor's
         // getString(Object): text items a and b give in('a','b'), and an empty list gives in().
         condition += "(";

         for(int i = 0; i < listMD.getSize(); i++) {
            if(i > 0) {
               condition += ",";
            }

            condition += editor.getString(listMD.elementAt(i));
         }

         condition += ")";
         return condition;
      }

      /**
       * Replaces the whole list with the parsed items; non-array values leave it unchanged.
       */
      public void setValue(Object value) {
         if(value instanceof Object[]) {
            Object values[] = (Object[]) value;
            listMD.removeAllElements();

            for(int i = 0; i < values.length; i++) {
               listMD.addElement(values[i]);
            }
         }
      }

      Editor editor;
      DefaultListModel listMD = new DefaultListModel<>();
      JList list = new JList<>(listMD);
      JButton addB = new JButton(catalog.getString("Add"));
      JButton deleteB = new JButton(catalog.getString("Delete"));
   };

   /**
    * Card for null tests: there is no value, so its text is only the operator chosen by isCB, is
    * null or is not null, and setValue ignores its input.
    */
   class NullPane extends JPanel implements ConditionPane {
      public NullPane() {
      }

      public String getCondition() {
         String condition = null;

         if(isCB.getSelectedIndex() == 0) {
            condition = opOps[opCB.getSelectedIndex()][0];
         }
         else {
            condition = opOps[opCB.getSelectedIndex()][1];
         }

         return condition;
      }

      public void setValue(Object value) {
      }
   };

   /**
    * Get editor.
    */
   protected Editor getEditor() {
      // The widget is chosen from the column's type string, and any type not listed here gets a
      // TextEditor. Each call builds a new widget, so every card owns its own editors.
      if(type.getType().equals("float") || type.getType().equals("double")) {
         return new NumberEditor(false);
      }
      else if(type.getType().equals("byte") || type.getType().equals("short") ||
              type.getType().equals("integer") || type.getType().equals("long")) {
         return new NumberEditor(true);
      }
      else if(type.getType().equals("boolean")) {
         return new BooleanEditor();
      }
      else if(type.getType().equals("timeInstant")) {
         return new DateTimeEditor();
      }
      else if(type.getType().equals("date")) {
         return new DateEditor();
      }
      else if(type.getType().equals("time")) {
         return new TimeEditor();
      }

      return new TextEditor();
   }

   class NumberEditor extends NumField implements Editor {
      /**
       * isint is true for byte, short, integer and long columns and false for float and double.
       */
      public NumberEditor(boolean isint) {
         super(10, isint);
         this.isint = isint;
         setName("conditioneditor.numbereditor");
      }

      public Object getValue() {
         // Integer columns yield a Long and float or double columns yield a Double.
         return isint ? (Object) (new Long(longValue())) : new Double(doubleValue());
      }

      public void setValue(Object value) {
         // A null value leaves the previous text in place.
         if(value != null) {
            setText(value.toString());
         }
      }

      public String getString() {
         return getString(getValue());
      }

      public String getString(Object value) {
         // Numbers need no quoting, so the literal is just the value's toString, such as 42 or
         // 3.5.
         return value == null ? "" : value.toString();
      }

      boolean isint = true;
   };

   class BooleanEditor extends JPanel implements Editor {
      /**
       * TRUE sits at index 0 and FALSE at index 1, and getValue is true exactly when index 0 is
       * chosen.
       */
      public BooleanEditor() {
         setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
         cbox.setName("booleaneditor.booleancb");
         add(cbox);
      }

      public Object getValue() {
         return new Boolean(cbox.getSelectedIndex() == 0);
      }

      public void setValue(Object value) {
         // A Boolean, or the text true in any letter case, selects TRUE; every other value, null
         // included, selects FALSE.
         if(value instanceof Boolean) {
            if((Boolean) value) {
               cbox.setSelectedIndex(0);
            }
            else {
               cbox.setSelectedIndex(1);
            }
         }
         else if(value != null && value.toString().equalsIgnoreCase("true")) {
            cbox.setSelectedIndex(0);
         }
         else {
            cbox.setSelectedIndex(1);
         }
      }

      public String getString() {
         return getString(getValue());
      }

      public String getString(Object value) {
         // Renders unquoted true or false; value must be non-null.
         return value.toString();
      }

      public void addActionListener(ActionListener evt) {
         cbox.addActionListener(evt);
      }

      private JComboBox cbox = new JComboBox<>(new Object[] {Boolean.TRUE, Boolean.FALSE});
   };

   class TextEditor extends JTextField implements Editor {
      /**
       * Free-text editor whose value is rendered as an SQL string literal.
       */
      public TextEditor() {
         setName("conditioneditor.texteditor");
      }

      public Object getValue() {
         return getText();
      }

      public void setValue(Object value) {
         setText(value == null ? "" : value.toString());
      }

      public String getString() {
         return getString(getValue());
      }

      public String getString(Object value) {
         // variable?
         if((value != null) && value.toString().startsWith("$(") &&
            value.toString().endsWith(")")) {
            // Text such as $(p1) is returned as typed, without quotes, so it stays a variable
            // reference.
            return value.toString();
         }

         // A null value renders as the empty literal ''.
         String str = value == null ? "" : value.toString();

         // Quotes are added, with each single quote inside doubled, unless the text is already
         // wrapped in a pair of single or double quotes. For example, abc becomes 'abc' and O'Brien
         // becomes 'O''Brien', while 'abc' is left as it is.
         if(!(str.length() > 1 && (str.startsWith("'") && str.endsWith("'") ||
            str.startsWith("\"") && str.endsWith("\""))))
         {
            str = "'" + str.replace("'", "''") + "'";
         }

         return str;
      }
   };

   class DateEditor extends DateCombo implements Editor {
      /**
       * Date column editor; plain text is parsed and output is formatted with the shared dateFmt,
       * so getString produces the form setValue reads back.
       */
      public DateEditor() {
         setName("conditioneditor.dateeditor");
      }

      public Object getValue() {
         return getDate();
      }

      public void setValue(Object value) {
         // A Date is used directly, text in to_date(value, format) form is read with its own
         // format, and other text goes through dateFmt. Parse failures are ignored and the
         // previous date remains; value must be non-null because it is converted with toString.
         if(value instanceof Date) {
            setDate((Date) value);
         }
         else if(value.toString().startsWith("to_date(")) {
            try {
               setDate(parseToDate(value.toString()));
            }
            catch(Exception e) {
            }
         }
         else {
            try {
               setDate(dateFmt.parse(value.toString()));
            }
            catch(Exception e) {
            }
         }
      }

      public String getString() {
         return getString(getValue());
      }

      public String getString(Object value) {
         // value must be a Date; getString() passes the combo's current date.
         return dateFmt.format((Date) value);
      }
   };

   class TimeEditor extends TimeCombo implements Editor {
      /**
       * Time column editor with the same conversions as DateEditor, using timeFmt.
       */
      public TimeEditor() {
         setName("conditioneditor.timeeditor");
      }

      public Object getValue() {
         return getDate();
      }

      public void setValue(Object value) {
         if(value instanceof Date) {
            setDate((Date) value);
         }
         else if(value.toString().startsWith("to_date(")) {
            try {
               setDate(parseToDate(value.toString()));
            }
            catch(Exception e) {
            }
         }
         else {
            try {
               setDate(timeFmt.parse(value.toString()));
            }
            catch(Exception e) {
            }
         }
      }

      public String getString() {
         return getString(getValue());
      }

      public String getString(Object value) {
         return timeFmt.format((Date) value);
      }
   };

   class DateTimeEditor extends DateTimeCombo implements Editor {
      /**
       * timeInstant column editor with the same conversions as DateEditor, using dateTimeFmt.
       */
      public DateTimeEditor() {
         setName("conditioneditor.datetimeeditor");
      }

      public Object getValue() {
         return getDate();
      }

      public void setValue(Object value) {
         if(value instanceof Date) {
            setDate((Date) value);
         }
         else if(value.toString().startsWith("to_date(")) {
            try {
               setDate(parseToDate(value.toString()));
            }
            catch(Exception e) {
            }
         }
         else {
            try {
               setDate(dateTimeFmt.parse(value.toString()));
            }
            catch(Exception e) {
            }
         }
      }

      public String getString() {
         return getString(getValue());
      }

      public String getString(Object value) {
         return dateTimeFmt.format((Date) value);
      }
   };

   /**
    * Parse to_date([something], [time format string]) string.
    */
   private Date parseToDate(String str) throws Exception {
      // Drops the to_date( prefix and the last character, taken as the closing parenthesis, then
      // splits at the first comma: the text before it is the value and the text after it is a
      // pattern passed to Tool.createDateFormat. With no comma, or one at position 0, null is
      // returned.
      str = str.substring("to_date(".length(), str.length() - 1);
      int comma = str.indexOf(",");

      if(comma > 0) {
         String val = str.substring(0, comma).trim();
         return Tool.createDateFormat(str.substring(comma + 1).trim()).parse(val);
      }

      return null;
   }

   /**
    * The selected row's opTypes entry picks both the card shown and currPane, which getCondition
    * and setExpression read. For example, between at index 4 is PAIR, so the pair card appears and
    * eqCB hides because its opEqs entry is false.
    */
   ItemListener opListener = new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            int index = opCB.getSelectedIndex();

            switch(opTypes[index]) {
            case COMPARISON:
               edLO.show(edpane, "comparison");
               currPane = comparisonPane;
               break;
            case PAIR:
               edLO.show(edpane, "pair");
               currPane = pairPane;
               break;
            case LIST:
               edLO.show(edpane, "list");
               currPane = listPane;
               break;
            case NULL:
               edLO.show(edpane, "null");
               currPane = nullPane;
               break;
            }

            eqCB.setVisible(opEqs[index]);
         }
   };

   /**
    * catalog comes before the label arrays because instance initializers run in text order and
    * each array reads it.
    */
   Catalog catalog = Catalog.getCatalog();
   /**
    * Within one set, labels, operator pairs, types and or-equal flags are parallel: index i in
    * each describes the same operator, so all four must keep the same length and order.
    */
   final String defopStrs[] = {
      catalog.getString("equal to"), catalog.getString("one of"),
      catalog.getString("less than"), catalog.getString("greater than"), catalog.getString("between"),
      catalog.getString("null"), catalog.getString("like")
   };
   final String xdefopStrs[] = {
      catalog.getString("equal to"), catalog.getString("one of"),
      catalog.getString("less than"), catalog.getString("greater than"), catalog.getString("between"),
      catalog.getString("null"), catalog.getString("like"), catalog.getString("match")
   };
   final String dateopStrs[] = {
      catalog.getString("equal to"), catalog.getString("one of"),
      catalog.getString("less than"), catalog.getString("greater than"), catalog.getString("between"),
      catalog.getString("null")
   };
   final String isStrs[] = {
      catalog.getString("is"), catalog.getString("is not")
   };

   /**
    * Each pair is an operator and its negation as SQL text; the negation of < is >= and of > is
    * <=, so is not less than means greater than or equal.
    */
   static final String defopOps[][] = {
      {"=", "<>"}, {"in", "not in"},
      {"<", ">="}, {">", "<="}, {"between", "not between"},
      {"is null", "is not null"}, {"like", "not like"}
   };
   /**
    * Card kinds stored in the type tables and switched on by opListener.
    */
   static final int COMPARISON = 1, PAIR = 2, LIST = 3, NULL = 4;
   static final int defopTypes[] =
      {COMPARISON, LIST, COMPARISON, COMPARISON, PAIR, NULL, COMPARISON};
   /**
    * Only less than and greater than accept the or-equal box.
    */
   static final boolean defopEqs[] = {false, false, true, true, false, false, false};
   /**
    * Default set plus match, used when extend is true for non-date columns.
    */
   static final String xdefopOps[][] = {
      {"=", "<>"}, {"in", "not in"},
      {"<", ">="}, {">", "<="}, {"between", "not between"},
      {"is null", "is not null"}, {"like", "not like"}, {"match", "not match"}
   };
   static final int xdefopTypes[] =
      {COMPARISON, LIST, COMPARISON, COMPARISON, PAIR, NULL, COMPARISON, COMPARISON};
   static final boolean xdefopEqs[] = {
      false, false, true, true, false, false, false, false
   };
   /**
    * Date set has no like or match rows.
    */
   static final String dateopOps[][] = {
      {"=", "<>"}, {"in", "not in"},
      {"<", ">="}, {">", "<="}, {"between", "not between"}, {"is null", "is not null"}
   };
   static final int dateopTypes[] =
      {COMPARISON, LIST, COMPARISON, COMPARISON, PAIR, NULL};
   static final boolean dateopEqs[] = {false, false, true, true, false, false};

   /**
    * Defaults, replaced in the constructor by the set chosen for the column type.
    */
   private String[] opStrs = defopStrs;
   private String[][] opOps = defopOps;
   private int[] opTypes = defopTypes;
   private boolean[] opEqs = defopEqs;

   private XTypeNode type;
   /**
    * Every card picks the first or second column of opOps from this combo's index.
    */
   private JComboBox isCB = new JComboBox<>(isStrs);
   private JComboBox opCB;
   private JCheckBox eqCB = null;

   // editor pane
   private JPanel edpane = new JPanel();
   private CardLayout edLO = new CardLayout();
   private ComparisonPane comparisonPane;
   private PairPane pairPane;
   private ListPane listPane;
   private NullPane nullPane;
   /**
    * Card whose text getCondition returns; starts as comparisonPane and is switched only by
    * opListener.
    */
   private ConditionPane currPane;

   /**
    * Shared formats built once through Tool.createDateFormat and used by the time, date and
    * timeInstant editors for both parsing and display.
    */
   static final DateFormat timeFmt = Tool.createDateFormat("{'d' ''HH:mm:ss''}");
   static final DateFormat dateFmt = Tool.createDateFormat("{'d' ''yyyy-MM-dd''}");
   static final DateFormat dateTimeFmt = Tool.createDateFormat("{'d' ''yyyy-MM-dd HH:mm:ss''}");
   /**
    * Small 9-point font for the combos, check box and list buttons.
    */
   static final Font bFont = new Font("Dialog", Font.PLAIN, 9);
}
