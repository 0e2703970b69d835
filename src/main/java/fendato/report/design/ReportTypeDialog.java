package fendato.report.design;

import fendato.report.ReportSheet;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * ReportTypeDialog is used for creating a new report of a certain type.
 *
 */
public class ReportTypeDialog extends JDialog {
   /**
    * Show the dialog.
    * @return the report created from the selected type, or null if none
    * was created.
    */
   public static ReportSheet showDialog(Frame frame) {
      // The dialog is modal. The report is read from the static pane, which each new dialog
      // replaces, so only the latest dialog's choice is returned.
      ReportTypeDialog dlg = new ReportTypeDialog(frame);
      Tool.show(dlg);
      return typePane.getReport();
   }

   private ReportTypeDialog(Frame frame) {
      super(frame);

      setTitle(Catalog.getString("Select Report Type"));
      setModal(true);

      typePane = new ReportTypePane(this);
      getContentPane().add(typePane);
   }

   static ReportTypePane typePane = null;
}
