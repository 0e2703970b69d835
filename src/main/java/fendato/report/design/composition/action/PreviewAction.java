package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.PreviewTableEvent;
import fendato.report.design.composition.WSObject;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Preview the selected table of the current worksheet.
 */
public class PreviewAction extends AnalyzerAction {
   public PreviewAction(AnalyzerContext context) {
      super("Preview",
	    "/fendato/report/design/composition/images/preview.gif", ' ');
      this.context = context;
   }

   /**
    * The event carries a null name unless exactly one object is selected and its type is 4.
    * isEnabled allows only that case.
    */
   public void actionPerformed(ActionEvent e) {
      String id = context.getCurrentWSContext().getID();
      String name = null;
      List list = context.getCurrentWSContext().getSelectedObjects();

      // get the name of the table object if there is one table selected
      if(list.size() == 1) {
	 WSObject ao = (WSObject) list.get(0);

	 if(ao.getType() == 4) {
	    name = ao.getName();
	 }
      }

      PreviewTableEvent event = new PreviewTableEvent(name, id);
      context.fireAssetEvent(event);
   }

   /**
    * Test if this action is enabled.
    */
   public boolean isEnabled() {
      // Enabled only for a non-preview current worksheet with exactly one selected object of type
      // 4. This repeats the selection check in actionPerformed.
      WSContext wsc = context.getCurrentWSContext();

      if(wsc == null || wsc.isPreviewPane()) {
	 return false;
      }

      String name = null;
      List list = wsc.getSelectedObjects();

      // get the name of the table object if there is one table selected
      if(list.size() == 1) {
	 WSObject wso = (WSObject) list.get(0);

	 if(wso.getType() == 4) {
	    name = wso.getName();
	 }
      }

      return name != null;
   }

   private AnalyzerContext context = null;
}
