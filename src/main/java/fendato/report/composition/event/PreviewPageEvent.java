package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * PreviewPageEvent, a user step sent to the worksheet service.
 */
public class PreviewPageEvent extends WorksheetEvent {
   public PreviewPageEvent(String name, int page) {
      this.name = name;
      this.page = page;
   }

   public String getName() {
      return name;
   }

   public int getPage() {
      return page;
   }

   private String name;
   private int page;
}
