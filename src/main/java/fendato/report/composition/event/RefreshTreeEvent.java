package fendato.report.composition.event;

import fendato.report.composition.AssetEvent;

/**
 * RefreshTreeEvent, a user step sent to the worksheet service.
 */
public class RefreshTreeEvent extends AssetEvent {
   public RefreshTreeEvent(Object expanded) {
      this.expanded = expanded;
   }

   public Object getExpanded() {
      return expanded;
   }

   private Object expanded;
}
