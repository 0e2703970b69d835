package fendato.uql.viewsheet;

import fendato.uql.asset.AbstractSheet;
import fendato.uql.asset.AssetEntry;

/**
 * A snapshot of a viewsheet: the viewsheet's state at a time, kept as a sheet of its own.
 */
public class VSSnapshot extends AbstractSheet {
   /**
    * Set the viewsheet the snapshot is taken from; the snapshot is built on it.
    */
   public void setViewsheet(AssetEntry entry) {
      addOuterDependent(entry);
   }
}
