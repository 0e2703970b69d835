package fendato.uql.asset;

import fendato.uql.Condition;

/**
 * A condition of a worksheet table: its values may also be other columns
 * of the row, variables or sub-queries.
 */
public class AssetCondition extends Condition {
   public AssetCondition() {
   }

   public AssetCondition(String type) {
      super(type);
   }
}
