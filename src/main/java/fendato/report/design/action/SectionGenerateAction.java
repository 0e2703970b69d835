/*
 * Generates fields for the selected section. If the section has a table and a query property, the
 * section option dialog is shown; otherwise the section generation dialog is shown.
 */
package fendato.report.design.action;

import fendato.report.ReportLog;
import fendato.report.SectionElement;
import fendato.report.design.SectionGenDialog;
import fendato.report.design.SectionOptionDialog;
import fendato.report.internal.SectionElementDef;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Action to generate the fields of the current section element.
 *
 */
public class SectionGenerateAction extends DesignAction  {
   public SectionGenerateAction() {
	super("Generate Fields", null, 'G');
	setDialog(true);
   }

   public void actionPerformed(ActionEvent event) {
      Frame frame = Common2D.findFrame((Component) event.getSource());

      try {
         SectionElementDef elem = (SectionElementDef) designview.getCurrent();
         // A missing table skips the query lookup, so a section without a table always takes the
         // generation dialog.
         Object query = elem.getTable() == null ? null :
            elem.getProperty("query");

         if(query != null) {
            SectionOptionDialog.show(elem, designview);
         }
         else {
            SectionGenDialog.show(designview, elem);
         }
      }
      catch(Exception ex) {
         // Any exception is logged at error level, and its text is shown in a message dialog on
         // the source's frame.
         ReportLog.print(ex, ReportLog.ERROR);
         GuiTool.showMessageDialog(frame, ex.toString());
      }
   }

   public boolean isEnabled() {
      return designview != null &&
         designview.getCurrent() instanceof SectionElement;
   }
}
