package fendato.uql.jdbc;

/**
 * The junction (and, or, negated) between two SQL conditions of a condition list.
 */
public class XSetItem extends XFilterNodeItem {
   public XSetItem(XSet set, int level) {
      super(set, level);
   }

   public boolean isJunction() {
      return true;
   }

   public String toString() {
      XSet set = (XSet) getNode();
      return (set.isIsNot() ? "not " : "") + set.getRelation();
   }
}
