/*
 * Modal dialog that edits a SubQueryValue. The user picks another query from the workspace
 * context, a column from that query's public columns, and two optional linking columns: one from
 * that query's private columns and one from the current table's private columns. initLayout fills
 * the combo models from the context and restores the selections stored in the given value, and the
 * query listener reloads the chosen query's columns whenever the query changes. OK requires both
 * linking columns or neither, then notifies the registered ActionListeners and closes. getSubQuery
 * builds the result from the current selections.
 */
package fendato.report.design.composition;

import fendato.report.ReportLog;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.uql.ColumnSelection;
import fendato.uql.asset.SubQueryValue;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.uql.erm.DataRef;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.util.gui.XComboBox;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * SubQueryDialog represent a sub query,
 * like column = value.
 */
public class SubQueryDialog extends JDialog implements WSObserver {
	/**
     * Constructor.
     */
	public SubQueryDialog(Dialog frame, SubQueryValue subQuery,
		WSContext wsContext, String tableName)
	{
		super(frame);
		this.setModal(true);

		this.setTitle(catalog.getString("Sub Query"));
		this.getRootPane().setDefaultButton(okB);
		// A null value becomes an empty one, so the restore code calls its getters without null
		// checks.
		this.subQuery = subQuery == null ? new SubQueryValue() : subQuery;
		this.context = wsContext;
		this.tableName = tableName;

		this.initLayout();
    }

	/**
	 * Handle context events.
	 */
	public void notify(String name, Object value) {
		// Only "__level__" with a numeric string value of 0 closes the dialog; a non-numeric value
		// makes parseInt throw.
		if(name.equals("__level__") &&
			Integer.parseInt((String) value) == 0)
		{
			dispose();
		}
	}

	/**
	 * Initialize layout.
	 */
	public void initLayout() {
		this.getContentPane().setLayout(new BorderLayout());

		JPanel bottom = new CommandPanel();
		bottom.add(okB);
		bottom.add(cancelB);
		this.getContentPane().add(bottom, BorderLayout.SOUTH);

		okB.addActionListener(okListener);
		cancelB.addActionListener(cancelListener);

		Grid2Layout layout = new Grid2Layout();
		JPanel mainPanel = new JPanel(layout);
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);

		mainPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(catalog.getString("Sub Query")),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		mainPanel.setPreferredSize(new Dimension(300, 200));

		refMD = new DefaultComboBoxModel();
		mainMD = new DefaultComboBoxModel();
		subMD = new DefaultComboBoxModel();
		Vector querys = new Vector();

		// Without a context every list stays empty except for the blank entries inserted below.
		if(context != null) {
			// Get query list
			Component[] objs = context.getObjects(4);
			String[] names = new String[objs.length];

			for(int i = 0; i < objs.length; i++) {
				names[i] = ((WSObject) objs[i]).getName();
			}

			for(int i = 0; i < names.length; i++) {
				// filter the current query
				if(!Objects.equals(names[i], tableName)) {
					querys.add(names[i]);
				}
			}

			// Get sub column list
			WSObject wsObj = (WSObject) context.getObject(tableName);
			WSAssemblyInfo info = wsObj.info;

			// Only a TableAssemblyInfo supplies columns; any other info gives an empty selection,
			// so the value combo holds only its blank entry.
			if(info instanceof TableAssemblyInfo) {
				subColumn = (
					(TableAssemblyInfo) info).getPrivateColumnSelection();
			}
			else {
				subColumn = new ColumnSelection();
			}

			Enumeration ref = subColumn.getAttributes();

			while(ref.hasMoreElements()) {
				subMD.addElement(ref.nextElement());
			}

			// Get main and ref column lists
			WSAssemblyInfo minfo = null;

			// The main and reference lists come from the query stored in the value, or else from
			// the first other query. With neither, minfo stays null, fails the instanceof test,
			// and both lists stay empty.
			if(subQuery.getQuery() != null) {
				WSObject wsObj2 = (WSObject) context.getObject(
					subQuery.getQuery());
				minfo = wsObj2.info;
			}
			else if(querys.size() > 0) {
				WSObject wsObj2 = (WSObject) context.getObject(
					(String) querys.get(0));
				minfo =  wsObj2.info;
			}

			if(minfo instanceof TableAssemblyInfo) {
				TableAssemblyInfo tminfo = (TableAssemblyInfo) minfo;
				mainColumn = tminfo.getPrivateColumnSelection();
				refColumn = tminfo.getPublicColumnSelection();
			}
			else {
				mainColumn = new ColumnSelection();
				refColumn = new ColumnSelection();
			}

			Enumeration ref2 = mainColumn.getAttributes();

			while(ref2.hasMoreElements()) {
				Object obj = ref2.nextElement();
				mainMD.addElement(obj);
			}

			Enumeration sub = refColumn.getAttributes();

			while(sub.hasMoreElements()) {
				Object obj = sub.nextElement();
				refMD.addElement(obj);
			}
		}

		// A null at index 0 gives the identify and value combos a blank choice. The column combo
		// gets none, so it selects a real column whenever one exists.
		mainMD.insertElementAt(null, 0);
		subMD.insertElementAt(null, 0);

		queryCB = new XComboBox(querys);
		columnCB = new XComboBox(refMD);
		identifyCB = new XComboBox(mainMD);
		valueCB = new XComboBox(subMD);

		// The listener is attached before the stored query is restored, so restoring a query other
		// than the first one fires it and rebuilds the column models from that query.
		queryCB.addItemListener(queryListener);
		columnCB.setRenderer(new SubQueryRenderer());
		identifyCB.setRenderer(new SubQueryRenderer());
		valueCB.setRenderer(new SubQueryRenderer());

		identifyCB.setSelectedIndex(0);
		valueCB.setSelectedIndex(0);

		queryCB.setPreferredSize(new Dimension(180, 22));
		columnCB.setPreferredSize(new Dimension(180, 22));
		identifyCB.setPreferredSize(new Dimension(180, 22));
		valueCB.setPreferredSize(new Dimension(180, 22));

		mainPanel.add(queryCB, layout.at(0, 2, 1, 1, 64).setWeightX(3)
									.setWeightY(0.0));
		mainPanel.add(columnCB,
					  layout.at(1, 2, 1, 1, 64).setWeightX(3)
						  .setWeightY(0.0));
		mainPanel.add(identifyCB,
					  layout.at(2, 2, 1, 1, 64).setWeightX(3)
						  .setWeightY(0.0));
		mainPanel.add(valueCB,
					  layout.at(3, 2, 1, 1, 64).setWeightX(1)
						  .setWeightY(0.0));

		mainPanel.add(new JLabel(""),
		              layout.at(0, 1, 1, 1, 64).setWeightX(1));
		mainPanel.add(columnLB,
		              layout.at(1, 0, 1, 1, 4).setWeightX(0));
		mainPanel.add(identifyLB,
					  layout.at(2, 0, 1, 1, 4).setWeightX(0));
		mainPanel.add(valueLB,
					  layout.at(3, 0, 1, 1, 4).setWeightX(0));

		// The query is restored first because its listener replaces the column and identify models
		// and resets identify to blank; the later loops then set those combos again.
		if(subQuery != null) {
			// The loops keep scanning after a match, so the last equal item wins; with no match a
			// combo keeps its current item.
			for(int i = 0; i < queryCB.getItemCount(); i++) {
				if((subQuery.getQuery() != null) &&
				   (subQuery.getQuery().equals(queryCB.getItemAt(i)))) {
					queryCB.setSelectedIndex(i);
				}
			}

			for(int i = 0; i < columnCB.getItemCount(); i++) {
				if((subQuery.getAttribute() != null) &&
				   (subQuery.getAttribute().equals(columnCB.getItemAt(i)))) {
					columnCB.setSelectedIndex(i);
				}
			}

			for(int i = 0; i < identifyCB.getItemCount(); i++) {
				// A null stored attribute selects the blank entry.
				if(subQuery.getSubAttribute() == null) {
					identifyCB.setSelectedIndex(0);
				}
				else if((subQuery.getSubAttribute().equals(identifyCB.getItemAt(i)))) {
					identifyCB.setSelectedIndex(i);
				}
			}

			for(int i = 0; i < valueCB.getItemCount(); i++) {
				if(subQuery.getMainAttribute() == null) {
					valueCB.setSelectedIndex(0);
				}
				else if((subQuery.getMainAttribute().equals(valueCB.getItemAt(i)))) {
					valueCB.setSelectedIndex(i);
				}
			}
		}
	}

	/**
	 * Update SubQueryValue object.
	 */
	public SubQueryValue update() {
		// Each call builds a fresh value from the current selections and replaces the stored one,
		// so a value passed to setSubQuery is discarded by the next call. Blank entries become
		// null attributes.
		subQuery = new SubQueryValue();

		subQuery.setQuery((String) queryCB.getSelectedItem());
		subQuery.setAttribute((DataRef)columnCB.getSelectedItem());
		// The identify combo holds the other query's private columns and supplies the sub
		// attribute. The value combo holds this table's columns and supplies the main attribute.
		subQuery.setSubAttribute((DataRef) identifyCB.getSelectedItem());
		subQuery.setMainAttribute((DataRef) valueCB.getSelectedItem());

		return subQuery;
	}

	/**
	 * Set available queries.
	 */
	public void setQuerys(String[] name) {
		querys = name;
	}

	/**
	 * Get available querys.
	 */
	public String[] getQuerys() {
		return querys;
	}

	/**
	 * Set main column selection.
	 */
	public void setMainColumn(ColumnSelection cols) {
		// Only replaces the field; the combo models are not refilled from it.
		mainColumn = cols;
	}

	/**
	 * Get main  column selection.
	 */
	public ColumnSelection getMainColumn() {
		return mainColumn;
	}

	/**
	 * Set sub column selection.
	 */
	public void setSubColumn(ColumnSelection cols) {
		subColumn = cols;
	}

	/**
	 * Get sub column selection.
	 */
	public ColumnSelection getSubColumn() {
		return subColumn;
	}

	/**
	 * Set sub query value.
	 */
	public void setSubQuery(SubQueryValue subq) {
		subQuery = subq;
	}

	/**
	 * Get sub query value.
	 */
	public SubQueryValue getSubQuery() {
		// Returns the dialog's current selections, not the stored field.
		return update();
	}

	/**
	 * Add the <code>ActionListener</code> to this dialog.
	 */
	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	/**
	 * Notify all the listeners of the action event.
	 */
	private void fireActionEvent(ActionEvent e) {
		// The loop sits inside the try, so an exception from one listener is logged and the
		// listeners after it are not called.
		try {
			for(int i = 0; i < listeners.size(); i++) {
				((ActionListener) listeners.get(i)).actionPerformed(e);
			}
		}
		catch(Exception ex) {
			ReportLog.print(ex, ReportLog.ERROR);
		}
	}

	// listener
	ItemListener queryListener = new ItemListener() {
		// Runs for every item event, including the deselect and the select of a single change.
		// Each run reads the current selection, so the models end up the same.
		public void itemStateChanged(ItemEvent e) {
			WSObject wsObj = (WSObject) context.getObject((String)queryCB.getSelectedItem());
			WSAssemblyInfo info = wsObj.info;

			if(info instanceof TableAssemblyInfo) {
				TableAssemblyInfo tableInfo = (TableAssemblyInfo) info;
				refColumn = tableInfo.getPublicColumnSelection();
				mainColumn = tableInfo.getPrivateColumnSelection();
			}
			else {
				mainColumn = new ColumnSelection();
				refColumn = new ColumnSelection();
			}

			Enumeration main = mainColumn.getAttributes();
			Enumeration ref = refColumn.getAttributes();

			// Only the column and identify models are rebuilt; the value combo lists the current
			// table's columns, which do not depend on the chosen query.
			refMD.removeAllElements();
			mainMD.removeAllElements();

			while(main.hasMoreElements()) {
				Object obj = main.nextElement();
				mainMD.addElement(obj);
			}

			while(ref.hasMoreElements()) {
				Object obj = ref.nextElement();
				refMD.addElement(obj);
			}

			// The blank entry is restored and selected, so a linking column chosen for the
			// previous query is cleared.
			mainMD.insertElementAt(null, 0);
			identifyCB.setSelectedIndex(0);
		}
	};
	
	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			// The two linking columns must be both chosen or both blank; an identify column with a
			// blank value shows a warning and keeps the dialog open.
			if(((identifyCB.getSelectedItem() == null) &&
				(valueCB.getSelectedItem() != null)) ||
			   ((identifyCB.getSelectedItem() != null) &&
				(valueCB.getSelectedItem() == null)))
			{
				String message =
					catalog.getString("common.composition.subquery.columnSelected");
				GuiTool.showMessageDialog(SubQueryDialog.this,
					message, catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// The event's source is this listener object, not the dialog, and listeners are called
			// before the dialog is disposed.
			fireActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            SubQueryDialog.this.dispose();
        }
	};

	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			SubQueryDialog.this.dispose();
        }
	};

	private class SubQueryRenderer extends DefaultListCellRenderer
	{
		/*
		 * Only deal with DataRef or null input. Any other input
		 * throws a runtime exception.
		 */
		public Component getListCellRendererComponent(
			JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
		{
			// A new label is returned for null, so the blank entry is not drawn with selection
			// colors.
			if(value == null) {
				return new JLabel(" ");
			}

			if(value instanceof DataRef) {
				JLabel cmp = (JLabel) super.getListCellRendererComponent(
					list, value, index, isSelected, cellHasFocus);
				DataRef cln = (DataRef) value;
				cmp.setText(cln.toString());
                cmp.setOpaque(true);
				return cmp;
			}

			// The query combo holds plain names and keeps the default renderer, so only the three
			// column combos reach this check.
			throw new RuntimeException ("invalid column type found");
		}
	}

	private Catalog catalog = Catalog.getCatalog();
	private SubQueryValue subQuery = new SubQueryValue();
	private WSContext context;
	private String tableName;
	private ColumnSelection mainColumn = new ColumnSelection();
	private ColumnSelection refColumn = new ColumnSelection();
	private ColumnSelection subColumn = new ColumnSelection();
	private String[] querys = new String[0];
	/**
	 * Untyped list of ActionListeners, called in registration order by fireActionEvent.
	 */
	private List listeners = new ArrayList();
	private JButton okB = new JButton(catalog.getString("OK"));
	private JButton cancelB = new JButton(catalog.getString("Cancel"));
	private JLabel columnLB = new JLabel(catalog.getString("Column"));
	private JLabel identifyLB = new JLabel(catalog.getString("identified by"));
	private JLabel valueLB = new JLabel(catalog.getString("with value"));
	private XComboBox queryCB;
	private XComboBox columnCB;
	private XComboBox identifyCB;
	private XComboBox valueCB;
	private DefaultComboBoxModel refMD;
	private DefaultComboBoxModel mainMD;
	private DefaultComboBoxModel subMD;
}
