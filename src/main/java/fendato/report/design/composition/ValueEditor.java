/*
 * Implements a one-line text field used as an in-place value editor that reports its result to a
 * single PropertyChangeListener as an event from the original value to the edited text. showEditor
 * loads a value and keeps it as the old value; Enter, Tab and Escape each end editing through
 * stopEditing(traverse, right), which hides the field and names the event after the base name
 * given to the constructor, adding a suffix on traversal. Text passes through Tool.encodeNL on the
 * way in and Tool.decodeNL on the way out.
 */
package fendato.report.design.composition;

import fendato.util.Tool;
import fendato.util.gui.JTextField2;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * ValueEditor is the editor of data value and column.
 */
public class ValueEditor extends JTextField2 {
   /**
    * Appended after an underscore to the event name: NEXT_SUFFIX when Enter commits, RIGHT_SUFFIX
    * when Tab does.
    */
   public static final String NEXT_SUFFIX = "next__";
   public static final String RIGHT_SUFFIX = "right__";

   public ValueEditor(String event) {
      super(10);

      this.event = event;

      addKeyListener(keyListener);
      addActionListener(actionListener);

      // clear the focus traversal keys so that tab reaches the key listener
      try {
         // Every Throwable is swallowed, so if the call fails Tab keeps its default focus
         // behaviour and the key listener never sees it.
         Method method = getClass().getMethod("setFocusTraversalKeys",
                                              new Class[]{ int.class, Set.class });

         Set set = Collections.EMPTY_SET;

         method.invoke(this, new Object[]{
            new Integer(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS), set });
         method.invoke(this, new Object[]{
            new Integer(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS), set });
      }
      catch(Throwable ex) {
      }
   }

   /**
    * Show editor with a value.
    */
   public void showEditor(String oval) {
      this.oval = oval;
      setPropertyChangeListener(listener);
      setText(oval);

      if(getText() != null) {
         selectAll();
      }

      setVisible(true);
   }

   /**
    * Paired with getText so callers always see decoded text while the field holds the encoded
    * form.
    */
   public void setText(String t) {
      super.setText(Tool.encodeNL(t));
   }

   public String getText() {
      return Tool.decodeNL(super.getText());
   }

   /**
    * Hide editor.
    */
   public void hideEditor() {
      setPropertyChangeListener(null);
      JComponent parent = (JComponent) getParent();

      if(parent != null) {
         parent.remove(this);
         parent.invalidate();
         parent.revalidate();
         parent.repaint();
      }
   }

   /**
    * Check if is visible.
    */
   public boolean isVisble() {
      // True only while the field is visible and still has a parent, which hideEditor removes.
      if(!super.isVisible()) {
         return false;
      }

      // check if the parent is null
      JComponent parent = (JComponent) getParent();

      if(parent == null) {
         return false;
      }

      return true;
   }

   /**
    * Set property change listener to listen the change of edit value.
    */
   public void setPropertyChangeListener(PropertyChangeListener l) {
      this.listener = l;
   }

   /**
    * Get property change listener.
    */
   public PropertyChangeListener getPropertyChangeListener() {
      return listener;
   }

   /**
    * Stop editing.
    */
   public void stopEditing() {
      stopEditing(false, false);
   }

   /**
    * Stop editing.
    */
   protected void stopEditing(boolean traverse, boolean right) {
      String nval = getText();
      // The listener is copied before hideEditor, which sets the field to null, so the event can
      // still be delivered afterwards.
      PropertyChangeListener listener = this.listener;

      hideEditor();

      String event = this.event;

      if(traverse) {
         if(right) {
            event += "_" + RIGHT_SUFFIX;
         }
         else {
            event += "_" + NEXT_SUFFIX;
         }
      }

      if(listener != null) {
         listener.propertyChange(new PropertyChangeEvent(
            this, event, oval, nval));
      }
   }

   private ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // stop editing later on the event thread
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               // Enter counts as traversal to the next item, e.g. an event named "x" fires as
               // "x_next__".
               stopEditing(true, false);
            }
         });
      }
   };

   /**
    * KeyAdapter for the value editor, stop editing when ESCAPE or TAB hit
    */
   private KeyListener keyListener = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
         if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            stopEditing(false, false);
            e.consume();
         }
         else if(e.getKeyCode() == KeyEvent.VK_TAB) {
            // Tab is treated as a move right, and the event is consumed once editing stops.
            stopEditing(true, true);
            e.consume();
         }
      }
   };

   protected String event;
   /**
    * Value from the last showEditor call, sent as the event's old value.
    */
   protected String oval;
   protected PropertyChangeListener listener;
}
