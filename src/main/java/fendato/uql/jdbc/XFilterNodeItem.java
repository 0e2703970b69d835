/*
 * Pairs a condition node with its nesting level in a flat condition list. clone copies the node,
 * so editing the copy leaves the original tree unchanged.
 */
package fendato.uql.jdbc;

import fendato.uql.HierarchyItem;

/**
 * A SQL condition at a nesting level of a condition list.
 */
public class XFilterNodeItem implements HierarchyItem {
   public XFilterNodeItem(XFilterNode node, int level) {
      this.node = node;
      this.level = level;
   }

   public XFilterNode getNode() {
      return node;
   }

   public int getLevel() {
      return level;
   }

   /**
    * The level can change as the list is re-indented while the node stays the same.
    */
   public void setLevel(int level) {
      this.level = level;
   }

   public Object clone() {
      try {
         XFilterNodeItem item = (XFilterNodeItem) super.clone();
         item.node = (XFilterNode) node.clone();
         return item;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return node.toString();
   }

   private XFilterNode node;
   private int level;
}
