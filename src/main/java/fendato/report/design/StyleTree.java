/*
 * Lists table styles from a StyleTreeModel, read off an input stream, in a JTree, and marks each
 * node with a lock image when the "table_style" lock repository holds a lock on that node's name.
 * The constructor builds the model, installs the renderer and then calls populate. Populate
 * refills the model and installs a new DefaultTreeModel over its root. The selection helpers match
 * nodes by their toString text, and only leaves count as styles when the selection is read.
 */
package fendato.report.design;

import fendato.report.internal.StyleTreeModel;
import fendato.report.style.TableStyle;
import fendato.util.team.Lock;
import fendato.util.team.LockRepository;
import fendato.util.team.TeamUtil;
import fendato.widget.ImageTreeCellRenderer;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree view of table styles.
 */
public class StyleTree extends JTree {
   /**
    * Create a style tree from input stream.
    */
   public StyleTree(InputStream bin) throws IOException {
      model = new StyleTreeModel(bin);

      // The green lock image is only the starting image; the renderer sets the image again for
      // each node it paints.
      setCellRenderer(new TeamTreeCellRenderer(TeamUtil.getGreenLockImage()));

      populate();
   }

   /**
    * Get the selected style.
    */
   public String getSelectedStyle() {
      // Returns the first leaf in selection order and skips selected inner nodes; null means no
      // leaf is selected.
      TreePath[] pathes = getSelectionPaths();

      if(pathes != null) {
	 for(int i = 0; i < pathes.length; i++) {
	    TreeNode node = (TreeNode) pathes[i].getLastPathComponent();

	    if(node.isLeaf()) {
	       return node.toString();
	    }
	 }
      }

      return null;
   }

   /**
    * Get the selected styles.
    */
   public String[] getSelectedStyles() {
      TreePath[] pathes = getSelectionPaths();

      // With no selection the result is an empty array, not null.
      if(pathes == null) {
	 return new String[0];
      }

      Vector names = new Vector();

      for(int i = 0; i < pathes.length; i++) {
	 TreeNode node = (TreeNode) pathes[i].getLastPathComponent();

	 if(node.isLeaf()) {
	    names.addElement(node.toString());
	 }
      }

      String[] array = new String[names.size()];

      names.copyInto(array);
      return array;
   }

   /**
    * Set the selected style.
    */
   public void setSelectedStyle(TableStyle style) {
      clearSelection();

      // Searches breadth-first from the root, so if names repeat, the shallowest match is
      // selected, and only that one path is added.
      for(Enumeration ids = model.getRoot().breadthFirstEnumeration();
	  ids.hasMoreElements();)
      {
	 DefaultMutableTreeNode node =
	    (DefaultMutableTreeNode) ids.nextElement();

	 if(node.toString().equals(style.getName())) {
	    addSelectionPath(new TreePath(node.getPath()));
	    break;
	 }
      }
   }

   /**
    * Populate the tree view.
    */
   public void populate() {
      model.populate();
      // With asksAllowsChildren false, a node counts as a leaf only when it has no children, which
      // the selection helpers rely on.
      setModel(new DefaultTreeModel(model.getRoot(), false));
   }

   /**
    * Select all.
    */
   public void selectAll() {
      clearSelection();

      for(Enumeration ids = model.getRoot().breadthFirstEnumeration();
	  ids.hasMoreElements();)
      {
	 DefaultMutableTreeNode node =
	    (DefaultMutableTreeNode) ids.nextElement();

	 // Selects only leaves, which matches getSelectedStyles ignoring inner nodes.
	 if(node.isLeaf()) {
           addSelectionPath(new TreePath(node.getPath()));
	 }
      }
   }

   private StyleTreeModel model;

   class TeamTreeCellRenderer extends ImageTreeCellRenderer {
      TeamTreeCellRenderer(Image image) {
	 super(image);
      }

      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value,
						    boolean sel,
						    boolean expanded,
						    boolean leaf, int row,
						    boolean hasFocus)
      {
	 super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
					    row, hasFocus);
	 // Loads images/elemnode.gif relative to this renderer class on every render call.
	 setLeafIcon(new ImageIcon(getClass().getResource("images/elemnode.gif")));

	 LockRepository lrepo = LockRepository.Center.
	    getRepository("table_style");
	 // Looks up the lock by the node's text; the image is green when TeamUtil.checkUser accepts
	 // that style, red otherwise, and the lock's text becomes the tooltip.
	 Lock lock = lrepo.getLock("table_style", value.toString());

	 if(lock != null) {
	    if(TeamUtil.checkUser("table_style", value.toString())) {
	       this.setImage(TeamUtil.getGreenLockImage());
	    }
	    else {
	       this.setImage(TeamUtil.getRedLockImage());
	    }

	    setToolTipText(lock.toString());
	 }
	 else {
	    // One renderer instance paints every row, so the image and tooltip are cleared here to
	    // keep an earlier row's lock from carrying over.
	    setImage(null);
	    setToolTipText(null);
	 }

	 return this;
      }
   }
}
