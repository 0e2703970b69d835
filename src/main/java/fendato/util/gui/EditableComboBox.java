package fendato.util.gui;

import fendato.util.Tool;

import javax.swing.JComboBox;

/**
 * An editable combo box that remembers the values entered: they are kept, the latest first, in
 * the designer setting of its name (separated by spaces) and offered as its items.
 */
public class EditableComboBox extends JComboBox {
   /**
    * @param property the name of the designer setting that keeps the values.
    */
   public EditableComboBox(String property) {
      this.property = property;
      setEditable(true);
      String[] items = Tool.split(DesignEnv.getProperty(property, ""), " ", false);

      for(int i = 0; i < items.length; i++) {
         addItem(items[i]);
      }
   }

   /**
    * Select a value; a new one is added to the items and kept in the setting.
    */
   public void setSelectedItem(Object item) {
      String val = item == null ? "" : item.toString().trim();

      if(val.length() > 0 && val.indexOf(' ') < 0 && property != null) {
         boolean found = false;

         for(int i = 0; i < getItemCount(); i++) {
            found = found || val.equals(getItemAt(i));
         }

         if(!found) {
            insertItemAt(val, 0);
            StringBuilder buf = new StringBuilder();

            for(int i = 0; i < getItemCount(); i++) {
               buf.append(i > 0 ? " " : "").append(getItemAt(i));
            }

            DesignEnv.setProperty(property, buf.toString());
         }
      }

      super.setSelectedItem(item);
   }

   private String property;
}
