package fendato.report.internal.binding;

/**
 * Keep only the top (or bottom, if reversed) N groups, ranked by a summary column, optionally
 * with the rest put together as "Others".
 */
public class TopNInfo implements java.io.Serializable, Cloneable {
   public int getTopN() {
      return topN;
   }

   public void setTopN(int topN) {
      this.topN = topN;
   }

   /**
    * Get the index of the aggregate the groups are ranked by.
    */
   public int getTopNSummaryCol() {
      return summaryCol;
   }

   public void setTopNSummaryCol(int summaryCol) {
      this.summaryCol = summaryCol;
   }

   public boolean isTopNReverse() {
      return reverse;
   }

   public void setTopNReverse(boolean reverse) {
      this.reverse = reverse;
   }

   public boolean isOthers() {
      return others;
   }

   public void setOthers(boolean others) {
      this.others = others;
   }

   /**
    * Check if no top N is set.
    */
   public boolean isBlank() {
      return topN <= 0;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private int topN;
   private int summaryCol = -1;
   private boolean reverse;
   private boolean others;
}
