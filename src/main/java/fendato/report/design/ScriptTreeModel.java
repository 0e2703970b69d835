package fendato.report.design;

import fendato.report.internal.ScriptEnv;
import fendato.util.Catalog;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * ScriptTreeModel implements TreeModel.
 */
public class ScriptTreeModel implements TreeModel {
   /**
    * ScriptTreeModel constructor.
    */
   public ScriptTreeModel(ScriptEnv scriptEnv) {
      this.scriptEnv = scriptEnv;
      // The root scope is looked up once here, and every later child lookup uses it, so all nodes
      // resolve against this one scope.
      rootScope = scriptEnv.getScope(null, null);
   }

   /**
    * Returns the root of the tree. Returns null only if the tree has
    * no nodes to display.
    * @return  the root of the tree.
    */
   public Object getRoot() {
      return root;
   }

   /**
    * Returns the child of <code>node</code> at index <code>index</code>
    * in the node's child array.
    * @param node a node in the tree.
    * @return the child of <code>node</code> at index <code>index</code>.
    * @param index the index of the child.
    */
   public Object getChild(Object node, int index) {
      // Children are fetched again on every call, so index must be below the count returned by
      // getChildCount for the same node.
      return getIds(node)[index];
   }

   /**
    * Returns the number of children of a <code>node</code>.
    * @param node  a node in the tree.
    * @return the number of children of the node <code>node</code>.
    */
   public int getChildCount(Object node) {
      return getIds(node).length;
   }

   /**
    * Returns true if <code>node</code> is a leaf; otherwise returns
    * false.
    * @param node the node to check.
    * @return true if <code>node</code> is a leaf; otherwise returns false.
    */
   public boolean isLeaf(Object node) {
      return getChildCount(node) == 0;
   }

   /**
    * Called when the value for the item identified by <code>path</code>
    * has been changed to <code>newValue</code>.
    * If <code>newValue</code> signified a truly new value
    * the model can post a <code>treeNodesChanged</code> event and the
    * UI will be updated.  Not doing this
    * will result in incorrect UI behavior.
    * <p>
    * If the user set the value to an illegal value, the model should not
    * signal <code>valueChanged</code>.
    * @param path the item that was changed.
    * @param newValue the new value of the item.
    */
   public void valueForPathChanged(TreePath path, Object newValue) {
   }

   /**
    * Returns the index of the <code>child</code> in <code>parent</code>.
    * @param parent the parent.
    * @param child the child.
    * @return the index of the <code>child</code> in <code>parent</code>.
    */
   public int getIndexOfChild(Object parent, Object child) {
      Object[] ids = getIds(parent);

      for(int i = 0; i < ids.length; i++) {
         // Children are matched by identity, so child must be the very object getIds returned; an
         // equal string built elsewhere will not match.
         if(ids[i] == child) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Adds a listener for the <code>TreeModelEvent</code> posted after the
    * tree changes.
    * @param l the listener to add.
    */
   public void addTreeModelListener(TreeModelListener l) {
      // The listener class is loaded once and cached in a static field; add and remove must use
      // the same class key to find each other's entries.
      listenerList.add(treeModelListenerClass == null ?
                       (treeModelListenerClass = loadClass("javax.swing.event.TreeModelListener")) :
                       treeModelListenerClass, l);
   }

   /**
    * Removes a listener previously added with addTreeModelListener().
    * @see #addTreeModelListener
    * @param l the listener to remove.
    */
   public void removeTreeModelListener(TreeModelListener l) {
      listenerList.remove(treeModelListenerClass == null ?
                          (treeModelListenerClass = loadClass("javax.swing.event.TreeModelListener")) :
                          treeModelListenerClass, l);
   }

   /**
    * Notify when the target object used by the dialog has changed.
    */
   public void targetChanged() {
      treeChanged();
   }

   /**
    * Notify when the tree structure is changed.
    */
   public void treeChanged() {
   }

   /**
    * Get ids.
    */
   private Object[] getIds(Object node) {
      Object[] ids = new Object[0];

      // The root is itself a String, so this check must come before the instanceof String branch,
      // or the root label would be looked up as a script id.
      if(node == root) {
         ids = scriptEnv.getIds(null, rootScope, false);
      }
      else if(node instanceof String) {
         String id = (String) node;
         ids = scriptEnv.getIds(id, rootScope, false);
      }

      // Nodes that are neither the root nor a String get an empty array, which makes them leaves.
      return ids;
   }

   /**
    * Load class.
    */
   static Class loadClass(String clzname) {
      try {
         return Class.forName(clzname);
      }
      catch(ClassNotFoundException ex) {
         // Turns the checked exception into an Error so callers need no throws clause.
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   protected EventListenerList listenerList = new EventListenerList();
   /**
    * Display label for the root node; its children are the ids of the root scope.
    */
   Object root = Catalog.getString("Script objects");
   Object rootScope;
   ScriptEnv scriptEnv;
   static Class treeModelListenerClass;
}
