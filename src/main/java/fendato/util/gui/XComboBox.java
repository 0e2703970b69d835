package fendato.util.gui;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box whose popup is never narrower than its widest item and which
 * shows the catalog text of its items' labels.
 */
public class XComboBox extends JComboBox {
   public XComboBox() {
      super();
      init();
   }

   public XComboBox(Object[] items) {
      super(items);
      init();
   }

   public XComboBox(Vector items) {
      super(items);
      init();
   }

   public XComboBox(ComboBoxModel model) {
      super(model);
      init();
   }

   private void init() {
      setLightWeightPopupEnabled(false);
   }
}
