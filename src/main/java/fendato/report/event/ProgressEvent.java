package fendato.report.event;

import java.util.EventObject;

/**
 * The progress of a generator or formatter: the index of the page or element it is at.
 */
public class ProgressEvent extends EventObject {
   public ProgressEvent(Object source, int current) {
      super(source);
      this.current = current;
   }

   /**
    * The index (from 0) of the page or element being processed.
    */
   public int getCurrent() {
      return current;
   }

   private int current;
}
