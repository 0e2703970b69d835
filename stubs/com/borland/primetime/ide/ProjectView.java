/*
 * Stand-in for the IDE host's project view (the JBuilder OpenTools API can't be had): the tree of
 * the active project's nodes. A double click opens a node; the popup menu holds the actions of
 * the registered context action providers for the selected nodes.
 */
package com.borland.primetime.ide;

import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ProjectView extends JPanel {
   public static void registerContextActionProvider(ContextActionProvider provider) {
      providers.add(provider);
   }

   public static ContextActionProvider[] getContextActionProviders() {
      return providers.toArray(new ContextActionProvider[0]);
   }

   ProjectView(Browser browser) {
      super(new BorderLayout());
      this.browser = browser;
      tree.setCellRenderer(new DefaultTreeCellRenderer() {
         public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean focus)
         {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
            Object obj = ((DefaultMutableTreeNode) value).getUserObject();

            if(obj instanceof Node && ((Node) obj).getDisplayIcon() != null) {
               setIcon(((Node) obj).getDisplayIcon());
            }

            return this;
         }
      });
      tree.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            Node[] nodes = getSelectedNodes();

            if(e.getClickCount() == 2 && nodes.length == 1) {
               ProjectView.this.browser.setActiveNode(nodes[0], true);
            }
         }

         public void mousePressed(MouseEvent e) {
            popup(e);
         }

         public void mouseReleased(MouseEvent e) {
            popup(e);
         }
      });
      add(new JScrollPane(tree), BorderLayout.CENTER);
      setProject(null);
   }

   public Project getActiveProject() {
      return project;
   }

   void setProject(Project project) {
      this.project = project;
      refresh();
   }

   /** Rebuild the tree from the project's nodes. */
   public void refresh() {
      DefaultMutableTreeNode root = new DefaultMutableTreeNode(project);

      if(project != null) {
         addChildren(root, project);
      }

      tree.setModel(new DefaultTreeModel(root));

      for(int i = 0; i < tree.getRowCount(); i++) {
         tree.expandRow(i);
      }
   }

   private void addChildren(DefaultMutableTreeNode parent, Node node) {
      if(!node.hasDisplayChildren()) {
         return;
      }

      Node[] children = node.getDisplayChildren().clone();
      Arrays.sort(children, Comparator.comparingInt(Node::getDisplaySequence));

      for(Node child : children) {
         DefaultMutableTreeNode tnode = new DefaultMutableTreeNode(child);
         parent.add(tnode);
         addChildren(tnode, child);
      }
   }

   public Node[] getSelectedNodes() {
      TreePath[] paths = tree.getSelectionPaths();
      Vector<Node> nodes = new Vector<>();

      for(int i = 0; paths != null && i < paths.length; i++) {
         Object obj = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();

         if(obj instanceof Node) {
            nodes.add((Node) obj);
         }
      }

      return nodes.toArray(Node.EMPTY_ARRAY);
   }

   /** The popup menu's actions for the selected nodes. */
   public Action[] getContextActions() {
      Vector<Action> actions = new Vector<>();
      Node[] nodes = getSelectedNodes();

      for(ContextActionProvider provider : getContextActionProviders()) {
         Action action = provider.getContextAction(browser, nodes);

         if(action != null) {
            actions.add(action);
         }
      }

      return actions.toArray(new Action[0]);
   }

   private void popup(MouseEvent e) {
      if(!e.isPopupTrigger()) {
         return;
      }

      JPopupMenu menu = new JPopupMenu();

      for(Action action : getContextActions()) {
         menu.add(Browser.createMenuItem(browser, action));
      }

      if(menu.getComponentCount() > 0) {
         menu.show(tree, e.getX(), e.getY());
      }
   }

   private static final Vector<ContextActionProvider> providers = new Vector<>();
   private final Browser browser;
   private final JTree tree = new JTree();
   private Project project;
}
