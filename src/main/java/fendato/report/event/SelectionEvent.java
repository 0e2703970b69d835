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

   /**
    * A click on an element, known by its ID, at a point of its page.
    * @param count the number of clicks.
    */
   public SelectionEvent(Object source, String id, java.awt.Point point, int count,
                         Object value) {
      this(source, (ReportElement) null, value);
      this.id = id;
      this.point = point;
      this.count = count;
   }

   public String getID() {
      return id != null || elem == null ? id : elem.getID();
   }

   public java.awt.Point getPoint() {
      return point;
   }

   public int getClickCount() {
      return count;
   }

   public ReportElement getElement() {
      return elem;
   }

   public Object getValue() {
      return value;
   }

   private ReportElement elem;
   private Object value;
   private String id;
   private java.awt.Point point;
   private int count = 1;
}
