/*
 * Builds the full list of partition assets at construction, one for each partition of each data
 * model in the registry, with paths "<data model>^<partition name>". It returns them in that
 * order. The list is fixed once built, so later registry changes are not seen.
 */
package fendato.common.dep;

import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XPartition;
import fendato.uql.service.DataSourceRegistry;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Enumerates the partitions (physical views) of all data models, as "<data model>^<name>".
 */
public class XPartitionEnumeration implements XAssetEnumeration {
   public XPartitionEnumeration() throws Exception {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();
      String[] sources = registry.getDataModelNames();

      for(int i = 0; i < sources.length; i++) {
         XDataModel model = registry.getDataModel(sources[i]);

         // Data models the registry returns as null, and null partition enumerations, add nothing.
         for(Enumeration e = model == null ? null : model.getPartitions();
             e != null && e.hasMoreElements();)
         {
            // Each element is cast to XPartition, and only its name goes into the path.
            XPartition partition = (XPartition) e.nextElement();
            assets.add(new XPartitionAsset(sources[i] + "^" + partition.getName()));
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
