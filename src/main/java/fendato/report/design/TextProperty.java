/*
 * Edits the text-related settings of a report element: its text, font, colors, horizontal
 * alignment, indent, visibility and keep-with-next. setElement copies the element's values into
 * the controls, and populateElement runs the superclass check, validates the font size and writes
 * the values back. The text tab is added only when the edited type is TextBased, and the General
 * tab is always present. Subclasses reach the element through getElement and can edit the text
 * area directly.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.StyleConstants;
import fendato.report.internal.TextBased;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;
import fendato.widget.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The property dialog of a text element (and the base of the dialogs of the elements that show
 * a text): its text, font, colors, alignment and flow options.
 */
public class TextProperty extends PropertyDialog {
   public TextProperty(DesignView view) {
      // The default type is TextBased, so this constructor always shows the text tab.
      this(view, TextBased.class);
   }

   /**
    * @param view the design view.
    * @param type the kind of element the dialog edits; the text tab is shown for texts.
    */
   public TextProperty(DesignView view, Class type) {
      super(view);
      setTitle(catalog.getString("Text Properties"));

      JPanel textPnl = new JPanel(new BorderLayout());
      textPnl.add(new JScrollPane(textTA), BorderLayout.CENTER);
      textTA.setLineWrap(true);
      textTA.setRows(6);

      // isAssignableFrom accepts TextBased itself and any subtype; other types get only the
      // General tab.
      if(TextBased.class.isAssignableFrom(type)) {
         folder.add(textPnl, catalog.getString("Text"));
      }

      Property2Panel general = new Property2Panel();
      general.add(catalog.getString("Font"), new Object[][] {
         {catalog.getString("Name") + ":", fontCB, catalog.getString("Size") + ":", sizeTF},
         {boldCB, italicCB}
      });
      general.add(catalog.getString("Color"), new Object[][] {
         {catalog.getString("Foreground") + ":", fgCB,
          catalog.getString("Background") + ":", bgCB}
      });
      general.add(catalog.getString("Alignment"), new Object[][] {
         {catalog.getString("Horizontal") + ":", halignCB,
          catalog.getString("Indent") + ":", indentTF}
      });
      general.add(catalog.getString("Options"), new Object[][] {
         {visibleCB, keepCB}
      });
      folder.add(general, catalog.getString("General"));
      // Allowing transparency lets the background be cleared, unlike the foreground.
      bgCB.setAllowTransparent(true);
      // pack runs after both tabs exist, so the dialog is sized to its full content.
      pack();
   }

   public void setElement(ReportElement elem) {
      super.setElement(elem);
      // The element is stored even when it is null, so a later getElement reports that no element
      // is shown.
      this.elem = elem;

      if(elem == null) {
         return;
      }

      // Elements that are not TextBased, or that have null text, show an empty area.
      textTA.setText(elem instanceof TextBased && ((TextBased) elem).getText() != null ?
                     ((TextBased) elem).getText() : "");
      Font font = elem.getFont();
      fontCB.setSelectedItem(font.getName());
      sizeTF.setValue(font.getSize());
      boldCB.setSelected(font.isBold());
      italicCB.setSelected(font.isItalic());
      fgCB.setSelectedColor(elem.getForeground());
      bgCB.setSelectedColor(elem.getBackground());
      int align = elem.getAlignment();
      // The center bit is tested before the right bit, so a value with both bits maps to Center
      // (1); no horizontal bit maps to Left (0).
      halignCB.setSelectedIndex((align & StyleConstants.H_CENTER) != 0 ? 1 :
                                (align & StyleConstants.H_RIGHT) != 0 ? 2 : 0);
      indentTF.setValue(elem.getIndent());
      visibleCB.setSelected(elem.isVisible());
      keepCB.setSelected(elem.isKeepWithNext());
   }

   public boolean populateElement() {
      // The superclass's validation and writes happen first, and a failure there stops before any
      // text setting is changed.
      if(!super.populateElement()) {
         return false;
      }

      ReportElement elem = getElement();

      if(elem == null) {
         return true;
      }

      // The size must parse as an integer greater than zero. For example, "0" or "abc" shows the
      // message and returns false, leaving the element unchanged.
      if(!sizeTF.isIntValid() || sizeTF.intValue() <= 0) {
         fendato.util.gui.GuiTool.showMessageDialog(this,
            catalog.getString("Please enter a valid font size"));
         return false;
      }

      if(elem instanceof TextBased) {
         ((TextBased) elem).setText(textTA.getText());
      }

      // The check boxes combine into AWT style bits; both checked gives BOLD|ITALIC.
      int style = (boldCB.isSelected() ? Font.BOLD : 0) |
         (italicCB.isSelected() ? Font.ITALIC : 0);
      elem.setFont(new Font((String) fontCB.getSelectedItem(), style, sizeTF.intValue()));
      elem.setForeground(fgCB.getSelectedColor());
      elem.setBackground(bgCB.getSelectedColor());
      // The array is indexed by combo position and reverses the mapping used in setElement.
      int[] haligns = {StyleConstants.H_LEFT, StyleConstants.H_CENTER, StyleConstants.H_RIGHT};
      // Only the horizontal choice is replaced, and the element's vertical bits are kept. For
      // example, V_TOP|H_RIGHT with Center picked becomes H_CENTER|V_TOP.
      int valign = elem.getAlignment() & (StyleConstants.V_TOP | StyleConstants.V_CENTER |
                                          StyleConstants.V_BOTTOM | StyleConstants.V_BASELINE);
      elem.setAlignment(haligns[halignCB.getSelectedIndex()] | valign);
      elem.setIndent(indentTF.doubleValue());
      elem.setVisible(visibleCB.isSelected());
      elem.setKeepWithNext(keepCB.isSelected());
      return true;
   }

   /**
    * The element shown.
    */
   protected ReportElement getElement() {
      return elem;
   }

   /**
    * The list comes from the local graphics environment's font families. Any Throwable falls back
    * to the four Java logical font names, so the combo is never built empty.
    */
   private static String[] getFontNames() {
      try {
         return GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getAvailableFontFamilyNames();
      }
      catch(Throwable ex) {
         return new String[] {"Dialog", "Serif", "SansSerif", "Monospaced"};
      }
   }

   protected ReportElement elem;
   protected JTextArea textTA = new JTextArea();
   private JComboBox fontCB = new JComboBox(getFontNames());
   private NumField sizeTF = new NumField(3, false);
   private JCheckBox boldCB = new JCheckBox(catalog.getString("Bold"));
   private JCheckBox italicCB = new JCheckBox(catalog.getString("Italic"));
   private ColorComboBox fgCB = new ColorComboBox();
   private ColorComboBox bgCB = new ColorComboBox();
   /**
    * The order Left, Center, Right must match the indices used in setElement and in the haligns
    * array.
    */
   private JComboBox halignCB = new JComboBox(new String[] {
      catalog.getString("Left"), catalog.getString("Center"), catalog.getString("Right")});
   private NumField indentTF = new NumField(4, true);
   private JCheckBox visibleCB = new JCheckBox(catalog.getString("Visible"));
   private JCheckBox keepCB = new JCheckBox(catalog.getString("Keep with Next"));
}
