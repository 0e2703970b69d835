/*
 * Joins child condition nodes with one relation word, "and" unless set otherwise. toSQL writes
 * each child in order, separated by the upper-cased relation. isValid and removeAllJoins walk the
 * children recursively.
 */
package fendato.uql.jdbc;

import fendato.uql.XNode;
import java.util.List;

/**
 * Condition nodes joined by "and" or "or".
 */
public class XSet extends XFilterNode {
   public XSet() {
   }

   public XSet(String relation) {
      this.relation = relation;
   }

   public String getRelation() {
      return relation;
   }

   public void setRelation(String relation) {
      this.relation = relation;
   }

   public boolean isValid() {
      // A set with no children is valid.
      for(int i = 0; i < getChildCount(); i++) {
         if(!((XFilterNode) getChild(i)).isValid()) {
            return false;
         }
      }

      return true;
   }

   public String toSQL(SQLHelper helper, List<Object> params) {
      StringBuilder buf = new StringBuilder();

      for(int i = 0; i < getChildCount(); i++) {
         XFilterNode node = (XFilterNode) getChild(i);
         String sql = node.toSQL(helper, params);

         // A nested set of two or more children is parenthesized to keep precedence: an "and" set
         // of a and an "or" set (b, c) gives "a AND (b OR c)". A negated child already comes
         // wrapped in NOT (...).
         if(node instanceof XSet && node.getChildCount() > 1 && !node.isIsNot()) {
            sql = "(" + sql + ")";
         }

         buf.append(i == 0 ? "" : " " + relation.toUpperCase() + " ").append(sql);
      }

      return isIsNot() ? "NOT (" + buf + ")" : buf.toString();
   }

   public XFilterNode removeAllJoins() {
      // Walking backward keeps removals from shifting children not yet visited.
      for(int i = getChildCount() - 1; i >= 0; i--) {
         XFilterNode node = ((XFilterNode) getChild(i)).removeAllJoins();

         if(node == null) {
            removeChild(i);
         }
         else if(node != getChild(i)) {
            setChild(i, node);
         }
      }

      // An emptied set returns null so its parent drops it as well.
      return getChildCount() == 0 ? null : this;
   }

   public void addChild(XNode child) {
      super.addChild(child);
   }

   private String relation = "and";
}
