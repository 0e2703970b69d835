/*
 * Edits the data settings of the selected report element, using a binding pane, a calc-cell name
 * and group pane, a cell expansion pane and a table edit-mode pane. populate() caches the selected
 * element and fills the panes. For a table this happens only when exactly one cell is selected;
 * otherwise the panes are disabled. update() asks each pane to write its widgets back into the
 * element or its calc table, then fires a "format" PropertyChangeEvent whose old value is a clone
 * taken before any write. The shared changed flag gates every pane's write: widget listeners raise
 * it, and populate() and update() clear it.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.TableDataPath;
import fendato.report.TableLens;
import fendato.report.internal.BaseElement;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextBased;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.table.TableFormatAttr;
import fendato.report.lens.CalcTableLens;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Property view for the Data tab.
 */
public class DataPropertyView extends AbstractPropertyView {
   public DataPropertyView() {
      Grid2Layout layout = new Grid2Layout();
      setLayout(layout);

      // The binding pane gets twice the horizontal weight of the calc pane beside it, so it takes
      // more of any extra width.
      add(bindingPane = new CellBindingPane(),
          layout.at(0, 0).setWeightX(2.0));
      add(calcPane = new CalcPane(),
          layout.at(0, 1).setWeightX(1.0));
      add(optionPane = new OptionPane(),
          layout.at(1, 0).setWeightX(1.0));
      add(showPane = new EditOptionPane(),
          layout.at(1, 1).setWeightX(1.0));

      // Each current preferred size is copied into a new Dimension and set as the minimum, so the
      // grid cannot shrink these two panes below their initial size.
      Dimension pm = bindingPane.getPreferredSize();
      Dimension pc = calcPane.getPreferredSize();

      bindingPane.setMinimumSize(new Dimension(pm.width, pm.height));
      calcPane.setMinimumSize(new Dimension(pc.width, pc.height));
      // Each action in the binding pane marks the view changed and applies update() at once.
      bindingPane.addActionListener(updateListener);
   }

   /**
    * Populate widgets.
    */
   @Override
   public void populate() {
      super.populate();
      // Cached here so that update(), called later from listeners, writes to the element that was
      // populated.
      elem = getSelectedElement();
      // The binding pane receives the context before either populate branch calls it.
      bindingPane.setContext(context);

      if(elem instanceof TableElementDef) {
         populateTable();
      }
      else if(elem instanceof TextBased) {
         populateTextBased();
      }

      // Cleared last, so any flag raised while the widgets were being filled is not treated as a
      // user edit.
      changed = false;
   }

   /**
    * Populate widgets for table elements.
    */
   private void populateTable() {
      TableElementDef elem = (TableElementDef) this.elem;
      // rect gives the cell coordinates, with y as the row and x as the column; sel must cover
      // exactly one cell. For example, a two-cell selection takes the else branch and disables
      // every pane.
      Rectangle rect = context.getSelectedRegion(true);
      Rectangle sel = context.getSelectedRegion(false);

      if(rect != null && sel != null && sel.width == 1 && sel.height == 1) {
         bindingPane.setCellBinding(elem, rect.y, rect.x);
         calcPane.populate(elem, rect.y, rect.x);
         optionPane.populate(elem, rect.y, rect.x);
         showPane.populate(elem);
      }
      else {
         // The binding is cleared with a null element before the panes are disabled, so no stale
         // cell stays bound.
         bindingPane.setCellBinding(null, 0, 0);
         bindingPane.setEnabled(false);
         calcPane.setEnabled(false);
         optionPane.setEnabled(false);
         showPane.setEnabled(false);
      }
   }

   /**
    * Populate widgets for text based elements.
    */
   private void populateTextBased() {
      // The casts rely on supportsEditing(), which accepts a text element only when its parent is
      // a SectionBand.
      bindingPane.setElementBinding((SectionBand) ((BaseElement) elem).getParent(),
                                    (TextBased) elem);
      calcPane.setEnabled(false);
      optionPane.setEnabled(false);
      showPane.setEnabled(false);
   }

   public Enumeration getPropertyDataPaths() {
      return null;
   }

   public void removeProperty(TableDataPath path) {
      // no-op
   }

   @Override
   public void setEnabled(boolean enabled) {
      // Every child pane is switched before the view itself.
      optionPane.setEnabled(enabled);
      showPane.setEnabled(enabled);
      bindingPane.setEnabled(enabled);
      calcPane.setEnabled(enabled);

      super.setEnabled(enabled);
   }

   /**
    * Check whether the view supports editing the selected object.
    * @return true if supports, false otherwise.
    */
   @Override
   public boolean supportsEditing() {
      if(!super.supportsEditing()) {
         return false;
      }

      // For a table, editing needs a selected data path, plus either a format the table supports
      // at that path or a summary attribute that is not a CrosstabAttr. A crosstab whose path has
      // no supported format is therefore refused.
      BaseElement elem = (BaseElement) getSelectedElement();

      if((elem instanceof TableElementDef)) {
         TableElementDef elem0 = (TableElementDef) elem;
         TableDataPath path = getSelectedDataPath();

         return path != null && (TableFormatAttr.supportsFormat(
            elem0.getTable(), path) || !(elem0.getSummaryAttr() instanceof CrosstabAttr));
      }
      else if(elem instanceof TextBased) {
         return elem.getParent() instanceof SectionBand;
      }

      return false;
   }

   /**
    * Apply the changes to the selected element.
    */
   public boolean update() {
      // The finally block clears the flag whether the branch returns or throws.
      try {
         if(elem instanceof TableElementDef) {
            return updateTable();
         }
         else if(elem instanceof TextBased) {
            return updateTextBased();
         }

         // Element types other than tables and text elements are not handled and report no update.
         return false;
      }
      finally {
         changed = false;
      }
   }

   /**
    * Update for table elements.
    */
   private boolean updateTable() {
      TableElementDef telem = (TableElementDef) elem;
      // This clone is taken before any pane writes, so it records the pre-edit state used as the
      // event's old value.
      ReportElement elem1 = (ReportElement) elem.clone();
      boolean change = false;

      // Each pane's update() is called before change is tested, so short-circuiting never skips a
      // pane. The order is calc, binding, expansion, then edit mode.
      if(calcPane.update() || change) {
         change = true;
      }

      if(bindingPane.update() || change) {
         change = true;
      }

      if(optionPane.update() || change) {
         change = true;
      }

      if(showPane.update() || change) {
         change = true;
      }

      // An event fires only if a pane reported a real change and a context exists. The method
      // returns true either way.
      if(change && context != null) {
         firePropertyChangeEvent(
            new PropertyChangeEvent(
               telem, "format", elem1, elem));
      }

      return true;
   }

   /**
    * Update for text based elements.
    */
   private boolean updateTextBased() {
      // The two suppress properties are read before the binding pane writes, so its edits can be
      // detected afterwards.
      String sIfZero = elem.getProperty("__suppressIfZero__");
      String sIfDups = elem.getProperty("__suppressIfDuplicate__");
      ReportElement elem1 = (ReportElement) elem.clone();
      boolean change = false;

      // The binding pane writes before the new values are read, so the comparisons see its
      // changes.
      if(bindingPane.update() || change) {
         change = true;
      }

      String newSIfZero = elem.getProperty("__suppressIfZero__");
      String newSIfDups = elem.getProperty("__suppressIfDuplicate__");

      // This comparison treats nulls correctly: two nulls count as equal, and when only the old
      // value is null, the reference test flags the new non-null value.
      if(sIfZero != null ? !sIfZero.equals(newSIfZero) : sIfZero != newSIfZero) {
         change = true;
      }

      if(sIfDups != null ? !sIfDups.equals(newSIfDups) : sIfDups != newSIfDups) {
         change = true;
      }

      if(change && context != null) {
         firePropertyChangeEvent(
            new PropertyChangeEvent(
               elem, "format", elem1, elem));
      }

      return true;
   }


   public boolean isPropertyDefined() {
      return true;
   }

   /**
    * Name and composition of the table (calc table) cell.
    */
   private class CalcPane extends JPanel {
      public CalcPane() {
         // This pane holds a calc cell's name and its row and column group, chosen from the
         // table's existing cell names.
         setBorder(new TitledBorder(catalog.getString("Cell")));
         Grid2Layout layout = new Grid2Layout(new Insets(1, 4, 3, 4));
         JPanel inside = new JPanel();

         setLayout(new BorderLayout());
         add(inside, BorderLayout.NORTH);
         inside.setLayout(layout);
         inside.add(new JLabel(catalog.getString("Cell Name") + ":"),
            layout.at(0, 0, 1, 1, 4));
         inside.add(nameTF, layout.at(0, 1, 1, 1, 64));
         inside.add(new JLabel(catalog.getString("Row Group") + ":"),
            layout.at(1, 0, 1, 1, 4));
         inside.add(rowGroupCB, layout.at(1, 1, 1, 1, 64));
         inside.add(new JLabel(catalog.getString("Column Group") + ":"),
            layout.at(2, 0, 1, 1, 4));
         inside.add(colGroupCB, layout.at(2, 1, 1, 1, 64));
         // fix the preferred sizes of the editors
         Dimension pn = nameTF.getPreferredSize();
         Dimension pr = rowGroupCB.getPreferredSize();
         Dimension pc = colGroupCB.getPreferredSize();

         nameTF.setPreferredSize(new Dimension(pn.width, pn.height));
         rowGroupCB.setPreferredSize(new Dimension(pr.width, pr.height));
         colGroupCB.setPreferredSize(new Dimension(pc.width, pc.height));

         addListeners();

         // Help IDs are attached only when a context-help listener is registered.
         if(Designer.getCSHelpListener() != null) {
            CSH.setHelpIDString(nameTF, "popup.data.cellname");
            CSH.setHelpIDString(rowGroupCB, "popup.data.cellrowgroup");
            CSH.setHelpIDString(colGroupCB, "popup.data.cellcolumngroup");
         }
      }

      /**
       * Add listeners.
       */
      private void addListeners() {
         nameTF.addActionListener(updateListener);
         // Pressing Enter in the name field applies the change at once. Typing only raises the
         // changed flag, so the text is written on the next update().
         nameTF.getDocument().addDocumentListener(change2Listener);
         rowGroupCB.addActionListener(updateListener);
         colGroupCB.addActionListener(updateListener);
      }

      /**
       * Remove listeners.
       */
      private void removeListeners() {
         nameTF.removeActionListener(updateListener);
         nameTF.getDocument().removeDocumentListener(change2Listener);
         rowGroupCB.removeActionListener(updateListener);
         colGroupCB.removeActionListener(updateListener);
      }

      /**
       * Populate the values of binding table.
       */
      public void populate(TableElementDef elem, int row, int col) {
         // The pane works only for a calc table base that has no binding attribute; any other
         // table disables it and drops the table reference.
         TableLens table0 = elem.getBaseTable();
         BindingAttr battr = elem.getBindingAttr();

         if(table0 instanceof CalcTableLens && battr == null) {
            // Listeners are detached while the widgets are filled, so setting models and
            // selections does not trigger update().
            removeListeners();
            setEnabled(true);

            table = (CalcTableLens) table0;
            this.row = row;
            this.col = col;

            String name = table.getCellName(row, col);
            table.getExpansion(row, col);
            DefaultComboBoxModel rowGroupModel =
               new DefaultComboBoxModel(table.getCellNames());
            DefaultComboBoxModel colGroupModel =
               new DefaultComboBoxModel(table.getCellNames());
            String str = null;

            // A null entry at index 0 is the "no group" choice, so a cell with no group selects
            // it.
            rowGroupModel.insertElementAt(str, 0);
            colGroupModel.insertElementAt(str, 0);
            rowGroupCB.setModel(rowGroupModel);
            colGroupCB.setModel(colGroupModel);

            nameTF.setText(name == null ? "" : name);
            rowGroupCB.setSelectedItem(table.getRowGroup(row, col));
            colGroupCB.setSelectedItem(table.getColGroup(row, col));
            addListeners();
         }
         else {
            setEnabled(false);
            table = null;
         }
      }

      /**
       * Update the cell name and group in table.
       */
      public boolean update() {
         // Nothing is written unless the pane is enabled, has a calc table, and a user edit raised
         // the changed flag.
         if(isEnabled() && table != null && changed) {
            String name = nameTF.getText().trim();

            // Every cell except the edited one is scanned. A name already used elsewhere shows a
            // dialog and returns false before the table is touched.
            for(int i = 0; i < table.getRowCount(); i++) {
               for(int j = 0; j < table.getColCount(); j++) {
                  if(i != row || j != col) {
                     if(Tool.equals(table.getCellName(i, j), name)) {
                        GuiTool.showMessageDialog(
                           CalcPane.this,
                           catalog.getString("common.composition.duplicateName"));
                        return false;
                     }
                  }
               }
            }

            // An empty name skips identifier validation and is stored as null, which clears the
            // cell's name.
            if(name.length() > 0 && !Tool.isValidIdentifier(name, this, true)) {
               return false;
            }

            String oldName = table.getCellName(row, col);
            String oldRowGroup = table.getRowGroup(row, col);
            String oldColGroup = table.getColGroup(row, col);

            table.setCellName(row, col, name.length() == 0 ? null : name);
            table.setRowGroup(row, col, (String) rowGroupCB.getSelectedItem());
            table.setColGroup(row, col, (String) colGroupCB.getSelectedItem());

            // The result is true only if the name or one of the groups differs after the write.
            // For example, resubmitting the same name with the same groups gives false.
            return !Tool.equals(oldName, table.getCellName(row, col)) ||
                   !Tool.equals(oldRowGroup, table.getRowGroup(row, col)) ||
                   !Tool.equals(oldColGroup, table.getColGroup(row, col));
         }
         else {
            return false;
         }
      }

      @Override
      public void setEnabled(boolean enabled) {
         super.setEnabled(enabled);
         nameTF.setEnabled(enabled);
         rowGroupCB.setEnabled(enabled);
         colGroupCB.setEnabled(enabled);

         // On disabling, the widgets are cleared with listeners detached, so the reset neither
         // marks a change nor writes to the table.
         if(!enabled) {
            removeListeners();
            nameTF.setText("");
            rowGroupCB.setSelectedItem(null);
            colGroupCB.setSelectedItem(null);
            addListeners();
         }
      }

      private Catalog catalog = Catalog.getCatalog();
      private CalcTableLens table;
      private JTextField nameTF = new JTextField(20);
      private JComboBox rowGroupCB = new JComboBox();
      private JComboBox colGroupCB = new JComboBox();
      private int row;
      private int col;
   }

   /**
    * Layout properties for the table (calc table) cell.
    */
   private class OptionPane extends JPanel {
      public OptionPane() {
         // This pane holds whether the selected calc cell expands, and in which direction.
         setBorder(new TitledBorder(catalog.getString("Expansion")));
         Grid2Layout layout = new Grid2Layout(new Insets(0, 2, 0, 4));
         JPanel inside = new JPanel();

         setLayout(new BorderLayout());
         add(inside, BorderLayout.NORTH);
         inside.setLayout(layout);
         inside.add(expandCB, layout.at(0, 0));
         inside.add(expandHRB, layout.at(0, 1, 1, 1, 1));
         inside.add(expandVRB, layout.at(0, 2, 1, 1, 1));

         ButtonGroup bgrp = new ButtonGroup();
         bgrp.add(expandHRB);
         bgrp.add(expandVRB);
         // Vertical is the default direction before any cell is populated.
         expandVRB.setSelected(true);

         addListeners();

         if(Designer.getCSHelpListener() != null) {
            CSH.setHelpIDString(expandCB, "popup.data.expandtype");
            CSH.setHelpIDString(expandHRB, "popup.data.expandhor");
            CSH.setHelpIDString(expandVRB, "popup.data.expandver");
         }
      }

      /**
       * Add listeners.
       */
      private void addListeners() {
         // The enable listener greys out the direction buttons when expansion is off. The change
         // listener only raises the flag, so the expansion is written by a later update() call.
         expandCB.addActionListener(enableListener);
         expandCB.addActionListener(changeListener);
         expandHRB.addActionListener(changeListener);
         expandVRB.addActionListener(changeListener);
      }

      /**
       * Remove listeners.
       */
      private void removeListeners() {
         expandCB.removeActionListener(enableListener);
         expandCB.removeActionListener(changeListener);
         expandHRB.removeActionListener(changeListener);
         expandVRB.removeActionListener(changeListener);
      }

      /**
       * Populate the values of binding table.
       */
      public void populate(TableElementDef elem, int row, int col) {
         TableLens table0 = elem.getBaseTable();
         BindingAttr battr = elem.getBindingAttr();

         if(table0 instanceof CalcTableLens && battr == null) {
            setEnabled(true);
            removeListeners();

            table = (CalcTableLens) table0;
            this.row = row;
            this.col = col;

            // 0: no expansion, 1: horizontal, 2: vertical
            int expand = table.getExpansion(row, col);
            // The stored value maps to the widgets. For example, 1 ticks the checkbox and selects
            // Horizontal, and 2 ticks it and selects Vertical.
            expandCB.setSelected(expand != 0);
            expandHRB.setSelected(expand == 1);
            expandVRB.setSelected(expand == 2);
            // The direction buttons are disabled when the checkbox comes out unticked.
            setEnabled();
            addListeners();
         }
         else {
            setEnabled(false);
            table = null;
         }
      }

      /**
       * Apply the option.
       */
      public boolean update() {
         if(isEnabled() && table != null && changed) {
            int oldex = table.getExpansion(row, col);

            // When ticked, the stored value is 1 for Horizontal and 2 otherwise; when unticked, it
            // is 0. The method returns true only if the stored value changed.
            if(expandCB.isSelected()) {
               table.setExpansion(row, col, expandHRB.isSelected() ? 1 : 2);
            }
            else {
               table.setExpansion(row, col, 0);
            }

            return oldex != table.getExpansion(row, col);
         }

         return false;
      }

      @Override
      public void setEnabled(boolean enabled) {
         super.setEnabled(enabled);
         expandCB.setEnabled(enabled);
         expandHRB.setEnabled(enabled);
         expandVRB.setEnabled(enabled);
      }

      /**
       * Enable/disable based on expand property.
       */
      private void setEnabled() {
         // The direction buttons are adjusted only inside an enabled pane, so a disabled pane is
         // not partly re-enabled.
         if(isEnabled()) {
            expandHRB.setEnabled(expandCB.isSelected());
            expandVRB.setEnabled(expandCB.isSelected());
         }
      }

      ActionListener enableListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            setEnabled();
         }
      };

      private Catalog catalog = Catalog.getCatalog();
      private CalcTableLens table;
      private JCheckBox expandCB = new JCheckBox(catalog.getString("Expand Cell"));
      private JRadioButton expandHRB =
         new JRadioButton(catalog.getString("Horizontal"));
      private JRadioButton expandVRB =
         new JRadioButton(catalog.getString("Vertical"));
      private int row;
      private int col;
   }

   /**
    * Edit options for the table (calc table) cell.
    */
   private class EditOptionPane extends JPanel {
      public EditOptionPane() {
         // This pane holds the calc table's table-wide edit mode, so populate() takes no cell
         // coordinates.
         setBorder(new TitledBorder(catalog.getString("Edit Option")));
         Grid2Layout layout = new Grid2Layout(new Insets(0, 2, 0, 4));
         JPanel inside = new JPanel();

         setLayout(new BorderLayout());
         add(inside, BorderLayout.NORTH);
         inside.setLayout(layout);
         inside.add(new JLabel(catalog.getString("Show") + ":"),
            layout.at(0, 3, 1, 1, 4));
         inside.add(nameRB, layout.at(0, 4, 1, 1, 1));
         inside.add(valueRB, layout.at(0, 5, 1, 1, 1));
         inside.add(formulaRB, layout.at(0, 6, 1, 1, 1));

         ButtonGroup bgrp = new ButtonGroup();
         bgrp.add(nameRB);
         bgrp.add(valueRB);
         bgrp.add(formulaRB);
         nameRB.setSelected(true);
         addListeners();

         if(Designer.getCSHelpListener() != null) {
            CSH.setHelpIDString(nameRB, "popup.data.showname");
            CSH.setHelpIDString(valueRB, "popup.data.showvalue");
            CSH.setHelpIDString(formulaRB, "popup.data.showformula");
         }
      }

      /**
       * Add listeners.
       */
      private void addListeners() {
         // Choosing a mode marks the view changed and runs the whole update() at once.
         nameRB.addActionListener(updateListener);
         valueRB.addActionListener(updateListener);
         formulaRB.addActionListener(updateListener);
      }

      /**
       * Remove listeners.
       */
      private void removeListeners() {
         nameRB.removeActionListener(updateListener);
         valueRB.removeActionListener(updateListener);
         formulaRB.removeActionListener(updateListener);
      }

      /**
       * Populate the values of binding table.
       */
      public void populate(TableElementDef elem) {
         TableLens table0 = elem.getBaseTable();
         BindingAttr battr = elem.getBindingAttr();

         if(table0 instanceof CalcTableLens && battr == null) {
            setEnabled(true);
            removeListeners();

            table = (CalcTableLens) table0;

            // 1: name, 2: formula, otherwise value
            switch(table.getEditMode()) {
            case 1:
               nameRB.setSelected(true);
               break;
            case 2:
               formulaRB.setSelected(true);
               break;
            // Any stored mode other than 1 or 2 is shown as Value.
            default:
               valueRB.setSelected(true);
            }

            setEnabled();
            addListeners();
         }
         else {
            setEnabled(false);
            table = null;
         }
      }

      /**
       * Apply the option.
       */
      public boolean update() {
         if(isEnabled() && table != null && changed) {
            int oldmode = table.getEditMode();

            // The widgets map back as Name to 1, Formula to 2 and Value to 0. The method returns
            // true only if the stored mode changed.
            if(nameRB.isSelected()) {
               table.setEditMode(1);
            }
            else if(formulaRB.isSelected()) {
               table.setEditMode(2);
            }
            else {
               table.setEditMode(0);
            }

            return oldmode != table.getEditMode();
         }

         return false;
      }

      @Override
      public void setEnabled(boolean enabled) {
         super.setEnabled(enabled);
         nameRB.setEnabled(enabled);
         valueRB.setEnabled(enabled);
         formulaRB.setEnabled(enabled);
      }

      private void setEnabled() {
      }

      ActionListener enableListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            setEnabled();
         }
      };

      private Catalog catalog = Catalog.getCatalog();
      private CalcTableLens table;
      private JRadioButton nameRB = new JRadioButton(catalog.getString("Name"));
      private JRadioButton valueRB =
         new JRadioButton(catalog.getString("Value"));
      private JRadioButton formulaRB =
         new JRadioButton(catalog.getString("Formula"));
   }

   /**
    * Shared by the expansion controls. It marks an edit without applying it.
    */
   ActionListener changeListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
         changed = true;
      }
   };

   /**
    * Every edit to the name field's text, whether an insert, a removal or an attribute change,
    * marks the view changed.
    */
   DocumentListener change2Listener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
         changed = true;
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
         insertUpdate(e);
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
         insertUpdate(e);
      }
   };

   /**
    * Raises the flag and then runs update(), so every enabled pane writes its current widget
    * state, not just the pane that fired.
    */
   ActionListener updateListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
         changed = true;
         update();
      }
   };

   /**
    * This shared flag is read by every pane's update() and cleared by populate() and update().
    */
   private boolean changed = false;
   private ReportElement elem;
   private OptionPane optionPane;
   private EditOptionPane showPane;
   private CalcPane calcPane;
   private CellBindingPane bindingPane;
}
