/*
 * Edits the output settings of a text data source: the data and header delimiters or fixed widths,
 * plus a selection grid. In that grid each column is one output column, with rows for the select
 * flag, alias, type, format and, for fixed-length data, a width. setDataSource loads the current
 * request's TextOutput through setOutput, which fills the controls and calls
 * populateSelectionTable with the commit listeners detached. Delimiter and checkbox listeners then
 * write straight into output, while grid changes go through selectTbListener into updateQuery,
 * which verifies the aliases and rebuilds the XSelection, selected indices and widths. getOutput
 * commits pending edits before it returns output. The import button reads a first line from a file
 * or from the source location and turns each header field into a column.
 */
package fendato.uql.text.gui;

import fendato.grid.Grid;
import fendato.grid.MultiSheet;
import fendato.grid.editor.BooleanEditor;
import fendato.grid.editor.ComboEditor;
import fendato.grid.editor.IntegerEditor;
import fendato.grid.editor.TextFieldEditor;
import fendato.grid.event.GridModelEvent;
import fendato.grid.event.GridModelListener;
import fendato.grid.model.DefaultGridModel;
import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.builder.PropertyPane;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XTypeNode;
import fendato.uql.text.TextDataSource;
import fendato.uql.text.TextHandler;
import fendato.uql.text.TextOutput;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Controls and listeners are field initialisers, so they all exist before the constructor body
 * wires them together. Grid rows 0 to 4 (Select, Alias, Type, Format, Length) mean the same thing
 * in every method below.
 */
public class TextDataSourceOutputProperty extends PropertyPane {
   public TextDataSourceOutputProperty() {
      catalog = Catalog.getCatalog();
      setLayout(new BorderLayout(5, 5));
      JPanel headerP = new JPanel();
      GridBagLayout g;
      headerP.setLayout(g = new GridBagLayout());
      headerP.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
         catalog.getString("Header Options")));
      GridBagConstraints gc = new GridBagConstraints();
      gc.gridx = 0;
      gc.gridy = 0;
      gc.insets = new Insets(5, 5, 5, 5);
      gc.anchor = GridBagConstraints.WEST;
      // The first cell goes through setConstraints and the rest through add with constraints. Both
      // copy the current GridBagConstraints, so later changes to gc only affect components added
      // afterwards.
      g.setConstraints(headerCB, gc);
      headerP.add(headerCB);
      gc.gridy = 1;
      gc.gridx = 0;
      headerP.add(headerFixedCB, gc);
      gc.gridx = 1;
      headerP.add(headerLengthIE, gc);
      gc.gridx = 2;
      headerP.add(headerDelim, gc);
      gc.gridx = 3;
      // A zero left inset keeps the delimiter field against its label; the normal insets are
      // restored for the next cell.
      gc.insets = new Insets(5, 0, 5, 5);
      headerP.add(headerDelimTF, gc);
      gc.gridx = 4;
      gc.insets = new Insets(5, 5, 5, 5);
      headerP.add(headerTabCB, gc);
      gc.gridx = 5;
      // Weight on the last cell takes the spare width, so the west-anchored row stays packed to
      // the left.
      gc.weightx = 1.0;
      headerP.add(importB, gc);

      JPanel textOptionsPane = new JPanel();
      textOptionsPane.setLayout(new GridBagLayout());
      textOptionsPane.setBorder(new TitledBorder(new EtchedBorder(
         EtchedBorder.RAISED), catalog.getString("Text Options")));

      GridBagConstraints gb = new GridBagConstraints();
      gb.anchor = GridBagConstraints.WEST;
      gb.insets = new Insets(5, 5, 5, 5);
      gb.gridx = 0;
      gb.gridy = 1;
      gb.gridwidth = 2;
      textOptionsPane.add(fixedCB, gb);
      gb.gridx = 2;
      gb.gridwidth = 1;
      textOptionsPane.add(textDelim, gb);
      gb.gridx = 3;
      gb.insets = new Insets(5, 0, 5, 5);
      textOptionsPane.add(delimTF, gb);
      gb.gridx = 4;
      gb.weightx = 1.0;
      textOptionsPane.add(tabCB, gb);

      JPanel northPane = new JPanel();
      northPane.setLayout(new BorderLayout(5, 5));
      northPane.add(headerP, BorderLayout.NORTH);
      northPane.add(textOptionsPane, BorderLayout.SOUTH);
      add(northPane, BorderLayout.NORTH);
      JPanel selectTbPane = new JPanel();
      selectTbPane.setLayout(new BorderLayout(5, 5));
      add(selectTbPane, BorderLayout.CENTER);
      // Only the Selection sheet is added, and isAliasDefined and isAliasDuplicated compare the
      // current tab against this same catalog label.
      tables.add(selectTb, catalog.getString("Selection"));
      tables.toFront(0);
      selectTbPane.add(tables, BorderLayout.CENTER);

      JPanel buttonsP = new JPanel();
      buttonsP.setLayout(new BorderLayout());
      selectTbPane.add(buttonsP, BorderLayout.NORTH);
      JPanel left = new JPanel();
      left.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
      left.add(addB);
      left.add(removeB);

      buttonsP.add(left, BorderLayout.WEST);

      headerCB.setName("FirstRowAsHeader");
      headerFixedCB.setName("FixedLengthHeader");
      headerLengthIE.setName("HeaderLength");
      headerDelimTF.setName("HeaderDelimiter");
      headerTabCB.setName("HeaderTab");
      importB.setName("ImportHeader");
      fixedCB.setName("FixedLengthData");
      delimTF.setName("Delimiter");
      tabCB.setName("Tab");
      tables.setName("Tables");
      selectTb.setName("Selection");
      addB.setName("InsertColumn");
      removeB.setName("DeleteColumn");
      typeCombo.setName("TypeCombo");
      dateCombo.setName("TextDateCombo");
      timeCombo.setName("TextTimeCombo");
      timeInstantCombo.setName("TextTimeInstantCombo");
      integerCombo.setName("TextIntegerCombo");
      decimalCombo.setName("TextDecimalCombo");

      // One header row and one header column; populateSelectionTable writes the row labels into
      // column -1.
      model.setHeaderRowCount(1);
      model.setHeaderColCount(1);
      // Whole columns are selectable but rows are not, which matches addListener and
      // removeListener working on selected columns.
      selectTb.setRowSelectable(false);
      selectTb.setColSelectable(true);
      selectTb.setFillLastCol(false);
      selectTb.setReorderable(0);
      selectTb.setMinColWidth(-99, 100);
      selectTb.setMinColWidth(-1, 50);

      // Grid model changes reach selectTbListener, which commits. Delimiter and checkbox changes
      // update output directly or only recompute enabling.
      delimTF.getDocument().addDocumentListener(delimListener);
      tabCB.addItemListener(tabListener);
      selectTb.addItemListener(selListener);
      selectTb.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            valueChanged();
         }
      });
      addB.addActionListener(addListener);
      removeB.addActionListener(removeListener);
      importB.addActionListener(importListener);
      model.addGridModelListener(selectTbListener);
      headerCB.addItemListener(headerListener);
      fixedCB.addItemListener(fixedListener);
      headerFixedCB.addItemListener(headerFixedListener);
      headerTabCB.addItemListener(headerTabListener);
      headerDelimTF.getDocument().addDocumentListener(headerDelimListener);
      headerLengthIE.addItemListener(headerLengthListener);

      // The format combos accept typed patterns as well as the listed ones, and each renderer
      // shows a sample value instead of the raw pattern.
      decimalCombo.setEditable(true);
      decimalCombo.setRenderer(new DecimalCellRenderer());
      integerCombo.setEditable(true);
      integerCombo.setRenderer(new IntegerCellRenderer());
      dateCombo.setEditable(true);
      dateCombo.setRenderer(new DateCellRenderer());
      timeCombo.setEditable(true);
      timeCombo.setRenderer(new DateCellRenderer());
      timeInstantCombo.setEditable(true);
      timeInstantCombo.setRenderer(new DateCellRenderer());
      // When a Type cell changes, the Format-row editor of the edited column is swapped to suit
      // the new type, using the same type-to-editor mapping as initSelectTableModel. With no
      // selected column, the column of the last focused cell is used. The existing Format value is
      // kept.
      typeCombo.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            int column = selectTb.getSelectedCol();
            if(column < 0) {
               column = (int) selectTb.getLastFocus().getX();
            }

            String type = (String) typeCombo.getSelectedItem();
            if("integer".equals(type) || "short".equals(type) || "byte".equals(
               type) || "long".equals(type)) {
               selectTb.setEditor(3, column, integerCombo);
            }
            else if("float".equals(type) || "double".equals(type)) {
               selectTb.setEditor(3, column, decimalCombo);
            }
            else if("date".equals(type)) {
               selectTb.setEditor(3, column, dateCombo);
            }
            else if("time".equals(type)) {
               selectTb.setEditor(3, column, timeCombo);
            }
            else if("timeInstant".equals(type)) {
               selectTb.setEditor(3, column, timeInstantCombo);
            }
            else {
               selectTb.setEditor(3, column, formatTextEditor);
            }
         }
      });

      // Clicking or pressing in any cell editor or in the header length field disables Delete
      // Column until the next setEnabled call re-evaluates it.
      MouseListener mouseLsn = new MouseListener() {
         public void mouseClicked(MouseEvent e) {
            removeB.setEnabled(false);
         }

         public void mousePressed(MouseEvent e) {
            removeB.setEnabled(false);
         }

         public void mouseReleased(MouseEvent e) {
            removeB.setEnabled(false);
         }

         public void mouseEntered(MouseEvent e) {
         }

         public void mouseExited(MouseEvent e) {
         }
      };

      typeCombo.addMouseListener(mouseLsn);
      integerCombo.addMouseListener(mouseLsn);
      decimalCombo.addMouseListener(mouseLsn);
      dateCombo.addMouseListener(mouseLsn);
      timeCombo.addMouseListener(mouseLsn);
      timeInstantCombo.addMouseListener(mouseLsn);
      formatTextEditor.addMouseListener(mouseLsn);
      headerLengthIE.addMouseListener(mouseLsn);
      textEditor.addMouseListener(mouseLsn);
      integerEditor.addMouseListener(mouseLsn);
      // Applies the dependency rules once, while every checkbox is still cleared.
      setEnabled();
   }

   /**
    * Commits pending edits with prompts first. Output is returned even when verification fails and
    * nothing was committed, and it is null until setOutput has found a type.
    */
   public TextOutput getOutput() {
      if(isValueChanged()) {
         updateQuery();
      }

      return output;
   }

   /**
    * The request name is kept for the import encoding and parameters. Nothing else changes when
    * xds is unset or the request has no output type; output then keeps its previous value.
    */
   public void setOutput(String source) {
      this.request = source;

      if(xds != null) {
         XTypeNode type = xds.getRequestOutputType(source);

         if(type != null) {
            output = (TextOutput) type;

            synchronized(getTreeLock()) {
               // Detaching selectTbListener and fixedListener keeps the refill from committing
               // back through updateQuery. It also stops fixedListener from adding or dropping the
               // Length row before populateSelectionTable builds it. The other listeners stay
               // attached and may write the same values back into output.
               model.removeGridModelListener(selectTbListener);
               fixedCB.removeItemListener(fixedListener);

               String delimiter = output.getDelimiter();

               // Only a delimiter of exactly one tab character checks the Tab box; any other value
               // goes into the text field. Example: a tab leaves delimTF as it was, while ";"
               // clears Tab and shows ";".
               if(delimiter.length() == 1 && delimiter.charAt(0) == '\t') {
                  tabCB.setSelected(true);
               }
               else {
                  tabCB.setSelected(false);
                  delimTF.setText(delimiter);
               }

               headerCB.setSelected(output.isFirstHeaderRow());
               headerFixedCB.setSelected(output.isHeaderFixed());
               headerLengthIE.setCurrent(output.getHeaderFixedLength());

               String hdelim = output.getHeaderDelimiter();

               if(hdelim.length() == 1 && hdelim.charAt(0) == '\t') {
                  headerTabCB.setSelected(true);
               }
               else {
                  headerTabCB.setSelected(false);
                  headerDelimTF.setText(hdelim);
               }

               // fixedCB must be set before populateSelectionTable, which reads it to decide
               // whether to fill the Length row.
               fixedCB.setSelected(output.isLengthFixed());
               populateSelectionTable();
               fixedCB.addItemListener(fixedListener);
               model.addGridModelListener(selectTbListener);
               setEnabled();
            }
         }
      }
   }

   public TextDataSource getDataSource() {
      return xds;
   }

   /**
    * data must be non-null; the grid is only reloaded when the source has a current request name.
    */
   public void setDataSource(TextDataSource data) {
      xds = data;

      if(xds.getCurrentRequestName() != null) {
         setOutput(xds.getCurrentRequestName());
      }
   }

   public void setValueChangedState(boolean valueChanged) {
      super.setValueChanged(valueChanged);
   }

   /**
    * Returns true at once when a sheet other than Selection is current. Otherwise it returns false
    * when there are no columns or when any Alias cell is null or empty. Text still in the alias
    * editor is first written into its column, so it counts.
    */
   private boolean isAliasDefined() {
      // only the selection tab is checked
      String currentTab = tables.getCurrentTab();
      if(currentTab != null && !currentTab.equals(catalog.getString("Selection"))) {
         return true;
      }

      int colCount = selectTb.getColCount();

      if(colCount == 0) {
         return false;
      }

      if(!textEditor.getText().equals("")) {
         model.setObject(1, textEditor.getCol(), textEditor.getText());
      }

      for(int i = 0; i < colCount; i++) {
         String alias = (String) selectTb.getObject(1, i);

         if(alias == null || alias.length() == 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Check if alias has duplicated.
    */
   private boolean isAliasDuplicated() {
      // only the selection tab is checked
      String currentTab = tables.getCurrentTab();

      if(currentTab != null && !currentTab.equals(catalog.getString("Selection"))) {
         return true;
      }

      // Zero columns give false here as well.
      int colCount = selectTb.getColCount();

      if(colCount == 0) {
         return false;
      }

      if(!textEditor.getText().equals("")) {
         model.setObject(1, textEditor.getCol(), textEditor.getText());
      }

      // Returns false at the first repeated alias and true otherwise, skipping empty aliases.
      // Example: aliases a, b, a give false at column 2.
      Hashtable aliasTable = new Hashtable();

      for(int i = 0; i < colCount; i++) {
         String alias = (String) selectTb.getObject(1, i);

         if(alias == null || alias.length() == 0) {
            continue;
         }

         if(aliasTable.get(alias) == null) {
            aliasTable.put(alias, alias);
         }
         else {
            return false;
         }
      }

      return true;
   }

   /**
    * Return true if property value is correct, otherwise return false.
    * @param prompt whether prompt user while error occur.
    */
   public boolean verify(boolean prompt) {
      // Presence is checked before uniqueness, so at most one message appears; prompt only
      // controls whether dialogs are shown.
      if(!isAliasDefined()) {
         if(prompt) {
            GuiTool.showMessageDialog(this,
               catalog.getString("designer.qb.common.aliasDefinedForAll"));
         }

         return false;
      }
      else if(!isAliasDuplicated()) {
         if(prompt) {
            GuiTool.showMessageDialog(this,
               catalog.getString("designer.qb.common.aliasDuplicated"));
         }

         return false;
      }

      return true;
   }

   /**
    * Commits with error dialogs enabled.
    */
   public boolean updateQuery() {
      return updateQuery(true);
   }

   public boolean updateQuery(boolean prompt) {
      // Detached so that model events raised while committing do not re-enter this method through
      // selectTbListener. It is re-added before this method returns.
      model.removeGridModelListener(selectTbListener);

      // before committing to a selection, make sure that the values are valid
      if(!verify(prompt)) {
         model.addGridModelListener(selectTbListener);
         return false;
      }

      Vector selectedColVector = new Vector();
      Vector lengthVector = new Vector();

      XSelection table = null;

      // Closes any open cell editor before the cells are read.
      selectTb.popdownEditor();

      // table stays null when there are no columns; the loop then does nothing and output receives
      // a null spec.
      if(selectTb.getColCount() > 0) {
         table = new XSelection();
      }

      for(int i = 0; i < selectTb.getColCount(); i++) {
         // Internal names are positional (column0, column1, ...), so conversions are keyed by
         // position and the alias is stored separately. An empty alias is stored as null.
         String cname = "column" + i;

         table.addColumn(cname);
         String txt = (String) selectTb.getObject(1, i);
         table.setAlias(i, txt != null && txt.length() > 0 ? txt : null);
         txt = (String) selectTb.getObject(2, i);

         // A conversion is set only for a non-empty Type; the Format cell may be null.
         if(txt != null && txt.length() > 0) {
            table.setConversion(cname, txt, (String) selectTb.getObject(3, i));
         }

         // check if the select box is checked
         Boolean cb = (Boolean) selectTb.getObject(0, i);

         if(cb != null && cb.booleanValue()) {
            selectedColVector.addElement(new Integer(i));
         }

         // Widths are collected for every column, selected or not, but only while fixed-length
         // data is on; otherwise lengths ends up empty.
         if(fixedCB.isSelected()) {
            lengthVector.add((Integer) selectTb.getObject(4, i));
         }
      }

      int[] selectedIndices = new int[selectedColVector.size()];

      for(int i = 0; i < selectedIndices.length; i++) {
         selectedIndices[i] = ((Integer) selectedColVector.elementAt(i)).intValue();
      }

      int[] lengths = new int[lengthVector.size()];

      for(int i = 0; i < lengthVector.size(); i++) {
         Integer lengthObj = (Integer) lengthVector.elementAt(i);
         // An empty Length cell becomes DEF_LENGTH: widths 5, empty and 8 give {5, 10, 8}.
         lengths[i] = (lengthObj == null) ? DEF_LENGTH : lengthObj.intValue();
      }

      output.setHeaderFixed(headerFixedCB.isSelected());
      output.setHeaderFixedLength((Integer) headerLengthIE.getCellEditorValue());
      output.setTableSpec(table);
      output.setSelectedCols(selectedIndices);
      output.setFixedLengths(lengths);
      output.setLengthFixed(fixedCB.isSelected());
      valueChanged();

      model.addGridModelListener(selectTbListener);

      return true;
   }

   /**
    * Rebuilds the grid from output. Each XSelection column becomes one grid column. Rows 1 to 3
    * come from the alias and from the type and format looked up by internal column name, and row 4
    * from the stored widths. Does nothing while output is unset.
    */
   protected void populateSelectionTable() {
      if(output == null) {
         return;
      }

      model.removeGridModelListener(selectTbListener);

      XSelection table = output.getTableSpec();

      int tabLen = table != null ? table.getColumnCount() : 0;
      model.setColCount(tabLen);
      // The row count follows output.isLengthFixed(), while the Length label and values follow
      // fixedCB. setOutput sets fixedCB from the same flag first, so the two agree.
      model.setRowCount(output.isLengthFixed() ? 5 : 4);
      model.setObject(0, -1, catalog.getString("Select"));
      model.setObject(1, -1, catalog.getString("Alias"));
      model.setObject(2, -1, catalog.getString("Type"));
      model.setObject(3, -1, catalog.getString("Format"));

      if(fixedCB.isSelected()) {
         model.setObject(4, -1, catalog.getString("Length"));
      }

      for(int j = 0; j < tabLen; j++) {
         String feature = table.getColumn(j);
         model.setObject(1, j, table.getAlias(j) == null ? "" : table.getAlias(j));
         model.setObject(2, j, table.getType(feature));
         model.setObject(3, j, table.getFormat(feature));

         if(fixedCB.isSelected()) {
            // With no stored widths every column gets DEF_LENGTH; otherwise the stored array is
            // read at each index up to tabLen - 1.
            model.setObject(4, j,
               new Integer(output.getFixedLengths() == null
               ? DEF_LENGTH
               : output.getFixedLengths()[j]));
         }
      }

      int[] selectedCols = output.getSelectedCols();

      // All Select cells are cleared, then the listed indices are checked, ignoring any at or past
      // the column count. Example: 3 columns with {0, 4} check only column 0. Null indices leave
      // the Select row unwritten.
      if(selectedCols != null) {
         for(int j = 0; j < tabLen; j++) {
            model.setObject(0, j, Boolean.FALSE);
         }

         for(int j = 0; j < selectedCols.length; j++) {
            if(selectedCols[j] < tabLen) {
               model.setObject(0, selectedCols[j], Boolean.TRUE);
            }
         }
      }

      // Editors are reattached after the model is filled, because each Format editor depends on
      // that column's Type.
      initSelectTableModel(model);
      model.addGridModelListener(selectTbListener);
      setEnabled();
   }

   /**
    * Installs per-cell editors: a checkbox for Select, text for Alias, the type combo for Type,
    * and an integer editor for Length when fixed-length data is on. The Format editor depends on
    * the Type: integer, short, byte and long get integer patterns; float and double get decimal
    * patterns; date, time and timeInstant get their own lists. Any other type, including empty or
    * null, gets free text.
    */
   private void initSelectTableModel(DefaultGridModel model) {
      selectTb.setModel(model);
      selectTb.setRenderer(0, -99, new BooleanEditor());
      selectTb.setEditor(0, -99, new BooleanEditor());
      selectTb.setAlignment(0, -99, 2);
      // Clears leftover text so that isAliasDefined does not write a stale alias into a column.
      textEditor.setText("");
      selectTb.setEditor(1, -99, textEditor);
      selectTb.setEditor(2, -99, typeCombo);

      for(int i = 0; i < selectTb.getColCount(); i++) {
         String type = (String) selectTb.getObject(2, i);
         if("integer".equals(type) || "short".equals(type) ||
            "byte".equals(type) || "long".equals(type))
         {
            selectTb.setEditor(3, i, integerCombo);
         }
         else if("float".equals(type) || "double".equals(type)) {
            selectTb.setEditor(3, i, decimalCombo);
         }
         else if("date".equals(type)) {
            selectTb.setEditor(3, i, dateCombo);
         }
         else if("time".equals(type)) {
            selectTb.setEditor(3, i, timeCombo);
         }
         else if("timeInstant".equals(type)) {
            selectTb.setEditor(3, i, timeInstantCombo);
         }
         else {
            formatTextEditor.setText("");
            selectTb.setEditor(3, i,
                              formatTextEditor);
         }
      }

      if(fixedCB.isSelected()) {
         selectTb.setEditor(4, -99, integerEditor);
      }
   }

   /**
    * Enable/disable all components.
    */
   @Override
   public void setEnabled(boolean enabled) {
      headerCB.setEnabled(enabled);
      fixedCB.setEnabled(enabled);
      addB.setEnabled(enabled);
      selectTb.setEnabled(enabled);
      headerFixedCB.setEnabled(enabled);
      headerTabCB.setEnabled(enabled);
      headerDelimTF.setEnabled(enabled);
      headerDelim.setEnabled(enabled);
      headerLengthIE.setEnabled(enabled);
      removeB.setEnabled(enabled);
      delimTF.setEnabled(enabled);
      textDelim.setEnabled(enabled);
      tabCB.setEnabled(enabled);
      importB.setEnabled(enabled);

      // Disabling turns every control off. Enabling turns them all on, then the private setEnabled
      // switches off those whose conditions are not met.
      if(enabled == true) {
         setEnabled();
      }
   }

   /**
    * Enable/disable components depending on their values.
    */
   private void setEnabled() {
      // Header controls need First Row as Header. The width field also needs Fixed Length Header,
      // while the header delimiter label and Tab need it off. The header delimiter field
      // additionally needs Header Tab off.
      headerFixedCB.setEnabled(headerCB.isSelected());
      importB.setEnabled(headerCB.isSelected());
      headerTabCB.setEnabled(!headerFixedCB.isSelected() && headerCB.isSelected());
      headerDelimTF.setEnabled(!headerFixedCB.isSelected() && !headerTabCB.isSelected() &&
                               headerCB.isSelected());
      headerDelim.setEnabled(!headerFixedCB.isSelected() && headerCB.isSelected());
      headerLengthIE.setEnabled(headerFixedCB.isSelected() && headerCB.isSelected());

      // Inserting and deleting columns is allowed only when the first row is not a header, and
      // deleting also needs a selected column. The data delimiter field needs both Tab and
      // fixed-length data off.
      removeB.setEnabled(!headerCB.isSelected() && selectTb.getSelectedCol() >= 0);
      addB.setEnabled(!headerCB.isSelected());
      delimTF.setEnabled(!tabCB.isSelected() && !fixedCB.isSelected());
      textDelim.setEnabled(!fixedCB.isSelected());
      tabCB.setEnabled(!fixedCB.isSelected());
   }

   /**
    * Inserts one column before the selected column, or appends one when none is selected. The new
    * column is checked, aliased Column[index] and, for fixed-length data, given DEF_LENGTH.
    * Example: 3 columns with nothing selected add column 3 aliased Column[3].
    */
   ActionListener addListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         int col = selectTb.getSelectedCol();

         if(col < 0) {
            col = selectTb.getColCount();
         }

         model.insertCol(col, 1);
         model.setObject(0, col, Boolean.TRUE);
         model.setObject(1, col, "Column[" + col + "]");

         if(fixedCB.isSelected()) {
            model.setObject(4, col, new Integer(DEF_LENGTH));
         }
      }
   };

   /**
    * Sorts the selected indices and removes from the highest down, so earlier removals do not
    * shift indices still to go: {3, 1} removes 3, then 1.
    */
   ActionListener removeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         int[] cols = selectTb.getSelectedCols();

         if(cols == null || cols.length == 0) {
            return;
         }

         selectTb.clearSelection();
         Arrays.sort(cols);

         for(int i = cols.length - 1; i >= 0; i--) {
            model.removeCol(cols[i], 1);
         }

         setEnabled();
      }
   };

   /**
    * Yes reads from the source location, No opens a file chooser and Cancel stops. A null stream
    * from the location shows a connection error. A null stream from the chooser just returns,
    * since cancel or errors were handled there.
    */
   ActionListener importListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         BufferedReader br = null;
         InputStream input = null;
         int res = GuiTool.showConfirmDialog(TextDataSourceOutputProperty.this,
            catalog.getString(
               "designer.qb.textProp.importFirstHeader"), catalog.getString("Confirm"), JOptionPane.YES_NO_CANCEL_OPTION);

         if(res == JOptionPane.NO_OPTION) {
            input = getFileInputStream();
         }
         else if(res == JOptionPane.YES_OPTION) {
            input = getURLInputStream();

            if(input == null) {
               GuiTool.showMessageDialog(TextDataSourceOutputProperty.this,
                  catalog.getString("Failed to connect to URL"));
               return;
            }
         }
         else {
            return;
         }

         if(input == null) {
            return;
         }

         try {
            // Reads with the request's encoding. The header delimiter is a tab when Header Tab is
            // on, otherwise the header field text.
            String encode = xds.getRequestEncode(request);
            br = new BufferedReader(new InputStreamReader(input, encode));
            String fstLine = "";
            String delim = headerTabCB.isSelected() ? "\t" : (headerDelimTF.getText() == null ?
               " " : headerDelimTF.getText());

            // Only when a first line exists are the editors reset and all existing columns
            // dropped; an empty source leaves the grid unchanged.
            if((fstLine = br.readLine()) != null) {
               initSelectTableModel(model);
               model.setColCount(0);

               if(headerFixedCB.isSelected()) {
                  int len = ((Integer) headerLengthIE.getCellEditorValue()).intValue();

                  // A zero header width shows a message and stops after the columns were already
                  // cleared; the finally block still closes the stream.
                  if(len == 0) {
                     GuiTool.showMessageDialog(TextDataSourceOutputProperty.this,
                        catalog.getString("designer.qb.textProp.zeroLength"));
                     return;
                  }

                  readFixedHeader(fstLine, len);
               }
               else {
                  readDelimitedHeader(fstLine, delim);
               }
            }
            input.close();
         }
         catch(IOException ex) {
            GuiTool.showMessageDialog(TextDataSourceOutputProperty.this,
               catalog.getString("Error reading file"));
         }
         catch(Exception ex) {
            // Failures other than IOException are only logged.
            ReportLog.print(ex, ReportLog.ERROR);
         }
         finally {
            try {
               input.close();
            }
            catch(IOException ex) {
               // ignore
            }
         }
      }

      // Null or non-HTTP(S) locations are opened as a URL unchanged. For HTTP(S), each parameter
      // of the first parameters child that has both a name and a value is appended, both encoded.
      // The first one is preceded by ?, unless the location already has one, and later ones by &.
      // Example: a base with a=1 and b=2 becomes base?a=1&b=2.
      private InputStream getURLInputStream() {
         String url = xds.getURL();

         try {
            if(url == null ||
               !(url.startsWith("http://") || url.startsWith("https://")))
            {
               return new URL(url).openStream();
            }

            XNode prop = xds.getRequestParameters(request);

            if(prop != null && prop.getChildCount() > 0) {
               XNode root = prop.getChild(0);
               StringBuffer builder = new StringBuffer(url);

               for(int i = 0; i < root.getChildCount(); i++) {
                  XNode param = root.getChild(i);
                  String name = (String) param.getValue("this.name");
                  XNode propVal = param.getNode("this.value");
                  String value = propVal == null ? null : (String) propVal.getValue();

                  if(name == null || value == null) {
                     continue;
                  }

                  if(builder.toString().indexOf("?") == -1) {
                     builder.append("?");
                  }
                  else {
                     builder.append("&");
                  }

                  builder.append(XUtil.encodeHttp(name));
                  builder.append("=");
                  builder.append(XUtil.encodeHttp(value));
               }

               url = builder.toString();
            }

            return new URL(url).openStream();
         }
         catch(Exception ex) {
            // fall back to reading the location as a local file
            try {
               // Any failure falls back to opening the location as a local file path. If that also
               // fails, the first exception is logged and null is returned.
               return new FileInputStream(url);
            }
            catch(Exception ex2) {
               ReportLog.print(ex, ReportLog.GUI_DEBUG);
            }
         }

         return null;
      }

      // Starts in the working directory. Returns null on cancel, or after a message when the
      // chosen file is missing; other errors are logged.
      private InputStream getFileInputStream() {
         JFileChooser chooser = new JFileChooser();
         InputStream input = null;
         chooser.setCurrentDirectory(new File("."));

         if(chooser.showOpenDialog(TextDataSourceOutputProperty.this) ==
            JFileChooser.APPROVE_OPTION) {
            try {
               input = new FileInputStream(chooser.getSelectedFile());
            }
            catch(FileNotFoundException ex) {
               GuiTool.showMessageDialog(TextDataSourceOutputProperty.this,
                  catalog.getString("File not found"));
               input = null;
            }
            catch(Exception ex) {
               ReportLog.print(ex);
               input = null;
            }
         }

         return input;
      }

      // Appends one column per split field. Each value is trimmed and unquoted to form the alias,
      // then checked and, for fixed-length data, given DEF_LENGTH.
      private void readDelimitedHeader(String line, String delim) {
         String[] header = TextHandler.split(line, delim);

         for(int i = 0; i < header.length; i++) {
            String val = header[i];

            if(val != null) {
               val = val.trim();
               val = TextHandler.stripOffQuote(val);
            }

            int col = model.getColCount();
            model.insertCol(col, 1);
            model.setObject(0, col, new Boolean(true));
            model.setObject(1, col, val);

            if(fixedCB.isSelected()) {
               model.setObject(4, col, new Integer(DEF_LENGTH));
            }
         }
      }

      // Cuts the line into chunks of len characters, the last possibly shorter, and trims each
      // into an alias. Example: "Name  Age" (9 characters) with len 6 gives Name and Age. The
      // caller rejects a len of 0.
      private void readFixedHeader(String line, int len) {
         String val = "";

         for(int i = 0; i < line.length(); i += len) {
            val = line.substring(i, Math.min(i + len, line.length()));
            val = val.trim();
            int col = model.getColCount();
            model.insertCol(col, 1);
            model.setObject(0, col, new Boolean(true));
            model.setObject(1, col, val);

            if(fixedCB.isSelected()) {
               model.setObject(4, col, new Integer(DEF_LENGTH));
            }
         }
      }
   };

   /**
    * Selection changes in the grid recompute which buttons are enabled, such as Delete Column.
    */
   ItemListener selListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         setEnabled();
      }
   };

   /**
    * Every model change marks the pane changed and commits without prompts. Methods that rebuild
    * the grid detach this listener, so a half-filled grid is never committed.
    */
   GridModelListener selectTbListener = new GridModelListener() {
      public void valueChanged(GridModelEvent e) {
         TextDataSourceOutputProperty.this.valueChanged();
         updateQuery(false);
      }
   };

   /**
    * Empty text is never written, so clearing the field keeps the last non-empty delimiter in
    * output; every edit still marks the pane changed. Removals and attribute changes take the same
    * path.
    */
   DocumentListener delimListener = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
         if(delimTF.getText().length() > 0) {
            output.setDelimiter(delimTF.getText());
         }

         valueChanged();
      }

      public void removeUpdate(DocumentEvent e) {
         insertUpdate(e);
      }

      public void changedUpdate(DocumentEvent e) {
         insertUpdate(e);
      }
   };

   /**
    * Checking Tab sets a tab delimiter; unchecking sets the text field's value, which may be
    * empty.
    */
   ItemListener tabListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         output.setDelimiter(
            tabCB.isSelected() ? "\t" : delimTF.getText());
         setEnabled();
         valueChanged();
      }
   };

   /**
    * The header flag goes to output immediately and, through setEnabled, also controls column
    * insertion and deletion.
    */
   ItemListener headerListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         output.setFirstHeaderRow(headerCB.isSelected());
         setEnabled();
         valueChanged();
      }
   };

   /**
    * The current row count decides the action, so a toggle that does not change the grid's state
    * does nothing. Turning on with 4 rows reuses stored widths when there is one per column,
    * otherwise every column gets DEF_LENGTH: 3 columns with 2 stored give {10, 10, 10}. Turning
    * off with 5 rows drops row 4, while output keeps the widths until the next commit empties
    * them.
    */
   ItemListener fixedListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         boolean hadLengthRow = model.getRowCount() == 5;
         boolean hadNormalRow = model.getRowCount() == 4;

         if(fixedCB.isSelected() && hadNormalRow) {
            int[] lengths = output.getFixedLengths();

            if(lengths == null || lengths.length != selectTb.getColCount()) {
               lengths = new int[selectTb.getColCount()];

               for(int i = 0; i < lengths.length; i++) {
                  lengths[i] = DEF_LENGTH;
               }
            }

            output.setFixedLengths(lengths);
            model.setRowCount(5);
            model.setObject(4, -1, catalog.getString("Length"));

            for(int i = 0; i < lengths.length; i++) {
               model.setObject(4, i, new Integer(lengths[i]));
            }

            selectTb.setEditor(4, -99, integerEditor);
         }
         else if(!fixedCB.isSelected() && hadLengthRow) {
            model.setRowCount(4);
         }

         setEnabled();
         valueChanged();
      }
   };

   /**
    * Same rule as tabListener, applied to the header delimiter.
    */
   ItemListener headerTabListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         output.setHeaderDelimiter(
            headerTabCB.isSelected() ? "\t" : headerDelimTF.getText());
         setEnabled();
         valueChanged();
      }
   };

   /**
    * The fixed-header flag and width are not written here; updateQuery copies them into output.
    */
   ItemListener headerFixedListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         setEnabled();
         valueChanged();
      }
   };

   /**
    * Only non-empty insertions write the header delimiter; removals and attribute changes only
    * mark the pane changed.
    */
   DocumentListener headerDelimListener = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
         if(headerDelimTF.getText().length() > 0) {
            output.setHeaderDelimiter(headerDelimTF.getText());
         }

         valueChanged();
      }

      public void removeUpdate(DocumentEvent e) {
         valueChanged();
      }

      public void changedUpdate(DocumentEvent e) {
         valueChanged();
      }
   };

   ItemListener headerLengthListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         setEnabled();
         valueChanged();
      }
   };

   /**
    * Previews a numeric pattern by formatting 1000 and -1000. With "#,##0.00" in an English locale
    * this reads "1,000.00; -1,000.00".
    */
   class IntegerCellRenderer extends JLabel implements ListCellRenderer {
      public IntegerCellRenderer() {
         setOpaque(true);
         setForeground(Color.black);
      }

      public Component getListCellRendererComponent(JList jList, Object object, int index, boolean isSelected, boolean cellHasFocus) {
         DecimalFormat fmt = new DecimalFormat(object.toString());
         setText(fmt.format(new Double(1000)) + "; " +
                 fmt.format(new Double(-1000)));
         setBackground(isSelected ? java.awt.Color.lightGray : new Color(230, 230, 230));
         return this;
      }
   }

   /**
    * Same preview as IntegerCellRenderer, used for float and double columns.
    */
   class DecimalCellRenderer extends JLabel implements ListCellRenderer {
      public DecimalCellRenderer() {
         setOpaque(true);
         setForeground(Color.black);
      }

      public Component getListCellRendererComponent(JList jList, Object object, int index, boolean isSelected, boolean cellHasFocus) {
         DecimalFormat fmt = new DecimalFormat(object.toString());
         setText(fmt.format(new Double(1000)) + "; " +
                 fmt.format(new Double(-1000)));
         setBackground(isSelected ? Color.lightGray : new Color(230, 230, 230));
         return this;
      }
   }

   /**
    * Previews a date or time pattern by formatting the current moment with Tool.createDateFormat.
    */
   class DateCellRenderer extends JLabel implements ListCellRenderer {
      public DateCellRenderer() {
         setOpaque(true);
         setForeground(Color.black);
      }

      public Component getListCellRendererComponent(JList jList, Object object, int index, boolean isSelected, boolean cellHasFocus) {
         setText(Tool.createDateFormat(object.toString()).format(new Date()));
         setBackground(isSelected ? Color.lightGray : new Color(230, 230, 230));
         return this;
      }
   }

   /**
    * Initialised before the labelled fields below, which need it; the constructor assigns it
    * again.
    */
   private Catalog catalog = Catalog.getCatalog();
   JTextField delimTF = new JTextField(5);
   JCheckBox tabCB = new JCheckBox(catalog.getString("Tab"));
   JCheckBox fixedCB = new JCheckBox(catalog.getString("Fixed Length Data"));
   JCheckBox headerCB = new JCheckBox(catalog.getString("First Row as Header"));
   JLabel textDelim = new JLabel(catalog.getString("Delimiter") + ":");
   JTextField headerDelimTF = new JTextField(5);
   JCheckBox headerTabCB = new JCheckBox(catalog.getString("Tab"));
   IntegerEditor headerLengthIE = new IntegerEditor(0, 999);
   JCheckBox headerFixedCB = new JCheckBox(catalog.getString("Fixed Length Header"));
   JLabel headerDelim = new JLabel(catalog.getString("Delimiter") + ":");
   MultiSheet tables = new MultiSheet();
   DefaultGridModel model = null;
   /**
    * model is assigned inside selectTb's initialiser, so the field and the grid share one model.
    */
   Grid selectTb = new Grid(model = new DefaultGridModel(4, 1));
   JButton addB = new JButton(catalog.getString("Insert Column"));
   JButton removeB = new JButton(catalog.getString("Delete Column"));
   JButton importB = new JButton(catalog.getString("Import Header") + "...");
   TextDataSource xds;
   TextOutput output;
   TextFieldEditor textEditor = new TextFieldEditor();
   IntegerEditor integerEditor = new IntegerEditor();
   String request;
   TextFieldEditor formatTextEditor = new TextFieldEditor();
   private ComboEditor typeCombo = new ComboEditor(new String[] {
               "", "string", "boolean", "integer", "double", "timeInstant", "date", "time",
               "float", "char",
               "byte", "short", "long"
            });
   private ComboEditor dateCombo = new ComboEditor(
      new String[] {"MM/dd/yyyy", "yyyy-MM-dd", "EEEEE, MMMMM dd, yyyy",
                    "MMMM d, yyyy", "MM/d/yy", "d-MMM-yy", "MM.d.yyyy",
                    "MMM. d, yyyy", "d MMMMM yyyy", "MMMMM yy", "MM-yy"});
   private ComboEditor timeCombo = new ComboEditor(
      new String[] {"h:mm a", "h:mm:ss a", "h:mm:ss a, z"});
   private ComboEditor timeInstantCombo = new ComboEditor(
      new String[] {"MM/dd/yyyy hh:mm a", "MM/dd/yyyy hh:mm:ss a"});
   private ComboEditor integerCombo =
      new ComboEditor(new String[] {"#,##0.00", "#,###.##", "#,##0.00;(#,##0.00)",
                                    "##0.#####E0", "\u00a4#,##0.00;(\u00a4#,##0.00)"
                                }) {
      // Fixes the preferred width at 160 while keeping the computed height.
      @Override
      public Dimension getPreferredSize() {
         Dimension pref = super.getPreferredSize();
         return new Dimension(160, pref.height);
      }
   };
   private ComboEditor decimalCombo =
      new ComboEditor(new String[] {"#,##0.00", "#,###.##", "#,##0.00;(#,##0.00)",
                                    "##0.#####E0", "\u00a4#,##0.00;(\u00a4#,##0.00)"
                                }) {
      @Override
      public Dimension getPreferredSize() {
         Dimension pref = super.getPreferredSize();
         return new Dimension(160, pref.height);
      }
   };

   /**
    * Width given to a column that has no stored or entered length.
    */
   private static int DEF_LENGTH = 10;
}
