package fendato.uql.asset;

import fendato.uql.erm.DataRef;

import java.io.Serializable;

/**
 * An aggregate of a column: Sum, Count, Average, Max, Min or Distinct Count.
 */
public class AggregateRef implements Serializable {
   public AggregateRef(DataRef ref, String formula) {
      this.ref = ref;
      this.formula = formula;
   }

   public DataRef getDataRef() {
      return ref;
   }

   public String getFormula() {
      return formula;
   }

   /**
    * Check if the aggregate is of a column (or is the column itself).
    */
   public boolean equalsAggregate(DataRef other) {
      return other != null && (other.getName().equals(ref.getName()) ||
         other.getName().equals(toString()));
   }

   public String toString() {
      return formula + "(" + ref.getName() + ")";
   }

   private DataRef ref;
   private String formula;
}
