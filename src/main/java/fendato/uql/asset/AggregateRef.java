package fendato.uql.asset;

import fendato.uql.erm.DataRef;

import java.io.Serializable;

/**
 * An aggregate of a column: Sum, Count, Average, Max, Min or Distinct Count.
 */
public class AggregateRef implements DataRef, Serializable, Cloneable {
   public AggregateRef(DataRef ref, String formula) {
      this.ref = ref;
      this.formula = formula;
   }

   public DataRef getDataRef() {
      return ref;
   }

   public String getEntity() {
      return ref.getEntity();
   }

   /**
    * Get the name of the aggregated column.
    */
   public String getAttribute() {
      return ref.getAttribute();
   }

   /**
    * Get the name of the aggregate, e.g. "Sum(amount)".
    */
   public String getName() {
      return toString();
   }

   public String getDataType() {
      return "Count".equalsIgnoreCase(formula) ||
         "Distinct Count".equalsIgnoreCase(formula) ? "integer" :
         "Sum".equalsIgnoreCase(formula) || "Average".equalsIgnoreCase(formula) ?
         "double" : ref.getDataType();
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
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
