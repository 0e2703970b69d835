package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with a subreport.
 *
 */
public class SectionSubreportAction extends DesignAction {
   public SectionSubreportAction() {
	super("Subreport", null, 'S');
	setDialog(true);
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      // No context help item is assigned to this action.
      return null;
   }

   public void actionPerformed(ActionEvent event) {
      // Takes no section flag. isEnabled already requires a section definition while the layout is
      // not being edited.
      designview.insertSubreport();
   }

   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
