/*
 * Opens the sizing dialog for the design view, parented to the frame that contains the event's
 * source component. It shares the alignability check that enables the alignment action.
 */
package fendato.report.design.action;

import fendato.report.design.SizingDialog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Action to show the sizing dialog.
 *
 */
public class SectionSizingAction extends DesignAction {
   public SectionSizingAction() {
	super("Change Sizes", null, 'S');
	setDialog(true);
   }

   public void actionPerformed(ActionEvent event) {
      Frame frame = Common2D.findFrame((Component) event.getSource());
      Tool.show(new SizingDialog(frame, designview));
   }

   public boolean isEnabled() {
      return designview != null && designview.isAlignable();
   }
}
