/*
 * Keeps browsed column values in one shared instance, keyed by data source, model, entity and
 * attribute. getModelData returns null until putModelData stores values, and removeModelData drops
 * them again. Each access locks the instance, so threads share one map.
 */
package fendato.uql.util;

import java.util.*;

/**
 * The browsed values of the columns of logical models, kept until the attributes change.
 */
public class ColumnCache {
   public static synchronized ColumnCache getColumnCache() {
      if(cache == null) {
         cache = new ColumnCache();
      }

      return cache;
   }

   public synchronized String[][] getModelData(String ds, String model, String entity,
                                                String attr)
   {
      return data.get(key(ds, model, entity, attr));
   }

   public synchronized void putModelData(String ds, String model, String entity, String attr,
                                         String[][] values)
   {
      data.put(key(ds, model, entity, attr), values);
   }

   /**
    * Forget the values of an attribute.
    */
   public synchronized void removeModelData(String ds, String model, String entity,
                                            String attr)
   {
      data.remove(key(ds, model, entity, attr));
   }

   private static String key(String ds, String model, String entity, String attr) {
      // Joins the four parts with ^. A null part becomes the text null.
      return ds + "^" + model + "^" + entity + "^" + attr;
   }

   private static ColumnCache cache;
   private final Map<String, String[][]> data = new HashMap<>();
}
