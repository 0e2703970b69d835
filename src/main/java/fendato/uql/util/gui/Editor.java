package fendato.uql.util.gui;

import fendato.uql.util.BrowsedData;

import java.awt.Component;
import java.beans.PropertyChangeListener;

/**
 * Editor is used to provide end user editor capability for 
 * editing values of a object data model. This implies that the 
 * editor is capable of getting the data from the model/bean and providing
 * an editor of it back to it.
 *
 */
public interface Editor {
   /**
    * Property change event for editor. Edit changes whenever data gets
    * modified.
    */
   public static final String EDITOR_PROPERTY = "editorChanged";
   
   /**
    * Get editor data. This method is used by the editor to the get the correct
    * data bound to this editor and is used to initialize the editor interface
    * to edit the data.
    * @return the data object bound to this editor and the data object will
    * be null if no data is bound.
    */
   public Object getData();

   /**
    * Set editor data. This method is used by the editor to to set the data
    * value into the proper display.
    * @param value the data to be bound to this editor. The data will
    * be null if no data is bound.
    */
   public void setData(Object value);

   /**
    * Get editor string.
    */
   public String getValue();

   /**
    * Set editor string.
    * @param v value string.
    */
   public void setValue(String v);

   /**
    * Set component enabled status.
    */
   public void setEnabled(boolean enabled);

   /**
    * Add editor change listener.
    * @param l property change listener.
    */
   public void addEditorChangeListener(PropertyChangeListener l);

   /**
    * Fire the editor change event on the editor changed property and indicates
    * the editor has changed.
    */
   public void fireEditorChange();

   /**
    * Get the editor component.
    * @return the editor
    */
   public Component getEditorComponent(); 
   
   /**
    * Popup the browse dialog.
    */
   public void popup();

   /**
    * Dismiss the browse dialog.
    */
   public void popdown();

   /**
    * Determine if the browse dialog is popup.
    * @return <tt>true</tt> if the browse dialog is popup.
    */
   public boolean isPopuped();

   /**
    * Notify the editor that it has been added to a container.
    */
   public void addNotify();

   /**
    * Set browse data.
    */
   public void setBrowsedData(BrowsedData data);
}
