/*
 * A Swing panel for choosing how a value is formatted (none, date, number, currency, percent or
 * text message) and, where the type needs one, its pattern, held as two strings in format and
 * format_spec. The populate overloads load those strings from a TableFormat, a java.text.Format or
 * the "__format__"/"__format_spec__" properties of report elements, and the private populate()
 * selects the matching radio buttons and shows the matching card. update() does the reverse: it
 * reads the controls back into the two strings and validates patterns, showing a dialog and
 * returning false on bad input; the other update overloads then copy the strings to their target.
 * For several elements, populate(ReportElement[]) must run before update(ReportElement[]), because
 * it creates the group whose equal/not-equal state decides whether anything is written. Control
 * changes are passed on as "format" ActionEvents to listeners registered on the panel.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.internal.table.TableFormat;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;

/**
 * FormatsPane is a panel for setting format.
 */
public class FormatsPane extends JPanel {
   /**
    * Constructor.
    */
   public FormatsPane() {
      // pane is reused for the decimal and text cards; p1 is the date card, with p3 (the pattern
      // combo) above p2 (the style buttons).
      JPanel pane, p1, p2, p3;

      setLayout(new BorderLayout(2, 2));
      setBorder(new TitledBorder(catalog.getString("Format")));

      // Create format type choice
      Property2Panel typePnl = new Property2Panel();
      // All six type buttons go into one row of the property panel.
      Object[][] row = {new Object[]{noneRB, dateRB, textRB, decimalRB,
         currencyRB, percentRB}};
      typePnl.add((String) null, row);
      add(typePnl, BorderLayout.NORTH);

      // Create format spec panel for each format type
      tfPnl.setLayout(tfLO);
      // The card names "none", "date", "decimal" and "text" are the keys later passed to
      // tfLO.show; currency and percent have no card of their own and show the empty "none" label.
      tfPnl.add(new JLabel(), "none");
      p1 = new JPanel();
      p2 = new JPanel();
      p3 = new JPanel();
      p3.add(new JLabel(catalog.getString("Date Format") + ":"));
      p3.add(dateCombo);
      p2.add(dateFullCB);
      p2.add(dateLongCB);
      p2.add(dateMediumCB);
      p2.add(dateShortCB);
      p2.add(dateCustomCB);
      p1.setLayout(new BorderLayout(0, 0));
      p1.add(p3, BorderLayout.NORTH);
      p1.add(p2, BorderLayout.CENTER);
      tfPnl.add(p1, "date");
      pane = new JPanel();
      pane.add(new JLabel(catalog.getString("Decimal Format") + ":"));
      pane.add(decimalCB);
      tfPnl.add(pane, "decimal");
      pane = new JPanel();
      pane.add(new JLabel(catalog.getString("Text Format") + ":"));
      pane.add(textTF);
      tfPnl.add(pane, "text");

      // The panel starts on the empty card; no type button is selected until a populate call
      // selects one.
      tfLO.show(tfPnl, "none");
      add(tfPnl, BorderLayout.CENTER);

      // Create relationship among controllers
      ButtonGroup typeBG = new ButtonGroup();
      typeBG.add(noneRB);
      typeBG.add(dateRB);
      typeBG.add(textRB);
      typeBG.add(decimalRB);
      typeBG.add(currencyRB);
      typeBG.add(percentRB);
      ButtonGroup dateBG = new ButtonGroup();
      dateBG.add(dateFullCB);
      dateBG.add(dateLongCB);
      dateBG.add(dateMediumCB);
      dateBG.add(dateShortCB);
      dateBG.add(dateCustomCB);

      // Custom is the default date style; it is selected before dateListener is attached, so no
      // action event fires during construction.
      dateCustomCB.setSelected(true);

      // Add listeners
      noneRB.addItemListener(selectListener);
      dateRB.addItemListener(selectListener);
      textRB.addItemListener(selectListener);
      decimalRB.addItemListener(selectListener);
      currencyRB.addItemListener(selectListener);
      percentRB.addItemListener(selectListener);
      dateCustomCB.addItemListener(dateListener);
      dateFullCB.addItemListener(dateListener);
      dateLongCB.addItemListener(dateListener);
      dateMediumCB.addItemListener(dateListener);
      dateShortCB.addItemListener(dateListener);
      // The combo is editable so that patterns outside decimalFormats can be typed; update() reads
      // the editor text, not the selected list item.
      decimalCB.setEditable(true);
      decimalCB.setRenderer(new DecimalCellRenderer());
      // Pressing Enter in the text field, or an action in the decimal combo, is passed on to panel
      // listeners as a format change.
      textTF.addActionListener(formatListener);
      decimalCB.addActionListener(formatListener);
      noneRB.setName("noneRB");
      dateRB.setName("dateRB");
      textRB.setName("textRB");
      decimalRB.setName("decimalRB");
      currencyRB.setName("currencyRB");
      percentRB.setName("percentRB");
      dateCombo.setName("dateCombo");
      dateFullCB.setName("dateFullCB");
      dateLongCB.setName("dateLongCB");
      dateMediumCB.setName("dateMediumCB");
      dateShortCB.setName("dateShortCB");
      dateCustomCB.setName("dateCustomCB");
      textTF.setName("textTF");
      decimalCB.setName("decimalCB");

      // Help IDs are registered only when the designer has a context-sensitive help listener.
      if (Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(noneRB, "popup.format.none");
         CSH.setHelpIDString(textRB, "popup.format.text");
         CSH.setHelpIDString(decimalRB, "popup.format.decimal");
         CSH.setHelpIDString(decimalCB, "popup.format.decimalcb");
         CSH.setHelpIDString(currencyRB, "popup.format.currency");
         CSH.setHelpIDString(percentRB, "popup.format.percent");
         CSH.setHelpIDString(dateRB, "popup.format.date");
         CSH.setHelpIDString(dateCombo, "popup.format.datecombo");
         CSH.setHelpIDString(dateFullCB, "popup.report.datefull");
         CSH.setHelpIDString(dateLongCB, "popup.report.datelong");
         CSH.setHelpIDString(dateMediumCB, "popup.report.datemedium");
         CSH.setHelpIDString(dateShortCB, "popup.report.dateshort");
         CSH.setHelpIDString(dateCustomCB, "popup.report.datecustom");
         CSH.setHelpIDString(textTF, "popup.format.texttf");
      }
   }

   /**
    * Add action listener.
    */
   public void addActionListener(ActionListener l) {
      // Vector.add accepts duplicates, so a listener added twice is called twice for each event.
      listeners.add(l);
   }

   /**
    * Remove action listener.
    */
   public void removeActionListener(ActionListener l) {
      // removeElement drops only the first matching entry.
      listeners.removeElement(l);
   }

   /**
    * Fire action event.
    */
   protected void fireActionEvent() {
      // One event object, with this panel as source and command "format", is passed to every
      // listener in the order they were added.
      ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "format");
      for(int i = 0; i < listeners.size(); i++) {
         ((ActionListener) listeners.get(i)).actionPerformed(evt);
      }
   }

   /**
    * Populate the controller from given table format.
    */
   public void populate(TableFormat tf) {
      // The TableFormat's public fields are copied first, then the controls are synced from them.
      format = tf.format;
      format_spec = tf.format_spec;
      populate();
   }

   /**
    * Populate the controller from given java.text.Format.
    */
   public void populate(Format fmt) {
      // A null Format clears both strings, which populate() then shows as None.
      if(fmt == null) {
         format = null;
         format_spec = null;
      }
      else if(fmt.equals(NumberFormat.getCurrencyInstance())) {
         format = "CurrencyFormat";
         format_spec = null;
      }
      else if(fmt.equals(NumberFormat.getPercentInstance())) {
         format = "PercentFormat";
         format_spec = null;
      }
      else if(fmt instanceof SimpleDateFormat) {
         format = "DateFormat";
         format_spec = ((SimpleDateFormat) fmt).toPattern();
      }
      else if(fmt instanceof DecimalFormat) {
         format = "DecimalFormat";
         format_spec = ((DecimalFormat) fmt).toPattern();
      }
      else if(fmt instanceof MessageFormat) {
         format = "MessageFormat";
         format_spec = ((MessageFormat) fmt).toPattern();
      }
      else if((Object) fmt instanceof fendato.util.MessageFormat) {
         format = "MessageFormat";
         format_spec = ((fendato.util.MessageFormat) (Object) fmt).toPattern();
      }

      populate();
   }

   /**
    * Populate the controller from given report element.
    */
   public void populate(ReportElement elem) {
      format = elem.getProperty("__format__");
      format_spec = elem.getProperty("__format_spec__");
      populate();
   }

   /**
    * Populate the format types from given format and format spec.
    */
   private void populate() {
      // The text field is cleared first, so any type other than MessageFormat leaves it empty; the
      // MessageFormat branch refills it.
      textTF.setText("");

      if(format == null) {
         noneRB.setSelected(true);
         tfLO.show(tfPnl, "none");
      }
      else if(format.equals("DateFormat")) {
         dateRB.setSelected(true);

         // A missing date spec becomes "" so the equals calls below cannot throw; "" then falls
         // through to the custom branch. This also changes the format_spec field itself.
         if(format_spec == null) {
            format_spec = "";
         }

         // Only the keywords FULL, LONG, MEDIUM and SHORT select a style button; any other spec,
         // for example "yyyy-MM-dd", is treated as a custom pattern.
         if(format_spec.equals("FULL")) {
            dateFullCB.setSelected(true);
         }
         else if(format_spec.equals("LONG")) {
            dateLongCB.setSelected(true);
         }
         else if(format_spec.equals("MEDIUM")) {
            dateMediumCB.setSelected(true);
         }
         else if(format_spec.equals("SHORT")) {
            dateShortCB.setSelected(true);
         }
         else    {
            // The pattern goes into the combo's editor, so it is shown even when it is not one of
            // the dateFormats entries.
            dateCombo.getEditor().setItem(format_spec);
            dateCustomCB.setSelected(true);
         }

         tfLO.show(tfPnl, "date");
      }
      else if(format.equals("MessageFormat")) {
         textRB.setSelected(true);
         textTF.setText((format_spec == null) ? "" : format_spec);
         tfLO.show(tfPnl, "text");
         textTF.requestFocus();
      }
      else if(format.equals("DecimalFormat")) {
         decimalRB.setSelected(true);
         // On the editable combo, setSelectedItem shows the spec even when it is not in
         // decimalFormats.
         decimalCB.setSelectedItem(format_spec);
         tfLO.show(tfPnl, "decimal");
      }
      else if(format.equals("CurrencyFormat")) {
         currencyRB.setSelected(true);
         tfLO.show(tfPnl, "none");
      }
      else if(format.equals("PercentFormat")) {
         percentRB.setSelected(true);
         tfLO.show(tfPnl, "none");
      }
   }

   /**
    * Populate the panel from given report elements.
    */
   public void populate(List objx) {
      // The List must hold only ReportElements; toArray throws ArrayStoreException for any other
      // element type.
      ReportElement[] elems = new ReportElement[objx.size()];
      objx.toArray(elems);

      populate(elems);
   }

   /**
    * Populate the panel from given report elements.
    */
   public void populate(ReportElement[] elem) {
      // A fresh group is built on every call; its state records whether all elements share one
      // format. The controls are then loaded from the first element, so an empty array throws at
      // elem[0].
      fgroup = new StatefulComponentGroup("format");
      fgroup.addComponent(noneRB);
      fgroup.addComponent(dateRB);
      fgroup.addComponent(decimalRB);
      fgroup.addComponent(currencyRB);
      fgroup.addComponent(percentRB);
      fgroup.addComponent(textRB);
      fgroup.addDefaultEqualStateConverter();

      if(isFormatEqual(elem)) {
         fgroup.setState(StatefulComponentGroup.EQUAL_STATE);
      }
      else {
         fgroup.setState(StatefulComponentGroup.NOT_EQUAL_STATE);
      }

      populate(elem[0]);
   }

   /**
    * Check if the format of given elements is equal.
    */
   private boolean isFormatEqual(ReportElement[] elem) {
      // Each element is compared with the one before it, with nulls compared as equal only to
      // null; because equality is transitive, this is the same as comparing every element with the
      // first. For example, ("DateFormat","SHORT") followed by ("DateFormat","LONG") fails at the
      // spec check. An array with zero or one element returns true.
      String format = null;
      String format_spec = null;

      for(int i = 0; i < elem.length; i++) {
         String nformat = elem[i].getProperty("__format__");
         String nformat_spec = elem[i].getProperty("__format_spec__");

         // The first element only sets the values that later elements are compared against.
         if(i != 0) {
            if(format == null) {
               if(nformat != null) {
                  return false;
               }
            }
            else if(!format.equals(nformat)) {
               return false;
            }

            if(format_spec == null) {
               if(nformat_spec != null) {
                  return false;
               }
            }
            else if(!format_spec.equals(nformat_spec)) {
               return false;
            }
         }

         format = nformat;
         format_spec = nformat_spec;
      }

      return true;
   }

   /**
    * Update the report element from panel.
    */
   public boolean update(ReportElement elem) {
      // If validation fails, a dialog has already been shown and elem is left untouched.
      if(!update()) {
         return false;
      }

      // Both properties are written even when they are null, which is the case when None is
      // selected.
      elem.setProperty("__format__", this.format);
      elem.setProperty("__format_spec__", this.format_spec);

      return true;
   }

   /**
    * Update the table format from panel.
    */
   public boolean update(TableFormat tf) {
      if(!update()) {
         return false;
      }

      // Currency, percent and None store a null spec in the TableFormat.
      tf.format = this.format;
      tf.format_spec = this.format_spec;

      return true;
   }

   /**
    * Update the report elements from panel.
    */
   public boolean update(List objx) {
      ReportElement[] elems = new ReportElement[objx.size()];
      objx.toArray(elems);

      return update(elems);
   }

   /**
    * Update the report elements from panel.
    */
   public boolean update(ReportElement[] elem) {
      // only apply when the group is in the shared-format state
      if(fgroup.getState() != StatefulComponentGroup.EQUAL_STATE) {
         // Returning true here reports success although nothing was written. fgroup is only set by
         // populate(ReportElement[]), so that call must come first.
         return true;
      }

      if(!update()) {
         return false;
      }

      // Every element receives the same type and spec.
      for(int i = 0; i < elem.length; i++) {
         elem[i].setProperty("__format__", this.format);
         elem[i].setProperty("__format_spec__", this.format_spec);
      }

      return true;
   }

   /**
    * Check if format is selected.
    */
   public boolean isFormatSelected() {
      // This is also true when no type button is selected at all, as on a panel that has never
      // been populated.
      return !noneRB.isSelected();
   }

   /**
    * Get format type.
    */
   public String getFormatType() {
      // These getters return the values cached by the last populate or update call, not the live
      // state of the controls.
      return format;
   }

   /**
    * Get format pattern.
    */
   public String getFormatSpec() {
      return format_spec;
   }

   /**
    * Update the format from panel.
    * @return whether success.
    */
   public boolean update() {
      // Both strings are reset first, so None, Currency and Percent end with a null spec; if no
      // type button is selected, the method returns true with both strings null.
      format = null;
      String sdfmt;
      format_spec = null;

      if(noneRB.isSelected()) {
         format = null;
      }
      else if(dateRB.isSelected()) {
         format = "DateFormat";

         // Preset styles are stored as the keywords that populate() recognises.
         if(dateFullCB.isSelected()) {
            format_spec = "FULL";
         }
         else if(dateLongCB.isSelected()) {
            format_spec = "LONG";
         }
         else if(dateMediumCB.isSelected()) {
            format_spec = "MEDIUM";
         }
         else if(dateShortCB.isSelected()) {
            format_spec = "SHORT";
         }
         else if(dateCustomCB.isSelected()) {

            String sdateformat;
            // The editor text is read so that typed patterns count; Tool.createDateFormat is
            // called only to check that the pattern parses.
            sdateformat = (String) dateCombo.getEditor().getItem();

            try {
               Tool.createDateFormat(sdateformat);
            } catch(IllegalArgumentException iae) {
               GuiTool.showMessageDialog(this,
                  catalog.getString("designer.common.invalidFormatString", sdateformat));
               return false;
            }

            format_spec = sdateformat;
         }
      }
      else if(decimalRB.isSelected()) {
         format = "DecimalFormat";
         sdfmt = (String) decimalCB.getEditor().getItem();

         // A blank number pattern defaults to "#", so an empty editor stores the spec "#".
         if(sdfmt.length() == 0) {
            sdfmt = "#";
         }

         // The DecimalFormat constructor throws IllegalArgumentException for a malformed pattern,
         // such as one with unbalanced quotes; the instance itself is discarded.
         try {
            // validate the string
            new DecimalFormat(sdfmt);
         } catch(IllegalArgumentException e) {
            GuiTool.showMessageDialog(this,
               catalog.getString("designer.common.invalidFormatString", sdfmt));
            return false;
         }

         format_spec = sdfmt;
      }
      else if(textRB.isSelected()) {
         format = "MessageFormat";
         // No default is substituted here, so an empty field stores "", which MessageFormat
         // accepts.
         sdfmt = textTF.getText();

         try {
            // validate
            new MessageFormat(sdfmt);
         } catch(Exception e) {
            GuiTool.showMessageDialog(this,
               catalog.getString("designer.common.invalidFormatString", sdfmt));
            return false;
         }

         format_spec = sdfmt;
      }
      else if(currencyRB.isSelected()) {
         format = "CurrencyFormat";
      }
      else if(percentRB.isSelected()) {
         format = "PercentFormat";
      }

      return true;
   }

   /**
    * Overrides setEnabled(boolean) to also update internal components.
    */
   @Override
   public void setEnabled(boolean enabled) {
      // The flag is kept because dateListener and setEnabled() combine it with the Custom
      // selection.
      super.setEnabled(enabled);
      this.enabled = enabled;
      setEnabled();
   }

   /**
    * Enable/disable internal components according to outter enabled state.
    */
   private void setEnabled() {
      noneRB.setEnabled(enabled);
      dateRB.setEnabled(enabled);
      textRB.setEnabled(enabled);
      decimalRB.setEnabled(enabled);
      currencyRB.setEnabled(enabled);
      percentRB.setEnabled(enabled);
      // The date pattern combo is usable only when Custom is chosen and the panel is enabled; the
      // other controls simply follow the panel.
      dateCombo.setEnabled(dateCustomCB.isSelected() && enabled);
      decimalCB.setEnabled(enabled);
      dateFullCB.setEnabled(enabled);
      dateLongCB.setEnabled(enabled);
      dateMediumCB.setEnabled(enabled);
      dateShortCB.setEnabled(enabled);
      dateCustomCB.setEnabled(enabled);
      textTF.setEnabled(enabled);
   }

   // --- controller listeners ---
   ItemListener selectListener = new ItemListener() {
      // Item events arrive for both the button losing selection and the one gaining it, including
      // selections made by populate(), so listeners may be notified more than once per change. The
      // card is chosen from the current selection, not from evt.
      public void itemStateChanged(ItemEvent evt) {
         if(dateRB.isSelected()) {
            tfLO.show(tfPnl, "date");
         }
         else if(decimalRB.isSelected()) {
            tfLO.show(tfPnl, "decimal");
         }
         else if(textRB.isSelected()) {
            tfLO.show(tfPnl, "text");
         }
         else {
            tfLO.show(tfPnl, "none");
         }

         // notify listeners
         fireActionEvent();
      }
   };

   ItemListener dateListener = new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
         // Switching between preset and custom styles toggles whether a pattern can be typed.
         dateCombo.setEnabled(dateCustomCB.isSelected() && enabled);

         // notify listeners
         fireActionEvent();
      }
   };

   ActionListener formatListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // notify listeners
         fireActionEvent();
      }
   };

   // --- class internal components and variables ---
   static class DateCellRenderer extends JLabel implements ListCellRenderer {
      /**
       * Each list entry shows the current date and time formatted with its pattern, rather than
       * the raw pattern text.
       */
      public DateCellRenderer() {
         setOpaque(true);
         setForeground(Color.black);
      }

      public Component getListCellRendererComponent(JList list,
         Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         setText(Tool.createDateFormat(value.toString()).format(new Date()));
         // The selected row is light gray; other rows use a slightly lighter gray.
         setBackground(isSelected ? Color.lightGray : new Color(230, 230, 230));

         return this;
      }
   }


   static class DecimalCellRenderer extends JLabel implements ListCellRenderer {
      public DecimalCellRenderer() {
         setOpaque(true);
         setForeground(Color.black);
      }

      public Component getListCellRendererComponent(JList list,
         Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         // Each pattern is previewed on 1000 and -1000; for example, "#,##0.00;(#,##0.00)" shows
         // "1,000.00; (1,000.00)" in a US locale.
         DecimalFormat sd = new DecimalFormat(value.toString());
         setText(sd.format(new Double(1000)) + "; " +
                 sd.format(new Double(-1000)));
         setBackground(isSelected ? Color.lightGray : new Color(230, 230, 230));

         return this;
      }
   }

   static class DateFormatCombo extends JComboBox {
      public DateFormatCombo() {
         // The list holds dateFormats with date previews; it is editable so that other patterns
         // can be typed.
         super(dateFormats);
         setRenderer(new DateCellRenderer());
         setEditable(true);
      }
   }

   /**
    * These are SimpleDateFormat-style patterns offered as custom date choices.
    */
   static String[] dateFormats = new String[] {
      "MM/dd/yyyy", "yyyy-MM-dd", "EEEE, MMMM dd, yyyy", "MMMM d, yyyy",
      "MM/d/yy", "d-MMM-yy", "MM.d.yyyy", "MMM. d, yyyy", "d MMMM yyyy",
      "MMMM yy", "MM-yy", "MM/dd/yyyy hh:mm a", "MM/dd/yyyy hh:mm:ss a",
      "h:mm a", "h:mm:ss a", "h:mm:ss a, z"};
   static String[] decimalFormats = new String[] {
      "#,##0.00", "#,##0.##", "#,##0.00;(#,##0.00)", "##0.#####E0",
      "\u00A4#,##0.00;(\u00A4#,##0.00)"};

   /**
    * catalog must be declared before the fields below, because instance initializers run in
    * textual order and the button labels use it.
    */
   private Catalog catalog = Catalog.getCatalog();
   private JRadioButton noneRB = new JRadioButton(catalog.getString("None"));
   private JRadioButton dateRB = new JRadioButton(catalog.getString("Date"));
   private JRadioButton decimalRB = new JRadioButton(catalog.getString("Number"));
   private JRadioButton currencyRB = new JRadioButton(catalog.getString("Currency"));
   private JRadioButton percentRB = new JRadioButton(catalog.getString("Percent"));
   private JRadioButton textRB = new JRadioButton(catalog.getString("Text"));
   private JComboBox dateCombo = new DateFormatCombo();
   /**
    * The preferred width is fixed at 160 so that long patterns do not widen the panel; the height
    * stays as computed.
    */
   private JComboBox decimalCB = new JComboBox(decimalFormats) {

      @Override
      public Dimension getPreferredSize() {
         Dimension size = super.getPreferredSize();
         return new Dimension(160, size.height);
      }
   };
   /**
    * This mirrors the outer enabled state so that listeners can read it.
    */
   private boolean enabled = true;
   private JRadioButton dateFullCB = new JRadioButton(catalog.getString("Full"));
   private JRadioButton dateLongCB = new JRadioButton(catalog.getString("Long"));
   private JRadioButton dateMediumCB = new JRadioButton(catalog.getString("Medium"));
   private JRadioButton dateShortCB = new JRadioButton(catalog.getString("Short"));
   private JRadioButton dateCustomCB = new JRadioButton(catalog.getString("Custom"));
   private JTextField textTF = new JTextField(20);
   private CardLayout tfLO = new CardLayout();
   private JPanel tfPnl = new JPanel();
   /**
    * format holds null or one of "DateFormat", "DecimalFormat", "MessageFormat", "CurrencyFormat"
    * or "PercentFormat"; format_spec holds the pattern or date keyword, or null.
    */
   private String format;
   private String format_spec;
   /**
    * This stays null until populate(ReportElement[]) runs.
    */
   private StatefulComponentGroup fgroup;
   /**
    * The listeners are held in a raw Vector of ActionListener, cast back on each fire.
    */
   private Vector listeners = new Vector();
}
