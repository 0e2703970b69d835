package fendato.report.composition.event;

import fendato.report.composition.AssetEvent;

/**
 * RefreshQueryTreeEvent, a user step sent to the worksheet service.
 */
public class RefreshQueryTreeEvent extends AssetEvent {
   public RefreshQueryTreeEvent() {
   }

   public RefreshQueryTreeEvent(Object expanded) {
      this.expanded = expanded;
   }

   public Object getExpanded() {
      return expanded;
   }

   private Object expanded;
}
