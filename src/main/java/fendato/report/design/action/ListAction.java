package fendato.report.design.action;

import fendato.report.FieldElement;
import fendato.report.ReportElement;
import fendato.report.internal.ListElementDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * Insert a list into the selected area.
 */
public class ListAction extends ElementAction
{
   /**
    * Create an action object.
    */
   public ListAction()
   {
      super("List", "/fendato/report/design/images/list.gif", 'l');
   }

   /**
    * A true section forces insertion into a section even when the view's target is not one.
    */
   public ListAction(boolean section)
   {
      this();

      this.section = section;
   }

   public String getHelpID() {
      return "popup.button.list";
   }

   /**
    * Create an element.
    */
   public ReportElement createElement() {
      ListElementDef list = new ListElementDef(getReport(), "Form", "List",
					       null, new String[0]);
      ((FieldElement) list).setName(((FieldElement) list).getID());

      return list;
   }

   // Remove all mouse listeners of the source before the list insert
   // and restore them afterwards

   public void actionPerformed(ActionEvent e)
   {
      Component component = (Component) e.getSource();

      // The source's mouse listeners are detached while the list is inserted and reattached
      // afterwards in their original order. A null source yields an empty array, so both loops do
      // nothing.
      MouseListener[] listeners = component == null ? new MouseListener[0] :
	 component.getListeners(MouseListener.class);

      // Remove all listeners
      for(int i=0; i<listeners.length; i++) {
	 component.removeMouseListener(listeners[i]);
      }

      if(designview != null) {
	 // Does nothing without a view, but the listeners are still restored.
	 designview.insertList(section || designview.isSectionTarget());
      }

      // Restore all listeners
      for(int i=0; i<listeners.length; i++) {
	 component.addMouseListener(listeners[i]);
      }
   }

   /**
    * Check if the component is enabled.
    */
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }

   boolean section;
}
