/*
 * Non-modal dialog for editing a report's parameter definitions and prompting sheets, kept as one
 * shared instance in the static dlg field. show first offers to clear an embedded parameter sheet,
 * then creates the dialog on first use or raises the open one. OK saves both panes, passes the
 * button's event to the registered listener and disposes. Close and the window close button drop
 * the changed flags and dispose without saving. dispose clears dlg so the next show builds a fresh
 * dialog.
 */
package fendato.report.design;

import fendato.report.BeanSheet;
import fendato.report.ParameterSheet;
import fendato.report.ReportSheet;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Parameter dialog. Used for modeless dialog. Default is not modal.
 */
public class ParameterDialog extends JDialog {
   /**
    * Show parameter dialog.
    */
   public static void show(Frame frame, ReportSheet sheet, ActionListener listener) {
      // An embedded parameter sheet must be cleared before the dialog opens; declining the
      // confirmation leaves the report untouched and shows nothing.
      if(sheet.getParameterSheet("__EMBED_PARAMETER_SHEET__") != null) {
         if(GuiTool.showConfirmDialog(frame,
            Catalog.getCatalog().getString("designer.confirmClearEmbededParameterSheet"),
            Catalog.getCatalog().getString("Clear"),
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
         {
            return;
         }

         sheet.setParameterSheet(null);
         sheet.getParameterSheetFlow().sync();
      }

      if(dlg == null) {
         dlg = new ParameterDialog(frame, sheet);

         // The help message shows once: the property is absent only before the first showing, and
         // setting it to "false" keeps it from being null later.
         if(DesignEnv.getProperty("parameter.help") == null) {
            GuiTool.showMessageDialog(frame, help_msg);
            DesignEnv.setProperty("parameter.help", "false");
         }

         dlg.setActionListener(listener);
         Tool.show(dlg);
      }
      else {
         // An open dialog is only raised; it keeps the sheet and listener it was created with, and
         // the arguments of this call are not applied.
         dlg.toFront();
      }
   }

   /**
    * Create a parameter dialog.
    */
   private ParameterDialog(Frame frame, ReportSheet report) {
      super(frame);
      help_msg = Catalog.getCatalog().getString(
         "designer.param.helpMsg0") + " " + Catalog.getCatalog().getString(
         "designer.param.helpMsg1") + " " + Catalog.getCatalog().getString(
         "designer.param.helpMsg2") + " " + Catalog.getCatalog().getString(
         "designer.param.helpMsg3");
      // saveB is a field initializer, so it already exists here; as the default button it lets
      // Enter trigger OK.
      getRootPane().setDefaultButton(saveB);
      setTitle(Catalog.getCatalog().getString("Parameter Definition"));
      this.report = report;

      getContentPane().setLayout(new BorderLayout(10, 10));

      defpane = new ParameterDefinitionPane(report);
      sheetpane = new ParameterSheetsPane(report);

      JTabbedPane tab = new JTabbedPane();
      tab.add(defpane, Catalog.getCatalog().getString("Parameters"));
      tab.add(sheetpane, Catalog.getCatalog().getString("Prompting"));

      // The Prompting tab is disabled for bean and parameter sheets; otherwise it opens first when
      // no parameters are defined but prompting sheets exist.
      if(report instanceof BeanSheet || report instanceof ParameterSheet) {
         tab.setEnabledAt(1, false);
      }
      // if def is empty, switch to prompt tab
      else if(!defpane.isDefined() && sheetpane.isDefined()) {
         tab.setSelectedIndex(1);
      }

      getContentPane().add(tab, BorderLayout.CENTER);

      JPanel bottom = new CommandPanel();
      bottom.add(saveB);
      bottom.add(closeB);
      getContentPane().add(bottom, BorderLayout.SOUTH);
      closeB.addActionListener(closeListener);
      saveB.addActionListener(saveListener);

      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent evt) {
            ignoreChangeAndDispose();
         }
      });
      if(Designer.getCSHelpListener() != null) {
         JButton helpB = new JButton(Catalog.getCatalog().getString("Help"));
         helpB.addActionListener(Designer.getCSHelpListener());
         ((CommandPanel) bottom).setHelpButton(helpB);
      }
   }

   /**
    * Set an action listener. The action event is fired to the listener when the
    * parameter definition is saved.
    */
   public void setActionListener(ActionListener listener) {
      this.listener = listener;
   }

   /**
    * Get the action listener.
    */
   public ActionListener getActionListener() {
      return listener;
   }

   /**
    * Check if any of the pane contents are changed.
    */
   public boolean isChanged() {
      return defpane.isChanged() || sheetpane.isChanged();
   }

   /**
    * Save parameter definition.
    */
   private boolean save() {
      // The && short-circuits: if the definition pane fails to save, the prompting pane is not
      // saved and the dialog stays open.
      return defpane.save() && sheetpane.save();
   }

   /**
    * Dispose this dialog.
    */
   public void dispose() {
      super.dispose();
      // Clearing the shared instance lets the next show build a new dialog for whatever sheet it
      // is given.
      dlg = null;
   }

   /**
    * save action performed.
    */
   ActionListener saveListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
         if(save()) {
            if(listener != null) {
               // The OK button's own event is forwarded, so the listener sees that button as the
               // source.
               listener.actionPerformed(e);
            }

            dispose();
         }
      }
   };

   /**
    * Action performed when dialog is closed.
    */
   ActionListener closeListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
         ignoreChangeAndDispose();
      }
   };

    private void ignoreChangeAndDispose() {
        // Clearing both changed flags makes isChanged report false, so pending edits are treated
        // as discarded.
        defpane.setChanged(false);
        sheetpane.setChanged(false);
        dispose();
    }

   private static String help_msg;
   /**
    * Shared instance, set when show creates a dialog and cleared again by dispose.
    */
   private static ParameterDialog dlg;
   private ParameterDefinitionPane defpane; // parameter definition pane
   private ParameterSheetsPane sheetpane; // parameter sheets pane
   private JButton saveB = new JButton(Catalog.getCatalog().getString("OK"));
   private JButton closeB = new JButton(Catalog.getCatalog().getString("Close"));
   private ReportSheet report;
   private ActionListener listener; // action listener
}
