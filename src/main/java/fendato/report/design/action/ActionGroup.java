package fendato.report.design.action;

import fendato.report.design.DesignRuntime;

import java.util.Vector;

/**
 * ActionGroup maintains a group of ToggleActions which can only active one action
 * at a time.
 */
public class ActionGroup {
   /**
    * Add an action to this group.
    * @param a action to add.
    */
   public void addAction(Object a) {
      group.addElement(a);
   }

   /**
    * Process an action in this group.
    * If the action is going to be de-selected, the group must have one selected
    * item so one action should be kept selected. If the action is going to be
    * selected, make sure only one in the group is selected.
    * @param a action to process.
    */
   public void processAction(Object a) {
      DesignRuntime rt = DesignRuntime.getRuntime();
      boolean no = true;

      // When a is being deselected and no other member is selected, a is selected again, so the
      // group never ends up with nothing selected.
      if(!rt.isSelected(a)) {
	 for(int i = 0; i < group.size(); i++) {
	    if(group.elementAt(i) != a && rt.isSelected(group.elementAt(i))) {
	       no = false;
	       break;
	    }
	 }

	 if(no) {
	    rt.setSelected(a, true);
	 }
      }
      else {
	 // When a is selected, every other selected member is cleared, leaving a as the only one.
	 for(int i = 0; i < group.size(); i++) {
	    if(group.elementAt(i) != a && rt.isSelected(group.elementAt(i))) {
	       rt.setSelected(group.elementAt(i), false);
	    }
	 }
      }
   }

   private Vector group = new Vector();
}
