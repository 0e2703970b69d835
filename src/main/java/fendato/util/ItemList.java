/*
 * Wraps an array list of objects that are added, read by index, counted and copied to an array;
 * nulls and duplicates are kept.
 */
package fendato.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of items.
 */
public class ItemList implements Serializable {
   public ItemList() {
   }

   public void addItem(Object item) {
      items.add(item);
   }

   /**
    * An index outside zero to size minus one throws.
    */
   public Object getItem(int index) {
      return items.get(index);
   }

   public int size() {
      return items.size();
   }

   public Object[] toArray() {
      return items.toArray();
   }

   public String toString() {
      return items.toString();
   }

   private List items = new ArrayList();
}
