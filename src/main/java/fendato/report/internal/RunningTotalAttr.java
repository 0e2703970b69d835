package fendato.report.internal;

import fendato.report.RunningTotal;

/**
 * The settings of a running total: the table or section element it sums, its column and
 * formula, the column whose change makes it count a row (null for every row) and the column
 * whose change resets it (null for never, "__Reset_On_Pagebreak__" for each page).
 */
public class RunningTotalAttr implements RunningTotal {
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDataElement() {
      return dataElement;
   }

   public void setDataElement(String id) {
      this.dataElement = id;
   }

   public String getSummaryColumn() {
      return summaryColumn;
   }

   public void setSummaryColumn(String col) {
      this.summaryColumn = col;
   }

   /**
    * The formula that sums the column, e.g. "Sum".
    */
   public String getSummaryCommand() {
      return summaryCommand;
   }

   public void setSummaryCommand(String cmd) {
      this.summaryCommand = cmd;
   }

   public String getEvaluateOnChange() {
      return evaluateOnChange;
   }

   public void setEvaluateOnChange(String col) {
      this.evaluateOnChange = col;
   }

   public String getResetOnChange() {
      return resetOnChange;
   }

   public void setResetOnChange(String col) {
      this.resetOnChange = col;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private String name;
   private String dataElement;
   private String summaryColumn;
   private String summaryCommand;
   private String evaluateOnChange;
   private String resetOnChange;
}
