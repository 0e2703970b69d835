package fendato.util;

import fendato.report.internal.DesignAssetEngine;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.internal.AssetUtil;

/**
 * A storage of objects kept under identifiers.
 */
public abstract class AbstractIndexedStorage implements IndexedStorage {
   /**
    * Get the storage of the designer's assets: the design asset repository (one over the folder
    * of the setting asset.repository.dir if none is set yet), each asset under its entry's
    * identifier.
    */
   public static IndexedStorage getIndexedStorage() {
      AssetRepository rep = AssetUtil.getAssetRepository(true);
      rep = rep != null ? rep : new DesignAssetEngine(null);
      return rep instanceof IndexedStorage ? (IndexedStorage) rep : null;
   }
}
