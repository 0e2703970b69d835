package fendato.report.design.ide;

import fendato.report.design.BrowseButton;
import fendato.util.gui.JTextField2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A PropertyEditor that allows for setting a resource file.
 */
public class ResourcePropertyEditor extends BaseCustomPropertyEditor {
   /**
    * Construct the ResourcePropertyEditor.
    */
   public ResourcePropertyEditor() {
      super();
      setLayout(new GridBagLayout());

      add(resTF, new GridBagConstraints(0, 0, 1, 1, 1, 1, 
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
         new Insets(5, 5, 5, 5), 0, 0));
      add(resB, new GridBagConstraints(1, 0, 1, 1, 0, 0, 
         GridBagConstraints.EAST, GridBagConstraints.NONE, 
         new Insets(5, 5, 5, 5), 0, 0));

      resB.setDirectoryProperty("resource.dir");
      // Linking the field makes a browsed path land in resTF, which triggers the document listener
      // below and updates resource.
      resB.setTextField(resTF);
      resB.setBrowseResource(true);

      // Every insert or removal copies the whole field text into resource and fires a change.
      // Attribute changes are treated the same way.
      resTF.getDocument().addDocumentListener(new DocumentListener() {
         public void insertUpdate(DocumentEvent e) {
            changedUpdate(e);
         }

         public void removeUpdate(DocumentEvent e) {
            changedUpdate(e);
         }

         public void changedUpdate(DocumentEvent e) {
            resource = resB.getTextField().getText();
            firePropertyChange();
         }
      });
   }

   /**
    * Set the value.
    */
   public void setValue(Object val) {
      // A non-String value throws ClassCastException. A null value clears resource but leaves the
      // old text in the field.
      resource = (String) val;

      if(resource != null) {
         // Replacing the text triggers the document listener, which sets resource to the field
         // text again and fires change events.
         resTF.setText(resource);
      }
   }

   /**
    * Get the value.
    */
   public Object getValue() { 
      return resource; 
   }

   /**
    * Set the value as a text string.
    */
   public void setAsText(String val) {
      setValue(val);
   }

   /**
    * Get the value as a text string.
    */
   public String getAsText() {
      // This returns null when no resource is set.
      return resource;
   }

   /**
    * This instructs the property inspector to generate the java
    * expression instead of using getValue().
    */
   public String getJavaInitializationString() {
      if(resource == null) {
         return "new String()";
      }

      return "\"" + resource.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
   }

   private String resource = null;
   private JTextField resTF = new JTextField2(25);
   private BrowseButton resB = new BrowseButton();
}
