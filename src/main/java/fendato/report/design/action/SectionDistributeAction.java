/*
 * Opens the distribute dialog for the design view, parented to the frame holding the event's
 * source component. It is enabled only when the view says its selection can be distributed.
 */
package fendato.report.design.action;

import fendato.report.design.DistributeDialog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Action to show distribution dialog.
 *
 */
public class SectionDistributeAction extends DesignAction {
   public SectionDistributeAction() {
	super("Distribute", null, 'D');
	setDialog(true);
   }

   public void actionPerformed(ActionEvent event) {
      Frame frame = Common2D.findFrame((Component) event.getSource());
      Tool.show(new DistributeDialog(frame, designview));
   }

   public boolean isEnabled() {
      return designview != null && designview.isDistributable();
   }
}
