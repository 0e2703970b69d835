/*
 * Opens the data binding dialog for the design view's current element, or the cube analysis dialog
 * when that element is a CubeElement, and passes it a callback. Before the dialog opens, the
 * element, its binding and its gen.table and gen.notGen properties are snapshotted. The callback
 * records an undo step from the element snapshot. For a section with a source, it then regenerates
 * the section's fields when the flags or the layout changed, and it sets the visibility of the
 * group footers. Last, it syncs the report and refreshes the view.
 */
package fendato.report.design.action;

import fendato.report.CubeElement;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.design.DesignView;
import fendato.report.design.PropertyViewPanel;
import fendato.report.design.UndoMgr;
import fendato.report.design.binding.BindingDialog;
import fendato.report.design.olap.CubeAnalysisDialog;
import fendato.report.internal.BindableElement;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.DesignSession;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SectionUtil;
import fendato.report.internal.Util;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

/**
 * This class defines the binding action.
 */
public class BindingAction extends DesignAction  {
   /**
    * Creates a BindingAction.
    */
   public BindingAction() {
      super("Data Binding", "/fendato/report/design/images/tableq.gif",
         'D');
      setDialog(true);
   }

   /**
    * Get the help ID for this action.
    * @return help ID to be displayed.
    */
   public String getHelpID() {
      return "popup.button.bind";
   }

   /**
    * Invoked when an action occurs.
    */
   public void actionPerformed(ActionEvent e) {
      // The frame hosts the dialog and any error message shown from the callback.
      final Frame frame = Common2D.findFrame((java.awt.Component) e.getSource());
      final ReportElement current = designview.getCurrent();
      // The cast relies on the current element being a BindableElement, which is the condition
      // isEnabled checks.
      BindingAttr val = ((BindableElement) current).getBindingAttr();
      // The clone keeps the binding as it was before the dialog, so the callback can ask
      // isLayoutNeedChange against it.
      final BindingAttr oldBinding = val == null ? null :
         (BindingAttr) val.clone();
      final DesignRuntime runtime = DesignRuntime.getRuntime();
      final UndoMgr undoMgr = designview.getUndoMgr();
      final String genTable = current.getProperty("gen.table");
      current.getProperty("gen.removeAll");
      final String nogen = current.getProperty("gen.notGen");
      final DesignView view = designview;
      // The element snapshot lets undoProperty record the pre-dialog state as an undo step.
      final ReportElement oldElem = (ReportElement) current.clone();
      ActionListener l = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            try {
               undoMgr.undoProperty(oldElem, current, view.getTarget());

               // regenerate the section fields when the generation flags or
               // the binding layout changed
               if(current instanceof SectionElementDef &&
                  !((SectionElementDef) current).isSourceBlank()) {
                  SectionElementDef elem = (SectionElementDef) current;
                  String ra = elem.getProperty("gen.removeAll");
                  String gt = elem.getProperty("gen.table");
                  String ng = elem.getProperty("gen.notGen");

                  // Because && binds tighter than ||, fields are regenerated when removeAll is
                  // "true", gen.table changed, gen.notGen went from "true" to "false", there was
                  // no prior binding, or the layout needs change; for example, gen.notGen going
                  // from "true" to null counts as a change to "false".
                  if((ra != null && ra.equalsIgnoreCase("true")) ||
                     !equalsProp(genTable, gt) ||
                     equalsProp("false", ng) && equalsProp("true", nogen) ||
                     oldBinding == null ||
                     elem.isLayoutNeedChange(oldBinding))
                  {
                     Properties prop = DesignEnv.getProperties();
                     undoMgr.undoSection(elem);
                     undoMgr.undoN(2);
                     SectionUtil.generateFields(elem, prop);
                  }
                  // Runs on every commit for a section with a source, whether or not its fields
                  // were regenerated.
                  processSectionOptions(elem);
               }

               // Pushes the changed report to the design session, then refreshes action states,
               // the view's changed flag, the layout and the property panel.
               DesignSession.syncReport(view.getReport());
               DesignRuntime.getRuntime().setEnabled();
               view.setChanged(true);
               view.reprint(null);
               view.fireActionEvent(PropertyViewPanel.POPULATE_COMMAND);
            }
            catch(Exception ex) {
               // A failure anywhere in the callback is logged and shown in a message dialog.
               ReportLog.print(ex, ReportLog.ERROR);
               GuiTool.showMessageDialog(frame, ex.toString());
            }
         }
      };

      if(current instanceof CubeElement) {
         CubeAnalysisDialog.show(frame, (CubeElement) current, runtime, l);
      }
      else {
         BindingDialog.show(frame, designview, runtime,
                            (BindableElement) current, l);
      }
   }

   /**
    * Compares two flag values, treating null as "false"; (null, "false") is equal, and (null,
    * "true") is not.
    */
   private boolean equalsProp(String prop1, String prop2) {
      if(prop1 == null) {
         prop1 = "false";
      }

      if(prop2 == null) {
         prop2 = "false";
      }

      return prop1.equals(prop2);
   }

   private boolean isBindable(ReportElement elem) {
      if(elem instanceof BindableElement) {
         return true;
      }
      else {
         return false;
      }
   }

   /**
    * Show the group footers only for summarized groups with aggregates.
    * @param elem SectionElementDef
    */
   private static void processSectionOptions(SectionElementDef elem) {
      // Only GroupAttr summaries affect footers; for any other summary the sections are left
      // unchanged.
      SummaryAttr attr = elem.getSummaryAttr();

      if(attr instanceof GroupAttr) {
         GroupAttr gattr = (GroupAttr) attr;
         SectionLens section = elem.getSection();

         for(int i = 0; i < gattr.getGroupCount(); i++) {
            Field col = gattr.getGroup(i);
            // Group i is matched with the section fetched for level i + 1; if no section is
            // returned, that group is skipped.
            SectionLens sec = Util.getSection(section, i + 1);

            if(sec != null) {
               SectionBand[] bs = sec.getSectionFooter();

               for(int j = 0; j < bs.length; j++) {
                  // A footer shows only if its group is summarized and the summary has at least
                  // one aggregate, so with zero aggregates every group footer is hidden.
                  boolean visible = gattr.isSummarize(col) &&
                        attr.getAggregateCount() > 0;
                  bs[j].setVisible(visible);
               }
            }
         }
      }
   }

   /**
    * Determine if this action is enabled.
    */
   public boolean isEnabled() {
      // Requires an open view whose current element is a BindableElement.
      return designview != null && isBindable(designview.getCurrent());
   }
}
