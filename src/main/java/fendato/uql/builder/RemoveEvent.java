package fendato.uql.builder;

import java.util.EventObject;

/**
 * Tells that a data source, query or data model was removed from the registry.
 */
public class RemoveEvent extends EventObject {
   public RemoveEvent(Object source, String name, Object identifier) {
      super(source);
      this.name = name;
      this.identifier = identifier;
   }

   public String getName() {
      return name;
   }

   public Object getIdentifier() {
      return identifier;
   }

   private final String name;
   private final Object identifier;
}
