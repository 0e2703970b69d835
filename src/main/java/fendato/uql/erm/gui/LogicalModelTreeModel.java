package fendato.uql.erm.gui;

import fendato.uql.erm.DataModelEvent;
import fendato.uql.erm.DataModelListener;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model for logical model.
 */
public class LogicalModelTreeModel implements TreeModel, DataModelListener {
   /**
    * Create a tree model for a logical model.
    *
    * @param lmodel the specified logical model
    * @param sort specified whether to sort the entities
    */
   public LogicalModelTreeModel(XLogicalModel lmodel, boolean sort) {
      // Registering here is what makes the entity and attribute callbacks below run when the
      // logical model changes.
      this.model = lmodel;
      model.addDataModelListener(this);

      // getChild and getIndexOfChild read entities from this list, while getChildCount asks the
      // model, so the list must track the model's entity count.
      entityList = new ArrayList();

      for(Enumeration en = model.getEntities(); en.hasMoreElements();) {
         entityList.add(en.nextElement());
      }

      if(sort) {
         // Sorting uses the entities' natural order and throws ClassCastException if they are not
         // mutually Comparable.
         Collections.sort(entityList);
      }
   }

   /**
    * Get the root of the tree.
    *
    * @return tree root
    */
   public Object getRoot() {
      // The model itself is the root, and the methods below recognise it by identity (==), not
      // equals.
      return model;
   }

   /**
    * A method to get the node corresponding to
    * an index number of a parent node.
    *
    * @param parent a Object containing a reference to the parent node
    * @param index index number of the requested node
    * @return Object containing a reference to the child node
    */
   public Object getChild(Object parent, int index) {
      Object child = null;

      if(parent != null) {
         if(parent == model) {
            // The index must lie in 0..size-1 of the list, or IndexOutOfBoundsException is thrown.
            child = entityList.get(index);
         }
         else if(parent instanceof XEntity) {
            // Any other parent, including an attribute, yields null.
            child = ((XEntity) parent).getAttributeAt(index);
         }
      }

      return child;
   }

   /**
    * A method to get the number of child of a parent node.
    *
    * @param parent a Object containing a reference to a parent node
    * @return number of children in this parent node
    */
   public int getChildCount(Object parent) {
      int count = 0;

      if(parent != null) {
         if(parent == model) {
            count = model.getEntityCount();
         }
         else if(parent instanceof XEntity) {
           count = ((XEntity) parent).getAttributeCount();
         }
      }

      return count;
   }

   /**
    * A method to test for leaves.
    *
    * @param node a Object containing a reference to a node
    * @return True if this is a leaf node
    */
   public boolean isLeaf(Object node) {
      // Only attributes are leaves, so the root and entities stay expandable even with zero
      // children.
      return node instanceof XAttribute;
   }

   /**
    * Changing the value of a node through the tree is ignored.
    *
    * @param path tree path of the node
    * @param newValue new value
    */
   public void valueForPathChanged(TreePath path, Object newValue) {
   }

   /**
    * A method to get the index number of a node
    * by reference to the parent.
    *
    * @param parent a Object containing a reference to the parent node
    * @param child a Object containing a reference to the child node
    * @return index number of the node specified. -1 if not found
    */
   public int getIndexOfChild(Object parent, Object child) {
      int index = -1;

      if(parent != null && child != null) {
         if(parent == model && (child instanceof XEntity)) {
            // indexOf compares with equals and returns -1 when the entity is not in the list.
            index = entityList.indexOf(child);
         }
         else if(parent instanceof XEntity && (child instanceof XAttribute)) {
            // Attributes are matched by name, so a different attribute object with the same name
            // gets the same index.
            index = ((XEntity) parent).getAttributeIndex(((XAttribute)
               child).getName());
         }
      }

      return index;
   }

   /**
    * A method to add a swing tree model listener.
    *
    * @param listener the specified new listener
    */
   public void addTreeModelListener(TreeModelListener listener) {
      // A HashSet registers a listener only once, however often it is added, and notifies in no
      // fixed order.
      modelListeners.add(listener);
   }

   /**
    * A method to remove a swing tree model listener.
    *
    * @param listener the specified old listener
    */
   public void removeTreeModelListener(TreeModelListener listener) {
      modelListeners.remove(listener);
   }

   /**
    * Fire tree nodes changed.
    */
   protected void fireTreeNodesChanged(Object source, Object[] path,
      int[] childIndices, Object[] children)
   {
      // The event is built lazily on the first listener, so nothing is allocated without listeners
      // and all listeners share one instance; the other fire methods follow the same pattern.
      TreeModelEvent event = null;

      // The set is iterated directly, so a listener that adds or removes listeners during the
      // callback causes ConcurrentModificationException.
      for(Iterator iter = modelListeners.iterator(); iter.hasNext();) {
         if(event == null) {
            event = new TreeModelEvent(source, path, childIndices, children);
         }

         TreeModelListener listener = (TreeModelListener) iter.next();
         listener.treeNodesChanged(event);
      }
   }

   /**
    * Fire tree nodes inserted.
    */
   protected void fireTreeNodesInserted(Object source, Object[] path,
      int[] childIndices, Object[] children)
   {
      TreeModelEvent event = null;

      for(Iterator iter = modelListeners.iterator(); iter.hasNext();) {
         if(event == null) {
            event = new TreeModelEvent(source, path, childIndices, children);
         }

         TreeModelListener listener = (TreeModelListener) iter.next();
         listener.treeNodesInserted(event);
      }
   }

   /**
    * Fire tree nodes removed.
    */
   protected void fireTreeNodesRemoved(Object source, Object[] path,
      int[] childIndices, Object[] children)
   {
      TreeModelEvent event = null;

      for(Iterator iter = modelListeners.iterator(); iter.hasNext();) {
         if(event == null) {
            event = new TreeModelEvent(source, path, childIndices, children);
         }

         TreeModelListener listener = (TreeModelListener) iter.next();
         listener.treeNodesRemoved(event);
      }
   }

   /**
    * Fire tree structure changed.
    */
   protected void fireTreeStructureChanged(Object source, Object[] path,
      int[] childIndices, Object[] children)
   {
      TreeModelEvent event = null;

      for(Iterator iter = modelListeners.iterator(); iter.hasNext();) {
         if(event == null) {
            event = new TreeModelEvent(source, path, childIndices, children);
         }

         TreeModelListener listener = (TreeModelListener) iter.next();
         listener.treeStructureChanged(event);
      }
   }

   /**
    * Called when an entity is added to the data model.
    */
   public synchronized void entityAdded(DataModelEvent event) {
      String entityName = event.getEntity();
      XEntity entity = model.getEntity(entityName);
      int index = model.getEntityIndex(entityName);
      // Inserts at the model's index for the entity; that index must lie in 0..size of the list.
      entityList.add(index, entity);

      fireTreeNodesInserted(this, new Object[] { model },
         new int[] { index }, new Object[] { entity });
   }

   /**
    * Called when an entity is removed from the data model.
    */
   public synchronized void entityRemoved(DataModelEvent event) {
      String entityName = event.getEntity();
      int index = -1;

      // Linear search by name that removes only the first match; if none matches, index stays -1
      // and the event still carries -1.
      for(int i = 0; i < entityList.size(); i++) {
         if(((XEntity) entityList.get(i)).getName().equals(entityName)) {
            index = i;
            entityList.remove(i);
            break;
         }
      }

      fireTreeNodesRemoved(this, new Object[] { model }, new int[] { index },
         null);
   }

   /**
    * Called when an entity is renamed in the data model.
    */
   public synchronized void entityRenamed(DataModelEvent event) {
      String newName = event.getEntity();
      String oldName = event.getOriginalEntity();
      int index = -1;
      XEntity newEntity = model.getEntity(newName);

      for(int i = 0; i < entityList.size(); i++) {
         XEntity entity = (XEntity) entityList.get(i);

         // If the list already holds this exact instance, nothing is replaced.
         if(entity == newEntity) {
            break;
         }
         else if(entity.getName().equals(oldName)) {
            index = i;
            entityList.remove(i);
            // Replaced in place, so the entity keeps its row position.
            entityList.add(i, newEntity);
            break;
         }
      }

      // A structure change on the root makes listeners reload every entity, so the found index is
      // not passed on.
      fireTreeStructureChanged(this, new Object[] { model }, new int[0], null);
   }

   /**
    * Called when an entity is changed in the data model.
    */
   public void entityChanged(DataModelEvent event) {
   }

   /**
    * Called when an attribute is added to the data model.
    */
   public synchronized void attributeAdded(DataModelEvent event) {
      String entityName = event.getEntity();
      String attrName = event.getAttribute();
      XEntity entity = model.getEntity(entityName);
      XAttribute attr = entity.getAttribute(attrName);
      int index = entity.getAttributeIndex(attrName);

      // The list is not touched, because attributes are read live from the entity.
      fireTreeNodesInserted(this, new Object[] { model, entity },
         new int[] { index }, new Object[] { attr });
   }

   /**
    * Called when an attribute is removed from the data model.
    */
   public synchronized void attributeRemoved(DataModelEvent event) {
      String entityName = event.getEntity();
      // The attribute is already gone, so its former index comes from the event rather than from a
      // lookup.
      int index = event.getAttributeIndex();
      XEntity entity = model.getEntity(entityName);

      fireTreeNodesRemoved(this, new Object[] { model, entity },
         new int[] { index }, null);
   }

   /**
    * Called when an attribute is renamed in the data model.
    */
   public synchronized void attributeRenamed(DataModelEvent event) {
      String entityName = event.getEntity();
      String attrName = event.getAttribute();
      XEntity entity = model.getEntity(entityName);
      XAttribute attr = entity.getAttribute(attrName);
      int index = entity.getAttributeIndex(attrName);

      fireTreeNodesChanged(this, new Object[] { model, entity },
         new int[] { index }, new Object[] { attr });
   }

   /**
    * Called when an attribute is changed in the data model.
    */
   public void attributeChanged(DataModelEvent event) {
      String entityName = event.getEntity();
      String attrName = event.getAttribute();
      XEntity entity = model.getEntity(entityName);
      XAttribute attr = entity.getAttribute(attrName);
      int index = entity.getAttributeIndex(attrName);

      // If the attribute is missing, the event carries empty index and child arrays rather than -1
      // and null.
      fireTreeNodesChanged(this, new Object[] { model, entity },
         index < 0 ? new int[0] : new int[] { index },
         attr == null ? new Object[0] : new Object[] { attr });
   }

   /**
    * Orders entities by name, ignoring case.
    */
   private Comparator entityComparator = new Comparator() {
      public int compare(Object o1, Object o2) {
         return ((XEntity) o1).getName().compareToIgnoreCase(
            ((XEntity) o2).getName());
      }
   };

   private XLogicalModel model = null;
   private ArrayList entityList = null;
   private HashSet modelListeners = new HashSet();
}
