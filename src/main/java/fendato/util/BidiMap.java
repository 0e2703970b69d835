package fendato.util;

import java.util.HashMap;

/**
 * A map that also finds the key of a value.
 */
public class BidiMap extends HashMap {
   public Object put(Object key, Object value) {
      Object old = super.put(key, value);

      if(old != null) {
         reverse.remove(old);
      }

      reverse.put(value, key);
      return old;
   }

   public Object remove(Object key) {
      Object old = super.remove(key);

      if(old != null) {
         reverse.remove(old);
      }

      return old;
   }

   /**
    * Get the key of a value, or null.
    */
   public Object getKey(Object value) {
      return reverse.get(value);
   }

   private HashMap reverse = new HashMap();
}
