/*
 * Gives AbstractSheetEnumeration the worksheet kind, so the repository walk turns each worksheet
 * entry into a WorksheetAsset made by reflection from the class name.
 */
package fendato.common.dep;

import fendato.uql.asset.AssetEntry;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the worksheets of the asset repository.
 */
public class WorksheetEnumeration extends AbstractSheetEnumeration {
   public WorksheetEnumeration() {
      // The whole repository walk runs once here; later calls only read the finished list.
      wenum = getEnumeration();
   }

   public boolean hasMoreElements() {
      return wenum != null && wenum.hasMoreElements();
   }

   public Object nextElement() throws NoSuchElementException {
      return wenum.nextElement();
   }

   @Override
   protected int getFolderType() {
      return AssetEntry.FOLDER;
   }

   @Override
   protected int getSelector() {
      // entryExpected accepts an entry only when all its type bits lie within this mask.
      return AssetEntry.FOLDER | AssetEntry.WORKSHEET;
   }

   @Override
   protected String getXAssetClassName() {
      return "fendato.common.dep.WorksheetAsset";
   }

   private Enumeration wenum;
}
