package fendato.uql.viewsheet;

import fendato.uql.asset.AbstractSheet;
import fendato.uql.asset.AssetEntry;

/**
 * A viewsheet: views (charts, tables, selections) over the data of a base worksheet.
 */
public class Viewsheet extends AbstractSheet {
   /**
    * Set the base worksheet; the viewsheet is built on it.
    */
   public void setBaseEntry(AssetEntry entry) {
      addOuterDependent(entry);
   }
}
