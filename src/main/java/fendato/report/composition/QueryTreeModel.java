package fendato.report.composition;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The query plan of a table: each node is a step (a table, a join, a
 * condition) and its children the steps it is computed from.
 */
public class QueryTreeModel extends DefaultTreeModel {
   public QueryTreeModel(DefaultMutableTreeNode root) {
      super(root);
   }
}
