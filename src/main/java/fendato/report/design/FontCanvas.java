/*
 * Shows the current font as the text of a button that fills the panel, and clicking it opens a
 * modal chooser seeded from that font. When the user confirms, the new StyleFont becomes the shown
 * font and every registered action listener gets one event with the command "font". A cancelled
 * chooser changes nothing and tells no one.
 */
package fendato.report.design;

import fendato.report.StyleFont;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Shows a font by its name, style and size; a click opens a chooser of the family, size, bold,
 * italic and underline. A chosen font is told to the action listeners.
 */
public class FontCanvas extends JPanel {
   public FontCanvas() {
      setLayout(new BorderLayout());
      add(button, BorderLayout.CENTER);
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            choose();
         }
      });
   }

   public void setDisplayFont(Font font) {
      this.font = font;
      // A null font is allowed and shows as the catalog's "(none)" text.
      button.setText(font == null ? Catalog.getString("(none)") : StyleFont.toString(font));
   }

   public Font getDisplayFont() {
      return font;
   }

   public void addActionListener(ActionListener listener) {
      listeners.addElement(listener);
   }

   public void removeActionListener(ActionListener listener) {
      listeners.removeElement(listener);
   }

   /**
    * The button takes the clicks, so disabling only the panel would still let the chooser open.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      button.setEnabled(enabled);
   }

   /**
    * Let the user choose a font, starting from the shown one.
    */
   private void choose() {
      // Without a shown font the chooser starts from a plain 10-point Dialog font.
      Font start = font == null ? new Font("Dialog", Font.PLAIN, 10) : font;
      JComboBox family = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment()
         .getAvailableFontFamilyNames());
      family.setSelectedItem(start.getFamily());
      JSpinner size = new JSpinner(new SpinnerNumberModel(start.getSize(), 1, 200, 1));
      JCheckBox bold = new JCheckBox(Catalog.getString("Bold"), start.isBold());
      JCheckBox italic = new JCheckBox(Catalog.getString("Italic"), start.isItalic());
      // Underline is not a java.awt.Font style, so it is read from the StyleFont UNDERLINE bit of
      // the style value.
      JCheckBox underline = new JCheckBox(Catalog.getString("Underline"),
         (start.getStyle() & StyleFont.UNDERLINE) != 0);
      JPanel pane = new JPanel(new GridLayout(0, 2, 4, 4));
      pane.add(new JLabel(Catalog.getString("Font") + ":"));
      pane.add(family);
      pane.add(new JLabel(Catalog.getString("Size") + ":"));
      pane.add(size);
      pane.add(bold);
      pane.add(italic);
      pane.add(underline);

      if(JOptionPane.showConfirmDialog(this, pane, Catalog.getString("Font"),
         JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
      {
         return;
      }

      // Style bits are ORed together. For example, bold plus italic gives Font.BOLD | Font.ITALIC,
      // that is 1 | 2 = 3, plus the UNDERLINE bit when that box is checked.
      int style = (bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0) |
         (underline.isSelected() ? StyleFont.UNDERLINE : 0);
      setDisplayFont(new StyleFont((String) family.getSelectedItem(), style,
         ((Number) size.getValue()).intValue()));
      // Listeners are called after the font is set, so getDisplayFont already returns the new font
      // inside their handlers.
      ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "font");

      for(int i = 0; i < listeners.size(); i++) {
         ((ActionListener) listeners.elementAt(i)).actionPerformed(evt);
      }
   }

   private Font font;
   private JButton button = new JButton(" ");
   private Vector listeners = new Vector();
}
