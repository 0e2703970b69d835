/*
 * Opens the binding dialog for the currently selected table element and records an undo entry when
 * the dialog reports a change. A snapshot of the element is taken before the dialog opens, and the
 * listener passed to the dialog compares against it, then refreshes runtime action states and
 * redraws the view. Failures while opening the dialog or while applying its result are logged and
 * shown in a message dialog on the frame.
 */
package fendato.report.design.action;

import fendato.report.FormElement;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.TableElement;
import fendato.report.design.binding.BindingDialog;
import fendato.report.internal.BaseElement;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.TableElementDef;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action for opening an crosstab information dialog for a table element.
 *
 */
public class CrosstabAction extends DesignAction {
   /**
    * Constructor.
    */
   public CrosstabAction() {
      super("Crosstab", "/fendato/report/design/images/crosstab.gif", 'C');
      setDialog(true);
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.crosstab";
   }

   /**
    * Called when a button control is clicked.
    * @param evt the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      final ReportElement current = designview.getCurrent();
      final Frame frame = Common2D.findFrame((Component) evt.getSource());

      try {
         // The clone has to be taken before the dialog edits the element, so that undo can restore
         // its earlier state.
         final BaseElement original = (BaseElement) current.clone();
         // isEnabled only admits a TableElement that is not a FormElement; this cast also assumes
         // the concrete TableElementDef, and a ClassCastException would be reported by the catch
         // below.
         TableElementDef table = (TableElementDef) current;
         ActionListener a = new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  try {
                     // The undo entry pairs the pre-dialog clone with the edited element under the
                     // view's current target.
                     designview.getUndoMgr().undoProperty(original,
                        current, designview.getTarget());
                     DesignRuntime.getRuntime().setEnabled();
                     designview.refresh();
                  }
                  catch(Exception ex) {
                     ReportLog.print(ex, ReportLog.ERROR);
                     GuiTool.showMessageDialog(frame, ex.toString());
                  }
               }
            };
         DesignRuntime rt = DesignRuntime.getRuntime();
         BindingDialog.show(frame, designview, rt, table, a);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
         GuiTool.showMessageDialog(frame, ex.toString());
      }
   }

   /**
    * Check if is enabled.
    */
   @Override
   public boolean isEnabled() {
      // Tables that are form elements are excluded.
      return designview != null &&
         (designview.getCurrent() instanceof TableElement) && 
         !(designview.getCurrent() instanceof FormElement);
   }
}
