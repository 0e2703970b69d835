package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.design.ParameterDesignView;
import fendato.report.internal.AreaBreakElementDef;

import java.awt.event.ActionEvent;

/**
 * This class defines the area break action.
 */
public class AreaBreakAction extends ElementAction  {
   /**
    * Creates a AreaBreakAction.
    */
   public AreaBreakAction() {
      super("Area Break", null, 'A');
   }

   /**
    * Create a report element. May return <code>null</code>.
    */
   public ReportElement createElement() {
      return new AreaBreakElementDef(getReport());
   }

   /**
    * Invoked when an action occurs.
    */
   public void actionPerformed(ActionEvent e){
      if(designview != null) {
         // Always inserts with false, whether or not the current target is a section.
         designview.insertAreaBreak(false);
      }
   }

   /**
    * Determine if this action is enabled.
    */
   public boolean isEnabled() {
      // Disabled while the layout is being edited, and in parameter design views.
      return (designview != null && !designview.isEditLayout() &&
         !(designview instanceof ParameterDesignView));
   }
}
