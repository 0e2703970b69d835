package fendato.uql.erm;

import java.util.EventListener;

/**
 * Listens for changes of a logical model's entities and attributes.
 */
public interface DataModelListener extends EventListener {
   void entityAdded(DataModelEvent e);

   void entityRemoved(DataModelEvent e);

   void entityRenamed(DataModelEvent e);

   void entityChanged(DataModelEvent e);

   void attributeAdded(DataModelEvent e);

   void attributeRemoved(DataModelEvent e);

   void attributeRenamed(DataModelEvent e);

   void attributeChanged(DataModelEvent e);
}
