/*
 * Extends a hash map with a reverse map from each value to its key, kept in step on put, remove,
 * putAll and clear.
 */
package fendato.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map that also finds the key of a value.
 */
public class BidiMap extends HashMap {
   public Object put(Object key, Object value) {
      Object old = super.put(key, value);

      // The old value's reverse entry is dropped only if it still points to this key, so another
      // key holding an equal value keeps it.
      if(old != null && isReverseKey(old, key)) {
         reverse.remove(old);
      }

      // An equal value put under several keys maps back to the key put last.
      reverse.put(value, key);
      return old;
   }

   public Object remove(Object key) {
      Object old = super.remove(key);

      if(old != null && isReverseKey(old, key)) {
         reverse.remove(old);
      }

      return old;
   }

   public void putAll(Map m) {
      for(Iterator it = m.entrySet().iterator(); it.hasNext();) {
         Map.Entry e = (Map.Entry) it.next();
         put(e.getKey(), e.getValue());
      }
   }

   public void clear() {
      super.clear();
      reverse.clear();
   }

   private boolean isReverseKey(Object value, Object key) {
      Object rkey = reverse.get(value);
      return key == null ? rkey == null : key.equals(rkey);
   }

   /**
    * Get the key of a value, or null.
    */
   public Object getKey(Object value) {
      return reverse.get(value);
   }

   private HashMap reverse = new HashMap();
}
