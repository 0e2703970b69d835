/*
 * Immutable asset request holding an entry and a refreshEvent value, both typed only as Object;
 * the constructor stores the references given, and nothing checks them for null.
 */
package fendato.report.composition.event;

import fendato.report.composition.AssetEvent;

/**
 * RemoveAssetEvent, a user step sent to the worksheet service.
 */
public class RemoveAssetEvent extends AssetEvent {
   public RemoveAssetEvent(Object entry, Object refreshEvent) {
      this.entry = entry;
      this.refreshEvent = refreshEvent;
   }

   public Object getEntry() {
      return entry;
   }

   public Object getRefreshEvent() {
      return refreshEvent;
   }

   private Object entry;
   private Object refreshEvent;
}
