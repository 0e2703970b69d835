/*
 * Reads the query registry's names once, at construction, and returns them in order as new
 * XQueryAsset objects with no report, so each is a registry query. A null name array counts as
 * empty.
 */
package fendato.common.dep;

import fendato.uql.service.QueryRegistry;

import java.util.NoSuchElementException;

/**
 * Enumerates the queries of the query registry.
 */
public class XQueryEnumeration implements XAssetEnumeration {
   public XQueryEnumeration() throws Exception {
      names = QueryRegistry.getRegistry().getQueryNames();
   }

   public boolean hasMoreElements() {
      return names != null && idx < names.length;
   }

   public Object nextElement() throws NoSuchElementException {
      if(!hasMoreElements()) {
         throw new NoSuchElementException();
      }

      return new XQueryAsset(names[idx++]);
   }

   private String[] names;
   private int idx;
}
