/*
 * Swing panel for choosing an aggregate formula, with an optional numeric parameter or second
 * column and a percentage mode, all packed into one string such as "NthLargest(3)" or
 * "Correlation(Sales)" with an optional code in angle brackets. getFormula builds that string from
 * the widgets, setFormula parses such a string back into them, and verify checks the parameter
 * before the string is used. Which formulas are offered depends on the required flag and the data
 * type, the column choices come from the setTable overloads, and setEnabled(boolean, int) decides
 * which percentage modes exist based on the group count. FormulaListener swaps the parameter card
 * when the formula changes and then calls formulaChanged, which refreshes enablement.
 */
package fendato.report.design;

import fendato.report.TableLens;
import fendato.report.filter.Formula;
import fendato.report.filter.PercentageFormula;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SummaryAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.schema.BooleanType;
import fendato.uql.schema.StringType;
import fendato.uql.schema.XTypeNode;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.util.gui.ToolTipListRenderer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Formula editing pane.
 */
public class FormulaPane extends JPanel {
   /**
    * Create a FormulaPane.
    */
   public FormulaPane() {
      // Delegates with required false, so the list keeps its none entry and the constructor
      // preselects the entry at index 1.
      this(false);
   }

   /**
    * Create a FormulaPane.
    * @param required true means there need be a formula in the combo box.
    */
   public FormulaPane(boolean required) {
      this(required, false);
   }

   /**
    * When nonParameterized is true, only formulas needing neither N nor a column are offered. The
    * map entries are put first because getNonParameterizedFormula filters by them. The label
    * strings are already set because field initializers run before this body.
    */
   public FormulaPane(boolean required, boolean nonParameterized) {
      cMap.put("Correlation", cstr);
      cMap.put("Covariance", cstr);
      cMap.put("WeightedAverage", cstr);
      nMap.put("NthLargest", nstr);
      nMap.put("NthMostFrequent", nstr);
      nMap.put("NthSmallest", nstr);
      nMap.put("PthPercentile", pstr);
      formulaListener = new FormulaListener();
      this.groupNumber = 0;

      labelLB = new JLabel("");
      colCB = new JComboBox();
      nTF = new NumField(3, true);
      cardPnl = new JPanel();
      cardLO = new CardLayout();

      percentagePanel = new JPanel();
      // Starts with the three-mode percentage model and its matching codes; setEnabled(boolean,
      // int) may later swap both together.
      percentageCB =  new JComboBox(per_ngg_com);
      percentageType = per_ngg_type;
      percentageLB = new JLabel(catalog.getString("Percentage") + ": ");

      setLayout(new BorderLayout(0, 0));

      JPanel paramPane = new JPanel();
      paramPane.setLayout(new BoxLayout(paramPane, BoxLayout.Y_AXIS));
      add(paramPane, BorderLayout.NORTH);
      this.required = required;

      // system required ? remove None from the combo : keep None in combo
      ComboBoxModel comboModelFormulaCB = null;

      if(nonParameterized) {
         comboModelFormulaCB = getNonParameterizedFormula();
      }
      else {
         // A StringType falls through getFormulaList to com or n_com, the same lists a numeric
         // type gets.
         comboModelFormulaCB = getFormulaList(required, new StringType());
      }
         
      formulaCB = new JComboBox(comboModelFormulaCB);
      MyRenderer renderer = new MyRenderer();
      formulaCB.setRenderer(renderer);
      // With required false, index 1 skips the none entry at index 0, so a real formula starts
      // selected.
      formulaCB.setSelectedIndex(required ? 0 : 1);
      paramPane.add(formulaCB);

      // The card names "n", "c" and "none" are the keys that the listener and setFormula pass to
      // show.
      cardPnl.setLayout(cardLO);
      cardPnl.add(nTF, "n");
      cardPnl.add(colCB, "c");
      cardPnl.add(new JLabel(""), "none");

      JPanel pnl0 = new JPanel();
      pnl0.setLayout(new BorderLayout());
      pnl0.add(labelLB, BorderLayout.WEST);
      pnl0.add(cardPnl, BorderLayout.CENTER);
      percentagePanel.setLayout(new BorderLayout());
      percentageCB.setRenderer(renderer);
      percentagePanel.add(percentageLB, BorderLayout.CENTER);
      percentagePanel.add(percentageCB, BorderLayout.EAST);
      percentageCB.setName("PercentageCombo");

      JPanel maiPnl = new JPanel();
      maiPnl.setLayout(new BoxLayout(maiPnl, BoxLayout.Y_AXIS));
      maiPnl.add(pnl0);
      maiPnl.add(percentagePanel);
      paramPane.add(Box.createVerticalStrut(1));
      paramPane.add(maiPnl);

      formulaCB.addItemListener(formulaListener);
      // Runs the listener once with a null event, which it never reads, so the card and label
      // match the initial selection before any user change.
      formulaListener.itemStateChanged(null);
      formulaCB.setName("FormulaCombo");
      nTF.setName("NTextField");
      colCB.setName("ColumnCombo");

      Dimension d = colCB.getPreferredSize();
      // Fixes the width at 160 pixels and keeps the computed height; the renderer and the listener
      // below show the full selected name as a tooltip.
      colCB.setPreferredSize(new Dimension(160, d.height));
      colCB.setRenderer(new ToolTipListRenderer());
      colCB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            Object val = colCB.getSelectedItem();
            colCB.setToolTipText(val == null ? "" : val.toString());
         }
      });
      // groupNumber is still 0 here, so the percentage label and combo start disabled.
      setEnabled();
   }

   /**
    * Returns null when nothing or "none" is selected. Otherwise N formulas get the raw field text,
    * e.g. "NthLargest" with "3" gives "NthLargest(3)", and column formulas get the selected
    * column, e.g. "Correlation(Sales)". The N text is not checked here, so callers use verify
    * first.
    */
   public String getFormula() {
      String fname = (String) formulaCB.getSelectedItem();

      if(fname != null && !fname.equals("none")) {
         String formula = fname;

         if(nMap.get(fname) != null) {
            String n = nTF.getText();
            fname = fname + "(" + n + ")";
         }
         else if(cMap.get(fname) != null) {
            Object col = colCB.getSelectedItem();
            fname = fname + "(" + col + ")";
         }

         try {
            // The class name is built from the raw combo item, so each entry must match a class in
            // fendato.report.filter ending in "Formula". If the lookup fails, the exception is
            // swallowed and the name is returned without a percentage suffix.
            Formula f = (Formula) Class.forName(
               "fendato.report.filter." + formula + "Formula").newInstance();

            // For a percentage formula with GrandTotal chosen, code 2 is appended in angle
            // brackets; setFormula reads it back from there.
            if(f instanceof PercentageFormula) {
               // The index is valid for percentageType because setEnabled(boolean, int) replaces
               // the model and the code array together.
               int index = percentageCB.getSelectedIndex();
               fname = fname + (char)60 +  percentageType[index] + (char)62;
            }
         }
         catch(Exception e) {}

         return fname;
      }

      return null;
   }

   public boolean verify() {
      return verify(true);
   }

   /**
    * Returns true when the pane is disabled or no formula is chosen, since nothing will be read
    * from the parameter widgets then.
    */
   public boolean verify(boolean showMessages) {
      if(!isEnabled()) {
         return true;
      }

      String fname = (String) formulaCB.getSelectedItem();

      if(fname == null || fname.equals("none")) {
         return true;
      }

      if(nMap.get(fname) != null) {
         String n = nTF.getText();

         if(n.length() == 0) {
            if(showMessages) {
               GuiTool.showMessageDialog(this,
                     catalog.getString("designer.common.formula.paramNotEntered"));
            }

            return false;
         }
         else {
            // Only reached with non-empty text: "0" is rejected and "1" passes.
            if(n != null && Integer.parseInt(n) <= 0) {
               if(showMessages) {
                  GuiTool.showMessageDialog(this,
                        catalog.getString("designer.formula.parameterGreaterZero"));
               }

               return false;
            }
         }
      }
      else if(cMap.get(fname) != null) {
         // Column formulas fail when the column combo is empty, for example after setTable(null).
         Object col = colCB.getSelectedItem();

         if (col == null || col.toString().length() == 0) {
            if(showMessages) {
               GuiTool.showMessageDialog(this,
                     catalog.getString("designer.common.formula.paramNotEntered"));
            }

            return false;
         }
      }

      return true;
   }

   /**
    * Swaps in the list for the data type before selecting. A non-editable JComboBox only selects
    * an item found in its model, so a name missing from the new list keeps that model's own
    * selection.
    */
   public void setFormula(String s, Class type) {
      ComboBoxModel comboModelFormulaCB = getFormulaList(required, type);
      formulaCB.setModel(comboModelFormulaCB);
      setFormula(s);
   }

   public void setFormula(String s, XTypeNode type) {
      ComboBoxModel comboModelFormulaCB = getFormulaList(required, type);
      formulaCB.setModel(comboModelFormulaCB);
      setFormula(s);
   }

   /**
    * Get the default formula.
    */
   public String getDefaultFormula(XTypeNode type) {
      // Uses index 0 or 1 of the type's list, the same choice the constructor makes for its
      // initial selection.
      return getFormulaList(required, type).getElementAt(required ? 0 : 1).toString();
   }

   /**
    * Parses the string getFormula builds. "NthLargest(3)" selects NthLargest and puts 3 in the N
    * field, "Correlation(Sales)" selects the Sales column, and "X<2>" selects X and the percentage
    * entry whose code is 2. A null string selects index 0.
    */
   public void setFormula(String s) {
      String fname = s;
      // Clears N first so an earlier value does not remain when the new formula has no parameter.
      nTF.setText("");

      if(s == null) {
         formulaCB.setSelectedIndex(0);
      }
      else {
         int index = s.indexOf('(');
         String n = null;

         // index > 0 means a '(' at position 0 is not treated as the start of a parameter.
         if(index > 0) {
            n = s.substring(index + 1, s.lastIndexOf(')'));
            s = s.substring(0, index);
         }
         else {
            index = s.indexOf('<');

            if(index > 0) {
               s = s.substring(0, index);
            }
         }

         formulaCB.setSelectedItem(s);

         String label = null;

         if((label = (String) nMap.get(s)) != null) {
            if(n != null) {
               nTF.setText(n);
            }
         }
         else if((label = (String) cMap.get(s)) != null) {
            colCB.setSelectedItem(n);
         }

         // Reads the percentage from the original string fname, because s has already been cut at
         // '(' or '<'. This also handles "NthLargest(3)<1>".
         index = fname.indexOf('<');

         if(index > 0) {
            s = fname.substring(index + 1, fname.lastIndexOf('>'));

            try {
               int value = Integer.parseInt(s);

               // Maps the code to its position in the current model: code 2 is index 2 with three
               // modes, but index 1 with two.
               for(int i = 0; i < percentageType.length; i++) {
                  if(value == percentageType[i]) {
                     percentageCB.setSelectedIndex(i);
                     break;
                  }
               }
            }
            catch(NumberFormatException e) {}
         }
         else {
            // Strings without a percentage code reset the mode to the first entry, None.
            percentageCB.setSelectedIndex(0);
         }
      }

      // Sets the card and label directly because JComboBox fires no item event when the same item
      // is selected again. Unlike the listener, this block does not call formulaChanged.
      String label = null;
      String fname2 = (String) formulaCB.getSelectedItem();

      if(fname2 != null && (label = (String) nMap.get(fname2)) != null) {
         cardLO.show(cardPnl, "n");
         labelLB.setText(label);
      }
      else if(fname2 != null && (label = (String) cMap.get(fname2)) != null) {
         cardLO.show(cardPnl, "c");
         labelLB.setText(label);
      }
      else {
         cardLO.show(cardPnl, "none");
         labelLB.setText("");
      }
   }

   /**
    * Treats row 0 of the table as the header row, giving one column choice per column.
    */
   public void setTable(TableLens table) {
      if(table == null) {
         colCB.setModel(new DefaultComboBoxModel(new Object[0]));
      }
      else {
         Object[] vals = new Object[table.getColCount()];

         for(int i = 0; i < vals.length; i++) {
            vals[i] = table.getObject(0, i);
         }

         colCB.setModel(new DefaultComboBoxModel(vals));
      }
   }

   public void setTable(ColumnSelection cols) {
      if(cols == null) {
         colCB.setModel(new DefaultComboBoxModel(new Object[0]));
      }
      else {
         Object[] vals = new Object[cols.getAttributeCount()];

         for(int i = 0; i < vals.length; i++) {
            vals[i] = cols.getAttribute(i).toString();
         }

         colCB.setModel(new DefaultComboBoxModel(vals));
      }
   }

   /**
    * Copies the attribute's fields into a new ColumnSelection so the ColumnSelection overload
    * builds the choices from each field's toString.
    */
   public void setTable(ColumnSelectionAttr attr) {
      ColumnSelection cols = new ColumnSelection();
      Enumeration fields = attr.getFields();

      while(fields.hasMoreElements()) {
         cols.addAttribute((Field)fields.nextElement());
      }

      setTable(cols);
   }

   public void setColumnModel(ComboBoxModel model) {
      colCB.setModel(model);
   }

   /**
    * Sets the pane's own flag first, because the private setEnabled reads it back through
    * super.isEnabled.
    */
   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      setEnabled();
   }

   /**
    * The percentage controls are enabled only when three things hold: the pane is enabled, the
    * selected formula's class is a PercentageFormula, and groupNumber is above 0. The other child
    * widgets simply follow the pane.
    */
   private void setEnabled() {
      boolean enabled = super.isEnabled();

      if(enabled && checkPercentageFormula((String) formulaCB.getSelectedItem())) {
         percentageLB.setEnabled(groupNumber > 0);
         percentageCB.setEnabled(groupNumber > 0);
      }
      else {
         percentageLB.setEnabled(false);
         percentageCB.setEnabled(false);
      }

      formulaCB.setEnabled(enabled);
      labelLB.setEnabled(enabled);
      nTF.setEnabled(enabled);
      colCB.setEnabled(enabled);
   }

   /**
    * Set up the effect of grouping column.
    * @param enabled flag decides whether components could use it or not. 
    * @param groupNumber the display number of groups.
    */
   public void setEnabled(boolean enabled, int groupNumber) {
      // Sets groupNumber first so that the setEnabled(enabled) call at the end sees the new value.
      this.groupNumber = groupNumber;

      // Reads the current code before the model is replaced, because the new model has its own
      // selection.
      int index = percentageCB.getSelectedIndex();
      int value = percentageType[index];
      int selectedIndex = 0;

      // With one group or none, Group is dropped. A selected Group (code 1) then falls back to
      // None at index 0, and GrandTotal (code 2) moves from index 2 to index 1.
      if(groupNumber <= 1) {
         percentageCB.setModel(per_ng_com);
         percentageType = per_ng_type;
      }
      else {
         percentageCB.setModel(per_ngg_com);
         percentageType = per_ngg_type;
      }

      for(int i = 0; i < percentageType.length; i++) {
         if(value == percentageType[i]) {
            selectedIndex = i;
            break;
         }
      }

      percentageCB.setSelectedIndex(selectedIndex);
      setEnabled(enabled);
   }

   /**
    * Only detaches the panel from its parent. The combo keeps its selection, and getFormula still
    * appends its code for percentage formulas.
    */
   public void hidePercentage() {
      if(percentagePanel.getParent() != null) {
         percentagePanel.getParent().remove(percentagePanel);
      }
   }

   /**
    * Date types are checked first. Strings and every other non-boolean type share the number
    * lists, and booleans get the bool lists. The …2 lists are the ones that keep none.
    */
   private ComboBoxModel getFormulaList(boolean required, XTypeNode type) {
      if(required) {
         if(type.isDate()) {
            return d_com;
         }
         else if(type instanceof StringType) {
            return com;
         }
         else if(type instanceof BooleanType) {
            return b_com;
         }
         else {
            return com;
         }
      }
      else {
         if(type.isDate()) {
            return d_n_com;
         }
         else if(type instanceof StringType) {
            return n_com;
         }
         else if(type instanceof BooleanType) {
            return b_n_com;
         }
         else {
            return n_com;
         }
      }
   }

   /**
    * Same selection as the XTypeNode overload, with the type tested through Tool's class checks.
    */
   private ComboBoxModel getFormulaList(boolean required, Class type) {
      if(required) {
         if(Tool.isDateClass(type)) {
            return d_com;
         }
         else if(Tool.isStringClass(type)) {
            return com;
         }
         else if(Tool.isBooleanClass(type)) {
            return b_com;
         }
         else {
            return com;
         }
      }
      else {
         if(Tool.isDateClass(type)) {
            return d_n_com;
         }
         else if(Tool.isStringClass(type)) {
            return n_com;
         }
         else if(Tool.isBooleanClass(type)) {
            return b_n_com;
         }
         else {
            return n_com;
         }
      }
   }

   /**
    * Returns false for null, for "none" and for any name without a matching class in
    * fendato.report.filter.
    */
   private boolean checkPercentageFormula(String fname) {
      if(fname == null) {
         return false;
      }

      try {
         Class cls = Class.forName("fendato.report.filter." + fname + "Formula");
         return PercentageFormula.class.isAssignableFrom(cls);
      }
      catch(Exception e) {}

      return false;
   }

   /**
    * Called by FormulaListener after each card switch. An override that skips this body would
    * leave the percentage controls' enablement stale.
    */
   protected void formulaChanged() {
      setEnabled();
   }

   /**
    * Keeps the NUMBER_FORMULAS2 entries that are keys of neither map, in their original order.
    */
   private ComboBoxModel getNonParameterizedFormula() {
      Vector availableFormula = new Vector();
      for(int i=0;i<SummaryAttr.NUMBER_FORMULAS2.length; i++) {
         if(nMap.get(SummaryAttr.NUMBER_FORMULAS2[i])==null &&
            cMap.get(SummaryAttr.NUMBER_FORMULAS2[i])==null) {
            availableFormula.addElement(SummaryAttr.NUMBER_FORMULAS2[i]);
         }
      }
      return new DefaultComboBoxModel(availableFormula.toArray());
}

   /**
    * Each pane creates these models once and reuses them across setModel calls, so each model
    * remembers its own selected item.
    */
   final ComboBoxModel com = new DefaultComboBoxModel(
      SummaryAttr.NUMBER_FORMULAS);
   final ComboBoxModel n_com = new DefaultComboBoxModel(
      SummaryAttr.NUMBER_FORMULAS2);
   final ComboBoxModel d_com = new DefaultComboBoxModel(
      SummaryAttr.DATE_FORMULAS);
   final ComboBoxModel d_n_com = new DefaultComboBoxModel(
      SummaryAttr.DATE_FORMULAS2);
   final ComboBoxModel s_com = new DefaultComboBoxModel(
      SummaryAttr.STRING_FORMULAS);
   final ComboBoxModel s_n_com = new DefaultComboBoxModel(
      SummaryAttr.STRING_FORMULAS2);
   final ComboBoxModel b_com = new DefaultComboBoxModel(
      SummaryAttr.BOOL_FORMULAS);
   final ComboBoxModel b_n_com = new DefaultComboBoxModel(
      SummaryAttr.BOOL_FORMULAS2);

   // Map(formula->label) for have parameters aggregates
   Hashtable nMap = new Hashtable();
   // Map(formula->label) for have cols aggregates
   Hashtable cMap = new Hashtable();

   Catalog catalog = Catalog.getCatalog();
   /**
    * Labels shown beside the parameter widget, each with a trailing colon: cstr for column
    * formulas, nstr for N formulas and pstr for PthPercentile.
    */
   String cstr = catalog.getString("with") + ":";
   String nstr = catalog.getString("N is") + ":";
   String pstr = catalog.getString("P is") + ":";

   /**
    * Shows the parameter card for the selected formula: "n" for nMap keys, "c" for cMap keys, and
    * "none" otherwise. It never reads its event, so the constructor can call it with null.
    */
   class FormulaListener implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         String fname = (String) formulaCB.getSelectedItem();
         String label = null;

         if(fname != null && (label = (String) nMap.get(fname)) != null) {
            cardLO.show(cardPnl, "n");
            labelLB.setText(label);
         }
         else if(fname != null && (label = (String) cMap.get(fname)) != null) {
               cardLO.show(cardPnl, "c");
               labelLB.setText(label);
         }
         else {
            cardLO.show(cardPnl, "none");
            labelLB.setText("");
         }

         formulaChanged();
      }
   }

   /**
    * Entry i of each model corresponds to code i in the parallel static array: None is 0, Group is
    * 1 and GrandTotal is 2. The two-mode array skips 1.
    */
   final ComboBoxModel per_ngg_com = new DefaultComboBoxModel(
      new String[]{"None", "Group", "GrandTotal"});
   final ComboBoxModel per_ng_com = new DefaultComboBoxModel(
      new String[]{"None", "GrandTotal"});
   static final int[] per_ngg_type = {0, 1, 2};
   static final int[] per_ng_type = {0, 2};

   private FormulaListener formulaListener;
   private int groupNumber;
   private boolean required;
   private JComboBox formulaCB;
   private JLabel labelLB;
   private JComboBox colCB;
   private NumField nTF;
   private JPanel cardPnl;
   private CardLayout cardLO;
   private JPanel percentagePanel;
   private JComboBox percentageCB;
   private int[] percentageType;
   private JLabel percentageLB;

   /**
    * Displays the catalog translation of each entry while the models keep the raw names.
    * getFormula, verify and the Class.forName lookups depend on those raw names.
    */
   class MyRenderer extends DefaultListCellRenderer {
      @Override
      public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus) {
         // let 'super' do most the work
         JLabel renderer = (JLabel)super.getListCellRendererComponent(list,
            value, index, isSelected, cellHasFocus);

         // translate the text and make opaque
         if(value != null) {
            renderer.setText(Catalog.getCatalog().getString(value.toString()));
            renderer.setOpaque(true);
         }

         return renderer;
      }
   }
}
