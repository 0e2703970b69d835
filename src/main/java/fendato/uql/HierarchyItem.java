package fendato.uql;

/**
 * An element of a hierarchy list: a condition or a junction at a nesting level.
 */
public interface HierarchyItem extends Cloneable {
   int getLevel();

   void setLevel(int level);

   Object clone();

   /**
    * Check if the item joins the conditions around it (and, or).
    */
   default boolean isJunction() {
      return false;
   }
}
