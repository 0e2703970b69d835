/*
 * Shows the report's data sources as a tree and writes the user's pick back into the holder's
 * binding model. That model is either a BindingAttr, which holds a SourceAttr plus columns,
 * conditions and groups, or a DataViewAttr. setContext rebuilds the tree and calls populate, which
 * selects the path of the current binding with the selection listener detached. User selections go
 * through treeListener: it rejects folders, may ask to clear joins, and calls holder.sync.
 * update() then copies the selection and the row-limit, timeout and adhoc options into the model.
 * A new source resets the default columns, the condition and the grouping. The Edit, Join and
 * Clear buttons open editors or reset the source, and query builder events rebuild the tree.
 */
package fendato.report.design.binding;

import fendato.report.ChartElement;
import fendato.report.MapElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionElement;
import fendato.report.TableLens;
import fendato.report.design.DesignFilterContext;
import fendato.report.design.TableDialog;
import fendato.report.design.dataview.CustomDataViewDialog;
import fendato.report.internal.BindableElement;
import fendato.report.internal.DesignSession;
import fendato.report.internal.Groupable;
import fendato.report.internal.NonScalar;
import fendato.report.internal.TableGroupable;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.BindingTreeModel;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.XRepository;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.builder.RemoveEvent;
import fendato.uql.builder.RemoveListener;
import fendato.uql.builder.XBuildView;
import fendato.util.Catalog;
import fendato.util.RenameEvent;
import fendato.util.RenameListener;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Data source and data source tree selection panel.
 */
public class SourcePane extends BindingPane
	implements BindingTreeModel.Context
{
   /**
    * Constructor.
    */
   protected SourcePane() {
      super();
      // The tree, commands and options fields are already built here, because instance field
      // initializers run right after super() returns and before this body.
      setLayout(new BorderLayout(2,2));
      add(tree, BorderLayout.CENTER);
      add(commands, BorderLayout.EAST);
      add(options, BorderLayout.SOUTH);
   }

   /**
    * Get the XRepository instance.
    */
   @Override
   public XRepository getRepository() {
      // Part of the BindingTreeModel.Context this pane hands to its tree model; like the methods
      // below, it forwards to the design context given in setContext.
      return context.getRepository();
   }

   public AssetRepository getAssetRepository() {
      return AssetUtil.getAssetRepository(true);
   }

   /**
    * Get the design session.
    */
   @Override
   public DesignSession getDesignSession() {
      return context.getDesignSession();
   }

   /**
    * Get the report.
    */
   @Override
   public ReportSheet getReport() {
      return context.getReport();
   }

   /**
    * Check if the context is blocked.
    */
   @Override
   public boolean isBlocked() {
      return context.isBlocked();
   }

   /**
    * Return the tree pane tab name.
    * @return tree pane tab name.
    */
   @Override
   public String getName() {
      // The tab label comes from the localization catalog.
      return catalog.getString("Data");
   }

   /**
    * Populate the pane with the binding model.
    */
   @Override
   public void populate() {
      Object bmodel0 = holder.getBindingModel();

      // The listener is detached while the selection is set in code, so restoring the bound source
      // does not fire setEnabled, holder.sync or the clear-join prompt; it is attached again
      // below.
      qtree.removeTreeSelectionListener(treeListener);

      // Any model that is not a BindingAttr is taken to be a DataViewAttr; another type would fail
      // the cast.
      if(bmodel0 instanceof BindingAttr) {
         BindingAttr bmodel = (BindingAttr) bmodel0;
         populateBindingAttr(bmodel);
      }
      else {
         DataViewAttr dmodel = (DataViewAttr) bmodel0;
         populateDataViewAttr(dmodel);
      }

      qtree.addTreeSelectionListener(treeListener);
      // enable buttons
      setEnabled();
   }

   /**
    * With single selection mode there is at most one path; the result is null when nothing is
    * selected.
    */
   public Object getSelectedData() {
      TreePath path = qtree.getSelectionPath();
      return path == null ? null : path.getLastPathComponent();
   }

   private void populateBindingAttr(BindingAttr bmodel) {
      // populate source tree
      TreePath selected = model.getTreePath(bmodel.getSourceAttr());

      // A null path means the bound source has no tree node, so the previous selection stays, but
      // the options are still filled from the attribute.
      if(selected != null) {
         qtree.setSelectionPath(selected);
         qtree.scrollPathToVisible(selected);
      }

      options.populate(bmodel.getSourceAttr());
   }

   private void populateDataViewAttr(DataViewAttr dmodel) {
      // populate source tree
      TreePath selected = model.getTreePath(dmodel);

      // Same as for a source binding, but the tree path is looked up from the data view attribute
      // itself.
      if(selected != null) {
         qtree.setSelectionPath(selected);
         qtree.scrollPathToVisible(selected);
      }

      options.populate(dmodel);
   }

   /**
    * Update binding information.
    */
   @Override
   public boolean update() {
      // A plain update counts as a mode change, so the crosstab warning in updateBindingAttr can
      // appear.
      return update(true);
   }

   /**
    * The route is chosen by the type of the selected tree entry, not by the holder's model; with
    * no selection the BindingAttr route is used.
    */
   protected boolean update(boolean modeChanged) {
      TreePath path = qtree.getSelectionPath();
      BindingTreeModel.Entry entry = path == null ? null :
         (BindingTreeModel.Entry) path.getLastPathComponent();

      if(entry instanceof BindingTreeModel.DataViewEntry) {
         return updateDataViewAttr(modeChanged);
      }

      return updateBindingAttr(modeChanged);
   }

   /**
    * Update binding information.
    */
   private boolean updateBindingAttr(boolean modeChanged) {
      // The old source is cloned before genSourceAttr runs, because with a holder genSourceAttr
      // changes the model's own SourceAttr in place; the clone is the only record of the prior
      // prefix, name, type and properties.
      BindingAttr bmodel = (BindingAttr) holder.getBindingModel(BindingPaneHolder.BINDING_ATTR);
      SourceAttr oobj = (SourceAttr) bmodel.getSourceAttr().clone();
      SourceAttr nobj = genSourceAttr();

      // When setSourceAttr returns false, nothing else is touched and false goes back to the
      // caller.
      if(bmodel.setSourceAttr(nobj)) {
         // A different source makes the old column, condition and group settings meaningless, so
         // xnodepath and aggregate are cleared and the rest is rebuilt from the new source's
         // metadata.
         if(!nobj.equals(oobj)) {
            // clear binding attributes
            nobj.setProperty("xnodepath", null);
            nobj.setProperty("aggregate", null);

            // The crosstab notice is shown only on a mode change for a section element whose newly
            // selected entry is crosstab report data.
            if(modeChanged && context.getReportElement() instanceof SectionElement) {
               TreePath path = qtree.getSelectionPath();
               BindingTreeModel.Entry selentry = path == null ? null :
                  (BindingTreeModel.Entry) path.getLastPathComponent();

               if((selentry instanceof BindingTreeModel.ReportDataEntry) &&
                  ((BindingTreeModel.ReportDataEntry) selentry).isCrosstab())
               {
                  GuiTool.showMessageDialog(this, crosstab_msg);
               }
            }

            ColumnSelectionAttr columns = createDefaultColumns(nobj);

            ReportLog.print("Binding source is different from " +
               " the original. Condition and grouping are cleared.",
               ReportLog.WARNING);

            // The setters are joined with &&, so a false from one skips the later ones and the
            // whole update reports false.
            return bmodel.setColumnSelectionAttr(columns) &&
               bmodel.setConditionAttr(new ConditionAttr()) &&
               bmodel.setGroupAttr(new GroupAttr());
         }

         // preserve the old properties when update so a property like
         // __embedded_alias__ is kept
         Enumeration keys = oobj.getProperties();

         while(keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            // skip query hints so we don't attempt to restore a setting that
            // has been disabled
            if(!key.equals("__HINT_MAX_ROWS__") &&
               !key.equals("__HINT_TIMEOUT__"))
            {
               // Each other key is copied back and overwrites nobj's value, so only the two hint
               // keys keep the values options.update just wrote; for example an emptied row-limit
               // field stays removed.
               nobj.setProperty(key, oobj.getProperty(key));
            }
         }

         createDefaultColumns(nobj);
         ColumnSelection ncolumns = createQueryColumnSelection();

         // set the updated ColumnSelection ncolumns to update the
         // query column selection
         bmodel.getColumnSelectionAttr().updateColumnSelection(ncolumns);

         return true;
      }

      return false;
   }

   /**
    * Generate source attribute from UI model.
    */
   protected SourceAttr genSourceAttr() {
      // The source is built from the selected entry's data source (as prefix), name and type.
      TreePath path = qtree.getSelectionPath();
      BindingTreeModel.Entry entry = path == null ? null :
         (BindingTreeModel.Entry) path.getLastPathComponent();
      SourceAttr sobj = null;

      if(entry != null) {
         // With a holder the existing SourceAttr of the binding is reused and changed, so join
         // sources and other state on it are kept.
         if(holder != null) {
            Object bmodel = holder.getBindingModel(BindingPaneHolder.BINDING_ATTR);
            sobj = ((BindingAttr) bmodel).getSourceAttr();
         }
         else {
            sobj = new SourceAttr();
         }

         sobj.setPrefix(entry.getDataSource());
         sobj.setSource(entry.getName());
         sobj.setType(entry.getType());
      }
      // no selection, create a new source with undefined type
      else {
         // No selection yields a fresh source with type -1, which matches none of the real entry
         // types.
         sobj = new SourceAttr();
         sobj.setType(-1);
      }

      // Hint properties and the adhoc flag are written in both branches, so an unselected tree
      // still carries the option values.
      options.update(sobj);

      return sobj;
   }

   /**
    * Update data view binding information.
    */
   private boolean updateDataViewAttr(boolean modeChanged) {
      // This is called only from update when the selected entry is a DataViewEntry, so a selection
      // exists here.
      DataViewAttr dmodel = (DataViewAttr)
         holder.getBindingModel(BindingPaneHolder.DATA_VIEW_ATTR);
      TreePath path = qtree.getSelectionPath();
      BindingTreeModel.Entry entry = path == null ? null :
         (BindingTreeModel.Entry) path.getLastPathComponent();
      String dname = entry.getName();

      dmodel.setDataViewName(dname);
      options.update(dmodel);
      // After the name and hints are set, the attribute is synced with the report's data view of
      // that name.
      dmodel.sync(context.getReport().getDataView(dmodel.getDataViewName()));

      return true;
   }

   /**
    * Create default column selection.
    * @return column selection attribute.
    */
   private ColumnSelectionAttr createDefaultColumns(SourceAttr sobj) {
      // Columns come from embedded data on the element itself, which must then be NonScalar, or
      // else from the design session's query metadata for the source name and type.
      ColumnSelectionAttr cobj = new ColumnSelectionAttr();
      ColumnSelection columns = new ColumnSelection();

      try {
         TableLens table = null;

         if(sobj.getType() == SourceAttr.EMBEDDED_DATA) {
            table = ((NonScalar) getElement()).getBaseTable();
         }
         else {
            table = context.getDesignSession().getQueryMetaData(
               sobj.getSource(), context.getReport(), sobj.getType(), null);
         }

         // If the metadata call returns null or throws, the error is logged and an empty
         // ColumnSelection is used instead.
         if(table != null) {
            columns = createColumnSelection(table);
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      cobj.setColumnSelection(columns);
      // The query selection gets its own clone, so later edits to the display columns do not
      // change it.
      cobj.setQueryColumnSelection((ColumnSelection) columns.clone());

      return cobj;
   }

   /**
    * Set context.
    */
   @Override
   public void setContext(DesignFilterContext context) {
      // The superclass stores the context first, because initTree and populate read the report
      // element and repository through it.
      super.setContext(context);
      // init tree
      reInitTree();
      setEnabled();
   }

   /**
    * Verify the binding info.
    * @return true if the input is valid, false otherwise.
    */
   @Override
   public boolean verify(boolean modeChanged0) {
      // No checks are made here; every binding passes verification.
      return true;
   }

   /**
    * Init source tree.
    */
   private void initTree() {
      // initialize the display of the data views
      setDisplayDataView(context.getReportElement() instanceof Groupable);
      // initialize the model
      model = new BindingTreeModel(this);
      // A new model replaces the old one on each rebuild; listeners on qtree stay attached because
      // the JTree itself is kept.
      qtree.setModel(model);

      // we don't want to display the root of the model
      qtree.setRootVisible(false);
      // Root handles let the top-level entries be expanded even though the root itself is hidden.
      qtree.setShowsRootHandles(true);

      // if there is only one child of root, show it by default
      Object root = model.getRoot();

      // Only when the root has exactly one child is that child expanded; with two or more, all
      // stay collapsed.
      if(model.getChildCount(root) == 1) {
         BindingTreeModel.Entry firstEntry =
            (BindingTreeModel.Entry) model.getChild(root, 0);
         TreePath path = model.getTreePath(firstEntry);
         qtree.expandPath(path);
      }
   }

   /**
    * Check if display report data. May be overridden.
    */
   public boolean isDisplayReport() {
      // Report data is never offered to a MapElement, whatever the flag says.
      return isDisplayReport && !(getElement() instanceof MapElement);
   }

   /**
    * Check if display embedded data. May be overridden.
    */
   public boolean isDisplayEmbeddedData() {
      // Embedded data is offered only for table-groupable and chart elements.
      return getElement() instanceof TableGroupable ||
             getElement() instanceof ChartElement;
   }

   /**
    * Check if display assets. May be overridden.
    */
   public boolean isDisplayAsset() {
      // Assets are listed only when the "Server" component is available.
      return Tool.isComponentAvailable("Server");
   }

   /**
    * Set if display report data.
    */
   public void setDisplayReport(boolean displayReport) {
      this.isDisplayReport = displayReport;
   }

   /**
    * Check if display local query.
    * @return <tt>true</tt> if display, <tt>false</tt> otherwise.
    */
   public boolean isDisplayLocalQuery() {
      return isDisplayLocalQuery;
   }

   /**
    * Set if display local query.
    * @param display <tt>true</tt> if display, <tt>false</tt> otherwise.
    */
   public void setDisplayLocalQuery(boolean display) {
      this.isDisplayLocalQuery = display;
   }

   /**
    * Check if display data view.
    * @return <tt>true</tt> if display, <tt>false</tt> otherwise.
    */
   public boolean isDisplayDataView() {
      return isDisplayDataView;
   }

   /**
    * Set if display data view.
    * @param display <tt>true</tt> if display, <tt>false</tt> otherwise.
    */
   public void setDisplayDataView(boolean display) {
      this.isDisplayDataView = display;
   }

   /**
    * Check if display empty data sources. May be overridden.
    */
   public boolean isDisplayEmptyDataSource() {
      // These fixed answers to the tree model's questions can be overridden by subclasses to
      // change what the tree lists.
      return false;
   }

   /**
    * Check if should also list the user scope.
    * @return <tt>true</tt> if list user scope; <tt>false</tt> to list logical
    * model only.
    */
   public boolean isDisplayUserScope() {
      return true;
   }

   /**
    * Check if display empty report scope. May be overridden.
    */
   public boolean isDisplayEmptyReportScope() {
      return true;
   }

   /**
    * Check if should list all data sources even repository does not
    * contain.
    */
   public boolean isAll() {
      return false;
   }

   /**
    * Check if display query folder only.
    */
   public boolean isVisibleQueryOnly() {
      return false;
   }

   /**
    * Update buttons enabled accordings to the selected entry.
    */
   private void setEnabled() {
      // Buttons and options follow the current selection; no selection disables Edit, Join, Clear
      // and the limit fields.
      TreePath path = qtree.getSelectionPath();
      BindingTreeModel.Entry entry = path == null ? null :
         (BindingTreeModel.Entry) path.getLastPathComponent();

      commands.setEnabled(entry);
      options.setEnabled(entry);
   }

   private void reInitTree() {
      // The model is rebuilt first, so populate can find the bound source's path in the new tree.
      initTree();
      populate();
   }

   /**
    * Show query builder.
    */
   private void showXBuilder(String dsname, int htype) {
      // show query view
      XBuildView builder = context.getXBuildView();
      // Edit passes 1 for local queries and 0 for every other query entry.
      builder.showQuery(dsname, htype);
      Tool.show((Window) builder);
      // re-init tree after user edit the query
      builder.removeRenameListener(renameListener);
      // Each listener is removed before it is added, so opening the shared builder many times does
      // not stack duplicate registrations that would rebuild the tree several times per event.
      builder.removeActionListener(addedListener);
      builder.removeRemoveListener(removeListener);
      builder.addRenameListener(renameListener);
      builder.addActionListener(addedListener);
      builder.addRemoveListener(removeListener);
   }

   // re-init tree
   RemoveListener removeListener = new RemoveListener() {
      // A removal in the query builder rebuilds the tree and reselects the bound source.
      @Override
      public void actionPerformed(RemoveEvent evt) {
         reInitTree();
      }
   };

   // re-init tree
   RenameListener renameListener = new RenameListener() {
         // A rename in the query builder changes the source names, so the tree is rebuilt.
         @Override
         public void valueChanged(RenameEvent evt) {
            reInitTree();
         }
      };

   // re-init tree
   ActionListener addedListener = new ActionListener() {
         // An action from the query builder, such as adding a query, rebuilds the tree.
         @Override
         public void actionPerformed(ActionEvent evt) {
            reInitTree();
         }
      };

   /**
    * Action listener of clear.
    */
   ActionListener clearListener = new ActionListener() {
      // Only a BindingAttr source is reset; a data view binding is left as it is and only the tree
      // selection is cleared.
      @Override
      public void actionPerformed(ActionEvent evt) {
         // clear the binding source
         if(holder != null) {
            Object bmodel = holder.getBindingModel();

            if(bmodel instanceof BindingAttr) {
               ((BindingAttr) bmodel).setSourceAttr(new SourceAttr());
            }
         }

         // The clear event has no added path, so treeListener returns at once and does not sync
         // the holder.
         qtree.clearSelection();
         qtree.repaint();
         setEnabled();
      }
   };

   /**
    * Action listener of edit.
    */
   ActionListener editListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
         // This assumes a selection, which holds because the button is enabled only for a non-null
         // editable entry.
         BindingTreeModel.Entry entry = (BindingTreeModel.Entry)
            qtree.getSelectionPath().getLastPathComponent();
         String dsname = entry.getName();
         ReportSheet report = context.getReport();

         // Embedded data is edited in a TableDialog owned by the enclosing frame or dialog; any
         // other kind of window is rejected with an exception.
         if(entry instanceof BindingTreeModel.EmbeddedDataEntry) {
            BindableElement elem = context.getReportElement();
            Window parent = Common2D.findWindow(SourcePane.this);
            TableDialog dlg2 = null;

            if(parent instanceof Frame) {
               dlg2 = new TableDialog((Frame) parent, elem);
            }
            else if(parent instanceof Dialog) {
               dlg2 = new TableDialog((Dialog) parent, elem);
            }
            else {
               throw new RuntimeException("A frame or dialog is expected!");
            }

            Tool.show(dlg2);
            // After the table edit the columns are rebuilt from the new data, without the crosstab
            // notice, since the mode did not change.
            updateBindingAttr(false);
         }
         else if(entry instanceof BindingTreeModel.DataViewEntry) {
            DataView dataView = report.getDataView(dsname);
            CustomDataViewDialog dlg3 = null;
            Window parent = Common2D.findWindow(SourcePane.this);

            if(parent instanceof Frame) {
               dlg3 = new CustomDataViewDialog((Frame) parent, dataView, context);
            }
            else if(parent instanceof Dialog) {
               dlg3 = new CustomDataViewDialog((Dialog) parent, dataView, context);
            }
            else {
               throw new RuntimeException("A frame or dialog is expected!");
            }

            dlg3.populate();
            Tool.show(dlg3);
         }
         else if(entry instanceof BindingTreeModel.LocalQueryEntry) {
            showXBuilder(dsname, 1);
         }
         else {
            showXBuilder(dsname, 0);
         }
      }
   };

   /**
    * Opens the join editor over the whole tree and the bound SourceAttr; the button is enabled
    * only for query-like entries on groupable elements. The repaint refreshes the join
    * highlighting drawn by TreeRenderer.
    */
   ActionListener joinListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
         Object bmodel = holder.getBindingModel(BindingPaneHolder.BINDING_ATTR);
         SourceAttr attr = ((BindingAttr) bmodel).getSourceAttr();
         Tool.show(new JoinDialog(SourcePane.this,
            (BindingTreeModel.Entry) model.getRoot(), attr, context));
         tree.repaint();
      }
   };

   /**
    * Tree panel.
    */
   public class LTreePane extends JPanel {
      /**
       * Constructor.
       */
      LTreePane() {
         super();
         // The pane's shared qtree is created here, so it exists only once the tree field has been
         // initialized.
         qtree = new JTree();
         qtree.setName("QTree");
         // Single selection lets the rest of the pane rely on getSelectionPath as the only
         // selection.
         qtree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
         qtree.setCellRenderer(new TreeRenderer());
         // treeListener is already non-null here because its initializer comes before the tree
         // field's in the class body, and field initializers run in textual order.
         qtree.addTreeSelectionListener(treeListener);
         setLayout(new BorderLayout(0,2));
         treescr = new JScrollPane(qtree);
         treescr.setPreferredSize(new Dimension(200, 280));
         add(treescr, BorderLayout.CENTER);
         add(getDescPane(), BorderLayout.SOUTH);
         // descTF exists here because the inner class's field initializers run before this
         // constructor body.
         descTF.setName("Data Source Description");
      }

      // populate the description for the selected node
      void populateDescription() {
         TreePath path = qtree.getSelectionPath();

         // No selection leaves whatever description was shown before.
         if(path == null) {
            return;
         }
         else {
            BindingTreeModel.Entry node =
               (BindingTreeModel.Entry) path.getLastPathComponent();
            String desc = node.getDescription();
            descTF.setText(desc);
         }
      }

      // Description Pane added to provide description information for nodes
      private JScrollPane getDescPane() {
         JScrollPane scrollPane = new JScrollPane(descTF);
         descTF.setEditable(false);
         descTF.setLineWrap(true);
         descTF.setWrapStyleWord(true);
         // The read-only area takes the panel's background and wraps words, with no horizontal
         // scrollbar, so long descriptions read as plain text.
         descTF.setBackground(getBackground());
         scrollPane.setPreferredSize(new Dimension(200, 60));
         scrollPane.setHorizontalScrollBarPolicy(JScrollPane.
            HORIZONTAL_SCROLLBAR_NEVER);

         return scrollPane;
      }

      // text area created for description information
      private JTextArea descTF = new JTextArea();
      private JScrollPane treescr;
   }

   /**
    * Command panel.
    */
   protected class CommandPane extends CommandPanel {
      /**
       * Constructor.
       */
      CommandPane() {
         super(true);
         add(Box.createRigidArea(new Dimension(1,1)));
         add(editB);
         add(joinB);
         add(clearB);
         // Edit is sized to match Clear so the stacked buttons line up.
         editB.setPreferredSize(clearB.getPreferredSize());
         clearB.setPreferredSize(clearB.getPreferredSize());
         editB.setToolTipText(catalog.getString("Edit Query"));
         clearB.setToolTipText(catalog.getString("Clear Query"));
         joinB.setToolTipText(catalog.getString("Join Data"));

         // The listener fields are non-null here because they are declared before the commands
         // field whose initializer builds this pane; catalog is likewise initialized earlier.
         editB.addActionListener(editListener);
         clearB.addActionListener(clearListener);
         joinB.addActionListener(joinListener);

         editB.setName("Edit Query");
         joinB.setName("Join Data");
         clearB.setName("Clear Query");
      }

      /**
       * Enable or disable buttons.
       * @param entry the selected entry.
       */
      void setEnabled(BindingTreeModel.Entry entry) {
         if(entry == null) {
            editB.setEnabled(false);
         }
         else {
            // Edit depends on the entry itself saying it is editable.
            editB.setEnabled(entry.isEditable());

         }

         clearB.setEnabled(entry != null);
         // Join is offered only for query-type entries, never for data views, parameters, report
         // data or embedded data, and only when the element is Groupable.
         joinB.setEnabled(entry != null &&
            !(entry instanceof BindingTreeModel.DataViewEntry) &&
            !(entry instanceof BindingTreeModel.ParameterEntry) &&
            !(entry instanceof BindingTreeModel.ReportDataEntry) &&
            !(entry instanceof BindingTreeModel.EmbeddedDataEntry) &&
            (context.getReportElement() instanceof Groupable));
      }

      private JButton editB = new JButton(catalog.getString("Edit"));
      private JButton joinB = new JButton(catalog.getString("Join"));
      private JButton clearB = new JButton(catalog.getString("Clear"));
   }

   /**
    * Option panel.
    */
   public class OptionPane extends JPanel {
      /**
       * Constructor.
       */
      OptionPane() {
         super();
         setLayout(new BorderLayout());

         Property2Panel pane = new Property2Panel();
         // All options sit in one row under an "Options" heading: the adhoc box, then the
         // row-limit and timeout labels with their fields.
         Object[][] data = {
            {adhocCB, " ", rowlimitLabel, rowlimitTF, " ",
               timeoutLabel, timeoutTF}
         };
         pane.add(catalog.getString("Options"), data);
         add(pane, BorderLayout.CENTER);
         adhocCB.setName("Enable Adhoc Analysis");
         rowlimitTF.setName("Maximum Rows");
         timeoutTF.setName("Query Timeout");
      }

      /**
       * Populate data.
       */
      public void populate(DataViewAttr dmodel) {
         String maxRows = dmodel.getProperty("__HINT_MAX_ROWS__");

         // A missing hint shows as an empty field, which update later turns back into a removed
         // property.
         if(maxRows != null) {
            rowlimitTF.setText(maxRows);
         }
         else {
            rowlimitTF.setText("");
         }

         String timeouts = dmodel.getProperty("__HINT_TIMEOUT__");

         if(timeouts != null) {
            timeoutTF.setText(timeouts);
         }
         else {
            timeoutTF.setText("");
         }

         populate();
      }

      /**
       * Populate data.
       */
      public void populate(SourceAttr attr) {
         String maxRows = attr.getProperty("__HINT_MAX_ROWS__");

         if(maxRows != null) {
            rowlimitTF.setText(maxRows);
         }
         else {
            rowlimitTF.setText("");
         }

         String timeouts = attr.getProperty("__HINT_TIMEOUT__");

         if(timeouts != null) {
            timeoutTF.setText(timeouts);
         }
         else {
            timeoutTF.setText("");
         }

         populate();
      }

      public void populate() {
         BindableElement elem = context.getReportElement();

         // The adhoc box mirrors the element's current flag and is usable only for Groupable
         // elements; otherwise it is cleared and disabled.
         if(elem instanceof Groupable) {
            adhocCB.setSelected(((Groupable) elem).isAdhocEnabled());
            adhocCB.setEnabled(true);
         }
         else {
            adhocCB.setSelected(false);
            adhocCB.setEnabled(false);
         }
      }

      /**
       * Update binding model.
       */
      public void update(DataViewAttr dmodel) {
         // Non-empty text is stored as the field's integer value in decimal form, for example 500
         // as "500"; empty text sets the property to null, which removes the hint.
         if(rowlimitTF.getText().length() > 0) {
            dmodel.setProperty("__HINT_MAX_ROWS__", rowlimitTF.intValue() + "");
         }
         else {
            dmodel.setProperty("__HINT_MAX_ROWS__", null);
         }

         if(timeoutTF.getText().length() > 0) {
            dmodel.setProperty("__HINT_TIMEOUT__", timeoutTF.intValue() + "");
         }
         else {
            dmodel.setProperty("__HINT_TIMEOUT__", null);
         }

         update();
      }

      /**
       * Update binding model.
       */
      public void update(SourceAttr attr) {
         // Same rule as for data views: empty text removes the hint, otherwise the integer value
         // is stored as a string.
         if(rowlimitTF.getText().length() > 0) {
            attr.setProperty("__HINT_MAX_ROWS__", rowlimitTF.intValue() + "");
         }
         else {
            attr.setProperty("__HINT_MAX_ROWS__", null);
         }

         if(timeoutTF.getText().length() > 0) {
            attr.setProperty("__HINT_TIMEOUT__", timeoutTF.intValue() + "");
         }
         else {
            attr.setProperty("__HINT_TIMEOUT__", null);
         }

         update();
      }

      /**
       * Update binding model.
       */
      public void update() {
         BindableElement elem = context.getReportElement();

         // The adhoc flag is written straight to the report element, not to the binding model, and
         // only for Groupable elements.
         if(elem instanceof Groupable) {
            ((Groupable) elem).setAdhocEnabled(adhocCB.isSelected());
         }
      }

      /**
       * Enable or disable the bean.
       */
      public void setEnabled(BindingTreeModel.Entry entry) {
         BindableElement elem = context.getReportElement();
         // No selection or a parameter entry turns off the limit fields; they are made read-only
         // rather than disabled, so their text stays visible.
         boolean enabled = entry != null &&
            !(entry instanceof BindingTreeModel.ParameterEntry);
         boolean graphable = entry != null &&
            !(entry instanceof BindingTreeModel.ParameterEntry);

         rowlimitLabel.setEnabled(enabled);
         rowlimitTF.setEditable(enabled);
         timeoutLabel.setEnabled(enabled);
         timeoutTF.setEditable(enabled);
         // The adhoc box is enabled only when the limits are enabled and the element is Groupable.
         adhocCB.setEnabled(graphable && elem instanceof Groupable);
      }

      JCheckBox adhocCB = new JCheckBox(catalog.getString("Enable Adhoc Analysis"));
      JLabel rowlimitLabel = new JLabel(catalog.getString("Maximum Number of Rows") + ":");
      NumField rowlimitTF = new NumField(6, true, false);
      JLabel timeoutLabel = new JLabel(catalog.getString("Query Timeout (seconds)") + ":");
      NumField timeoutTF = new NumField(6, true, false);
   }

   /**
    * Draws each entry with its view text and icon; the selected row gets SEL_COLOR and join-source
    * rows get HI_COLOR.
    */
   class TreeRenderer extends DefaultTreeCellRenderer {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value,
         boolean sel, boolean expanded, boolean leaf, int row,
         boolean hasFocus)
      {
         JLabel comp = (JLabel) super.getTreeCellRendererComponent(tree,
            value, sel, expanded, leaf, row, hasFocus);

         // Values that are not entries keep the default rendering.
         if(!(value instanceof BindingTreeModel.Entry)) {
            return comp;
         }

         BindingTreeModel.Entry entry = (BindingTreeModel.Entry) value;
         comp.setText(entry == null ? "" : entry.toView());
         Icon ico = entry.getIcon();

         // When an entry has no icon, the default leaf or folder icon set by the superclass stays.
         if(ico != null) {
            comp.setIcon(ico);
         }

         if(sel) {
            comp.setBackground(SEL_COLOR);
            comp.setOpaque(true);
         }
         else if(entry != null) {
            boolean hicolor = false;

            if(holder != null) {
               Object bmodel = holder.getBindingModel();

               if(bmodel instanceof BindingAttr) {
                  SourceAttr attr = ((BindingAttr) bmodel).getSourceAttr();
                  int jcount = attr.getJoinSourceCount();

                  // A row is highlighted when the bound source has a join source whose prefix,
                  // name and type all equal the entry's data source, name and type.
                  for(int i = 0; i < jcount; i++) {
                     SourceAttr sattr = attr.getJoinSource(i);
                     boolean sourceMatch =
                        Tool.equals(sattr.getPrefix(), entry.getDataSource()) &&
                        Tool.equals(sattr.getSource(), entry.getName());
                     boolean typeMatch = sattr.getType() == entry.getType();

                     if(sourceMatch && typeMatch) {
                        hicolor = true;
                        break;
                     }
                  }
               }
            }

            if(hicolor) {
               comp.setBackground(HI_COLOR);
               comp.setOpaque(true);
            }
            else {
               // The renderer label is reused for every row, so background and opacity are reset,
               // or one highlighted row would colour the rows drawn after it.
               comp.setBackground(null);
               comp.setOpaque(false);
            }
         }

         return comp;
      }
   }

   /**
    * Handles user selections: it rejects folders, refreshes buttons and description, and then
    * either syncs the holder or, when joins exist, asks whether to clear them.
    */
   TreeSelectionListener treeListener = new TreeSelectionListener() {
      // last handled event, so the same event is not processed twice
      Object lastE = null;

      @Override
      public void valueChanged(TreeSelectionEvent evt) {
         // Events that only remove the lead path, such as clearSelection, are ignored.
         if(!evt.isAddedPath()) {
            return;
         }

         TreePath[] paths = evt.getPaths();
         TreePath oldpath = evt.getOldLeadSelectionPath();

         // don't select a folder or null
         for(int i = 0; i < paths.length; i++) {
            BindingTreeModel.Entry selection =
               (BindingTreeModel.Entry) paths[i].getLastPathComponent();

            if(selection == null ||
               (selection instanceof BindingTreeModel.Folder))
            {
               // A folder or null pick is undone; if the binding has a non-blank source, its path
               // is reselected with the listener detached so this handler is not re-entered.
               qtree.removeSelectionPath(paths[i]);

               if(holder != null) {
                  Object bmodel = holder.getBindingModel();

                  if(bmodel instanceof BindingAttr) {
                     SourceAttr bs = ((BindingAttr) bmodel).getSourceAttr();

                     if(bs != null && !bs.isBlank()) {
                        qtree.removeTreeSelectionListener(treeListener);
                        TreePath path = model.getTreePath(bs);
                        qtree.setSelectionPath(path);
                        qtree.addTreeSelectionListener(treeListener);
                     }
                  }
               }

               return;
            }
         }

         // don't trigger dialog twice
         if(evt != lastE) {
            // Buttons and the description are refreshed before any prompt, so they match the new
            // selection even while the dialog is open.
            setEnabled();
            tree.populateDescription();

            // if the source in binding model has joined sources, ask if
            // all joins should be cleared. If confirmed, joins are cleared,
            // otherwise the old selection is restored
            if(holder != null) {
               Object bmodel = holder.getBindingModel();

               if(bmodel instanceof BindingAttr) {
                  final SourceAttr source =
                     ((BindingAttr) bmodel).getSourceAttr();

                  if(source.getJoinSourceCount() > 0) {
                     // The prompt is deferred with invokeLater so it opens after the selection
                     // event finishes. Yes removes all joins and syncs; No restores the old lead
                     // path with the listener detached and then syncs.
                     SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                           if(GuiTool.showConfirmDialog(
                              SourcePane.this,
                              clearJoinMsg,
                              catalog.getString("Clear Join"),
                              JOptionPane.YES_NO_OPTION) ==
                              JOptionPane.YES_OPTION) {
                              source.removeAllJoinSources();
                              source.removeAllJoinRelations();
                              qtree.repaint();
                              holder.sync();
                           }
                           else {
                              qtree.removeTreeSelectionListener(treeListener);
                              qtree.removeSelectionPaths(
                                 qtree.getSelectionPaths());
                              qtree.setSelectionPath(oldpath);
                              qtree.repaint();
                              holder.sync();
                              qtree.addTreeSelectionListener(treeListener);
                              setEnabled();
                           }
                        }
                     });

                  }
                  else {
                     // Without joins, the new selection is passed on to the holder at once.
                     holder.sync();
                  }
               }
            }
         }

         // The handled event is remembered, so a second delivery of the same event object skips
         // the refresh and prompt.
         lastE = evt;
      }
   };

   /**
    * HI_COLOR marks rows that are join sources of the binding; SEL_COLOR marks the selected row.
    */
   private static final Color HI_COLOR = new Color(128, 200, 128);
   private static final Color SEL_COLOR = new Color(128, 185, 185);

   /**
    * catalog must be declared before the pane fields below, whose initializers build buttons and
    * labels from it.
    */
   private final Catalog catalog = Catalog.getCatalog();
   private final String crosstab_msg = Catalog.getCatalog().getString(
      "designer.binding.crosstabMsg");
   private final String clearJoinMsg = Catalog.getCatalog().getString(
      "designer.binding.clearJoinMsg");

   /**
    * Assigned by the LTreePane constructor when the tree field is initialized.
    */
   protected JTree qtree;
   /**
    * Replaced on each initTree, so no reference to it should be kept across rebuilds.
    */
   protected BindingTreeModel model;
   /**
    * Building this pane creates qtree, so any code that uses qtree must run after this
    * initializer.
    */
   protected LTreePane tree = new LTreePane();
   protected CommandPane commands = new CommandPane();
   protected OptionPane options = new OptionPane();
   /**
    * Report data also stays hidden for map elements regardless of this flag; see isDisplayReport.
    */
   private boolean isDisplayReport = true; // whether show report data
   private boolean isDisplayLocalQuery = true; // whether show local query
   private boolean isDisplayDataView = true; // whether show dataview
}
