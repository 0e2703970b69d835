/*
 * Provides a Swing editor panel for a physical model partition. The left side holds a tree of the
 * data source's tables, views and synonyms, and the centre holds two tabs: an edit graph and a
 * preview graph that shows the partition after its auto aliases are applied. setPartition stores a
 * clone of the given partition, optionally refreshes metadata, rebuilds the tree and edit graph,
 * and returns to the edit tab. The modelChanged flag is set by setPartition and setValueChanged
 * and cleared by the tab listener, so the preview graph is rebuilt only when the user opens the
 * Preview tab after a change. A lazily created thumbnail follows whichever graph is visible, and
 * the print action fills a report template from the partition and three table lenses.
 */
package fendato.uql.erm.gui;

import fendato.report.PreviewView;
import fendato.report.Previewer;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.TableLens;
import fendato.report.filter.GroupFilter;
import fendato.report.filter.SortFilter;
import fendato.report.internal.ImageElementDef;
import fendato.report.internal.Util;
import fendato.report.io.Builder;
import fendato.report.lens.AbstractTableLens;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.erm.AutoAlias;
import fendato.uql.erm.XPartition;
import fendato.uql.erm.XRelationship;
import fendato.uql.util.XAgent;
import fendato.uql.util.XUtil;
import fendato.uql.util.gui.XNodeTree;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Relies on MetaDataProperty for getMetaData, getDataModel, getDataSource, getTables, valueChanged
 * and the value-changed flag, which this class extends with its own modelChanged tracking.
 */
public class PhysicalModelProperty extends MetaDataProperty {
   /**
    * Constructor.
    */
   public PhysicalModelProperty() {
      // The catalog must exist before initComponents, because every label and tooltip built there
      // is looked up through it.
      catalog = Catalog.getCatalog();
      initComponents();
   }

   /**
    * Get the partition.
    * @return the partition.
    */
   public XPartition getPartition() {
      // Returns the clone stored by setPartition, which is the object the edit graph was given,
      // not the caller's original.
      return partition;
   }

   /**
    * Set the partition.
    * @param partition the partition.
    */
   public void setPartition(XPartition partition, boolean update)
      throws Exception
   {
      // do not change original value
      this.partition = (XPartition) partition.clone();

      // Metadata is refreshed before updateComponents so that the rebuilt tree reflects it;
      // refreshMetaData also repopulates the edit graph.
      if(update) {
         refreshMetaData();
      }

      // Rebuilds the tree and hands the clone to the edit graph; the panel must be in this state
      // before the tab switch below fires the tab listener.
      updateComponents();
      
      // Selecting index 0 fires tabListener, which rebinds the thumbnail to the edit graph and
      // recomputes the enabled buttons.
      if(tabbedPane.getSelectedIndex() > 0) {
         tabbedPane.setSelectedIndex(0);
      }

      // The freshly loaded partition counts as unchanged, but modelChanged is forced true so the
      // next visit to the Preview tab rebuilds the preview from it; the setValueChanged(false)
      // call cannot clear it because that override only ORs.
      setValueChanged(false);
      modelChanged = true;
   }

   public synchronized void refreshMetaData() throws Exception {
      super.refreshMetaData();
      // Runs after the superclass reload so the edit graph sees the new metadata.
      partitionGraph.repopulate();
   }

   /*
    * Get the panel showing physical view. The graph thumbnail,
    * the panel returned from this method,
    * must be set to the graph associated with the visible tab.
    */
   public synchronized Component getPhysicalView() {
      // The thumbnail is built once and registered on both graphs and both scroll viewports, so it
      // hears changes from either tab; it starts bound to the edit graph and is later switched
      // with setGraph.
      if(thumbnail == null){
      	thumbnail = new GraphThumbnail(partitionGraph);
      	partitionGraph.addChangeListener(thumbnail);
      	partitionGraph.addItemListener(thumbnail);
      	graphScroll.getViewport().addChangeListener(thumbnail);
      	previewGraph.addChangeListener(thumbnail);
      	previewGraph.addItemListener(thumbnail);
      	previewScroll.getViewport().addChangeListener(thumbnail);
      }

      return thumbnail;
   }

   protected void setValueChanged(boolean changed) {
      super.setValueChanged(changed);
      // modelChanged is sticky: passing false never clears it, so true followed by false still
      // leaves it true; only the tab listener resets it after rebuilding the preview.
      modelChanged = modelChanged || changed;
   }

   /**
    * Check if the partition is ok for validation.
    * @param prompt true to promt the user.
    * @return true if ok.
    */
   public boolean verify(boolean prompt) {
      // Validation runs on the partition returned by applyAutoAliases, so the result matches what
      // the preview tab shows rather than the raw edited partition.
      XPartition partition = this.partition.applyAutoAliases();
      int status = partition.getStatus();

      // 0: all linked, 1: cycle, 2: unjoined tables
      if(status != 0 && prompt) {
         String msg = null;
         String[] tables = null;

         if(status == 2) {
            tables = partition.getUnjoinedTables();
            msg = catalog.getString("designer.qb.partitionProp.confirmMsg",
               tables);
         }
         else if(status == 1) {
            msg = catalog.getString("designer.qb.partitionProp.cycleMsg");
         }

         // Only a CANCEL_OPTION result rejects the partition; any other dialog result lets
         // verification succeed despite the warning.
         if(msg != null && GuiTool.showConfirmDialog(this, msg,
               catalog.getString("Invalid Physical Model"),
               JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == 
               JOptionPane.CANCEL_OPTION)
         {
            // tables is set only for status 2, so the unjoined tables are highlighted in the edit
            // graph only in that case, to point the user at what needs joining.
            if(tables != null) {
               partitionGraph.selectTables(tables);
               partitionGraph.repaint();
            }

            return false;
         }
      }

      return true;
   }

   /**
    * Initialize the gui components of this panel.
    */
   private void initComponents() {
      // Creates every component first and then wires layout, icons, tooltips and listeners; the
      // listener fields used here are initialised before the constructor body runs, so they are
      // not null.
      setLayout(new BorderLayout());

      centerPanel = new JPanel();
      tabbedPane = new JTabbedPane();
      tableTree = new XNodeTree();

      treePanel = new JPanel();
      treeButtonPanel = new JPanel();
      treeToolBar = new JToolBar();
      filterTreeButton = new JButton();
      hideTreeButton = new CloseButton();

      partitionGraph = new PartitionGraph(this);
      graphScroll = new JScrollPane();
      toolBarPanel = new JPanel();
      toolBar = new JToolBar();
      showTreeButton = new JButton();
      autoJoinButton = new JButton();
      layoutTablesButton = new JButton();
      deleteRelationshipsButton = new JButton();
      printModelButton = new JButton();
      zoomPanel = new JPanel();
      zoomLabel = new JLabel();
      zoomCombo = new JComboBox();
      findPanel = new JPanel();
      findLabel = new JLabel();
      findText = new JTextField();
      findButton = new JButton();

      previewScroll = new JScrollPane();
      previewGraph = new PartitionGraph(this, false);

      // The tree's scroll pane keeps its natural preferred height but forces a 200-pixel width so
      // the west region keeps a fixed size.
      treeScroll = new JScrollPane() {
         public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            dim.width = 200;
            return dim;
         }
      };

      // The persisted design property decides whether the tree starts attached; showTree and
      // hideTree write the same key, so the choice carries over to later panels.
      String showTree = DesignEnv.getProperty("partition.tree.show", "true");

      if(showTree.equals("true")) {
         add(treePanel, BorderLayout.WEST);
      }

      add(centerPanel, BorderLayout.CENTER);
      centerPanel.setLayout(new BorderLayout());
      centerPanel.add(toolBarPanel, BorderLayout.NORTH);
      centerPanel.add(tabbedPane, BorderLayout.CENTER);

      tableTree.enableDnD();
      treeScroll.setViewportView(tableTree);

      filterTreeButton.setIcon(new ImageIcon(getClass().getResource
               ("/fendato/uql/builder/images/filter_tables.gif")));
      Common2D.decorateToolButton(filterTreeButton);
      filterTreeButton.setToolTipText(
         catalog.getString("designer.qb.dataModel.tip.filterTable"));
      filterTreeButton.addActionListener(filterTreeListener);

      hideTreeButton.setIcon(new ImageIcon(getClass().getResource
               ("/fendato/uql/builder/images/tree_close.gif")));
      Common2D.decorateToolButton(hideTreeButton);
      hideTreeButton.setToolTipText(catalog.getString("designer.qb.dataModel.tip.hideTable"));
      hideTreeButton.addActionListener(hideTreeListener);

      treeToolBar.setFloatable(false);
      treeToolBar.setBorderPainted(false);
      treeToolBar.add(filterTreeButton);
      treeToolBar.addSeparator();
      treeToolBar.add(hideTreeButton);

      treeButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 2));
      treeButtonPanel.add(treeToolBar);

      treePanel.setLayout(new BorderLayout(0, 0));
      treePanel.add(treeButtonPanel, BorderLayout.NORTH);
      treePanel.add(treeScroll, BorderLayout.CENTER);

      partitionGraph.setFont(new Font(defaultFontName, Font.PLAIN, 9));
      // Only the edit graph reports changes to this panel; preview graph changes never mark the
      // model as modified.
      partitionGraph.addChangeListener(graphChangeListener);
      graphScroll.setViewportView(partitionGraph);
      graphScroll.getVerticalScrollBar().setUnitIncrement(20);
      graphScroll.getHorizontalScrollBar().setUnitIncrement(20);

      previewGraph.setFont(new Font(defaultFontName, Font.PLAIN, 9));
      previewScroll.setViewportView(previewGraph);
      previewScroll.getVerticalScrollBar().setUnitIncrement(20);
      previewScroll.getHorizontalScrollBar().setUnitIncrement(20);

      // Tab order is relied on elsewhere: index 0 is the edit graph and index 1 is the preview, as
      // checked in setEnabled, setPartition and tabListener.
      tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
      tabbedPane.add(catalog.getString("Edit"), graphScroll);
      tabbedPane.add(catalog.getString("Preview"), previewScroll);
      tabbedPane.addChangeListener(tabListener);

      showTreeButton.setIcon(new ImageIcon(getClass().getResource(
         "/fendato/uql/builder/images/select_tables.gif")));
      Common2D.decorateToolButton(showTreeButton);
      showTreeButton.setToolTipText(catalog.getString("Select Tables"));
      showTreeButton.addActionListener(showTreeListener);
      // Starts enabled only when the tree is hidden; setEnabled later also requires the edit tab.
      showTreeButton.setEnabled(!showTree.equals("true"));

      autoJoinButton.setIcon(new ImageIcon(getClass().getResource(
         "/fendato/uql/builder/images/autojoin.gif")));
      Common2D.decorateToolButton(autoJoinButton);
      autoJoinButton.setToolTipText(catalog.getString("Auto Join"));
      autoJoinButton.addActionListener(autoJoinListener);

      layoutTablesButton.setIcon(new ImageIcon(getClass().getResource(
         "/fendato/uql/builder/images/layout.gif")));
      Common2D.decorateToolButton(layoutTablesButton);
      layoutTablesButton.setToolTipText(catalog.getString("Layout"));
      layoutTablesButton.addActionListener(layoutTablesListener);

      deleteRelationshipsButton.setIcon(new ImageIcon(getClass().getResource(
         "/fendato/uql/builder/images/delete_relations.gif")));
      Common2D.decorateToolButton(deleteRelationshipsButton);
      deleteRelationshipsButton.setToolTipText(
         catalog.getString("designer.qb.dataModel.tip.deleteAllRelation"));
      deleteRelationshipsButton.addActionListener(deleteRelationshipsListener);

      printModelButton.setIcon(new ImageIcon(getClass().getResource(
         "/fendato/report/design/images/printer.gif")));
      Common2D.decorateToolButton(printModelButton);
      printModelButton.setToolTipText(catalog.getString("designer.qb.dataModel.tip.print"));
      printModelButton.addActionListener(printModelListener);

      zoomLabel.setText(catalog.getString("Zoom") + ":");
      // The order of these entries must match the index switch in zoomListener; index 3, which is
      // 100%, is the default.
      String[] zooms = new String[] {"50%", "65%", "80%", "100%"};
      zoomCombo.setModel(new DefaultComboBoxModel(zooms));
      zoomCombo.setSelectedIndex(3);
      zoomCombo.addActionListener(zoomListener);

      zoomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
      zoomPanel.add(zoomLabel);
      zoomPanel.add(zoomCombo);

      findLabel.setText(catalog.getString("Find") + ":");
      findText.setColumns(15);
      findText.addActionListener(findListener);
      findButton.setIcon(new ImageIcon(getClass().getResource(
         "/fendato/uql/builder/images/search.gif")));
      Common2D.decorateToolButton(findButton);
      findButton.setToolTipText(catalog.getString("designer.qb.dataModel.tip.findTable"));
      findButton.addActionListener(findListener);

      findPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
      findPanel.add(findLabel);
      findPanel.add(findText);

      toolBar.setFloatable(false);
      toolBar.setBorderPainted(false);
      toolBar.add(showTreeButton);
      toolBar.add(autoJoinButton);
      toolBar.add(layoutTablesButton);
      toolBar.add(deleteRelationshipsButton);
      toolBar.add(printModelButton);
      toolBar.addSeparator();
      toolBar.add(zoomPanel);
      toolBar.addSeparator();
      toolBar.add(findPanel);
      // The find button sits in the toolbar after the find panel rather than inside it; both it
      // and Enter in the text field run findListener.
      toolBar.add(findButton);

      toolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      toolBarPanel.add(toolBar);
   }

   /**
    * Update gui components.
    */
   private void updateComponents() {
      // update tree
      XNode metadata = getMetaData();
      // The new root is named after the model's data source, and only the TABLE, VIEW and SYNONYM
      // groups are copied; a missing group is skipped.
      XNode root = new XNode(getDataModel().getDataSource());
      XNode tree = metadata.getChild("TABLE");

      if(tree != null) {
         // The groups are cloned so that later tree operations, such as filtering, cannot alter
         // the cached metadata.
         root.addChild((XNode) tree.clone());
      }

      tree = metadata.getChild("VIEW");

      if(tree != null) {
         root.addChild((XNode) tree.clone());
      }

      tree = metadata.getChild("SYNONYM");

      if(tree != null) {
         root.addChild((XNode) tree.clone());
      }

      tableTree.setRoot(root);

      // update tabs
      partitionGraph.setPartition(partition);

      if(thumbnail != null) {
         thumbnail.setGraph(partitionGraph);
      }

      // Run last so the button states reflect the partition just handed to the graph.
      setEnabled();
   }

   /**
    * Enable/disable components.
    */
   private void setEnabled() {
      // Tree visibility is derived from whether the panel is currently attached, which showTree
      // and hideTree control by adding and removing it.
      boolean treeShown = treePanel.getParent() != null;
      boolean  editTab = tabbedPane.getSelectedIndex() == 0;

      // auto join only when the partition has tables
      if(partitionGraph.getPartition() != null) {
         int cnt  = partitionGraph.getPartition().getTableCount();
         autoJoinButton.setEnabled(cnt > 0 && editTab);
      }

      deleteRelationshipsButton.setEnabled(editTab);
      printModelButton.setEnabled(editTab);
      findText.setEnabled(editTab);
      findButton.setEnabled(editTab);
      showTreeButton.setEnabled(editTab && !treeShown);
      zoomCombo.setEnabled(editTab);
      layoutTablesButton.setEnabled(editTab);
   }

   /**
    * Stops at the first table with an auto alias; it returns false when the graph has no partition
    * or no table has one, and tabListener uses this to block the Preview tab.
    */
   private boolean hasAutoAlias() {
      boolean res = false;

      if(partitionGraph.getPartition() != null) {
         Enumeration names = partitionGraph.getPartition().getTables();

         while(names.hasMoreElements()) {
            String name = (String) names.nextElement();

            if(partitionGraph.getPartition().getAutoAlias(name) != null) {
               res = true;
               break;
            }
         }
      }

      return res;
   }

   /**
    * Show the tree.
    */
   private void showTree() {
      // Persists the choice so that the next panel opens with the tree shown.
      DesignEnv.setProperty("partition.tree.show", "true");
      add(treePanel, BorderLayout.WEST);;

      showTreeButton.setEnabled(false);
      validate();
   }

   /**
    * Hide the tree.
    */
   private void hideTree() {
      DesignEnv.setProperty("partition.tree.show", "false");
      remove(treePanel);
      // validate re-lays out the panel after the west region changes, so the centre panel expands
      // to fill the freed space.
      showTreeButton.setEnabled(true);
      validate();
      //force a mouse exit
      hideTreeButton.sendMouseExited();
   }

   /**
    * Listen to graph change.
    */
   private ChangeListener graphChangeListener = new ChangeListener() {
      // Any edit-graph change marks the panel dirty and refreshes the buttons, for example
      // enabling auto join once the first table is added.
      public void stateChanged(ChangeEvent evt) {
         valueChanged();
         setEnabled();
      }
   };

   /**
    * Hide tree.
    */
   private ActionListener hideTreeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         hideTree();
      }

   };
   /**
    * Shows the filter dialog and, unless it was cancelled, rebuilds the tree from the current
    * table list. The data source is fetched from the repository when none is cached; a lookup
    * failure is logged and the filter is abandoned. An invalid expression is reported to the user
    * and leaves the tree unchanged.
    */
   private ActionListener filterTreeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         TableFilterDialog dialog = new TableFilterDialog(PhysicalModelProperty.this);
         Tool.show(dialog);

         if(!dialog.isCancelled()) {
            XNode[] tnames = getTables();
            XDataSource ds = getDataSource();

            if(ds == null) {
               try {
                  ds = XFactory.getRepository().
                     getDataSource(getDataModel().getDataSource());
               }
               catch(Exception ex) {
                  ReportLog.print(ex, ReportLog.ERROR);
                  return;
               }
            }

            XNode[] result;

            try {
               result = XUtil.filterTables(tnames, ds,
                  dialog.getFilterExpression(),
                  dialog.isBasicExpression(), dialog.isRegularExpression(),
                  dialog.isUserOwned(), dialog.getTableType());
            }
            catch(IllegalArgumentException ex) {
               GuiTool.showMessageDialog(
                  PhysicalModelProperty.this,
                  catalog.getString("Invalid filter expression"),
                  catalog.getString("Apply Filter"),
                  JOptionPane.ERROR_MESSAGE);
               return;
            }

            XNode root = new XNode(getDataModel().getDataSource());

            // The view option works against the edited partition: "included" keeps only tables
            // already in it, "excluded" keeps only tables not in it, and otherwise every filtered
            // table is kept.
            for(int i = 0; i < result.length; i++) {
               XAgent xagent = XAgent.getAgent(ds);
               String name = xagent.getQualifiedName(result[i], ds);
               // Membership is tested by the agent's qualified name, so it must match the form in
               // which the partition stores table names.
               boolean inPartition = partition.containsTable(name);

               if(dialog.isViewIncluded()) {
                  if(inPartition) {
                     // Each node is cloned before it is attached, so the filtered tree does not
                     // share nodes with the filter result.
                     addTableToRoot(root, (XNode) result[i].clone());
                  }
               }
               else if(dialog.isViewExcluded()) {
                  if(!inPartition) {
                     addTableToRoot(root, (XNode) result[i].clone());
                  }
               }
               else {
                  addTableToRoot(root, (XNode) result[i].clone());
               }
            }

            tableTree.setRoot(root);
            // The tree is expanded fully so that the matches are visible at once.
            tableTree.expandAll();
         }
      }
   };

   /**
    * Files a table under a type node and then a schema node, creating either on first use. For
    * example, type VIEW and schema S1 give root/VIEW/S1/table. Types other than TABLE, VIEW and
    * SYNONYM are dropped, and a missing type or schema attribute skips that level, placing the
    * node one level higher.
    */
   private void addTableToRoot(XNode root, XNode table) {
		// type
      XNode parent = root;
		String type = (String) table.getAttribute("type");

		if(type != null) {
			if(!type.equals("TABLE") && !type.equals("VIEW") &&
				!type.equals("SYNONYM"))
			{
				return;
			}

			parent = root.getChild(type);

			if(parent == null) {
				parent = new XNode(type);
				root.addChild(parent);
			}
		}

		// schema
		String schema = (String) table.getAttribute("schema");

		if(schema != null) {
			XNode temp = parent.getChild(schema);

			if(temp == null) {
				temp = new XNode(schema);
				parent.addChild(temp);
			}

			parent = temp;
		}

		parent.addChild(table);
   }


   /**
    * Show tree.
    */
   private ActionListener showTreeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         showTree();
      }
   };

   /**
    * Auto join relations.
    */
   private ActionListener autoJoinListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         partitionGraph.autoJoinTables();
      }
   };

   /**
    * Auto layout graph.
    */
   private ActionListener layoutTablesListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         partitionGraph.autoLayout();
         // The layout can change the graph's preferred size, so the scroll pane is revalidated to
         // update its scroll bars.
         graphScroll.validate();
      }
   };

   /**
    * Delete all relationships.
    */
   private ActionListener deleteRelationshipsListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         partitionGraph.deleteAllRelationships();
      }
   };

   /**
    * Print the physical model to a sheet and show the preview dialog.
    */
   private ActionListener printModelListener = new ActionListener() {
      // Loads the print template from the classpath, fills its named text elements from the edit
      // graph's partition, renders the graph into an image, attaches the relationship, alias and
      // auto alias tables, and sends the report to a preview window. Any failure is only logged.
      public void actionPerformed(ActionEvent evt) {
         try {
            Builder builder = Builder.getBuilder(
               1, getClass().getResourceAsStream(
               "/fendato/uql/erm/gui/PhysicalModelPrint.srt"));

            ReportSheet report = builder.read(null);

            XPartition xpart = partitionGraph.getPartition();
            report.setElement("NameText", xpart.getName());
            report.setElement("FooterName", xpart.getName());
            report.setElement("InfoDesc", xpart.getDescription());
            report.setElement("TableText", xpart.getTableCount() + "");
            report.setElement("RelText", xpart.getRelationshipCount() + "");

            // Measurements are in inches at 72 points per inch, and graph pixels are treated as
            // points, so the width limit is 648 pixels.
            float NORMAL_WIDTH = 9;
            float NORMAL_HEIGHT = 5.7f;

            // Scale image to fit and make sure the width doesn't go over 9 inches
            Dimension dim = partitionGraph.getSize();
            // The image has the graph component's current on-screen size; a zero-sized graph makes
            // this constructor throw, and that error is logged by the catch below.
            BufferedImage image = new BufferedImage(dim.width, dim.height,
               BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = (Graphics2D)image.getGraphics();

            ImageElementDef graphImage =
               (ImageElementDef) report.getElement("GraphImage");
            partitionGraph.paint(g);

            g.dispose();

            graphImage.setImage(image);

            // Wider graphs are scaled to 9 inches with the aspect ratio kept. For example, 1296 by
            // 800 pixels gives a scale of 0.5 and a size of 9 by about 5.56 inches; narrower
            // images keep the template's size.
            if(dim.width > NORMAL_WIDTH*72) {
               float scale = (NORMAL_WIDTH*72)/(float)dim.width;
               graphImage.setSize(new Size(NORMAL_WIDTH,
                  (dim.height*scale)/72f));
            }

            // create relationship table
            TableLens table = new RelationsTableLens();
            report.setElement("RelationsTable",
               new SortFilter(table, new int[]{0}));

            table = new AliasTableLens();
            report.setElement("AliasTable",
               new SortFilter(table, new int[]{0}));
            // The row count includes the header row, so one is subtracted to get the number of
            // aliases.
            String text = (table.getRowCount() - 1) + "";
            report.setElement("AliasText", text);

            table = new AutoAliasTableLens();
            GroupFilter groupFilter =
               new GroupFilter(new SortFilter(table, new int[]{0, 1}));
            groupFilter.setShowGroupColumns(false);
            groupFilter.setGroupHeaderStyle(2);
            report.setElement("AutoAliasTable", groupFilter);
            text = (table.getRowCount() - 1) + "";
            report.setElement("AutoAliasText", text);

            // show dialog
            PreviewView previewDialog = Previewer.createPreviewer();
            // The preview window is shown first and then given the report to print into.
            previewDialog.pack();
            previewDialog.setVisible(true);

            previewDialog.print(report);
         }
         catch(Exception exception) {
            ReportLog.print("Could not print physical model.\n" + exception,
               ReportLog.ERROR);
         }
      }
   };

   /**
    * Table to show the existing relationships.
    */
   private class RelationsTableLens extends AbstractTableLens {
      /**
       * Constructor, collects a snapshot of the current relations.
       */
      RelationsTableLens() {
         // Takes a snapshot sized by getRelationshipCount, which assumes the enumeration yields
         // exactly that many relationships.
         XPartition xpart = partitionGraph.getPartition();

         int count = xpart.getRelationshipCount();
         Enumeration rels = xpart.getRelationships();
         rvals = new XRelationship[count];
         int i = 0;

         while(rels.hasMoreElements()) {
            rvals[i] = (XRelationship) rels.nextElement();
            i++;
         }
      }

      public boolean moreRows(int r) {
         // Row 0 is the header, so valid rows run from 0 to rvals.length inclusive.
         return r <= rvals.length;
      }

      public int getColCount() {
         return 3;
      }

      public int getRowCount() {
         return rvals.length + 1;
      }

      public int getHeaderRowCount() {
         return 1;
      }

      /**
       * Data row r maps to rvals[r-1]; the columns are the dependent side, the join type and the
       * independent side, and an out-of-range column gives null.
       */
      public Object getObject(int r, int c) {
         if(r == 0) {
            return headerRow[c];
         }

         XRelationship rel = rvals[r-1];
         Object val = null;

         switch(c) {
         case 0:
            val = rel.getDependentTable() + "." + rel.getDependentColumn();
            break;
         case 1:
            val = rel.getJoinType();
            break;
         case 2:
            val = rel.getIndependentTable() + "." + rel.getIndependentColumn();
         }

         return val;
      }

      private String headerRow[] = {"Left Table", "Operator", "Right Table"} ;
      private XRelationship rvals[];
   }

   /**
    * Table to show the existing aliases.
    */
   private class AliasTableLens extends AbstractTableLens {
      /**
       * Constructor, collects a snapshot of the current alias.
       */
      AliasTableLens() {
         // Keeps only tables that the partition reports as aliases, paired by index with the table
         // each one targets.
         XPartition xpart = partitionGraph.getPartition();
         int count = xpart.getTableCount();
         Enumeration tables = xpart.getTables();
         ArrayList arr1 = new ArrayList();
         ArrayList arr2 = new ArrayList();

         while(tables.hasMoreElements()) {
            String name = (String) tables.nextElement();

            if(xpart.isAlias(name)) {
               arr1.add(name);
               arr2.add(xpart.getAliasTable(name, true));
            }
         }

         tableNames = new String[arr1.size()];
         aliasNames = new String[arr2.size()];

         arr1.toArray(tableNames);
         arr2.toArray(aliasNames);
      }

      public boolean moreRows(int r) {
         // As in the relationship lens, rows 0 to aliasNames.length exist, with row 0 as the
         // header.
         return r <= aliasNames.length;
      }

      public int getColCount() {
         return 2;
      }

      public int getRowCount() {
         return aliasNames.length + 1;
      }

      public int getHeaderRowCount() {
         return 1;
      }

      public Object getObject(int r, int c) {
         if(r == 0) {
            return headerRow[c];
         }

         Object val = null;

         switch(c) {
         case 0:
            val = tableNames[r - 1];
            break;
         case 1:
            val = aliasNames[r - 1];
         }


         return val;
      }

      private String headerRow[] = {"Alias Table", "Target Table"} ;
      private String aliasNames[];
      private String tableNames[];
   }

   /**
    * Table to show the existing auto alias.
    */
   private class AutoAliasTableLens extends AbstractTableLens {
      /**
       * Constructor, collects a snapshot of the current alias.
       */
      AutoAliasTableLens() {
         // Produces one row per incoming join, not one per alias, so rowCount is the sum of every
         // alias's incoming join count.
         XPartition xpart = partitionGraph.getPartition();
         Enumeration tables = xpart.getTables();
         ArrayList arr1 = new ArrayList();
         ArrayList arr2 = new ArrayList();
         int count = 0;

         while(tables.hasMoreElements()) {
            String name = (String) tables.nextElement();
            AutoAlias alias = xpart.getAutoAlias(name);

            if(alias != null) {
               arr1.add(name);
               arr2.add(alias);
               count += alias.getIncomingJoinCount();
            }
         }

         autoAliases = new AutoAlias[arr2.size()];
         arr2.toArray(autoAliases);

         this.tables = new String[arr1.size()];
         arr1.toArray(this.tables);

         rowCount = count;
      }

      public boolean moreRows(int r) {
         return r <= rowCount;
      }

      public int getColCount() {
         return 4;
      }

      public int getRowCount() {
         return rowCount + 1;
      }

      public int getHeaderRowCount() {
         return 1;
      }

      /**
       * Finds the data row by walking the aliases while offset holds the last row index already
       * covered. For example, with join counts 2 and 3, row 4 gives cnt 3: the first alias covers
       * up to 1, so offset moves to 1, and the second covers up to 4, so join index 3-1-1=1 is
       * picked. Aliases with no joins are passed over.
       */
      public Object getObject(int r, int c) {
         if(r == 0) {
            return headerRow[c];
         }

         Object val = null;
         AutoAlias.IncomingJoin join = null;
         int cnt = r - 1;
         int aref = 0;

         //find out the alias, join pair
         for(int offset = -1; join == null;) {
            AutoAlias alias = autoAliases[aref];

            if(offset + alias.getIncomingJoinCount() >= cnt) {
               join = alias.getIncomingJoin(cnt - offset - 1);
               break;
            }

            aref++;
            offset += alias.getIncomingJoinCount();
         }

         switch(c) {
         case 0:
            // Column 0 repeats the owning table on every one of its join rows; the group filter in
            // the print action hides it as a group column.
            val = tables[aref];
            break;
         case 1:
            val = join.getSourceTable();
            break;
         case 2:
            val = join.getAlias();
            break;
         case 3:
            val = join.getPrefix();
         }


         return val;
      }

      private String headerRow[] = {"Table", "Join Table", "Join Alias", "Join Prefix"} ;
      private AutoAlias autoAliases[];
      private String tables[];
      private int rowCount;
   }


   /**
    * Zoom the graph.
    */
   private ActionListener zoomListener = new ActionListener() {
      // Index 3, or any unexpected index, means full size; the graph receives the factor as a
      // fraction.
      public void actionPerformed(ActionEvent evt) {
         double factor = 1;

         switch(zoomCombo.getSelectedIndex()) {
         case 0:
            factor = 0.5;
            break;
         case 1:
            factor = 0.65;
            break;
         case 2:
            factor = 0.8;
            break;
         default:
            factor = 1;
         }

         partitionGraph.zoom(factor);
      }
   };

   /**
    * Find tables.
    */
   private ActionListener findListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Blank input is ignored; otherwise a message appears when no table in the edit graph
         // starts with the trimmed text.
         String srchStr = findText.getText().trim();

         if(srchStr.length() > 0 && !partitionGraph.findTablesStartingWith(srchStr))
         {
            GuiTool.showMessageDialog(PhysicalModelProperty.this,
               catalog.getString("designer.qb.dataModel.tableNotFound", srchStr),
               catalog.getString("Find"), JOptionPane.ERROR_MESSAGE);
         }
      }
   };

   /**
    * Tab alert listener.
    */
   private ChangeListener tabListener = new ChangeListener() {
      // When Preview is chosen, it refuses the tab unless some table has an auto alias, rebinds
      // the thumbnail, and rebuilds the preview only if modelChanged is set. Bouncing back to
      // index 0 fires this listener again for the edit tab before return.
      public void stateChanged(ChangeEvent evt) {
         if(tabbedPane.getSelectedIndex() == 1) {
            if(!hasAutoAlias()) {
               String msg =
                  catalog.getString("designer.qb.dataModel.noAutoAlias");
               GuiTool.showMessageDialog(PhysicalModelProperty.this, msg);
               tabbedPane.setSelectedIndex(0);
               return;
            }

            if(thumbnail != null) {
               thumbnail.setGraph(previewGraph);
            }

            if(modelChanged) {
               XPartition xpart = partitionGraph.getPartition().applyAutoAliases();

               try {
                  // The dirty flag is saved and then restored, so that loading and laying out the
                  // preview graph cannot leave the panel marked as modified.
                  boolean modified = isValueChanged();

                  previewGraph.setPartition(xpart);
                  previewGraph.autoLayout();
                  setValueChanged(modified);
               }
               catch(Exception exc) {
                  ReportLog.print(exc, ReportLog.ERROR);
               }

               // Cleared even when the rebuild failed, so a failed preview is not retried until
               // the edit model changes again.
               modelChanged = false;
            }
         }
         // edit tab
         else if(thumbnail != null) {
            thumbnail.setGraph(partitionGraph);
         }

         setEnabled();
      }
   };

   /**
    * Holds the panel's own clone, set in setPartition and shared with the edit graph.
    */
   private XPartition partition = null;
   private JPanel centerPanel = null;
   private JPanel treePanel = null;
   private JPanel treeButtonPanel = null;
   private JToolBar treeToolBar = null;
   private JButton filterTreeButton = null;
   private CloseButton hideTreeButton = null;
   private XNodeTree tableTree = null;
   private JScrollPane treeScroll = null;
   private PartitionGraph partitionGraph = null;
   /**
    * Stays null until getPhysicalView is first called; all later thumbnail updates are skipped
    * while it is null.
    */
   private GraphThumbnail thumbnail = null;
   private JScrollPane graphScroll = null;
   private JTabbedPane tabbedPane = null;
   private JPanel toolBarPanel = null;
   private JToolBar toolBar = null;
   private JButton showTreeButton = null;
   private JButton autoJoinButton = null;
   private JButton layoutTablesButton = null;
   private JButton deleteRelationshipsButton = null;
   private JButton printModelButton = null;
   private JPanel zoomPanel = null;
   private JLabel zoomLabel = null;
   private JComboBox zoomCombo = null;
   private JPanel findPanel = null;
   private JLabel findLabel = null;
   private JTextField findText = null;
   private JButton findButton = null;
   private JScrollPane previewScroll = null;
   private PartitionGraph previewGraph = null;
   private Catalog catalog = null;
   /**
    * Starts true so that the first visit to the Preview tab always builds the preview graph.
    */
   private boolean modelChanged = true;

   /**
    * Makes the protected processMouseEvent reachable, so hideTree can send a synthetic exit event
    * to the button after removing it from the layout.
    */
   private static class CloseButton extends JButton {
      public void sendMouseExited() {
         processMouseEvent(
            new MouseEvent(this, MouseEvent.MOUSE_EXITED, 0, 0, 0, 0, 1, false));
      }
   }

   /**
    * Both graphs use this font name at 9 points.
    */
   private static String defaultFontName = Util.DEFAULT_FONT.getName();
}
