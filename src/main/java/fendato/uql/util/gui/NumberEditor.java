package fendato.uql.util.gui;

import fendato.util.gui.NumField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor for numbers.
 */
public class NumberEditor extends AbstractEditorPane {
   /**
    * Create an editor.
    * @param type <tt>integer</tt>, <tt>long</tt> or <tt>double</tt>.
    * @param browse true if browse button is displayed.
    */
   public NumberEditor(String type, boolean browse) {
      setLayout(new BorderLayout());

      this.type = type;

      // Every type except "double" keeps this field; "double" replaces it below.
      value = new NumField(10, true);

      if("double".equals(type)) {
         value =  new NumField(10, false);
      }

      add(value);

      if(browse) {
         add(browseB, BorderLayout.EAST);
      }

      // changed listener
      value.getDocument().addDocumentListener(new DocumentListener() {
         public void insertUpdate(DocumentEvent evt) {
            fireEditorChange();
         }
         public void removeUpdate(DocumentEvent evt) {
            fireEditorChange();
         }
         public void changedUpdate(DocumentEvent evt) {
            fireEditorChange();
         }
      });

      value.setName("numbereditor.numfield");
   }

   /**
    * Get editor data.
    */
   public Object getData() {
      // Any type other than "integer" or "long" is read as a double.
      if("integer".equals(type)) {
         return value.intObject();
      }
      else if("long".equals(type)) {
         return value.longObject();
      }
      else {
         return value.doubleObject();
      }
   }

   /**
    * Set editor data.
    */
   public void setData(Object data) {
      // Data that is not a Number, including null, shows 0.
      if(data instanceof Number) {
         if("integer".equals(type)) {
            value.setValue(((Number) data).intValue());
         }
         else if("long".equals(type)) {
            value.setValue(((Number) data).longValue());
         }
         else {
            value.setValue(((Number) data).doubleValue());
         }
      }
      else {
         value.setValue(0);
      }

      // A change is fired here as well as by the document listener, so one setData can notify more
      // than once.
      fireEditorChange();
   }

   /**
    * Get value in edit field.
    */
   public String getValue() {
      return value.getText();
   }

   /**
    * Set the value in edit field.
    */
   public void setValue(String val) {
      value.setText(val);
      fireEditorChange();
   }

   /**
    * Set enabled or disabled.
    */
   public void setEnabled(boolean enabled) {
      // Only the number field changes state; the browse button is not affected.
      value.setEnabled(enabled);
   }

   /**
    * Get the editor component for verifying input.
    */
   public Component getEditorComponent() {
      return value;
   }

   /**
    * Reset this editor to the default state.
    */
   public void reset() {
      value.setText("");
   }

   /**
    * Add an action listener to this component.
    */
   public void addActionListener(ActionListener l) {
      value.addActionListener(l);
   }

   /**
    * Add a change listener to this component.
    */
   public void addChangeListener(ActionListener l) {
      value.getDocument().addDocumentListener(new DocListener(l));
   }

   private NumField value;
   private String type; // one of DataType.INTEGER, etc
}
