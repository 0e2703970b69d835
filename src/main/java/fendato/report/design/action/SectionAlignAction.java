/*
 * Opens the alignment dialog for the design view, parented to the frame that contains the event's
 * source component. It is enabled only when the view reports its current selection as alignable.
 */
package fendato.report.design.action;

import fendato.report.design.AlignmentDialog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Action to show section alignment dialog.
 *
 */
public class SectionAlignAction extends DesignAction {
   public SectionAlignAction() {
	super("Align", null, 'A');
	setDialog(true);
   }

   public void actionPerformed(ActionEvent event) {
      Frame frame = Common2D.findFrame((Component) event.getSource());
      Tool.show(new AlignmentDialog(frame, designview));
   }

   public boolean isEnabled() {
      return designview != null && designview.isAlignable();
   }
}
