package fendato.report.design.action;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.internal.Common;
import fendato.report.internal.IndexedEnumeration;
import fendato.report.internal.ReportGenerator;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

/**
 * PrintAction is an action to print a report.
 */
public class PrintAction extends DesignAction {
   /**
    * Constructor.
    */
   public PrintAction() {
      super("Print", "/fendato/report/design/images/printer.gif", 'P');
      setDialog(true);
   }

   /**
    * Get the help event id.
    * @return the help event id.
    */
   @Override
   public String getHelpID() {
      return "popup.button.print";
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      Component comp = (Component) evt.getSource();
      Frame frame = Common2D.findFrame(comp);

      try {
         // The design view wins when both views exist.
         if(designview != null) {
            Common.print(designview.getReport(), designview.getStylePages(), null, null);
         }
         else if(previewview != null) {
            ReportSheet report = previewview.getReport();
            Enumeration stylePages = null;

            // Reports with an onPrint handler are regenerated from a clone marked for printing, so
            // the preview's report is left untouched. Otherwise the preview's existing pages are
            // printed.
            if(report != null && report.hasOnPrint()) {
               report = (ReportSheet) report.clone();
               report.setPrintMode(true);
               // let the report know it is generated for the printer
               report.setProperty("report.format", "printer");
               stylePages = ReportGenerator.generate(report);
            }
            else {
               stylePages = previewview.getStylePages();
            }

            try {
               Common.print(report, stylePages, null, null);
            }
            finally {
               // IndexedEnumeration pages generated for printing are disposed once printing ends.
               if(report != previewview.getReport() && stylePages instanceof IndexedEnumeration) {
                  ((IndexedEnumeration) stylePages).dispose();
               }
            }
         }
      }
      catch(Exception ex) {
         // Any failure is logged and also shown to the user in a dialog.
         ReportLog.print(ex, ReportLog.ERROR);
         GuiTool.showMessageDialog(frame, ex.toString());
      }
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null || previewview != null;
   }
}
