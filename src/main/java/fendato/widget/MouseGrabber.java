package fendato.widget;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Hides the popup of a component when the mouse is pressed outside the
 * component and outside the popup's window.
 */
public class MouseGrabber implements AWTEventListener {
   /**
    * Watch the mouse presses for a popdownable component.
    */
   public MouseGrabber(Popdownable comp) {
      this.comp = comp;
      Toolkit.getDefaultToolkit().addAWTEventListener(this,
         AWTEvent.MOUSE_EVENT_MASK);
   }

   /**
    * Watch again, after clear.
    */
   public void reset() {
      clear();
      Toolkit.getDefaultToolkit().addAWTEventListener(this,
         AWTEvent.MOUSE_EVENT_MASK);
   }

   /**
    * Stop watching.
    */
   public void clear() {
      Toolkit.getDefaultToolkit().removeAWTEventListener(this);
   }

   public void eventDispatched(AWTEvent event) {
      if(event.getID() != MouseEvent.MOUSE_PRESSED ||
         !(event.getSource() instanceof Component))
      {
         return;
      }

      Component src = (Component) event.getSource();

      if(comp instanceof Component) {
         Component owner = (Component) comp;

         if(SwingUtilities.isDescendingFrom(src, owner)) {
            return;
         }

         Window win = SwingUtilities.getWindowAncestor(src);

         // a press in a window owned by the component's window (its popup)
         if(win != null && win != SwingUtilities.getWindowAncestor(owner) &&
            win.getOwner() == SwingUtilities.getWindowAncestor(owner))
         {
            return;
         }
      }

      comp.popdown();
   }

   private Popdownable comp;
}
