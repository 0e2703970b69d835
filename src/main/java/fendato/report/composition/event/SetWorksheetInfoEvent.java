/*
 * Immutable request holding a dataSource and an info value, both typed only as Object; the
 * references given are stored as is and returned unchanged by the getters.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * SetWorksheetInfoEvent, a user step sent to the worksheet service.
 */
public class SetWorksheetInfoEvent extends WorksheetEvent {
   public SetWorksheetInfoEvent(Object dataSource, Object info) {
      this.dataSource = dataSource;
      this.info = info;
   }

   public Object getDataSource() {
      return dataSource;
   }

   public Object getInfo() {
      return info;
   }

   private Object dataSource;
   private Object info;
}
