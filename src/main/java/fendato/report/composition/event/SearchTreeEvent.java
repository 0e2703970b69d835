package fendato.report.composition.event;

import fendato.report.composition.AssetEvent;

/**
 * SearchTreeEvent, a user step sent to the worksheet service.
 */
public class SearchTreeEvent extends AssetEvent {
   public SearchTreeEvent(String text) {
      this.text = text;
   }

   public String getText() {
      return text;
   }

   private String text;
}
