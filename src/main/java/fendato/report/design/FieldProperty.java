/*
 * Provides the designer's property dialog for a form field element. The constructor lays out the
 * tabs: form and field name with options, a hidden-field table, layout, and HTML onSubmit/onClick
 * scripts. setElement copies an element's values into these widgets, and populateElement validates
 * the input and writes it back when the change is accepted. Hidden fields stay in a table model
 * until acceptance, where they replace the element's set wholesale. Name uniqueness is checked
 * across every field of the report, including those nested in sections, while form grouping only
 * produces a warning.
 */
package fendato.report.design;

import fendato.report.FieldElement;
import fendato.report.RadioButtonElement;
import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.internal.BaseElement;
import fendato.report.internal.FieldElementDef;
import fendato.report.internal.PainterElementDef;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.Property2Panel;
import fendato.widget.Grid2Layout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * This class handles on submit on click properties for field.
 */
class FieldProperty extends TextProperty {
   /**
    * Instance field initializers, including the listener fields below, run before this body, so
    * the listeners passed to addActionListener here are already non-null. optionalCB, the warning
    * label and text field, and useDefaultCB start hidden, yet their listeners still keep their
    * enabled states consistent.
    */
   public FieldProperty(DesignView view, String title) {
      super(view, FieldElementDef.class);
      // Shown by populateElement when isFormValid finds a form whose fields are split apart in the
      // report.
      sepwarning = catalog.getString(
         "designer.fieldProp.haveSameName");

      submitCB = new JCheckBox(catalog.getString(
                                "designer.fieldProp.submitOnChange"));
      optionalCB = new JCheckBox(catalog.getString("designer.fieldProp.optional"));
      optionalCB.setVisible(false);
      optionalCB.addActionListener(optionalListener);
      warningLabel.setVisible(false);
      warningTF.setVisible(false);
      useDefaultCB.setVisible(false);

      useDefaultCB.addActionListener(useDefaultListener);

      enableCB = new JCheckBox(catalog.getString("Enabled"));

      setTitle(title + " " + catalog.getString("Properties"));

      JScrollPane onSubmitSP = new JScrollPane(onSubmitTA);
      JScrollPane onClickSP = new JScrollPane(onClickTA);

      onSubmitTA.setLineWrap(true);
      onSubmitTA.setWrapStyleWord(true);
      onClickTA.setLineWrap(true);
      onClickTA.setWrapStyleWord(true);

      onSubmitSP.setPreferredSize(new Dimension(280, 60));
      onSubmitSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      onClickSP.setPreferredSize(new Dimension(280, 60));
      onClickSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

      JTabbedPane onTabbedPane = new JTabbedPane();
      onTabbedPane.addTab(catalog.getString("onSubmit"),
                          null, onSubmitSP, catalog.getString("onSubmit"));
      onTabbedPane.addTab(catalog.getString("onClick"),
                          null, onClickSP, catalog.getString("onClick"));

      pane.setComponentInsets(new Insets(2, 5, 2, 5));
      pane.add(catalog.getString("Form"), new Object[][] {
         { catalog.getString("Form Name") + ":", formTF }, 
         { catalog.getString("Field Name") + ":", nameTF }
      });

      JPanel warningPanel = new JPanel();
      warningPanel.add(warningLabel);
      warningPanel.add(warningTF);
      warningPanel.add(useDefaultCB);

      // With the default true this row pairs submitCB with enableCB; if an override returns false,
      // submitCB is never placed and optionalCB takes its slot.
      if(isSupportSubmitOnChange()) {
         pane.add(catalog.getString("Options"), new Object[][] {
            { submitCB, enableCB },
            { optionalCB },
            { warningPanel }});
      }
      else {
         pane.add(catalog.getString("Options"), new Object[][] {
            { optionalCB, enableCB },
            { warningPanel }});
      }


      JPanel panel = new CommandPanel(true);
      panel.add(hiddenA);
      panel.add(hiddenD);
      hiddenA.addActionListener(addListener);
      hiddenD.addActionListener(delListener);
      
      // Column 0 holds hidden-field names, edited as plain text; column 1 holds values, edited
      // with ValueEditor and drawn through Tool.toString so non-string values still display.
      hiddenTB = new JTable(hiddenMD);
      hiddenMD.setColumnIdentifiers(new Object[] {
         catalog.getString("Name"), catalog.getString("Value")});
      hiddenTB.getColumnModel().getColumn(0)
            .setCellEditor(new NameTableCellEditor());
      TableColumn column = hiddenTB.getColumnModel().getColumn(1);

      column.setCellEditor(new ValueTableCellEditor());
      column.setCellRenderer(new ValueTableCellRenderer());

      JScrollPane hiddenSP = new JScrollPane(hiddenTB);
      hiddenSP.setPreferredSize(new Dimension(300, 100));
      hiddenTB.setRowHeight(18);

      Grid2Layout layout = new Grid2Layout(new Insets(3,5,3,5));
      JPanel hiddenPanel = new JPanel();
      hiddenPanel.setLayout(layout);
      // The table gets all extra space (weights 1.0), while the Add/Delete panel keeps its
      // preferred size (weights 0.0).
      hiddenPanel.add(hiddenSP,
         layout.at(0, 0, 1, 1, 192,
                   new Insets(5, 5, 5, 5)).setWeightX(1.0).setWeightY(1.0));
      hiddenPanel.add(panel,
         layout.at(0, 1, 1, 1, 8,
                   new Insets(5, 5, 5, 5)).setWeightX(0.0).setWeightY(0.0));

      fixed.rotation.setEnabled(false);
      folder.addTab(catalog.getString("Layout"), null, fixed,
                    catalog.getString("Size and Wrapping"));

      folder.addTab(catalog.getString("HTML"), null, onTabbedPane,
                    catalog.getString("HTML"));

      // Inserting at indexes 0 and then 1 puts the field tab first and Hidden Fields second, ahead
      // of the tabs already in the folder.
      folder.insertTab(catalog.getString(title), null, pane, catalog.getString(title), 0);

      folder.insertTab(catalog.getString("Hidden Fields"), null, hiddenPanel, 
                       catalog.getString("Hidden Fields"), 1);

      // Help IDs are only attached when the designer has a context-sensitive help listener.
      if(Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(formTF, "popup.field.form");
         CSH.setHelpIDString(nameTF, "popup.field.name");
         CSH.setHelpIDString(onSubmitTA, "popup.field.onSubmit");
         CSH.setHelpIDString(onClickTA, "popup.field.onClick");
      }
      
      hiddenTB.addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent evt) {
            setEnabled();
         }
      });
      
      // No row is selected yet, so this leaves Delete disabled.
      setEnabled();
   }

   /**
    * Appends an empty row, selects it and opens its name cell for editing. If the name is left
    * empty, populateElement rejects the row on accept.
    */
   ActionListener addListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         hiddenMD.addRow(new Object[] {"", ""});
         hiddenTB.requestFocus();
         hiddenTB.setRowSelectionInterval(hiddenMD.getRowCount() - 1, hiddenMD.getRowCount() - 1);
         hiddenTB.editCellAt(hiddenMD.getRowCount() - 1, 0);
      }
   };

   /**
    * Removes the selected rows from last to first so that the lower indexes still to be removed
    * stay valid, and ends any active edit before each removal. Afterwards it selects the row that
    * followed the highest removed one. Example: rows {2,3} of 6 give min 3-2=1, and 1 < 3, so row
    * 2 (formerly row 4) is selected. Removing only the last row leaves nothing selected.
    */
   ActionListener delListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         int[] rows = hiddenTB.getSelectedRows();

         if(rows.length == 0) {
            return;
         }

         int min = 0;

         for(int i = rows.length - 1; i >= 0; i--) {
            if(hiddenTB.getCellEditor() != null) {
               hiddenTB.getCellEditor().stopCellEditing();
            }
            
            min = Math.max(min, rows[i]);
            hiddenMD.removeRow(rows[i]);
         }
         
         min -= rows.length;
         
         if(min < (hiddenTB.getRowCount() - 1)) {
            hiddenTB.setRowSelectionInterval(min + 1, min + 1);
         }
         
         setEnabled();
      }
   };

   /**
    * Create the cancel listener.
    */
   protected ActionListener createCancelListener() {
      // removeEditor drops an in-progress cell edit without committing it, so cancelling never
      // runs the name editor's conflict warning.
      return new ActionListener() {
         public void actionPerformed(ActionEvent e) {  
            hiddenTB.removeEditor();
            ok = false;
            dispose();
         }
      };
   }

   /**
    * Check if support SubmitOnChange option.
    */
   protected boolean isSupportSubmitOnChange() {
      return true;
   }

   /**
    * Marking the field optional disables useDefaultCB; the warning widgets are enabled only when
    * the field is neither optional nor using the default.
    */
   ActionListener optionalListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 boolean optional = optionalCB.isSelected();
	 useDefaultCB.setEnabled(!optional);
         warningLabel.setEnabled(!optional && !useDefaultCB.isSelected());
         warningTF.setEnabled(!optional && !useDefaultCB.isSelected());
      }
   };

   /**
    * Toggles the warning widgets by useDefaultCB alone, without consulting optionalCB.
    */
   ActionListener useDefaultListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 boolean isusedefault = useDefaultCB.isSelected();
         warningLabel.setEnabled(!isusedefault);
         warningTF.setEnabled(!isusedefault);
      }
   };

   /**
    * Initializes panel fields with given element.
    */
   public void setElement(ReportElement elem) {
      super.setElement(elem);

      fixed.setElement((PainterElementDef) elem);
      this.elem = (FieldElementDef) elem;
      formTF.setText(this.elem.getForm()); 
      nameTF.setText(this.elem.getName());
      onSubmitTA.setText(this.elem.getOnSubmit());
      onClickTA.setText(this.elem.getOnMouseDown());
      enableCB.setSelected(this.elem.isEnabled());
      submitCB.setSelected(this.elem.isSubmitOnChange());
      isFixed = ((BaseElement) elem).isInSection();
      int idx = folder.indexOfComponent(fixed);

      Enumeration names = this.elem.getHiddenFieldNames();
      
      // Clears the rows of any previously shown element before loading this one's hidden fields in
      // enumeration order.
      while(hiddenMD.getRowCount() > 0) {
         hiddenMD.removeRow(0);
      }
      
      while(names.hasMoreElements()) {
         String name = (String) names.nextElement();
         hiddenMD.addRow(new Object[] {name,
                                       this.elem.getHiddenField(name)});
      }

      folder.setEnabledAt(idx, !isFixed);
      setEnabled();
   }

   /**
    * Updates element of current properties. This method is invoked
    * when a change is accepted.
    * @return true if everything is ok, false if contents are invalid.
    */
   public boolean populateElement() {
      // Each failure moves focus to the bad input and keeps the dialog open.

      if(hiddenTB.getCellEditor() != null) {
         // Commits a pending cell edit so that text typed but not yet confirmed is included in the
         // checks below; this may show the name editor's conflict warning.
         hiddenTB.getCellEditor().stopCellEditing();
      }

      // Hidden-field rows are checked first, before anything is written to the element. Names are
      // not trimmed, so a name of only spaces passes. Duplicates are found by case-sensitive equals.
      for(int i = 0; i < hiddenMD.getRowCount(); i++) {
         if(hiddenMD.getValueAt(i, 0) == null ||
            ((String) hiddenMD.getValueAt(i, 0)).length() == 0)
         {
            GuiTool.showMessageDialog(this, catalog.getString(
                                      "designer.fieldProp.hiddenEmptyName"));
            hiddenTB.requestFocus();
            hiddenTB.setRowSelectionInterval(i, i);
            hiddenTB.editCellAt(i, 0);
            return false;
         }

         for(int j = i + 1; j < hiddenMD.getRowCount(); j++) {
            if(hiddenMD.getValueAt(i, 0).equals(hiddenMD.getValueAt(j, 0))) {
               GuiTool.showMessageDialog(this, catalog.getString(
                                         "designer.fieldProp.hiddenSameName"));
               hiddenTB.requestFocus();
               hiddenTB.setRowSelectionInterval(i, i);
               hiddenTB.editCellAt(i, 0);
               return false;
            }
         }
      }

      // Superclass and layout-pane checks run only after the hidden rows pass, and each can stop
      // acceptance on its own.
      if(!super.populateElement()) {
         return false;
      }

      if(!fixed.populateElement()) {
         return false;
      }
      
      // Form and field names must pass Tool.isValidIdentifier; on failure, focus returns to the
      // offending text field.
      if(!Tool.isValidIdentifier(formTF.getText(), this, true)) {
         formTF.requestFocus();
         return false;
      }
      
      if(!Tool.isValidIdentifier(nameTF.getText(), this, true)) {
         nameTF.requestFocus();
         return false;    
      }
      
      // The typed, not yet stored, form and name are checked against the other fields of the
      // report.
      if(!isNameValid(formTF.getText(), nameTF.getText())) {
         GuiTool.showMessageDialog(this, catalog.getString(
                                   "designer.fieldProp.haveSameField"));
         nameTF.requestFocus();
         return false;
      }
      
      // From here on, the element is modified; later steps cannot refuse the change.
      elem.setForm(formTF.getText());
      elem.setName(nameTF.getText());

      // A script containing only whitespace is stored as null, while other text is stored
      // untrimmed.
      if(onSubmitTA.getText().trim().length() != 0) {
         elem.setOnSubmit(onSubmitTA.getText());
      }
      else {
         elem.setOnSubmit(null);
      }

      if(onClickTA.getText().trim().length() != 0) {
         elem.setOnMouseDown(onClickTA.getText());
      }
      else {
         elem.setOnMouseDown(null);
      }

      elem.setSubmitOnChange(submitCB.isSelected());

      elem.setEnabled(enableCB.isSelected());

      // A split form only triggers a warning; the method still returns true.
      if (!isFormValid()) {
         GuiTool.showMessageDialog(this, sepwarning);
      }

      // Hidden fields are replaced entirely. Rows whose value is null are skipped, but rows
      // created by Add hold "" and are therefore kept.
      elem.removeHiddenFields();

      for(int i = 0; i < hiddenMD.getRowCount(); i++) {
         if(hiddenMD.getValueAt(i, 1) != null) {
            elem.setHiddenField((String) hiddenMD.getValueAt(i, 0),
                                hiddenMD.getValueAt(i, 1));
         }
      }
      
      return true;
   }

   /**
    * Check if form and separater are ok.
    * @return true if form and separater are ok, false otherwise.
    */
   protected boolean isFormValid() {
      Vector allelemes = elem.getReport().getAllElements();
      HashMap handled = new HashMap();
      String lastform = null;

      for(int i = 0; i < allelemes.size(); i++) {
         if(allelemes.get(i) instanceof FieldElement) {
            FieldElement el = (FieldElement) allelemes.get(i);
            String id = el.getForm() == null ? "" : el.getForm();
            
            if(id.equals(lastform)) {
               continue;
            }
            else {
               if(lastform != null && handled.containsKey(id)) {
                  return false;
               }
               
               lastform = id;
               handled.put(id, id);
            }
         }
      }
            
      return true;
   }

   /**
    * Check if no other field in the same form uses the name.
    * @return true if the name is unique in the form, false otherwise.
    */
   protected boolean isNameValid(String form, String name) {
      Vector allelemes = elem.getReport().getAllElements();
      Vector elems = new Vector();

      for(int i = 0; i < allelemes.size(); i++) {
         if(allelemes.get(i) instanceof SectionElement) {
            elems.addAll(getFieldElements((SectionElement) allelemes.get(i)));
         }
         else if(allelemes.get(i) instanceof FieldElement) {
            elems.add(allelemes.get(i));
         }
      }

      for(int i = 0; i < elems.size(); i++) {
         FieldElement el = (FieldElement) elems.get(i);

         if(el == this.elem) {
            continue;
         }
         
         String form1 = el.getForm();

         if(form1 == null || !form1.equals(form)) {
            continue;
         }

         String name1 = el.getName();

         if(name1 != null && name1.equals(name)) {
            return false;
         }

         if(el instanceof RadioButtonElement) {
            String group = ((RadioButtonElement) el).getGroup();

            if(group != null && group.equals(name)) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Delete is usable only while rows are selected; the cell editors also enable it directly when
    * editing begins.
    */
   private void setEnabled() {
      hiddenD.setEnabled(hiddenTB.getSelectedRows().length > 0);
   }
   
   /**
    * Visits each band of the section through SectionLens.Visitor, adding field elements and
    * recursing into nested sections. felems is final so the anonymous visitor can add to it.
    */
   private Vector getFieldElements(SectionElement section) {
      final Vector felems = new Vector();

      section.getSection().visit(new SectionLens.Visitor() {
         public void visit(SectionBand band, Object info) {
            for(int i = 0; i < band.getElementCount(); i++) {
               ReportElement elem = band.getElement(i);

               if(elem instanceof FieldElement) {
                  felems.add(elem);
               }
               else if(elem instanceof SectionElement) {
                  felems.addAll(getFieldElements((SectionElement) elem));
               }
            }
         }
      });

      return felems;
   }

   /**
    * Creates a new text field for each edit, and its text becomes the cell value.
    */
   private class NameTableCellEditor extends AbstractCellEditor
      implements TableCellEditor, ActionListener, ItemListener {
      public Component getTableCellEditorComponent(JTable table, Object value,
                                                   boolean selected,
                                                   int row, int column) {
         name = new JTextField();
         name.setName("hiddenfield.name.editor");
         name.setText(value == null ? "" : value.toString());
         hiddenD.setEnabled(true);

         return name;
      }

      public void actionPerformed(ActionEvent e) {
         stopCellEditing();
      }

      public void itemStateChanged(ItemEvent e) {
         stopCellEditing();
      }

      public Object getCellEditorValue() {
         return name.getText();
      }
      
      /**
       * After committing, it warns when the hidden name equals the name currently stored on the
       * element (not the text in nameTF). The warning does not block the edit; the commit result
       * is returned unchanged.
       */
      public boolean stopCellEditing() {
         boolean val = super.stopCellEditing();
         
         if(Tool.equals(getCellEditorValue().toString(), elem.getName())) {
            GuiTool.showMessageDialog(FieldProperty.this,
               catalog.getString("designer.hidden.conflict"));
         }
         
         return val;
      }

      private JTextField name;
   }

   private class ValueTableCellRenderer extends DefaultTableCellRenderer {
      public void setValue(Object value) {
         setText(Tool.toString(value));
      }
   }

   private class ValueTableCellEditor extends AbstractCellEditor
      implements TableCellEditor, ActionListener, ItemListener {
      public Component getTableCellEditorComponent(JTable table, Object value,
                                              boolean selected, int row,
                                              int column) {
         // A new ValueEditor is built for each edit and seeded with the cell's current value; its
         // data becomes the cell value.
         veditor = new ValueEditor(value, false, false);
         veditor.setData(value);
         hiddenD.setEnabled(true);
         return veditor;
      }

      public void actionPerformed(ActionEvent e) {
         stopCellEditing();
      }

      public void itemStateChanged(ItemEvent e) {
         stopCellEditing();
      }

      public Object getCellEditorValue() {
         return veditor.getData();
      }

      public boolean stopCellEditing() {
         // close the value editor's popup before ending the edit
         veditor.popdown();
         return super.stopCellEditing();
      }

      private ValueEditor veditor;
   }

   protected Property2Panel pane = new Property2Panel();
   protected JCheckBox optionalCB = null;
   protected JLabel warningLabel = new JLabel(catalog.getString("Warning Message") + ":");
   protected JTextField warningTF = new JTextField2(14);
   protected JCheckBox useDefaultCB = new JCheckBox(catalog.getString("Use Default"));

   private String sepwarning;
   /**
    * Assigned only by setElement; populateElement, isFormValid, isNameValid and the name editor's
    * conflict check all dereference it.
    */
   private FieldElementDef elem;
   private FixedPane fixed = new FixedPane();
   private JTabbedPane htmlTabbedPane = new JTabbedPane();
   private JTextField formTF = new JTextField2(15); 
   protected JTextField nameTF = new JTextField2(15); 
   private JTextArea onSubmitTA = new JTextArea(60, 30);
   private JTextArea onClickTA = new JTextArea(60, 30);
   private JCheckBox submitCB = null;
   /**
    * Rows are [name, value] and serve as the working copy of the hidden fields until
    * populateElement writes them to the element.
    */
   private DefaultTableModel hiddenMD = new DefaultTableModel();
   private JButton hiddenA = new JButton(catalog.getString("Add"));
   private JButton hiddenD = new JButton(catalog.getString("Delete"));
   private JTable hiddenTB;
   protected JCheckBox enableCB = null;
}
