package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.ElementIterator;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Action to select all elements in a design view.
 */
public class SelectAllAction extends DesignAction {
   /**
    * Create a select all action.
    */
   public SelectAllAction() {
      super("Select All", null, 'A');
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.selectall";
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // The iterated elements are copied into an array, the type setSelectedElements takes. An
      // empty report gives an empty array.
      if(designview != null) {
	 // collect the elements of the report
	 Enumeration elems = ElementIterator.elements(
	    designview.getReport(), false, 8);
	 Vector<Object> sels = new Vector<>();

	 while(elems.hasMoreElements()) {
	    sels.add(elems.nextElement());
	 }

	 ReportElement[] arr = new ReportElement[sels.size()];
	 // copyInto throws ArrayStoreException if any enumerated object is not a ReportElement.
	 sels.copyInto(arr);
	 designview.setSelectedElements(arr);
      }
   }

   /**
    * Test if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null;
   }
}
