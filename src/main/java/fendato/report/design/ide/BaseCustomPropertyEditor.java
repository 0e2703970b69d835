package fendato.report.design.ide;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Vector;
import javax.swing.JPanel;

/**
 * The base of the property editors that edit their value in a panel of their own: the panel is
 * the editor's custom editor. A subclass builds the panel, keeps the value and calls
 * firePropertyChange() when the user changes it.
 */
public class BaseCustomPropertyEditor extends JPanel
   implements PropertyEditor, ActionListener
{
   public BaseCustomPropertyEditor() {
      super();
   }

   public void setValue(Object value) {
      this.value = value;
   }

   public Object getValue() {
      return value;
   }

   public boolean isPaintable() {
      return false;
   }

   public void paintValue(Graphics g, Rectangle box) {
   }

   public String getJavaInitializationString() {
      return "???";
   }

   /**
    * The value's text (an array's items in braces, as the string list editor shows them), or null
    * where there is no value.
    */
   public String getAsText() {
      Object val = getValue();

      if(val != null && val.getClass().isArray()) {
         StringBuilder buf = new StringBuilder("{");

         for(int i = 0; i < java.lang.reflect.Array.getLength(val); i++) {
            buf.append(i > 0 ? ", " : "").append(java.lang.reflect.Array.get(val, i));
         }

         return buf.append("}").toString();
      }

      return val == null ? null : val.toString();
   }

   /**
    * Only a String value can be set from a text.
    */
   public void setAsText(String text) throws IllegalArgumentException {
      if(getValue() instanceof String) {
         setValue(text);
         return;
      }

      throw new IllegalArgumentException(text);
   }

   public String[] getTags() {
      return null;
   }

   /**
    * The editor is its own custom editor.
    */
   public Component getCustomEditor() {
      return this;
   }

   public boolean supportsCustomEditor() {
      return true;
   }

   /**
    * The listeners of the edited value. They are kept apart from the panel's own property
    * listeners, so a listener hears of value changes only.
    */
   public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
      if(listeners == null) {
         listeners = new Vector();
      }

      listeners.addElement(listener);
   }

   public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
      if(listeners != null) {
         listeners.removeElement(listener);
      }
   }

   /**
    * Tell the listeners that the value changed.
    */
   public void firePropertyChange() {
      Vector targets;

      synchronized(this) {
         if(listeners == null) {
            return;
         }

         targets = (Vector) listeners.clone();
      }

      PropertyChangeEvent evt = new PropertyChangeEvent(this, null, null, null);

      for(int i = 0; i < targets.size(); i++) {
         ((PropertyChangeListener) targets.elementAt(i)).propertyChange(evt);
      }
   }

   /**
    * Called by the panel's components; a subclass that listens to them overrides it.
    */
   public void actionPerformed(ActionEvent e) {
   }

   /**
    * Check if a number is given and above zero.
    */
   protected boolean isPositiveNumber(Number num) {
      return num != null && num.doubleValue() > 0;
   }

   private Object value;
   private Vector listeners;
}
