/*
 * Opens the style viewer dialog, owned by the frame that holds the component that fired the event.
 */
package fendato.report.design.action;

import fendato.report.design.StyleViewer;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Style viewer action.
 *
 */
public class ViewStyleAction extends DesignAction {
   public ViewStyleAction() {
      super("View Table Style", null,  'V');
      setDialog(true);
   }

   public void actionPerformed(ActionEvent e) {
      Frame frame = Common2D.findFrame((Component) e.getSource());
      StyleViewer.show(frame, null, false);
   }
}
