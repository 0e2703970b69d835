package fendato.report.design.ide;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

/**
 * A PropertyEditor that allows for setting string arrays.
 */
public class StringArrayPropertyEditor extends BaseCustomPropertyEditor {
   /**
    * Construct the StringArrayPropertyEditor.
    */
   public StringArrayPropertyEditor() {
      setLayout(new BorderLayout(0, 0));
      add(sd, BorderLayout.CENTER);
      sd.addActionListener(this);
   }

   /**
    * Action performed on the String list dialog.
    */
   public void actionPerformed(ActionEvent ev) {
      // The array is replaced, not edited in place, each time the dialog reports an action.
      array = sd.getStrings();
      firePropertyChange();
   }

   /**
    * Set the value.
    */
   public void setValue(Object val) { 
      // A null value becomes an empty array, so getAsText and the dialog never receive null.
      if(val == null) {
         array = new String[0];
      }
      else if(val instanceof String[]) {
         // A String[] is kept as given, without copying.
         array = (String[]) val;
      }
      else {
         // Any other type must be an Object[], or a ClassCastException is thrown. Null elements
         // become the text "null".
         Object[] arr = (Object[]) val;
         array = new String[arr.length];

         for(int i = 0; i < arr.length; i++) {
            array[i] = String.valueOf(arr[i]);
         }
      }

      // No change is fired here; only dialog actions fire one.
      sd.setStrings(array); 
   }

   /**
    * Get the value.
    */
   public Object getValue() {
      return array;
   }

   /**
    * Get the value as a text string.
    */
   public String getAsText() {
      // This gives "{a, b}" for {"a","b"}. Elements are not escaped, so a comma inside an element
      // cannot be told apart from a separator.
      String ret = "{";

      if(array == null || array.length == 0) {
         return ret + "}";
      }

      for(int i = 0; i < array.length; i++) {
         ret += array[i];

         if(i != array.length - 1) {
            ret += ", ";
         }
      }

      return ret + "}";
   }

   private String[] array;
   private StringListDialog sd = new StringListDialog();
}
