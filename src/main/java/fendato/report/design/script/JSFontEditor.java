/*
 * Shows font family, style and size controls in one confirm dialog and returns a script that
 * constructs the chosen java.awt.Font, or null unless OK is pressed.
 */
package fendato.report.design.script;

import fendato.util.gui.JSValueEditor;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Editor of a font: its name, style and size.
 */
public class JSFontEditor implements JSValueEditor {
   public String edit(Component parent) {
      JComboBox names = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment()
         .getAvailableFontFamilyNames());
      JComboBox styles = new JComboBox(new String[] {"PLAIN", "BOLD", "ITALIC", "BOLD_ITALIC"});
      // The size starts at 10 and stays between 1 and 200, in steps of 1.
      JSpinner size = new JSpinner(new SpinnerNumberModel(10, 1, 200, 1));
      JPanel pane = new JPanel(new GridLayout(3, 1));
      pane.add(names);
      pane.add(styles);
      pane.add(size);

      if(JOptionPane.showConfirmDialog(parent, pane, "Font", JOptionPane.OK_CANCEL_OPTION) !=
         JOptionPane.OK_OPTION)
      {
         return null;
      }

      String style = (String) styles.getSelectedItem();
      // java.awt.Font has no combined bold-italic constant, so that choice becomes the OR of BOLD
      // and ITALIC; picking Serif, BOLD and 12 gives new java.awt.Font('Serif',
      // java.awt.Font.BOLD, 12).
      style = style.equals("BOLD_ITALIC") ? "java.awt.Font.BOLD | java.awt.Font.ITALIC" :
         "java.awt.Font." + style;
      return "new java.awt.Font(" + JSInputEditor.quote((String) names.getSelectedItem()) +
         ", " + style + ", " + size.getValue() + ")";
   }
}
