package fendato.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps its keys in order: in the order they were put, or at the
 * place given.
 */
public class OrderedMap {
   public int size() {
      return keys.size();
   }

   public boolean containsKey(Object key) {
      return map.containsKey(key);
   }

   public Object get(Object key) {
      return map.get(key);
   }

   /**
    * Put a value; a new key goes last.
    */
   public Object put(Object key, Object value) {
      if(!map.containsKey(key)) {
         keys.add(key);
      }

      return map.put(key, value);
   }

   /**
    * Put a value with its key at an index.
    */
   public Object put(int index, Object key, Object value) {
      if(map.containsKey(key)) {
         keys.remove(key);
      }

      keys.add(index, key);
      return map.put(key, value);
   }

   public Object remove(Object key) {
      keys.remove(key);
      return map.remove(key);
   }

   public Object getKey(int index) {
      return keys.get(index);
   }

   public Object getValue(int index) {
      return map.get(keys.get(index));
   }

   public Set keySet() {
      return new LinkedHashSet(keys);
   }

   public Collection values() {
      List list = new ArrayList();

      for(int i = 0; i < keys.size(); i++) {
         list.add(map.get(keys.get(i)));
      }

      return list;
   }

   public void clear() {
      keys.clear();
      map.clear();
   }

   private List keys = new ArrayList();
   private Map map = new HashMap();
}
