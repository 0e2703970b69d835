/*
 * Stand-in for the IDE host's main window (the JBuilder OpenTools API can't be had). It keeps what
 * add-ins register (top menu groups, toolbar groups, node viewer factories, browser listeners)
 * and hands it back, and shows: the menus and toolbars, the project view, the open nodes with a
 * tab for each viewer the registered factories made (a plain source view where none did), the
 * structure view, the message view and the status line. Activating and closing nodes fires the
 * browser events to the registered listeners.
 */
package com.borland.primetime.ide;

import com.borland.jbuilder.JBuilderMenu;
import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.actions.ActionToolBar;
import com.borland.primetime.actions.DelegateAction;
import com.borland.primetime.actions.StateAction;
import com.borland.primetime.actions.UpdateAction;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.wizard.WizardHost;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class Browser extends JFrame implements WizardHost {
   public static final DelegateAction DELEGATE_Undo = new DelegateAction("Undo", 'U', "Undo");
   public static final DelegateAction DELEGATE_Cut = new DelegateAction("Cut", 't', "Cut");
   public static final DelegateAction DELEGATE_Copy = new DelegateAction("Copy", 'C', "Copy");
   public static final DelegateAction DELEGATE_Paste = new DelegateAction("Paste", 'P', "Paste");
   public static final DelegateAction ACTION_Print = new DelegateAction("Print...", 'P', "Print");
   /** Saves the active file node. */
   public static final BrowserAction ACTION_Save = new BrowserAction("Save", 'S', "Save") {
      public void actionPerformed(Browser browser) {
         try {
            if(browser.getActiveNode() instanceof FileNode) {
               ((FileNode) browser.getActiveNode()).save();
            }
         }
         catch(Exception ex) {
            browser.getMessageView().addMessage(MessageView.CATEGORY_ERROR, ex.toString());
         }
      }

      public void update(Browser browser) {
         setEnabled(browser.getActiveNode() instanceof FileNode);
      }
   };

   public static Browser getActiveBrowser() {
      return activeBrowser;
   }

   /** The browser a component is in, else the active one. */
   public static Browser findBrowser(Object obj) {
      if(obj instanceof Browser) {
         return (Browser) obj;
      }

      Object win = obj instanceof Component ?
         SwingUtilities.getAncestorOfClass(Browser.class, (Component) obj) : null;

      return win != null ? (Browser) win : activeBrowser;
   }

   public static void registerNodeViewerFactory(NodeViewerFactory factory) {
      registerNodeViewerFactory(factory, false);
   }

   /**
    * @param first true to put the factory's viewer before those registered earlier.
    */
   public static void registerNodeViewerFactory(NodeViewerFactory factory, boolean first) {
      if(first) {
         factories.add(0, factory);
      }
      else {
         factories.add(factory);
      }
   }

   public static NodeViewerFactory[] getNodeViewerFactories() {
      return factories.toArray(new NodeViewerFactory[0]);
   }

   public static void addStaticBrowserListener(BrowserListener listener) {
      listeners.add(listener);
   }

   public static void removeStaticBrowserListener(BrowserListener listener) {
      listeners.remove(listener);
   }

   public static BrowserListener[] getStaticBrowserListeners() {
      return listeners.toArray(new BrowserListener[0]);
   }

   /** Put a top menu at a place of the menu bar (at the end when beyond it); held once. */
   public static void addMenuGroup(int index, ActionGroup group) {
      Vector<ActionGroup> menus = getMenuGroups0();

      synchronized(menus) {
         menus.remove(group);
         menus.add(Math.min(Math.max(index, 0), menus.size()), group);
      }

      forEachBrowser(Browser::rebuildMenuBar);
   }

   public static void removeMenuGroup(ActionGroup group) {
      getMenuGroups0().remove(group);
      forEachBrowser(Browser::rebuildMenuBar);
   }

   public static ActionGroup[] getMenuGroups() {
      return getMenuGroups0().toArray(new ActionGroup[0]);
   }

   public static void addToolBarGroup(ActionGroup group) {
      if(!toolBarGroups.contains(group)) {
         toolBarGroups.add(group);
      }

      forEachBrowser(Browser::syncToolBars);
   }

   public static void removeToolBarGroup(ActionGroup group) {
      toolBarGroups.remove(group);
      forEachBrowser(Browser::syncToolBars);
   }

   public static ActionGroup[] getToolBarGroups() {
      return toolBarGroups.toArray(new ActionGroup[0]);
   }

   public Browser() {
      super("Browser");
      browsers.add(this);
      activeBrowser = this;
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, projectView, structureView);
      JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, nodeTabs, messageView);
      JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
      left.setResizeWeight(0.5);
      right.setResizeWeight(0.85);
      main.setDividerLocation(230);

      getContentPane().add(toolBarPane, BorderLayout.NORTH);
      getContentPane().add(main, BorderLayout.CENTER);
      getContentPane().add(statusView, BorderLayout.SOUTH);
      setJMenuBar(new JMenuBar());
      rebuildMenuBar();
      syncToolBars();
      setSize(1100, 800);

      nodeTabs.addChangeListener(e -> {
         if(!adjusting && nodeTabs.getSelectedComponent() != null) {
            setActiveNode((Node) ((JComponent) nodeTabs.getSelectedComponent())
               .getClientProperty(Node.class), false);
         }
      });

      addWindowListener(new WindowAdapter() {
         public void windowOpened(WindowEvent e) {
            fire(l -> l.browserOpened(Browser.this));
         }

         public void windowActivated(WindowEvent e) {
            activeBrowser = Browser.this;
            fire(l -> l.browserActivated(Browser.this));
         }

         public void windowDeactivated(WindowEvent e) {
            fire(l -> l.browserDeactivated(Browser.this));
         }

         public void windowClosing(WindowEvent e) {
            fire(l -> l.browserClosing(Browser.this));
         }

         public void windowClosed(WindowEvent e) {
            browsers.remove(Browser.this);
            activeBrowser = browsers.isEmpty() ? null : browsers.lastElement();
            fire(l -> l.browserClosed(Browser.this));
         }
      });
   }

   public Browser getBrowser() {
      return this;
   }

   /** Open a project folder and make it the active project. */
   public JBProject openProject(File folder) throws IOException {
      JBProject project = JBProject.open(folder);
      activeProject = project;
      projectView.setProject(project);
      fire(l -> l.browserProjectActivated(this, project));
      return project;
   }

   public Project getActiveProject() {
      return activeProject;
   }

   public Project getActiveUserProject() {
      return activeProject;
   }

   public ProjectView getProjectView() {
      return projectView;
   }

   public StructureView getStructureView() {
      return structureView;
   }

   public MessageView getMessageView() {
      return messageView;
   }

   public StatusView getStatusView() {
      return statusView;
   }

   public JComponent getToolBarPane() {
      return toolBarPane;
   }

   public Node getActiveNode() {
      return activeNode;
   }

   /** The viewer shown for an open node, or null. */
   public NodeViewer getActiveViewer(Node node) {
      OpenNode open = node == null ? null : opened.get(node);
      return open == null ? null : open.active;
   }

   /** The viewers of an open node, in tab order. */
   public NodeViewer[] getViewers(Node node) {
      OpenNode open = node == null ? null : opened.get(node);
      return open == null ? new NodeViewer[0] : open.viewers.toArray(new NodeViewer[0]);
   }

   /** The panel that holds the active node's active viewer's component. */
   public JComponent getActiveViewerComponent() {
      OpenNode open = activeNode == null ? null : opened.get(activeNode);
      return open == null || open.active == null ? null : open.holders.get(open.active);
   }

   public Node[] getOpenNodes() {
      return opened.keySet().toArray(Node.EMPTY_ARRAY);
   }

   /**
    * Make a node the active node, opening it (with a viewer from each factory that can display
    * it) if it is not open, and fire browserNodeActivated.
    */
   public void setActiveNode(Node node, boolean open) {
      OpenNode on = opened.get(node);

      if(on == null) {
         on = openNode(node);
      }

      activeNode = node;
      adjusting = true;
      nodeTabs.setSelectedComponent(on.tabs);
      adjusting = false;
      activateViewer(on, on.active != null ? on.active : on.viewers.get(0));
      fire(l -> l.browserNodeActivated(this, node));
      updateActions();
      projectView.refresh();
   }

   /** Show another viewer of an open node. */
   public void setActiveViewer(Node node, NodeViewer viewer) {
      OpenNode on = opened.get(node);

      if(on != null && on.viewers.contains(viewer)) {
         activateViewer(on, viewer);
         updateActions();
      }
   }

   /** Close an open node: fires browserNodeClosed, then drops its viewers. */
   public void closeNode(Node node) {
      OpenNode on = node == null ? null : opened.get(node);

      if(on != null) {
         fire(l -> l.browserNodeClosed(this, node));
         opened.remove(node);
         adjusting = true;
         nodeTabs.remove(on.tabs);
         adjusting = false;
      }

      if(node != null && node.getProject() != null) {
         node.getProject().forgetNode(node);
      }

      if(node != null && node == activeNode) {
         activeNode = null;
         structureView.setStructureComponent(null);

         if(!opened.isEmpty()) {
            setActiveNode(getOpenNodes()[opened.size() - 1], false);
         }
         else {
            updateActions();
         }
      }
   }

   /** Ask whether an existing file may be overwritten; cancel throws. */
   public boolean checkOverwrite(String path) throws Exception {
      int answer = JOptionPane.showConfirmDialog(this, "Overwrite " + path + "?", "Overwrite",
         JOptionPane.YES_NO_CANCEL_OPTION);

      if(answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
         throw new Exception("User cancelled operation");
      }

      return answer == JOptionPane.YES_OPTION;
   }

   /** Refresh the toolbar actions' state for the active node. */
   public void updateActions() {
      for(Component comp : toolBarPane.getComponents()) {
         if(comp instanceof ActionToolBar) {
            ((ActionToolBar) comp).update(this);
         }
      }
   }

   private OpenNode openNode(Node node) {
      OpenNode on = new OpenNode(node);
      Context context = new Context(this, node);

      for(NodeViewerFactory factory : getNodeViewerFactories()) {
         NodeViewer viewer = factory.canDisplayNode(node) ? factory.createNodeViewer(context) : null;

         if(viewer != null) {
            on.viewers.add(viewer);
         }
      }

      if(on.viewers.isEmpty()) {
         on.viewers.add(new SourceViewer(context));
      }

      for(NodeViewer viewer : on.viewers) {
         JPanel holder = new JPanel(new BorderLayout());
         on.holders.put(viewer, holder);
         on.tabs.addTab(viewer.getViewerTitle(), holder);
      }

      on.tabs.addChangeListener(e -> {
         if(!adjusting && on.tabs.getSelectedIndex() >= 0) {
            setActiveViewer(node, on.viewers.get(on.tabs.getSelectedIndex()));
         }
      });

      opened.put(node, on);
      adjusting = true;
      nodeTabs.addTab(node.getDisplayName(), node.getDisplayIcon(), on.tabs);
      adjusting = false;
      return on;
   }

   /**
    * The viewer is told and its component fetched before it becomes the active viewer, so it can
    * still see the viewer it replaces.
    */
   private void activateViewer(OpenNode on, NodeViewer viewer) {
      NodeViewer old = on.active;

      if(old != null && old != viewer) {
         fire(l -> l.browserViewerDeactivating(this, on.node, old));
         old.viewerDeactivated();
      }

      viewer.viewerActivated(on.activated.add(viewer));

      JComponent comp = viewer.getViewerComponent();
      JPanel holder = on.holders.get(viewer);

      if(holder.getComponentCount() == 0 || holder.getComponent(0) != comp) {
         holder.removeAll();

         if(comp != null) {
            holder.add(comp, BorderLayout.CENTER);
         }

         holder.revalidate();
         holder.repaint();
      }

      on.active = viewer;
      adjusting = true;
      on.tabs.setSelectedIndex(on.viewers.indexOf(viewer));
      adjusting = false;
      structureView.setStructureComponent(viewer.getStructureComponent());
      fire(l -> l.browserViewerActivated(this, on.node, viewer));
   }

   private void rebuildMenuBar() {
      JMenuBar bar = getJMenuBar();
      bar.removeAll();

      for(ActionGroup group : getMenuGroups()) {
         JMenu menu = new JMenu(group.getName());
         menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
               menu.removeAll();
               fillMenu(Browser.this, menu, group, true);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
         });
         bar.add(menu);
      }

      bar.revalidate();
      bar.repaint();
   }

   /** Fill a menu with a group's actions, refreshed for a browser. */
   public static void fillMenu(Browser browser, JMenu menu, ActionGroup group,
                               boolean enabled)
   {
      for(Action action : group.getActions()) {
         if(action instanceof ActionGroup && !((ActionGroup) action).isPopup()) {
            ActionGroup sub = (ActionGroup) action;
            sub.update(browser);

            if(menu.getComponentCount() > 0) {
               menu.addSeparator();
            }

            fillMenu(browser, menu, sub, enabled && sub.isEnabled());
         }
         else {
            JMenuItem item = createMenuItem(browser, action);
            item.setEnabled(enabled && item.isEnabled());
            menu.add(item);
         }
      }
   }

   /** A menu item for an action (a submenu for a popup group), refreshed for a browser. */
   public static JMenuItem createMenuItem(Browser browser, Action action) {
      if(action instanceof UpdateAction) {
         ((UpdateAction) action).update(browser);
      }

      if(action instanceof ActionGroup) {
         JMenu menu = new JMenu((String) action.getValue(Action.NAME));
         fillMenu(browser, menu, (ActionGroup) action, true);
         menu.setEnabled(action.isEnabled());
         return menu;
      }

      if(action instanceof StateAction) {
         JMenuItem item = ((StateAction) action).isToggle() ?
            new JCheckBoxMenuItem(action) : new JRadioButtonMenuItem(action);
         item.setSelected(((StateAction) action).getState(browser));
         return item;
      }

      return new JMenuItem(action);
   }

   private void syncToolBars() {
      for(Component comp : toolBarPane.getComponents()) {
         if(comp instanceof ActionToolBar && comp.getParent() == toolBarPane &&
            toolBars.containsValue(comp) &&
            !toolBarGroups.contains(((ActionToolBar) comp).getGroup()))
         {
            toolBarPane.remove(comp);
            toolBars.remove(((ActionToolBar) comp).getGroup());
         }
      }

      for(ActionGroup group : getToolBarGroups()) {
         if(!toolBars.containsKey(group)) {
            ActionToolBar bar = new ActionToolBar(this, group);
            toolBars.put(group, bar);
            toolBarPane.add(bar);
         }
      }

      toolBarPane.revalidate();
      toolBarPane.repaint();
   }

   private static synchronized Vector<ActionGroup> getMenuGroups0() {
      if(menuGroups == null) {
         menuGroups = new Vector<>();
         menuGroups.add(JBuilderMenu.GROUP_File);
         menuGroups.add(JBuilderMenu.GROUP_Edit);
         menuGroups.add(JBuilderMenu.GROUP_View);
         menuGroups.add(JBuilderMenu.GROUP_Help);
      }

      return menuGroups;
   }

   private static void forEachBrowser(Consumer<Browser> task) {
      for(Browser browser : browsers.toArray(new Browser[0])) {
         task.accept(browser);
      }
   }

   private static void fire(Consumer<BrowserListener> event) {
      for(BrowserListener listener : getStaticBrowserListeners()) {
         event.accept(listener);
      }
   }

   /** An open node: its viewers, their tabs and the active one. */
   private static class OpenNode {
      OpenNode(Node node) {
         this.node = node;
         tabs.putClientProperty(Node.class, node);
      }

      final Node node;
      final Vector<NodeViewer> viewers = new Vector<>();
      final Map<NodeViewer, JPanel> holders = new HashMap<>();
      final java.util.Set<NodeViewer> activated = new java.util.HashSet<>();
      final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
      NodeViewer active;
   }

   /** The host's own viewer where no factory can display a node: the file's text. */
   private static class SourceViewer implements NodeViewer {
      SourceViewer(Context context) {
         this.context = context;
      }

      public Context getContext() {
         return context;
      }

      public String getViewerTitle() {
         return "Source";
      }

      public JComponent getViewerComponent() {
         if(comp == null) {
            JTextArea text = new JTextArea(context.getNode() instanceof FileNode ?
               new String(((FileNode) context.getNode()).getBuffer().getContent()) :
               context.getNode().getLongDisplayName());
            // The source text shows in a read-only text area in this stub, unlike JBuilder, whose
            // Source tab is an editor where the file can be changed.
            text.setEditable(false);
            comp = new JScrollPane(text);
         }

         return comp;
      }

      public JComponent getStructureComponent() {
         return null;
      }

      public void viewerActivated(boolean firstTime) {
      }

      public void viewerDeactivated() {
      }

      private final Context context;
      private JComponent comp;
   }

   private static final Vector<NodeViewerFactory> factories = new Vector<>();
   private static final Vector<BrowserListener> listeners = new Vector<>();
   private static final Vector<ActionGroup> toolBarGroups = new Vector<>();
   private static final Vector<Browser> browsers = new Vector<>();
   private static Vector<ActionGroup> menuGroups;
   private static Browser activeBrowser;

   private final ProjectView projectView = new ProjectView(this);
   private final StructureView structureView = new StructureView();
   private final MessageView messageView = new MessageView();
   private final StatusView statusView = new StatusView();
   private final JPanel toolBarPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
   private final JTabbedPane nodeTabs = new JTabbedPane();
   private final Map<ActionGroup, ActionToolBar> toolBars = new HashMap<>();
   private final Map<Node, OpenNode> opened = new LinkedHashMap<>();
   private Project activeProject;
   private Node activeNode;
   private boolean adjusting;
}
