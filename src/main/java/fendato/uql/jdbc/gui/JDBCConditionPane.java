package fendato.uql.jdbc.gui;

import fendato.report.ReportLog;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.ProcedureSQL;
import fendato.uql.jdbc.SQLDefinition;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XField;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.jdbc.XJoin;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.event.ActionEvent;
import javax.swing.JOptionPane;

/**
 * JDBCConditionPane is the pane to set up the sql conditions.
 */
public class JDBCConditionPane extends ConditionPane 
	implements SQLPropertyPane
{
	/**
 	 * WHERE conditions.
 	 */
	public static final int CONDITION_WHERE  = 0;

	/**
 	 * HAVING conditions.
 	 */
	public static final int CONDITION_HAVING = 1;

	/**
 	 * Create the default condition pane.
 	 */
	public JDBCConditionPane() {
		this(CONDITION_WHERE);
	}

	/**
 	 * Create the condition pane for the given condition type.
 	 */
	public JDBCConditionPane(int conditionType) {
		super();
		this.conditionType = conditionType;

		// the title of condition pane is depend on the condition type
		setTitle(conditionTitle[this.conditionType]);
		if(this.conditionType == CONDITION_HAVING)
			conditionEditPane.filterOpSymbol(haveFilterOps);
	}

	/**
 	 * Ask whether pending edits in the edit pane should be kept or discarded.
 	 * @return always true.
 	 */
	public boolean verify() {
		return verify(true);
	}

	/**
 	 * Ask whether pending edits in the edit pane should be kept or discarded.
 	 * @return always true.
 	 */
	public boolean verify(boolean prompt) {
		if(isEdited() && prompt) {
			// A YES answer discards the pending edit by repopulating the edit pane. Any other
			// answer commits it through Modify if that is enabled, otherwise through Insert.
			if(GuiTool.showConfirmDialog(this, condition_msg,
			Catalog.getCatalog().getString("Option"), JOptionPane.YES_NO_OPTION)
			!= JOptionPane.YES_OPTION) {
				if(modifyB.isEnabled()) {
					getModifyListener().actionPerformed(new ActionEvent(
						modifyB, 100, ""));
				}
				else if(aoiB.isEnabled()) {
					getInsertListener().actionPerformed(new ActionEvent(
						aoiB, 100, ""));
				}
			}
			else populateEditPane();
		}

		// This always returns true, so update never stops at its verify check.
		return true;
	}

	/**
 	 * Apply the change of the user to this query.
 	 * @return true if successful.
 	 */
	public boolean update() {
		return update(true);
	}

	/**
 	 * Apply the change of the user to this query.
 	 * @return true if successful.
 	 */
	public boolean update(boolean prompt) {
		if(!verify(prompt)) return false;
		conditionEditPane.popdown();

		if(!(sql instanceof UniformSQL)) {
			return true;
		}

		XFilterNode condition = getCondition();

		// A query with no tables gets its condition cleared, even if one was entered.
		if(((UniformSQL)sql).getTableCount() > 0 && condition != null) {
			setQueryCondition(condition);
		} else {
			setQueryCondition(null);
		}

		// fix selection
		JDBCUtil.fixUniformSQLSelection(getSQL(), osql);
		return true;
	}

	/**
 	 * Populate the condition tree of this pane from the query.
 	 */
	public void populate() {
		// This blocks setValueChanged while the pane loads, so loading does not mark the query
		// changed or clear its SQL string.
		ignore = true;

		try {
			XRepository rep = XFactory.getRepository();
			JDBCDataSource ds = (JDBCDataSource) query.getDataSource();

			JDBCUtil.fixUniformSQLInfo((UniformSQL)sql, rep, session, ds);
		}
		catch(Exception ex) {
			// Failing to refresh table info is logged, and loading goes on.
			ReportLog.print(ex, ReportLog.ERROR);
		}

		setFieldItems(getFields());
		setCondition(getQueryCondition());
		ignore = false;
	}

	/**
	 * Set the sql.
	 */
	public void setSQL(SQLDefinition sql) {
		// This snapshot, taken before any edits, is what update passes to fixUniformSQLSelection
		// as the earlier state.
		this.osql = sql == null ? null : (SQLDefinition) sql.clone();
		this.sql = sql;
		conditionEditPane.setSQL(sql);
	}
	
	/**
	 * Get the sql.
	 */
	public SQLDefinition getSQL() {
		return sql;
	}

	/**
	 * Set the query.
	 */
	public void setQuery(XQuery query) {
		this.query = query;
		conditionEditPane.setQuery(query);
	}

	/**
	 * Get the query.
	 */
	public XQuery getQuery() {
		return query;
	}

	public void setSession(Object session) {
		this.session = session;
	}

	public Object getSession() {
		return session;
	}

	/**
	 * Set the value changed property.
	 */
	public void setValueChanged(boolean vchanged) {
		if(ignore) {
			return;
		}

		// Clears the stored SQL text, which no longer matches the edited condition tree.
		if(vchanged && sql instanceof UniformSQL) {
			((UniformSQL) sql).setSQLString(null);
		}

		super.setValueChanged(vchanged);
	}

	public boolean isTabEnabled() {
		return sql instanceof UniformSQL && sql.getSelection() != null &&
			sql.getSelection().getColumnCount()>0 &&
			((UniformSQL)sql).getTableCount()>0;
	}

	protected XField[] getFields() {
		// Other SQL types have no fields, so an empty array is returned.
		XField[] flds = new XField[0];
		if(sql instanceof UniformSQL) {
			flds = ((UniformSQL)sql).getFieldList(false);
		}
		else if(sql instanceof ProcedureSQL) {
			ProcedureSQL psql = (ProcedureSQL) sql;
			flds = new XField[psql.getColumnCount()];

			for(int i=0; i<flds.length; i++) {
				flds[i] = new XField(psql.getColumnName(i),
					psql.getColumnName(i), null, psql.getColumnType(i));
			}
		}
		return flds;
	}

	private XFilterNode getQueryCondition() {
		if(sql == null) {
			return null;
		}

		switch(conditionType) {
		case CONDITION_WHERE: // WHERE conditions
			XFilterNode root = ((UniformSQL)sql).getWhere();
			if(root != null) {
				// Node numbering restarts at zero on every load.
				nameInt = 0;
				setNodesName(root);
				XFilterNode cloned = (XFilterNode)root.clone();
				cloned.removeAllJoins();

				// If the root is itself a join, the WHERE clause holds no user condition, so the
				// pane shows nothing.
				if((Object)cloned instanceof XJoin) {
					return null;
				}

				return cloned;
			}
			break;
		case CONDITION_HAVING: // HAVING conditions
			return ((UniformSQL)sql).getHaving();
		}

		return null;
	}

	private void setQueryCondition(XFilterNode root) {
		switch(conditionType) {
		case CONDITION_WHERE: // WHERE conditions
			// The edited WHERE tree has its joins stripped (see getQueryCondition), so the joins
			// are read before setWhere and added back after it to keep them in the query.
			synchronized(sql) {
				XJoin[] joins = ((UniformSQL)sql).getJoins();
				((UniformSQL)sql).setWhere(root);

				if(joins != null) {
					for(int i = 0; i<joins.length; i++) {
						((UniformSQL)sql).addJoin(joins[i]);
					}
				}
			}
			break;
		case CONDITION_HAVING: // HAVING conditions
			((UniformSQL)sql).setHaving(root);
			break;
		}
	}

	private final String condition_msg = Catalog.getCatalog().getString(
		"designer.qb.conditionsLostPossible");
	private final String[] conditionTitle = {Catalog.getCatalog().
		getString("Where Conditions"),
		Catalog.getCatalog().
		getString("Having Conditions")};
	private final String haveFilterOps[] = {
		"MATCH",
		"EXISTS",
		"UNIQUE"
	};
	protected int conditionType = CONDITION_WHERE;
	protected XQuery query;
	protected SQLDefinition sql;
	protected SQLDefinition osql;
	private boolean ignore = false;
	private Object session;
}
