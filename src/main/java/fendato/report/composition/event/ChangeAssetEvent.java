/*
 * Carries an entry, a folder and a refresh event, all typed Object and fixed at construction. The
 * class checks nothing, so nulls pass through unchanged to whoever reads the getters.
 */
package fendato.report.composition.event;

import fendato.report.composition.AssetEvent;

/**
 * ChangeAssetEvent, a user step sent to the worksheet service.
 */
public class ChangeAssetEvent extends AssetEvent {
   public ChangeAssetEvent(Object entry, Object folder, Object refreshEvent) {
      this.entry = entry;
      this.folder = folder;
      this.refreshEvent = refreshEvent;
   }

   public Object getEntry() {
      return entry;
   }

   public Object getFolder() {
      return folder;
   }

   public Object getRefreshEvent() {
      return refreshEvent;
   }

   private Object entry;
   private Object folder;
   private Object refreshEvent;
}
