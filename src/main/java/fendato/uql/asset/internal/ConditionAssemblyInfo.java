package fendato.uql.asset.internal;

import fendato.uql.XCondition;
import fendato.uql.asset.DateCondition;
import fendato.uql.asset.DateRangeAssembly;

/**
 * A named condition of a worksheet. A date range assembly holds a date
 * condition; dropped on a table column, the condition keeps its rows.
 */
public class ConditionAssemblyInfo extends WSAssemblyInfo
   implements DateRangeAssembly
{
   public ConditionAssemblyInfo(String className, String name,
                                XCondition condition)
   {
      super(className, name);
      this.condition = condition;
      setSize(new java.awt.Dimension(1, 1));
   }

   public XCondition getCondition() {
      return condition;
   }

   public void setCondition(XCondition condition) {
      this.condition = condition;
   }

   public DateCondition getDateCondition() {
      return condition instanceof DateCondition ?
         (DateCondition) condition : null;
   }

   /**
    * Get the name of the table the condition was dropped on, null if none.
    */
   public String getAttachedSource() {
      return source;
   }

   public void setAttachedSource(String source) {
      this.source = source;
   }

   private XCondition condition;
   private String source;
}
