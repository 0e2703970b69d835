package fendato.uql.asset;

import fendato.uql.erm.DataRef;

import java.io.Serializable;

/**
 * A column a table is grouped on.
 */
public class GroupRef implements Serializable {
   public GroupRef(DataRef ref) {
      this.ref = ref;
   }

   public DataRef getDataRef() {
      return ref;
   }

   /**
    * Get the grouping assembly whose named groups the values are put in,
    * null to group by each value.
    */
   public String getNamedGroup() {
      return namedGroup;
   }

   public void setNamedGroup(String namedGroup) {
      this.namedGroup = namedGroup;
   }

   public String toString() {
      return ref.getName();
   }

   private DataRef ref;
   private String namedGroup;
}
