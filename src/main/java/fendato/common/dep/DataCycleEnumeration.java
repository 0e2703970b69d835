/*
 * Enumerates data cycles by taking the cycle names from the DataCycleManager singleton and
 * wrapping each in a DataCycleAsset on demand.
 */
package fendato.common.dep;

import fendato.sree.internal.DataCycleManager;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * DataCycleEnumeration enumerates the data cycles.
 *
 */
public class DataCycleEnumeration implements XAssetEnumeration {
   public DataCycleEnumeration() {
      DataCycleManager manager = DataCycleManager.getDataCycleManager();
      denum = manager.getDataCycles();
   }

   public boolean hasMoreElements() {
      return denum.hasMoreElements();
   }

   public Object nextElement() throws NoSuchElementException {
      // Each element from the manager is cast to String, so its enumeration must yield cycle
      // names.
      String name = (String) denum.nextElement();
      return new DataCycleAsset(name);
   }

   private Enumeration denum;
}
