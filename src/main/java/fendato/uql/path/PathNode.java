/*
 * Holds one step of a path: a name fixed at construction and a condition that can be replaced.
 * toString writes the step as "name[condition]".
 */
package fendato.uql.path;

import java.io.Serializable;

/**
 * A step of a node path: the name of a node and the condition its rows meet.
 */
public class PathNode implements Cloneable, Serializable {
   public PathNode(String name) {
      this(name, null);
   }

   public PathNode(String name, XCondition condition) {
      this.name = name;
      this.condition = condition;
   }

   public String getName() {
      return name;
   }

   public XCondition getCondition() {
      return condition;
   }

   public void setCondition(XCondition condition) {
      this.condition = condition;
   }

   public Object clone() {
      try {
         // The copy is shallow, so it shares the same condition object. Calling setCondition on
         // the copy does not affect the original.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return condition == null ? name : name + "[" + condition + "]";
   }

   private final String name;
   private XCondition condition;
}
