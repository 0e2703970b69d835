package fendato.report.design.action;

import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.report.TableElement;
import fendato.report.design.LinkDialog;
import fendato.report.design.TableLinkDialog;
import fendato.report.internal.TextBased;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Link action.
 */
public class LinkAction extends DesignAction {
   /**
    * Constructor.
    */
   public LinkAction() {
      super("Hyperlink", null, 'l');
      setDialog(true);
   }

   /**
    * Actually perform the action in a deferred fashion. This utility
    * method is intended to be overriden in order to do something
    * useful when the action occurs.
    * @param e the action event.
    */
   public void actionPerformed(ActionEvent e) {
      // There is nothing to link without a design view and a selected element.
      if(designview == null || designview.getCurrent() == null) {
         return;
      }

      ReportElement box = designview.getCurrent();
      boolean changed = false;

      // Text-based and painter elements share the general link dialog, tables get their own
      // dialog, and other element types are ignored.
      if(box instanceof TextBased || box instanceof PainterElement) {
         changed = LinkDialog.show((Component) designview, box);
      }
      else if(box instanceof TableElement) {
         changed = TableLinkDialog.show((Component) designview,
            (TableElement) box);
      }

      // The report is marked modified only when a dialog reports a change.
      if(changed) {
         designview.setChanged(true);
      }
   }
}
