/*
 * Swing main window for composing worksheets. The left side holds an asset tree and a search tab;
 * the right side holds one GridPane editor per open worksheet, with a menu bar and toolbar driven
 * by a shared list of AnalyzerAction objects. User gestures become AssetEvent objects passed to
 * fireAssetEvent, which stamps each one with the report id and the current worksheet id and hands
 * it to the WorksheetService. The AssetCommand that comes back, and its sub-commands, then run
 * against the matching open worksheet or against this frame. Open worksheets live in wsContextMap,
 * keyed by management id, and currentWSContext tracks the selected tab; every change to it
 * re-checks the actions and menu items. Team locks on assets are released when a worksheet closes
 * and requested before another one opens in its place.
 */
package fendato.report.design.composition;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetCommand;
import fendato.report.composition.AssetEvent;
import fendato.report.composition.AssetTreeModel;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.WorksheetEngine;
import fendato.report.composition.WorksheetEvent;
import fendato.report.composition.WorksheetService;
import fendato.report.composition.command.CollectVariablesCommand;
import fendato.report.composition.command.DataCommand;
import fendato.report.composition.command.GridCommand;
import fendato.report.composition.command.MessageCommand;
import fendato.report.composition.command.PropertyCommand;
import fendato.report.composition.command.WorksheetCommand;
import fendato.report.composition.event.CloseWorksheetEvent;
import fendato.report.composition.event.OpenWorksheetEvent;
import fendato.report.composition.event.RefreshDateRangeEvent;
import fendato.report.composition.event.RefreshTreeEvent;
import fendato.report.design.MessageDialog;
import fendato.report.design.composition.action.AnalyzerAction;
import fendato.report.design.composition.action.ConsoleAction;
import fendato.report.design.composition.action.CopyWSObjectAction;
import fendato.report.design.composition.action.DeleteObjectAction;
import fendato.report.design.composition.action.IntersectAction;
import fendato.report.design.composition.action.LayoutAction;
import fendato.report.design.composition.action.MergeJoinAction;
import fendato.report.design.composition.action.MinusAction;
import fendato.report.design.composition.action.NameConditionAction;
import fendato.report.design.composition.action.NewConditionAction;
import fendato.report.design.composition.action.NewDateRangeAction;
import fendato.report.design.composition.action.NewEmbeddedTableAction;
import fendato.report.design.composition.action.NewGroupAction;
import fendato.report.design.composition.action.NewVariableAction;
import fendato.report.design.composition.action.NewWorksheetAction;
import fendato.report.design.composition.action.OpenWorksheetAction;
import fendato.report.design.composition.action.PasteWSObjectAction;
import fendato.report.design.composition.action.PreviewAction;
import fendato.report.design.composition.action.RedoAction;
import fendato.report.design.composition.action.ResetVariablesAction;
import fendato.report.design.composition.action.SaveAction;
import fendato.report.design.composition.action.SaveAsAction;
import fendato.report.design.composition.action.UndoAction;
import fendato.report.design.composition.action.UnionAction;
import fendato.report.design.composition.action.WorksheetPropertyAction;
import fendato.report.internal.DesignAssetEngine;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.KeyUtil;
import fendato.report.internal.StyleCore;
import fendato.report.internal.ToolBar;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.internal.AssetUtil;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;
import fendato.util.team.Lock;
import fendato.util.team.LockChangeEvent;
import fendato.util.team.LockChangeListener;
import fendato.util.team.LockRepository;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * ExploratoryAnalyzer is the graphical front end of the report composition
 * engine.  The composition engine maintains a set of worksheets which can be
 * used in designing data reports.
 */
public class ExploratoryAnalyzer extends JFrame implements AnalyzerContext {
   /**
    * Builds the frame in a fixed order. assetListener must exist before initService, because
    * initService attaches it to the service's repository. The service must exist before
    * layoutContent and before the first fireAssetEvent, because fireAssetEvent calls
    * service.process. All widgets and actions used here come from field initializers, which have
    * already run by this point.
    */
   public ExploratoryAnalyzer() {
      super(Catalog.getCatalog().getString("Asset Composer"));
      setIconImage(new ImageIcon(getClass().getResource("/fendato/report/images/ide.gif")).getImage());

      // While something is dragged over the tree, scrolls the viewport one unit increment when the
      // pointer is within 9 pixels of the top or 5 pixels of the bottom. For example, a scroll
      // pane at screen y 100 and a drag at y 105 give yoff 5, which is below 9, so the tree
      // scrolls up.
      assetTree = new AssetTree(this, true) {
         public void dragOver(DragSourceDragEvent dsde) {
            JScrollBar scrollBar = treeSP.getVerticalScrollBar();
            Dimension size = treeSP.getViewport().getSize();
            Point spOff = treeSP.getLocationOnScreen();
            int yoff = dsde.getY() - spOff.y;

            if(yoff < 9) {
               int value = scrollBar.getValue() - scrollBar.getUnitIncrement();

               scrollBar.setValue(value);
               revalidate();
               repaint();
            }
            else if(yoff > size.height - 5) {
               int value = scrollBar.getValue() + scrollBar.getUnitIncrement();

               scrollBar.setValue(value);
               revalidate();
               repaint();
            }
         }
      };
      // Runs when the design asset engine reports a refresh. The rebuild is posted with
      // invokeLater so it runs on the Swing event thread whatever thread notifies. Any failure to
      // post is swallowed.
      assetListener = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent e) {
            try {
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     // need to maintain the tree state, otherwise expanded
                     // nodes will collapsed.
                     RefreshTreeEvent evt = new RefreshTreeEvent(
                        getExpandedNodes(null));
                     fireAssetEvent(evt);
                  }
               });
            }
            catch(Exception ex) {
            }
         }
      };

      initService();

      // Only inside the designer: maps the runtime's command strings to actions. A report that is
      // about to change first closes its report-scope worksheets, and a replaced repository
      // rebuilds the service and closes every worksheet.
      if(runtime != null) {
         rtlistener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               String cmd = e.getActionCommand();

               if("__current_rep_will_change__".equals(cmd)) {
                  closeReport();
               }
               // a new report is loaded, reset the tree.
               else if("__current_rep_changed__".equals(cmd)) {
                  resetReport();
               }
               else if("__data_changed__".equals(cmd)) {
                  RefreshTreeEvent evt = new RefreshTreeEvent(
                     getExpandedNodes(null));
                  fireAssetEvent(evt);
               }
               else if("__repository_changed__".equals(cmd)) {
                  resetService();
               }
            }
         };

         runtime.addActionListener(rtlistener);
      }

      layoutContent();

      // listen to selection changes in the asset tree
      assetTree.addTreeSelectionListener(treeListener);

      // intercept key strokes
      assetTree.addKeyListener(keyListener);

      // Builds the initial tree with no list of expanded nodes to restore.
      fireAssetEvent(new RefreshTreeEvent(null));

      // Repaints both trees whenever an asset lock changes, so lock markers stay current.
      LockRepository repository = LockRepository.Center.getRepository("asset");

      repository.addLockChangeListener(lockChangeListener);
   }
   
   /**
    * Rebuilds the tree without restoring expanded nodes, unlike resetReport, which passes the
    * current expansion along.
    */
   public void refreshTree() {
      fireAssetEvent(new RefreshTreeEvent(null));
   }

   /**
    * Close the opened report.
    */
   private void closeReport() {
      // Copies the keys first because closeWorksheet removes entries from wsContextMap during the
      // loop.
      ArrayList keys = new ArrayList(wsContextMap.keySet());

      for(int i = 0; i < keys.size(); i++) {
         String key = (String) keys.get(i);
         WSContext context = (WSContext) wsContextMap.get(key);

         // only the worksheets in report scope are closed
         if(context.getEntry().getScope() != AssetEntry.REPORT_SCOPE) {
            continue;
         }

         // The tab is selected before the prompt, so the user sees which worksheet the question is
         // about.
         GridPane pane = (GridPane) getWSContext(key);
         tabPane.setSelectedComponent(pane);

         // Preview panes and unchanged panes close with no prompt.
         if(!pane.isPreviewPane() && pane.isChanged()) {
            int result = GuiTool.showConfirmDialog(this,
               catalog.getString("common.saveUnsavedChanges"),
               catalog.getString("Confirm"),
               JOptionPane.YES_NO_OPTION);

            // On yes, the selected pane is saved through a SaveAction and this loop does not call
            // closeWorksheet itself. A dialog dismissed without yes or no leaves the pane open.
            if(result == JOptionPane.YES_OPTION) {
               new SaveAction(this, true, false).actionPerformed(
                  new ActionEvent(this, 0, ""));
            }
            else if (result == JOptionPane.NO_OPTION) {
               closeWorksheet(key, null);
            }
         }
         else {
            closeWorksheet(key, null);
         }
      }
   }

   /**
    * Reset the report.
    */
   private void resetReport() {
      // expand the original expanded nodes; the user may not want the tree to
      // be fully-expanded.
      fireAssetEvent(new RefreshTreeEvent(getExpandedNodes(null)));
   }

   /**
    * Initialize the worksheet service for the report analyzer.
    */
   private void initService() {
      // Detaches the listener from the previous service's repository first. Without this, the
      // replaced repository would keep the listener, and repeated calls from resetService or
      // configureAction could register it twice.
      if(service != null &&
         service.getAssetRepository() instanceof DesignAssetEngine)
      {
         ((DesignAssetEngine) service.getAssetRepository()).
            removeRefreshedListener(assetListener);
      }

      // Fetched fresh on each call rather than read from the runtime field, which shadows it here.
      DesignRuntime runtime = DesignRuntime.getRuntime();

      if(runtime == null) {
         // Standalone mode: a new DesignAssetEngine becomes the global asset repository, and a
         // WorksheetEngine over it is used in non-server mode.
         DesignAssetEngine engine = new DesignAssetEngine(null);
         AssetUtil.setAssetRepository(true, engine);

         try {
            WorksheetEngine wengine = new WorksheetEngine(engine);
            wengine.setServer(false);
            service = wengine;
         }
         catch(RemoteException exc) {
            // On failure the error is logged and service keeps whatever value it had, which is
            // null on the first call.
            ReportLog.print(exc, ReportLog.ERROR);
         }
      }

      // if in the designer, use the worksheet service of the design runtime
      if(runtime != null) {
         // Only this branch attaches assetListener, and only when the runtime's repository is a
         // DesignAssetEngine; a standalone engine never gets it.
         service = runtime.getWorksheetService();

         if(service != null &&
            service.getAssetRepository() instanceof DesignAssetEngine)
         {
            ((DesignAssetEngine) service.getAssetRepository()).
               addRefreshedListener(assetListener);
         }
      }
   }

   /**
    * Reset the worksheet service and the asset tree.  This method is invoked
    * when the repository is replaced.
    */
   private void resetService() {
      // Installs the new service first, then disposes and removes every open pane with no save
      // prompt, unlike closeReport.
      initService();

      ArrayList keys = new ArrayList(wsContextMap.keySet());
      boolean reset = false;

      for(int i = 0; i < keys.size(); i++) {
         String key = (String) keys.get(i);
         GridPane pane = (GridPane) wsContextMap.get(key);
         pane.dispose();

         // The tab index is read before the tab is removed, because the pane's position is needed
         // to remove it.
         int ind = tabPane.indexOfComponent(pane);
         wsContextMap.remove(key);
         tabPane.removeTabAt(ind);
         reset = true;
      }

      // All tabs are gone at this point, so getSelectedComponent returns null and the current
      // context is cleared.
      setCurrentWSContext((GridPane) tabPane.getSelectedComponent());
      setAnalyzerTitle(); // update title infomation

      // Update the asset tree.
      RefreshTreeEvent evt = new RefreshTreeEvent(getExpandedNodes(null));
      fireAssetEvent(evt);

      // The warning appears only if at least one worksheet was open. Level 4 passes the default
      // messageLevel of 1.
      if(reset) {
         showMessage(catalog.getString("common.composition.repChanged"), 4);
      }
   }

   private void layoutContent() {
      // Tabs sit at the bottom. wsCloseListener becomes the handler for closing a worksheet tab,
      // and the tab pane is a focus cycle root, so focus traversal stays within it.
      tabPane.setTabPlacement(SwingConstants.BOTTOM);
      tabPane.addChangeListener(tabChangeListener);
      tabPane.addCloseListener(wsCloseListener);
      tabPane.setFocusCycleRoot(true);

      JPanel pnl = new JPanel();
      pnl.setLayout(new BorderLayout());

      // The split pane puts the tree tabs on the left and the worksheet tabs on the right. Its
      // divider starts at 200 pixels and can later be moved by a dividerLocation property command.
      contentPnl = new JSplitPane();
      contentPnl.setOneTouchExpandable(true);

      treeSP = new JScrollPane(assetTree);

      // The Data/Search tab strip does not take keyboard focus. The Search tab's selection is what
      // getSelectionPath reads while that tab is active.
      treePane.setFocusable(false);
      treePane.addTab(catalog.getString("Data"), new ImageIcon(treeIcon),
         treeSP);
      treePane.addTab(catalog.getString("Search"), new ImageIcon(
         searchIcon), searchPane);

      contentPnl.setLeftComponent(treePane);
      contentPnl.setRightComponent(tabPane);

      JPanel toolbar = new JPanel();
      toolbar.setLayout(new BorderLayout());
      // Menu bar and toolbar share one north panel, menu on top.
      toolbar.add(createMenubar(), BorderLayout.NORTH);
      toolbar.add(createToolbar(), BorderLayout.CENTER);

      pnl.add(toolbar, BorderLayout.NORTH);
      pnl.add(contentPnl, BorderLayout.CENTER);
      getContentPane().add(pnl);
      contentPnl.setDividerLocation(200);
   }

   /*
    * create the menubar
    */
   private JMenuBar createMenubar() {
      // A local catalog that shadows the field; both come from Catalog.getCatalog().
      Catalog catalog = Catalog.getCatalog();

      JMenuBar menuBar = new JMenuBar();

      JMenu fileMenu = new JMenu(catalog.getString("File"));
      fileMenu.add(newItem);
      fileMenu.add(openItem);
      fileMenu.add(closeItem);
      fileMenu.add(new JSeparator());
      fileMenu.add(saveItem);
      fileMenu.add(saveAsItem);
      fileMenu.add(new JSeparator());
      fileMenu.add(deleteItem);
      fileMenu.add(previewItem);

      // The Configure item exists only when launched through main. main sets isMain before
      // constructing the frame, and the constructor is where this menu is built.
      if(isMain) {
         fileMenu.add(new JSeparator());
         fileMenu.add(configureItem);
         configureItem.setMnemonic('f');
      }

      fileMenu.add(new JSeparator());
      fileMenu.add(exitItem);

      fileMenu.setMnemonic('F');
      newItem.setMnemonic('N');
      openItem.setMnemonic('O');
      closeItem.setMnemonic('C');
      saveItem.setMnemonic('S');
      saveAsItem.setMnemonic('A');
      deleteItem.setMnemonic('D');
      previewItem.setMnemonic('P');
      exitItem.setMnemonic('x');

      // These accelerators overlap the keyboard bindings that createToolbar registers on its
      // buttons for Ctrl+N, Ctrl+S, Ctrl+Z and Ctrl+Y. Ctrl+W is also caught by keyListener on the
      // tree and the worksheet panes.
      newItem.setAccelerator(
         KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
      openItem.setAccelerator(
         KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
      closeItem.setAccelerator(
         KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
      saveItem.setAccelerator(
         KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
      exitItem.setAccelerator(
         KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));

      menuBar.add(fileMenu);

      JMenu editMenu = new JMenu(catalog.getString("Edit"));
      editMenu.add(copyItem);
      editMenu.add(pasteItem);
      editMenu.add(new JSeparator());
      editMenu.add(undoItem);
      editMenu.add(redoItem);
      editMenu.add(selectAllItem);
      editMenu.add(new JSeparator());
      editMenu.add(nameCondItem);
      editMenu.add(propItem);

      editMenu.setMnemonic('E');
      copyItem.setMnemonic('C');
      pasteItem.setMnemonic('P');
      undoItem.setMnemonic('U');
      redoItem.setMnemonic('R');
      selectAllItem.setMnemonic('A');
      nameCondItem.setMnemonic('N');
      propItem.setMnemonic('P');

      copyItem.setAccelerator(
         KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
      pasteItem.setAccelerator(
         KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
      undoItem.setAccelerator(
         KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
      redoItem.setAccelerator(
         KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK));

      menuBar.add(editMenu);

      JMenu insertMenu = new JMenu(catalog.getString("Insert"));
      insertMenu.add(embeddedItem);
      insertMenu.add(variableItem);
      insertMenu.add(dateRangeItem);
      insertMenu.add(groupingItem);
      insertMenu.add(conditionItem);

      insertMenu.setMnemonic('I');
      embeddedItem.setMnemonic('E');
      variableItem.setMnemonic('V');
      dateRangeItem.setMnemonic('D');
      groupingItem.setMnemonic('G');
      conditionItem.setMnemonic('C');

      menuBar.add(insertMenu);

      JMenu toolsMenu = new JMenu(catalog.getString("Tools"));
      toolsMenu.add(intersectItem);
      toolsMenu.add(unionItem);
      toolsMenu.add(minusItem);
      toolsMenu.add(mergeJoinItem);
      toolsMenu.add(new JSeparator());
      toolsMenu.add(layoutItem);
      toolsMenu.add(consoleItem);

      toolsMenu.setMnemonic('T');
      intersectItem.setMnemonic('I');
      unionItem.setMnemonic('U');
      minusItem.setMnemonic('M');
      mergeJoinItem.setMnemonic('J');
      layoutItem.setMnemonic('L');
      consoleItem.setMnemonic('C');

      menuBar.add(toolsMenu);

      return menuBar;
   }

   /**
    * Builds a plain menu item whose clicks go to the given listener. Its enabled state is not tied
    * to the listener, which is why resetMenu copies each action's state onto its item.
    */
   public static JMenuItem createMenuItem(ActionListener listener,
                                          String label)
   {
      JMenuItem item = new JMenuItem(label);
      item.addActionListener(listener);

      return item;
   }

   /**
    * create toolbar
    */
   private JToolBar createToolbar() {
      // Must run only once: it fills analyzerActions, which resetActions walks, so a second call
      // would register every action twice.
      JToolBar toolbar = new JToolBar();
      toolbar.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
      toolbar.setFloatable(false);

      // register the actions so their enabled state can be updated
      analyzerActions.add(newWorksheetAction);
      analyzerActions.add(openWorksheetAction);
      analyzerActions.add(saveAction);
      analyzerActions.add(saveAsAction);
      analyzerActions.add(previewAction);
      analyzerActions.add(redoAction);
      analyzerActions.add(undoAction);
      analyzerActions.add(newVariableAction);
      analyzerActions.add(newDateRangeAction);
      analyzerActions.add(newGroupAction);
      analyzerActions.add(newConditionAction);
      analyzerActions.add(newEmbeddedTableAction);
      analyzerActions.add(deleteObjectAction);
      analyzerActions.add(nameConditionAction);
      analyzerActions.add(worksheetPropertyAction);
      analyzerActions.add(resetVariablesAction);
      analyzerActions.add(intersectAction);
      analyzerActions.add(unionAction);
      analyzerActions.add(minusAction);
      analyzerActions.add(mergeJoinAction);
      analyzerActions.add(layoutAction);
      analyzerActions.add(consoleAction);

      // WHEN_IN_FOCUSED_WINDOW fires the action for the key stroke whenever the frame is focused,
      // even if the button itself is not.
      JButton btn = newWorksheetAction.createButton();
      btn.registerKeyboardAction(newWorksheetAction,
         KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK),
         JComponent.WHEN_IN_FOCUSED_WINDOW);
      toolbar.add(btn);

      toolbar.add(openWorksheetAction.createButton());

      btn = saveAction.createButton();
      btn.registerKeyboardAction(saveAction,
         KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK),
         JComponent.WHEN_IN_FOCUSED_WINDOW);
      toolbar.add(btn);

      toolbar.add(saveAsAction.createButton());

      btn = previewAction.createButton();
      btn.registerKeyboardAction(previewAction,
                                 KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                                        ActionEvent.CTRL_MASK),
                                 JComponent.WHEN_IN_FOCUSED_WINDOW);
      toolbar.add(btn);

      toolbar.add(new ToolBar.Separator());

      btn = undoAction.createButton();
      btn.registerKeyboardAction(undoAction,
         KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK),
         JComponent.WHEN_IN_FOCUSED_WINDOW);
      toolbar.add(btn);

      btn = redoAction.createButton();
      btn.registerKeyboardAction(redoAction,
         KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK),
         JComponent.WHEN_IN_FOCUSED_WINDOW);
      toolbar.add(btn);

      toolbar.add(deleteObjectAction.createButton());
      toolbar.add(layoutAction.createButton());
      toolbar.add(resetVariablesAction.createButton());

      toolbar.add(new ToolBar.Separator());

      toolbar.add(newVariableAction.createButton());
      toolbar.add(newDateRangeAction.createButton());
      toolbar.add(newGroupAction.createButton());
      toolbar.add(newConditionAction.createButton());
      // A toggle button; its selected state is what isNewEmbeddedTable reports, and
      // clearNewEmbeddedTableState resets it.
      toolbar.add(newEmbeddedTableAction.createToggleButton());
      toolbar.add(nameConditionAction.createButton());

      toolbar.add(new ToolBar.Separator());

      toolbar.add(intersectAction.createButton());
      toolbar.add(unionAction.createButton());
      toolbar.add(minusAction.createButton());
      toolbar.add(mergeJoinAction.createButton());

      toolbar.add(new ToolBar.Separator());

      btn = consoleAction.createButton();
      btn.registerKeyboardAction(consoleAction,
         KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK),
         JComponent.WHEN_IN_FOCUSED_WINDOW);
      toolbar.add(btn);

      // The window's default close does nothing. closeListener routes the close to close(), which
      // prompts for unsaved worksheets and can abandon the exit.
      addWindowListener(closeListener);
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      // Runs after analyzerActions is full, so the first enabled states and menu items match a
      // frame with no open worksheet.
      resetActions();

      return toolbar;
   }

   /**
    * Always asks for the full screen size, which is the size pack gives the frame.
    */
   public Dimension getPreferredSize() {
      return Tool.getToolkit().getScreenSize();
   }

   /**
    * Set the current worksheet context.
    */
   private void setCurrentWSContext(WSContext context) {
      // Every change of current worksheet goes through here, so each action re-checks its enabled
      // state and the menu follows.
      currentWSContext = context;
      resetActions();
   }

   /**
    * Get the worksheet context of the specified management id.
    */
   public WSContext getWSContext(String id) {
      // Returns null for an id that is not open. Callers such as resetGrid and processCommand rely
      // on that to skip closed worksheets.
      return (WSContext) wsContextMap.get(id);
   }

   /**
    * Get the selection path of the tree.
    */
   public TreePath getSelectionPath() {
      // if the search tab is active, get the path from it
      if(treePane.getSelectedComponent() == searchPane) {
         // While the Search tab is active, actions work on the search tree's selection rather than
         // the asset tree's.
         return searchPane.getSelectionPath();
      }
      // else get path from asset tree
      else {
         return assetTree.getSelectionPath();
      }
   }

   /**
    * Get the expanded nodes of the tree.
    */
   public AssetEntry[] getExpandedNodes(AssetEntry selection) {
      // Used before each tree rebuild so the refreshed tree can expand the same entries again.
      return assetTree.getExpandedNodes(selection);
   }

   /**
    * Handles the Close menu item, tab close requests and Ctrl+W. It acts on the selected tab, so
    * callers select the tab first, as close() does. Any pending embedded-table placement is
    * cancelled first.
    */
   ActionListener wsCloseListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         clearNewEmbeddedTableState();
         // close the worksheet pane only if it's not changed or
         // the user confirms the action
         GridPane pane = (GridPane) tabPane.getSelectedComponent();

         // Preview panes and unchanged panes close with no prompt.
         if(!pane.isPreviewPane() && pane.isChanged()) {
            int result = GuiTool.showConfirmDialog(ExploratoryAnalyzer.this,
               catalog.getString("common.saveUnsavedChanges"));

            if(result == JOptionPane.YES_OPTION) {
               SaveAction saveAction =
                  new SaveAction(ExploratoryAnalyzer.this, true, false);
               saveAction.actionPerformed(e);

               // the saving operation could be cancelled
               if(saveAction.isCancel()) {
                  return;
               }
            }
            else if(result == JOptionPane.NO_OPTION) {
               closeWorksheet(pane.getID(), null);
            }
            // if it was cancelled, do nothing
            else {
               return;
            }
         }
         else {
            closeWorksheet(pane.getID(), null);
         }
      }
   };

   /**
    * Close the worksheet of the specified management id.
    */
   public void closeWorksheet(String id, AssetEntry entry) {
            // Tears down the worksheet with this id, which must be open, then opens entry in its
            // place when entry is not null. Without an entry, it reselects a worksheet. The pane
            // is disposed before its tab is removed.
            GridPane pane = (GridPane) wsContextMap.get(id);
            pane.dispose();

            int ind = tabPane.indexOfComponent(pane);

            // The same object as pane, read through the WSContext interface. Its entry is kept for
            // unlocking and for reselection below.
            WSContext context = (WSContext) wsContextMap.get(id);
            AssetEntry centry = context.getEntry();
            wsContextMap.remove(id);
            tabPane.removeTabAt(ind);

            CloseWorksheetEvent evt = new CloseWorksheetEvent();
            evt.setID(id);
            // Tells the service that this id is no longer open.
            fireAssetEvent(evt);

            LockRepository repository = LockRepository.Center
                  .getRepository("asset");

            // Releases the asset lock only if the current user holds it. Preview panes skip this
            // step.
            if(repository != null && !context.isPreviewPane()) {
               Lock lock = repository.getLock("asset", centry.getLockPath());

               if(lock != null && TeamUtil.checkUser(lock)) {
                  repository.unlock(lock);
               }
            }

            // Before opening a replacement entry that supports locking and is not already locked
            // by this user, asks for its lock with this user's address and name. The servant is
            // reset first so no earlier request is resent.
            if(entry != null && CompositionUtil.supportsLock(entry) &&
               !TeamUtil.checkUser("asset", entry.getLockPath()))
            {
               String[] addrUser = TeamUtil.getAddrUser();

               lockServant.reset();
               LockRequest request = new LockRequest("asset",
                  entry.getLockPath(), addrUser[0], addrUser[1], 0L, false);
               lockServant.addLockRequest(request);

               if(TeamUtil.doLock(lockServant, (Component) context, false) !=
                  null)
               {
                  // A non-null result from doLock stops here: the entry is not opened, and the
                  // title and current context are not updated.
                  return;
               }
            }

            // Invoked directly with a null event only to repaint both trees. The listener ignores
            // its event.
            lockChangeListener.lockChanged(null);

            if(entry != null) {
               fireAssetEvent(new OpenWorksheetEvent(entry));
            }
            else {
               boolean b = false;

               // Closing a preview tab returns to the source worksheet if that worksheet is still
               // open. Otherwise the tab pane's new selection becomes current.
               if(context.isPreviewPane()) {
                  b = setSelectedWorksheet(centry);
               }

               if(!b) {
                  setCurrentWSContext((GridPane) tabPane.getSelectedComponent());
               }
            }

            setAnalyzerTitle();
   }

   /**
    * Show the edit worksheet dialog.
    */
   public void editWorksheet(String id, String name,
      AssetEntry entry, int[] rowHeights, int[] columnWidths)
   {
      // Preview entries get a localized prefix, so a worksheet named "Sales" shows as "Preview
      // Sales".
      if("true".equals(entry.getProperty("preview"))) {
         name = catalog.getString("Preview") + " " + name;
      }

      // The key listener gives the pane the same Ctrl+Tab and Ctrl+W handling as the tree.
      GridPane pane = new GridPane(id, name, entry, this);
      pane.resetGrid(rowHeights, columnWidths);
      pane.addKeyListener(keyListener);

      Lock lock = CompositionUtil.getLock(entry);

      // A worksheet locked by another user opens read-only.
      if(lock != null && !TeamUtil.checkUser(lock)) {
         pane.setEditable(false);
      }

      // Selecting the new tab triggers tabChangeListener before the pane is put into wsContextMap.
      // setCurrentWSContext is therefore repeated once the pane is registered.
      tabPane.add(pane, name);
      tabPane.setSelectedComponent(pane);

      setAnalyzerTitle();
      wsContextMap.put(id, pane);
      setCurrentWSContext(pane);

      // update the date ranges for the new sheet
      fireAssetEvent(new RefreshDateRangeEvent());
   }

   /**
    * Reset grid of the specified worksheet.
    */
   public void resetGrid(String id, int[] rowHeights, int[] columnWidths) {
      // An id that is not open is ignored.
      WSContext context = (WSContext) wsContextMap.get(id);

      if(context != null) {
         context.resetGrid(rowHeights, columnWidths);
      }
   }

   /**
    * Set cursor of the entire application.
    */
   public void setCursor0(Cursor cursor) {
      // Sets the frame cursor and also passes the cursor type to the current worksheet pane, so
      // both show the same cursor.
      setCursor(cursor);

      if(currentWSContext != null) {
         ((GridPane) currentWSContext).setCursorState(cursor.getType());
      }
   }

   /**
    * Select the specified worksheet as the current worksheet if it is
    * currently opened.
    */
   public boolean setSelectedWorksheet(AssetEntry entry) {
      // Returns the first non-preview worksheet whose entry equals the argument, in HashMap
      // iteration order. Preview panes are never chosen.
      Iterator wseiter = wsContextMap.values().iterator();
      WSContext context = null;

      while(wseiter.hasNext()) {
         WSContext next = (WSContext) wseiter.next();

         if(!next.isPreviewPane() && entry.equals(next.getEntry())) {
            context = next;
            break;
         }
      }

      if(context != null) {
         tabPane.setSelectedComponent((GridPane) context);
         setCurrentWSContext(context);

         return true;
      }

      return false;
   }

   public String getReportID() {
      return reportID;
   }

   /**
    * Get all the existing worksheet context.
    */
   public Collection getWSContexts() {
      // A live view of the map's values, so it reflects worksheets opened or closed later.
      return wsContextMap.values();
   }

   /**
    * Reset all actions.
    */
   public void resetActions() {
      // Each registered action re-evaluates its enabled state, and then the menu items copy the
      // results.
      for(int i = 0; i < analyzerActions.size(); i++) {
         AnalyzerAction action = (AnalyzerAction) analyzerActions.get(i);
         action.checkEnabled();
      }

      resetMenu();
   }

   /**
    * Reset menu.
    */
   public void resetMenu() {
      // Items backed by an action mirror its state. Close, Copy and Paste depend directly on the
      // selected tab, and Exit and Select All are always on.
      newItem.setEnabled(newWorksheetAction.isEnabled());
      openItem.setEnabled(openWorksheetAction.isEnabled());
      closeItem.setEnabled(tabPane.getSelectedComponent() != null);
      saveItem.setEnabled(saveAction.isEnabled());
      saveAsItem.setEnabled(saveAsAction.isEnabled());
      deleteItem.setEnabled(deleteObjectAction.isEnabled());
      previewItem.setEnabled(previewAction.isEnabled());
      exitItem.setEnabled(true);

      // Copy needs at least one selected object in the selected worksheet. Paste needs that
      // worksheet to hold a copied object.
      copyItem.setEnabled(tabPane.getSelectedComponent() != null &&
         ((GridPane) tabPane.getSelectedComponent()).
         getSelectedObjects().size() > 0);
      pasteItem.setEnabled(tabPane.getSelectedComponent() != null &&
         ((GridPane) tabPane.getSelectedComponent()).containsCopiedObject());

      undoItem.setEnabled(undoAction.isEnabled());
      redoItem.setEnabled(redoAction.isEnabled());
      selectAllItem.setEnabled(true);

      nameCondItem.setEnabled(nameConditionAction.isEnabled());
      propItem.setEnabled(worksheetPropertyAction.isEnabled());

      embeddedItem.setEnabled(newEmbeddedTableAction.isEnabled());
      variableItem.setEnabled(newVariableAction.isEnabled());
      dateRangeItem.setEnabled(newDateRangeAction.isEnabled());
      groupingItem.setEnabled(newGroupAction.isEnabled());
      conditionItem.setEnabled(newConditionAction.isEnabled());

      intersectItem.setEnabled(intersectAction.isEnabled());
      unionItem.setEnabled(unionAction.isEnabled());
      minusItem.setEnabled(minusAction.isEnabled());
      mergeJoinItem.setEnabled(mergeJoinAction.isEnabled());
      layoutItem.setEnabled(layoutAction.isEnabled());
      consoleItem.setEnabled(consoleAction.isEnabled());
   }

   /**
    * True while the embedded-table toggle is selected, which means the next click places a table.
    */
   public boolean isNewEmbeddedTable() {
      return newEmbeddedTableAction.isSelected();
   }

   // clear new embedded table state
   private void clearNewEmbeddedTableState() {
      // Cancels placement mode by restoring the default cursor and unselecting the toggle. It does
      // nothing when the mode is off.
      if(isNewEmbeddedTable()) {
         setCursor0(new Cursor(Cursor.DEFAULT_CURSOR));
         newEmbeddedTableAction.changeState(false);
      }
   }

   /**
    * Fire an asset event.
    */
   public void fireAssetEvent(AssetEvent event) {
      // Fires the event with no observer, so no progress or result notifications are sent.
      fireAssetEvent(event, null);
   }

   /**
    * Fire an asset event.
    */
   public void fireAssetEvent(final AssetEvent event,
      final WSObserver observer)
   {
      // The anonymous Runnable is run directly, so the whole round trip happens synchronously on
      // the caller's thread, and notifications reach the observer before this method returns.
      new Runnable() {
         public void run() {
            clearNewEmbeddedTableState();

            // A worksheet event without an id is aimed at the current worksheet. With no current
            // worksheet, the id stays null.
            if(event instanceof WorksheetEvent && currentWSContext != null) {
               WorksheetEvent evt = (WorksheetEvent) event;

               if(evt.getID() == null) {
                  evt.setID(currentWSContext.getID());
               }
            }

            // Every event carries this frame's report id.
            event.setReportID(reportID);

            AssetCommand command = service.process(event, null);
            // The observer gets "__OVER__" only after processCommand has run all sub-commands and
            // sent "__result__".
            processCommand(event, command, observer);

            if(observer != null) {
               observer.notify("__OVER__", null);
            }
         }
      }.run();
   }

   /**
    * Process the specified commands.
    */
   private void processCommand(final AssetEvent event,
      final AssetCommand command, final WSObserver observer)
   {
      // Like fireAssetEvent, it runs synchronously on the calling thread.
      new Runnable() {
         public void run() {
            // Success is read from the top-level command before any sub-command runs, and it is
            // what "__result__" reports at the end.
            boolean result = command.isSuccessful();

            if(event instanceof WorksheetEvent && currentWSContext != null) {
               String pointCount = (String) command.get("point.count");
               String pointCurrent = (String) command.get("point.current");

               // Copies the service's undo/redo position into the current worksheet's manager. For
               // example, point.count "3" and point.current "2", against a manager holding 2 and
               // 1, update the manager and re-check the actions; count 3 also marks the worksheet
               // changed. Values that are not numeric make parseInt throw.
               if(!command.isEmpty() && pointCount != null & pointCurrent != null)
               {
                  int count = Integer.parseInt(pointCount);
                  int current = Integer.parseInt(pointCurrent);
                  int curCount = currentWSContext.getRedoUndoManager().
                     getUndoCount();
                  int curCurrent = currentWSContext.getRedoUndoManager().
                     getCurrent();
                  String undoName = (String) command.get("undo.name");
                  String redoName = (String) command.get("redo.name");

                  if(curCount != count || curCurrent != current) {
                     currentWSContext.getRedoUndoManager().setUndoCount(count);
                     currentWSContext.getRedoUndoManager().setCurrent(current);
                     currentWSContext.getRedoUndoManager().setUndoName(undoName);
                     currentWSContext.getRedoUndoManager().setRedoName(redoName);
                     resetActions();
                  }

                  // mark the worksheet as changed if there are undoable/redoable
                  // actions
                  if(count > 1) {
                     // With count 1 the flag is left as it was.
                     currentWSContext.setChanged(true);
                  }
               }

               // get the last modified date from the command
               String lmeta = (String) command.get("lastModified");

               // Applied only to worksheet events, and only when the service returned a date.
               if(lmeta != null) {
                  currentWSContext.setLastModified(lmeta);
               }
            }

            // Sends worksheet and grid commands to the worksheet named by their id. Any other
            // command runs against this frame.
            for(int i = 0; i < command.getCommandCount(); i++) {
               AssetCommand cmd = command.getCommand(i);

               if(cmd instanceof WorksheetCommand) {
                  String id = ((WorksheetCommand) cmd).getID();
                  WSContext context = getWSContext(id);

                  // A command whose worksheet is not open is dropped.
                  if(context != null) {
                     ((WorksheetCommand) cmd).execute(context);
                  }
               }
               else if(cmd instanceof GridCommand) {
                  String id = ((GridCommand) cmd).getID();
                  WSContext context = getWSContext(id);

                  if(context != null) {
                     ((GridCommand) cmd).execute(context);
                  }
               }
               else {
                  if(cmd instanceof MessageCommand) {
                     ((MessageCommand) cmd).setObserver(observer);
                  }

                  cmd.execute(ExploratoryAnalyzer.this);
               }

               // The observer receives each message command's level and each data command's data,
               // in sub-command order.
               if(observer != null && (cmd instanceof MessageCommand)) {
                  observer.notify("__level__", cmd.get("level"));
               }

               if(observer != null && (cmd instanceof DataCommand)) {
                  observer.notify("__data__", ((DataCommand) cmd).getData());
               }

               // Property commands are also applied to the frame's own settings through
               // setProperty.
               if(cmd instanceof PropertyCommand) {
                  setProperty((PropertyCommand) cmd);
               }
            }

            if(observer != null) {
               observer.notify("__result__", new Boolean(result));
            }
         }
      }.run();
   }

   /**
    * Set property of the entire application.
    */
   private void setProperty(PropertyCommand command) {
      // Only dividerLocation is recognised; other names and null values are ignored.
      String key = command.getPropertyName();
      String value = command.getPropertyValue();

      if(value == null) {
         return;
      }

      if(key.equals("dividerLocation")) {
         // A value of "250" moves the split divider to 250 pixels. A value that is not numeric
         // makes parseInt throw.
         contentPnl.setDividerLocation(Integer.parseInt(value));
      }
   }

   public void showConnectionVariableInputDialog(
      CollectVariablesCommand
      .VariableInfo[] infos, AssetEvent event)
   {
      // Opens the variable input dialog for the given variables and passes along the event that
      // needed them.
      Tool.show(new VariableInputDialog(infos, null, false, null, event, this));
   }

   public int showMessage(String msg, int level) {
      // Messages below messageLevel are dropped and return 0. With the default of 1, level 0
      // messages are dropped.
      if(messageLevel > level) {
         return 0;
      }

      String title = "Info";
      int type = JOptionPane.INFORMATION_MESSAGE;

      // Levels map to titles: 0 OK, 1 Trace, 2 Debug, 4 Warning, 5 Error, 6 Confirm. Level 3 and
      // any other value keep Info. Only 4, 5 and 6 change the icon type.
      if(level == 0) {
         title = "OK";
      }
      else if(level == 1) {
         title = "Trace";
      }
      else if(level == 2) {
         title = "Debug";
      }
      else if(level == 4) {
         title = "Warning";
         type = JOptionPane.WARNING_MESSAGE;
      }
      else if(level == 5) {
         title = "Error";
         type = JOptionPane.ERROR_MESSAGE;
      }
      else if(level == 6) {
         title = "Confirm";
         type = JOptionPane.QUESTION_MESSAGE;
      }

      if(level != 6) {
         // Every level except 6 is a plain message and returns 0.
         GuiTool.showMessageDialog(this, msg, catalog.getString(title), type);

         return 0;
      }
      else {
         int result = GuiTool.showConfirmDialog(this, msg,
            catalog.getString(title), JOptionPane.YES_NO_OPTION, type);

         // 1 for confirmed, 2 for declined
         return (result == JOptionPane.YES_OPTION) ? 1 : 2;
      }
   }

   public void setMessageLevel(int level) {
      // Raising the level hides more messages. For example, 5 keeps only levels 5 and 6.
      messageLevel = level;
   }

   /**
    * Expand the whole tree.
    */
   public static void expandTree0(TreeModel tree, AssetTreeModel.Node node,
                                  AnalyzerTree tab) {
      // Walks depth-first and expands every node that has children, including nodes inside
      // collapsed ancestors, by expanding their full path from the root. The model must be an
      // AssetTreeModel for getPathToRoot.
      AssetTreeModel.Node[] cnodes = node.getNodes();

      if(cnodes.length > 0) {
         AssetTreeModel.Node[] pnodes = ((AssetTreeModel) tree).getPathToRoot(node);
         tab.expandPath(new TreePath(pnodes));

         for(int i = 0; i < cnodes.length; i++) {
            expandTree0(tree, cnodes[i], tab);
         }
      }
   }

   public void setTreeModel(TreeModel model) {
      // Installs the model and expands every branch of it when it has a root.
      assetTree.setModel(model);
      AssetTreeModel.Node root = (AssetTreeModel.Node) model.getRoot();

      if(root != null) {
         expandTree0(model, root, assetTree);
      }
   }

   public void setSearchResult(TreeModel model) {
      // Search results go to the Search tab's tree, not the asset tree.
      searchPane.setTreeModel(model);
   }

   public WSContext getCurrentWSContext() {
      return currentWSContext;
   }

   public boolean isValidName(String name, boolean space) {
      // Identifier check; this frame is passed along to Tool.isValidIdentifier, and space controls
      // whether spaces are allowed.
      return Tool.isValidIdentifier(name, this, space);
   }

   /**
    * Close the frame.
    */
   private void close() {
      // Loop to check that all of the tabs were closed. fireCloseEvent
      // calls saveAction.actionPerformed(), which opens a modal Dialog
      // when unsaved canges exist, freezing our loop.
      while(tabPane.getTabCount() > 0) {
         // Always closes the first tab through the normal close path, so unsaved worksheets still
         // prompt. If the tab count does not drop, the whole close is abandoned, and neither
         // settings nor visibility change.
         int count = tabPane.getTabCount();
         tabPane.setSelectedIndex(0);
         tabPane.fireCloseEvent(0);

         if(count == tabPane.getTabCount()) {
            return; // If the tab doesn't close, give up trying to close
         }
      }

      // Saves the divider position and the window bounds as "x,y,width,height", the format main
      // parses on the next start.
      Rectangle bounds = getBounds();
      DesignEnv.setProperty("asset.tree.size",
         contentPnl.getDividerLocation() + "");
      DesignEnv.setProperty("worksheet.bounds",
         bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
      DesignEnv.save();
      setVisible(false);

      // Only the standalone application exits; inside the designer the frame is just hidden.
      if(isMain) {
         systemExit(0);
      }
   }

   /**
    * Compares by identity and returns -1 if the component is not a tab.
    */
   private int getWSIndex(Component comp) {
      for(int i = 0; i < tabPane.getTabCount(); i++) {
         if(tabPane.getComponentAt(i) == comp) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Get the worksheet title.
    */
   public String getWSTitle(Component comp) {
      // Returns null for a component that is not a tab.
      int index = getWSIndex(comp);

      if(index >= 0) {
         return tabPane.getTitleAt(index);
      }

      return null;
   }

   /*
    * set the standard analyzer title.
    */
   public void setAnalyzerTitle() {
      // With no tab selected, shows the plain application title. Otherwise it reapplies the
      // selected tab's title with its changed marker.
      int index = tabPane.getSelectedIndex();

      if(index < 0) {
         setTitle(catalog.getString("Asset Composer"));
      }
      else {
         resetTitle(index, tabPane.getTitleAt(index),
                    ((GridPane) tabPane.getSelectedComponent()).isChanged());
      }
   }

   /**
    * Set the title of the specified worksheet.
    */
   public void setAnalyzerTitle(Component comp, String suffix) {
      // Renames the tab of the given pane; a pane that is not a tab is ignored.
      int index = getWSIndex(comp);

      if(index >= 0) {
         resetTitle(index, suffix, ((GridPane) comp).isChanged());
      }
   }

   /**
    * Strips every trailing "*", trims, and appends a single "*" when changed; the tooltip keeps
    * the unmarked name. For example, "Sales** " with changed true gives tab title "Sales*" and
    * tooltip "Sales".
    */
   private void resetTitle(int index, String suffix, boolean changed) {
      // set title only here.
      String title = null;
      // get the standard title
      while(suffix.endsWith("*")) {
         suffix = suffix.substring(0, suffix.length() - 1);
      }

      title = suffix.trim();
      String tip = title;

      if(changed) {
         title += "*";
      }

      tabPane.setTitleAt(index, title);
      tabPane.setToolTipTextAt(index, tip);

      // The frame title follows only the selected tab.
      if(tabPane.getSelectedIndex() == index) {
         setTitle(catalog.getString("designer.composition.compositionTitle", title));
      }
   }

   /**
    * Start Existing Worksheets.
    */
   public static void main(String[] args) {
      // Set before the frame is built, so the Configure menu item is included, and so close()
      // exits the process.
      isMain = true;

      Tool.applyLookAndFeel();
      ExploratoryAnalyzer composer = new ExploratoryAnalyzer();


      // set the catalog getter so the fendato.uql.* classes
      // know how to get our catalog
      Catalog.setCatalogGetter(DesignEnv.getCatalogGetter());
      // set instance here so catalog loads properly
      DesignEnv.setInstance(ExploratoryAnalyzer.class.getName());

      // nRet 0 means the key did not verify.
      String key = null;
      int nRet = 0;

      // retrieve license key from the ise.properties*
      key = DesignEnv.getProperty("license.key");

      if(key != null) {
         key = key.trim();

         // also store license key in the sreeEnv
         try {
            // Copies the key into the server's settings through reflection when that class is on
            // the classpath. Any failure there is ignored.
            Class.forName("fendato.sree.SreeEnv").getMethod(
               "setProperty", new Class[] {String.class, String.class}).
               invoke(null, new Object[] {"license.key", key});
         }
         catch(Throwable exc) {
            // Not a server and server class not available.
         }
      }
      else {
         // A missing key is verified as a blank key.
         key = "";
      }

      try {
         // Components are initialised only for a key that verifies. A verify exception leaves nRet
         // at 0.
         nRet = KeyUtil.verify(key);

         // add the components unless the key is invalid
         if(nRet != 0) {
            KeyUtil.initComponents();
         }
      }
      catch(Exception ex) {
      }

      Catalog catalog = Catalog.getCatalog();

      // show the configuration dialog if the key is invalid or neither the
      // worksheet nor the server component is available
      if(nRet == 0 ||
         (!Tool.isComponentAvailable("DataWorksheet") &&
         !Tool.isComponentAvailable("Server")))
      {
         // Returning false from the dialog ends the process with status 1.
         if(!AssetComposerConfigDialog.showAtFront(composer,
            4,
            catalog.getString("config.dialog.invalidKey") + ": " + key)) {
            System.exit(1);
         }

         // A failed key is read back from the settings after configuration and verified again; if
         // it still fails, the process exits.
         if (nRet == 0) {
            key = DesignEnv.getProperty("license.key").trim();
            // store the license in ReportEnv
            ReportEnv.setProperty("license.key", key);

            try {
               nRet = KeyUtil.verify(key);
               KeyUtil.initComponents();
            }
            catch(Exception ex) {
            }

            if(nRet == 0) {
               System.exit(1);
            }
         }
         else {
            // The key was valid but the needed components were missing; the user is told to
            // restart.
            GuiTool.showMessageDialog(
               composer,
               catalog.getString("config.dialog.restartUnlock"));
         }
      }

      // A final copy so the window listener below can read the key.
      final String key0 = key;

      composer.addWindowListener(new WindowAdapter() {
         public void windowOpened(WindowEvent e) {
            // On first display, a limited license shows how many evaluation days the key has left.
            if(key0 != null && StyleCore.isLimited()) {
               GuiTool.showMessageDialog(e.getWindow(),
                  catalog.getString("designer.designer.evaluationVersion",
                  new Integer(KeyUtil.getDays(key0))));
            }
         }
      });

      // Message dialogs use this frame as their parent.
      MessageDialog.init(composer);

      // clear the cached attachments and images
      Tool.clearCacheFiles();

      // redirect log messages to message dialog
      ReportLog.setDelegate(new ReportLog.Delegate() {
         // Log output at or above logLevel is shown in the message dialog instead of the default
         // log.
         public void print(String msg, int level) {
            if(level >= logLevel) {
               MessageDialog.show(msg);
            }
         }

         public void print(Throwable exc, int level) {
            if(level >= logLevel) {
               MessageDialog.show(exc);
            }
         }

         public void setThreshold(int level) {
            // The log.detail.level setting, when present, overrides the threshold passed in. For
            // example, a setting of 4 keeps level 2 messages hidden even after setThreshold(2).
            String mask = DesignEnv.getProperty("log.detail.level");
            logLevel = (mask == null) ? level : Integer.parseInt(mask);
         }
      });

      // update thereshold
      ReportLog.setThreshold(
         Integer.parseInt(DesignEnv.getProperty("log.detail.level", "2")));

      // Restores the bounds saved by close(); anything other than four comma-separated parts is
      // ignored.
      String bounds = DesignEnv.getProperty("worksheet.bounds");
      Rectangle rect = null;

      if(bounds != null) {
         String[] s = Tool.split(bounds, ',');

         if(s.length == 4) {
            rect = new Rectangle(Integer.parseInt(s[0]), Integer.parseInt(s[1]),
               Integer.parseInt(s[2]), Integer.parseInt(s[3]));
         }
      }

      if(rect != null) {
         // pack runs first to lay out the components, then the saved bounds replace its size.
         composer.pack();
         composer.setBounds(rect);
         composer.setVisible(true);
      }
      else {
         // With no saved bounds, Tool.show displays the frame.
         Tool.show(composer);
      }
   }

   /**
    * Select change event listener of tabPane.
    */
   private ChangeListener tabChangeListener = new ChangeListener() {
      // Keeps the current worksheet, actions and title in step with the selected tab.
      public void stateChanged(ChangeEvent evt) {
         // Null when the last tab is removed; the current context is then left to closeWorksheet
         // and resetService.
         GridPane pane = (GridPane) tabPane.getSelectedComponent();

         if(pane != null) {
            setCurrentWSContext(pane);
            setAnalyzerTitle();
         }
      }
   };

   private TreeSelectionListener treeListener = new TreeSelectionListener() {
      // Tree selection changes which actions apply, so every action is re-checked.
      public void valueChanged(TreeSelectionEvent evt) {
         resetActions();
      }
   };

   private WindowListener closeListener = new WindowAdapter() {
      // The window's close box and the Exit menu item both go through close().
      public void windowClosing(WindowEvent e) {
         close();
      }
   };

   private ActionListener close2Listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         close();
      }
   };

   private KeyListener keyListener = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
         // Ctrl+Tab moves to the next worksheet tab. Ctrl+W closes the selected tab through the
         // tab pane's close event, the same path close() uses.
         if(e.getKeyCode() == KeyEvent.VK_TAB && e.isControlDown()) {
            tabPane.nextTab();
         }
         else if(e.getKeyCode() == KeyEvent.VK_W && e.isControlDown()) {
            tabPane.fireCloseEvent(tabPane.getSelectedIndex());
         }
      }
   };

   LockChangeListener lockChangeListener = new LockChangeListener() {
      public void lockChanged(LockChangeEvent evt) {
         // Repaints on the Swing event thread, because lock changes may be reported on another
         // thread.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               assetTree.repaint();
               searchPane.repaintTree();
            }
         });
      }
   };

   ActionListener copyListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Copy and Paste act on the selected worksheet and do nothing when no worksheet is open.
         GridPane pane = (GridPane) tabPane.getSelectedComponent();

         if(pane != null) {
            new CopyWSObjectAction(pane).actionPerformed(
               new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
         }
      }
   };

   ActionListener pasteListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         GridPane pane = (GridPane) tabPane.getSelectedComponent();

         if(pane != null) {
            new PasteWSObjectAction(pane).actionPerformed(
               new ActionEvent(this, 1002, null));
         }

         // Paste can change what is selected and copied, so the menu is refreshed afterwards.
         resetMenu();
      }
   };

   ActionListener newEmbeddedTableListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // The menu path has to select the toggle itself before running the action, because the
         // toggle button was not clicked.
         newEmbeddedTableAction.changeState(true);
         newEmbeddedTableAction.actionPerformed(e);
      }
   };

   ActionListener selectAllListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         GridPane pane = (GridPane) tabPane.getSelectedComponent();

         if(pane != null) {
            // Selects every object in the selected worksheet.
            pane.selectAllObjects();
         }
      }
   };

   ActionListener configureAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Configuration may change the repository, so the service is rebuilt afterwards, closing
         // every open worksheet.
         AssetComposerConfigDialog.show(ExploratoryAnalyzer.this);
         resetService();
      }
   };

   /**
    * Tab icons for the Data and Search tabs, loaded once for the class.
    */
   private static Image treeIcon;
   private static Image searchIcon;

   static {
      try {
         treeIcon = Tool.getImage(ExploratoryAnalyzer.class, "images/tree.gif");
         searchIcon = Tool.getImage(ExploratoryAnalyzer.class, "images/search.gif");
      }
      catch(Exception ex) {
         // A failed load is logged and leaves the icons null.
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * Add a quit listener.
    * @param listener - quit action listener
    */
   public void addQuitListener(ActionListener listener) {
      // Only one quit listener is kept; adding another replaces it.
      this.quitListener = listener;
   }

   /**
    * Remove a listener.
    */
   public void removeQuitListener(ActionListener listener) {
      // Cleared only when the given listener equals the stored one.
      if(this.quitListener != null && this.quitListener.equals(listener)) {
         this.quitListener = null;
      }
   }

   private void systemExit(int stat) {
      // The quit listener hears of the exit, with the exit status as the event id and
      // "System.Exit" as the command, before the process ends.
      if(quitListener != null) {
         quitListener.actionPerformed(
            new ActionEvent(this, stat, "System.Exit"));
      }
   
      System.exit(stat);
   }
   
   private Catalog catalog = Catalog.getCatalog();
   /**
    * Maps each management id to the GridPane editing it. Values are stored as WSContext, and
    * several methods cast them back to GridPane.
    */
   private Map wsContextMap = new HashMap();
   /**
    * The worksheet that events without an id are aimed at; null when no worksheet is open.
    */
   protected WSContext currentWSContext = null;
   protected AssetTree assetTree = null;
   private JTabbedPane treePane = new JTabbedPane();
   private AssetTabbedPane tabPane = new AssetTabbedPane(this);
   private SearchPane searchPane = new SearchPane(this);

   private JSplitPane contentPnl;
   private JScrollPane treeSP = null;
   private ActionListener rtlistener = null;
   private PropertyChangeListener assetListener = null;
   private DesignRuntime runtime = DesignRuntime.getRuntime();
   private WorksheetService service = null;
   /**
    * Stamped onto every event fired from this frame.
    */
   private String reportID = "__REPORT__";
   /**
    * Messages whose level is below this value are not shown.
    */
   private int messageLevel = 1;
   /**
    * Actions that resetActions re-checks; filled once by createToolbar.
    */
   private List analyzerActions = new ArrayList();

   // actions
   private AnalyzerAction newWorksheetAction =
      new NewWorksheetAction(this);
   private AnalyzerAction openWorksheetAction =
      new OpenWorksheetAction(this);
   private AnalyzerAction saveAction =
      new SaveAction(this, false, false);
   private AnalyzerAction saveAsAction =
      new SaveAsAction(this);
   private AnalyzerAction previewAction = new PreviewAction(this);
   private AnalyzerAction redoAction = new RedoAction(this);
   private AnalyzerAction undoAction = new UndoAction(this);
   private AnalyzerAction newVariableAction =
      new NewVariableAction(this);
   private AnalyzerAction newDateRangeAction =
      new NewDateRangeAction(this);
   private AnalyzerAction newGroupAction =
      new NewGroupAction(this);
   private AnalyzerAction newConditionAction =
      new NewConditionAction(this);
   private AnalyzerAction newEmbeddedTableAction =
      new NewEmbeddedTableAction(this);
   private AnalyzerAction deleteObjectAction =
      new DeleteObjectAction(this);
   private AnalyzerAction nameConditionAction =
      new NameConditionAction(this);
   private AnalyzerAction worksheetPropertyAction =
      new WorksheetPropertyAction(this);
   private AnalyzerAction resetVariablesAction =
      new ResetVariablesAction(this);
   private AnalyzerAction intersectAction =
      new IntersectAction(this);
   private AnalyzerAction unionAction =
      new UnionAction(this);
   private AnalyzerAction minusAction =
      new MinusAction(this);
   private AnalyzerAction mergeJoinAction =
      new MergeJoinAction(this);
   private AnalyzerAction layoutAction =
      new LayoutAction(this);
   private AnalyzerAction consoleAction =
      new ConsoleAction(this);

   /**
    * Menu items that share an action use that action as their listener, so a menu click and a
    * toolbar click run the same code.
    */
   private JMenuItem newItem = createMenuItem(newWorksheetAction,
      Catalog.getCatalog().getString("New Worksheet"));
   private JMenuItem openItem = createMenuItem(openWorksheetAction,
      Catalog.getCatalog().getString("Open"));
   private JMenuItem closeItem = createMenuItem(wsCloseListener,
      Catalog.getCatalog().getString("Close"));
   private JMenuItem saveItem = createMenuItem(saveAction,
      Catalog.getCatalog().getString("Save"));
   private JMenuItem saveAsItem = createMenuItem(saveAsAction,
      Catalog.getCatalog().getString("Save As"));
   private JMenuItem deleteItem = createMenuItem(deleteObjectAction,
      Catalog.getCatalog().getString("Delete"));
   private JMenuItem previewItem = createMenuItem(previewAction,
      Catalog.getCatalog().getString("Preview"));
   private JMenuItem configureItem = createMenuItem(configureAction,
      Catalog.getCatalog().getString("Configure"));
   private JMenuItem exitItem = createMenuItem(close2Listener,
      Catalog.getCatalog().getString("Exit"));

   private JMenuItem copyItem = createMenuItem(copyListener,
      Catalog.getCatalog().getString("Copy"));
   private JMenuItem pasteItem = createMenuItem(pasteListener,
      Catalog.getCatalog().getString("Paste"));
   private JMenuItem undoItem = createMenuItem(undoAction,
      Catalog.getCatalog().getString("Undo"));
   private JMenuItem redoItem = createMenuItem(redoAction,
      Catalog.getCatalog().getString("Redo"));
   private JMenuItem selectAllItem = createMenuItem(selectAllListener,
      Catalog.getCatalog().getString("Select All"));
   private JMenuItem nameCondItem = createMenuItem(nameConditionAction,
      Catalog.getCatalog().getString("Name Condition"));
   private JMenuItem propItem = createMenuItem(worksheetPropertyAction,
      Catalog.getCatalog().getString("Properties"));

   private JMenuItem embeddedItem = createMenuItem(newEmbeddedTableListener,
      Catalog.getCatalog().getString("Embedded Table"));
   private JMenuItem variableItem = createMenuItem(newVariableAction,
      Catalog.getCatalog().getString("Variable"));
   private JMenuItem dateRangeItem = createMenuItem(newDateRangeAction,
      Catalog.getCatalog().getString("Date Range"));
   private JMenuItem groupingItem = createMenuItem(newGroupAction,
      Catalog.getCatalog().getString("Grouping"));
   private JMenuItem conditionItem = createMenuItem(newConditionAction,
      Catalog.getCatalog().getString("Condition"));

   private JMenuItem intersectItem = createMenuItem(intersectAction,
      Catalog.getCatalog().getString("Intersect"));
   private JMenuItem unionItem = createMenuItem(unionAction,
      Catalog.getCatalog().getString("Union"));
   private JMenuItem minusItem = createMenuItem(minusAction,
      Catalog.getCatalog().getString("Minus"));
   private JMenuItem mergeJoinItem = createMenuItem(mergeJoinAction,
      Catalog.getCatalog().getString("Merge Join"));
   private JMenuItem layoutItem = createMenuItem(layoutAction,
      Catalog.getCatalog().getString("Layout"));
   private JMenuItem consoleItem = createMenuItem(consoleAction,
      Catalog.getCatalog().getString("Console"));

   /**
    * Reused for each lock request made while opening a worksheet in place of a closed one; reset
    * before each use.
    */
   private LockServant lockServant = new LockServant();

   ActionListener quitListener = null;
   /**
    * True only when started through main; it adds the Configure item and lets close() end the
    * process.
    */
   private static boolean isMain = false;
   /**
    * Minimum level that the log delegate set up in main shows; setThreshold can change it.
    */
   private static int logLevel = 2;
}
