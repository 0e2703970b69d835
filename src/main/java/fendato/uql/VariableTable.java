/*
 * Wraps an insertion-ordered map from variable name to value; since put stores null as a value,
 * contains, not get, tells a variable set to null from an absent one.
 */
package fendato.uql;

import java.io.Serializable;
import java.util.*;

/**
 * Values of variables by name, as a query or report runs with them. A null value is kept.
 */
public class VariableTable implements Cloneable, Serializable {
   public Object get(String name) {
      return map.get(name);
   }

   public void put(String name, Object value) {
      map.put(name, value);
   }

   public void remove(String name) {
      map.remove(name);
   }

   public boolean contains(String name) {
      return map.containsKey(name);
   }

   /**
    * A snapshot of the names in insertion order, unaffected by later put or remove.
    */
   public Enumeration<String> keys() {
      return Collections.enumeration(new ArrayList<>(map.keySet()));
   }

   public int size() {
      return map.size();
   }

   public Object clone() {
      try {
         VariableTable vars = (VariableTable) super.clone();
         // The copy gets its own map, so adding or removing names on it leaves this table
         // unchanged; the values themselves are shared.
         vars.map = new LinkedHashMap<>(map);
         return vars;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return map.toString();
   }

   private Map<String, Object> map = new LinkedHashMap<>();
}
