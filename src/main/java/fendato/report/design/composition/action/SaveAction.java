/*
 * Lets the user save the current worksheet, either in place or through a modal dialog where a name
 * and a target folder are picked. actionPerformed refuses when another user holds the lock. For a
 * worksheet context that is not editable, it shows SaveDialog. Otherwise it fires a
 * SaveWorksheetEvent directly. SaveDialog fills its tree by firing asset events with itself as
 * observer and receives replies through notify. Its OK handler validates the name and folder,
 * tries to lock the target scope, then fires the save event. The outer action's cancel flag
 * mirrors the dialog's result and is read through isCancel.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetTreeModel;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.RefreshTreeEvent;
import fendato.report.composition.event.RefreshTreeEvent2;
import fendato.report.composition.event.SaveWorksheetEvent;
import fendato.report.design.composition.AnalyzerTree;
import fendato.report.design.composition.CompositionUtil;
import fendato.report.design.composition.ExploratoryAnalyzer;
import fendato.uql.asset.AssetEntry;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class SaveAction extends AnalyzerAction {
   public SaveAction(AnalyzerContext context, boolean closeWS, boolean openWS) {
      super("Save", "/fendato/report/design/composition/images/save.gif", 'S');

      this.context = context;
      this.closeWS = closeWS;
      this.openWS = openWS;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // Stops when isEnabled fails, so a missing current worksheet context or a preview pane never
      // reaches the lock check or the save.
      if(!isEnabled()) {
         return;
      }

      WSContext ctx = context.getCurrentWSContext();
      // Only the in-place save uses this, as the data-source flag of its event; the dialog reads
      // the same entry flag into its checkbox instead.
      boolean dataSource = ctx.getEntry().isReportDataSource();

      // check the lock status
      if(ctx.getLockOwner() != null) {
         // Another lock owner blocks saving outright: a warning naming the owner is shown, and
         // neither the dialog nor a save event follows.
         GuiTool.showMessageDialog((Component) ctx, Catalog.getCatalog().getString("common.composition.LockBy", ctx.getLockOwner()), Catalog.getCatalog().getString("Warning"), JOptionPane.WARNING_MESSAGE);
         return;
      }

      if(!ctx.isEditable()) {
         // When the action is triggered from a button, closeWS and openWS are forced to true for
         // the dialog by the non-short-circuit OR; from other sources the constructor flags pass
         // through unchanged.
         boolean fromButton = e.getSource() instanceof AbstractButton;
         SaveDialog sd = new SaveDialog(context, closeWS | fromButton, openWS | fromButton);
         Tool.show(sd);
         // cancel reports whether the dialog was cancelled. An in-place save clears it.
         cancel = sd.isCancel();
      }
      else {
         cancel = false;
         // The in-place save passes null for both the name and the folder entry, unlike the dialog
         // path, which supplies both; the expanded tree nodes are captured first so the refresh
         // event can carry them.
         RefreshTreeEvent rEvent = new RefreshTreeEvent(context.getExpandedNodes(null));
         SaveWorksheetEvent event = new SaveWorksheetEvent(null, null, closeWS,
            openWS, dataSource, rEvent);
         context.fireAssetEvent(event);
         // Refreshes the window title after the save event has been fired.
         context.setAnalyzerTitle();
      }
   }

   /**
    * Check if the action is enabled.
    * @return <tt>true</tt> if enabled, <tt>false</tt> otherwise.
    */
   @Override
   public boolean isEnabled() {
      WSContext ctx = context.getCurrentWSContext();

      // A null context is checked first, so isPreviewPane is never called on null.
      return ctx != null && !ctx.isPreviewPane();
   }

   /**
    * Check if cancelled.
    * @return <tt>true</tt> if cancelled, <tt>false</tt> otherwise.
    */
   public boolean isCancel() {
      // This is false after an in-place save or a dialog closed by OK. It is true only when the
      // dialog's Cancel button was used in the last run; closing the window from the title bar
      // leaves it false.
      return cancel;
   }

   /**
    * SaveDialog is used to save worksheet in the repository tree.
    */
   public static class SaveDialog extends JDialog implements WSObserver {
      public SaveDialog(AnalyzerContext context, final boolean closeWS,
         final boolean openWS)
      {
         // The context is cast to Frame to serve as owner; the dialog is modal, so it blocks input
         // to its owner while shown.
         super((Frame)context);
         setModal(true);

         this.context = context;
         this.closeWS = closeWS;
         this.openWS = openWS;
         // The anonymous tree re-requests the asset tree with its own expanded nodes and this
         // dialog as observer, so a "__data__" reply lands in notify and replaces the model.
         saveTree = new AnalyzerTree(context) {
            @Override
            protected void fireEvent(AssetEntry nentry) {
               RefreshTreeEvent2 event = new RefreshTreeEvent2(getExpandedNodes(nentry));
               context.fireAssetEvent(event, SaveDialog.this);
            }
         };
         // Single selection keeps exactly one target folder, which the OK handler reads from
         // getSelectionPath.
         DefaultTreeSelectionModel model = new DefaultTreeSelectionModel();
         model.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
         saveTree.setSelectionModel(model);
         TreeSelectionListener listener = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
               TreePath path = saveTree.getSelectionPath();

               // OK stays disabled until a node is selected; together with the setEnabled(false)
               // near the end of the constructor, this gates the OK handler.
               okB.setEnabled(path != null);
            }
         };

         saveTree.addTreeSelectionListener(listener);

         setTitle(catalog.getString("Save Worksheet"));
         setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         // okB already exists here because field initializers run before the constructor body.
         getRootPane().setDefaultButton(okB);
         getContentPane().setLayout(new BorderLayout());

         JTabbedPane tab = new JTabbedPane();
         JPanel assetPane = new JPanel(new BorderLayout());
         tab.addTab(catalog.getString("Asset Repository"), assetPane);
         tab.setSelectedIndex(0);

         getContentPane().add(tab);

         JPanel palePane = new CommandPanel();
         palePane.add(okB);
         palePane.add(cancelB);
         getContentPane().add(palePane, BorderLayout.SOUTH);

         JPanel paleP = new JPanel();
         paleP.setLayout(new FlowLayout(FlowLayout.LEFT));
         paleP.add(new JLabel(catalog.getString("Name") + ":"));
         paleP.add(nameTF);
         getContentPane().add(paleP, BorderLayout.NORTH);

         JPanel treeP = new JPanel();
         JScrollPane treeSP = new JScrollPane(saveTree);
         treeP.setLayout(new BorderLayout());
         treeSP.setPreferredSize(new Dimension(300, 150));
         treeP.add(treeSP, BorderLayout.CENTER);
         TitledBorder tb = new TitledBorder(catalog.getString("Scope"));
         treeP.setBorder(tb);
         assetPane.add(treeP, BorderLayout.CENTER);

         JPanel detailPane = new JPanel();
         detailPane.setLayout(new BorderLayout());

         JPanel desP = new JPanel();
         desP.setLayout(new BorderLayout());
         desP.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(catalog.getString("Description")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
         desP.setPreferredSize(new Dimension(300, 100));
         desP.add(desTA);
         desTA.setEditable(false);
         desTA.setLineWrap(true);
         desTA.setWrapStyleWord(true);
         detailPane.add(desP, BorderLayout.NORTH);

         JPanel sourceP = new JPanel();
         sourceP.setLayout(new BorderLayout());
         sourceP.add(sourceCB);

         WSContext ctx = context.getCurrentWSContext();
         // The checkbox starts from the current worksheet entry's data-source flag, and its final
         // state becomes mergeAll in the save event.
         sourceCB.setSelected(ctx.getEntry().isReportDataSource());
         detailPane.add(sourceP, BorderLayout.SOUTH);

         assetPane.add(detailPane, BorderLayout.SOUTH);

         okB.addActionListener(okListener);
         // Gives OK the same preferred size as Cancel so the two command buttons match.
         okB.setPreferredSize(cancelB.getPreferredSize());
         cancelB.addActionListener(cancelListener);

         // Requests the asset tree only after every component exists; notify installs the
         // AssetTreeModel that arrives with "__data__".
         okB.setEnabled(false);
         // get asset tree
         context.fireAssetEvent(new RefreshTreeEvent2(), this);
      }

      /**
       * Observer callback: "__level__" carries a numeric string and the value 0 closes the dialog;
       * "__data__" carries the AssetTreeModel to show, whose root is then expanded.
       */
      public void notify(String cmd, Object info) {
         if(cmd.equals("__level__")) {
            // info must be a String holding an integer here, since it is cast and parsed without a
            // check.
            int index = Integer.parseInt((String) info);

            if(index == 0) {
               dispose();
            }
         }
         else if(cmd.equals("__data__")) {
            AssetTreeModel model = (AssetTreeModel) info;
            saveTree.setModel(model);

            AssetTreeModel.Node root =
               (AssetTreeModel.Node) (model.getRoot());

            // Expansion is skipped for a model whose root is null.
            if(root != null) {
               ExploratoryAnalyzer.expandTree0(model, root, saveTree);
            }
         }
      }

      /**
       * Check if cancelled.
       * @return <tt>true</tt> if cancelled, <tt>false</tt> otherwise.
       */
      public boolean isCancel() {
         return cancel;
      }

      // inner classes
      ActionListener okListener = new ActionListener() {
         // click ok button
         public void actionPerformed(ActionEvent e) {
            String description = nameTF.getText().trim();
            TreePath path = saveTree.getSelectionPath();

            // A blank or whitespace-only name, or no selected folder, shows a warning and keeps
            // the dialog open.
            if(description.length() == 0 || path == null) {
               GuiTool.showMessageDialog(SaveDialog.this,
                  catalog.getString("common.composition.selectNameFolder"),
                  catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
               return;
            }

            // An invalid name aborts here, and the dialog stays open.
            if(!context.isValidName(description, false)) {
               return;
            }

            AssetTreeModel.Node node =
               (AssetTreeModel.Node) (path.getLastPathComponent());
            AssetEntry entry = node.getEntry();

            // try lock asset, if lock failed, can't save.
            if(entry != null && CompositionUtil.supportsLock(entry)) {
               String[] addrUser = TeamUtil.getAddrUser();
               String scope = entry.isRoot() ?
                  description : entry.getLockPath() + "_" + description;
               // Clears requests left from an earlier OK click so only this scope is requested.
               lockServant.reset();

               LockRequest lockRequest = new LockRequest("asset", scope,
                  addrUser[0], addrUser[1], 0L, false);
               lockServant.addLockRequest(lockRequest);
               // A non-null result from doLock means the lock was not obtained, so the save is
               // abandoned with the dialog still open.
               Object srv = TeamUtil.doLock(lockServant, (Component) context, false);

               if(srv != null) {
                  return;
               }
            }

            // The checkbox state is sent as the data-source flag of the save event.
            boolean mergeAll = sourceCB.isSelected();

            RefreshTreeEvent rEvent = new RefreshTreeEvent(context.getExpandedNodes(null));
            SaveWorksheetEvent event = new SaveWorksheetEvent(
               description, entry, closeWS, openWS, mergeAll, rEvent);
            // Unlocks before firing the save event; the dialog is passed as observer so any reply
            // reaches notify.
            lockServant.doUnlock();
            context.fireAssetEvent(event, SaveDialog.this);
         }
      };

      ActionListener cancelListener = new ActionListener() {
         // click cancel button
         public void actionPerformed(ActionEvent e) {
            // Marks the dialog cancelled for isCancel; closing the window from the title bar
            // disposes without setting this.
            dispose();
            cancel = true;
         }
      };

      // field
      // lock servant for asset lock
      private LockServant lockServant = new LockServant();
      /**
       * Declared before the button, checkbox and text area fields because their initializers read
       * it in declaration order; moving it below them would leave catalog null when they run.
       */
      private Catalog catalog = Catalog.getCatalog();
      private JButton okB = new JButton(catalog.getString("OK"));
      private JButton cancelB = new JButton(catalog.getString("Cancel"));
      private JCheckBox sourceCB = new JCheckBox(
         catalog.getString("As data source to reports"));
      private JTextField nameTF = new JTextField(30);
      private JTextArea desTA = new JTextArea(
         catalog.getString("common.worksheet.saveWSNotice"));
      /**
       * Assigned in the constructor and null until then.
       */
      private AnalyzerTree saveTree = null;
      private AnalyzerContext context = null;
      /**
       * Set only by the Cancel button and read by the outer action after the dialog is shown.
       */
      private boolean cancel = false;
      private boolean closeWS = false;
      private boolean openWS = false;
   }

   private AnalyzerContext context = null;
   /**
    * Holds the result of the last actionPerformed and is read through isCancel.
    */
   private boolean cancel = false;
   private boolean closeWS = false;
   private boolean openWS = false;
}
