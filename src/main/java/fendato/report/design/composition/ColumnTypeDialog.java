/*
 * Lets the user pick a data type and an optional format for one column, then sends the choice as
 * an EditColumnTypeOverEvent through the worksheet context. The format combo box is rebuilt
 * whenever the type changes: date and time types list sample patterns, numeric types list two
 * named formats, and other types hide the format row. On OK, getFormat turns the editor text into
 * a string prefixed with the kind of format. The dialog is modal and is disposed by Cancel or by a
 * "__level__" notification of 0, not by OK.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.EditColumnTypeOverEvent;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.uql.schema.XSchema;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.XComboBox;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * ColumnTypeDialog, for edit a column's type
 *
 */
public class ColumnTypeDialog extends JDialog implements WSObserver {
   /**
    * Create a column type dialog for a column.
    */
   public ColumnTypeDialog(String table, ColumnInfo info, WSContext ctx) {
      // The analyzer context must be a Frame, since it is cast to one to become the dialog owner.
      super((Frame) ctx.getAnalyzerContext());
      // Showing a modal dialog blocks the caller until the dialog is disposed.
      setModal(true);
      this.table = table;
      this.info = info;
      this.ctx = ctx;
      // The layout reads table, info and ctx, so they must be set before this call.
      initLayout();
   }

   /**
    * Notify event.
    */
   public void notify(String event, Object value) {
      // For this event the value must be a numeric string, or parseInt throws. Every other event
      // is ignored.
      if(event.equals("__level__") &&
         Integer.parseInt((String) value) == 0) {
         dispose();
      }
   }

   /**
    * Initialize dialog layout.
    */
   public void initLayout() {
      getContentPane().setLayout(new BorderLayout());
      JPanel cmdgrid = new CommandPanel();
      cmdgrid.add(okBtn);
      cmdgrid.add(cancelBtn);
      getContentPane().add(cmdgrid, BorderLayout.SOUTH);

      // add event handlers
      okBtn.addActionListener(okListener);
      cancelBtn.addActionListener(cancelListener);

      Grid2Layout layout = new Grid2Layout(new Insets(5, 5, 5, 5));
      JPanel collpl = new JPanel(layout);
      getContentPane().add(collpl, BorderLayout.CENTER);
      collpl.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createTitledBorder(catalog.getString("Column Type")),
         BorderFactory.createEmptyBorder(1, 1, 1, 1)));

      // Items follow the order of dataTypes. TypeRenderer shows readable labels, while the items
      // stay the lowercase type names that the OK handler sends.
      typeCB = new XComboBox(dataTypes);
      typeCB.setRenderer(new TypeRenderer());
      typeCB.setMaximumRowCount(5);

      ColumnRef cref = info.getColumnRef();
      String label = cref != null ? cref.getName() : "";
      typeLabel = new JLabel(label);
      collpl.add(typeLabel, layout.at(0, 0, 1, 1, 12).setWeightX(1));
      collpl.add(typeCB, layout.at(0, 1, 1, 2, 72).setWeightX(1));
      // With no column reference the combo keeps its default first item.
      if(cref != null) {
         typeCB.setSelectedItem(cref.getDataType());
      }
      // The listener is added after the initial selection so that setting the current type cannot
      // call resetFormatCB before formatLabel exists.
      typeCB.addItemListener(typeListener);

      formatLabel = new JLabel(catalog.getString("Format"));
      formatCB.setEditable(true);
      // Must run after formatLabel is created, because resetFormatCB changes its visibility.
      resetFormatCB(cref != null ? cref.getDataType() : typeCB.getSelectedItem() + "");
      collpl.add(formatLabel, layout.at(1, 0, 1, 1, 12).setWeightX(1));
      collpl.add(formatCB, layout.at(1, 1, 1, 2, 72).setWeightX(1));
      // The preferred width is the sum of the four widgets' widths, and the height is five combo
      // rows.
      collpl.setPreferredSize(new Dimension(
         typeLabel.getPreferredSize().width + typeCB.getPreferredSize().width +
         formatLabel.getPreferredSize().width + formatCB.getPreferredSize().width,
         typeCB.getPreferredSize().height * 5));
   }

   /**
    * Type selection changed.
    */
   ItemListener typeListener = new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
         // The combo sends one event for the item deselected and then one for the item selected.
         // Each event rebuilds the format list, so the newly selected type's formats remain.
         resetFormatCB(ie.getItem() + "");
      }
   };
   
   /**
    * OK button pressed.
    */
   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Items are type name strings, so the cast holds.
         String type = (String) typeCB.getSelectedItem();
         String format = getFormat(type);
         // The dialog is passed as the event source and stays open after firing.
         ctx.fireAssetEvent(new EditColumnTypeOverEvent(table, info, type,
            format), ColumnTypeDialog.this);
      }
   };

   /**
    * Cancel button pressed.
    */
   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         dispose();
      }
   };

 // reset format combo box according to the type
   private void resetFormatCB(String type) {
      // Builds a fresh model on each call, so entries from the previous type never mix in. A type
      // that is neither date nor numeric gets an empty model and a hidden row.
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      
      // load format according to the type
      if(XSchema.isDateType(type)) {
         for(int i = 0; i < dateFormats.length; i++) {
            model.addElement(dateFormats[i]);
         }
      }
      else if(XSchema.isNumericType(type)) {
         model.addElement("PercentFormat");
         model.addElement("CurrencyFormat");
      }
   
      if(XSchema.isDateType(type) || XSchema.isNumericType(type)) {
         formatCB.setVisible(true);
         formatLabel.setVisible(true);
      }
      else {
         formatCB.setVisible(false);
         formatLabel.setVisible(false);
      }
   
      formatCB.setModel(model);

      if(XSchema.isDateType(type)) {
         // Date patterns get a renderer that previews each pattern on the current time; other
         // lists show the raw names.
         formatCB.setRenderer(new DateCellRenderer());
      }
      else {
         formatCB.setRenderer(new DefaultListCellRenderer());
      }
   }
   
   // return format of the field
   private String getFormat(String type) {
      // Reads the editor rather than the selected item, so a typed pattern counts as well as a
      // listed one.
      String format = null;
      
      // An empty or blank entry means no format and is returned as null.
      if(formatCB.getEditor().getItem() == null || 
         (formatCB.getEditor().getItem() + "").trim().equals("")) {
         return null;
      }
      
      format = formatCB.getEditor().getItem() + "";
      
      // get the format
      if(XSchema.isNumericType(type)) {
         // A listed name is kept and given a trailing colon; any other text is treated as a
         // decimal pattern. Example: "CurrencyFormat" gives "CurrencyFormat:", and "#,##0.00"
         // gives "DecimalFormat:#,##0.00".
         boolean useSelectedItem = false;
      
         for(int i = 0; i < formatCB.getModel().getSize(); i++) {
            String item = formatCB.getModel().getElementAt(i) + "";
      
            if(item.equals(format)) {
               format = item + ":";
               useSelectedItem = true;
               break;
            }
         }
      
         if(!useSelectedItem) {
            format = "DecimalFormat:" + format;
         }
      }
      else if(XSchema.isDateType(type)) {
         // Example: "yyyy-MM-dd" becomes "DateFormat:yyyy-MM-dd".
         format = "DateFormat:" + format;
      }
      else { // other type string
         // Any other type, such as string, gets its text prefixed with "MessageFormat:".
         format = "MessageFormat:" + format;
      }
   
      return format;
   }
   
   /**
    * Shows each type name as a capitalised label looked up in the catalog. Any string not listed,
    * such as "time", falls through to "Time", and non-string values keep the default text.
    */
   private class TypeRenderer extends DefaultListCellRenderer {
      public Component getListCellRendererComponent(JList list, Object value,
         int index, boolean isSelected, boolean cellHasFocus) {
         JLabel comp = (JLabel)super.getListCellRendererComponent(list, value,
            index, isSelected, cellHasFocus);

         if(value instanceof String) {
            String str = (String) value;
            String text = "";

            if(str.equals("string")) {
               text = "String";
            }
            else if(str.equals("boolean")) {
               text = "Boolean";
            }
            else if(str.equals("float")) {
               text = "Float";
            }
            else if(str.equals("double")) {
               text = "Double";
            }
            else if(str.equals("character")) {
               text = "Character";
            }
            else if(str.equals("byte")) {
               text = "Byte";
            }
            else if(str.equals("short")) {
               text = "Short";
            }
            else if(str.equals("integer")) {
               text = "Integer";
            }
            else if(str.equals("long")) {
               text = "Long";
            }
            else if(str.equals("timeInstant")) {
               text = "TimeInstant";
            }
            else if(str.equals("date")) {
               text = "Date";
            }
            else {
               text = "Time";
            }

            comp.setText(catalog.getString(text));
         }

         return comp;
      }
   }

   private Catalog catalog = Catalog.getCatalog();
   private JButton okBtn = new JButton(catalog.getString("OK"));
   private JButton cancelBtn = new JButton(catalog.getString("Cancel"));
   private JLabel typeLabel;
   private JLabel formatLabel;
   private XComboBox typeCB;
   /**
    * Type names in combo order; these exact strings are what the dialog sends.
    */
   static String[] dataTypes = new String[] {
      "string", "boolean", "float", "double",
      "character", "byte", "short", "integer", "long",
      "timeInstant", "date", "time"};
   /**
    * Date patterns come first, then time patterns. Each is offered as it stands and previewed by
    * DateCellRenderer.
    */
   static String[] dateFormats = new String[] {
      // date
      "MM/dd/yyyy", "yyyy-MM-dd", "EEEE, MMMM dd, yyyy", "MMMM d, yyyy",
      "MM/d/yy", "d-MMM-yy", "MM.d.yyyy", "MMM. d, yyyy",
      "d MMMM yyyy", "MMMM yy", "MM-yy", "MM/dd/yyyy hh:mm a",
      "MM/dd/yyyy hh:mm:ss a",
      // time
      "h:mm a", "h:mm:ss a", "h:mm:ss a, z"};
   /**
    * Renders each pattern as the current date and time formatted with it, so the user sees an
    * example rather than the pattern. Selected rows are light gray and the others a lighter gray.
    */
   static class DateCellRenderer extends JLabel implements ListCellRenderer {
      public DateCellRenderer(){
         super();
         setOpaque(true);
         setForeground(Color.black);
      }

      public Component getListCellRendererComponent(JList list, Object value,
         int index, boolean isSelected, boolean cellHasFocus) {
         setText(Tool.createDateFormat(value.toString()).format(new Date()));
         setBackground(isSelected ? Color.lightGray : new Color(230, 230, 230));
         return this;
      }
   }
   /**
    * Set editable in initLayout so the user can type a pattern that is not in the list.
    */
   private JComboBox formatCB = new JComboBox();
   private String table;
   private ColumnInfo info;
   private WSContext ctx;
}
