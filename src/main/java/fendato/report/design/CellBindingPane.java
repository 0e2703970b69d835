/*
 * Edits where one piece of report content gets its value from. The target is either a table
 * element cell, given by row and column, or a text element inside a section band, and the source
 * is fixed text, a data column picked from a list, or (for table cells only) a script formula. A
 * caller loads a target with setCellBinding or setElementBinding, which fill the column list and
 * then call populate to show the stored binding; update later writes the controls back and reports
 * whether anything differed. The changed and editable flags are shared by the listeners, populate,
 * update and the enabling logic. Listeners are detached around every programmatic control change
 * so that only user edits set changed. The static show method wraps the panel in a modal dialog
 * with OK and Cancel.
 */
package fendato.report.design;

import fendato.report.CubeElement;
import fendato.report.FreehandLayout;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextBased;
import fendato.report.internal.Util;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.table.TableTool;
import fendato.report.lens.CalcTableLens;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel that contains the cell binding.
 */
class CellBindingPane extends JPanel {
   /**
    * Show the dialog box for cell bindings in Grid Layout.
    */
   public static boolean show(Component parent, TableElement table,
      int row, int col) {
      final JDialog win;

      win = new JDialog(Common2D.findFrame(parent));
      final CellBindingPane pane = new CellBindingPane();
      Catalog catalog = Catalog.getCatalog();
      JButton okbtn, canbtn;

      // The panel is loaded before the dialog is assembled, so the controls already reflect the
      // stored binding when the dialog appears.
      pane.setCellBinding(table, row, col);
      win.getContentPane().add(pane, BorderLayout.CENTER);

      CommandPanel panel = new CommandPanel();
      okbtn = new JButton(catalog.getString("OK"));
      canbtn = new JButton(catalog.getString("Cancel"));
      panel.add(okbtn);
      panel.add(canbtn);
      win.getContentPane().add(panel, BorderLayout.SOUTH);

      okbtn.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
	       // The binding is written back before ok is set and the window closed; update's own
	       // result is ignored, so show reports only that OK was pressed, not whether the binding
	       // actually changed.
	       pane.update();
	       pane.ok = true;
	       win.dispose();
	    }
	 });

      canbtn.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
	       pane.ok = false;
	       win.dispose();
	    }
	 });

      win.setTitle(catalog.getString("Binding"));
      win.addWindowListener(new WindowAdapter() {
	    @Override
	    public void windowClosing(WindowEvent e) {
	       // Closing the window through its frame leaves ok at its initial false, so it counts the
	       // same as Cancel.
	       win.dispose();
	    }
	 });

      win.setModal(true);
      // Pressing Enter in the dialog triggers the OK handler through the default button.
      win.getRootPane().setDefaultButton(okbtn);
      Tool.show(win);

      // True only if the OK handler ran before the modal dialog was closed.
      return pane.ok;
   }

   /**
    * Construct a CellbindingPanel for the cell binding table.
    */
   public CellBindingPane() {
      setLayout(new BorderLayout());
      setBorder(new TitledBorder(catalog.getString("Binding")));
      // Column entries are shown translated: a BaseField uses its own view text, and other values
      // are split at the last dot with each part looked up in the report catalog.
      columnCB.setRenderer(new DefaultListCellRenderer() {
         @Override
         public Component getListCellRendererComponent(JList list, Object value,
                                                       int index, boolean sel,
                                                       boolean focus)
         {
            JLabel label = (JLabel) super.getListCellRendererComponent(
               list, value, index, sel, focus);

            if(value != null) {
               if(value instanceof BaseField) {
                  label.setText(((BaseField) value).toView());
               }
               else {
                  String str = value.toString();
                  int idx = str.lastIndexOf(".");
                  Catalog cat = Catalog.getCatalog(null, Catalog.REPORT);

                  // For example "Orders.Total" has idx 6 and shows as the translation of "Orders",
                  // a dot, then the translation of "Total"; ".x" has idx 0, so the whole string is
                  // translated as one key.
                  str = idx > 0 ?
                     (cat.getString(str.substring(0, idx)) + "." +
                      cat.getString(str.substring(idx + 1))) :
                     cat.getString(str);
                  label.setText(str);
               }
            }

            return label;
         }
      });

      JPanel panel = new JPanel();
      Grid2Layout layout = new Grid2Layout(new Insets(1, 4, 0, 4));
      int anchor = 80;

      panel.setLayout(layout);
      // Three rows of radio button plus editor; the text field and combo span two grid columns,
      // while the formula field takes one so the Edit button fits beside it.
      panel.add(textRB, layout.at(0, 0, 1, 1, anchor));
      panel.add(textTF, layout.at(0, 1, 1, 2, anchor).setWeightX(10));
      panel.add(columnRB, layout.at(1, 0, 1, 1, anchor));
      panel.add(columnCB, layout.at(1, 1, 1, 2, anchor).setWeightX(10));
      panel.add(formulaRB, layout.at(2, 0, 1, 1, anchor));
      panel.add(formulaTF, layout.at(2, 1, 1, 1, anchor).setWeightX(10));
      panel.add(editB, layout.at(2, 2, 1, 1, anchor));

      Dimension size = textTF.getPreferredSize();
      Dimension size2 = columnCB.getPreferredSize();
      Dimension size3 = formulaTF.getPreferredSize();
      // Setting each preferred size to its current value pins it, so the width no longer follows
      // the content, such as a long column name selected in the combo.
      textTF.setPreferredSize(new Dimension(size.width, size.height));
      columnCB.setPreferredSize(new Dimension(size2.width, size2.height));
      formulaTF.setPreferredSize(new Dimension(size3.width, size3.height));
      add(panel, BorderLayout.NORTH);

      ButtonGroup group = new ButtonGroup();
      group.add(textRB);
      group.add(columnRB);
      group.add(formulaRB);

      // Text is the default choice; with no target loaded yet table is null, so setEnabled leaves
      // the formula option disabled.
      textRB.setSelected(true);
      addListeners();
      setEnabled();

      // Help IDs are registered only when the designer has a context help listener.
      if(Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(textRB, "popup.data.bindingtypetext");
         CSH.setHelpIDString(columnRB, "popup.data.bindingtypecolumn");
         CSH.setHelpIDString(formulaRB, "popup.data.bindingtypeformula");
         CSH.setHelpIDString(textTF, "popup.data.bindingtext");
         CSH.setHelpIDString(columnCB, "popup.data.bindingcolumn");
         CSH.setHelpIDString(formulaTF, "popup.data.bindingformula");
      }
   }

   private void addListeners() {
      // Removing first means each listener is attached at most once, however many times this runs.
      removeListeners(); // avoid redundent listeners

      textRB.addActionListener(changeListener);
      columnRB.addActionListener(changeListener);
      formulaRB.addActionListener(changeListener);
      columnCB.addActionListener(changeListener);
      textTF.addActionListener(changeListener);
      formulaTF.addActionListener(changeListener);
      textTF.getDocument().addDocumentListener(textListener);
      formulaTF.getDocument().addDocumentListener(formulaListener);
      editB.addActionListener(editListener);
   }

   private void removeListeners() {
      textRB.removeActionListener(changeListener);
      columnRB.removeActionListener(changeListener);
      formulaRB.removeActionListener(changeListener);
      columnCB.removeActionListener(changeListener);
      textTF.removeActionListener(changeListener);
      formulaTF.removeActionListener(changeListener);
      textTF.getDocument().removeDocumentListener(textListener);
      formulaTF.getDocument().removeDocumentListener(formulaListener);
      editB.removeActionListener(editListener);
   }

   /**
    * Must be called before setElementBinding, which asks this context for the current page.
    */
   public void setContext(DesignView context) {
      this.context = context;
   }

   /**
    * Set the cell bindings for specified table view.
    * @param table the given table view.
    * @param row the user selected row.
    * @param col the user selected column.
    */
   public void setCellBinding(TableElement table, int row, int col) {
      // A cell target and a band target exclude each other: this clears band, and
      // setElementBinding clears table.
      this.table = (TableElementDef) table;
      this.row = row;
      this.col = col;
      this.band = null;

      if(table != null) {
         // Column choices come from the table element's visible table.
         TableLens baseTable = ((TableElementDef) table).getVisibleTable();
         populateColumns((TableElementDef) table, baseTable);
      }

      populate();
      setEnabled();
   }

   /**
    * Set the cell binding to the band section.
    * @param band the specified band section.
    * @param elem the text based element.
    */
   public void setElementBinding(SectionBand band, TextBased elem) {
      this.table = null;
      this.band = band;
      this.elem = elem;
      DesignPane.DesignPage page = context.getCurrentPage();

      if(page != null) {
	 // The column list comes from the section element's table; with no current page the combo
	 // keeps its previous model.
	 TableLens baseTable = ((SectionElement)
	    page.getSectionPaintable(band).getElement()).getTable();
	 populateColumns(null, baseTable);
      }

      populate();
      setEnabled();
   }

   /**
    * Add a listener to listen on the action events.
    */
   public void addActionListener(ActionListener listener) {
      // Outer listeners are stored in order and told of every user change through fireActionEvent.
      listeners.add(listener);
   }

   /**
    * Remove a listener from listening on the action events.
    */
   public void removeActionListener(ActionListener listener) {
      listeners.removeElement(listener);
   }

   /**
    * Fire action event.
    */
   protected void fireActionEvent() {
      // One event with command "format" is sent to each registered listener in the order they were
      // added.
      ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					"format");

      for(int i = 0; i < listeners.size(); i++) {
	 ActionListener listener = (ActionListener) listeners.get(i);
	 listener.actionPerformed(evt);
      }
   }

   /**
    * Update the binding info of this cell from the panel.
    * @return true if the binding was changed.
    */
   public boolean update() {
      // Does nothing when the user has edited nothing since populate, or when setEnabled found the
      // target not editable.
      if(!changed || !editable) {
	 return false;
      }

      if(table != null) {
         FreehandLayout.CellBinding binding = new FreehandLayout.CellBinding();
         // The old binding is read before the new one is stored, so the return value can compare
         // the two.
         FreehandLayout.CellBinding oldBinding =
            TableTool.getCellBinding(table, row, col, false);

         if(textRB.isSelected()) {
            // Empty text removes the cell binding (null) rather than storing empty text.
            if(textTF.getText().length() == 0) {
               binding = null;
            }
            else {
               binding.setType(FreehandLayout.CellBinding.BIND_TEXT);
               binding.setValue(Tool.decodeNL(textTF.getText()));
            }
         }
         else if(columnRB.isSelected()) {
            // Index 0 counts as no column, matching the change listener, which picks index 1 as
            // the first real column.
            if(columnCB.getSelectedIndex() <= 0) {
               binding = null;
            }
            else {
               binding.setType(FreehandLayout.CellBinding.BIND_COLUMN);
               binding.setValue((String) columnCB.getSelectedItem());
            }
         }
         else if(formulaRB.isSelected()) {
            // The formula is stored even when empty; this numeric type is the value populate's
            // case 3 maps back to the formula option.
            binding.setType(3);
            binding.setValue(Tool.decodeNL(formulaTF.getText()));
         }

         TableTool.setCellBinding(table, row, col, binding);
         // True when type or value differ; for example, re-saving the same column yields an equal
         // binding and returns false.
         return !Tool.equals(binding, oldBinding);
      }
      else if(band != null) {
         // The formula option is never enabled without a table, so only text or column applies
         // here, and the result is computed locally by comparison.
         boolean changed = false;

         if(textRB.isSelected()) {
            // Choosing text stores the text on the element and clears the band's column binding
            // for that element, so the text is used.
            changed = !Tool.decodeNL(textTF.getText()).equals(elem.getText());
            elem.setText(Tool.decodeNL(textTF.getText()));
            band.setBinding(elem.getID(), null);
         }
         else if(columnRB.isSelected()) {
            changed = !Tool.equals(band.getBinding(elem.getID()),
                                   columnCB.getSelectedItem());
            band.setBinding(elem.getID(), (String) columnCB.getSelectedItem());
         }

         return changed;
      }

      return false;
   }

   /**
    * Update the panel fom the binding info of this cell.
    */
   public void populate() {
      // Controls are cleared with listeners detached, so leftovers from a previous target never
      // show and resetting does not count as an edit.
      removeListeners(); // avoid redundent listeners
      textTF.setText("");
      formulaTF.setText("");
      columnCB.setSelectedIndex(-1);

      if(table != null) {
         FreehandLayout.CellBinding binding =
            TableTool.getCellBinding(table, row, col, true);

         // An unbound cell is shown as empty text.
         if(binding == null) {
            textRB.setSelected(true);
            textTF.setText("");
         }
         else {
            // A type matching no case leaves all fields cleared and the radio selection unchanged.
            switch(binding.getType()) {
            case FreehandLayout.CellBinding.BIND_COLUMN:
               populateCellBinding(binding.getValue());
               break;
            case 3:
               formulaRB.setSelected(true);
               formulaTF.setText(Tool.encodeNL(binding.getValue()));
               formulaTF.setCaretPosition(0);
               break;
            case FreehandLayout.CellBinding.BIND_TEXT:
               textRB.setSelected(true);
               textTF.setText(Tool.encodeNL(binding.getValue()));
               textTF.setCaretPosition(0);
               break;
            }
         }
      }
      else if(band != null) {
         String column = band.getBinding(elem.getID());

         // A band element with a column binding shows that column; otherwise its own text is
         // shown.
         if(column != null) {
            populateCellBinding(column);
         }
         else {
            textRB.setSelected(true);
            textTF.setText(Tool.encodeNL(elem.getText()));
         }
      }

      // Reset after filling, so update only writes back once the user has changed something.
      changed = false;
      addListeners();
   }

   /**
    * Populate cell binding column.
    * @param binding the cell binding.
    */
   private void populateCellBinding(String binding) {
      columnRB.setSelected(true);
      // First tries an exact match among the combo items.
      columnCB.setSelectedItem(binding);

      // If no item matched, falls back to a suffix match: binding "Total" selects an item such as
      // "Orders.Total"; the first such item wins.
      if(binding != null && columnCB.getSelectedItem() == null) {
         for(int i = 0; i < columnCB.getItemCount(); i++) {
            if(columnCB.getItemAt(i).toString().endsWith("." + binding)) {
               columnCB.setSelectedIndex(i);
               break;
            }
         }
      }
   }

   /**
    * Populate the columns of the specified table.
    * @param table the specified table.
    * @param baseTable the specified base table.
    */
   private void populateColumns(TableElementDef table, TableLens baseTable)
   {
      removeListeners(); // avoid redundent listeners
      // table is null for a band target, so the column list is built from baseTable alone.
      Object[] headers = Util.getCellBindingColumns(table, baseTable);
      // The model is swapped with listeners detached so the change is not taken as a user choice.
      columnCB.setModel(new DefaultComboBoxModel(headers));
      addListeners();
   }

   @Override
   public void setEnabled(boolean enabled) {
      // Everything is switched to the requested state first; setEnabled() then narrows it by the
      // binding rules.
      super.setEnabled(enabled);
      textRB.setEnabled(enabled);
      columnRB.setEnabled(enabled);
      formulaRB.setEnabled(enabled);
      textTF.setEnabled(enabled);
      columnCB.setEnabled(enabled);
      formulaTF.setEnabled(enabled);
      editB.setEnabled(enabled);
      setEnabled();
   }

   private void setEnabled() {
      // editable is recomputed on each call; a disabled panel is never editable, so update does
      // nothing.
      if(isEnabled()) {
	 boolean isCrosstab = false;
	 boolean fixed = true;
	 editable = true;

	 if(table != null) {
	    // A table inside a cube element cannot be edited at all.
	    if(table.getParent() instanceof CubeElement) {
	       fixed = false;
	       editable = false;
	    }
	    else if(TableTool.isFixedTable(table)) {
	       // A fixed table keeps text and formula available but disables the column choice.
	       fixed = false;
	    }
	    else if(table.getSummaryAttr() instanceof CrosstabAttr) {
	       isCrosstab = true;
	       // In a crosstab only header cells without a row binding are editable; with one header
	       // row, row 0 qualifies if unbound, while row 2 never does.
	       editable = TableTool.getRowBinding(table, row) < 0
		  && row < table.getLayoutTable().getHeaderRowCount();
	    }
	 }

	 textRB.setEnabled(editable);
	 columnRB.setEnabled(editable && !isCrosstab && fixed);
	 textTF.setEnabled(textRB.isEnabled());
	 columnCB.setEnabled(columnRB.isEnabled());
	 // Formula editing requires a table, so band targets never offer it.
	 formulaRB.setEnabled(table != null && editable && !isCrosstab);
	 formulaTF.setEnabled(formulaRB.isEnabled());
	 // The Edit button follows the formula field's state.
	 editB.setEnabled(formulaTF.isEnabled());
      }
      else {
	 editable = false;
      }
   }

   ActionListener changeListener = new ActionListener() {
	 @Override
	 public void actionPerformed(ActionEvent evt) {
	    // Ignores events from a radio button that is not selected, so only the newly chosen option
	    // counts.
	    if(evt.getSource() instanceof JRadioButton &&
	       !((JRadioButton) evt.getSource()).isSelected()) {
	       return;
	    }

	    changed = true;
	    setEnabled();

	    // Picking from the column list also selects the column option.
	    if(evt.getSource() == columnCB) {
	       if(!columnRB.isSelected()) {
		  removeListeners(); // avoid redundent listeners
		  columnRB.setSelected(true);
		  addListeners();
	       }
	    }
	    else if(evt.getSource() == columnRB && columnRB.isSelected() &&
		    columnCB.getSelectedIndex() <= 0 &&
		    columnCB.getItemCount() > 1) {
	       // Choosing the column option with nothing or index 0 selected, and at least two items,
	       // selects index 1.
	       removeListeners(); // avoid redundent listeners
	       columnCB.setSelectedIndex(1); // first column
	       addListeners();
	    }

	    // Outer listeners run with this panel's listeners detached, so any control changes they
	    // make do not re-enter this handler.
	    removeListeners(); // avoid redundent listeners
	    fireActionEvent();
	    addListeners();
	    final JComponent focusComp;

	    if(textRB.isSelected()) {
	       focusComp = textTF;
	    }
	    else if(columnRB.isSelected()) {
	       focusComp = columnCB;
	    }
	    else if(formulaRB.isSelected()) {
	       focusComp = formulaTF;
	    }
	    else {
	       focusComp = null;
	    }

	    if(focusComp != null) {
	       // Focus is requested later, after the current event has been handled, on the editor of
	       // the chosen option.
	       SwingUtilities.invokeLater(new Runnable() {
		     @Override
		     public void run() {
                        focusComp.requestFocus();
                     }
       		  });
	    }
	 }
   };

   DocumentListener textListener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
	 // Any edit of the text marks the panel changed and selects the text option, so typing implies
	 // that choice.
	 changed = true;

	 if(!textRB.isSelected()) {
	    removeListeners(); // avoid redundent listeners
	    textRB.setSelected(true);
	    addListeners();
	 }
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
	 // Removals and attribute changes are treated the same as insertions.
	 insertUpdate(e);
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
	 insertUpdate(e);
      }
   };

   DocumentListener formulaListener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
	 // Any edit of the formula marks the panel changed and selects the formula option.
	 changed = true;

	 if(!formulaRB.isSelected()) {
	    removeListeners(); // avoid redundent listeners
	    formulaRB.setSelected(true);
	    addListeners();
	 }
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

   ActionListener editListener = new ActionListener() {
	 @Override
	 public void actionPerformed(ActionEvent e) {
	    final BindingScriptDialog scriptD;
	    table.getReport();

	    // A table with no binding attribute over a CalcTableLens gets a script dialog built on
	    // that lens; any other table uses its visible table.
	    if(table.getBindingAttr() == null &&
	       table.getBaseTable() instanceof CalcTableLens) {
	       scriptD = new BindingScriptDialog(CellBindingPane.this,
		  (CalcTableLens) table.getBaseTable());
	    }
	    else {
	       scriptD = new BindingScriptDialog(CellBindingPane.this,
		  table.getVisibleTable(), false);
	    }

	    // The field holds newline-encoded text, so it is decoded for the script editor and the
	    // result is encoded again below.
	    scriptD.setScript(Tool.decodeNL(formulaTF.getText()));
	    scriptD.addScriptObject("rowVisible", Boolean.TRUE);
	    scriptD.addScriptObject("regionVisible", Boolean.TRUE);
	    scriptD.setActionListener(new ActionListener() {
		  @Override
		  public void actionPerformed(ActionEvent e) {
		     if(scriptD.isOK()) {
			// Listeners are attached here, so setting the text also fires formulaListener, which
			// marks the panel changed.
			formulaTF.setText(Tool.encodeNL(
			   scriptD.getScript()));
			fireActionEvent();
		     }
		  }
	       });
	    Tool.show(scriptD);
	 }
   };

   private Catalog catalog = Catalog.getCatalog();
   private DesignView context;
   /**
    * Set only for a cell target; null when a band element is edited.
    */
   private TableElementDef table; // cell binding table view
   private int row;
   private int col;
   /**
    * Set only for a band target together with elem; null for a cell target.
    */
   private SectionBand band; // band section
   private TextBased elem; // text based elements
   /**
    * Result for show: set true by OK, false by Cancel.
    */
   private boolean ok = false;
   /**
    * True once the user edits a control after populate; gates update.
    */
   private boolean changed = false;
   /**
    * Recomputed by setEnabled; false stops update from writing.
    */
   private boolean editable = true;
   /**
    * Outer ActionListeners, notified in insertion order by fireActionEvent.
    */
   private Vector listeners = new Vector();
   private JRadioButton textRB = new JRadioButton(catalog.getString("Text"));
   private JRadioButton columnRB = new JRadioButton(catalog.getString("Column"));
   private JRadioButton formulaRB = new JRadioButton(catalog.getString("Formula"));
   private JTextField textTF = new JTextField(20);
   private JComboBox columnCB = new JComboBox();
   private JTextField formulaTF = new JTextField(20);
   private JButton editB = new JButton(catalog.getString("Edit"));
}
