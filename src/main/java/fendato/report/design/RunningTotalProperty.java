/*
 * Edits one RunningTotalAttr in a modal dialog: its name, data element, summary column and
 * formula, when it is evaluated and when it resets. show builds the dialog, and populate fills the
 * data-element list from the report and loads the attribute's values. The OK button runs update,
 * which validates the input and only then writes every field back into the same attribute object.
 * Choosing a data element rebuilds the summary, evaluate and reset column lists from that
 * element's table, and choosing a summary column resets the formula pane to that column's type.
 * show reports true only when OK passed validation.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.Groupable;
import fendato.report.internal.RunningTotalAttr;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.Util;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Running total property dialog.
 *
 */
class RunningTotalProperty extends JDialog {
   /**
    * Show the running total dialog.
    * @param parent the specified parent component.
    * @param rt the specified RunningTotal, rt will be update if user click OK.
    * @param report the specified ReportSheet.
    * @return <tt>true</tt>if click OK, false otherwise.
    */
   public static boolean show(Frame parent, RunningTotalAttr rt,
                              ReportSheet report)
   {
      RunningTotalProperty dwin = new RunningTotalProperty(parent);
      dwin.populate(rt, report);
      Tool.show(dwin);

      // ok is set only by the OK handler after update succeeds, so Cancel or closing the window
      // returns false and leaves rt unchanged.
      return dwin.ok;
   }

   /**
    * Constructor.
    */
   public RunningTotalProperty(Frame parent) {
      super(parent);
      setModal(true);

      catalog = Catalog.getCatalog();
      id_msg = catalog.getString("designer.runningTotal.idMsg");
      name_msg = catalog.getString("designer.runningTotalProp.nameMsg");
      dup_name_msg = catalog.getString("designer.runningTotalProp.dupNameMsg");
      num_msg = catalog.getString("designer.runningTotal.numberMsg");
      formula_msg = catalog.getString("designer.runningTotal.formulaMsg");
      sum_msg = catalog.getString("designer.runningTotal.sumMsg");
      evalAllCB = new JRadioButton(catalog.getString("For each record"));
      evalOnCB = new JRadioButton(catalog.getString("On change of"));
      resetAllCB = new JRadioButton(catalog.getString("Never"));
      resetOnCB = new JRadioButton(catalog.getString("On change of"));
      resetPgCB = new JRadioButton(catalog.getString("On Pagebreak"));
      okB = new JButton(catalog.getString("OK"));
      cancelB = new JButton(catalog.getString("Cancel"));

      // Shows column names translated through the report catalog, splitting at the last dot: for
      // example a.b.c is shown as the translation of a.b, a dot, and the translation of c. A name
      // with no dot, or whose only dot is its first character, is translated whole.
      sumColCB.setRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object value, int index,
                                                       boolean isSelected, boolean cellHasFocus)
         {
            JLabel c = (JLabel) super.getListCellRendererComponent(
               list, value, index, isSelected, cellHasFocus);

            // A null value leaves the label as the default renderer drew it.
            if(value != null) {
               String val = value.toString();
               int idx = val.lastIndexOf(".");
               String str = "";
               Catalog catalog = Catalog.getCatalog(null, Catalog.REPORT);

               if(idx > 0 ) {
                  str = catalog.getString(val.substring(0, idx)) +
                     "." + catalog.getString(val.substring(idx + 1));
               }
               else {
                  str = catalog.getString(val);
               }

               c.setText(str);
            }

            return c;
         }
      });

      // Pressing Enter triggers OK, which runs validation.
      getRootPane().setDefaultButton(okB);
      setTitle(catalog.getString("Running Total Property"));
      getContentPane().setLayout(new BorderLayout());

      Property2Panel pan = new Property2Panel(true);
      getContentPane().add(pan, BorderLayout.CENTER);

      pan.add(catalog.getString("Summary"), new Object[][]
         {
            {new JLabel(catalog.getString("Running Total Name") + ":"), nameTF},
            {new JLabel(catalog.getString("Data Element") + ":"), idCB},
            {catalog.getString("Summary Field") + ":", sumColCB},
            {"", formulaCB}
         }
      );
      formulaCB.setEnabled(true, 0);
      formulaCB.hidePercentage();

      pan.add(catalog.getString("Evaluate"), new Object[][]
         {
            {evalAllCB},
            {evalOnCB, evalColCB}
         }
      );
      // resetPgCB sits in the Reset group without a column box; its choice is saved as a fixed
      // marker string.
      pan.add(catalog.getString("Reset"), new Object[][]
         {
            {resetAllCB, resetPgCB},
            {resetOnCB, resetColCB}
         }
      );

      JPanel cmdPnl2 = new CommandPanel();
      getContentPane().add(cmdPnl2, BorderLayout.SOUTH);
      cmdPnl2.add(okB);
      cmdPnl2.add(cancelB);
      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);
      idCB.addItemListener(idListener);
      sumColCB.addItemListener(sumColListener);

      // Each group allows one choice; selListener keeps each column box enabled only while its On
      // change of option is chosen.
      ButtonGroup evalGroup = new ButtonGroup();
      evalGroup.add(evalAllCB);
      evalGroup.add(evalOnCB);

      ButtonGroup resetGroup = new ButtonGroup();
      resetGroup.add(resetAllCB);
      resetGroup.add(resetOnCB);
      resetGroup.add(resetPgCB);

      evalAllCB.addItemListener(selListener);
      evalOnCB.addItemListener(selListener);
      resetAllCB.addItemListener(selListener);
      resetPgCB.addItemListener(selListener);
      resetOnCB.addItemListener(selListener);

      // Context help IDs are attached only when the designer has a help listener.
      if(Designer.getCSHelpListener()!=null){
         CSH.setHelpIDString(nameTF, "popup.rtotal.name");
         CSH.setHelpIDString(idCB, "popup.rtotal.id");
         CSH.setHelpIDString(sumColCB, "popup.rtotal.sumcol");
         CSH.setHelpIDString(evalAllCB, "popup.rtotal.evalall");
         CSH.setHelpIDString(evalOnCB, "popup.rtotal.evalon");
         CSH.setHelpIDString(resetAllCB, "popup.rtotal.resetall");
         CSH.setHelpIDString(resetOnCB, "popup.rtotal.reseton");
         CSH.setHelpIDString(resetPgCB, "popup.rtotal.resetpgbreak");
         CSH.setHelpIDString(resetColCB, "popup.rtotal.resetcol");
         CSH.setHelpIDString(evalColCB, "popup.rtotal.evalcol");
      }
   }

   /**
    * Populate the dialog with a running total.
    * @param rt RunningTotalAttr to be modified by this dialog.
    */
   public void populate(RunningTotalAttr rt, ReportSheet report) {
      this.total = rt;
      this.report = report;

      // collect table and section elements that are not crosstabs
      Enumeration elems = ElementIterator.elements(report, false, 8);
      DefaultComboBoxModel model = new DefaultComboBoxModel();

      while(elems.hasMoreElements()) {
         ReportElement elem = (ReportElement) elems.nextElement();

         if((elem instanceof TableElement || elem instanceof SectionElement) &&
            !(((Groupable) elem).getSummaryAttr() instanceof CrosstabAttr))
         {
            model.addElement(elem.getID());
         }
      }

      idCB.setModel(model);

      // A null name shows as empty, which update later rejects.
      nameTF.setText(rt.getName() != null ? rt.getName() : "");
      idCB.setSelectedItem(rt.getDataElement());

      // The listener is called directly with a null event, which it treats as a selection, so the
      // column lists are built even when setSelectedItem fired no item event because that item was
      // already selected.
      if(idCB.getSelectedItem() != null) {
         idListener.itemStateChanged(null);
      }

      // The stored summary column can be found and selected only after the column lists exist;
      // selecting it may run sumColListener.
      sumColCB.setSelectedItem(rt.getSummaryColumn());
      // A null evaluate column means every record; selecting either radio fires selListener, which
      // enables or disables the column box.
      evalAllCB.setSelected(rt.getEvaluateOnChange() == null);
      evalOnCB.setSelected(rt.getEvaluateOnChange() != null);
      evalColCB.setSelectedItem(rt.getEvaluateOnChange());
      // A null reset value means Never; otherwise the value is either the page-break marker or a
      // column name.
      resetAllCB.setSelected(rt.getResetOnChange() == null);

      if(!resetAllCB.isSelected()) {
         if(rt.getResetOnChange().equals("__Reset_On_Pagebreak__")) {
            resetPgCB.setSelected(true);
         }
         else {
            resetOnCB.setSelected(true);
            resetColCB.setSelectedItem(rt.getResetOnChange());
         }
      }

      // Both the id and summary-column listeners run before this and call setFormula with a null
      // formula, so the stored command is set after them.
      formulaCB.setFormula(rt.getSummaryCommand());
   }

   /**
    * Validate the input and update the running total.
    * @return <tt>true</tt> to indicate the updation is successful,
    * <tt>false</tt> otherwise.
    */
   public boolean update() {
      // Checks run in this order and stop at the first failure, each showing its own message; the
      // empty check comes first so that charAt(0) below always has a character.
      if(nameTF.getText().length() == 0) {
         GuiTool.showMessageDialog(this, name_msg);
         return false;
      }

      if(Character.isDigit(nameTF.getText().charAt(0))) {
         GuiTool.showMessageDialog(this, num_msg);
         return false;
      }

      if(idCB.getSelectedItem() == null) {
         GuiTool.showMessageDialog(this, id_msg);
         return false;
      }

      if(sumColCB.getSelectedItem() == null) {
         GuiTool.showMessageDialog(this, sum_msg);
         return false;
      }

      // A failed verify returns without a message from this method.
      if(!formulaCB.verify()) {
         return false;
      }

      if(formulaCB.getFormula() == null) {
         GuiTool.showMessageDialog(this, formula_msg);
         return false;
      }

      // The reference test skips the total being edited, so keeping its own name passes; with
      // totals A and B, renaming B to A fails. A total created by the pane's New action is not in
      // the report yet, so every existing name is checked.
      for(int i = 0; i < report.getRunningTotalCount(); i++) {
         if(report.getRunningTotal(i) != total &&
            report.getRunningTotal(i).getName().equals(nameTF.getText()))
         {
            GuiTool.showMessageDialog(this, dup_name_msg);
            return false;
         }
      }

      // Fields are written only after every check has passed, so a rejected input leaves the
      // attribute untouched.
      total.setName(nameTF.getText());
      total.setDataElement((String) idCB.getSelectedItem());
      total.setSummaryColumn((String) sumColCB.getSelectedItem());

      // A null evaluate-on-change stores For each record.
      if(evalOnCB.isSelected()) {
         total.setEvaluateOnChange((String) evalColCB.getSelectedItem());
      }
      else {
         total.setEvaluateOnChange(null);
      }

      // Page break is stored as a reserved marker in the reset-on-change field, which populate
      // recognizes.
      if(resetPgCB.isSelected()) {
         total.setResetOnChange("__Reset_On_Pagebreak__");
      }
      else if(resetOnCB.isSelected()) {
         total.setResetOnChange((String) resetColCB.getSelectedItem());
      }
      else {
         total.setResetOnChange(null);
      }

      total.setSummaryCommand(formulaCB.getFormula());

      return true;
   }

   public void setEnabled() {
      // Each column box is usable only when its On change of radio is chosen.
      evalColCB.setEnabled(evalOnCB.isSelected());
      resetColCB.setEnabled(resetOnCB.isSelected());
   }

   ItemListener idListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         // A null event comes from populate; otherwise only the SELECTED half of a selection
         // change is handled, which skips the DESELECTED event fired for the old item.
         if(e == null || e.getStateChange() == ItemEvent.SELECTED) {
            String id = (String) idCB.getSelectedItem();
            ReportElement elem = report.getElement(id);
            TableLens table = null;

            // Tables supply their filtered table and sections their own table; any other element
            // leaves table null.
            if(elem instanceof TableElement) {
               table = ((TableElementDef) elem).getFilterTable();
            }
            else if(elem instanceof SectionElement) {
               table = ((SectionElement) elem).getTable();
            }

            if(table != null) {
               // Three separate models are built because each combo box keeps its own selection in
               // its model.
               DefaultComboBoxModel sumMD = new DefaultComboBoxModel(),
                  evalMD = new DefaultComboBoxModel();
               DefaultComboBoxModel resetMD = new DefaultComboBoxModel();

               // Row 0 is read as the header row: each non-null cell's text becomes a column
               // choice, so headers Region, null and Sales give Region and Sales.
               for(int i = 0; i < table.getColCount(); i++) {
                  Object value = table.getObject(0, i);

                  if(value != null) {
                     sumMD.addElement(value.toString());
                     evalMD.addElement(value.toString());
                     resetMD.addElement(value.toString());
                  }
               }

               sumColCB.setModel(sumMD);
               evalColCB.setModel(evalMD);
               resetColCB.setModel(resetMD);
               formulaCB.setTable(table);
               // The formula pane is pointed at the new table and reset using column 0's type
               // until a summary column picks another.
               formulaCB.setFormula(null, table.getColType(0));
            }
            else {
               // Without a table the column lists are emptied, so update refuses to save until an
               // element with a table is chosen.
               sumColCB.setModel(new DefaultComboBoxModel());
               evalColCB.setModel(new DefaultComboBoxModel());
               resetColCB.setModel(new DefaultComboBoxModel());
            }
         }
      }
   };

   ItemListener sumColListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         if(e == null || e.getStateChange() == ItemEvent.SELECTED) {
            String id = (String) idCB.getSelectedItem();
            ReportElement elem = report.getElement(id);
            TableLens table = null;

            if(elem instanceof TableElement) {
               table = ((TableElementDef) elem).getFilterTable();
            }
            else if(elem instanceof SectionElement) {
               table = ((SectionElement) elem).getTable();
            }

            if(table != null) {
               // Maps the selected column name back to its index in the same table; -1 means it
               // was not found and leaves the formula alone.
               int col = Util.findColumn(table, sumColCB.getSelectedItem());

               if(col != -1) {
                  // Resets the formula pane for the chosen column's type.
                  formulaCB.setFormula(null, table.getColType(col));
               }
            }
         }
      }
   };

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // On a failed check the dialog stays open for correction.
         if(!update()) {
            return;
         }

         ok = true;
         dispose();
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
         // ok stays false, so show returns false.
         dispose();
      }
   };

   ItemListener selListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         setEnabled();
      }
   };

   private String id_msg = null; // no data element selected msg
   private String name_msg = null; // no running total name input dialog
   private String num_msg = null; // name should not start with number
   private String formula_msg = null; // no formula input dlg
   private String sum_msg = null; // no summary coloum for running total
   private String dup_name_msg = null; // same name exist
   private Catalog catalog = null;
   private JTextField nameTF = new JTextField2(20);
   private JComboBox idCB = new JComboBox();
   private JComboBox sumColCB = new JComboBox();
   private JRadioButton evalAllCB = null;
   private JRadioButton evalOnCB = null;
   private JComboBox evalColCB = new JComboBox();
   private JRadioButton resetAllCB = null;
   private JRadioButton resetOnCB = null;
   private JComboBox resetColCB = new JComboBox();
   private JRadioButton resetPgCB = null;
   /**
    * Formula editor whose formula becomes the summary command.
    */
   private FormulaPane formulaCB = new FormulaPane(true);
   private JButton okB = null;
   private JButton cancelB = null;
   /**
    * The caller's object, which update writes to in place.
    */
   private RunningTotalAttr total;
   private ReportSheet report;
   /**
    * Becomes true only when OK passes validation.
    */
   private boolean ok = false;
}
