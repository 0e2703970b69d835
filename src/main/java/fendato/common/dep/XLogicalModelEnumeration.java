/*
 * Walks every data model of the registry at construction and collects one XLogicalModelAsset for
 * each logical model name, as "<data model>^<name>". It then returns the collected assets in that
 * order, and registry errors escape the constructor.
 */
package fendato.common.dep;

import fendato.uql.erm.XDataModel;
import fendato.uql.service.DataSourceRegistry;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Enumerates the logical models of all data models; each is named "<data model>^<model>".
 */
public class XLogicalModelEnumeration implements XAssetEnumeration {
   public XLogicalModelEnumeration() throws Exception {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();
      String[] sources = registry.getDataModelNames();

      for(int i = 0; i < sources.length; i++) {
         XDataModel model = registry.getDataModel(sources[i]);

         // A data model the registry returns as null is skipped, and so is one whose name
         // enumeration is null.
         for(Enumeration e = model == null ? null : model.getLogicalModelNames();
             e != null && e.hasMoreElements();)
         {
            assets.add(new XLogicalModelAsset(sources[i] + "^" + e.nextElement()));
         }
      }
   }

   public boolean hasMoreElements() {
      return idx < assets.size();
   }

   public Object nextElement() throws NoSuchElementException {
      if(!hasMoreElements()) {
         throw new NoSuchElementException();
      }

      return assets.get(idx++);
   }

   private final Vector assets = new Vector();
   private int idx;
}
