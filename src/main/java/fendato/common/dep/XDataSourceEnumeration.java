/*
 * Reads the registry's data source names once, when built, and returns them in order as new
 * XDataSourceAsset objects. A null name array counts as empty, and reading past the end throws
 * NoSuchElementException.
 */
package fendato.common.dep;

import fendato.uql.service.DataSourceRegistry;

import java.util.NoSuchElementException;

/**
 * Enumerates the data sources of the data source registry.
 */
public class XDataSourceEnumeration implements XAssetEnumeration {
   public XDataSourceEnumeration() throws Exception {
      names = DataSourceRegistry.getRegistry().getDataSourceNames();
   }

   public boolean hasMoreElements() {
      return names != null && idx < names.length;
   }

   public Object nextElement() throws NoSuchElementException {
      if(!hasMoreElements()) {
         throw new NoSuchElementException();
      }

      return new XDataSourceAsset(names[idx++]);
   }

   private String[] names;
   private int idx;
}
