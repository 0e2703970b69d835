/*
 * Tree whose setModel drops, without error, any model that is not a QueryTreeModel whose root is a
 * QueryNode.
 */
package fendato.report.design.composition;

import fendato.report.composition.QueryTreeModel;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/** 
 * QueryPlanTree displays a query's execution plan.
 */
public class QueryPlanTree extends JTree {
	public void setModel(TreeModel model) {
		if(!(model instanceof QueryTreeModel)) {
			return;
		}

		if(((QueryTreeModel) model).getRoot() instanceof QueryTreeModel.QueryNode == false) {
			return;
		}

		super.setModel(model);
		this.model = (QueryTreeModel) model;
	}

	private QueryTreeModel model = null;
}
