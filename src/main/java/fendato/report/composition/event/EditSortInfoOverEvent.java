/*
 * Names a table and its new sort info, an Object stored and returned as given. There is no setter,
 * so the pair is fixed after construction.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditSortInfoOverEvent, a user step sent to the worksheet service.
 */
public class EditSortInfoOverEvent extends WorksheetEvent {
   public EditSortInfoOverEvent(String name, Object sortInfo) {
      this.name = name;
      this.sortInfo = sortInfo;
   }

   public String getName() {
      return name;
   }

   public Object getSortInfo() {
      return sortInfo;
   }

   private String name;
   private Object sortInfo;
}
