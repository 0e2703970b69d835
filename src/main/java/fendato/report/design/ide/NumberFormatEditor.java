package fendato.report.design.ide;

import fendato.report.design.NumberFormatPane;
import fendato.util.Catalog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.text.DecimalFormat;

/** This class is a <CODE>PropertyEditor</CODE> for property
 * type <TT>java.text.DecimalFormat</TT>. A format pane is provided
 * to display and edit the number pattern.
 */
public class NumberFormatEditor extends PropertyEditorSupport {
   /**
    * Create a NumberFormatEditor.
    */
   public NumberFormatEditor() {
      // Edits committed in the pane return through setAsText, so the stored value follows the
      // pane.
      editor.addActionListener(formatListener);
   }
   
   /**
    * Set the property value.
    * @param value the number format.
    */
   public void setValue(Object value) {
      DecimalFormat numberFormat = null;

      if(value instanceof DecimalFormat) {
	 numberFormat = (DecimalFormat) value;
      }

      // Null or any value that is not a DecimalFormat clears the pane and stores a default
      // DecimalFormat, so after any setValue the value is never null.
      if(numberFormat == null) {
	 editor.setText("");
	 // getAsText then returns this default format's pattern, not the empty text shown in the pane.
	 super.setValue(new DecimalFormat());
	 return;
      }

      String pattern = numberFormat.toPattern();

      if(pattern == null) {
	 pattern = "";
      }

      editor.setText(pattern);
      super.setValue(value);
   }

   /**
    * Test if the property is paintable.
    * @return true if paintable, false otherwise.
    */
   public boolean isPaintable() {
      return false;
   }

   /**
    * Get the java initialization string of a number format.
    * @return the java script string.
    */
   public String getJavaInitializationString() {
      DecimalFormat numberFormat = (DecimalFormat) getValue();

      if(numberFormat == null) {
	 return "new java.text.DecimalFormat()";
      }
      else {
	 // Emits source that rebuilds the format from its pattern, e.g. new
	 // java.text.DecimalFormat("#,##0.00").
	 return new StringBuffer().append(
	    "new java.text.DecimalFormat(\"").append(
	    numberFormat.toPattern()).append("\")").toString();
      }
   }

   /**
    * Set the text to be displayed.
    * @param text the number pattern.
    * @throws IllegalArgumentException <tt>text</tt> cannot be parsed as
    * a <tt>java.text.DecimalFormat</tt>.
    */
   public void setAsText(String text) throws java.lang.IllegalArgumentException
   {
      // Null or empty text resets to a default format, and an invalid pattern throws from the
      // DecimalFormat constructor before any state changes.
      if(text != null && !text.equals("")) {
         setValue(new DecimalFormat(text));
      }
      else {
         setValue(null);
      }
   }

   /**
    * Get text that can be used to display the current number pattern.
    * @return the number pattern.
    */
   public String getAsText() {
      DecimalFormat numberFormat= (DecimalFormat) getValue();

      if(numberFormat == null) {
	 return "";
      }

      return numberFormat.toPattern();
   }

   /**
    * This property editor does not support enumeration.
    */
   public String[] getTags() {
      return null;
   }

   /**
    * Get the custom editor component.
    */
   public Component getCustomEditor() {
      return editor;
   }

   /**
    * Indicate this property editor support custom editor.
    */
   public boolean supportsCustomEditor() {
      return true;
   }

   ActionListener formatListener = new ActionListener() {
      /**
       * Invoked when an action occurs.
       */
      public void actionPerformed(ActionEvent e) {
         // An invalid pattern typed in the pane throws IllegalArgumentException out of this
         // listener.
         setAsText(editor.getText());
      }
   };

   NumberFormatPane editor = new NumberFormatPane(Catalog.getString("Format"));
}
