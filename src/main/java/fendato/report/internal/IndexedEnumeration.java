package fendato.report.internal;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An enumeration of generated pages that can also be read by index, and disposed of once the
 * pages are written or printed.
 */
public class IndexedEnumeration implements Enumeration {
   public IndexedEnumeration(Vector items) {
      this.items = items;
   }

   public boolean hasMoreElements() {
      return items != null && idx < items.size();
   }

   public Object nextElement() {
      if(!hasMoreElements()) {
         throw new NoSuchElementException();
      }

      return items.elementAt(idx++);
   }

   /**
    * The number of items.
    */
   public int size() {
      return items == null ? 0 : items.size();
   }

   /**
    * The item at an index.
    */
   public Object getElement(int index) {
      return items.elementAt(index);
   }

   /**
    * Release the items.
    */
   public void dispose() {
      items = null;
   }

   private Vector items;
   private int idx = 0;
}
