package fendato.report.design.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * Justify action.
 *
 *
 */
public class JustifyAction extends AlignAction {
   public JustifyAction() {
      super("Justify", "/fendato/report/design/images/fill.gif", 'J');
   }

   public String getHelpID() {
      return "popup.button.fill";
   }

   /**
    * Handle the actionperformed.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      AbstractButton item = (AbstractButton) evt.getSource();
      // The justify flag is stored before AlignAction handles the event, so the alignment step
      // sees the new value.
      designview.setCurrentJustify(item.isSelected());
      super.actionPerformed(evt);
   }

   /**
    * Determines if the action is enabled in the current context.
    */
   @Override
   public boolean isEnabled() {
      return designview != null;
   }
}
