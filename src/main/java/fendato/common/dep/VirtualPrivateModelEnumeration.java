/*
 * Builds the whole list in the constructor: each virtual private model of every data model the
 * data source registry names becomes a VirtualPrivateModelAsset. The enumeration then hands them
 * out in that order through an index cursor.
 */
package fendato.common.dep;

import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XDataModel;
import fendato.uql.service.DataSourceRegistry;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Enumerates the virtual private models of all data models, as "<data model>^<name>".
 */
public class VirtualPrivateModelEnumeration implements XAssetEnumeration {
   public VirtualPrivateModelEnumeration() throws Exception {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();
      String[] sources = registry.getDataModelNames();

      for(int i = 0; i < sources.length; i++) {
         XDataModel model = registry.getDataModel(sources[i]);

         // A data model the registry returns as null, or one with no enumeration of models, adds
         // nothing.
         for(Enumeration e = model == null ? null : model.getVirtualPrivateModels();
             e != null && e.hasMoreElements();)
         {
            VirtualPrivateModel vpm = (VirtualPrivateModel) e.nextElement();
            // The data model name comes first because VirtualPrivateModelAsset splits its path at
            // the first '^': data model "sales" with model "East" gives "sales^East".
            assets.add(new VirtualPrivateModelAsset(sources[i] + "^" + vpm.getName()));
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

      // Each call moves the cursor one step; the list is fixed once built, so later registry
      // changes are not seen.
      return assets.get(idx++);
   }

   private final Vector assets = new Vector();
   private int idx;
}
