/*
 * Opens the section edit dialog for the selected section element, parented to the source
 * component's frame. The dialog receives the section through setSection before it is shown.
 */
package fendato.report.design.action;

import fendato.report.SectionElement;
import fendato.report.design.SectionEditDialog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Action to edit the current section element.
 *
 */
public class SectionEditAction extends DesignAction {
   public SectionEditAction() {
	super("Edit", null, 'E');
	setDialog(true);
   }

   public void actionPerformed(ActionEvent event) {
      Frame frame = Common2D.findFrame((Component) event.getSource());
      SectionEditDialog editdlg = new SectionEditDialog(frame, designview);
      // The cast holds because isEnabled requires the current element to be a SectionElement.
      editdlg.setSection((SectionElement) designview.getCurrent());
      Tool.show(editdlg);
   }

   public boolean isEnabled() {
      return designview != null && designview.getCurrent() instanceof SectionElement;
   }
}
