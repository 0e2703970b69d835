/*
 * Modal dialog that edits the format kind and format spec held by an XFormatInfo. setFormatInfo
 * copies the kind and spec into the format and format_spec fields, and populate maps them onto the
 * radio buttons and the card panel. On OK, update rebuilds both fields from the controls and
 * checks custom patterns by building a formatter from them; updateInfo then writes the fields into
 * info, creating it if needed, and the dialog closes. The item listeners switch the visible card
 * and enable the custom date combo, and hide reports the close to an optional listener.
 */
package fendato.uql.erm.gui;

import fendato.uql.XFormatInfo;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;

/**
 * FormatDialog, as the name suggests, provides a dialog for selecting
 * a format. It supports following formats:
 * date - predefined or custom date/time formats.
 * number - any number in Java's DecimalFormat syntax.
 * currency - a currency format.
 * percentage - a percent format.
 * text - a customized format string. See Java doc for MessageFormat.
 */
public class FormatDialog extends JDialog {
   /**
    * Create a new instance of FormatDialog.
    * @param parent parent that owns this dialog (in order to be modal).
    */
   public FormatDialog(Component parent) {
      // The owner is the frame found from the parent component, so the modal dialog blocks that
      // frame.
      super(Common2D.findFrame(parent));

      setModal(true);
      this.setTitle(catalog.getString("Format"));
      // Listeners are registered before the layout is built, so selecting the custom date button
      // in initLayout already runs dateListener.
      initListeners();
      initLayout();
   }

   private void initListeners() {
      okBtn.addActionListener(okListener);
      cancelBtn.addActionListener(cancelListener);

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
   }

   private void initLayout() {
      // Pressing Enter in the dialog triggers OK.
      getRootPane().setDefaultButton(okBtn);

      Container contentPane = this.getContentPane();
      contentPane.setLayout(new BorderLayout(5,5));
      rootpanel.setLayout(new BorderLayout(2, 2));

      JPanel buttonPnl = new CommandPanel();
      buttonPnl.add(okBtn);
      buttonPnl.add(cancelBtn);
      contentPane.add(buttonPnl, BorderLayout.SOUTH);

      Property2Panel radioPnl = new Property2Panel();

      // Two rows of three radio buttons: none, date and text, then number, currency and percent.
      radioPnl.add((String) null, new Object[][] {{noneRB, dateRB, textRB}});
      radioPnl.add((String) null, new Object[][] {{decimalRB, currencyRB, percentRB}});

      rootpanel.add(radioPnl, BorderLayout.NORTH);

      // The card names "none", "date", "decimal" and "text" are the keys that populate and
      // selectListener show; currency and percent have no card of their own and use "none".
      tfPnl.setLayout(cardLO);
      tfPnl.add(new JLabel(), "none");

      JPanel datePnl = new JPanel();
      JPanel cbPnl = new JPanel();
      JPanel patternPnl = new JPanel();

      patternPnl.add(new JLabel(catalog.getString("Date Format") + ":"));
      patternPnl.add(dateCombo);
      cbPnl.add(dateFullCB);
      cbPnl.add(dateLongCB);
      cbPnl.add(dateMediumCB);
      cbPnl.add(dateShortCB);
      cbPnl.add(dateCustomCB);
      datePnl.setLayout(new BorderLayout(0,0));
      datePnl.add(patternPnl, BorderLayout.NORTH);
      datePnl.add(cbPnl, BorderLayout.CENTER);
      tfPnl.add(datePnl, "date");

      JPanel decPnl = new JPanel();
      decPnl.add(new JLabel(catalog.getString("Decimal Format") + ":"));
      decPnl.add(decimalCB);
      tfPnl.add(decPnl,"decimal");

      JPanel textPnl = new JPanel();
      textPnl.add(new JLabel(catalog.getString("Text Format") + ":"));
      textPnl.add(textTF);
      tfPnl.add(textPnl,"text");
      cardLO.show(tfPnl, "none");

      rootpanel.add(tfPnl, BorderLayout.CENTER);
      rootpanel.setBorder(new TitledBorder(catalog.getString("Format")));
      contentPane.add(rootpanel, BorderLayout.NORTH);

      // group1 makes the format kinds mutually exclusive, and group2 does the same for the date
      // styles.
      ButtonGroup group1 = new ButtonGroup();

      group1.add(noneRB);
      group1.add(dateRB);
      group1.add(textRB);
      group1.add(decimalRB);
      group1.add(currencyRB);
      group1.add(percentRB);

      ButtonGroup group2 = new ButtonGroup();

      group2.add(dateFullCB);
      group2.add(dateLongCB);
      group2.add(dateMediumCB);
      group2.add(dateShortCB);
      group2.add(dateCustomCB);

      // Custom is the default date style, so a new dialog starts with the pattern combo active.
      dateCustomCB.setSelected(true);
      decimalCB.setEditable(true);
      // The number combo accepts typed patterns, and its renderer previews each preset pattern
      // applied to sample values.
      decimalCB.setRenderer(new DecimalCellRenderer());
   }

   /**
    * Set the format information, and populate the dialog using the info.
    */
   public void setFormatInfo(XFormatInfo fmtInfo) {
      // A null argument is ignored, so the previous info and controls stay as they were.
      if(fmtInfo == null) {
	 return;
      }

      this.info = fmtInfo;
      // populate reads these copies rather than info, and info is only written back through
      // updateInfo.
      this.format = fmtInfo.getFormat();
      this.format_spec = fmtInfo.getFormatSpec();
      populate();
   }

   /**
    * Get the format information, as the selected information by the user.
    */
   public XFormatInfo getFormatInfo() {
      return info;
   }

   private void populate() {
      // The text field is cleared first so that a spec from an earlier call is not left behind for
      // other kinds.
      this.textTF.setText("");

      if(format == null) {
	 noneRB.setSelected(true);
	 cardLO.show(tfPnl, "none");
      }
      else if(format.equals("DateFormat")) {
	 dateRB.setSelected(true);

	 // A null spec is turned into an empty one so the equals chain below cannot fail; it then
	 // falls through to the custom branch.
	 if(format_spec == null) {
	    format_spec = "";
	 }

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
	 else {
	    // Any spec other than the four style keywords is treated as a custom pattern and put into
	    // the combo editor.
	    dateCombo.getEditor().setItem(format_spec);
	    dateCustomCB.setSelected(true);
	 }

	 cardLO.show(tfPnl, "date");
      }
      else if(format.equals("MessageFormat")) {
	 textRB.setSelected(true);
	 this.textTF.setText(format_spec == null ? "" : format_spec);
	 cardLO.show(tfPnl, "text");
      }
      else if(format.equals("DecimalFormat")) {
	 decimalRB.setSelected(true);
	 // The combo is editable, so a spec that is not one of the presets is still shown as the
	 // selection.
	 decimalCB.setSelectedItem(format_spec);
	 cardLO.show(tfPnl,"decimal");
      }
      else if(format.equals("CurrencyFormat")) {
	 // Currency and percent carry no spec, so they only select their button and show the empty
	 // card.
	 this.currencyRB.setSelected(true);
	 cardLO.show(tfPnl, "none");
      }
      else if(format.equals("PercentFormat")) {
	 this.percentRB.setSelected(true);
	 cardLO.show(tfPnl, "none");
      }
   }

   /**
    * Update the format info with the current content on the dialog.
    */
   public void updateInfo() {
      // If validation fails, info is left untouched and the error message has already been shown.
      if(!update()) {
	 return;
      }

      // Creates the info on first use, for example when OK is pressed without setFormatInfo ever
      // having been called.
      this.info = info == null ? new XFormatInfo() : info;
      info.setFormat(format);
      info.setFormatSpec(format_spec);
   }

   private boolean update() {
      // Both fields are reset so that no stale value survives; for example, switching from Date
      // with FULL to Currency leaves format_spec null.
      this.format = null;
      this.format_spec = null;

      if(noneRB.isSelected()) {
	 this.format = null;
      }
      else if(dateRB.isSelected()) {
	 this.format = "DateFormat";

	 // The style buttons map to the same keywords that populate recognises, so a saved spec shows
	 // the same button when the dialog is reopened.
	 if(dateFullCB.isSelected()) {
	    this.format_spec = "FULL";
	 }
	 else if(dateLongCB.isSelected()) {
	    this.format_spec = "LONG";
	 }
	 else if(dateMediumCB.isSelected()) {
	    this.format_spec = "MEDIUM";
	 }
	 else if(dateShortCB.isSelected()) {
	    this.format_spec = "SHORT";
	 }
	 else if(dateCustomCB.isSelected()) {
	    // The custom pattern is accepted only if Tool.createDateFormat can build a format from it;
	    // if it throws IllegalArgumentException, a message is shown and false is returned.
	    String txt = (String)dateCombo.getEditor().getItem();

	    try {
	       Tool.createDateFormat(txt);
	    }
	    catch(IllegalArgumentException ex) {
	       GuiTool.showMessageDialog(this, catalog.getString("designer.common.invalidFormatString", txt));
               return false;
	    }

	    format_spec = txt;
	 }
      }
      else if(this.decimalRB.isSelected()) {
         // an empty decimal format falls back to "#"
	 this.format = "DecimalFormat";
         String txt = (String)decimalCB.getEditor().getItem();
         // Example: an empty editor is stored as the spec "#".
         txt = txt.length() == 0 ? "#" : txt;

         try {
            // The formatter is built only to check the pattern; a bad pattern throws
            // IllegalArgumentException and aborts the update.
            DecimalFormat fmt = new DecimalFormat(txt);
         }
         catch(IllegalArgumentException ex) {
	    GuiTool.showMessageDialog(this, catalog.getString("designer.common.invalidFormatString", txt));
            return false;
         }

         format_spec = txt;
      }
      else if(textRB.isSelected()) {
	 this.format = "MessageFormat";
	 String txt = textTF.getText();

	 try {
	    // Built only to check the text; any exception from MessageFormat rejects it.
	    MessageFormat fmt = new MessageFormat(txt);
	 }
	 catch(Exception ex) {
	    GuiTool.showMessageDialog(this, catalog.getString("designer.common.invalidFormatString", txt));
	    return false;
	 }

	 this.format_spec = txt;
      }
      else if(currencyRB.isSelected()) {
	 // No spec is needed here, so format_spec stays null from the reset above.
	 this.format = "CurrencyFormat";
      }
      else if(percentRB.isSelected()) {
	 this.format = "PercentFormat";
      }

      return true;
   }

   /**
    * Stores the flag before the private setEnabled applies it to each control.
    */
   public void setEnabled(boolean isEnabled) {
      super.setEnabled(isEnabled);
      this.enabled = isEnabled;
      setEnabled();
   }

   /**
    * Set a listener to be notified when the dialog is closed.
    */
   public void setActionListener(ActionListener listener) {
      this.closeListener = listener;
   }

   private void close() {
      this.dispose();
   }

   /**
    * Notifies closeListener with a null event, so a listener must not rely on the event argument.
    */
   public void hide() {
      super.hide();

      if(closeListener != null) {
	 closeListener.actionPerformed(null);
      }
   }

   private void setEnabled() {
      noneRB.setEnabled(enabled);
      dateRB.setEnabled(enabled);
      textRB.setEnabled(enabled);
      decimalRB.setEnabled(enabled);
      currencyRB.setEnabled(enabled);
      percentRB.setEnabled(enabled);

      // The date combo is enabled only when the dialog is enabled and the custom style is
      // selected; dateListener applies only the second condition.
      dateCombo.setEnabled(dateCustomCB.isSelected() && enabled);
      decimalCB.setEnabled(enabled);

      dateFullCB.setEnabled(enabled);
      dateLongCB.setEnabled(enabled);
      dateMediumCB.setEnabled(enabled);
      dateShortCB.setEnabled(enabled);
      dateCustomCB.setEnabled(enabled);

      textTF.setEnabled(enabled);
   }

   /**
    * Chooses the card from whichever kind is selected now, not from the event, so the deselect and
    * select events fired by the group both end up on the same card.
    */
   ItemListener selectListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
	 if(dateRB.isSelected()) {
	    cardLO.show(tfPnl,"date");
	 }
	 else if(decimalRB.isSelected()) {
	    cardLO.show(tfPnl,"decimal");
	 }
	 else if(textRB.isSelected()) {
	    cardLO.show(tfPnl,"text");
	 }
	 else {
	    cardLO.show(tfPnl,"none");
	 }
      }
   };

   /**
    * Keeps the pattern combo usable only while the custom style is selected.
    */
   ItemListener dateListener = new ItemListener() {
      public void itemStateChanged (ItemEvent e) {
	 dateCombo.setEnabled(dateCustomCB.isSelected());
      }
   };

   /**
    * Runs update to validate, then updateInfo, which runs update again and copies the result into
    * info before the dialog closes.
    */
   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 // The dialog stays open when the pattern is rejected, so the user can correct it.
	 if(update()) {
	    updateInfo();
	    close();
	 }
      }
   };

   /**
    * Closes without calling update, so info keeps its previous value.
    */
   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 close();
      }
   };

   /**
    * Renders each date pattern as the current date formatted with it, so the list shows examples
    * instead of pattern text.
    */
   static class DateCellRenderer extends JLabel implements ListCellRenderer {
      public DateCellRenderer() {
	 setOpaque(true);
	 setForeground(Color.black);
      }

      public Component getListCellRendererComponent(
	 JList list, Object value, int index, boolean isSelected,
	 boolean cellHasFocus)
      {
	 this.setText(Tool.createDateFormat(value.toString()).format(new Date()));
	 setBackground(isSelected ? Color.lightGray : new Color(230,230,230));
	 return this;
      }
   }

   /**
    * Renders each number pattern as 1000 and -1000 formatted with it; for example,
    * "#,##0.00;(#,##0.00)" shows "1,000.00; (1,000.00)" where the locale uses comma grouping and a
    * period decimal point.
    */
   static class DecimalCellRenderer extends JLabel implements ListCellRenderer {
      public DecimalCellRenderer() {
	 setOpaque(true);
	 setForeground(Color.black);
      }

      public Component getListCellRendererComponent(JList list, Object value,
	 int index, boolean isSelected, boolean cellHasFocus)
      {
	 DecimalFormat format = new DecimalFormat(value.toString());
	 this.setText(format.format(new Double(1000)) + "; " +
            format.format(new Double(-1000)));
	 setBackground(isSelected ? Color.lightGray : new Color(230,230,230));
	 return this;
      }
   }

   /**
    * Editable combo of the preset date patterns, using the date preview renderer.
    */
   static class DateFormatCombo extends JComboBox {
      public DateFormatCombo() {
	 super(dateFormats);
	 this.setRenderer(new DateCellRenderer());
	 this.setEditable(true);
      }
   }

   /**
    * Preset patterns for the custom date style; the editable combo still accepts any other
    * pattern.
    */
   static String[] dateFormats = {
      "MM/dd/yyyy",
      "yyyy-MM-dd",
      "EEEE, MMMM dd, yyyy",
      "MMMM d, yyyy",
      "MM/d/yy",
      "d-MMM-yy",
      "MM.d.yyyy",
      "MMM. d, yyyy",
      "d MMMM yyyy",
      "MMMM yy",
      "MM-yy",
      "MM/dd/yyyy hh:mm a",
      "MM/dd/yyyy hh:mm:ss a",
      "h:mm a",
      "h:mm:ss a",
      "h:mm:ss a, z"
   };

   static String[] decimalFormats = {
      "#,##0.00",
      "#,###.##",
      "#,##0.00;(#,##0.00)",
      "##0.#####E0",
      "\u00A4#,##0.00;(\u00A4#,##0.00)",
   };

   /**
    * Declared before the buttons because instance fields are initialized in textual order, and
    * their labels use catalog.
    */
   private Catalog catalog = Catalog.getCatalog();
   private JRadioButton noneRB = new JRadioButton(catalog.getString("None"));
   private JRadioButton dateRB = new JRadioButton(catalog.getString("Date"));
   private JRadioButton decimalRB = new JRadioButton(
      catalog.getString("Number"));
   private JRadioButton currencyRB = new JRadioButton(
      catalog.getString("Currency"));
   private JRadioButton percentRB = new JRadioButton(
      catalog.getString("Percent"));
   private JRadioButton textRB = new JRadioButton(catalog.getString("Text"));
   private JComboBox dateCombo = new DateFormatCombo();
   /**
    * Forces a preferred width of 160 while keeping the height the combo computes itself.
    */
   private JComboBox decimalCB = new JComboBox(decimalFormats) {
      public Dimension getPreferredSize() {
	 Dimension pref = super.getPreferredSize();
	 return new Dimension(160, pref.height);
      }
   };
   /**
    * Last value passed to setEnabled; the private setEnabled applies it to every control.
    */
   private boolean enabled = true;
   private JRadioButton dateFullCB = new JRadioButton(catalog.getString("Full"));
   private JRadioButton dateLongCB = new JRadioButton(catalog.getString("Long"));
   private JRadioButton dateMediumCB = new JRadioButton(catalog.getString("Medium"));
   private JRadioButton dateShortCB = new JRadioButton(catalog.getString("Short"));
   private JRadioButton dateCustomCB = new JRadioButton(catalog.getString("Custom"));
   private JTextField textTF = new JTextField(20);
   private CardLayout cardLO = new CardLayout();
   /**
    * Card panel holding the per-kind editors, switched through cardLO.
    */
   private JPanel tfPnl = new JPanel(); // Text Fields

   /**
    * Format kind: null for none, otherwise one of the names such as "DateFormat" that populate and
    * update use.
    */
   private String format;
   /**
    * Pattern or style keyword for the kind; null for none, currency and percent.
    */
   private String format_spec;
   private Vector listeners = new Vector();
   private JButton okBtn = new JButton(catalog.getString("OK"));
   private JButton cancelBtn = new JButton(catalog.getString("Cancel"));
   private XFormatInfo info;
   private JPanel rootpanel = new JPanel();
   /**
    * Optional listener that hide calls after the dialog is hidden.
    */
   private ActionListener closeListener;
}
