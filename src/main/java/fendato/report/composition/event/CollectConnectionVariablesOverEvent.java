/*
 * Bundles the entered values with a second event object, both typed Object and fixed at
 * construction. The class only stores and returns them and checks neither.
 */
package fendato.report.composition.event;

import fendato.report.composition.AssetEvent;

/**
 * CollectConnectionVariablesOverEvent, a user step sent to the worksheet service.
 */
public class CollectConnectionVariablesOverEvent extends AssetEvent {
   public CollectConnectionVariablesOverEvent(Object values, Object event) {
      this.values = values;
      this.event = event;
   }

   public Object getValues() {
      return values;
   }

   public Object getEvent() {
      return event;
   }

   private Object values;
   private Object event;
}
