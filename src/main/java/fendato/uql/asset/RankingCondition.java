package fendato.uql.asset;

import fendato.uql.erm.DataRef;

/**
 * A top or bottom N condition: the rows of the N highest (lowest) values.
 */
public class RankingCondition extends AssetCondition {
   public RankingCondition() {
   }

   /**
    * Get N: a number or a variable.
    */
   public Object getN() {
      return n;
   }

   public void setN(Object n) {
      this.n = n;
   }

   /**
    * Get the column the rows are ranked by, null for the column the
    * condition is on.
    */
   public DataRef getDataRef() {
      return ref;
   }

   public void setDataRef(DataRef ref) {
      this.ref = ref;
   }

   /**
    * The values are ranked in memory; evaluate keeps every value.
    */
   public boolean evaluate(Object value) {
      return true;
   }

   private Object n = Integer.valueOf(10);
   private DataRef ref;
}
