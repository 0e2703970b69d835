/*
 * Removes the data binding from the element selected in the design view, and clears its data view
 * attribute when the element is groupable. When the binding came from a source other than embedded
 * data, tables get a placeholder lens that keeps the header row, and charts get a default chart
 * lens. A clone taken before the change is handed to the undo manager with the changed element,
 * and the element is then reprinted. The action is enabled only when the current element holds a
 * non-blank binding.
 */
package fendato.report.design.action;

import fendato.report.ChartElement;
import fendato.report.ReportElement;
import fendato.report.TableLens;
import fendato.report.internal.BindableElement;
import fendato.report.internal.Groupable;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TableGroupable;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.lens.CalcTableLens;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultTableLens;

import java.awt.event.ActionEvent;

/**
 * Unbind action.
 */
public class UnbindingAction extends DesignAction {
   public UnbindingAction() {
      super("Unbind Query", "/fendato/report/design/images/tableq.gif", 'U');
   }

   public String getHelpID() {
      return "popup.button.unbind";
   }

   public void actionPerformed(ActionEvent e) {
      if(designview != null) {
         ReportElement elem = designview.getCurrent();

         if(elem instanceof BindableElement) {
            // The clone keeps the pre-unbinding state that undoProperty later receives together
            // with the modified element.
            BindableElement clone = (BindableElement) elem.clone();
            BindingAttr attr = clone.getBindingAttr();
            // Placeholder data is substituted only when a binding existed and its source is not
            // embedded data. A null binding leaves this false.
            boolean supportDefaultTable = attr != null &&
               attr.getSourceAttr().getType() != SourceAttr.EMBEDDED_DATA;
            ((BindableElement) elem).setBindingAttr(null);
            
            // clear the data view attribute as well
            if(elem instanceof Groupable) {
               ((Groupable) elem).setDataViewAttr(null);
            }

            if(elem instanceof TableGroupable && supportDefaultTable) {
               // retain the column headers
               TableLens table = ((TableGroupable) elem).getBaseTable();
               // The lens has two rows and the base table's column count, and only row 0 is filled
               // with the old headers; for example, a 5-column table gives a 2 by 5 lens. The loop
               // variable r runs over columns.
               DefaultTableLens dtable = new CalcTableLens(2, table.getColCount());

               for(int r = 0; r < table.getColCount(); r++) {
                  dtable.setObject(0, r, table.getObject(0, r));
               }

               ((TableGroupable) elem).setTable(dtable);

               // clear the cached freehand layout
               if(elem instanceof TableElementDef) {
                  ((TableElementDef) elem).setFreehandLayout(null);
               }
            }
            else if(elem instanceof ChartElement && supportDefaultTable) {
               ((ChartElement) elem).setChart(new DefaultChartLens(1, 6));
            }

            designview.getUndoMgr().undoProperty(clone, elem,
               designview.getTarget());
            designview.reprint(elem);
         }
      }
   }

   private boolean isUnbindable(ReportElement elem) {
      // An element qualifies only if it is bindable and its binding is present and not blank,
      // which is the test isEnabled relies on.
      return (elem instanceof BindableElement) &&
         ((BindableElement) elem).getBindingAttr() != null &&
         !((BindableElement) elem).getBindingAttr().isBlank();
   }

   /**
    * Test if the action is enabled. It is enabled if the current element
    * has a non-blank binding.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && isUnbindable(designview.getCurrent());
   }
}
