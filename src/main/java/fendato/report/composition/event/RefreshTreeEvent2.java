package fendato.report.composition.event;

import fendato.report.composition.AssetEvent;

/**
 * RefreshTreeEvent2, a user step sent to the worksheet service.
 */
public class RefreshTreeEvent2 extends AssetEvent {
   public RefreshTreeEvent2() {
   }

   public RefreshTreeEvent2(Object expanded) {
      this.expanded = expanded;
   }

   public Object getExpanded() {
      return expanded;
   }

   private Object expanded;
}
