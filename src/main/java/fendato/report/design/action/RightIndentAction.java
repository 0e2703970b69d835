package fendato.report.design.action;

import fendato.report.Margin;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.Size;

import java.awt.event.ActionEvent;

/**
 * RightIndentAction is an action to increase indention of a report element.
 */
public class RightIndentAction extends DesignAction {
   /**
    * Constructor.
    */
   public RightIndentAction() {
      super("Increase Indent", "/fendato/report/design/images/rshift.gif", ' ');
   }

   /**
    * Get the help event id.
    * @return the help event id.
    */
   @Override
   public String getHelpID() {
      return "popup.button.rshift";
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      ReportElement elem = designview.getCurrent();

      if(elem != null) {
         double indent = elem.getIndent();
         double tabs[] = getReport().getCurrentTabStops();

         // Moves the indent to the first tab stop, in array order, that exceeds it. With indent
         // 0.5 and stops {0, 0.5, 1.0}, the new indent is 1.0. If no stop exceeds it, nothing
         // changes.
         for(int i = 0; i < tabs.length; i++) {
            if(indent < tabs[i]) {
               ReportElement oelem = null;

               try {
                  // The clone keeps the old state for undo. If cloning fails, the indent still
                  // changes but no undo step is recorded.
                  oelem = (ReportElement) elem.clone();
               }
               catch(Exception ex) {
                  ReportLog.print(ex, ReportLog.ERROR);
               }

               elem.setIndent(tabs[i]);

               if(oelem != null) {
                  designview.getUndoMgr().undoProperty(oelem, elem, designview.getTarget());
               }

               // Reprints so the new indent is shown.
               designview.reprint(elem);
               break;
            }
         }
      }
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      if(designview != null && !designview.isEditLayout()) {
         ReportElement elem = designview.getCurrent();

         if(elem != null) {
            double tabs[] = getReport().getCurrentTabStops();
            Size size = getReport().getPageSize();
            Margin margin = getReport().getMargin();
            // Printable width is page width minus both margins. For example, 8.5 - 1 - 1 = 6.5.
            float awidth = (float) (size.width-margin.left-margin.right);
            double prev = -1;

            // the next tab stop must lie inside the printable page width
            for(int i = 0; i < tabs.length; i++) {
               if(tabs[i] > elem.getIndent()) {
                  prev = tabs[i];
                  break;
               }
            }

            // prev stays -1 when no stop exceeds the indent. A stop at 0 is also rejected, and so
            // is one at or beyond the printable width.
            return prev > 0 && prev < awidth;
         }
      }

      return false;
   }
}
