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

   public String toString() {
      return ref.getName();
   }

   private DataRef ref;
}
