package fendato.report;

import java.util.ArrayList;

/**
 * How the columns of a source table match those of a target table: each entry pairs some
 * source columns with some target columns (by index).
 */
public class ColumnMatching implements java.io.Serializable, Cloneable {
   public void addEntry(int[] columns, int[] targetColumns) {
      entries.add(new int[][] {columns, targetColumns});
   }

   public void removeAllEntries() {
      entries.clear();
   }

   public int getEntryCount() {
      return entries.size();
   }

   /**
    * The source columns of an entry.
    */
   public int[] getColumns(int idx) {
      return entries.get(idx)[0];
   }

   /**
    * The target columns of an entry.
    */
   public int[] getTargetColumns(int idx) {
      return entries.get(idx)[1];
   }

   public Object clone() {
      try {
         ColumnMatching matching = (ColumnMatching) super.clone();
         matching.entries = new ArrayList<>(entries);
         return matching;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private ArrayList<int[][]> entries = new ArrayList<>();
}
