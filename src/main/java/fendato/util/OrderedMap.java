package fendato.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that keeps its keys in order: in the order they were put, or at the
 * place given.
 */
public class OrderedMap extends LinkedHashMap {
   /**
    * Put a value with its key at an index.
    */
   public Object put(int index, Object key, Object value) {
      List entries = new ArrayList(entrySet());
      Object old = get(key);
      clear();
      int pos = 0;

      for(int i = 0; i < entries.size(); i++) {
         Map.Entry entry = (Map.Entry) entries.get(i);

         if(pos == index) {
            super.put(key, value);
            pos++;
         }

         if(!entry.getKey().equals(key)) {
            super.put(entry.getKey(), entry.getValue());
            pos++;
         }
      }

      if(!containsKey(key)) {
         super.put(key, value);
      }

      return old;
   }

   public Object getKey(int index) {
      return new ArrayList(keySet()).get(index);
   }

   public Object getValue(int index) {
      return get(getKey(index));
   }
}
