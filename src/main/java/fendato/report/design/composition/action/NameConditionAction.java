/*
 * Fires a NameConditionEvent naming the single selected data table of the current worksheet.
 * isEnabled allows this only outside preview panes, for a single selected type-4 object that is a
 * WSDataTable with a BoundTableAssemblyInfo whose source type is not 8. actionPerformed does not
 * repeat those checks. It reads the current worksheet without a null test and builds the event
 * from whatever the selection holds.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.NameConditionEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSObject;
import fendato.uql.asset.internal.BoundTableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * The action of naming a new condition.
 */
public class NameConditionAction extends AnalyzerAction {
   /**
    * Construct an action to define an assembly condition.
    */
   public NameConditionAction(AnalyzerContext context) {
      super("Name Condition",
            "/fendato/report/design/composition/images/condition.gif", ' ');
      this.context = context;
   }

   /**
    * Shows the condition dialog to name the new condition.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      WSContext ws = context.getCurrentWSContext();
      String dtable = null;
      // The current worksheet is used directly here, so this path depends on one being open.
      List selected = ws.getSelectedObjects();

      if(selected.size() == 1) {
         WSObject obj = (WSObject) selected.get(0);

         // type 4 is a data table
         if(obj.getType() == 4) {
            dtable = obj.getName();
         }
      }

      // When the selection is not exactly one type-4 object, dtable stays null and the event is
      // built with null.
      NameConditionEvent cevt = new NameConditionEvent(dtable);
      context.fireAssetEvent(cevt);
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      WSContext ws = context.getCurrentWSContext();

      // No worksheet or a preview pane disables naming before the selection is even looked at.
      if(ws == null || ws.isPreviewPane()) {
         return false;
      }

      String dtable = null;
      List selected = ws.getSelectedObjects();

      if(selected.size() == 1) {
         WSObject obj = (WSObject) selected.get(0);

         if(obj.getType() == 4) {
            dtable = obj.getName();
         }
      }

      if(dtable == null) {
         return false;
      }

      // The selection is read again from the analyzer context, and the checks below apply to that
      // same single element.
      List list = context.getCurrentWSContext().getSelectedObjects();

      if(list.size() != 1) {
         return false;
      }

      // The element, already cast to WSObject above, must also be a WSDataTable for the assembly
      // info to be read.
      if(list.get(0) instanceof WSDataTable) {
         WSAssemblyInfo info = ((WSDataTable) list.get(0)).getAssemblyInfo();

         // Only tables backed by a BoundTableAssemblyInfo can have a named condition.
         if(!(info instanceof BoundTableAssemblyInfo)) {
            return false;
         }

         // source type 8 does not allow conditions
         return ((BoundTableAssemblyInfo) info).getSourceInfo().getType() != 8;
      }

      return false;
   }

   private AnalyzerContext context = null;
}
