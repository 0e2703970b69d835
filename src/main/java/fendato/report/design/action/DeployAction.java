package fendato.report.design.action;

import fendato.report.design.BeanDesignView;
import fendato.report.design.DeployDialog;
import fendato.report.design.MetaDesignView;
import fendato.report.design.ParameterDesignView;
import fendato.report.design.StyleDesignView;
import fendato.report.design.TabularDesignView;
import fendato.util.Tool;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Deploy... command.
 *
 */
public class DeployAction extends DesignAction {
   /**
    * Constructor.
    */
   public DeployAction() {
      super("Deploy", "/fendato/report/design/images/deployProject.gif", 'D');
      // Marked as a dialog action because it opens the deploy dialog.
      setDialog(true);
   }

   /**
    * Handles an action event.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      if(designview == null) {
         return;
      }

      // The event source becomes the parent component of the dialog.
      Tool.show(new DeployDialog((Component) evt.getSource(),
         designview.getReport()));
   }

   /**
    * Returns a boolean indicating whether this action should be enabled.
    */
   @Override
   public boolean isEnabled() {
      // Only style or tabular views qualify, and meta, bean and parameter views are excluded even
      // when they are also style or tabular views. A null design view fails every instanceof test,
      // so the action is disabled.
      return (designview instanceof StyleDesignView ||
         designview instanceof TabularDesignView) &&
         !(designview instanceof MetaDesignView) &&
         !(designview instanceof BeanDesignView) &&
         !(designview instanceof ParameterDesignView);
   }

   /**
    * Get the help ID of this action.
    */
   @Override
   public String getHelpID() {
      return "popup.button.deploy";
   }
}
