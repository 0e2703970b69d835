/*
 * Immutable asset request carrying an entry, the new name as a String and a refreshEvent value;
 * entry and refreshEvent are untyped Objects, so readers cast them, and none of the three is
 * checked.
 */
package fendato.report.composition.event;

import fendato.report.composition.AssetEvent;

/**
 * RenameAssetEvent, a user step sent to the worksheet service.
 */
public class RenameAssetEvent extends AssetEvent {
   public RenameAssetEvent(Object entry, String newName, Object refreshEvent) {
      this.entry = entry;
      this.newName = newName;
      this.refreshEvent = refreshEvent;
   }

   public Object getEntry() {
      return entry;
   }

   public String getNewName() {
      return newName;
   }

   public Object getRefreshEvent() {
      return refreshEvent;
   }

   private Object entry;
   private String newName;
   private Object refreshEvent;
}
