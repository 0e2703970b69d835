package fendato.uql.builder;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.event.*;

/**
 * A property pane of the data modeler: it tracks whether its values changed, tells its change
 * listeners, and shows status messages in the modeler.
 */
public class PropertyPane extends JPanel {
   public boolean isValueChanged() {
      return changed;
   }

   protected void setValueChanged(boolean changed) {
      this.changed = changed;
   }

   /**
    * Mark the values changed and tell the listeners.
    */
   public void valueChanged() {
      setValueChanged(true);
      ChangeEvent evt = new ChangeEvent(this);

      for(ChangeListener l : new ArrayList<>(listeners)) {
         l.stateChanged(evt);
      }
   }

   public void addChangeListener(ChangeListener l) {
      listeners.add(l);
   }

   public void removeChangeListener(ChangeListener l) {
      listeners.remove(l);
   }

   public Object getSession() {
      return session;
   }

   public void setSession(Object session) {
      this.session = session;
   }

   /**
    * Show a status message in the modeler.
    */
   public void setStatus(String msg) {
      XBuildRuntime.getRuntime().setStatus(msg);
   }

   /**
    * Check the values; a message tells the user what is wrong.
    */
   public boolean verify(boolean showWarning) {
      return true;
   }

   private boolean changed;
   private Object session;
   private final List<ChangeListener> listeners = new ArrayList<>();
}
