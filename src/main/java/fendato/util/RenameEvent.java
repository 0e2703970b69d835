package fendato.util;

import java.util.EventObject;

/**
 * Tells that an object was renamed.
 */
public class RenameEvent extends EventObject {
   public RenameEvent(Object source, String oldName, String newName, Object identifier) {
      super(source);
      this.oldName = oldName;
      this.newName = newName;
      this.identifier = identifier;
   }

   public String getOldName() {
      return oldName;
   }

   public String getNewName() {
      return newName;
   }

   /**
    * What kind of object was renamed.
    */
   public Object getIdentifier() {
      return identifier;
   }

   /**
    * Get the kind of object renamed as text.
    */
   public String getType() {
      return identifier == null ? null : identifier.toString();
   }

   private final String oldName;
   private final String newName;
   private final Object identifier;
}
