package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.design.composition.WSObject;
import fendato.util.Tool;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * Action class saves the worksheet in current screen to repository tree,
 * it pop up SaveDialog.
 */
public class SaveAsAction extends AnalyzerAction {
   public SaveAsAction(AnalyzerContext context) {
      super("Save As", "/fendato/report/design/composition/images/save-as.gif", 'A');

      this.context = context;
   }

   public void actionPerformed(ActionEvent e) {
      if(!isEnabled()) {
         return;
      }

      context.getCurrentWSContext();
      // Save As always opens the dialog with closeWS and openWS set to true.
      SaveAction.SaveDialog sd = new SaveAction.SaveDialog(context, true, true);
      Tool.show(sd);
   }

   /**
    * Check if the action is enabled. It is enabled if a worksheet
    * is openned and contains a primary assembly.
    * @return <tt>true</tt> if enabled, <tt>false</tt> otherwise.
    */
   @Override
   public boolean isEnabled() {
      WSContext ctx = context.getCurrentWSContext();
      boolean primary = false;

      if(ctx != null) {
         // The scan stops at the first primary object. A worksheet with no objects leaves the
         // action disabled.
         for(Iterator iter = ctx.getObjects().iterator(); iter.hasNext();) {
            WSObject obj = (WSObject) iter.next();

            if(obj.isPrimary()) {
               primary = true;
               break;
            }
         }
      }

      return ctx != null && !ctx.isPreviewPane() && primary;
   }

   // field
   private AnalyzerContext context = null;
}
