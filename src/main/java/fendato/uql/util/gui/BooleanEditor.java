package fendato.uql.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * BooleanEditor provides pane for viewing/editing boolean.
 */
public class BooleanEditor extends AbstractEditorPane {
   /**
    * Constructor.
    */
   public BooleanEditor() {
      super();

      setLayout(new BorderLayout());
      add(value);
      value.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            fireEditorChange();
         }
      });
      value.setName("booleaneditor.combo");
   }

   /**
    * Called to get value as a Boolean.
    */
   public Object getData() {
      // Index 0 holds TRUE and index 1 holds FALSE, following the item order of the combo box.
      return value.getSelectedIndex() == 0 ? new Boolean(true) : new Boolean(false);
   }

   /**
    * Called to set value from a Boolean.
    */
   public void setData(Object o) {
      // Null or non-Boolean input selects true.
      int i = 0;

      if(o instanceof Boolean) {
         i = ((Boolean) o).booleanValue() ? 0 : 1;
      }

      value.setSelectedIndex(i);
      // This explicit call notifies even when the index is unchanged, which the item listener
      // would not report.
      fireEditorChange();
   }

   /**
    * Called to get value as a string.
    */
   public String getValue() {
      // Boolean.toString yields "true" or "false", which setValue reads back.
      return value.getSelectedItem().toString();
   }

   /**
    * Called to set a string value.
    */
   public void setValue(String text) {
      // The match is case-sensitive, so "TRUE" selects false while null selects true.
      if(text == null || text.equals("true")) {
         value.setSelectedIndex(0);
      }
      else {
         value.setSelectedIndex(1);
      }

      fireEditorChange();
   }

   /**
    * Set/reset enabled flag.
    */
   public void setEnabled(boolean enabled) {
      value.setEnabled(enabled);
   }

   /**
    * Get the editing UI component.
    */
   public Component getEditorComponent() {
      return value;
   }

   /**
    * Reset bindings.
    */
   public void reset() {
      // nothing to do
   }

   /**
    * Add a action listener.
    */
   public void addActionListener(ActionListener l) {
      value.addActionListener(l);
   }

   /**
    * Add a action listener.
    */
   public void addChangeListener(ActionListener l) {
      // This registers the same action listener on the combo box as addActionListener does.
      value.addActionListener(l);
   }

   private JComboBox value = new JComboBox(new Object[] { Boolean.TRUE, Boolean.FALSE });
}
