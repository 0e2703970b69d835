/*
 * Edits the OLAP binding of a cube report element interactively: a tree of the cube's dimensions
 * and measures on the left, a live preview on the right, dimension filters across the top, and OK,
 * Cancel and Reset at the bottom. All edits work on a clone of the element through an
 * OlapModelController. Most user actions, whether toolbar buttons, filter changes, chart style
 * picks or events from the preview pane, go through runOperation. It calls the controller on a
 * worker thread, stores the returned OlapBindingState in bindingState, then calls populate on the
 * event thread to rebuild the filters, tree and preview. OK copies the display type, chart or
 * table settings, binding and variable table back to the original element and notifies the
 * caller's listener; Cancel only disposes, and Reset reclones the original.
 */
package fendato.report.design.olap;

import fendato.report.CubeElement;
import fendato.report.Previewer;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.TableDataPath;
import fendato.report.chart.ChartConfig;
import fendato.report.design.ConditionPane;
import fendato.report.design.FormulaPane;
import fendato.report.design.binding.DomainSelectDialog;
import fendato.report.internal.BindableElement;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.CubeElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.CubeBindingAttr;
import fendato.report.internal.binding.DerivedMeasureRef;
import fendato.report.internal.binding.DimensionRef;
import fendato.report.internal.binding.MeasureRef;
import fendato.report.internal.info.CubeElementInfo;
import fendato.report.internal.olap.DimensionFilter;
import fendato.report.internal.olap.InvalidDrillOperationException;
import fendato.report.internal.olap.OlapBindingState;
import fendato.report.internal.olap.OlapModelController;
import fendato.report.internal.olap.OlapRenderController;
import fendato.report.internal.olap.OlapTreeNode;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionList;
import fendato.uql.VariableTable;
import fendato.uql.XDomain;
import fendato.uql.XFactory;
import fendato.uql.XRepository;
import fendato.uql.builder.VariableEntry;
import fendato.uql.erm.DataRef;
import fendato.uql.schema.UserVariable;
import fendato.uql.util.LevelValue;
import fendato.uql.util.OlapMessage;
import fendato.util.Catalog;
import fendato.util.GroupedThread;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.Property2Panel;
import fendato.widget.AbstractMenuButton;
import fendato.widget.MouseGrabber;
import fendato.widget.Popdownable;
import fendato.widget.STree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog for interactively analyzing an OLAP cube binding.
 */
public class CubeAnalysisDialog extends JDialog {
   /**
    * Opens the dialog for a cube element. When the element has no binding and the user picks no
    * domain, the constructor throws IllegalStateException. Catching it here means nothing is shown
    * in that case and the caller's listener is never called.
    */
   public static void show(Frame parent, CubeElement el,
                           Object base, ActionListener actionListener) 
   {
      try {
         Tool.show(new CubeAnalysisDialog(parent, el, base, actionListener));
      }
      catch(IllegalStateException e) {
      }
   }

   /**
    * Working clone of the caller's element; every operation edits this copy, so the original stays
    * untouched until OK.
    */
   private CubeElement element = null;
   /**
    * Element as passed by the caller; saveBinding writes the result into it, and resetBinding
    * clones it again.
    */
   private CubeElement originalElement = null;
   /**
    * Called from saveBinding with the OK button's event after the original element has been
    * updated; may be null.
    */
   private ActionListener actionListener = null;
   private String domain = null;
   /**
    * Holds the binding model being edited; each operation calls one of its methods and gets back a
    * fresh binding state.
    */
   private OlapModelController controller = null;
   private OlapRenderController rendererController = null;
   /**
    * Latest state returned by the controller. Worker threads replace it and populate reads it on
    * the event thread; it stays null until the first populate fetches it.
    */
   private OlapBindingState bindingState = null;
   /**
    * True while an operation or refresh is running; setEnabled disables every button it manages
    * while this is set, and drags from the tree are ignored.
    */
   private boolean executing = false;
   /**
    * Worker started by runOperation; cleared once its populate succeeds, and interrupted by
    * closeDialog if still alive.
    */
   private Thread executeThread = null;
   /**
    * Variable table used for the last renderer update; populate(false) renders with it instead of
    * prompting again.
    */
   private VariableTable previousVars = null;

   /**
    * Creates the dialog.
    */
   public CubeAnalysisDialog(Frame parent, CubeElement element, Object base, 
                             ActionListener actionListener)
   {
      super(parent);

      // Only the clone is bound and edited, so Cancel needs no undo and Reset can start again from
      // this untouched original.
      this.originalElement = element;
      this.element = (CubeElement) element.clone();
      this.actionListener = actionListener;

      CubeBindingAttr attr = (CubeBindingAttr) 
         ((CubeElementDef) this.element).getBindingAttr();
      CubeElementInfo info = 
         ((CubeElementDef) this.element).getElementInfo();

      // With no binding yet, the user must pick a domain; the new attribute carries only the data
      // source name, and declining throws so that show() opens nothing.
      if(attr == null) {
         attr = initDomain();

         if(attr == null) {
            throw new IllegalStateException();
         }

         ((BindableElement) this.element).setBindingAttr(attr);
      }

      // Kept so the domain button can tick the matching menu entry when the left panel is built.
      domain = attr.getDataSource();
      // catalog is a field declared at the end of the class, but field initializers run before
      // this constructor body, so it is already set here; the same holds for the listener fields
      // that initComponents registers.
      controller = new OlapModelController(
         attr, info, catalog, base, null);
      rendererController = new OlapRenderController();

      initComponents();
      // A null operation just runs populate(true) through the worker, which prompts for variables
      // and renders the first preview.
      runOperation(null);
   }

   /**
    * Returns a binding holding only the chosen data source. It returns null when the selection
    * dialog returns null or an empty name, or when any exception is thrown (which is logged).
    */
   private CubeBindingAttr initDomain() {
      CubeBindingAttr rc = null;

      try {
         String name = DomainSelectDialog.show(
            null, XFactory.getRepository(), Catalog.getCatalog());

         if(name != null && name.length() > 0) {
            rc = new CubeBindingAttr();
            rc.setDataSource(name);
         }
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
      }

      return rc;
   }

   private void initComponents() {
      // setup dialog attributes
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setTitle(catalog.getString("OLAP Analysis"));

      // construct panel(s)
      getContentPane().add("North", initTopPanel());
      getContentPane().add("Center", initCenterPanel());
      getContentPane().add("South", initBottomPanel());
   }

   /**
    * Fixed at 800 by 600 regardless of content.
    */
   public Dimension getPreferredSize() { return new Dimension(800, 600); }

   /**
    * The toolbar takes grid column 0, the "Filters:" label column 1 and the filter pane column 2;
    * each change in the filter pane reaches drillAcross through filterListener.
    */
   private Component initTopPanel() {
      topPanel = new javax.swing.JPanel();
      topPanel.setPreferredSize(new java.awt.Dimension(600, 35));
      filterLabel = new javax.swing.JLabel();
      filterPane = new CubeFilterPane();
      filterPane.setPropertyChangeListener(filterListener);
      mainToolbar = new javax.swing.JToolBar();
      chartStyleButton = new ChartStyleButton();
      swapHeadersButton = new javax.swing.JButton();
      optionsButton = new javax.swing.JButton();

      topPanel.setLayout(new java.awt.GridBagLayout());

      mainToolbar.setFloatable(false);
      
      // chart style button
      chartStyleButton.setIcon(new ImageIcon(
         getClass().getResource(imgdir + "chart_type.gif")));
      chartStyleButton.setToolTipText(catalog.getString("Chart Style"));
      chartStyleButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            selectChartStyle();
         }
      });
      mainToolbar.add(chartStyleButton);

      // swap headers button
      swapHeadersButton.setIcon(new ImageIcon(
         getClass().getResource(imgdir + "swap-row-header.gif")));
      swapHeadersButton.setToolTipText(
         catalog.getString("Swap Row/Column Headers"));
      swapHeadersButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            swapHeaders();
         }
      });
      mainToolbar.add(swapHeadersButton);

      // options button
      optionsButton.setIcon(new ImageIcon(
         getClass().getResource(imgdir + "total.gif")));
      optionsButton.setToolTipText(catalog.getString("Options"));
      optionsButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            changeOptions();
         }
      });
      mainToolbar.add(optionsButton);

      java.awt.GridBagConstraints gridBagConstraints = 
         new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
      topPanel.add(mainToolbar, gridBagConstraints);

      filterLabel.setText(catalog.getString("Filters") + ":");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = 
         java.awt.GridBagConstraints.EAST;
      gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
      topPanel.add(filterLabel, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = 
         java.awt.GridBagConstraints.EAST;
      // Only the filter pane has weight, so it takes all spare width while the toolbar keeps its
      // natural size.
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
      topPanel.add(filterPane, gridBagConstraints);

      return topPanel;
   }

   private Component initCenterPanel() {
      splitter = new javax.swing.JSplitPane();

      // The tree panel starts 200 pixels wide; the preview gets the rest.
      splitter.setDividerLocation(200);
      splitter.setLeftComponent(initLeftPanel());
      splitter.setRightComponent(initRightPanel());

      return splitter;
   }

   /**
    * Builds the tree toolbar and the cube tree. Which toolbar buttons are usable is decided by
    * setEnabled, which reruns on every tree selection change.
    */
   private Component initLeftPanel() {
      leftPanel = new javax.swing.JPanel();
      treeToolbar = new javax.swing.JToolBar();
      domainButton = new DomainButton();
      domainButton.setSelectedDomain(domain);
      addDerivedMeasureButton = new javax.swing.JButton();
      editDerivedMeasureButton = new javax.swing.JButton();
      deleteDerivedMeasureButton = new javax.swing.JButton();
      editConditionsButton = new javax.swing.JButton();
      clearConditionsButton = new javax.swing.JButton();
      refreshParametersButton = new javax.swing.JButton();
      treeScroll = new javax.swing.JScrollPane();
      cubeTree = new CubeTree();

      leftPanel.setLayout(new java.awt.BorderLayout());

      treeToolbar.setFloatable(false);

      // database button
      domainButton.setToolTipText(catalog.getString("Select Domain"));
      treeToolbar.add(domainButton);
      treeToolbar.addSeparator();

      // add derived measure button
      addDerivedMeasureButton.setIcon(new ImageIcon(
         getClass().getResource(imgdir + "dmeasure.gif")));
      addDerivedMeasureButton.setToolTipText(
         catalog.getString("Create Derived Measure"));
      addDerivedMeasureButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            addDerivedMeasure();
         }
      });
      treeToolbar.add(addDerivedMeasureButton);

      // edit derived measure button
      editDerivedMeasureButton.setIcon(new ImageIcon(
         getClass().getResource(imgdir + "edit_dmeasure.gif")));
      editDerivedMeasureButton.setToolTipText(
         catalog.getString("Edit Derived Measure"));
      editDerivedMeasureButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            editDerivedMeasure();
         }
      });
      treeToolbar.add(editDerivedMeasureButton);

      // delete derived measure button
      deleteDerivedMeasureButton.setIcon(new ImageIcon(
         getClass().getResource(imgdir + "delete_dmeasure.gif")));
      deleteDerivedMeasureButton.setToolTipText(
         catalog.getString("Delete Derived Measure"));
      deleteDerivedMeasureButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            deleteDerivedMeasure();
         }
      });
      treeToolbar.add(deleteDerivedMeasureButton);
      treeToolbar.addSeparator();

      // edit measure conditions button
      editConditionsButton.setIcon(new ImageIcon(
         getClass().getResource(imgdir + "mfilter.gif")));
      editConditionsButton.setToolTipText(
         catalog.getString("Edit Measure Conditions"));
      editConditionsButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            editMeasureConditions();
         }
      });
      treeToolbar.add(editConditionsButton);

      // clear measure conditions button
      clearConditionsButton.setIcon(new ImageIcon(
         getClass().getResource(imgdir + "delete_mfilter.gif")));
      clearConditionsButton.setToolTipText(
         catalog.getString("Clear Measure Conditions"));
      clearConditionsButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            clearMeasureConditions();
         }
      });
      treeToolbar.add(clearConditionsButton);

      // refresh parameters button
      refreshParametersButton.setIcon(new ImageIcon(getClass().getResource(
         "/fendato/report/design/images/refresh.gif")));
      refreshParametersButton.setToolTipText(
         catalog.getString("Refresh Parameters"));
      refreshParametersButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            refreshParameters();
         }
      });
      treeToolbar.add(refreshParametersButton);

      leftPanel.add("North", treeToolbar);

      // cube tree
      cubeTree.setSeparator('^');
      // Node paths are joined with '^', the same separator addTreeNode uses to build them, and
      // siblings are ordered by CubeComparator so dimensions come first.
      cubeTree.setComparator(new CubeComparator());
      cubeTree.getSelectionModel().setSelectionMode(
         TreeSelectionModel.SINGLE_TREE_SELECTION);
      cubeTree.setSorting(1);
      cubeTree.setEditable(false);
      cubeTree.setInvokesStopCellEditing(true);
      // set drag & drop listeners
      cubeTree.enableDnD(dragListener, dropListener);
      // Button states depend on the kind of node selected, so they are recomputed on each
      // selection change.
      cubeTree.addTreeSelectionListener(new TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent e) {
            setEnabled();
         }
      });
      // register tooltip to allow it to be displayed
      javax.swing.ToolTipManager.sharedInstance().registerComponent(cubeTree);
      treeScroll.setViewportView(cubeTree);
      leftPanel.add("Center", treeScroll);

      return leftPanel;
   }

   private Component initRightPanel() {
      previewScroll = new JScrollPane();
      previewPane = new CubePreviewPane();
      // Header, measure, drill, sort, total and format actions performed on the preview arrive at
      // cubeListener, which turns each into controller calls.
      previewPane.setCubeActionListener(cubeListener);
      previewPane.setPreferredSize(new java.awt.Dimension(600, 400));
      previewScroll.setViewportView(previewPane);

      return previewScroll;
   }

   private Component initBottomPanel() {
      bottomPanel = new JPanel();
      bottomPanel.setLayout(new java.awt.BorderLayout());
      bottomPanel.add("Center", initCmdPanel());
      bottomPanel.add("South", initStatusPanel());

      return bottomPanel;
   }

   /**
    * OK saves into the original element, Cancel disposes and interrupts any running worker, and
    * Reset restores the binding from the original.
    */
   private Component initCmdPanel() {
      cmdPanel = new CommandPanel();
      okButton = new JButton();
      cancelButton = new JButton();
      resetButton = new JButton();

      okButton.setText(catalog.getString("OK"));
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            saveBinding(e);
         }
      });
      cmdPanel.add(okButton);

      cancelButton.setText(catalog.getString("Cancel"));
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            closeDialog(e);
         }
      });
      cmdPanel.add(cancelButton);

      resetButton.setText(catalog.getString("Reset"));
      resetButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            resetBinding();
         }
      });
      cmdPanel.add(resetButton);

      return cmdPanel;
   }

   private Component initStatusPanel() {
      statusPanel = new JPanel();
      statusLabel = new JLabel();
      // The 0 to 100 range is never advanced: runOperation switches the bar to indeterminate mode
      // while working and hides it when done.
      statusProgress = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);

      statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
      statusLabel.setText(catalog.getString("Ready"));
      statusPanel.add(statusLabel);
      statusPanel.add(statusProgress);

      JPanel status = new JPanel(new BorderLayout());

      status.add("North", new JSeparator(JSeparator.HORIZONTAL));
      status.add("Center", statusPanel);

      return status;
   }

   private void refresh() { refresh(true); }

   /**
    * Runs populate on the calling thread rather than on a worker, marking the dialog busy before
    * and ready afterwards.
    */
   private void refresh(boolean refresh) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      executing = true;
      previewPane.setExecuting(true);
      previewPane.repaint();
      statusLabel.setText(catalog.getString("Executing query"));
      setEnabled();

      populate(true);

      executing = false;
      previewPane.setExecuting(false);
      statusLabel.setText(catalog.getString("Ready"));

      validate();
      setEnabled();
      repaint();
      setCursor(Cursor.getDefaultCursor());
   }

   private void setEnabled() {
      resetButton.setEnabled(!executing);
      domainButton.setEnabled(!executing);

      // OK, chart style and options need a preview the controller reports as valid; before the
      // first populate bindingState is null and they stay disabled.
      boolean valid = bindingState != null && bindingState.isPreviewValid();

      okButton.setEnabled(!executing && valid);
      chartStyleButton.setEnabled(!executing && valid);
      optionsButton.setEnabled(!executing && valid);

      boolean isCubeSet = bindingState == null ? 
         false : bindingState.isCubeSet();

      addDerivedMeasureButton.setEnabled(!executing && isCubeSet);
      // Adding a derived measure needs a cube; swapping also needs at least one row or column
      // header. The null branch yields true, so its negation keeps the button disabled.
      swapHeadersButton.setEnabled(!executing && isCubeSet &&
         !(bindingState == null ? true : 
           (!bindingState.getRowHeaders().hasMoreElements() && 
            !bindingState.getColumnHeaders().hasMoreElements())));

      // Edit and delete apply only to an enabled derived measure node and condition editing to an
      // enabled measure node; clearing also requires that the measure already has conditions.
      STree.Node node = cubeTree.getSelectedNode();
      boolean vb = false;
      Object data = null;

      if(node != null) {
         vb = node.isEnabled();
         data = node.getUserData();
      }

      editDerivedMeasureButton.setEnabled(!executing && vb && 
         data instanceof DerivedMeasureRef);
      deleteDerivedMeasureButton.setEnabled(!executing && vb && 
         data instanceof DerivedMeasureRef);
      editConditionsButton.setEnabled(!executing && vb && 
         data instanceof MeasureRef);
      clearConditionsButton.setEnabled(!executing && vb && 
         data instanceof MeasureRef && bindingState.getMeasureConditions(
            (MeasureRef) data) != null);
   }

   /**
    * Lists repository data sources whose domain has at least one cube, in repository order; a
    * source without a domain is skipped. Repository exceptions reach the caller, and DomainButton
    * logs them.
    */
   private static String[] getOlapDataSources() throws Exception {
      XRepository rep = XFactory.getRepository();
      String[] sources = rep.getDataSourceNames();
      ArrayList arr = new ArrayList();

      for(int i = 0; i < sources.length; i++) {
         XDomain domain = rep.getDomain(sources[i]);

         if(domain != null && domain.getCubes().hasMoreElements()) {
            arr.add(sources[i]);
         }
      }

      String[] rc = new String[arr.size()];
      arr.toArray(rc);
      return rc;
   }
    
   /**
    * Populates the components.
    */
   private boolean populate() {
      return populate(true);
   }

   /**
    * Syncs the filter pane, tree and preview with bindingState, fetching it from the controller if
    * still null. With firstTime true it also prompts for cube variables the controller does not
    * hold yet; with false it reuses previousVars without prompting. On an exception while
    * firstTime is still true, the controller's last change is undone and populate(false) renders
    * the earlier state, so a failing operation rolls back. Every path returns true.
    */
   private boolean populate(boolean firstTime) {
      boolean result = true;

      try {
         if(bindingState == null) {
            bindingState = controller.getBindingState();
         }

         // Filters are redrawn when they changed and also whenever any filter exists, so a
         // non-empty filter pane is rebuilt on every pass.
         if(bindingState.isFiltersChanged() || 
            !Collections.list(bindingState.getFilters()).isEmpty()) 
         {
            populateFilterPane();
         }

         // The tree is rebuilt only when the state reports a change, so expansion and selection
         // otherwise stay as they are.
         if(bindingState.isTreeChanged()) {
            populateTree();
         }

         VariableTable vars = null, vars2 = null;
         // At 1 the renderer is updated at the end; it drops to 0 only when variables were
         // prompted and the table is still empty after defaults are filled in.
         int reset = 1;

         if(firstTime) {
            // prompt user if necessary
            ArrayList arr = getPromptVariables(
               controller.getModel().getAllVariables(),
               controller.getUserVariables());

            // Only variables not yet registered with the controller are prompted, so later
            // operations ask only for new ones.
            if(arr.size() > 0) {

               UserVariable[] vs = new UserVariable[arr.size()];
               arr.toArray(vs);
               vars = VariableEntry.show(Common2D.findFrame(this), vs);

               // If the user cancels the prompt or enters nothing, each prompted variable takes
               // the value of its value node, or null when it has none.
               if(vars == null || vars.size() == 0) {
                  vars = new VariableTable();

                  for(int i = 0; i < vs.length; i++) {
                     vars.put(vs[i].getName(), 
                        vs[i].getValueNode() == null ? null : 
                           vs[i].getValueNode().getValue());
                  }
               }

               // Registering them makes getPromptVariables skip them next time, and the resulting
               // table becomes the controller's variable table.
               controller.addUserVariables(arr);
               controller.setVariableTable(vars);
            }

            if(arr.size() > 0) {
               if(vars == null || vars.size() == 0) {
                  reset = 0;
                  result = true;
               }
               else {
                  // Clearing firstTime here means a failure in the renderer update below is only
                  // reported, without the undo and retry in the catch blocks.
                  firstTime = false;
               }
            }

            // When nothing was prompted this is simply the table the controller already holds.
            vars2 = controller.getVariableTable();
         }
         else {
            vars2 = previousVars;
         }

         // previousVars is saved before rendering, so a later populate(false) renders with the
         // same variables even if this update throws.
         if(reset == 1) {
            previousVars = vars2;
            rendererController.updateRenderer(
               controller, previewPane, bindingState, null, vars2);
         }
      }
      catch(OlapMessage ome) {
         GuiTool.showMessageDialog(this, ome.getMessage(), 
            catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);

         // Only a first attempt rolls back: undo returns the state before the last change, and
         // populate(false) renders it with previousVars; a failure there is not retried again.
         if(firstTime) {
            bindingState = controller.undo();
            result = populate(false);
         }
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);

         if(firstTime) {
            bindingState = controller.undo();
            result = populate(false);
         }
      }

      return result;
   }

   /**
    * Returns a clone of vars1 with every entry of vars2 laid over it, so vars2 wins on shared
    * keys: {a=1, b=2} and {b=3} give {a=1, b=3}. If cloning or copying throws, vars2 alone is
    * returned.
    */
   private VariableTable mergeVariableTables(VariableTable vars1, 
      VariableTable vars2) 
   {
      VariableTable vars = null;

      try {
         vars = (VariableTable) vars1.clone();

         for(Enumeration en = vars2.keys(); en.hasMoreElements();) {
            String key = (String) en.nextElement();
            vars.put(key, vars2.get(key));
         }
      }
      catch(Exception e) {
         vars = vars2;
      }

      return vars;
   }

   /**
    * Returns the variables of modelVars that are not in userVars, compared with
    * UserVariable.equals, so variables the controller already holds are not prompted again. With
    * userVars empty all of modelVars is returned. Every element of both enumerations gets its
    * source set. Example: modelVars {A, B, C} and userVars {B} give {A, C}.
    */
   private ArrayList getPromptVariables(Enumeration modelVars, Enumeration userVars) {
      ArrayList allvars = new ArrayList();
      ArrayList heldvars = new ArrayList();

      while(modelVars.hasMoreElements()) {
         UserVariable var = (UserVariable) modelVars.nextElement();
         var.setSource("Cube1 binding");
         allvars.add(var);
      }

      while(userVars.hasMoreElements()) {
         UserVariable var = (UserVariable) userVars.nextElement();
         var.setSource("Cube1 binding");
         heldvars.add(var);
      }

      if(heldvars.size() == 0) {
         return allvars;
      }

      for(int i = 0; i < heldvars.size(); i++) {
         UserVariable uv = (UserVariable) heldvars.get(i);

         if(!allvars.contains(uv)) {
            heldvars.remove(uv);
         }
      }

      ArrayList vars = new ArrayList();

      for(int i = 0; i < allvars.size(); i++) {
         UserVariable uv = (UserVariable) allvars.get(i);

         if(!heldvars.contains(uv)) {
            vars.add(uv);
         }
      }

      return vars;
   }

   /**
    * Populates the top filters panel.
    */
   private void populateFilterPane() {
      // Filters are rebuilt from scratch in the order the state enumerates them.
      filterPane.removeAllFilters();

      for(Enumeration e = bindingState.getFilters(); e.hasMoreElements();) {
         filterPane.addFilter((DimensionFilter) e.nextElement());
      }
   }
 
   /**
    * Populates the tree with the cube dimensions and measures.
    */
   private void populateTree() {
      // remember collapsed nodes
      ArrayList collapsedNodes = new ArrayList();

      // Only children of the root's first child are remembered, and by path string, since
      // removeAll discards the nodes themselves.
      if(cubeTree.getRoot().getChildCount() > 0) {
         for(Enumeration e = cubeTree.getRoot().getChild(0).children();
            e.hasMoreElements();) {
            STree.Node node = (STree.Node) e.nextElement();

            if(cubeTree.isCollapsed(node.getTreePath())) {
               collapsedNodes.add(node.getPath());
            }
         }
      }

      cubeTree.removeAll();

      // A null tree leaves the cube tree empty.
      OlapTreeNode root = bindingState.getTree();

      if(root != null) {
         addTreeNode(root, null);
      }

      // Sorting happens once, after every node has been added, using the tree's comparator.
      cubeTree.getRoot().sort(cubeTree.getSorting());
      cubeTree.expandAll();
      // The root's first child is forced open so the top-level branch stays expanded.
      if(cubeTree.getRoot().getChildCount() > 0) {
         cubeTree.setForceExpanded(cubeTree.getRoot().getChild(0).getPath(), true);
      }

      // restore collapsed nodes
      for(int i = 0; i < collapsedNodes.size(); i++) {
         // A saved path matches a rebuilt node when its labels are unchanged, because paths are
         // rebuilt from the same labels.
         cubeTree.collapse((String) collapsedNodes.get(i));
      }

      // collapse disabled nodes
      if(cubeTree.getRoot().getChildCount() > 0) {
         // Disabled top-level branches end up collapsed even if they were open before.
         for(Enumeration e = cubeTree.getRoot().getChild(0).children(); 
            e.hasMoreElements();) 
         {
            STree.Node node = (STree.Node) e.nextElement();

            if(!node.isEnabled() && !cubeTree.isCollapsed(node.getTreePath())) {
               cubeTree.collapse(node.getPath());
            }
         }
      }
   }

   /**
    * Adds olapnode and its subtree under path, joining labels with '^': a node "Year" under
    * "Sales^Time" gets the path "Sales^Time^Year", and a null path makes the label itself the
    * path. The node keeps its DataRef as user data, which setEnabled, the drag listener and the
    * toolbar actions read back.
    */
   private void addTreeNode(OlapTreeNode olapnode, String path) {
      String npath = (path != null ? path + "^" : "") + olapnode.getLabel();
      STree.Node node = cubeTree.add(npath);

      DataRef data = olapnode.getData();
      node.setUserData(data);
      node.setToolTipText(olapnode.getTooltip());
      cubeTree.setEditable(npath, false);
      node.setEnabled(olapnode.isEnabled());

      // Bold marks a dimension or measure already used in the binding.
      if(data != null && data instanceof DimensionRef) {
         node.setBold(bindingState.isDimensionSelected((DimensionRef) data));
      }
      else if(data != null && data instanceof MeasureRef) {
         node.setBold(bindingState.isMeasureSelected((MeasureRef) data));
      }

      // Icons are class-path resources; a null or empty icon path sets no icon.
      ImageIcon icon = olapnode.getIcon() != null && 
         olapnode.getIcon().length() > 0 ? new ImageIcon(getClass().
            getResource(olapnode.getIcon())) : null;

      if(icon != null) {
         cubeTree.setIcon(npath, icon);
      }

      for(Enumeration e = olapnode.getChildren(); e.hasMoreElements();) {
         addTreeNode((OlapTreeNode) e.nextElement(), npath);
      }
   }

   /**
    * Resets the form.
    */
   private void resetBinding() {
      // Runs on the worker: the original is cloned afresh and a missing binding is replaced by an
      // empty CubeBindingAttr. The controller gets the new model and info with its variable table
      // and user variables cleared, so the following populate(true) prompts for variables again.
      runOperation(new Runnable() {
         public void run() {
            element = (CubeElement) originalElement.clone();

            CubeBindingAttr attr = (CubeBindingAttr)
               ((CubeElementDef) element).getBindingAttr();

            if(attr == null) {
               attr = new CubeBindingAttr();
            }

            CubeElementInfo info = 
               ((CubeElementDef) element).getElementInfo();

            ((CubeElementDef) element).setBindingAttr(attr);

            controller.setModel(attr);
            controller.setInfo(info);
            controller.setVariableTable(null);
            controller.setUserVariables(new ArrayList());
            bindingState = controller.getBindingState();
            domain = attr.getDataSource();
            // This runs on the worker, so the domain menu is updated later on the event thread,
            // using a final copy of the name.
            final String selected = domain;
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  domainButton.setSelectedDomain(selected);
               }
            });
         }
      });
   }

   /**
    * Cancels the form.
    */
   private void closeDialog(ActionEvent evt) {
      // A running worker is interrupted so it does not outlive the dialog; evt is null when
      // runOperation closes the dialog.
      if(executing && executeThread != null && executeThread.isAlive()) {
         executeThread.interrupt();
      }

      dispose();
   }

   /**
    * Saves the binding to the original element.
    */
   private void saveBinding(ActionEvent evt) {
      // Display type 2 is the chart view (as noted below) and any other value the table view; the
      // original takes the working element's type first.
      int dtype = controller.getInfo().getDisplayType();

      originalElement.setDisplayType(dtype);

      // 2 is the chart display type
      if(dtype == 2) {
         // For a chart, the chart and its descriptor are copied from the working clone's chart
         // element, and the original's table element loses its binding. Otherwise the chart
         // element loses its binding and the table element takes the controller's table format.
         ChartElementDef cel = (ChartElementDef) 
            (element.getChartElement());
         ChartElementDef cel2 = (ChartElementDef)
            (originalElement.getChartElement());
         cel2.setChart(cel.getChart());
         cel2.setChartDescriptor(cel.getChartDescriptor());
         // do not save table binding info
         ((TableElementDef) originalElement.getTableElement()).
            getElementInfo().setBindingAttr(null);
      }
      else {
         // do not save chart binding info
         ((ChartElementDef) originalElement.getChartElement()).
            getElementInfo().setBindingAttr(null);
         // save table cell styles to original
         ((TableElementDef) originalElement.getTableElement()).
            getElementInfo().setFormatAttr(
            controller.getInfo().
            getTableInfo().getFormatAttr());
      }
 
      ((BindableElement) originalElement).setBindingAttr(controller.getModel());

      // update any changes to the user variables, if necessary
      TableElementDef tel = (TableElementDef) originalElement.getTableElement();
      // The controller's variable table, including any values entered at the prompt, becomes the
      // variable table of the report that owns the original's table element.
      VariableTable vt = controller.getVariableTable();
      tel.getReport().setVariableTable(vt);

      // The listener is told only after the original holds the new binding.
      if(actionListener != null) {
         actionListener.actionPerformed(evt);
      }

      dispose();
   }

   /**
    * Clears the condition of the selected measure.
    */
   private void clearMeasureConditions() {
      // The selection is read again inside the worker, so the node selected when the worker runs
      // is the one whose conditions are cleared.
      if(cubeTree.getSelectedNode().getUserData() instanceof MeasureRef) {
         runOperation(new Runnable() {
            public void run() {
               bindingState = controller.clearMeasureConditions(
                  (MeasureRef) cubeTree.getSelectedNode().getUserData());
            }
         });
      }
   }

   /**
    * Refreshes the parameters.
    */
   private void refreshParameters() {
      // After the controller refreshes its parameters, populate(true) prompts for any variables it
      // now lists that are not held yet.
      runOperation(new Runnable() {
         public void run() {
            bindingState = controller.refreshParameters(null);
         }
      });
   }

   /**
    * Launches the measure conditions dialog.
    */
   private void editMeasureConditions() {
      // The conditions dialog runs on the event thread; only a non-null result, which it returns
      // for OK, starts an operation to store the conditions.
      Object data = cubeTree.getSelectedNode().getUserData();

      if(data instanceof MeasureRef) {
         final MeasureRef ref = (MeasureRef) data;
         final ConditionList cl = MeasureConditionsDialog.show(
            this, bindingState, ref, catalog);

         if(cl != null) {
            runOperation(new Runnable() {
               public void run() {
                  bindingState = controller.setMeasureConditions(ref, cl);
               }
            });
         }
      }
   }

   /**
    * Deletes the selected derived measure.
    */
   private void deleteDerivedMeasure() {
      // This check uses the current selection; the worker reads the selection again when it runs.
      Object data = cubeTree.getSelectedNode().getUserData();

      if(data instanceof DerivedMeasureRef) {
         runOperation(new Runnable() {
            public void run() {
               DerivedMeasureRef ref = (DerivedMeasureRef)
                  cubeTree.getSelectedNode().getUserData();

               bindingState = controller.deleteDerivedMeasure(ref);
            }
         });
      }
   }

   /**
    * Edits the selected derived measure.
    */
   private void editDerivedMeasure() {
      Object data = cubeTree.getSelectedNode().getUserData();

      if(data instanceof DerivedMeasureRef) {
         final DerivedMeasureRef currRef = (DerivedMeasureRef) 
            cubeTree.getSelectedNode().getUserData();
         // Candidate inputs leave out any measure whose name equals the edited one, so the measure
         // is not offered as an input to itself.
         Enumeration e = bindingState.getAvailableMeasures();
         Vector vector = new Vector();

         while(e.hasMoreElements()) {
            final MeasureRef ref = (MeasureRef) e.nextElement();

            if(!ref.getName().equals(currRef.getName())) {
               vector.add(ref);
            }
         }

         // The dialog gets a clone, so cancelling leaves the current measure untouched.
         DerivedMeasureDialog dialog = new DerivedMeasureDialog(
            this, (DerivedMeasureRef) currRef.clone(), vector);

         Tool.show(dialog);

         final DerivedMeasureRef ref = dialog.getMeasure();

         if(ref != null) {
            runOperation(new Runnable() {
               public void run() {
                  // The update is keyed by the old name, so a rename in the dialog replaces the
                  // existing measure instead of adding one.
                  bindingState = controller.updateDerivedMeasure(ref, 
                     currRef.getName());
               }
            });
         }
      }
   }

   /**
    * Creates a new derived measure.
    */
   private void addDerivedMeasure() {
      Enumeration e = bindingState.getAvailableMeasures();
      Vector vector = new Vector();

      while(e.hasMoreElements()) {
         vector.add(e.nextElement());
      }

      DerivedMeasureDialog dialog = new DerivedMeasureDialog(
         this, null, vector);

      Tool.show(dialog);

      final DerivedMeasureRef ref = dialog.getMeasure();
      String dimensionNames[] = bindingState.getDimensionsName();
      
      // avoid a measure name that clashes with a dimension name
      if(ref != null && dimensionNames != null) {

         int count = 1;

         // Dimension names are joined as ";A;B;", and a name clashes when ";name;" occurs in that
         // string. On a clash the running count is appended and the name checked again: with
         // dimensions Region and Region1, a measure named Region becomes Region1, still clashes,
         // and becomes Region12. A null name array skips the check.
         StringBuffer tempName = new StringBuffer(";");

         for(int i = 0; i < dimensionNames.length; i++) {
            tempName.append(dimensionNames[i] + ";");
         }

         while(tempName.indexOf(";" + ref.getName() + ";") != -1) { 
            ref.setName(ref.getName() + count);
            count++;
         }

      }

      // Nothing happens when the dialog returns no measure.
      if(ref != null) {
         runOperation(new Runnable() {
            public void run() {
               bindingState = controller.createDerivedMeasure(ref);
            }
         });
      }
   }

   /**
    * Shows the chart style selection window.
    */
   private void selectChartStyle() {
      // The popup window is created on first use and reused afterwards.
      if(win == null) {
         win = new ChartStyleWindow(this);
      }

      // -1 selects the table view entry; in chart display the descriptor's chart style is
      // preselected instead.
      int type = -1;

      if(controller.getInfo().getDisplayType() == 2) {
         type = controller.getInfo().getChartInfo().
            getChartDescriptor().getChartStyle();
      }

      win.setDisplayType(type);
      win.popup();
   }

   /**
    * Sets the chart style, -1 for the table view.
    */
   private void setChartStyle(final int type) {
      // Called on the worker by ChartStyleWindow.updateView. The style is stored on the chart
      // descriptor even for -1, and the display type becomes 1 for the table view or 2 for a
      // chart: -1 gives 1, and any chart style gives 2.
      controller.getInfo().
         getChartInfo().getChartDescriptor().setChartStyle(type);

      controller.getInfo().setDisplayType(
         (type == -1) ? 1 : 2);
   }

   /**
    * Swaps the row and column headers.
    */
   private void swapHeaders() {
      // Enabled only when at least one row or column header exists (see setEnabled).
      runOperation(new Runnable() {
         public void run() {
            bindingState = controller.swapHeaders();
         }
      });
   }

   /**
    * Changes the display options.
    */
   private void changeOptions() {
      // The options dialog writes to the controller and starts its own operation on OK; nothing
      // happens here after it closes.
      OptionsDialog.show(this, controller, bindingState, catalog);
   }

   /**
    * Selects the domain.
    */
   private void selectDomain(final String domain) {
      // The controller switches to the new data source on the worker; the domain field follows,
      // and the menu tick follows on the event thread.
      runOperation(new Runnable() {
         public void run() {
            bindingState = controller.setDataSource(domain);
            CubeAnalysisDialog.this.domain = domain;
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  domainButton.setSelectedDomain(domain);
               }
            });
         }
      });
   }

   /**
    * Shows only the message of ex in an error box; callers on the worker reach it through
    * invokeLater.
    */
   private final void showError(Exception ex) {
      GuiTool.showMessageDialog(this, ex.getMessage(), 
         catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Runs an operation in a seperate thread.
    * @param r the runnable that runs the operation before re-populating
    *  the tree.
    */
   private synchronized void runOperation(final Runnable r) {
      // Busy state is shown on the calling thread before the worker starts, so the tree and
      // preview dim at once. The lock covers only this setup and the start; the worker itself runs
      // outside it.
      executing = true;
      cubeTree.setExecuting(true);
      previewPane.setExecuting(true);
      statusLabel.setText(catalog.getString("Executing query"));
      statusProgress.setVisible(true);
      statusProgress.setIndeterminate(true);
      setEnabled();

      executeThread = new GroupedThread() {
         public void run() {
            // r replaces bindingState first; r may be null, as in the constructor, just to
            // repopulate.
            if(r != null) {
               r.run();
            }

            final boolean[] result = new boolean[1];
            result[0] = false;

            try {
               // populate touches Swing components, so it runs on the event thread, and the worker
               // waits for it to finish before deciding what to do next.
               SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() { 
                     result[0] = populate(true); 
                  }
               });
            }
            catch(Exception e) { 
               ReportLog.print(e, ReportLog.ERROR);
            }

            // Every path in populate returns true, so result stays false only when invokeAndWait
            // throws, for example when closeDialog interrupts the waiting worker; the dialog is
            // then closed.
            if(result[0]) {
               executing = false;
               executeThread = null;
               
               // The busy flag and thread field are cleared on the worker, and the visual reset is
               // handed to the event thread.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     cubeTree.setExecuting(false);
                     previewPane.setExecuting(false);
                     statusProgress.setIndeterminate(false);
                     statusProgress.setVisible(false);
                     statusLabel.setText(catalog.getString("Ready"));

                     validate();
                     setEnabled();
                     repaint();
                  }
               });
            }
            else {
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     closeDialog(null);
                  }
               });
            }
         }
      };

      executeThread.start();
   }
   // Variables declaration
   private javax.swing.JButton addDerivedMeasureButton;
   private javax.swing.JPanel bottomPanel;
   private CommandPanel cmdPanel;
   private javax.swing.JButton cancelButton;
   private javax.swing.JButton clearConditionsButton;
   private javax.swing.JButton refreshParametersButton;
   private CubeTree cubeTree;
   private javax.swing.JButton deleteDerivedMeasureButton;
   private DomainButton domainButton;
   private javax.swing.JButton editConditionsButton;
   private javax.swing.JButton editDerivedMeasureButton;
   private javax.swing.JLabel filterLabel;
   private fendato.report.design.olap.CubeFilterPane filterPane;
   private javax.swing.JPanel leftPanel;
   private javax.swing.JButton okButton;
   private javax.swing.JScrollPane previewScroll;
   private fendato.report.design.olap.CubePreviewPane previewPane;
   private javax.swing.JButton resetButton;
   private javax.swing.JSplitPane splitter;
   private javax.swing.JLabel statusLabel;
   private javax.swing.JPanel statusPanel;
   private javax.swing.JProgressBar statusProgress;
   private javax.swing.JPanel topPanel;
   private javax.swing.JScrollPane treeScroll;
   private javax.swing.JToolBar treeToolbar;
   private javax.swing.JToolBar mainToolbar;

   private ChartStyleButton chartStyleButton;
   private JButton swapHeadersButton;
   private JButton optionsButton;
   // End of variables declaration

   private class DomainButton extends AbstractMenuButton {
      /**
       * Built once at construction; setSelectedDomain only changes which item is ticked.
       */
      private JPopupMenu popup = new JPopupMenu();

      public DomainButton() {
         super();

         try {
            // The menu is built once from the repository when the button is created; a failure is
            // logged and leaves the button with an empty menu.
            final String[] domains = getOlapDataSources();
            popup = new JPopupMenu();

            for(int i = 0; i < domains.length; i++) {
               JCheckBoxMenuItem item = new JCheckBoxMenuItem(domains[i]);
               item.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                     // The item text is the data source name and goes straight to selectDomain.
                     selectDomain(((JMenuItem) evt.getSource()).getText());
                  }
               });
               popup.add(item);
            }
         }
         catch(Exception exc) {
            ReportLog.print(exc, ReportLog.ERROR);
         }

         setIcon(new ImageIcon(getClass().getResource(imgdir + "database.gif")));
      }

      public JPopupMenu getPopupMenu() { return popup; }

      /**
       * Ticks the item whose text equals domain and unticks the rest; a null or unknown domain
       * unticks them all.
       */
      public void setSelectedDomain(String domain) {
         for(int i = 0; i < popup.getComponentCount(); i++) {
            Component c = popup.getComponent(i);

            if(c instanceof JCheckBoxMenuItem) {
               JCheckBoxMenuItem item = (JCheckBoxMenuItem) c;
               item.setState(item.getText().equals(domain));
            }
         }
      }
   }

   /**
    * Edit measure conditions dialog.
    */
   private static class MeasureConditionsDialog extends JDialog {
      /**
       * Shows the dialog and returns the edited conditions, or null if
       * the dialog was cancelled.
       */
      public static ConditionList show(Dialog parent, 
         OlapBindingState state, MeasureRef ref, Catalog catalog) 
      {
         // The current conditions are cloned so edits in the dialog leave the binding state alone
         // unless they come back through the controller.
         ConditionList cl = state.getMeasureConditions(ref);

         if(cl != null) {
            cl = (ConditionList) cl.clone();
         }

         MeasureConditionsDialog dialog = new MeasureConditionsDialog(
            parent, ref, cl, catalog); 

         Tool.show(dialog);

         // cancelled stays true unless submitForm completes, so Cancel or closing the window
         // yields null.
         if(!dialog.cancelled) {
            return dialog.conditionPane.getConditionList();
         }

         return null;
      }
 
      /**
       * Creates a new measure conditions dialog.
       */
      private MeasureConditionsDialog(Dialog parent, MeasureRef ref, 
                                      ConditionList list, Catalog catalog) 
      {
         super(parent, true);

         // setup dialog attributes
         setTitle(catalog.getString("Edit Measure Conditions"));
         getContentPane().setLayout(new BorderLayout());

         conditionPane = new ConditionPane(false, false);
         // The pane is typed by the measure's type node and validated against a column selection
         // holding only this measure.
         conditionPane.setTypeNode(ref.getTypeNode());
         info = new ColumnSelection();
         info.addAttribute(ref);
         conditionPane.validate(info);
         conditionPane.populate(list);
         conditionPane.setEnabled(true);

         cmdPanel = new CommandPanel();
         okButton = new JButton();
         cancelButton = new JButton();

         okButton.setText(catalog.getString("OK"));
         okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               submitForm();
            }
         });
         cmdPanel.add(okButton);

         cancelButton.setText(catalog.getString("Cancel"));
         cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               cancelForm();
            }
         });
         cmdPanel.add(cancelButton);

         getContentPane().add(conditionPane, BorderLayout.CENTER);
         getContentPane().add(cmdPanel, BorderLayout.SOUTH);
         pack();
      }

      /**
       * Cancels the form.
       */
      private void cancelForm() {
         dispose();
      }

      /**
       * Submits the form.
       */
      private void submitForm() {
         // With unsaved edits in the pane, Yes saves them and keeps the dialog open if saving
         // fails, No submits without them, and Cancel or closing the prompt keeps the dialog open.
         if (conditionPane.isChanged()) {
            int result = GuiTool.showConfirmDialog(this, Catalog.getCatalog()
               .getString("designer.common.design.saveChangesOnCondition"),
               Catalog.getCatalog().getString("Confirm"), JOptionPane.YES_NO_CANCEL_OPTION);
            
            if (result == JOptionPane.YES_OPTION) {
               if (!conditionPane.saveConditionChange()) {
                  return;
               }
            }
            else if(result != JOptionPane.NO_OPTION) {
               return;
            }
         }

         // Only this path marks the dialog as accepted.
         cancelled = false;
         dispose();
      }

      private boolean cancelled = true;
      private ConditionPane conditionPane;
      private ColumnSelection info;
      private CommandPanel cmdPanel;
      private JButton okButton;
      private JButton cancelButton;
   }

   /**
    * ChartStyleButton, a button with a popup chart style window.
    */
   private class ChartStyleButton extends JButton implements Popdownable {
      public ChartStyleButton() {
         super();
      }

      /**
       * Hide the popup element.
       */
      public void popdown() {
         // Hides the chart style window when one has been created.
         if(win != null) {
            win.popdown();
         }
      }
   }

   /**
    * ChartStyleWindow, window to select a chart style or the table view.
    */
   private class ChartStyleWindow extends JWindow implements Popdownable {
      /**
       * Lists the table view first and then each chart type from ChartConfig, so list index i
       * above 0 stands for styles[i - 1].
       */
      public ChartStyleWindow(Window owner) {
         super(owner);

         slist = new JList();
         DefaultListModel model = new DefaultListModel();
         styles = ChartConfig.getChartTypes();

         model.addElement("---Table View---");

         for(int i = 0; i < styles.length; i++) {
            model.addElement(ChartConfig.getDisplayName(styles[i]));
         }

         slist.setModel(model);

         // setup window attributes
         getContentPane().setLayout(new BorderLayout());

         JScrollPane scr = new JScrollPane(slist);
         scr.setPreferredSize(new Dimension(180, 200));

         getContentPane().add(scr, BorderLayout.CENTER);

         // A click applies the selection and hides the window.
         slist.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
               updateView();
               popdown0();
            }
         });

         // Enter hides the window on key press and applies the selection on key release; Escape
         // only hides it.
         slist.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
               if(evt.getKeyCode() == KeyEvent.VK_ENTER) {
                  updateView();
               }
            }

            public void keyPressed(KeyEvent evt) {
               if(evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                  popdown0();
               }
               else if(evt.getKeyCode() == KeyEvent.VK_ENTER) {
                  popdown0();
               }
            }
         });
      }

      /**
       * Sets the current display type, -1 for the table view.
       */
      public void setDisplayType(int dtype) {
         // Only stored; populateView applies it when the window opens.
         this.type = dtype;
      }

      /**
       * Shows/hides the chart style window.
       */
      public void popup() {
         // Toggles, so a second click on the toolbar button closes the window.
         if(isVisible()) {
            popdown0();
         }
         else {
            popup0();
         }
      }

      /**
       * Hide the popup element.
       */
      public void popdown() {
         if(isVisible()) {
            popdown0();
         }
      }

      /**
       * Selects the current display type in the list.
       */
      private void populateView() {
         // Selects index 0 for -1, otherwise the entry of the matching chart type; a type not in
         // styles leaves the selection as it was.
         if(type == -1) {
            slist.setSelectedIndex(0);
         }
         else {
            for(int i = 0; i < styles.length; i++) {
               if(styles[i] == type) {
                  slist.setSelectedIndex(i + 1);
               }
            }
         }
      }

      /**
       * Applies the selected chart style.
       */
      private void updateView() {
         runOperation(new Runnable() {
            public void run() {
               int index = slist.getSelectedIndex();
               // Index 0 maps to -1, the table view, and index 3 to styles[2]; the selection is
               // read when the worker runs.
               setChartStyle(index == 0 ? -1 : styles[index - 1]);
            }
         });
      }

      /**
       * Show the popup element.
       */
      private void popup0() {
         // The window opens just below the chart style button, aligned with its left edge.
         pack();
         Point p = chartStyleButton.getLocationOnScreen();
         Dimension d = chartStyleButton.getSize();
         this.setLocation(p.x, p.y + d.height);
         show();

         // One MouseGrabber is kept for the button and reset on later openings; popdown0 clears
         // it.
         if(grabber == null) {
            grabber = new MouseGrabber(chartStyleButton);
         }
         else {
            grabber.reset();
         }

         populateView();
      }

      /**
       * Hide the popup element.
       */
      private void popdown0() {
         hide();

         if(grabber != null) {
            grabber.clear();
         }
      }

      private JList slist;
      private MouseGrabber grabber;
      private int[] styles;
      /**
       * Display type to preselect, -1 for the table view.
       */
      private int type = -1;
   }

   /**
    * Modal dialog for grand totals, the summarization formula and the percentage direction. Its
    * parent must be a CubeAnalysisDialog, since submitForm casts it to start the refresh.
    */
   private static class OptionsDialog extends JDialog {
      public static void show(Dialog parent, OlapModelController controller,
                              OlapBindingState bindingState, Catalog catalog) 
      {
         Tool.show(new OptionsDialog(parent, controller, bindingState, catalog));
      }

      private OptionsDialog(Dialog parent, OlapModelController controller,
                            OlapBindingState bindingState, Catalog catalog) 
      {
         super(parent, true);
         this.parent = parent;
         this.controller = controller;

         // setup dialog attributes
         getContentPane().setLayout(new BorderLayout());
         panel = new Property2Panel();
         formulaPnl = new FormulaPane(false, true);
         // A checked box means the total is shown, so each box is the inverse of its suppress
         // flag, and submitForm inverts it back.
         rowCB = new JCheckBox(catalog.getString("Row Summarization"),
            !bindingState.isSuppressRowGrandTotal());
         colCB = new JCheckBox(catalog.getString("Column Summarization"),
            !bindingState.isSuppressColumnGrandTotal());
         formulaPnl.setEnabled(true, 0);
         formulaPnl.setFormula(bindingState.getSummarizationFormula());
         formulaPnl.setPreferredSize(new Dimension(180, 25));

         percentDirCB = new JComboBox(percentageDirStrs);
 
         panel.add(catalog.getString("Summarization"), new Object[][] {
            {rowCB, colCB},
            {formulaPnl}
         });
 
         panel.add(catalog.getString("Percentage"), new Object[][] {
            {catalog.getString("Percentage") + ": ", percentDirCB}
         });

         // Directions start at 1 and combo indexes at 0, so direction 1 selects "By columns" and
         // direction 2 selects "By rows".
         percentDirCB.setSelectedIndex(bindingState.getPercentageDirection() - 1);

         cmdPanel = new CommandPanel();
         okButton = new JButton();
         cancelButton = new JButton();

         okButton.setText(catalog.getString("OK"));
         okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               submitForm();
            }
         });
         cmdPanel.add(okButton);

         cancelButton.setText(catalog.getString("Cancel"));
         cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               cancelForm();
            }
         });
         cmdPanel.add(cancelButton);

         setDefaultCloseOperation(javax.swing.
            WindowConstants.DISPOSE_ON_CLOSE);
         setTitle(catalog.getString("Data Options"));
         getContentPane().add(panel, BorderLayout.CENTER);
         getContentPane().add(cmdPanel, BorderLayout.SOUTH);
         pack();
      }

      /**
       * Cancels the form.
       */
      private void cancelForm() {
         dispose();
      }

      /**
       * Submits the form.
       */
      private void submitForm() {
         // Settings are written straight to the controller on the event thread; an operation on
         // the parent then fetches the new binding state and repopulates. Cancel writes nothing.
         controller.setSummarizationFormula(formulaPnl.getFormula());
         controller.setSuppressRowGrandTotal(!rowCB.isSelected());
         controller.setSuppressColumnGrandTotal(!colCB.isSelected());
         controller.setPercentageDirection(percentageDirs[percentDirCB.getSelectedIndex()]);

         ((CubeAnalysisDialog) parent).runOperation(new Runnable() {
            public void run() {
               ((CubeAnalysisDialog) parent).bindingState = controller.getBindingState();
            }
         });

         dispose();
      }

      // percentage directions: by columns, by rows
      static final int[] percentageDirs = new int[] {
         1,
         2
      };

      /**
       * Labels line up by index with percentageDirs.
       */
      static final String[] percentageDirStrs = new String[] {
         Catalog.getCatalog().getString("By columns"),
         Catalog.getCatalog().getString("By rows")
      };

      private OlapModelController controller;
      private FormulaPane formulaPnl;
      private JPanel cmdPanel;
      private JButton okButton;
      private JButton cancelButton;
      private Property2Panel panel;
      private JComboBox rowSums;
      private JComboBox colSums;
      private JCheckBox rowCB;
      private JCheckBox colCB;
      private JComboBox percentDirCB;
      private Dialog parent;
   }

   /**
    * Orders tree siblings with dimension nodes ahead of all others, then by label within each
    * group: dimension "Zone" sorts before measure "Amount", and "Cost" before "Sales". Labels
    * compare with String.compareTo, so case matters.
    */
   private static class CubeComparator implements Comparator {
      public int compare(Object arg1, Object arg2) {
         STree.Node node1 = (STree.Node) arg1;
         STree.Node node2 = (STree.Node) arg2;

         Object o1 = node1.getUserData();
         Object o2 = node2.getUserData();

         if(o1 instanceof DimensionRef && !(o2 instanceof DimensionRef)) {
            return -1;
         }
         else if(!(o1 instanceof DimensionRef) && o2 instanceof DimensionRef) {
            return 1;
         }
         else {
            return node1.getLabel().compareTo(node2.getLabel());
         }
      }
   }

   private static class CubeTree extends STree {
      public CubeTree() {
      }

      /**
       * While executing, the tree and its unselected cells take the look and feel's panel
       * background and a wait cursor; afterwards the tree background and the default cursor
       * return. The cast requires a DefaultTreeCellRenderer.
       */
      public void setExecuting(boolean executing) {
         this.executing = executing;

         UIDefaults defaults = UIManager.getLookAndFeelDefaults();
         Color c;
           
         if(executing) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            c = (Color) defaults.get("Panel.background");
            setBackground(c);
            ((DefaultTreeCellRenderer)getCellRenderer()).setBackgroundNonSelectionColor(c);
         }
         else {
            this.setCursor(Cursor.getDefaultCursor());
            c = (Color) defaults.get("Tree.background");
            setBackground(c);
            ((DefaultTreeCellRenderer)getCellRenderer()).setBackgroundNonSelectionColor(c);
         }

         repaint();
      }

      private boolean executing = false;
   }

   /**
    * A change in the filter pane carries the DimensionFilter as its source and the chosen member
    * as the new string value; both go to drillAcross on the worker.
    */
   private PropertyChangeListener filterListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent pce) {
         runOperation(new Runnable() {
            public void run() {
               bindingState = controller.drillAcross(
                  (DimensionFilter) pce.getSource(), 
                  (String) pce.getNewValue());
            }
         });
      }
   };

   /**
    * Chart style popup, created lazily by selectChartStyle.
    */
   private ChartStyleWindow win;

   /**
    * Class-path folder for this dialog's icons; the refresh icon is loaded from a different
    * folder.
    */
   private static String imgdir = "/fendato/report/design/olap/images/";

   /**
    * Drop target listener for the cube tree.
    */
   DropTargetListener dropListener = new DropTargetListener() {
      // Drags carrying a dimension or measure flavor are accepted as moves; anything else is
      // rejected.
      public void dragEnter(DropTargetDragEvent dtde) {
         if(!dtde.isDataFlavorSupported(DimensionTransferable.dimensionFlavor) 
            && !dtde.isDataFlavorSupported(MeasureTransferable.measureFlavor))
         {
            dtde.rejectDrag();
         }
         else {
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
         }
      }
      public void dragOver(DropTargetDragEvent dtde) {}
      public void dragExit(DropTargetEvent dte) {}
      public void dropActionChanged(DropTargetDragEvent dtde) {}
      // Completes the drop without changing the binding.
      public void drop(DropTargetDropEvent dtde) {
         dtde.getDropTargetContext().dropComplete(true);
      }
   };

   /**
    * Passed to startDrag; reacts to no drag events.
    */
   DragSourceListener dragSourceListener = new DragSourceListener() {
      public void dragDropEnd(DragSourceDropEvent dsde) {}
      public void dragEnter(DragSourceDragEvent dsde) {}
      public void dragOver(DragSourceDragEvent dsde) {}
      public void dragExit(DragSourceEvent dsde) {}
      public void dropActionChanged(DragSourceDragEvent dsde) {}
   };

   DragGestureListener dragListener = new DragGestureListener() {
      public void dragGestureRecognized(DragGestureEvent dge) {
         // A drag starts only when idle and an enabled node is selected whose user data is a
         // dimension or measure; that reference goes into the transferable.
         if(executing || cubeTree.getSelectedNode() == null) {
            return;
         }

         STree.Node node = cubeTree.getSelectedNode();

         if(!node.isEnabled()) {
            return;
         }

         Object data = node.getUserData();

         if(data == null) {
            return;
         }

         Transferable t = null;

         if(data instanceof DimensionRef) {
            t = new DimensionTransferable((DimensionRef) data);
         }
         else if(data instanceof MeasureRef) {
            t = new MeasureTransferable((MeasureRef) data);
         }
         else {
            return;
         }

         dge.getDragSource().startDrag(dge, DragSource.DefaultMoveDrop, 
            t, dragSourceListener);
      }
   };

   /**
    * Handlers for actions performed on the preview pane. Most wrap one controller call in
    * runOperation and store the state it returns; drillThrough runs directly on the event thread
    * and opens a separate previewer.
    */
   private CubeActionListener cubeListener = new CubeActionListener() {
      public void rowHeaderAdded(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               bindingState = controller.addRowHeader(
                  (DimensionRef) evt.getRef(), evt.getCode());
            }
         });
      }

      public void columnHeaderAdded(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               bindingState = controller.addColumnHeader(
                  (DimensionRef) evt.getRef(), evt.getCode());
            }
         });
      }

      public void rowHeaderRemoved(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               bindingState = controller.removeRowHeader(
                  (DimensionRef) evt.getRef());
            }
         });
      }

      public void columnHeaderRemoved(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               bindingState = controller.removeColumnHeader(
                  (DimensionRef) evt.getRef());
            }
         });
      }

      public void measureAdded(CubeActionEvent evt) {
         // A measure already in the binding is refused with a message before any operation starts.
         if(bindingState.isMeasureSelected((MeasureRef) evt.getRef())) {
            GuiTool.showMessageDialog(CubeAnalysisDialog.this, 
               catalog.getString("designer.binding.canAddMeasureOnlyOnce"),
               catalog.getString("Duplicate Measure"),
               JOptionPane.INFORMATION_MESSAGE);

            return;
         }

         runOperation(new Runnable() {
            public void run() {
               // A non-negative code is an insert position; a negative one appends the measure.
               if(evt.getCode() >= 0) {
                  bindingState = controller.insertMeasure(
                     (MeasureRef) evt.getRef(), evt.getCode());
               }
               else {
                  bindingState = controller.addMeasure(
                     (MeasureRef) evt.getRef());
               }
            }
         });
      }

      public void measureMoved(CubeActionEvent evt) {
         // Moves apply only to measures already in the binding and only with a non-negative
         // position; other moves are ignored.
         if(!bindingState.isMeasureSelected((MeasureRef) evt.getRef())) {
            return;
         }

         if(evt.getCode() >= 0) {
            runOperation(new Runnable() {
               public void run() {
                  bindingState = controller.insertMeasure(
                     (MeasureRef) evt.getRef(), evt.getCode());
               }
            });
         }
      }

      public void measureRemoved(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               bindingState = controller.removeMeasure(
                  (MeasureRef) evt.getRef());
            }
         });
      }

      public void drillDown(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               try {
                  // Drilling down requires at least one aggregate in the crosstab; with none, the
                  // message below is shown and the state is left as it was.
                  if(controller.getModel().getCrosstabAttr().
                     getAggregateCount() <= 0) 
                  {
                     throw new InvalidDrillOperationException(
                        catalog.getString("designer.bindingCube.needMeasures"));
                  }

                  // The event value is a Point whose x and y are passed to controller.getData to
                  // fetch the value to drill into.
                  Point value = (Point) evt.getValue();
                  Object dimension = controller.getData(value.x, value.y);

                  bindingState = controller.drillDown(
                     (DimensionRef) evt.getRef(), dimension);
               }
               catch(final InvalidDrillOperationException idoe) {
                  // These handlers run on the worker, so messages are posted to the event thread;
                  // populate still runs afterwards with the unchanged state.
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        GuiTool.showMessageDialog(
                           CubeAnalysisDialog.this,
                           idoe.getMessage(), 
                           catalog.getString("Invalid Dimension"),
                           JOptionPane.INFORMATION_MESSAGE);
                     }
                  });
               }
               catch(final Exception e) {
                  ReportLog.print(e, ReportLog.ERROR);

                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        showError(e);
                     }
                  });
               }
            }
         });
      }

      public void drillUp(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               try {
                  bindingState = controller.drillUp(
                     (DimensionRef) evt.getRef());
               }
               catch(final InvalidDrillOperationException idoe) {
                  // On an invalid drill up, the exception's own text is replaced by a fixed
                  // catalog message.
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        GuiTool.showMessageDialog(
                           CubeAnalysisDialog.this,
                           catalog.getString("designer.bindingCube.cannotDrillUpAny"), 
                           catalog.getString("Invalid Dimension"),
                           JOptionPane.INFORMATION_MESSAGE);
                     }
                  });
               }
               catch(final Exception e) {
                  ReportLog.print(e, ReportLog.ERROR);

                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        showError(e);
                     }
                  });
               }
            }
         });
      }

      public void drillBy(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               // Only the first dimension of the event is used.
               bindingState = controller.drillBy(
                  (DimensionRef) evt.getRef(), evt.getDimensions()[0]);
            }
         });
      }

      public void drillThrough(CubeActionEvent evt) {
         // Runs on the event thread without runOperation and leaves bindingState unchanged. Each
         // dimension's filter arrives as a Point and is replaced by the value controller.getData
         // returns for it, unwrapped when it is a LevelValue; the resulting report opens in a new
         // previewer.
         try {
            DimensionRef[] refs = evt.getDimensions();

            for(int z = 0; z < refs.length; z++) {
               DimensionRef ref = refs[z];
               Point value = (Point) ref.getFilter();
               Object dimension = controller.getData(value.x, value.y);
               ref.setFilter(dimension instanceof LevelValue ?
                  ((LevelValue) dimension).getValue() : dimension);
            }

            ReportSheet rs = controller.drillThrough(
               (MeasureRef) evt.getRef(), refs);
            Previewer viewer = new Previewer(
               catalog.getString("Drill Through"));
            viewer.setExitOnClose(false);
            viewer.print(rs);
            Tool.show(viewer);
         }
         catch(Exception e) {
            // OlapMessage errors are only shown; any other exception is also logged.
            if(!(e instanceof OlapMessage)) {
               ReportLog.print(e, ReportLog.ERROR);
            }

            GuiTool.showMessageDialog(CubeAnalysisDialog.this,
               e.getMessage(), catalog.getString("Error"), 
               JOptionPane.ERROR_MESSAGE);
         }
      }

      public void eightyTwentyApplied(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               bindingState = controller.applyEightyTwenty(
                  (MeasureRef) evt.getRef(), evt.getCode());
            }
         });
      }

      public void sortApplied(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               // The reference is passed uncast, unlike in the other handlers.
               bindingState = controller.sortOn(evt.getRef(), evt.getCode());
            }
         });
      }

      public void percentOfTotalApplied(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               // The event's code and apply flag are passed through unchanged.
               bindingState = controller.setPercentOfTotal(
                  (MeasureRef) evt.getRef(), evt.getCode(), evt.isApply());
            }
         });
      }

      public void measureFormatted(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               // Both the format string and the table data path come from the event.
               bindingState = controller.setMeasureFormat(
                  (MeasureRef) evt.getRef(), (String) evt.getValue(),
                  (TableDataPath) evt.getSecondaryValue());
            }
         });
      }

      public void showRowGroupTotalApplied(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               bindingState = controller.setShowRowGroupTotal(
                  (DimensionRef) evt.getRef(), evt.isApply());
            }
         });
      }

      public void showColumnGroupTotalApplied(CubeActionEvent evt) {
         runOperation(new Runnable() {
            public void run() {
               bindingState = controller.setShowColumnGroupTotal(
                  (DimensionRef) evt.getRef(), evt.isApply());
            }
         });
      }
   };

   /**
    * Declared last but, like every field initializer, run before the constructor body, so the
    * constructor and initComponents can use it.
    */
   private Catalog catalog = Catalog.getCatalog();
}
