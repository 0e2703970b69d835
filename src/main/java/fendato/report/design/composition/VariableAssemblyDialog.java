/*
 * Shows a modal dialog that creates or edits a worksheet variable: its name, label, primitive
 * type, default value, an optional list of choices and how those choices are displayed. The
 * constructor copies an existing AssetVariable into the controls through populate, then builds the
 * layout and attaches listeners. Choices come from one of two sources, an embedded list edited in
 * ListDialog's list pane or a worksheet table picked in its table pane, and those panes write back
 * into the shared fields items, values, table, vattr and lattr. The OK listener validates the
 * entries, writes them into the variable and fires an EditVariableOverEvent on the context.
 */
package fendato.report.design.composition;

import fendato.report.ReportLog;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.EditVariableOverEvent;
import fendato.uql.ColumnSelection;
import fendato.uql.XFactory;
import fendato.uql.XRepository;
import fendato.uql.asset.AssetVariable;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.internal.MirrorAssemblyImpl;
import fendato.uql.asset.internal.MirrorAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataRef;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.uql.util.gui.ChoiceEditDialog;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.util.gui.XComboBox;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for creating or editing a worksheet variable.
 */
public class VariableAssemblyDialog extends JDialog implements WSObserver {
	/**
	 * vname is the name the variable was opened under and is null for a new variable; var is the
	 * variable to edit, or null to start empty.
	 */
	public VariableAssemblyDialog(String vname, AssetVariable var, WSContext context) {
		super((Frame)context.getAnalyzerContext());
		setModal(true);
		this.name = vname;
		this.context = context;
		this.oldVar = var;
	
		// populate runs before layoutContent, so the selections it makes fire none of the item
		// listeners, which are only attached inside layoutContent.
		populate();
		setTitle(catalog.getString("Parameter"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getRootPane().setDefaultButton(okB);
		getContentPane().setLayout(new BorderLayout());
		
		JPanel buttonsPanel = new CommandPanel();
		buttonsPanel.add(okB);
		buttonsPanel.add(cancelB);
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		
		JPanel contentPanel = new JPanel();
		layoutContent(contentPanel);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		// The OK listener does not dispose the dialog itself; closing happens through cancel or
		// through notify receiving a level of 0.
		okB.addActionListener(okListener);
		cancelB.addActionListener(cancelListener);
	}

	/**
	 * Handle the WSObserver notify event.
	 */
	public void notify(String evt,Object arg) {
		// The "__level__" event carries its level as a String, so a non-numeric argument makes
		// parseInt throw.
		if(evt.equals("__level__")) {
			int level = Integer.parseInt((String)arg);

			if(level == 0) {
				this.dispose();
			}
		}
	}

	/**
	 * Copies oldVar into the fields and controls; with a null oldVar every field gets its empty
	 * value and display becomes 0, so every branch below that reads oldVar is only reached when
	 * display is nonzero.
	 */
	private void populate() {
		table = oldVar == null? null : oldVar.getTableName();
		vattr = oldVar == null? null : oldVar.getValueAttribute();
		lattr = oldVar == null? null : oldVar.getLabelAttribute();
		display = oldVar == null? 0 : oldVar.getDisplayStyle();

		if(oldVar != null) {
			nameTF.setText(oldVar.getName());
			labelTF.setText(oldVar.getAlias());

			String type = oldVar.getTypeNode().getType();
			// findTypeIndex returns -1 for a type missing from typeArr, which leaves the combo box
			// with no selection.
			typeCB.setSelectedIndex(findTypeIndex(type));
			defaultEditor.showEditor(type);
		}

		// display style: 0 none, 1 combo box, 2 list, 3 radio buttons, 4 checkboxes
		switch(display) {
		case 1:
			comboBoxRB.setSelected(true);
			break;
		case 2:
			listRB.setSelected(true);
			break;
		case 3:
			radioButtonRB.setSelected(true);
			break;
		case 4:
			checkBoxRB.setSelected(true);
			break;
		// Style 0 means no selection list, so the style buttons and both list buttons are
		// disabled; setEnableRB(false) leaves display at 0.
		case 0:
			noneRB.setSelected(true);

			// disable display style radiobutton area
			setEnableRB(false);
			editB.setEnabled(false);
			selectB.setEnabled(false);
			break;
		}

		// A nonzero style with no table name means the choices are embedded in the variable;
		// otherwise they come from a query on the named table.
		if(display != 0) {
			if(oldVar.getTableName() == null) {
				embeddedRB.setSelected(true);
				editB.setEnabled(true);
				selectB.setEnabled(false);

				items = Tool.toVector(oldVar.getChoices());
				values = Tool.toVector(oldVar.getValues());
			}
			else {
				queryRB.setSelected(true);
				editB.setEnabled(false);
				selectB.setEnabled(true);
			}
		}

		// set default values into 'Default Value' field
		XValueNode valueNode = oldVar == null? null : oldVar.getValueNode();
		// A missing value node and a node holding null both count as "no default" and tick the
		// None box.
		Object valueObj = valueNode == null? null : valueNode.getValue();

		defaultEditor.setValue(valueObj);
		
		if(valueObj == null) {
			noDefaultCB.setSelected(true);
			defaultEditor.setEnabled(false);
		}
		else {
			noDefaultCB.setSelected(false);
		}

		// When the named object is a mirror whose implementation reports isOuterMirror, OK is
		// disabled and a message is shown, so such a variable can be viewed but not saved.
		if(name != null) {
			WSObject object = (WSObject) context.getObject(name);
			WSAssemblyInfo info = object != null ? object.getAssemblyInfo() : null;
			MirrorAssemblyImpl impl = info != null && info instanceof MirrorAssemblyInfo
				? ((MirrorAssemblyInfo)info).getImpl() : null;

			if(impl != null && impl.isOuterMirror()) {
				okB.setEnabled(false);
				GuiTool.showMessageDialog(this, catalog.getString("common.composition.outerMirror"));
			}
		}
	}

	/**
	 * Enable or disable the display style radiobuttons.
	 */
	private void setEnableRB(boolean value) {
		comboBoxRB.setEnabled(value);
		listRB.setEnabled(value);
		radioButtonRB.setEnabled(value);
		checkBoxRB.setEnabled(value);

		// Turning the style buttons back on with no style chosen picks the combo box, so a list
		// source always ends up with display 1 to 4.
		if(display == 0 && value) {
			display = 1;
			comboBoxRB.setSelected(true);
		}
	}

	private void setBorder(JPanel groupBox, String label) {
		groupBox.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(label),
			BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	}

	/**
	 * Lays out a grid of name, label, type and default value rows, then the selection list box at
	 * row 4 and the display style box at row 7; both ButtonGroups make their radio buttons
	 * mutually exclusive.
	 */
	private void layoutContent(JPanel contentPanel) {
		Grid2Layout grid = new Grid2Layout();
		contentPanel.setLayout(grid);

		// name
		Grid2Layout.Constraints c = grid.at(0, 0, 1, 1, 4, new Insets(5, 2, 5, 15));
		contentPanel.add(new JLabel(catalog.getString("Name")+":"), c);
		c = grid.at(0, 1, 1, 1, 64, new Insets(5, 7, 5, 2));
		contentPanel.add(nameTF, c);

		// labels for label, type and default value
		c = grid.at(1, 0, 1, 1, 4, new Insets(0, 2, 5, 15));
		contentPanel.add(new JLabel(catalog.getString("Label")+":"), c);
		c = grid.at(2, 0, 1, 1, 4, new Insets(0, 2, 5, 15));
		contentPanel.add(new JLabel(catalog.getString("Type")+":"), c);
		c = grid.at(3, 0, 1, 1, 4, new Insets(0, 2, 5, 15));
		contentPanel.add(new JLabel(catalog.getString("Default Value")+":"), c);

		// editors for label, type and default value
		c = grid.at(1, 1, 1, 1, 64, new Insets(0, 7, 5, 2));
		contentPanel.add(labelTF, c);
		c = grid.at(2, 1, 1, 1, 64, new Insets(3, 7, 5, 2));
		contentPanel.add(typeCB, c);
		c = grid.at(3, 1, 1, 1, 64, new Insets(0, 7, 5, 2));
		contentPanel.add(defaultEditor, c);
		// no default value checkbox
		c = grid.at(3, 2, 1, 1, 1, new Insets(0, 17, 5, 2));
		contentPanel.add(noDefaultCB, c);

		// specify selection list panel
		JPanel tpanel = new JPanel();
		setBorder(tpanel, catalog.getString("Selection List"));
		tpanel.setLayout(new Grid2Layout());

		c = grid.at(0, 0, 1, 1, 4, new Insets(0, 2, 5, 15));
		tpanel.add(new JLabel(" "), c);
		c = grid.at(0, 1, 1, 1, 1, new Insets(0, 2, 5, 2));
		tpanel.add(noneRB, c);
		c = grid.at(1, 1, 1, 1, 1, new Insets(0, 2, 5, 2));
		tpanel.add(embeddedRB, c);
		c = grid.at(2, 1, 1, 1, 1, new Insets(0, 2, 5, 2));
		tpanel.add(queryRB, c);
		c = grid.at(1, 2, 1, 1, 1, new Insets(0, 20, 5, 2));
		tpanel.add(editB, c);
		c = grid.at(2, 2, 1, 1, 1, new Insets(0, 20, 5, 2));
		tpanel.add(selectB, c);

		c = grid.at(4, 0, 3, 0, 192, new Insets(0, 0, 0, 0));
		contentPanel.add(tpanel, c);

		// display style panel
		JPanel rpanel = new JPanel();
		setBorder(rpanel, catalog.getString("Display Style"));
		rpanel.setLayout(new Grid2Layout());

		c = grid.at(0, 0, 1, 1, 4, new Insets(0, 2, 5, 15));
		rpanel.add(new JLabel("    "), c);
		c = grid.at(0, 1, 1, 1, 1, new Insets(0, 2, 5, 2));
		rpanel.add(comboBoxRB, c);
		c = grid.at(1, 1, 1, 1, 1, new Insets(0, 2, 5, 2));
		rpanel.add(radioButtonRB, c);
		c = grid.at(0, 2, 1, 1, 1, new Insets(0, 0, 5, 2));
		rpanel.add(listRB, c);
		c = grid.at(1, 2, 1, 1, 1, new Insets(0, 0, 5, 2));
		rpanel.add(checkBoxRB, c);

		c = grid.at(7, 0, 2, 0, 192, new Insets(0, 0, 0, 0));
		contentPanel.add(rpanel, c);

		// The source buttons (none, embedded, query) form one group driving selectListener, and
		// the four style buttons form a second group driving typeListener.
		ButtonGroup bg = new ButtonGroup();
		bg.add(noneRB);
		bg.add(embeddedRB);
		bg.add(queryRB);
		
		noneRB.addItemListener(selectListener);
		embeddedRB.addItemListener(selectListener);
		queryRB.addItemListener(selectListener);

		bg = new ButtonGroup();
		bg.add(comboBoxRB);
		bg.add(listRB);
		bg.add(radioButtonRB);
		bg.add(checkBoxRB);

		comboBoxRB.addItemListener(typeListener);
		listRB.addItemListener(typeListener);
		radioButtonRB.addItemListener(typeListener);
		checkBoxRB.addItemListener(typeListener);

		noDefaultCB.addItemListener(noDefaultListener);
		typeCB.addItemListener(editorTypeListener);
		typeCB.setRenderer(new TypeStringRenderer());

		// Both buttons open the same ListDialog; the constant passed decides which of its two
		// panes is kept.
		editB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showEditor(EDIT);
			}
		});

		selectB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showEditor(QUERY);
			}
		});
		// Size copies make the type box match the text fields and the list buttons match OK.
		typeCB.setPreferredSize(labelTF.getPreferredSize());
		editB.setPreferredSize(okB.getPreferredSize());
		selectB.setPreferredSize(okB.getPreferredSize());
	}

	/**
	 * typeCB holds the entries of typestrs, and this renderer shows each through the catalog, so
	 * the text displayed can differ from the stored string.
	 */
	private class TypeStringRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index,
											boolean isSelected, boolean cellHasFocus)
		{
			JLabel label = (JLabel)
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if(value != null) {
				label.setText(Catalog.getCatalog().getString(value.toString()));
				label.setOpaque(true);
			}
			return label;
		}
	}

	/**
	 * Linear search of typeArr by its internal type name; the returned index also indexes typestrs
	 * and the entries of typeCB.
	 */
	private static int findTypeIndex(String name) {
		for(int i = 0; i < typeArr.length; i++) {
			if(typeArr[i].equals(name)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Sets sourceType before ListDialog is built, because its constructor calls init, which reads
	 * sourceType to choose the pane. Errors are logged instead of rethrown.
	 */
	private void showEditor(int type) {
		try {
			XRepository repository = XFactory.getRepository();
			sourceType = type;

	        Vector valuesList2 = new Vector(values.size());
			// typeString stays null with no type selected, in which case every value is passed
			// through unchanged.
			String typeString = typeCB.getSelectedIndex() == -1 ? null :
				XSchema.createPrimitiveType(typeArr[typeCB.getSelectedIndex()]).getType();

			for(int i = 0; i < values.size(); i++) {
				Object value = values.get(i);

				if("time".equals(typeString)) {
					valuesList2.add(formatTime(value));
				}
                else if("timeInstant".equals(typeString)) {
					valuesList2.add(formatTimeInstant(value));
				}
                else if("date".equals(typeString)) {
                    valuesList2.add(formatDate(value));
                }
				else {
					valuesList2.add(value);
				}
			}

			// items are passed as they stand, while values are replaced by their formatted strings
			// for the time, timeInstant and date types.
			ListDialog dialog = new ListDialog(repository, items, valuesList2);

			if(typeCB.getSelectedIndex() != -1) {
				dialog.setTypeNode(XSchema.createPrimitiveType(
											   typeArr[typeCB.getSelectedIndex()]));
			}

			Tool.show(dialog);
		}
		catch(Exception e) {
			ReportLog.print(e, ReportLog.ERROR);
		}
	}

	/**
	 * Turns a time into a 12-hour string with an AM or PM suffix. If the data string is
	 * "14:30:00", hour 14 becomes 2 with PM and the result is "02:30:00 PM"; "00:15:00" becomes
	 * "12:15:00 AM". A string with no parsable hour is treated as hour 0.
	 */
	private Object formatTime(Object value) {
		String vstr = Tool.getDataString(Tool.getData("time", value));

		boolean am = true;
		int hour;

		try {
			hour = Integer.parseInt(vstr.substring(0, vstr.indexOf(":")));
		}
		catch(Exception e) {
			hour = 0;
		}

		if(hour >= 12) {
			am = false;
			hour = hour > 12 ? hour - 12 : hour;
		}
		else {// hour < 12
			hour = hour == 0 ? 12 : hour;
		}

		// Hours below 10 get a leading zero, and everything from the first colon on is kept
		// unchanged.
		return (hour > 9 ? (hour + "") : ("0" + hour)) +
			vstr.substring(vstr.indexOf(":")) + ((am) ? " AM" : " PM");
	}

	private Object formatDate(Object value) {
        return Tool.getDataString(Tool.getData("date", value));
    }

	/**
	 * Same conversion as formatTime, applied to the part after the first space; the part before
	 * the space is kept as it is. For "D 13:05:00" the result is "D 01:05:00 PM".
	 */
	private Object formatTimeInstant(Object value) {
		String vstr = Tool.getDataString(Tool.getData("timeInstant", value));

		boolean am = true;
		int hour;

		try {
			hour = Integer.parseInt(vstr.substring(vstr.indexOf(" ") + 1,
											vstr.indexOf(":")));
		}
		catch(Exception e) {
			hour = 0;
		}

		if(hour >= 12) {
			am = false;
			hour = hour > 12 ? hour - 12 : hour;
		}
		else {// hour < 12
			hour = hour == 0 ? 12 : hour;
		}

		return vstr.substring(0, vstr.indexOf(" ")) + " " +
			(hour > 9 ? (hour + "") : ("0" + hour)) +
			vstr.substring(vstr.indexOf(":")) + ((am) ? " AM" : " PM");
	}

	/**
	 * Ticking None clears and disables the default editor; unticking enables it and shows an
	 * editor for the currently selected type.
	 */
	ItemListener noDefaultListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e)
        {
			if(noDefaultCB.isSelected()) {
				defaultEditor.setValue(null);
				defaultEditor.setEnabled(false);
			}
			else {
				defaultEditor.setEnabled(true);

				if(typeCB.getSelectedIndex() != -1) {
					defaultEditor.showEditor(typeArr[typeCB.getSelectedIndex()]);
				}
			}
		}
	};

	/**
	 * Keeps the Edit and Select buttons and the style buttons in step with the chosen source;
	 * choosing None also resets display to 0.
	 */
	ItemListener selectListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e)
        {
			if(embeddedRB.isSelected()) {
				editB.setEnabled(true);
				selectB.setEnabled(false);
				setEnableRB(true);
			}
			else if(queryRB.isSelected()) {
				editB.setEnabled(false);
				selectB.setEnabled(true);
				setEnableRB(true);
			}
			else {
				editB.setEnabled(false);
				selectB.setEnabled(false);
				setEnableRB(false);
				display = 0;
			}
		}
	};

	/**
	 * Maps the selected style button to the stored display code: 1 combo box, 2 list, 3 radio
	 * buttons, 4 checkboxes.
	 */
	ItemListener typeListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			if(comboBoxRB.isSelected())
				display = 1;
			else if(listRB.isSelected())
				display = 2;
			else if(radioButtonRB.isSelected())
				display = 3;
			else if(checkBoxRB.isSelected())
				display = 4;
			else
				display = 0;
		}
	};

	/**
	 * Every check returns before the variable is touched, so a rejected entry leaves oldVar
	 * unchanged and the dialog stays open.
	 */
	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String type = null;

			if(typeCB.getSelectedIndex() != -1) {
				type = typeArr[typeCB.getSelectedIndex()];
			}

			XTypeNode typeNode = XSchema.createPrimitiveType(type);
			String vname = nameTF.getText().trim();

			// The name is only checked when it differs from the name the dialog was opened with,
			// so an unchanged name is not reported as a duplicate of itself.
			if(!vname.equals(name)) {
				if(!context.isValidName(vname, false, true)) {
					return;
				}

				if(context.getObject(vname) != null) {
					GuiTool.showMessageDialog(
							VariableAssemblyDialog.this,
							catalog.getString("common.composition.duplicateName"));
					return;
				}
			}

			// The entries are checked before any change is made to the variable.
			if(embeddedRB.isSelected()) {
				// An embedded source needs at least one value.
				if(values.size() == 0) {
					GuiTool.showMessageDialog(VariableAssemblyDialog.this,
						catalog.getString("common.composition.variable.nullValue"));
					return;
				}
			}

			if(queryRB.isSelected()) {
				if(table == null) {
					GuiTool.showMessageDialog(VariableAssemblyDialog.this,
						catalog.getString("common.composition.variable.nullTable"));
					return;
				}

				// A query source needs a value column whose data type passes isTypeMatched against
				// the selected variable type.
				if(vattr == null || !isTypeMatched(vattr.getDataType())) {
					GuiTool.showMessageDialog(VariableAssemblyDialog.this,
						catalog.getString("viewer.variable.mismatched"));
					return;
				}
			}

			// read default values from 'Default Value' field.
			XValueNode valueNode = null;

			// A NumberFormatException from createValueNode is shown to the user, and OK is
			// aborted.
			if(!noDefaultCB.isSelected()) {
				try {
					valueNode = XValueNode.createValueNode(defaultEditor.getValue(), "default");
				}
				catch(NumberFormatException e2) {
					GuiTool.showMessageDialog(VariableAssemblyDialog.this, e2.getMessage());
					return;
				}
			}

			// An existing variable is changed in place; only a new one is constructed here.
			AssetVariable var = oldVar == null? new AssetVariable(vname) : oldVar;

			String vlabel = labelTF.getText().trim();
			var.setDisplayStyle(display);
			// An empty label falls back to the variable's name.
			var.setAlias(vlabel.length() == 0? var.getName() : vlabel);
			var.setTypeNode(typeNode);

			// Only the active source keeps its data: the embedded lists and the table fields are
			// each cleared unless their source is selected.
			if(embeddedRB.isSelected()) {
				var.setValues(values.toArray());
				var.setChoices(items.toArray());
			}
			else {
				var.setValues(null);
				var.setChoices(null);
			}

			if(queryRB.isSelected()) {
				var.setTableName(table);
				var.setValueAttribute(vattr);
				var.setLabelAttribute(lattr);
			}
			else {
				var.setTableName(null);
				var.setValueAttribute(null);
				var.setLabelAttribute(null);
			}

			// set default values from 'Default Value' field.
			var.setValueNode(valueNode);

			// For a new variable the old name is set to the new one, so the event carries the same
			// name twice.
			if(name == null) {
				name = vname;
			}

			EditVariableOverEvent eve = new EditVariableOverEvent(name, vname, var);
			context.fireAssetEvent(eve, VariableAssemblyDialog.this);
		}
	};

	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			VariableAssemblyDialog.this.dispose();
		}
	};

	/**
	 * Changing the type discards the embedded lists, so values entered under the previous type are
	 * not kept. With None ticked the default editor stays as it is.
	 */
	ItemListener editorTypeListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			values = new Vector();
			items = new Vector();

			if(noDefaultCB.isSelected()) {
				return;
			}

			if(typeCB.getSelectedIndex() != -1) {
				defaultEditor.showEditor(typeArr[typeCB.getSelectedIndex()]);
			}
		}
	};


	/**
	 * Choice editor opened by showEditor; it keeps either the list pane (EDIT) or the table pane
	 * (QUERY) and writes its result back into the outer dialog's fields.
	 */
	class ListDialog extends ChoiceEditDialog {
		public ListDialog(XRepository repository, Vector itemsListVect, Vector valuesListVect) {
			super(VariableAssemblyDialog.this, repository, null, itemsListVect,
				  valuesListVect, null, false);
			setModal(true);
			setAllowMultipleSelection(false);

			init();
		}

		/**
		 * Depends on lpane and tpane having been created by getPanes; the pane not needed is
		 * removed from the folder and the remaining one is populated.
		 */
		private void init() {
			if(sourceType == EDIT) {
				folder.remove(tpane);
				lpane.populate();
				clearB.setVisible(true);
			}
			else {
				folder.remove(lpane);
				tpane.populate();
				clearB.setVisible(false);
			}
		}

		/**
		 * Order matters: the list pane comes first and the table pane second, matching the titles
		 * from getTitles.
		 */
		protected SelectionPane[] getPanes() {
			lpane = new VariableListPane();
			tpane = new TablePane();

			return new SelectionPane[]{lpane, tpane};
		}

		protected String[] getTitles() {
			return new String[] {
				catalog.getString("List"),
				catalog.getString("Table")
			};
		}

		/**
		 * Pane for an embedded list of label and value pairs.
		 */
		class VariableListPane extends ListPane {
			/**
			 * Apply changes before leaving this panel.
			 */
			public void finish() {
				super.finish();

				VariableAssemblyDialog.this.values.removeAllElements();
				VariableAssemblyDialog.this.items.removeAllElements();

				// Copies ListDialog's values and items into the outer vectors in place, keeping
				// the two lists in step index by index.
				for(int i = 0; i < ListDialog.this.values.size(); i++) {
					VariableAssemblyDialog.this.values.addElement(ListDialog.this.values.get(i));
					VariableAssemblyDialog.this.items.addElement(ListDialog.this.items.get(i));
				}
			}
		}

		/**
		 * Pane that picks a worksheet table and its value and label columns.
		 */
		class TablePane extends SelectionPane {
			public TablePane() {
				setLayout(new BorderLayout());

				tableList = new JList();
				tableList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				// battr is a blank column reference placed first in the label box to mean "no
				// separate label column".
				battr = new ColumnRef(new AttributeRef(null, ""));
				Catalog catalog = ListDialog.this.catalog;

				JScrollPane taScroll = new JScrollPane(tableList);
				taScroll.setBorder(new EtchedBorder());

				values = new XComboBox();
				labels = new XComboBox();

				Grid2Layout grid = new Grid2Layout();
				setLayout(grid);

				add(taScroll, grid.at(0, 0, 5, 3, 192, new Insets(2,2,2,2)));
				add(new JLabel(catalog.getString("Label Column") + ":"),
					grid.at(0,3,1,3,1, new Insets(2,10,2,10)));
				add(labels,
					grid.at(1,3,1,3,64, new Insets(2,10,2,10)));
				add(new JLabel(catalog.getString("Value Column") + ":"),
					grid.at(2,3,1,3,1, new Insets(2,10,2,10)));
				add(values, grid.at(3,3,1,3,64,
						new Insets(2,10,2,10)));
				add(new JLabel(" "), grid.at(4,3,1,3,64,
						new Insets(2,10,2,10)).setWeightY(100));

				values.setPreferredSize(new Dimension(150, 20));
				labels.setPreferredSize(new Dimension(150, 20));

				Dimension dim = getPreferredSize();
				setPreferredSize(new Dimension(360, dim.height));

				dim = taScroll.getPreferredSize();
				taScroll.setPreferredSize(new Dimension(100, dim.height));
				// register listeners
				tableList.addListSelectionListener(listener);
			}

			/**
			 * The selection listener is removed while the list is filled, so restoring the stored
			 * table does not clear vattr and lattr.
			 */
			public void populate() {
				tableList.removeListSelectionListener(listener);

				// objects of type 4 are the worksheet tables
				Component[] tables = context.getObjects(4);
				String[] tableNames = new String[tables.length];

				for(int i = 0; i < tables.length; i++) {
					tableNames[i] = ((WSObject) tables[i]).getName();
				}

				// A stored table name starting with "OUTER" is appended, so it can be selected
				// even though it is not among the worksheet tables.
				if(table != null && table.startsWith("OUTER")) {
					String[] newTableNames = new String[tableNames.length + 1];

					System.arraycopy(tableNames, 0, newTableNames, 0, tableNames.length);
					newTableNames[tableNames.length] = table;
					tableNames = newTableNames;
				}

				tableList.setListData(tableNames);
				tableList.setSelectedValue(table, true);
				populateValue();
				populateLabel();
				tableList.addListSelectionListener(listener);
			}

			/**
			 * Fills the value column box from the selected table's public columns and preselects
			 * vattr when it is present.
			 */
			private void populateValue() {
				String tname = (String) tableList.getSelectedValue();
				values.removeAllItems();
				int idx = -1;

				if(tname != null) {
					// For an "OUTER" table only the stored vattr is offered.
					if(tname.startsWith("OUTER")) {
						values.addItem(vattr);
						idx = values.getItemCount() - 1;
					}
					else {
						ColumnSelection cols = null;
						WSObject table = (WSObject) context.getObject(tname);
						WSAssemblyInfo info = table.info;

						if(info instanceof TableAssemblyInfo) {
							cols = ((TableAssemblyInfo) info).getPublicColumnSelection();
						}

						for(int i = 0; i < cols.getAttributeCount(); i++) {
							values.addItem(cols.getAttribute(i));

							if(vattr != null && vattr.equals(cols.getAttribute(i))) {
								idx = i;
							}
						}
					}
				}

				selectItem(values, idx);
			}

			/**
			 * Fills the label box the same way, but after battr, so column i sits at index i + 1;
			 * for example the third column is at index 3.
			 */
			private void populateLabel() {
				String tname = (String) tableList.getSelectedValue();
				labels.removeAllItems();
				labels.addItem(battr);
				int idx = -1;

				if(tname != null) {
					if(tname.startsWith("OUTER")) {
						labels.addItem(lattr);
						idx = labels.getItemCount() - 1;
					}
					else {
						ColumnSelection cols = null;
						WSObject table = (WSObject) context.getObject(tname);
						WSAssemblyInfo info = table.info;

						if(info instanceof TableAssemblyInfo) {
							cols = ((TableAssemblyInfo) info).getPublicColumnSelection();
						}

						for(int i = 0; i < cols.getAttributeCount(); i++) {
							labels.addItem(cols.getAttribute(i));

							if(lattr != null && lattr.equals(cols.getAttribute(i))) {
								idx = i + 1;
							}
						}
					}
				}

				selectItem(labels, idx);
			}

			/**
			 * An index of -1 falls back to the first item when the box is not empty.
			 */
			private void selectItem(JComboBox cbox, int idx) {
				cbox.setSelectedIndex(idx);

				if(idx < 0 && cbox.getItemCount() > 0) {
					cbox.setSelectedIndex(0);
				}
			}

			public boolean isEmpty() {
				return tableList.getSelectedValue() == null;
			}

			public void clear() {
			}

			public String toString() {
				return "TablePane[" + this.hashCode() + "]";
			}

			/**
			 * Apply changes before leaving this panel.
			 */
			public void finish() {
				// table is assigned before the type check, while vattr and lattr are only replaced
				// after the check passes.
				table = (String) tableList.getSelectedValue();
				DataRef newVattr = (DataRef) values.getSelectedItem();

				// On a type mismatch a message is shown, ListDialog's disposed flag is cleared and
				// the method returns.
				if(!isTypeMatched(newVattr.getDataType())) {
					GuiTool.showMessageDialog(this,
						ListDialog.this.catalog.getString("viewer.variable.mismatched"));
					ListDialog.this.disposed = false;
					return;
				}

				vattr = newVattr;
				lattr = (DataRef) labels.getSelectedItem();
				// Choosing the blank label entry makes the label column a clone of the value
				// column.
				lattr = lattr == battr ? (DataRef)vattr.clone() : lattr;
			}

			/**
			 * Ignores intermediate events while the selection is still adjusting; a new table
			 * clears both columns, so populateValue and populateLabel fall back to index 0.
			 */
			private ListSelectionListener listener = new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if(e.getValueIsAdjusting()) {
						return;
					}

					vattr = null;
					lattr = null;
					populateValue();
					populateLabel();
				}
			};

			private JList tableList;
			private JComboBox values;
			private JComboBox labels;
			private DataRef battr;
		}

		private SelectionPane tpane;
		private SelectionPane lpane;
		private int sourcetype;
	}

	/**
	 * Rejects only these combinations: a numeric variable type with a column that is neither
	 * numeric nor string, and a date variable type with a column that is neither date nor string.
	 * For example, "integer" against "date" fails, "integer" against "string" passes, and any type
	 * passes for a string variable. The index of typeCB is read directly.
	 */
	private boolean isTypeMatched(String type) {
		String vtype = typeArr[typeCB.getSelectedIndex()];

		if(XSchema.isNumericType(vtype) && !XSchema.isNumericType(type) &&
				!type.equals("string"))
		{
			return false;
		}
		else if(XSchema.isDateType(vtype) && !XSchema.isDateType(type) &&
				!type.equals("string"))
		{
			return false;
		}

		return true;
	}

	private Catalog catalog = Catalog.getCatalog();

	private static final int EDIT = 0;
	private static final int QUERY = 1;
	/**
	 * Internal type names; their indices match typestrs and the entries of typeCB.
	 */
	private static final String[] typeArr = new String[]{
		"string", "boolean", "byte", "char",
		"double", "float", "integer", "long",
		"short", "date", "timeInstant",
		"time" };
	/**
	 * Display labels for typeCB, in the same order as typeArr.
	 */
	private static final String[] typestrs = new String[]{
		"String", "Boolean", "Byte", "Char","Double", "Float", "Integer",
		"Long","Short", "Date", "DateTime", "Time" };

	private JButton okB = new JButton(catalog.getString("OK"));
	private JButton cancelB = new JButton(catalog.getString("Cancel"));
	private JButton editB = new JButton(catalog.getString("Edit"));
	private JButton selectB = new JButton(catalog.getString("Select"));
	private JRadioButton noneRB = new JRadioButton(catalog.getString("None"));
	private JRadioButton embeddedRB = new JRadioButton(catalog.getString("Embedded"));
	private JRadioButton queryRB = new JRadioButton(catalog.getString("Query"));
	private JRadioButton radioButtonRB = new JRadioButton(catalog.getString("Radio Buttons"));
	private JRadioButton checkBoxRB = new JRadioButton(catalog.getString("Checkboxes"));
	private JRadioButton listRB = new JRadioButton(catalog.getString("List"));
	private JRadioButton comboBoxRB = new JRadioButton(catalog.getString("Combo Box"));
	private JCheckBox noDefaultCB = new JCheckBox(catalog.getString("None"));
	private JTextField nameTF = new JTextField(15);
	private JTextField labelTF = new JTextField(15);
	private VariableValueEditor defaultEditor = new VariableValueEditor();
	private JComboBox typeCB = new JComboBox(typestrs);
	/**
	 * Parallel lists of choice labels and their values for an embedded source; VariableListPane
	 * fills them in place.
	 */
	private Vector items = new Vector();
	private Vector values = new Vector();

	private WSContext context;
	/**
	 * Current display style code, 0 to 4, as set by populate, setEnableRB and the listeners.
	 */
	private int display;
	private String table;
	private DataRef vattr;
	private DataRef lattr;
	/**
	 * Tells ListDialog.init which pane to keep: EDIT for the list pane, QUERY for the table pane.
	 */
	private int sourceType = EDIT;
	private AssetVariable oldVar;
	/**
	 * The name the dialog was opened with; null for a new variable until OK sets it.
	 */
	private String name;
}
