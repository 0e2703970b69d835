package fendato.uql.jdbc.gui;

import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.SQLDefinition;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XField;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.path.XSelection;
import fendato.uql.util.XUtil;
import fendato.uql.util.gui.TreeSelectPane;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * This is a editor component for editing group by expression.
 */
public class JDBCGroupPane extends AbstractSQLPropertyPane { 	
	/**
	 * Constructor
	 */
	public JDBCGroupPane() {
		super();

	  	setLayout(new BorderLayout());
		
		// other groupby info.
		folder = new JTabbedPane();
		// Created here rather than as a field initializer so that subclasses can supply their own
		// pane by overriding getHavingPane().
		havingPane = getHavingPane();	
		
		add(folder, BorderLayout.CENTER);
		folder.setName("GroupBy");
		folder.add(groupPane, Catalog.getCatalog().getString("Group by"));
		folder.add(havingPane, Catalog.getCatalog().getString("Having"));

		// Must follow the tab additions, because setEnabled() addresses the Having tab by index 1.
		setEnabled();
	}
	
	/**
	 * create HavingPane.
	 */
	protected HavingPane getHavingPane() {
		return new HavingPane();
	}
	
	/**
	 * Set the list of database field node.
	 * @param fields list of database field.
	 */
	public void setDatabaseFields(XNode fields) {
		dbfields = fields;
	}

	/**
	 * Refresh the group information.
	 */
	public void populate() {	
		XNode alias = JDBCUtil.createFieldAliasTree((UniformSQL)sql);
		XNode root = new XNode("all");

		if(alias.getChildCount() > 0) {
			root.addChild(alias);
		}

		if(dbfields != null && dbfields.getChildCount() > 0) {
			root.addChild(dbfields);
		}

		// Detached while the tree and list are reloaded, so loading them does not run
		// treeListener, which would mark the query modified and clear its SQL string.
		groupPane.removeActionListener(treeListener);	
		groupPane.setRoot(root);

		Object[] groups = ((UniformSQL)sql).getGroupBy();

		if (groups != null) {
			groupPane.setGroupList(groups);
		}
		else {
			// An empty list also clears the HAVING clause (see setGroupList).
			groupPane.setGroupList(new Object[0]);
		}

		havingPane.populate();	
		groupPane.addActionListener(treeListener);
		setValueChanged(false);
		setEnabled();
	}

	/**
	 * Verify the valid of current data in property dialog.
	 * @return true if current data is valid otherwise false.
	 */
	public boolean verify() {
		return verify(true);
	}

	/**
	 * Verify the valid of current data in property dialog.
	 * @return true if current data is valid otherwise false.
	 */
	public boolean verify(boolean showMessage) {
		boolean isValidFieldName = true;
		XNode[] values = groupPane.getListNodes();		

		if(values.length > 0) {
			String[] nodes = new String[values.length];
			String msg = "";
			XNode temp = null;

			for(int i = 0; i < values.length; i++) {
				temp = values[i];
				nodes[i] = temp.getName();
			}

			// Duplicates are checked first and always fail, whether or not a message is shown.
			if(isDuplicated(nodes, showMessage)) {
				return false;
			}

			isValidFieldName = isValidGroupBy(nodes);

			if(isValidFieldName == true) {
				return true;
			}
			else {
				if(isValidFieldName == false && showMessage) {
					GuiTool.showMessageDialog(this, 
								  Catalog.getCatalog().
								  getString("common.uql.queryJdbc.colNotFound"),
								  Catalog.getCatalog().
								  getString("Warning"),
								  JOptionPane.WARNING_MESSAGE);
					return false;
				}
				else {
					return true;
				}
			}
		}
		
		return true;
	}

	/**
	 * Update current data from property dialog to component.
	 * @return true if update success otherwise false.
	 */
	@Override
	protected boolean update0(boolean showMessage) {
		if(!verify(showMessage))
			return false;

		if((sql == null) || (!(sql instanceof UniformSQL))) {
			return true;
		}
		
		XNode[] values = groupPane.getListNodes();		

		if(values.length > 0) {
			String[] nodes = new String[values.length];
			String msg = "";
			XNode temp = null;

			for(int i = 0; i < values.length; i++) {
				temp = values[i];
				nodes[i] = temp.getName();
			}

			if(!isValidGroupBy(nodes)) {
				setValueChanged(false);
			}

			((UniformSQL)sql).setGroupBy(nodes);

			return havingPane.update(showMessage);
		}
		else {
			((UniformSQL)sql).setGroupBy(null);
			return true;
		}
	}

	private boolean containsField(String field, String qualifiedField) {
		XNode[] gnode = groupPane.getListNodes();

		for(int i = 0; i < gnode.length; i++) {
			String gname = gnode[i].getName();
			if(gname.equals(field) || gname.equals(qualifiedField)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check if any of the given node names is duplicated in the tab.
	 * @param names the specified node names
	 */
	private boolean isDuplicated(String[] names, boolean showMessage) {
		// Null names are skipped. Only the first duplicate is reported.
		if((sql == null) || (!(sql instanceof UniformSQL))) 
			return false;
		
		Set fields = new HashSet();

		for(int i = 0; names != null && i < names.length; i++) {
			if(names[i] != null) {
				if(fields.contains(names[i])) {
					if (showMessage) {
						GuiTool.showMessageDialog(this, Catalog.getCatalog().
							getString("designer.qb.jdbc.addFieldOnlyOnce",
								names[i]));
					}

					return true;
				}
				else {
					fields.add(names[i]);
				}
			}
		}

		return false;
	}

	/**
	 * Check if the given group by is valid.
	 * @param names the specified node names
	 *
	 * Validation:
	 * isValidGroupBy = false if a qualified name in the select list is
	 * found neither by name nor by alias in the group by list.
	 * isValidGroupBy = true otherwise
	 */
	private boolean isValidGroupBy(String[] names) {
		// Only qualified select columns are checked. Each must appear in the group list by full
		// name or by a non-empty alias. For example, a column "orders.id" with alias "oid" passes
		// if the list holds "orders.id" or "oid".
		if((sql == null) || (!(sql instanceof UniformSQL))) 
			return true;
		
		XSelection xselection = ((UniformSQL)sql).getSelection();
		for(int i = 0; i < xselection.getColumnCount(); i++) 
		{
			String fname = xselection.getColumn(i);
			String alias = xselection.getAlias(i);
			if(XUtil.isQualifiedName(fname)) 
			{
				boolean hasFound = false;
				for(int j = 0; j < names.length; j++) 
				{
					if(fname.equals(names[j])) 
					{
						hasFound = true;
						break;
					}
					if((alias != null) && (!alias.equals("")) 
					  && alias.equals(names[j]))
					{
						hasFound = true;
						break;
					}
				}

				if(!hasFound) 
				{
				  	return false;
				}
			}
		}

		return true;
	}

	/**
	 * Set the SQL definition.
	 * @param query the specified SQL definition.
	 */
	@Override
	public void setSQL(SQLDefinition query) {
		super.setSQL(query);
		sql = query;
		havingPane.setSQL(query);
	}
	
	/**
	 * Get the SQL definition.
	 */
	public SQLDefinition getSQL()  {
		return sql;
	}

	public void setQuery(XQuery query)  {
		this.query = query;
		havingPane.setQuery(query);
	}

	public XQuery getQuery()  {
		return query;
	}

	/**
	 * Set user session.
	 * @param session user session.
	 */
	public void setSession(Object session) {
		this.session = session;
		havingPane.setSession(session);
	}
	
	/**
	 * Get user session.
	 * @return user session.
	 */
	public Object getSession() {
		return session;
	}
	
	/**
	 * Return if the query is changed.
	 * @return true if changing occurs otherwise false.
	 */
	public boolean isValueChanged() {
		return isModified || havingPane.isValueChanged();
	}

	/**
	 * Set query change state.
	 * @param b true if the sql string has changed otherwise false.
	 */
	public void setValueChanged(boolean b) {
		isModified = b;

		// A change drops the cached SQL string so that it is rebuilt from the edited parts. The
		// cast assumes a UniformSQL.
		if(b && sql != null)
			((UniformSQL)sql).setSQLString(null);

		havingPane.setValueChanged(b);
		firePropertyChange("modified", false, b);
	}

	/**
	 * Check if the tab should be enabled.
	 */
	public boolean isTabEnabled() {
		// Grouping needs at least one selected column and one table.
		if (sql == null || sql.getSelection().getColumnCount() <= 0) {
			return false;
		}
		
		return ((UniformSQL) sql).getTableCount() > 0;
	}
	
	/**
	 * Set the group pane enable if it contains group by fields.
	 */
	private void setEnabled() {
		boolean b = groupPane.getListNodes().length > 0 ;
		// Index 1 is the Having tab, which is usable only while group fields exist.
		folder.setEnabledAt(1, b);
		
		// Moves off the Having tab if it has just been disabled, so a disabled tab is not left
		// showing.
		if (!b && folder.getSelectedIndex() == 1) {
			folder.setSelectedIndex(0); // selected group by tab
		}
	}
    
	/**
	 * The select tree pane.
	 */
	class GroupByPane extends TreeSelectPane {
		public GroupByPane() {
			super(Catalog.getCatalog().getString("Available fields"), 
				  Catalog.getCatalog().getString("Group fields"),
				  24, false);
			setIcons("/fendato/uql/jdbc/gui/images/table.gif",
				   "/fendato/uql/jdbc/gui/images/column.gif" );
			addActionListener(treeListener);
			// Only leaf nodes (fields) can be moved into the group list.
			setSelectLeafOnly(true);
		}
	
		/**
		 * Set the groupby fields into the selected list pane.
		 * @param groups the specified groupby fields.
		 */
		private void setGroupList(Object[] groups) {
			XNode[] nodes = new XNode[groups.length];

			removeAllNodes();

			for(int i = 0; i < groups.length; i++) {
				nodes[i] = new XNode(groups[i].toString());
			}

			addNodes(nodes);

			// Removing all group fields also clears HAVING. This requires sql to be a non-null
			// UniformSQL.
			if(groups.length == 0) {
				((UniformSQL)sql).setHaving(null);
			}
		}

		/**
		 * Convert the XNode.
		 */
		@Override
		protected XNode getNode(XNode node) {
			// Requires query to be set and its data source to be a JDBCDataSource.
			return JDBCUtil.translateNode(node, (UniformSQL)sql, 
										  (JDBCDataSource) query.getDataSource());
		}
	}
	
	/**
	 * JDBC having pane.
	 */
	public class HavingPane extends JDBCConditionPane {
		public HavingPane() {
			super(1);

			setMinimumSize(new Dimension(500, 250));
			setPreferredSize(new Dimension(500, 250));
		}

		/**
		 * Create new filter node.
		 */
		@Override
		public XFilterNode createNewNode() {
			XFilterNode node = super.createNewNode();
			XNode selected = (XNode) groupPane.getSelectedValue();
			
			// With no selection, the first group field is used. With no group fields, the default
			// node is returned unchanged.
			if(selected == null) 
			{
				XNode[] selecteds = groupPane.getListNodes();
				selected = (selecteds.length > 0) ? selecteds[0] : null;

				if(selected == null) 
				{
					return node;
				}
			}

			String name = node.getName();
			// The default condition is "<group field> = 0", and it keeps the generated node name.
			XFilterNode newNode = new XBinaryCondition(new XExpression(
												   selected.getName(), "Field"), 
												   new XExpression("0", "Value"),	
												   "=");

			newNode.setName(name);

			return newNode;
		}

		/**
		 * Get the all fields of having pane.
		 */
		@Override
		protected XField[] getFields() {
			java.util.List list = new ArrayList();

			if(sql != null) 
			{
				UniformSQL uniformSQL = (UniformSQL)sql;
				XField[] fields = uniformSQL.getFieldList(true);
				XSelection selection = sql.getSelection();

				for(int i = 0; i < selection.getColumnCount(); i++) {
					String selField = selection.getColumn(i);
						
					boolean fieldFound = false;
					for(int j = 0; j < fields.length; j++) {
						// First pass: an unqualified field of the same name. The alias is cleared
						// on a clone, not on the entry from getFieldList.
						if(selField.equals(fields[j].getName()) &&
							(fields[j].getTable() == null || 
							 fields[j].getTable().equals(""))) {
							XField field = (XField) fields[j].clone();
							field.setAlias(null);
							list.add(field);
							fieldFound = true;
							break;
						}
					}
					
					if(fieldFound) {
						continue;
					} 

					// getColumn may be qualifiedName, (table.field),although 
					// we have not setQualified to true
					String table = null;
					int index = selField.lastIndexOf('.');
					
					// Splits at the last dot, so "db.orders.id" gives table "db.orders" and field
					// "id". A leading dot (index 0) is not treated as a qualifier.
					if(index > 0) {
						table = selField.substring(0, index);
						selField = selField.substring(index + 1);
					}
				
					for(int j = 0; j < fields.length; j++) {
						if(selField.equals(fields[j].getName()) &&
							fields[j].getTable() != null && 
							table != null && table.equals(fields[j].getTable())) {
							// This entry is added as is, so its alias is kept.
							list.add(fields[j]);
							break;
						}
					}
				}
			}

			return (XField[]) list.toArray(new XField[list.size()]);
		}
	}	

	ActionListener treeListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt)
		{
			// Every change in the group tree refreshes the having field choices, marks the pane
			// modified and re-evaluates the Having tab.
			havingPane.setFieldItems(havingPane.getFields());
			setValueChanged(true);
			setEnabled();
		}
	};     
	
	final static Font bFont = new Font("Dialog", Font.PLAIN, 10);
	boolean isModified = false;
	HavingPane havingPane = null;
    /**
     * Declared after treeListener because field initializers run in textual order. GroupByPane's
     * constructor registers treeListener, which would still be null if this came first.
     */
    GroupByPane groupPane = new GroupByPane();
	Object session;
	XNode dbfields = null;
	XQuery query;
    SQLDefinition sql;
	JTabbedPane folder;

}
