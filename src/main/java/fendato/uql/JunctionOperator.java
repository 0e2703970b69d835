/*
 * Stores a junction code and a nesting level; reporting true from isJunction is what makes
 * HierarchyList treat it as a junction rather than a condition.
 */
package fendato.uql;

import java.io.Serializable;

/**
 * The junction (and, or) between two conditions of a condition list.
 */
public class JunctionOperator implements HierarchyItem, Serializable {
   public static final int AND = 0;
   public static final int OR = 1;

   public JunctionOperator() {
   }

   public JunctionOperator(int junction, int level) {
      this.junction = junction;
      this.level = level;
   }

   public int getJunction() {
      return junction;
   }

   public void setJunction(int junction) {
      this.junction = junction;
   }

   public int getLevel() {
      return level;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public Object clone() {
      return new JunctionOperator(junction, level);
   }

   public boolean isJunction() {
      return true;
   }

   /**
    * Any code other than OR, unknown ones included, prints as and.
    */
   public String toString() {
      return junction == OR ? "or" : "and";
   }

   /**
    * Defaults to AND, so the no-argument constructor gives an and at level 0.
    */
   private int junction = AND;
   private int level;
}
