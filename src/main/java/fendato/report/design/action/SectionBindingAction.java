/*
 * Edits field bindings for the current element. A section gets a binding dialog bound to that
 * section, while any other element falls back to firing the view's localized Data action.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.SectionElement;
import fendato.report.design.SectionBindingDialog;
import fendato.report.internal.BaseElement;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Action to edit the bindings in the context pane.
 *
 */
public class SectionBindingAction extends DesignAction {
   public SectionBindingAction() {
	super("Bind Fields", null, 'B');
	setDialog(true);
   }

   public void actionPerformed(ActionEvent event) {
      BaseElement item = (BaseElement) designview.getCurrent();

      if(item instanceof SectionElement) {
         SectionBindingDialog bindingDialog =
            createDialog(Common2D.findFrame((Component) event.getSource()),
               item);
         bindingDialog.setSection((SectionElement) designview.getCurrent());
         Tool.show(bindingDialog);
      }
      else {
         // Elements inside a section also take this path, since isEnabled admits them but only
         // sections open the dialog.
         designview.fireActionEvent(Catalog.getCatalog().getString("Data"));
      }
   }

   /**
    * A section element gets the plain dialog, and any other element gets one keyed by its ID, so
    * elem must then be a BaseElement.
    */
   protected SectionBindingDialog createDialog(Frame frame, ReportElement elem) {
      return (elem instanceof SectionElement) ? new SectionBindingDialog(
         frame, designview) : new SectionBindingDialog(frame, designview,
         ((BaseElement) elem).getID());
   }

   public boolean isEnabled() {
      // Enabled for a section itself or for any non-null element that sits inside a section.
      return designview != null && (designview.getCurrent()
         instanceof SectionElement || designview.getCurrent() != null &&
         ((BaseElement) designview.getCurrent()).isInSection());
   }
}
