package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.CompositeElementDef;
import fendato.report.internal.EmptyContainer;

import java.awt.event.ActionEvent;

/**
 * Action for adding a composite element.
 *
 */
public class ContainerAction extends ElementAction {
   /**
    * Constructor.
    */
   public ContainerAction() {
      super("Container", "/fendato/report/design/images/container.gif", 'C');
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.container";
   }

   /**
    * Create a element to be added to report. 
    */
   @Override
   public ReportElement createElement() {
      // A new container starts out wrapping an empty container.
      return new CompositeElementDef(getReport(), new EmptyContainer());
   }

   /**
    * Called when a button control is clicked.
    * @param evt the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      if(designview != null) {
         // The section flag is false because isEnabled disables this action whenever the target is
         // a section.
         designview.insertContainer(false);
      }
   }

   /**
    * Check if is enabled.
    */
   @Override
   public boolean isEnabled() {
      // Containers cannot be added during layout editing or into a section target.
      return designview != null && !designview.isEditLayout() &&
         !designview.isSectionTarget();
   }
}
