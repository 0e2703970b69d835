package fendato.report.internal.binding;

import fendato.report.ReportSheet;
import fendato.uql.asset.AssetRepository;

import java.util.Vector;

/**
 * The summary of a binding: the aggregates it computes. Its kinds are the grouping of a table
 * or section (GroupAttr) and the crosstab (CrosstabAttr).
 */
public abstract class SummaryAttr implements java.io.Serializable, Cloneable {
   /**
    * The formulas of a type of column; those ending in 2 begin with "none" (no summary).
    */
   public static final String[] NUMBER_FORMULAS = {"Sum", "Average", "Count", "DistinctCount",
      "Max", "Min", "Median", "Mode", "StandardDeviation", "Variance",
      "PopulationStandardDeviation", "PopulationVariance", "Product", "First", "Last",
      "Correlation", "Covariance", "WeightedAverage", "NthLargest", "NthSmallest",
      "NthMostFrequent", "PthPercentile"};
   public static final String[] NUMBER_FORMULAS2 = withNone(NUMBER_FORMULAS);
   public static final String[] DATE_FORMULAS = {"Count", "DistinctCount", "Max", "Min", "First",
      "Last", "NthLargest", "NthSmallest", "NthMostFrequent"};
   public static final String[] DATE_FORMULAS2 = withNone(DATE_FORMULAS);
   public static final String[] STRING_FORMULAS = {"Count", "DistinctCount", "Max", "Min",
      "First", "Last", "NthMostFrequent"};
   public static final String[] STRING_FORMULAS2 = withNone(STRING_FORMULAS);
   public static final String[] BOOL_FORMULAS = {"Count", "DistinctCount", "First", "Last"};
   public static final String[] BOOL_FORMULAS2 = withNone(BOOL_FORMULAS);

   private static String[] withNone(String[] formulas) {
      String[] list = new String[formulas.length + 1];
      list[0] = "none";
      System.arraycopy(formulas, 0, list, 1, formulas.length);
      return list;
   }

   /**
    * Get the named groups the worksheets of the repository define for a column.
    */
   public static AssetNamedGroupInfo[] getAssetNamedGroupInfos(Field col,
      AssetRepository provider, ReportSheet report)
   {
      return new AssetNamedGroupInfo[0];
   }

   public int getAggregateCount() {
      return aggregates.size();
   }

   public AggregateField getAggregate(int idx) {
      return (AggregateField) aggregates.elementAt(idx);
   }

   public AggregateField[] getAggregates() {
      return (AggregateField[]) aggregates.toArray(new AggregateField[aggregates.size()]);
   }

   public void addAggregate(AggregateField field) {
      aggregates.addElement(field);
   }

   public void removeAggregate(int idx) {
      aggregates.removeElementAt(idx);
   }

   public void removeAllAggregates() {
      aggregates.removeAllElements();
   }

   /**
    * Get the index of the aggregate on a column, or -1.
    */
   public int getAggregateIndex(Field field) {
      for(int i = 0; i < aggregates.size(); i++) {
         if(getAggregate(i).getName().equals(field.getName())) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Get the aggregate on a column, or null.
    */
   public Field containsInAggregate(Field field) {
      int idx = getAggregateIndex(field);
      return idx < 0 ? null : getAggregate(idx);
   }

   /**
    * Get the group (header) on a column, or null.
    */
   public abstract Field containsInGroup(Field field);

   /**
    * The fields the rows are grouped by (the groups, or a crosstab's row and column headers).
    */
   public abstract java.util.Enumeration getGroupFields();

   /**
    * Check if an aggregate uses the column as its second column.
    */
   public boolean containsSecondFieldInSummary(Field field) {
      for(int i = 0; i < aggregates.size(); i++) {
         Field second = getAggregate(i).getSecondaryField();

         if(second != null && second.getName().equals(field.getName())) {
            return true;
         }
      }

      return false;
   }

   /**
    * Get the group or aggregate on the column, or null.
    */
   public Field contains(Field field) {
      Field found = containsInGroup(field);
      return found != null ? found : containsInAggregate(field);
   }

   public Object clone() {
      try {
         SummaryAttr attr = (SummaryAttr) super.clone();
         attr.aggregates = new Vector();

         for(int i = 0; i < aggregates.size(); i++) {
            attr.aggregates.addElement(getAggregate(i).clone());
         }

         return attr;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private Vector aggregates = new Vector();
}
