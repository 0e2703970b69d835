/*
 * Edits a VirtualPrivateModel in a Swing property sheet with four tabs. The first tab holds named
 * conditions, each bound to a table and carrying a trigger script. The second holds the hidden
 * columns with the roles stored beside them and a trigger, the third lists lookup tables with the
 * model-level trigger, and the fourth evaluates the model for a chosen user or role. Every tab
 * reads and writes the shared vpm field directly, so edits reach the model as they happen.
 * setVirtualPrivateModel, or updateComponents once vpm is set, repopulates the tabs in a fixed
 * order, and most refills detach their listeners so filling widgets does not write back into the
 * model.
 */
package fendato.uql.erm.gui;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XPrincipal;
import fendato.uql.XQuery;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataRef;
import fendato.uql.erm.HiddenColumns;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.VpmCondition;
import fendato.uql.erm.XDataModel;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XField;
import fendato.uql.jdbc.gui.ConditionEditPane;
import fendato.uql.jdbc.gui.ConditionPane;
import fendato.uql.jdbc.gui.JDBCConditionPane;
import fendato.uql.jdbc.gui.JDBCGroupPane;
import fendato.uql.jdbc.gui.JDBCSubqueryWizard;
import fendato.uql.jdbc.gui.SubqueryProperty;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XAgent;
import fendato.uql.util.XUtil;
import fendato.uql.util.gui.TreeSelectPane;
import fendato.uql.util.gui.XNodeTree;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.ScriptPanel;
import fendato.util.gui.XComboBox;
import fendato.widget.Grid2Layout;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * VpmProperty displays a property sheet with the virtual private model.
 *
 */
public class VpmProperty extends MetaDataProperty
    implements SubqueryProperty {
    /**
     * Constructor.
     */
    public VpmProperty() {
	super();

	// Builds all four tabs once, so the panel fields exist before setDataModel or
	// setVirtualPrivateModel reach into them.
	initComponents();
    }

    /**
     * Get the virtual private model.
     */
    public VirtualPrivateModel getVirtualPrivateModel() {
	// Returns the object the panels modify in place; null until setVirtualPrivateModel has been
	// called.
	return vpm;
    }

    /**
     * Verify if the properties are changed.
     */
    public boolean verify(boolean validateData) {
	// Performs no checks, so updateComponents always goes on to repopulate and returns true.
	return true;
    }

    /**
     * Set the data model to be edited.
     */
    public void setDataModel(XDataModel model) throws Exception {
	super.setDataModel(model);
	// The condition editor's query is rebuilt from the data source of the new data model, so this
	// has to follow super.setDataModel.
	conditionsPanel.setQuery();
    }

    /**
     * Set the virtual private model to be edited.
     */
    public void setVirtualPrivateModel(VirtualPrivateModel vpm, boolean refresh)
	throws Exception {
	this.vpm = vpm;

	if(refresh) {
	    refreshMetaData(); // load from repository
	}

	// Repopulates without validation, then clears the changed flag, because filling the widgets
	// can call valueChanged through the script panels and list listeners.
	updateComponents(false);
   	super.setValueChanged(false);
    }

    /**
     * Refresh meta data by reload the content from the repository.
     */
    public synchronized void refreshMetaData() throws Exception {
	super.refreshMetaData();
    }

    /**
     * Populate the components from the parameter values.
     * @return false if verification failed.
     */
    public boolean updateComponents(boolean validateData) {
	if(!verify(validateData)) {
	    return false;
	}

	// Failures while populating are logged and swallowed, so the method still reports true.
	try {
	    updateComponents_help();
	}
	catch(Exception ex) {
	    ReportLog.print(ex, ReportLog.ERROR);
	}

	return true;
    }

    /**
     * Populate the components from the parameter values.
     * @return false if verification failed.
     */
    public boolean updateComponents() {
	return updateComponents(true);
    }

    /**
     * Populate the components from the parameter values.
     */
    private void updateComponents_help() throws Exception {
	// The flag is cleared first, so only changes made by the steps below stay set, such as the
	// pruning of stale hidden columns or roles.
	super.setValueChanged(false);

	conditionsPanel.updateCondition();
	columnPanel.updateColumn();
	// Lookup runs after the columns tab because updateColumn may drop hidden columns whose tables
	// are gone, and the lookup list is built partly from those hidden columns.
	lookupPanel.updateLookup();
	testPanel.updateTest();
	
	setEnabled();
    }

    private void setEnabled() {
	// Only the conditions tab has enablement state to refresh.
	conditionsPanel.setEnabled();
    }

    private void initComponents() {
	// Tabs sit at the bottom; each panel builds its own widgets in initLayout, which must run
	// before any of its update methods touch those fields.
	tab = new JTabbedPane();
	tab.setTabPlacement(JTabbedPane.BOTTOM);

	setLayout(new BorderLayout());

	conditionsPanel = new ConditionPanel();
	conditionsPanel.initLayout();
	tab.addTab(catalog.getString("Conditions"), conditionsPanel);

	columnPanel = new ColumnsPanel();
	columnPanel.initLayout();
	tab.addTab(catalog.getString("Hidden Columns"), columnPanel);

	lookupPanel = new LookupPanel();
	lookupPanel.initLayout();
	tab.addTab(catalog.getString("Lookup"), lookupPanel);

        testPanel = new TestPanel();
        testPanel.initLayout();
	tab.addTab(catalog.getString("Test"), testPanel);

	add(tab, BorderLayout.CENTER);
    }

    /**
     * Condition panel.
     */
    class ConditionPanel extends JPanel {
	/**
	 * Init the layout.
	 */
	public void initLayout() {
	    // The list holds condition names only; cgroupListener looks up the selected name in vpm to
	    // find the VpmCondition being edited.
	    cgroupList = new JList();
	    addCondButton = new JButton();
	    removeCondButton = new JButton();
	    renameCondButton = new JButton();
	    conditionEditor = new VPMConditionPane();

	    // The condDefPanel field becomes a card host that switches between the condition editor
	    // and two hint panels. The local panel of the same name, declared next, holds the list,
	    // the buttons and the table chooser, and sits at the top.
	    condLayout = new CardLayout();
	    condDefPanel = new JPanel();

	    Grid2Layout grid2 = new Grid2Layout();
	    JPanel condDefPanel = new JPanel(grid2);
	    Border b1 = BorderFactory.createTitledBorder(
		catalog.getString("Define Conditions"));
	    Border b2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	    condDefPanel.setBorder(BorderFactory.createCompoundBorder(b1, b2));

	    setLayout(new BorderLayout());

	    cgroupList.setModel(new DefaultListModel());
	    cgroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    cgroupList.addListSelectionListener(cgroupListener);

	    JScrollPane clist = new JScrollPane(cgroupList);
	    clist.setPreferredSize(new Dimension(300, 120));
	    condDefPanel.add(clist, grid2.at(0, 0, 1, 4, 64));

	    JPanel bpanel = new JPanel(new GridBagLayout());

	    addCondButton.setText(catalog.getString("New"));
	    addCondButton.addActionListener(new ActionListener() {
 	    	public void actionPerformed(ActionEvent e) {
		    String newName = null;

		    // Prompts until the user enters a non-empty name that no condition in vpm already
		    // uses. An empty or cancelled input aborts. At the duplicate warning, any answer other
		    // than Cancel, including closing the dialog, prompts again.
		    while(true) {
			newName = GuiTool.showInputDialog(
			    VpmProperty.this,
			    catalog.getString("Condition name") + ":",
			    catalog.getString("New Condition"),
			    JOptionPane.PLAIN_MESSAGE);

			if(newName != null && newName.trim().length() > 0) {
			    newName = newName.trim();

			    if(vpm.getCondition(newName) == null) {
				break;
			    }

			    int val = GuiTool.showConfirmDialog(
				VpmProperty.this,
				catalog.getString("designer.qb." +
				    "common.vpmProp.nameAlreadyUsed"),
				catalog.getString("Invalid Name"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);

			    if(val == JOptionPane.CANCEL_OPTION) {
				return;
			    }
			}
			else {
			    return;
			}
		    }

		    // The listener is detached while the name is appended and reattached before the new
		    // entry is selected. The selection then loads the new condition through
		    // cgroupListener, which finds it because addCondition has already run.
		    cgroupList.removeListSelectionListener(cgroupListener);

		    DefaultListModel acgroupModel =
			(DefaultListModel)cgroupList.getModel();
		    acgroupModel.addElement(newName);
		    vpm.addCondition(new VpmCondition(newName));

		    cgroupList.addListSelectionListener(cgroupListener);
		    cgroupList.setSelectedIndex(acgroupModel.size() - 1);

		    valueChanged();
		}
	    });

	    bpanel.add(addCondButton, new GridBagConstraints(0, 0, 1, 1, 1, 0,
		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 1, 5), 0, 0));

	    removeCondButton.setText(catalog.getString("Delete"));
	    removeCondButton.setEnabled(false);
	    removeCondButton.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
		    int val = GuiTool.showConfirmDialog(VpmProperty.this,
			catalog.getString("designer.qb.vpmProp.delCondition"),
			catalog.getString("Delete Condition"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

		    // Only an explicit OK proceeds; closing the dialog counts as a refusal.
		    if(val != JOptionPane.OK_OPTION) {
			return;
		    }

		    // Index and name are read before removal; the name keys the removal from vpm.
		    int index = cgroupList.getSelectedIndex();
		    String selectedName = (String)cgroupList.getSelectedValue();
		    DefaultListModel acgroupModel =
			(DefaultListModel)cgroupList.getModel();

		    acgroupModel.removeElementAt(index);
		    vpm.removeCondition(selectedName);

		    // Keeps the same position selected when possible, otherwise the new last entry,
		    // otherwise nothing. Deleting index 2 of three names selects index 1; deleting the
		    // only name clears both the selection and the current condition.
		    if(acgroupModel.size() == 0) {
		       	cgroupList.setSelectedIndex(-1);
			vpmconds = null;
		    }
		    else if(index >= acgroupModel.size()) {
			// the selected index should be adjusted if need
			cgroupList.setSelectedIndex(acgroupModel.size() - 1);
		    }
		    else {
			cgroupList.setSelectedIndex(index);
		    }

		    valueChanged();
		    VpmProperty.this.setEnabled();
                    // The lookup list is rebuilt because the deleted condition's table may have
                    // been its only source there.
                    lookupPanel.updateLookup();
		    ConditionPanel.this.setEnabled();
		}
	    });

	    bpanel.add(removeCondButton, new GridBagConstraints(0, 1, 1, 1,
		1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		new Insets(1, 5, 0, 5), 0, 0));

	    renameCondButton.setText(catalog.getString("Rename"));
	    renameCondButton.setEnabled(false);
	    renameCondButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    String orgName = (String)cgroupList.getSelectedValue();
		    String name;

		    // Same loop as for New, except that re-entering the original name ends quietly with no
		    // change.
		    while(true) {
			name = GuiTool.showInputDialog(VpmProperty.this,
			    catalog.getString("Condition name") + ":",
			    catalog.getString("Rename Condition"),
			    JOptionPane.PLAIN_MESSAGE);

			if(name == null || name.trim().length() == 0) {
			    return;
			}

			name = name.trim();
			// same name
			if(name.equals(orgName))
			    return;

			if(vpm.getCondition(name) == null) {
			    break;
			}

			int val = GuiTool.showConfirmDialog(VpmProperty.this,
			    catalog.getString(
			    "designer.qb.common.vpmProp.nameAlreadyUsed"),
			    catalog.getString("Invalid Name"),
			    JOptionPane.OK_CANCEL_OPTION,
			    JOptionPane.WARNING_MESSAGE);

			if(val == JOptionPane.CANCEL_OPTION)
			    return;
		    }

		    // The list entry is replaced at the same index with the listener detached, and the
		    // existing VpmCondition is renamed in place so its table, condition and script stay
		    // with it. Reselecting afterwards reloads it through the listener.
		    cgroupList.removeListSelectionListener(cgroupListener);

		    int index = cgroupList.getSelectedIndex();
		    DefaultListModel acgroupModel =
			(DefaultListModel)cgroupList.getModel();

		    acgroupModel.removeElementAt(index);
		    vpm.getCondition(orgName).setName(name);
		    acgroupModel.insertElementAt(name, index);

		    cgroupList.addListSelectionListener(cgroupListener);

		    cgroupList.setSelectedIndex(index);
		    valueChanged();
		}
	    });

	    bpanel.add(renameCondButton, new GridBagConstraints(0, 2, 1, 1,
		1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		new Insets(1, 5, 0, 5), 0, 0));
	    bpanel.add(new JLabel(" "), new GridBagConstraints(0, 3, 1, 1,
		0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
		new Insets(0, 0, 0, 0), 0, 0));
	    condDefPanel.add(bpanel, grid2.at(0, 5, 2, 1).setWeightX(0));

	    JLabel condForLabel = new JLabel(
		catalog.getString("Condition for") + ":");
	    // Read-only: it is filled only from the table wizard or from the selected condition, and
	    // setEnabled treats non-empty text as a chosen table.
	    tableTF = new JTextField();
	    tableTF.setEditable(false);
	    tableEditBtn = new JButton(
		catalog.getString("Choose Table"));
	    tableEditBtn.addActionListener(tableEditListener);
	    JPanel tablePanel = new JPanel();
	    condDefPanel.add(condForLabel,
		grid2.at(1, 0, 1, 1, 64,
		new Insets(1, 1, 1, 1)).setWeightX(0));
	    condDefPanel.add(tableTF,
		grid2.at(1, 1, 1, 1, 64,
		new Insets(1, 1, 1, 1)).setWeightX(.2));
	    condDefPanel.add(tableEditBtn,
		grid2.at(1, 2, 1, 1, 64,
		new Insets(1, 1, 1, 1)).setWeightX(0));
	    add(condDefPanel, BorderLayout.NORTH);

	    conditionEditor.addChangeListener(conditionListener);

	    // From here on condDefPanel means the card host, not the local panel above.
	    this.condDefPanel.setLayout(condLayout);

	    // The 'blank' card shows the select-condition hint and 'blankTable' shows the select-table
	    // hint; setEnabled chooses among these two and 'conditions'.
	    JPanel blankNoTable = new JPanel();
	    JPanel blankNoCondition = new JPanel();
	    msg = new JLabel(catalog.getString("designer.qb.vpm.selectCondition"));
	    msg.setFont(new Font("Dialog", Font.PLAIN, 10));
	    msg.setForeground(Color.gray);
	    blankNoTable.setLayout(new VFlowLayout(17));
	    blankNoTable.setOpaque(true);
	    blankNoTable.add(msg);
	    // The outer msg field is reused for both hint labels, so afterwards it refers to the
	    // second one.
	    msg = new JLabel(catalog.getString("designer.qb.vpm.selectTable"));
	    msg.setFont(new Font("Dialog", Font.PLAIN, 10));
	    msg.setForeground(Color.gray);
	    blankNoCondition.setLayout(new VFlowLayout(17));
	    blankNoCondition.setOpaque(true);
	    blankNoCondition.add(msg);

	    this.condDefPanel.add(conditionEditor, "conditions");
	    this.condDefPanel.add(blankNoTable, "blank");
	    this.condDefPanel.add(blankNoCondition, "blankTable");

	    // setHeader must come before initTriggerPane, which builds the header label from the
	    // stored text.
	    condTrigger = new TriggerPane();
	    condTrigger.setHeader(VpmProperty.this.conditionHeader);
	    condTrigger.initTriggerPane();
	    condTrigger.addActionListener(triggerListener);

	    JPanel triggerPanel = new JPanel();
	    triggerPanel.setLayout(new BorderLayout());
	    // The Trigger tab ends up at index 1; setEnabled toggles it by that index.
	    condTab = new JTabbedPane();
	    condTab.setTabPlacement(JTabbedPane.TOP);
	    condTab.addTab(catalog.getString("Conditions"), this.condDefPanel);
	    condTab.addTab(catalog.getString("Trigger"), condTrigger);

	    triggerPanel.add(condTab, BorderLayout.CENTER);
	    add(triggerPanel, BorderLayout.CENTER);
	}

	/**
	 * Update components.
	 */
	public void updateCondition() {
	    // Listeners are removed so that clearing and refilling the list, editor and script writes
	    // nothing into the condition that was current before.
	    cgroupList.removeListSelectionListener(cgroupListener);
	    conditionEditor.removeChangeListener(conditionListener);
	    condTrigger.removeActionListener(triggerListener);

	    tableTF.setText("");
	    condLayout.show(condDefPanel, "blank");
	    condTrigger.setText("");

	    VpmProperty.this.setValueChanged(false);
	    conditionEditor.setCondition(null);
	    DefaultListModel listModel = (DefaultListModel)cgroupList.getModel();
	    listModel.removeAllElements();
	    Enumeration conds = vpm.getConditions();
	    vpmconds = null;

	    cgroupList.setSelectedIndex(-1);

	    while(conds.hasMoreElements()) {
		VpmCondition vpmCond = (VpmCondition)conds.nextElement();
		// The list shows each condition's toString, and cgroupListener passes that text to
		// vpm.getCondition, so the two must agree.
		listModel.addElement(vpmCond.toString());
	    }

	    cgroupList.addListSelectionListener(cgroupListener);
	    conditionEditor.addChangeListener(conditionListener);
	    condTrigger.addActionListener(triggerListener);

	    // Selecting the first entry after the listeners are reattached fires cgroupListener, which
	    // loads that condition. With no conditions the 'blank' card set above stays.
	    if(cgroupList.getSelectedIndex() < 0 && cgroupList.getModel().getSize() > 0) {
		cgroupList.setSelectedIndex(0);
	    }
	}

	/**
	 * Set components enabled.
	 */
	public void setEnabled() {
	    // State comes from the list selection and the table field. No selection shows 'blank' and
	    // disables the Trigger tab. A selection without a table shows 'blankTable' and keeps the
	    // tab disabled. A selection with a table shows the editor and enables the tab.
	    boolean cellSelected = false;
	    if(tableTF.getText().length() > 0) {
		cellSelected = true;
	    }
	    tableEditBtn.setEnabled(cgroupList.getSelectedIndex() >= 0);
	    removeCondButton.setEnabled(cgroupList.getSelectedIndex() >= 0);
	    renameCondButton.setEnabled(cgroupList.getSelectedIndex() >= 0);

	    if(cgroupList.getSelectedIndex() < 0) {
		condLayout.show(condDefPanel, "blank");
		condTab.setEnabledAt(1, false);
	    }
	    else {
		if(cellSelected) {
		    condLayout.show(condDefPanel, "conditions");
		    condTab.setEnabledAt(1, true);
		}
		else {
		    condLayout.show(condDefPanel, "blankTable");
		    condTab.setEnabledAt(1, false);
		}
	    }
	}

	/**
	 * Set query.
	 * @throws Exception if set query failed.
	 */
	public void setQuery() throws Exception {
	    // Builds a throwaway JDBCQuery, named after the data model's data source and bound to that
	    // source from the repository, so the condition editor has a query to work against; a data
	    // model must already be set.
	    XQuery query = new JDBCQuery();
	    query.setName(getDataModel().getDataSource());
	    XDataSource jdx =
		XFactory.getRepository().getDataSource(getDataModel().getDataSource());
	    query.setDataSource(jdx);
	    conditionEditor.setQuery(query);
	}

	/**
	 * Listener for condition change.
	 */
	private ChangeListener conditionListener = new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
	    	// Copies the edited condition into the selected VpmCondition on every change, so it
	    	// relies on vpmconds being set whenever the editor fires.
	    	vpmconds.setCondition(conditionEditor.getCondition());

		ConditionPane ped = (ConditionPane)e.getSource();

		// The pane's own changed flag is forwarded once and then reset, so later events are not
		// counted again.
		if(ped.isValueChanged()) {
		    valueChanged();
		    ped.setValueChanged(false);
		}
	    }
	};

	private ActionListener tableEditListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		try {
		    // The wizard opens on the current table text and reports the chosen table name as its
		    // action command, which setTable receives.
		    final VPMSelectTableWizard tableWizard =
			new VPMSelectTableWizard();
		    tableWizard.setDataModel(getDataModel());
		    tableWizard.setTables(getTables());
		    tableWizard.populate(tableTF.getText());
		    tableWizard.show(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    setTable(e.getActionCommand());
			}
		    });
		}
		catch(Exception ex) {
		    ReportLog.print(ex, ReportLog.ERROR);
		}
	    }
	};

	private void setTable(String table) {
	    tableTF.setText(table);

	    try {
		// The field list is rebuilt for the new table, and the editor's condition is cleared
		// because it was built against the previous table's fields.
		refreshFieldList();
		conditionEditor.setCondition(null);
	    }
	    catch(Exception ex) {
		ReportLog.print(ex, ReportLog.ERROR);
	    }
	    // The table is stored only when a condition is selected.
	    if(vpmconds != null) {
		vpmconds.setTable(table);
		valueChanged();
	    }
            // The lookup list is rebuilt because it is derived from the condition tables.
            lookupPanel.updateLookup();
	    setEnabled();
	}

	private ActionListener triggerListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    	// Each edit of the script text is copied into the selected condition at once.
	    	if(vpmconds != null) {
		    vpmconds.setScript(condTrigger.getText());
		}
	    }
	};

	private void refreshFieldList() throws Exception {
	    String tableName = tableTF.getText();
	    // With no table the editor gets an empty field array and the repository is not consulted.
	    if(tableName.equals("")) {
                conditionEditor.setFieldItems(new XField[0]);
                return;
            }

	    ArrayList fieldList = new ArrayList();
	    XField xfield = null;
	    JDBCDataSource jdx = (JDBCDataSource)
		XFactory.getRepository().getDataSource(
		getDataModel().getDataSource());
	    XAgent agent = XAgent.getAgent(XDataSource.JDBC);
	    XNode[] tables = getTables();
	    // keep the table
	    XNode table = null;
	    // Finds the query table that matches the chosen name exactly or as its last dotted part,
	    // plain or double-quoted: 'SALES.ORDERS' and 'SALES."ORDERS"' both match a node named
	    // ORDERS. With several matches the last one wins.
	    for(int i = 0; i < tables.length; i++) {
		if(tableName.equals(tables[i].getName())
		    || tableName.endsWith("." + tables[i].getName())
		    || tableName.endsWith(".\"" + tables[i].getName() + '"')) {
		    table = tables[i];
		}
	    }

	    // Columns come from the JDBC agent for the full name. A column is offered only when a
	    // matching query table was found and that table node has no child of the same name, so a
	    // name that matches no query table yields an empty list.
	    XTypeNode[] columns = agent.getColumns(tableName, jdx, getSession());
	    for(int i = 0; columns != null && i < columns.length; i++) {
		if(table != null && table.getChild(columns[i].getName()) == null) {
		    xfield = new XField(columns[i].getName(),
			columns[i].getName(), tableTF.getText(), columns[i].getType());
		    fieldList.add(xfield);
		}
	    }

	    fields = new XField[fieldList.size()];
	    fieldList.toArray(fields);
	    conditionEditor.setFieldItems(fields);
	}

	private ListSelectionListener cgroupListener =
	    new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		String selectedName = (String)cgroupList.getSelectedValue();
		// A cleared selection drops the current condition and empties the table and script fields.
		if(selectedName == null) {
		    vpmconds = null;
		    tableTF.setText("");
		    condTrigger.setText("");
		    setEnabled();
		    return;
		}
		VpmProperty.this.setEnabled();
		vpmconds = vpm.getCondition(selectedName);
		String script = vpmconds.getScript();

		// The editor listener is detached while the condition loads. The changed flag is saved so
		// that setting the script text, which fires valueChanged through the script panel, leaves
		// an unchanged sheet unchanged.
		conditionEditor.removeChangeListener(conditionListener);
		boolean valueChanged = isValueChanged();
		condTrigger.setText(script);

		if(!valueChanged) {
		    setValueChanged(valueChanged);
		}
		String tableName = vpmconds.getTable();
		XNode[] tables = getTables();
		// a missing table is treated as valid
		boolean foundTable = tableName == null || tableName.length() == 0 ? true : false;
		// The stored table must match a query table by the same exact, dotted or quoted-dotted
		// rule that refreshFieldList uses.
		for(int i = 0; i < tables.length; i++) {
		    String name = tables[i].getName();

		    if(tableName != null && tableName.length() > 0
			&& (tableName.equals(name)
			|| tableName.endsWith("." + name)
			|| tableName.endsWith(".\"" + name + "\""))) {
			foundTable = true;
			break;
		    }
		}
		// warn user if the table is not in the query
		if(foundTable) {
		    tableTF.setText(tableName == null ? "" : tableName);
		}
		else {
		    // A stored table that the data model no longer has is reported, cleared from the
		    // condition and counted as a change.
		    GuiTool.showMessageDialog(VpmProperty.this,
			catalog.getString("designer.qb.vpmProp.condNoTable",
			tableName));
		    tableTF.setText("");
		    vpmconds.setTable("");
		    VpmProperty.this.valueChanged();
		}

		try {
		    refreshFieldList();
		}
		catch(Exception ex) {
		    ReportLog.print(ex, ReportLog.ERROR);
		}
		// The condition is set before the editor listener is reattached, so loading it does not
		// copy it back into vpmconds.
		conditionEditor.setCondition(vpmconds.getCondition());
		conditionEditor.addChangeListener(conditionListener);
		condLayout.show(ConditionPanel.this.condDefPanel, "conditions");
		setEnabled();
	    }
	};

	private ConditionPane conditionEditor;
	/**
	 * Fields offered to the condition editor for the current table; refreshFieldList rebuilds
	 * them.
	 */
	private XField[] fields = new XField[0];
	/**
	 * The VpmCondition selected in the list, or null when nothing is selected.
	 */
	private VpmCondition vpmconds = null;
	private CardLayout condLayout;
	private JPanel condDefPanel;
	private JList cgroupList;
	private TriggerPane condTrigger;
	private JButton addCondButton;
	private JButton removeCondButton;
	private JButton renameCondButton;
	private JTextField tableTF;
	private JButton tableEditBtn;
	private JTabbedPane condTab;
    }

    /**
     * Hidden-columns tab: a tree-and-list select pane picks the columns to hide from the data
     * model's tables, and two role lists set the roles stored with those hidden columns. A
     * separate tab holds the column trigger script, stored on the same HiddenColumns object.
     */
    class ColumnsPanel extends JPanel {
        /**
         * Init the layout.
         */
        public void initLayout() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            columnsPanel = new HideColumnsPane();
            // Table nodes are selectable too; HideColumnsPane expands a table into all of its
            // columns when it is added.
            columnsPanel.setSelectLeafOnly(false);
            columnsPanel.setIcons("/fendato/uql/jdbc/gui/images/table.gif",
				  "/fendato/uql/jdbc/gui/images/column.gif");
            columnsPanel.addActionListener(attributesListener);

            columnTrigger = new TriggerPane();
            columnTrigger.setHeader(VpmProperty.this.columnHeader);
            columnTrigger.initTriggerPane();
            columnTrigger.addActionListener(triggerListener);

            JPanel columnPanel = new JPanel();
            Grid2Layout layout = new Grid2Layout();
            columnPanel.setLayout(layout);
            columnPanel.add(columnsPanel, layout.at(0, 0, 1, 1,
		192));

            JPanel rolePanel = new JPanel();
            Grid2Layout layout2 = new Grid2Layout();
            rolePanel.setLayout(layout2);

            grantLB = new JLabel(catalog.getString("Grant access to") + ":");
            fromLB = new JLabel(catalog.getString("Available Roles") + ":");
            toLB = new JLabel(catalog.getString("Grant to") + ":");
            fromList = new JList(new DefaultListModel());
            toList = new JList(new DefaultListModel());
            JScrollPane fromPane = new JScrollPane(fromList);
            JScrollPane toPane = new JScrollPane(toList);

            fromPane.setPreferredSize(new Dimension(200, 160));
            toPane.setPreferredSize(new Dimension(190, 160));

            rightB = new JButton(new ImageIcon(getClass().getResource(
		"/fendato/report/design/images/rightarrow.gif")));
            leftB = new JButton(new ImageIcon(getClass().getResource(
		"/fendato/report/design/images/leftarrow.gif")));
	    leftB.setToolTipText(catalog.getString("Delete Role"));
	    rightB.setToolTipText(catalog.getString("Add Role"));
	    leftB.setPreferredSize(new Dimension(25, 25));
	    rightB.setPreferredSize(new Dimension(25, 25));

            leftB.addActionListener(leftListener);
            rightB.addActionListener(rightListener);
            // Arrow buttons start disabled and then follow the selection of the list each one acts
            // on.
            leftB.setEnabled(false);
            rightB.setEnabled(false);

            fromList.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent evt) {
		    rightB.setEnabled(fromList.getSelectedIndex() >= 0);
		}
            });
            toList.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent evt) {
		    leftB.setEnabled(toList.getSelectedIndex() >= 0);
		}
            });

            rolePanel.add(grantLB,
		layout2.at(0, 0, 1,1, 1).setWeightY(0));
            rolePanel.add(fromLB,
		layout2.at(1, 0, 1,1, 1).setWeightY(0));
            rolePanel.add(toLB,
		layout2.at(1, 2, 1,1, 1).setWeightY(0));
            rolePanel.add(fromPane, layout2.at(2, 0, 5, 1,
		192));
            rolePanel.add(toPane, layout2.at(2, 2, 5,1,
		192));
            rolePanel.add(rightB,
		layout2.at(4,1, 1, 1, 2).setWeightX(.2));
            rolePanel.add(leftB,
		layout2.at(6, 1,1, 1, 2).setWeightX(.2));


            columnPanel.add(rolePanel, layout.at(1, 0, 1,1,
		192));

            JTabbedPane jtab = new JTabbedPane();
            jtab.setTabPlacement(JTabbedPane.TOP);
	    jtab.addTab(catalog.getString("Columns"), columnPanel);
	    jtab.addTab(catalog.getString("Trigger"), columnTrigger);

            add(jtab, BorderLayout.CENTER);
        }

	/**
	 * Update components.
	 */
	public void updateColumn() {
	    // All four listeners are detached, so rebuilding the tree, the lists and the script does
	    // not rewrite vpm's hidden columns or roles.
	    columnsPanel.removeActionListener(attributesListener);
	    columnTrigger.removeActionListener(triggerListener);
	    leftB.removeActionListener(leftListener);
	    rightB.removeActionListener(rightListener);

	    XNode[] tables = getTables();
	    XNode topNode = new XNode(catalog.getString("Available Columns"));
	    HiddenColumns hiddenColumns = vpm.getHiddenColumns();

	    try {
		JDBCDataSource jdx = (JDBCDataSource)
		    XFactory.getRepository().getDataSource(
		    getDataModel().getDataSource());
		Object session = getSession();

                // Table names are qualified for the data source and sorted; each one becomes a
                // lazily loading TableTreeNode flagged as an entity.
                Vector tbs = getTableList(tables);
                Collections.sort(tbs);

		for(int i = 0; i < tbs.size(); i++) {
                    String entity = (String)tbs.get(i);
		    TableTreeNode db = new TableTreeNode(entity, jdx, session);
		    db.setAttribute("isEntity", new Boolean(true));
		    topNode.addChild(db, false, false);
		}

		columnsPanel.setTreeModel(new TableTreeModel(topNode));

		// Stays empty when vpm has no HiddenColumns.
		XNode[] listNodes = new XNode[0];

		// update hidden columns list
		if(hiddenColumns != null) {
		    // Each stored reference becomes a list node carrying its entity and attribute, the
		    // same attributes that attributesListener reads back.
		    Enumeration attrs = hiddenColumns.getHiddenColumns();
		    ArrayList hiddens = new ArrayList();
		    DataRef attr;
		    XNode leaf;
		    int childIdx;
		    boolean found = true;
		    int childCount = 0;
		    String missingName = "";

		    for(; attrs.hasMoreElements();) {
			attr = (DataRef)attrs.nextElement();
			leaf = new XNode(attr.getName());
			leaf.setAttribute("isEntity", new Boolean(false));
			leaf.setAttribute("entity", attr.getEntity());
			leaf.setAttribute("attribute", attr.getAttribute());
			hiddens.add(leaf);
		    }

		    childCount = topNode.getChildCount();
		    // Checks from the last entry down, so removing by index does not shift entries still
		    // to be checked. An entry is dropped when no table node has its entity name, or when
		    // its table has columns but none with the entry's name. Reading a table's children
		    // here loads its columns. A table with no columns, or a tree with no tables, keeps
		    // every entry.
		    for(int i = hiddens.size() - 1; i >= 0; i--) {
			leaf = (XNode)hiddens.get(i);
			for(childIdx = 0; childIdx < childCount; childIdx++) {
			    XNode table = topNode.getChild(childIdx);

			    if(!table.getName().equals(leaf.getAttribute("entity"))) {
				if(childIdx == childCount - 1) {
				    found = false;
				    hiddens.remove(i);
				    missingName = leaf.getName();
				}
				continue;
			    }

			    int childCnt = table.getChildCount();

			    for(int j = 0; j < childCnt; j++) {
				XNode col = table.getChild(j);

				if(leaf.getName().equals(col.getName())) {
				    break;
				}

				if(j == childCnt - 1) {
				    found = false;
				    hiddens.remove(i);
				    missingName = leaf.getName();
				}
			    }

			    break;
			}
		    }

		    // When anything was dropped, only the last missing name is reported. The stored hidden
		    // columns are then rewritten from the remaining entries and the sheet is marked
		    // changed.
		    if(!found) {
			GuiTool.showMessageDialog(VpmProperty.this,
			    catalog.getString("designer.qb.common." +
			    "vpmProp.notFound",
			    missingName));
			hiddenColumns.removeHiddenColumns();

			for(int i = 0; i < hiddens.size(); i++) {
			    leaf = (XNode)hiddens.get(i);
			    hiddenColumns.addHiddenColumn(
				new AttributeRef(
				(String)leaf.getAttribute("entity"),
				(String)leaf.getAttribute("attribute")));
			}

			valueChanged();
		    }

                    listNodes = new XNode[hiddens.size()];
		    hiddens.toArray(listNodes);
		    for(int idx = 0; idx  < hiddens.size(); idx++) {
                	listNodes[idx] = (XNode)hiddens.get(idx);
		    }
                }

                columnsPanel.setListNodes(listNodes);
	    }
	    catch(Exception ex) {
		ReportLog.print(ex, ReportLog.ERROR);
	    }

	    // Role lists are filled only when the Server component is present; the roles come from the
	    // security engine's getRoles, called by class and method name through XUtil.call.
	    if(Tool.isComponentAvailable("Server")) {
		String[] roles = (String[])XUtil.call(
		    XUtil.call(null, "fendato.sree.security.SecurityEngine",
		    "getSecurity", new Class[0], new Object[0]),
		    "fendato.sree.security.SecurityEngine", "getRoles",
		    new Class[0], new Object[0]);
		DefaultListModel availRoles = (DefaultListModel)fromList.getModel();
		DefaultListModel selectedRoles = (DefaultListModel)toList.getModel();

		availRoles.clear();
		selectedRoles.clear();

		for(int i = 0; i < roles.length; i++) {
		    availRoles.addElement(roles[i]);
		}

		if(hiddenColumns != null) {
		    Enumeration hiddenRoles = hiddenColumns.getRoles();

		    while(hiddenRoles.hasMoreElements()) {
			selectedRoles.addElement((String)hiddenRoles.nextElement());
		    }
		}

		boolean roleFound = true;

		// Stored roles that are no longer available are removed, scanning backwards so each
		// removal keeps the remaining indices valid. With no available roles at all, the inner
		// loop never runs and every stored role is kept.
		for(int c = selectedRoles.getSize() - 1; c >= 0; c--) {
		    String role = (String)selectedRoles.getElementAt(c);

		    for(int i = 0; i < availRoles.getSize(); i++) {
			if(role.equals(availRoles.getElementAt(i))) {
			    break;
			}

			if(i == availRoles.getSize() - 1) {
			    roleFound = false;
			    selectedRoles.remove(c);
			}
		    }
		}

		// Any removal rewrites the stored roles from what remains and marks the sheet changed.
		if(!roleFound) {
		    GuiTool.showMessageDialog(VpmProperty.this,
			catalog.getString("designer.vpm.invalidRole"));
		    hiddenColumns.removeRoles();

		    for(int c = 0; c < selectedRoles.getSize(); c++) {
			hiddenColumns.addRole(
			    (String)selectedRoles.get(c));
		    }

		    valueChanged();
		}
	    }

	    // The flag is read after the pruning above, so changes made there stay. Setting the script
	    // text fires valueChanged, so a sheet that was unchanged before is reset to unchanged.
	    boolean valueChanged = isValueChanged();
	    columnTrigger.setText("");

	    if(hiddenColumns != null) {
		columnTrigger.setText(hiddenColumns.getScript());
	    }

	    if(!valueChanged) {
		setValueChanged(valueChanged);
	    }

	    leftB.addActionListener(leftListener);
	    rightB.addActionListener(rightListener);
	    columnTrigger.addActionListener(triggerListener);
	    columnsPanel.addActionListener(attributesListener);
	}

        /**
         * Qualifies each table node's name through the data source's agent; on failure the names
         * collected so far are returned and the error is logged.
         */
        private Vector getTableList(XNode[] tables) {
            Vector list = new Vector();
            
            try {
                XDataSource xds = XFactory.getRepository().getDataSource(
                    getDataModel().getDataSource());
                
                for(int i = 0; i < tables.length; i++) {
                    list.add(XAgent.getAgent(xds).getQualifiedName(tables[i], xds));
                }
            }
            catch(Exception ex) {
                ReportLog.print(ex, ReportLog.ERROR);
            }
            
            return list;
        }
        
	/**
	 * Listener for attributes change.
	 */
	private ActionListener attributesListener = new ActionListener() {
	    // Rebuilds the stored hidden columns from the select pane's list, creating a HiddenColumns
	    // on first use; each list node's entity and attribute become one AttributeRef.
	    public void actionPerformed(ActionEvent e) {
		HiddenColumns hiddenColumns = vpm.getHiddenColumns();

		if(hiddenColumns == null) {
		    hiddenColumns = new HiddenColumns();
		    vpm.setHiddenColumns(hiddenColumns);
		}

		hiddenColumns.removeHiddenColumns();

		XNode[] listNodes = columnsPanel.getListNodes();

		for(int i = 0; i < listNodes.length; i++) {
		    hiddenColumns.addHiddenColumn(new AttributeRef(
			(String)listNodes[i].getAttribute("entity"),
			(String)listNodes[i].getAttribute("attribute")));
		}

		// The lookup list depends on the hidden-column tables, so it is refreshed here.
		lookupPanel.updateLookup();
                valueChanged();
	    }
        };

	private ActionListener leftListener = new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		int[] selected = toList.getSelectedIndices();
		int maxSelectedIndex = -1;
		DefaultListModel role2Model = (DefaultListModel)toList.getModel();
		HiddenColumns hiddenColumns = vpm.getHiddenColumns();

		if(hiddenColumns == null) {
		    hiddenColumns = new HiddenColumns();
		    vpm.setHiddenColumns(hiddenColumns);
		}

		// Removes the selected roles highest index first, so earlier removals do not shift later
		// ones.
		for(int i = selected.length - 1; i >= 0; i--) {
		    maxSelectedIndex = (selected[i] > maxSelectedIndex) ?
			selected[i] : maxSelectedIndex;
		    role2Model.remove(selected[i]);
		}

		// Selects near the removed block. Removing indices 1 and 3 from five roles leaves three
		// and selects 3 - 2 + 1 = 2, clamped to the last index, which is -1 for an empty list.
		maxSelectedIndex = maxSelectedIndex - selected.length + 1 >
		    role2Model.getSize() - 1 ? role2Model.getSize() - 1 :
		    maxSelectedIndex - selected.length + 1;
		toList.setSelectedIndex(maxSelectedIndex);

		// The stored roles are replaced by the granted list in list order.
		hiddenColumns.removeRoles();

		for(int i = 0; i < role2Model.getSize(); i++) {
		    hiddenColumns.addRole(
			(java.lang.String)role2Model.get(i));
		}

		valueChanged();
	    }
        };

	private ActionListener rightListener = new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		int[] selected = fromList.getSelectedIndices();
		int maxSelectedIndex = -1;
		DefaultListModel role1Model = (DefaultListModel)fromList.getModel();
		DefaultListModel role2Model = (DefaultListModel)toList.getModel();
		HiddenColumns hiddenColumns = vpm.getHiddenColumns();

		if(hiddenColumns == null) {
		    hiddenColumns = new HiddenColumns();
		    vpm.setHiddenColumns(hiddenColumns);
		}

		// Copies rather than moves the selected roles into the granted list, skipping any already
		// there.
		for(int i = 0; i < selected.length; i++) {
		    String item = (String)role1Model.get(selected[i]);
		    maxSelectedIndex = (selected[i] > maxSelectedIndex) ?
			selected[i] : maxSelectedIndex;

		    if(!role2Model.contains(item)) {
			role2Model.addElement(item);
		    }
		}

		// Moves the available-list selection one past the highest selected index, clamped to the
		// last entry. With four roles, selecting index 3 keeps 3, and selecting index 1 moves to
		// 2.
		maxSelectedIndex = maxSelectedIndex + 1 >
		    role1Model.size() - 1 ? role1Model.size() - 1 :
		    maxSelectedIndex + 1;
		fromList.setSelectedIndex(maxSelectedIndex);

		hiddenColumns.removeRoles();

		for(int i = 0; i < role2Model.getSize(); i++) {
		    hiddenColumns.addRole((java.lang.String)role2Model.get(i));
		}

		valueChanged();
	    }
        };

	/**
	 * Listener for script change.
	 */
	private ActionListener triggerListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    	HiddenColumns hiddenColumns = vpm.getHiddenColumns();

	    	if(hiddenColumns == null) {
		    hiddenColumns = new HiddenColumns();
		    vpm.setHiddenColumns(hiddenColumns);
		}

	    	// Stores the script on the HiddenColumns, created above if the model had none yet.
	    	hiddenColumns.setScript(columnTrigger.getText());
	    }
	};

        private JLabel grantLB;
        private JLabel fromLB;
        private JLabel toLB;
        private JList fromList;
        private JList toList;
        private JButton rightB;
        private JButton leftB;
	private TriggerPane columnTrigger;
	private HideColumnsPane columnsPanel;
	private Thread loader;
    }

    /**
     * Lookup panel.
     */
    class LookupPanel extends JPanel {
	/**
	 * init the layout.
	 */
	public void initLayout() {
	    setLayout(new BorderLayout());
	    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

	    JPanel lookupPanelContainer = new JPanel();
	    Grid2Layout layout = new Grid2Layout();
	    lookupPanelContainer.setLayout(layout);
	    lookupPanelContainer.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

            tableLB = new JLabel(catalog.getString("Apply if query contains") + ":");

	    lookupPanelContainer.add(tableLB, layout.at(0, 0, 1, 1,
		1).setWeightY(0));
	    tableList = new JList(new DefaultListModel());
            JScrollPane jsp = new JScrollPane(tableList);
	    lookupPanelContainer.add(jsp, layout.at(1, 0, 1, 1,
		192));

	    lookupTrigger = new TriggerPane();
	    lookupTrigger.setHeader(VpmProperty.this.lookupHeader);
	    lookupTrigger.initTriggerPane();
	    // The lookup script is the model-level script that the test tab evaluates to decide
	    // whether the model applies.
	    lookupTrigger.addActionListener(triggerListener);

	    JTabbedPane tabPane = new JTabbedPane();
	    tabPane.add(catalog.getString("Lookup"), lookupPanelContainer);
	    tabPane.add(catalog.getString("Trigger"), lookupTrigger);

            add(tabPane, BorderLayout.CENTER);
        }

	/**
	 * Update components.
	 */
	public void updateLookup() {
	    // Lists each distinct non-empty table: first those of the conditions in enumeration order,
	    // then hidden-column entities not already listed. The list is rebuilt from the model and
	    // not read back.
	    DefaultListModel listModel = (DefaultListModel)tableList.getModel();
	    listModel.clear();
	    Enumeration conds = vpm.getConditions();
	    HiddenColumns hiddenColumns = vpm.getHiddenColumns();

	    while(conds.hasMoreElements()) {
		VpmCondition vpmCond = (VpmCondition)conds.nextElement();
		String table = vpmCond.getTable();

		if(table != null && table.length() > 0 && listModel.indexOf(table) < 0)
		    listModel.addElement(table);
	    }

	    if(hiddenColumns != null) {
		Enumeration attrs = hiddenColumns.getHiddenColumns();

		while(attrs.hasMoreElements()) {
                    DataRef cref = (DataRef)attrs.nextElement();
		    String table = cref.getEntity();

		    if(table != null && table.length() > 0 && !listModel.contains(table))
                        listModel.addElement(table);
		}
	    }

	    boolean valueChanged = isValueChanged();

	    // The trigger listener stays attached here, so setText also stores the same script back
	    // through vpm.setScript; the saved flag keeps an unchanged sheet unchanged.
	    lookupTrigger.setText(vpm.getScript());

	    if(!valueChanged) {
		setValueChanged(valueChanged);
	    }
	}

	/*
	 * Listeners.
	 */
	private ActionListener triggerListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each edit becomes the model-level script at once.
                vpm.setScript(lookupTrigger.getText());
	    }
	};

        private JLabel tableLB;
        private JList tableList;
	private TriggerPane lookupTrigger;
    }

    /**
     * Edit subquery.
     */
    public void editSubquery(final UniformSQL subsql) {
	try {
            // The wizard edits a copy of subsql against a placeholder query bound to the data
            // model's data source; the result is read back into subsql only in the wizard's action
            // callback.
            final JDBCSubqueryWizard subqueryWizard = new VPMSubqueryWizard();

	    // create a dummy query
	    JDBCQuery query = new JDBCQuery();
	    query.setDataSource(
	        XFactory.getRepository().getDataSource(getDataModel().getDataSource()));
	    subqueryWizard.setSession(getSession());
	    subqueryWizard.setQuery(query);
	    subqueryWizard.setSQL(new UniformSQL(subsql));
	    subqueryWizard.show(Common2D.findFrame(this),
				new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			// update runs first so the wizard's SQL reflects its panes before it is copied.
			subqueryWizard.update();
			subsql.read((UniformSQL)subqueryWizard.getSQL());
		    }
		});
	}
	catch(Exception ex) {
	    ReportLog.print(ex, ReportLog.ERROR);
	}
    }

    /**
     * Subquery wizard using the VPM condition panes.
     */
    class VPMSubqueryWizard extends JDBCSubqueryWizard {
	/**
	 * Constructor exceptions propagate to editSubquery, which logs them.
	 */
	VPMSubqueryWizard() throws Exception {
	    super();
	}

	/**
	 * Get condition pane.
	 */
	public JDBCConditionPane getConditionPane() {
	    // WHERE conditions in the subquery offer the same four operand kinds as the VPM condition
	    // editor.
	    return new JDBCConditionPane() {
		protected ConditionEditPane getConditionPane() {
		    String[] opers = {"Field", "Expression", "Value",
			"Subquery"};
		    return new ConditionEditPane(opers);
		}
	    };
	}

	/**
	 * Get group pane.
	 */
	public JDBCGroupPane getGroupPane() {
	    // HAVING conditions get the same four operand kinds.
	    return new JDBCGroupPane() {
		protected JDBCGroupPane.HavingPane getHavingPane() {
		    return new JDBCGroupPane.HavingPane() {
			protected ConditionEditPane getConditionPane() {
			    String[] opers = {"Field", "Expression", "Value",
				"Subquery"};
			    return new ConditionEditPane(opers);
			}
		    };
		}
	    };
	}

	/**
	 * Nested subqueries open another wizard of this kind, so the restricted operand lists apply at
	 * every level; a construction failure is logged and null is returned.
	 */
	protected JDBCSubqueryWizard getSubqueryWizard() {
	    VPMSubqueryWizard pane = null;

	    try {
		pane = new VPMSubqueryWizard();
	    }
	    catch(Exception ex) {
		ReportLog.print(ex, ReportLog.ERROR);
	    }

	    return pane;
	}
    }

    /**
     * Table tree node.
     */
    static class TableTreeNode extends XNode {
	/**
	 * Keeps the data source and session for the deferred column load.
	 */
	public TableTreeNode(String table, JDBCDataSource jdx,
	    Object session) {
	    super(table);
	    this.jdx = jdx;
	    this.session = session;
	}

	/**
	 * Every child-related override loads the columns first, so a table's columns are fetched on
	 * first use rather than when the tree is built.
	 */
	public XNode getNode(String name) {
	    loadColumns();
	    return super.getNode(name);
	}

	public int getChildCount() {
	    loadColumns();
	    return super.getChildCount();
	}

	public XNode getChild(int index) {
	    loadColumns();
	    return super.getChild(index);
	}

	public int getChildIndex(XNode chl) {
	    loadColumns();
	    return super.getChildIndex(chl);
	}

	public void setChild(int index, XNode chl) {
	    loadColumns();
	    super.setChild(index, chl);
	}

	public void removeChild(XNode chl) {
	    loadColumns();
	    super.removeChild(chl);
	}

	public void removeChild(XNode chl, boolean deep) {
	    loadColumns();
	    super.removeChild(chl, deep);
	}

	public void removeAllChildren() {
	    loadColumns();
	    super.removeAllChildren();
	}

	public synchronized void loadColumns() {
	    if(!inited) {
		// The flag is set before loading, so a failed load is not retried and any overridden child
		// method reached during loading does not start another load.
		inited = true;

		// get metadata for the table
		try {
		    XTypeNode[] columns = null;

		    columns = XAgent.getAgent(XDataSource.JDBC).getColumns(
			getName(), jdx, session);

		    // Each column becomes a child named table.column, with the entity and attribute
		    // attributes that HideColumnsPane and attributesListener rely on; a column is skipped
		    // if the node already has a child under that column name.
		    for(int i = 0; columns != null && i < columns.length; i++) {
			if(getChild(columns[i].getName()) == null) {
			    XNode field = new XNode(getName() + "."
				+ columns[i].getName());
			    field.setAttribute("isEntity", new Boolean(false));
                            field.setAttribute("entity", getName());
                            field.setAttribute("attribute", columns[i].getName());
			    addChild(field, true, false);
			}
		    }
		}
		catch(Exception ex) {
		    ReportLog.print(ex, ReportLog.ERROR);
		}
	    }
	}

	private boolean inited = false;
	private JDBCDataSource jdx;
	private Object session;
    }

    /**
     * Tree model.
     */
    static class TableTreeModel extends XNodeTree.XTreeModel {
	public TableTreeModel(XNode root) {
	    super(root);
	}

	/**
	 * Table nodes report non-leaf without reading their children, so the tree shows them as
	 * expandable before any columns are loaded.
	 */
	public boolean isLeaf(Object node) {
	    if(node instanceof TableTreeNode) {
		return false;
	    }

	    return super.isLeaf(node);
	}
    }

    /**
     * Attributes pane.
     */
    class HideColumnsPane extends TreeSelectPane {
	public HideColumnsPane() {
	    super(catalog.getString("Available Columns"),
		catalog.getString("Hidden Columns"),
		6, false);
	    // The tree starts collapsed, so no table loads its columns until it is expanded or added.
	    setExpandTree(false);
	}

	protected boolean isLeaf(XNode node) {
	    // Only nodes whose isEntity attribute is Boolean false are leaves; the root and the tables
	    // are not.
	    if(node == null) {
		return false;
	    }

	    Object entityFlag = node.getAttribute("isEntity");

	    if(!(entityFlag instanceof Boolean)) {
		return false;
	    }

	    return !((Boolean)entityFlag).booleanValue();
	}

	protected XNode addNode(XNode node) {
	    if(node == null) {
		return null;
	    }

	    // Adding a table adds each of its columns, loading them if needed. A node without a
	    // Boolean isEntity flag, such as the root 'Available Columns', is refused with null.
	    Object entityFlag = node.getAttribute("isEntity");

	    if(!(entityFlag instanceof Boolean)) {
		return null;
	    }

	    if(node != null && ((Boolean)entityFlag).booleanValue()) {
		for(int i = 0; i < node.getChildCount(); i++) {
		    XNode chl = node.getChild(i);
		    super.addNode(chl);
		}
	    }
	    else {
		super.addNode(node);
	    }

	    return node;
	}
    }

    /**
     * Trigger pane.
     */
    class TriggerPane extends JPanel {
    	private JLabel headerLB;
	private JLabel footerLB;
	private VpmScriptPanel scriptPane;

	public TriggerPane() {
	    super();
	}

	public void initTriggerPane() {
	    // Rebuilds the pane from the current header and footer text, so setHeader and setFooter
	    // must come first. setText, getText and the listener methods need this to have run, since
	    // it creates scriptPane.
	    this.removeAll();
	    setLayout(new BorderLayout());
	    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

	    headerLB = new JLabel(funcHeader);
	    footerLB = new JLabel(funcFooter);

            // Header and footer take the label font without bold.
            Font font = headerLB.getFont();
	    if(font != null) {
		Font ft = font.deriveFont(Font.PLAIN);
	    	headerLB.setFont(ft);
	    	footerLB.setFont(ft);
            }
            scriptPane = new VpmScriptPanel();

	    this.add(headerLB, BorderLayout.NORTH);
	    this.add(scriptPane, BorderLayout.CENTER);
	    this.add(footerLB, BorderLayout.SOUTH);
	}

	public void setHeader(String header) {
	    this.funcHeader = header;
	}

	public void setFooter(String footer) {
	    this.funcFooter = footer;
	}

	public void setText(String script) {
	    scriptPane.setText(script);
	}

	public String getText() {
	    return scriptPane.getText();
	}

	public void addActionListener(ActionListener l) {
	    scriptPane.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
	    scriptPane.removeActionListener(l);
	}

	public void setEnabled(boolean val) {
	    super.setEnabled(val);
	    scriptPane.setEnabled(val);
        }

	private String funcHeader = "";
	/**
	 * Closes the function that the header text opens.
	 */
	private String funcFooter = "}";
	private Catalog catalog = Catalog.getCatalog();
    }

    /**
     * Script panel.
     *
     */
    class VpmScriptPanel extends ScriptPanel {
	public VpmScriptPanel() {
	    super(false, false, false, "");
	    // Any insertion or removal in the text marks the sheet changed and notifies the single
	    // registered listener with a null event.
	    text.getDocument().addDocumentListener(scriptListener);
	}

	DocumentListener scriptListener = new DocumentListener() {
	    // Attribute-only document changes leave the script text as it is and are ignored.
	    public void changedUpdate(DocumentEvent e) {
	    }

	    public void insertUpdate(DocumentEvent e) {
		VpmProperty.this.valueChanged();

		if(listener != null) {
		    listener.actionPerformed(null);
		}
	    }

	    public void removeUpdate(DocumentEvent e) {
		VpmProperty.this.valueChanged();

		if(listener != null) {
		    listener.actionPerformed(null);
		}
	    }
	};

	/**
	 * Only one listener is kept: adding replaces it, and removing clears it whatever is passed.
	 */
	ActionListener listener;

	public void addActionListener(ActionListener l) {
	    listener = l;
	}

	public void removeActionListener(ActionListener l) {
	    listener = null;
	}
    }

    /**
     * Test this vpm.
     */
    class TestPanel extends JPanel {
	public void initLayout() {
	    Grid2Layout layout = new Grid2Layout();
	    Grid2Layout	layout2 = new Grid2Layout();
	    setLayout(layout);
	    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    
	    JPanel menuPanel = new JPanel();
	    menuPanel.setLayout(layout2);
	    Border b1 = BorderFactory.createTitledBorder(
		catalog.getString("Test"));
	    Border b2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	    menuPanel.setBorder(BorderFactory.createCompoundBorder(b1, b2));
	    
	    userR = new JRadioButton(catalog.getString("User"));
	    roleR = new JRadioButton(catalog.getString("Role"));
	    // User mode is the default; each radio button refills the combo with users or roles.
	    userR.setSelected(true);
	    userR.addActionListener(userListener);
	    roleR.addActionListener(roleListener);
	    ButtonGroup menuGroup = new ButtonGroup();
	    menuGroup.add(userR);
	    menuGroup.add(roleR);
	    JToolBar bar = new JToolBar(JToolBar.HORIZONTAL);
	    bar.setFloatable(false);
	    bar.add(userR);
	    bar.add(roleR);
	    menuPanel.add(bar, layout2.at(0, 0, 1, 1, 1).setWeightY(0).setWeightX(.2));

	    selCB = new XComboBox(new DefaultComboBoxModel());
	    menuPanel.add(selCB, layout2.at(0, 1, 1, 1, 1).setWeightY(0).setWeightX(.2));
	    testBtn = new JButton(catalog.getString("Test"));
	    testBtn.setPreferredSize(new Dimension(100, 22));
	    testBtn.addActionListener(testListener);
	    menuPanel.add(testBtn, layout2.at(0, 2, 1, 1, 4,
		new Insets(1, 1, 1, 1)).setWeightY(0));

	    resultTA = new JTextArea();
	    JScrollPane jp = new JScrollPane(resultTA);
	    b1 = BorderFactory.createTitledBorder(catalog.getString("Output"));
	    b2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	    resultTA.setBorder(BorderFactory.createCompoundBorder(b1, b2));
	    resultTA.setEditable(false);
	    
	    add(menuPanel, layout2.at(0, 0, 1, 1, 192).setWeightY(0));
	    add(jp, layout2.at(1, 0, 1, 1, 192));
	}

	public void updateTest() {
	    // Clears the previous output and refills the combo for the current mode, only when the
	    // Server component is present.
	    resultTA.setText("");
	    if(Tool.isComponentAvailable("Server")) {
		if(userR.isSelected()) {
		    setUsers();
		}
		else {
		    setRoles();
		}
	    }
	}

	private void setUsers() {
	    // Users come from the security engine by class and method name, are sorted, and replace
	    // the combo contents.
	    String[] users = (String[])XUtil.call(
		XUtil.call(null, "fendato.sree.security.SecurityEngine",
		"getSecurity", new Class[0], new Object[0]),
		"fendato.sree.security.SecurityEngine", "getUsers",
		new Class[0], new Object[0]);
	    DefaultComboBoxModel model = (DefaultComboBoxModel)selCB.getModel();
	    model.removeAllElements();

	    Arrays.sort(users);

	    for(int i = 0; i < users.length; i++) {
		model.addElement(users[i]);
	    }
	}

	private void setRoles() {
	    // Roles come from the same engine, sorted, and replace the combo contents.
	    String[] roles = (String[])XUtil.call(
		XUtil.call(null, "fendato.sree.security.SecurityEngine",
		"getSecurity", new Class[0], new Object[0]),
		"fendato.sree.security.SecurityEngine", "getRoles",
		new Class[0], new Object[0]);
	    DefaultComboBoxModel model = (DefaultComboBoxModel)selCB.getModel();
	    model.removeAllElements();

	    Arrays.sort(roles);

	    for(int i = 0; i < roles.length; i++) {
		model.addElement(roles[i]);
	    }
	}

	private String getUser() {
	    // Null in role mode.
	    if(userR.isSelected()) {
		return (String)selCB.getSelectedItem();
	    }
	    else {
		return null;
	    }
	}

	private String[] getRoles() {
	    // In role mode, the selected role alone; in user mode, the user's roles, or none without a
	    // user.
	    if(roleR.isSelected()) {
		return new String[]{(String)selCB.getSelectedItem()};
	    }
	    else {
		String user = getUser();
		return user == null ? new String[0] :
		    XUtil.getUserRoles(new XPrincipal(user));
	    }
	}

	private String[] getGroups() {
	    // Groups exist only in user mode; otherwise the result is empty.
	    String user = getUser();
	    return user == null ? new String[0] :
		XUtil.getUserGroups(new XPrincipal(user));
	}

	/*
	 * Build the test result.
	 */
	private String getResult() throws Exception {
	    String user = getUser();
	    String[] groups = getGroups();
	    String[] roles = getRoles();

	    // In role mode the principal becomes 'unknown_user' with the selected role and no groups.
	    if(user == null) {
		user = "unknown_user";
	    }

	    roles = (roles == null) ? new String[0] : roles;
	    groups = (groups == null) ? new String[0] : groups;

	    XPrincipal principal = new XPrincipal(user, roles, groups);
	    VariableTable vars = new VariableTable();
	    // The test has no real query, so the tables, keys and columns passed to evaluation are
	    // empty arrays.
	    String[] tables = new String[0];
	    String[] keys = new String[0];
	    String[] columns = new String[0];
	    String ds = getDataModel().getDataSource();
	    XDataSource jdx = XFactory.getRepository().getDataSource(ds);
	    StringBuffer sb = new StringBuffer();
	    sb.append(catalog.getString("User") + ": " + user + "\n");
	    sb.append(catalog.getString("Roles") + ": " +
		Arrays.asList(roles) + "\n");
	    sb.append(catalog.getString("Groups") + ": " +
		Arrays.asList(groups) + "\n");
	    sb.append("----------------------------------------------------\n");

	    boolean applied = false;
	    String script = vpm.getScript();

	    // A missing or blank model-level script counts as applied without evaluation; otherwise
	    // vpm.evaluate decides.
	    if(script == null || script.trim().length() == 0) {
		applied = true;
	    }

	    if(!applied) {
		applied = vpm.evaluate(tables, columns, vars, principal);
	    }

	    if(applied) {
		sb.append(catalog.getString(
		    "designer.qb.common.vpmProp.applied"));
		sb.append("\n" + catalog.getString("Conditions") + ":\n");
		Enumeration conds = vpm.getConditions();
		VpmCondition cond = null;
		String table = null;
		String clause = null;

		while(conds.hasMoreElements()) {
		    cond = (VpmCondition)conds.nextElement();
		    table = cond.getTable();
		    // A condition with a table is evaluated with that table as both its table and key
		    // list, and one without gets the empty arrays. Only non-empty clauses are printed,
		    // prefixed by the table.
		    clause = cond.evaluate(table == null ? tables :
			new String[]{table}, table == null ? keys :
			new String[]{table}, columns, jdx, vars, principal);
		    if(clause != null && clause.length() > 0) {
			sb.append("\t" + table + ": " + clause + "\n");
		    }
		}

		sb.append("\n" + catalog.getString("Hidden columns") + ":\n");
		HiddenColumns hiddenColumns = vpm.getHiddenColumns();

		if(hiddenColumns != null) {
		    // Hidden columns are printed one per line as evaluated for the principal.
		    String[] attributes = hiddenColumns.evaluate(tables,
			columns, vars, principal);

		    for(int i = 0; i < attributes.length; i++) {
			sb.append("\t" + attributes[i] + "\n");
		    }
		}
	    }
	    else {
		sb.append(catalog.getString(
		    "designer.qb.common.vpmProp.notapplied"));
	    }

	    return sb.toString();
	}

	ActionListener userListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setUsers();
	    }
	};

	ActionListener roleListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setRoles();
	    }
	};

	ActionListener testListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// An error is logged and the previous output stays in place.
		try {
		    resultTA.setText(getResult());
		}
		catch(Exception ex) {
		    ReportLog.print(ex, ReportLog.ERROR);
		}
	    }
	};

	private JRadioButton userR;
	private JRadioButton roleR;
	private XComboBox selCB;
	private JButton testBtn;
	private JTextArea resultTA;
    }

    /**
     * Virtual private pane.
     */
    static class VPMConditionPane extends ConditionPane {
	/**
	 * Get the condition pane.
	 */
	protected ConditionEditPane getConditionPane() {
	    // The condition editor offers four operand kinds, the same lists the subquery wizard panes
	    // use.
	    String opers[] = { "Field", "Expression", "Value", "Subquery" };
	    return new ConditionEditPane(opers);
	}
    }

    /**
     * Draws a Boolean cell with the table's default Boolean renderer, recoloured with the look and
     * feel's text-field colours, active or inactive depending on whether the table is enabled.
     */
    private TableCellRenderer checkRenderer = new TableCellRenderer() {
	public Component getTableCellRendererComponent(JTable table,
	    Object value, boolean isSelected, boolean hasFocus, int row,
	    int column) {
	    TableCellRenderer renderer =
		table.getDefaultRenderer(Boolean.class);
	    Component comp = renderer.getTableCellRendererComponent(
		table, value, isSelected, hasFocus, row, column);

	    if(table.isEnabled()) {
		comp.setBackground(
		    UIManager.getLookAndFeelDefaults().getColor(
		    "TextField.background"));
		comp.setForeground(
		    UIManager.getLookAndFeelDefaults().getColor(
		    "TextField.foreground"));
	    }
	    else {
		comp.setBackground(
		    UIManager.getLookAndFeelDefaults().getColor(
		    "TextField.inactiveBackground"));
		comp.setForeground(
		    UIManager.getLookAndFeelDefaults().getColor(
		    "TextField.inactiveForeground"));
	    }

	    return comp;
	}
    };

    /**
     * The model that all tabs read and write; null until setVirtualPrivateModel.
     */
    private VirtualPrivateModel vpm = null;
    /**
     * Shared by the two hint labels built in ConditionPanel.
     */
    private JLabel msg;
    private ConditionPanel conditionsPanel;
    private ColumnsPanel columnPanel;
    private LookupPanel lookupPanel;
    private TestPanel testPanel;
    private JTabbedPane tab;
    /**
     * HTML header shown above the condition trigger script, giving the signature of the function
     * the script forms the body of; TriggerPane's footer closes it.
     */
    private String conditionHeader =
"<html><body>" +
"/** " +
"<p>&nbsp;* Return a condition string to append to query." +
"<p>&nbsp;*" +
"<p>&nbsp;* @param user user id." +
"<p>&nbsp;* @param roles user roles(array)." +
"<p>&nbsp;* @param groups user groups(array)." +
"<p>&nbsp;* @param parameter report parameters if any; might be empty." +
"<p>&nbsp;* @param tables list of tables in the query." +
"<p>&nbsp;* @param taliases list of table aliases in the query." +
"<p>&nbsp;* @param columns query columns(array)." +
"<p>&nbsp;* @param condition condition string of the conditions defined in the VPM." +
"<p>&nbsp;*/" +
"<p>function conditionTrigger(user, roles, groups, parameter, tables, taliases, columns, condition)&nbsp;{&nbsp;" +
"</body></html>";
    /**
     * Header for the hidden-columns trigger script, in the same form.
     */
    private String columnHeader =
"<html><body>" +
"/** " +
"<p>&nbsp;* Return hidden columns(array)." +
"<p>&nbsp;*" +
"<p>&nbsp;* @param user user id." +
"<p>&nbsp;* @param roles user roles(array)." +
"<p>&nbsp;* @param groups user groups(array)." +
"<p>&nbsp;* @param parameter report parameters if any; might be empty." +
"<p>&nbsp;* @param tables list of tables in the query." +
"<p>&nbsp;* @param columns query columns(array)." +
"<p>&nbsp;* @param hiddenColumns hidden columns defined in the VPM." +
"<p>&nbsp;*/" +
"<p>function columnTrigger(user, roles, groups, parameter, tables, columns, hiddenColumns)&nbsp;{&nbsp;" +
"</body></html>";
    /**
     * Header for the lookup trigger script, whose function returns whether the model applies.
     */
    private String lookupHeader =
"<html><body>" +
"/** " +
"<p>&nbsp;* Return true if the VPM should be applied." +
"<p>&nbsp;*" +
"<p>&nbsp;* @param user user id." +
"<p>&nbsp;* @param roles user roles(array)." +
"<p>&nbsp;* @param groups user groups(array)." +
"<p>&nbsp;* @param parameter report parameters if any; might be empty." +
"<p>&nbsp;* @param tables list of tables in the query." +
"<p>&nbsp;* @param columns query columns(array)." +
"<p>&nbsp;*/" +
"<p>function lookupTrigger(user, roles, groups, parameter, tables, columns)&nbsp;{&nbsp;" +
"</body></html>";
    /**
     * Resolves the localized labels and message keys used throughout the sheet.
     */
    private Catalog catalog = Catalog.getCatalog();
}
