package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Heading menu action.
 *
 *
 */
public class HeadingMenuAction extends DesignAction {
   public HeadingMenuAction() {
      super("Heading", "/fendato/report/design/images/heading.gif", 'H');
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      // The menu always inserts a level-1 heading; the level list is on the tool button.
      designview.insertHeading(1, designview.isSectionTarget());
   }

   /**
    * Determines if the action is enabled in the current context.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
