package fendato.report.design.action;

import fendato.report.design.ReportProperty;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Report Properties... command.
 *
 */
public class DocumentInfoAction extends DesignAction {
   /**
    * Constructor.
    */
   public DocumentInfoAction() {
      super("Report Properties", null, 'i');
      setDialog(true);
   }

   /**
    * Handles an action event.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      Frame frame = Common2D.findFrame((Component) evt.getSource());
      // The horizontal wrap setting is read before the dialog so a change to it can be detected
      // afterwards.
      boolean changed = getReport().isHorizontalWrap();
      boolean toc = ReportProperty.showDialog(frame, getReport());

      // A true result from the dialog marks the view changed.
      if(designview != null && toc) {
         designview.setChanged(true);
         // Only a change to horizontal wrap forces a reprint.
         changed = changed != getReport().isHorizontalWrap();

         if(changed) {
            designview.reprint(null);
         }
      }
   }

   /**
    * Returns a boolean indicating whether this action should be enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null;
   }
}
