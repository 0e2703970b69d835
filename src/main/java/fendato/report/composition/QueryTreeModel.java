package fendato.report.composition;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The query plan of a table: each node is a step (a table, a join, a
 * condition) and its children the steps it is computed from.
 */
public class QueryTreeModel extends DefaultTreeModel {
   /**
    * A step of the plan: its name, what it does, and whether it runs as SQL
    * in the database or in memory.
    */
   public static class QueryNode extends DefaultMutableTreeNode {
      public QueryNode(String name, String description, boolean sql) {
         super(name);
         this.description = description;
         this.sql = sql;
      }

      public String getDescription() {
         return description;
      }

      public boolean isSQLType() {
         return sql;
      }

      /**
       * Get the path of the icon resource, null for the default.
       */
      public String getIconPath() {
         return null;
      }

      private String description;
      private boolean sql;
   }

   public QueryTreeModel(QueryNode root) {
      super(root);
   }
}
