package fendato.report.design.action;

import fendato.report.design.DesignRuntime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;

/**
 * Toggles the layout view.
 */
public class LayoutViewAction extends DesignAction
{
   /**
    * Create an action object.
    */
   public LayoutViewAction()
   {
      // The window is always shown undecorated only where the class can find setUndecorated.
      super("Layout View", "/fendato/report/design/images/layout.gif", 'L');
   }

   /**
    * Perform the action on the target.
    */
   public void actionPerformed(ActionEvent e) {
      if(designview == null)
	 return;

      // A null event means the call came from code, and layout editing is then always turned on.
      // Otherwise the toggle button's selection decides.
      boolean b = e == null || ((AbstractButton) e.getSource()).isSelected();

      designview.setEditLayout(b);
      processStateChange(b);
      DesignRuntime.getRuntime().setEnabled();

      // Listeners run after the view has switched and receive the same event, which may be null.
      for(Enumeration en = listeners.elements(); en.hasMoreElements();)
	 ((ActionListener) en.nextElement()).actionPerformed(e);
   }

   /**
    * Add an action listener to this input.
    * @param l the specified ActionLister
    */
   public void addActionListener(ActionListener l) {
      listeners.addElement(l);
   }

   /**
    * Remove an action listener from this input.
    * @param l the specified ActionLister
    */
   public void removeActionListener(ActionListener l) {
      listeners.remove(l);
   }

   public boolean isEnabled() {
      // Disabled without a view, for beans, and for reports that come from a meta template.
      return designview != null && !isBean() && !isFromMetaTemplate();
   }

   private Vector listeners = new Vector();
}
