package fendato.uql;

import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataRef;
import java.io.Serializable;

/**
 * A condition on a field (attribute) at a nesting level of a condition list.
 */
public class ConditionItem implements HierarchyItem, Serializable {
   /**
    * An item of an empty value condition on no field yet (a field of an
    * empty name).
    */
   public ConditionItem() {
      this.attr = new AttributeRef("");
      this.cond = new Condition();
   }

   public ConditionItem(DataRef attr, XCondition cond, int level) {
      this.attr = attr;
      this.cond = cond;
      this.level = level;
   }

   public DataRef getAttribute() {
      return attr;
   }

   public void setAttribute(DataRef attr) {
      this.attr = attr;
   }

   public XCondition getXCondition() {
      return cond;
   }

   public void setXCondition(XCondition cond) {
      this.cond = cond;
   }

   /**
    * The condition where it is a value condition, else null.
    */
   public Condition getCondition() {
      return cond instanceof Condition ? (Condition) cond : null;
   }

   public int getLevel() {
      return level;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public Object clone() {
      return new ConditionItem(attr, cond == null ? null : (XCondition) cond.clone(), level);
   }

   public String toString() {
      return "[" + attr + "] " + cond;
   }

   private DataRef attr;
   private XCondition cond;
   private int level;
}
