/*
 * Holds one cube level: a name, description, type string and the data ref the level reads.
 * ERMDimension keeps these in order and clones them, and ERMDateDimension builds a new one on each
 * call.
 */
package fendato.uql.erm;

import fendato.uql.XCubeMember;
import java.io.Serializable;

/**
 * A level of a cube dimension of a logical model, on an attribute.
 */
public class ERMCubeMember implements XCubeMember, Cloneable, Serializable {
   public ERMCubeMember(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public DataRef getDataRef() {
      return ref;
   }

   public void setDataRef(DataRef ref) {
      this.ref = ref;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   /**
    * A shallow copy: the clone shares the same DataRef object, and only the field values are
    * copied.
    */
   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return name;
   }

   /**
    * The name is also what toString gives, so it is what shows in lists of levels.
    */
   private String name;
   private String description;
   private DataRef ref;
   private String type;
}
