package fendato.report.design.action;

import fendato.report.BeanSheet;
import fendato.report.design.BeanDefinitionDialog;
import fendato.report.design.BeanDesignView;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * This class manages Bean definition property.
 */
public class BeanDefinitionAction extends DesignAction  {
   /**
    * Creates a BeanDefinitionAction.
    */
   public BeanDefinitionAction() {
      super("Bean Definition", null, 'B');
      setDialog(true);
   }

   /**
    * Get the help ID for this action.
    * @return help ID to be displayed.
    */
   public String getHelpID() {
      return "popup.button.beandefinition";
   }

   /**
    * Invoked when an action occurs.
    */
   public void actionPerformed(ActionEvent e) {
      // Only BeanSheet reports are handled. For any other report the action does nothing.
      if(getReport() instanceof BeanSheet) {
         BeanSheet sheet = (BeanSheet) getReport();
         boolean b = BeanDefinitionDialog.show((Component) e.getSource(), sheet);

         // The view is marked changed only when the dialog reports a change.
         if(b && designview != null) {
            designview.setChanged(b);
         }
      }
   }

   /**
    * Determine if this action is enabled.
    */
   public boolean isEnabled() {
      // Enabled only in bean design views, which excludes a null view.
      return designview instanceof BeanDesignView;
   }
}
