/*
 * Carries the dragged entries and a drop position, both typed Object and fixed at construction. It
 * holds no assembly name of its own.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * DragAssetEvent, a user step sent to the worksheet service.
 */
public class DragAssetEvent extends WorksheetEvent {
   public DragAssetEvent(Object entries, Object position) {
      this.entries = entries;
      this.position = position;
   }

   public Object getEntries() {
      return entries;
   }

   public Object getPosition() {
      return position;
   }

   private Object entries;
   private Object position;
}
