package fendato.report.parameter;

import fendato.uql.ConditionList;

/**
 * A link from one parameter sheet to the next in a parameter flow: followed when its
 * condition holds, or by default.
 */
public class ParameterSheetLink implements java.io.Serializable, Cloneable {
   public ParameterSheetLink(String source, String target) {
      this.source = source;
      this.target = target;
   }

   public String getSourceName() {
      return source;
   }

   public String getTargetName() {
      return target;
   }

   /**
    * True for the link from the start of the flow.
    */
   public boolean isStartLink() {
      return ParameterSheetFlow.START.equals(source);
   }

   /**
    * True for the link followed when no other link's condition holds.
    */
   public boolean isDefault() {
      return def;
   }

   public void setDefault(boolean def) {
      this.def = def;
   }

   public ConditionList getCondition() {
      return condition;
   }

   public void setCondition(ConditionList condition) {
      this.condition = condition == null ? new ConditionList() : condition;
   }

   public String getConditionName() {
      return conditionName;
   }

   public void setConditionName(String name) {
      this.conditionName = name;
   }

   public Object clone() {
      try {
         ParameterSheetLink link = (ParameterSheetLink) super.clone();
         link.condition = (ConditionList) condition.clone();
         return link;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public String toString() {
      return source + " -> " + target;
   }

   private String source, target;
   private boolean def = false;
   private ConditionList condition = new ConditionList();
   private String conditionName;
}
