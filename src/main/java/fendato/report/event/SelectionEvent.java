package fendato.report.event;

import fendato.report.ReportElement;

import java.util.EventObject;

/**
 * An element selected in a report's pages, and the value clicked in it.
 */
public class SelectionEvent extends EventObject {
   public SelectionEvent(Object source, ReportElement elem, Object value) {
      super(source);
      this.elem = elem;
      this.value = value;
   }

   public ReportElement getElement() {
      return elem;
   }

   public Object getValue() {
      return value;
   }

   private ReportElement elem;
   private Object value;
}
