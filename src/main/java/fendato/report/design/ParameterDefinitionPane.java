/*
 * Shows a report's parameters in a list and lets the user add, rename, delete, clear, reorder and
 * edit them, then writes them back to the report. VarModel loads three groups of query parameters
 * from the session manager and wraps each one in a Variable whose type bits decide whether it can
 * be edited, moved and saved. The list selection listener first flushes the editor's pending edits
 * into the entry at the old index held in `selected`, then loads the newly selected entry into
 * VarPane. The action listeners change the model, and save() rebuilds the report's parameter set
 * from the entries that carry the user bit. The `selected` index and the `changed` flag are shared
 * by every listener.
 */
package fendato.report.design;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.XSessionManager;
import fendato.uql.XFactory;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XValueNode;
import fendato.uql.util.gui.UserVariableEditor;
import fendato.uql.util.gui.XValueEditor;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.widget.Grid2Layout;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The ParameterDefinitionPane is used to display the parameter definitions
 * of a report.
 */
public class ParameterDefinitionPane extends JPanel {
	/**
	 * Create a ParameterDefinitionPane for the specified report.
	 */
	public ParameterDefinitionPane(ReportSheet report) {
		// The final message fields are assigned here, in the constructor, so the catalog is read
		// before any component is built.
		Catalog catalog = Catalog.getCatalog();

		msg1 = catalog.getString("designer.common.nameFieldCannotBeEmpty");
		msg2 = catalog.getString("designer.parameter.nameAlreadyUsed");
		prompt_msg = catalog.getString("Parameter Name")+":";
		newB = new JButton(catalog.getString("New"));
		renameB = new JButton(catalog.getString("Rename"));
		deleteB = new JButton(catalog.getString("Delete"));
		clearB = new JButton(catalog.getString("Clear"));
		this.report = report;

		setBorder(new EmptyBorder(2, 4, 0, 1));

		Grid2Layout layout = new Grid2Layout(new Insets(3, 5, 3, 5));
		setLayout(layout);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		// create the up and down buttons
		try {
			// If an icon cannot be loaded, the exception is only logged and construction goes on.
			upB = new JButton(new ImageIcon(getClass().getResource(
				"images/small_uparrow.gif")));
			downB = new JButton(new ImageIcon(getClass().getResource(
				"images/small_downarrow.gif")));
			upB.setPreferredSize(new Dimension(16, 16));
			downB.setPreferredSize(new Dimension(16, 16));
			upB.setBorder(null);
			downB.setBorder(null);
		}
		catch(Exception ex) {
			ReportLog.print(ex, ReportLog.ERROR);
		}

		JPanel top = new JPanel();
		JLabel label1 = new JLabel(
			Catalog.getCatalog().getString("Parameter List")+":");
		top.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 2));
		top.add(label1);
		top.add(upB);
		top.add(downB);

		panel.add(top, BorderLayout.NORTH);

		// vlist is built by its field initializer, so it already exists when the constructor body
		// runs.
		JScrollPane vpane = new JScrollPane(vlist);
		vpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		vpane.setPreferredSize(new Dimension(220, 80));
		panel.add(vpane, BorderLayout.CENTER);

		JPanel bpanel = new JPanel();
		bpanel.setLayout(new VFlowLayout(17, 8, 4));
		bpanel.add(newB);
		bpanel.add(renameB);
		bpanel.add(deleteB);
		bpanel.add(clearB);
		panel.add(bpanel, BorderLayout.EAST);
		// The list panel takes all extra space through weights of 1.0, while the editor below
		// keeps its preferred size with weights of 0.
		add(panel,
			layout.at(0, 0, 1, 1, 192, new Insets(0, 0, 0, 0)).setWeightX(1.0).setWeightY(1.0));

		varpane = new VarPane();
		Grid2Layout.Constraints cnts =
			layout.at(1, 0, 1, 1, 64, new Insets(4, 0, 0, 0)).setWeightX(0.0).setWeightY(0.0);
		add(varpane, cnts);
		// Listeners are attached only after the model is set, so building the model fires no
		// selection handling.
		vlist.setModel(varModel = new VarModel(report));
		vlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		vlist.setCellRenderer(new ListRenderer());
		vlist.addListSelectionListener(listListener);
		newB.addActionListener(newListener);
		renameB.addActionListener(renameListener);
		deleteB.addActionListener(deleteListener);
		clearB.addActionListener(clearListener);
		upB.addActionListener(upListener);
		downB.addActionListener(downListener);
		// deleteListener returns early when deleteB is disabled, so this second route to it keeps
		// the same read-only rule as the button.
		Common2D.setDeleteListener(vlist, deleteListener);

		// New, Delete and Clear take Rename's preferred size so the button column has one width.
		deleteB.setPreferredSize(renameB.getPreferredSize());
		newB.setPreferredSize(renameB.getPreferredSize());
		clearB.setPreferredSize(renameB.getPreferredSize());

		// Names are changed only through the rename prompt, never by typing in these fields.
		nameTF.setEditable(false);
		sourceTF.setEditable(false);
		// build the xrepository to query parameter dialog
		try {
			// A failure to get the repository is logged and the pane is still built.
			varpane.setRepository(XFactory.getRepository());
		}
		catch (Exception ex) {
			ReportLog.print(ex, ReportLog.ERROR);
		}
		// add local report repository
		varpane.setLocalQueryRepository(report);

		// register the context sensitive help ids
		if (Designer.getCSHelpListener() != null) {
			CSH.setHelpIDString(nameTF, "popup.param.name");
			CSH.setHelpIDString(sourceTF, "popup.param.source");
			CSH.setHelpIDString(upB, "popup.param.up");
			CSH.setHelpIDString(downB, "popup.param.down");
		}
		// Nothing is selected at this point, so Rename, Delete, the arrows and the editor start
		// disabled.
		setEnabled();
	}

	/**
	 * Check if the report variable definition is changed.
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Set the specified changed state of the report variable
	 * definitions.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Check if this pane has defined parameters.
	 */
	public boolean isDefined() {
		// Counts every entry, including the trailing entries beyond getURSize().
		return varModel.getSize() > 0;
	}

	/**
	 * Rename and Delete need a selected entry that has neither the report bit nor the UQL bit. Up,
	 * Down and the editor are limited to indexes below getURSize(). For example, with 5 entries of
	 * which 2 are trailing, getURSize() is 3: at index 2, Up is enabled (2>0 and 2<3) but Down is
	 * not (2<2 is false).
	 */
	void setEnabled() {
		int selected = vlist.getSelectedIndex();
		int sz = varModel.getURSize();
		Variable v = null;
		boolean rv = false;

		if(selected == -1)
			v = null;
		else
			v = varModel.getVariable(selected);

		if(v != null)
			rv = v.isReportVariable() || v.isUQLVariable();

		renameB.setEnabled(!rv && v!=null);
		deleteB.setEnabled(!rv && v!=null);
		clearB.setEnabled(sz > 0);
		upB.setEnabled(selected>0 && selected<sz);
		downB.setEnabled(selected>=0 && selected<sz-1);
		varpane.setEnabled(selected>=0 && selected<sz);
	}

	// prompt a parameter name
	private String promptName() {
		// A null result means the user cancelled, and it is passed straight to the caller.
		String value = GuiTool.showInputDialog(this, prompt_msg);
		if(value == null) {
			return value;
		}

		// The emptiness test trims the input, but a name that passes is returned untrimmed.
		if(value.trim().equals("")) {
			GuiTool.showMessageDialog(this,
				Catalog.getCatalog().getString(
			"designer.parameterDefinitionPane.emptyName"));
			// Each invalid entry re-prompts recursively until the user enters a valid name or
			// cancels.
			return promptName();
		}

		// Duplicates are checked case-sensitively and only against the first getURSize() entries,
		// so a name used by a trailing entry is accepted.
		for(int i = 0; i < varModel.getURSize(); i++) {
			if(varModel.getVariable(i).getName().equals(value)) {
				GuiTool.showMessageDialog(this, msg2);
				return promptName();
			}
		}

		return value;
	}

	/**
	 * Check that the values of the variable can be parsed by its type node.
	 */
	private boolean checkVariable(UserVariable var) {
		try {
			Object[] values = var.getValues();
			// The type node is created before the empty check, so a type that cannot be
			// instantiated fails even for a variable with no values.
			XValueNode node = (XValueNode) var.getTypeNode().newInstance();

			if (values == null || values.length == 0) {
				return true;
			}

			for (int i = 0; i < values.length; i++) {
				Object value = values[i];
				String str = (value instanceof String) ? (String) value : null;

				// Only non-blank String values are parsed; other value types are skipped.
				if (str != null && str.trim().length() > 0) {
					node.parse(str);
				}
			}

			return true;
		}
		catch (Exception ex) {
			ReportLog.print(ex, ReportLog.WARNING);
			Catalog catalog = Catalog.getCatalog();
			GuiTool.showMessageDialog(this, catalog.getString("common.dataFormatErrorParam",
				var.getName()), catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Save data to the report.
	 */
	public boolean save() {
		// The report's parameters are cleared first, and then the pending edit is flushed into the
		// model. If a later check fails, the report keeps only the parameters added before the
		// failing one.
		report.removeAllParameters();
		varpane.update();

		for(int i = 0; i < varModel.getURSize(); i++) {
			Variable var = varModel.getVariable(i);

			// Only entries with the user bit are written back, and entries at or beyond
			// getURSize() are never written.
			if(var.isUserVariable()) {
				UserVariable uvar = var.getUserVariable();

				if(!checkVariable(uvar)) {
					return false;
				}

				report.addParameter(uvar);
			}
		}

		return true;
	}

	/**
	 * Adds a read-only Name row and Source row to the value editor's grid, with labels in column 0
	 * and fields in column 1.
	 */
	class VarPane extends UserVariableEditor {
		public VarPane() {
			super(2);
			XValueEditor editor = getValueEditor();
			editor.addComponent(0, 0,
				new JLabel(Catalog.getCatalog().getString("Name")+":"),
				new Insets(0, 0, 2, 2));
			editor.addComponent(1, 0, nameTF, new Insets(0, 0, 1, 0));
			editor.addComponent(0, 1,
				new JLabel(Catalog.getCatalog().getString("Source")+":"),
				new Insets(1, 0, 2, 2));
			editor.addComponent(1, 1, sourceTF, new Insets(1, 0, 1, 0));
		}

		/**
		 * Set the variable.
		 */
		public void setVariable(UserVariable var) {
			String name = var.getName();
			String desc = var.getSource();

			// A null source is shown as an empty field.
			desc = (desc == null) ? "" : desc;
			nameTF.setText(name);
			sourceTF.setText(desc);
			super.setVariable(var);
		}

		// update selected variable to the dialog
		public void update() {
			// Writes back only when the name field is non-empty and `selected` is within the user
			// range. deleteListener clears the name field so that this call, when it runs after a
			// removal, does not write stale data.
			if(nameTF.getText().length() > 0 && selected >= 0 &&
				selected<varModel.getURSize()) {
				UserVariable vt = getVariable();
				// we need to check if variable is changed.
				UserVariable ovt = varModel.getVariable(selected).
				        getUserVariable();

				// Only a variable that actually changed gets the user bit, the "user defined"
				// source, a new model entry and the changed flag; an untouched entry keeps its
				// original type bits.
				if(!ovt.equals(vt)) {
					Variable var = varModel.getVariable(selected);
					var.setType(var.getType() | Variable.USER_VAR);
					vt.setSource("user defined");
					var.setUserVariable(vt);
					varModel.set(selected, var);
					changed = true;
				}
			}
		}

		/**
		 * Get the name of the variable.
		 * @return the name of the variable.
		 */
		public String getName() {
			// Returns the text in the name field, not the component name.
			return nameTF.getText();
		}
	}

	/**
	 * The type is a bit set whose flags are combined with OR. For example, a report-bit entry (4)
	 * that is moved becomes 4|1=5: it is then both saved as a user variable and still blocked from
	 * rename and delete.
	 */
	class Variable implements Serializable, Cloneable {
		/**
		 * If this variable is defined by user.
		 */
		public static final int USER_VAR = 0x01;
		/**
		 * If this variable is defined in an uql query.
		 */
		public static final int UQL_VAR = 0x02;
		/**
		 * If this variable is defined in a report element's query.
		 */
		public static final int REPORT_VAR = 0x04;

		/**
		 * A variable created from a bare name carries only the user bit.
		 */
		public Variable(String name) {
			this(new UserVariable(name));
		}

		public Variable(UserVariable uvar) {
			this(uvar, USER_VAR);
		}

		public Variable(UserVariable uvar, int type) {
			this.userVariable = uvar;
			this.type = type;
		}

		public UserVariable getUserVariable() {
			return userVariable;
		}

		public void setUserVariable(UserVariable userVariable) {
			this.userVariable = userVariable;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getName() {
			return userVariable.getName();
		}

		public boolean isReportVariable() {
			return (type & REPORT_VAR) != 0;
		}

		public boolean isUserVariable() {
			return (type & USER_VAR) != 0;
		}

		public boolean isUQLVariable() {
			return (type & UQL_VAR) != 0;
		}

		public String toString() {
			return getName();
		}

		private UserVariable userVariable;
		private int type;
	}

	/**
	 * Entries are ordered as follows: report-element query parameters, then UQL parameters, then
	 * the trailing group that queryVarSize counts.
	 */
	class VarModel extends AbstractListModel {
		public VarModel(ReportSheet report) {
			try {
				XSessionManager smanager = XSessionManager.getSessionManager();
				UserVariable[] reportVariables =
					smanager.getQueryParameters(report, false, Variable.REPORT_VAR);
				reportVariables =
					(reportVariables == null) ? new UserVariable[0] : excludeEmbeddedVariable(reportVariables);

				UserVariable[] userVariables =
					smanager.getQueryParameters(report, false, Variable.USER_VAR);
				userVariables =
					(userVariables == null) ? new UserVariable[0] : excludeEmbeddedVariable(userVariables);

				UserVariable[] queryVariables =
					smanager.getQueryParameters(report, false, Variable.UQL_VAR);
				queryVariables =
					(queryVariables == null) ? new UserVariable[0] : excludeEmbeddedVariable(queryVariables);

				// 1. variables defined in queries of report elements
				for (int i = 0; i < reportVariables.length; i++) {
					// The single-argument constructor gives these entries the user bit, so they
					// can be edited and are saved.
					objs.addElement(new Variable(reportVariables[i]));
				}

				// 2. if variable is defined in an uql, and it's not an report element
				// variable, make it read only
				for (int i = 0; i < queryVariables.length; i++) {
					boolean found = false;

					// A matching name adds the report bit to the existing entry instead of adding
					// a duplicate. The loop does not break, so every entry with that name is
					// flagged; an unmatched variable is appended with the report bit only.
					for (int j = 0; j < objs.size(); j++) {
						Variable vo = (Variable) objs.get(j);

						if (vo.getName().equals(queryVariables[i].getName())){
							found = true;
							// now make sure got a read only state, and cannot delete
							// for uql variable
							vo.setType(vo.getType() | Variable.REPORT_VAR);
						}
					}

					if(!found) {
						Variable vo = new Variable(queryVariables[i],
												   Variable.REPORT_VAR);
						objs.addElement(vo);
					}
				}

				// other variables are not defined in report element query
				for(int i = 0; i < userVariables.length; i++) {
					// These entries get the UQL bit and are appended last; queryVarSize records
					// how many there are, so getURSize() stops before them.
					objs.addElement(new Variable(userVariables[i],
							Variable.UQL_VAR));
				}

				queryVarSize = userVariables.length;
			}
			catch (Exception ex) {
				ReportLog.print(ex, ReportLog.ERROR);
			}
		}

		/**
		 * The non-embedded variables keep their original order.
		 */
		private UserVariable[] excludeEmbeddedVariable(UserVariable[] variables) {
			Vector vec = new Vector();

			for(int i = 0; i < variables.length; i++) {
					if(!variables[i].isEmbedded()) {
						vec.addElement(variables[i]);
					}
			}

			UserVariable[] vars = new UserVariable[vec.size()];
			vec.copyInto(vars);

			return vars;
		}

		public void add(Object obj) {
			// The pending edit is flushed and `selected` is reset before the list changes, so a
			// later flush cannot write into a shifted index.
			varpane.update(); // update selected variable
			selected = -1;

			// Variable does not override equals, so indexOf only rejects the very same object.
			if(objs.indexOf(obj) > -1) {
				return;
			}

			// New entries go in front of the trailing group. For example, with 5 entries of which
			// 2 are trailing, the new entry lands at index 3 and getURSize() becomes 4.
			int index = getURSize();
			objs.add(index, obj);
			fireIntervalAdded(this, index, index);
		}

		public void remove(int index) {
			objs.removeElementAt(index);
			fireIntervalRemoved(this, index, index);
		}

		public void set(int index, Object obj) {
			Variable var = (Variable)obj;

			objs.setElementAt(var, index);
			fireContentsChanged(this, index, index);
		}

		public void move(int index, int n) {
			// The listener is detached so that the selection set below does not trigger another
			// flush and load; the edit is flushed once, here, into the old index.
			vlist.removeListSelectionListener(listListener);
			varpane.update();

			Variable obj = (Variable)objs.elementAt(index);
			Variable target = (Variable)objs.elementAt(index+n);
			// Both swapped entries get the user bit, so after a move both are saved. The caller
			// must keep index+n within range, which setEnabled's arrow rules ensure.
			int t = obj.getType();
			obj.setType(t | Variable.USER_VAR);
			t = target.getType();
			target.setType(t | Variable.USER_VAR);
			objs.setElementAt(target, index);
			objs.setElementAt(obj, index+n);
			fireContentsChanged(this, index, index+n);
			// For example, index 2 with n = -1 swaps entries 1 and 2 and selects 1. `selected` and
			// the editor are then updated by hand, because the listener is off.
			vlist.setSelectedIndex(index+n);

			selected = vlist.getSelectedIndex();
			varpane.setVariable(obj.getUserVariable());

			vlist.addListSelectionListener(listListener);
		}

		public int getSize() {
			return objs.size();
		}

		public int getURSize() {
			// query parameters are always the last entries
			return getSize() - queryVarSize;
		}

		public Object getElementAt(int index) {
			return objs.elementAt(index);
		}

		public Variable getVariable(int index) {
			return (Variable)getElementAt(index);
		}

		Vector objs = new Vector();
		private int queryVarSize = 0;
	}

	/**
	 * Entries with the report or UQL bit are drawn in italics, and unselected UQL entries also get
	 * a grey background.
	 */
	protected class ListRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus) {
			JLabel label =  (JLabel)super.getListCellRendererComponent(list,
				value, index, isSelected, cellHasFocus);
			Font font = new Font("Dialog", Font.PLAIN, 11);
			Variable var = (Variable)value;

			if(var.isReportVariable() || var.isUQLVariable()) {
				font = font.deriveFont(font.getStyle() | Font.ITALIC);
			}

			label.setFont(font);

			if(!isSelected && var.isUQLVariable()) {
				label.setBackground(new Color(0.88f, 0.88f, 0.88f));
			}

			return label;
		}
	}

	ListSelectionListener listListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent evt) {
			// Events that are still adjusting are ignored for data, but setEnabled still runs on
			// every event.
			if(!evt.getValueIsAdjusting()) {
				// This flush must come before `selected` is overwritten, because update() writes
				// into the entry at the old index.
				varpane.update();
				int selected = vlist.getSelectedIndex();

				if (selected < 0) {
					// With no selection the editor shows a blank variable.
					varpane.setVariable(new UserVariable());
				}
				else {
					Variable var = varModel.getVariable(selected);
					varpane.setVariable(var.getUserVariable());
				}

				ParameterDefinitionPane.this.selected = selected;
			}

			setEnabled();
		}
	};

	ActionListener deleteListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			if(!deleteB.isEnabled()) {
				return;
			}

			// Clearing the name field makes the update() run by the removal's selection change
			// skip writing back the removed entry.
			nameTF.setText("");
			// save and restore selected index
			int sindex = selected;
			selected = -1;
			varModel.remove(vlist.getSelectedIndex());

			if(sindex >= 0 && sindex < varModel.getSize()) {
				vlist.setSelectedIndex(sindex);
			}

			changed = true;
			setEnabled();
		}
	};

	ActionListener clearListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// The selection is cleared while the listener is still attached, so the current edit
			// is flushed once; the listener is then detached so that each removal skips flush and
			// load.
			vlist.clearSelection();
			selected = -1;
			vlist.removeListSelectionListener(listListener);

			// Removal runs backwards so the indexes still to visit do not shift. Entries with the
			// report bit and the trailing entries are kept.
			for(int i = varModel.getURSize()-1; i >= 0; i--) {
				// if is report variable do not remove
				if (!varModel.getVariable(i).isReportVariable()) {
					varModel.remove(i);
					changed = true;
				}
			}

			vlist.addListSelectionListener(listListener);
			int index = varModel.getSize() > 0 ? 0 : -1;
			// Reattaching the listener before selecting lets this selection load the first entry
			// into the editor.
			vlist.setSelectedIndex(index);
			// The button is disabled after the selection's own setEnabled call has run.
			clearB.setEnabled(false);
		}
	};

	ActionListener newListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			String name = promptName();

			if(name == null) {
				return;
			}

			Variable var = new Variable(name);
			var.getUserVariable().setSource("user defined");
			varModel.add(var);
			// After add(), getURSize()-1 is the index of the new entry.
			vlist.setSelectedIndex(varModel.getURSize()-1);
			changed = true;
			setEnabled();
		}
	};

	ActionListener renameListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			String name = promptName();

			// Cancelling or having no selection leaves everything unchanged.
			if(name != null && name.length() > 0 && selected>=0){
				// The pending edit is flushed before the rename so that it is not lost when the
				// editor is reloaded below.
				varpane.update();
				Variable var = varModel.getVariable(selected);
				// The name is set on the stored UserVariable itself; the type bits are left as
				// they are.
				var.getUserVariable().setName(name);
				vlist.revalidate();
				vlist.repaint();
				varpane.setVariable(var.getUserVariable());
				changed = true;
			}
		}
	};

	ActionListener upListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			int index = vlist.getSelectedIndex();
			// Relies on setEnabled having disabled Up at index 0.
			varModel.move(index, -1);
			setEnabled();
		}
	};

	ActionListener downListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			int index = vlist.getSelectedIndex();
			// Relies on setEnabled having disabled Down at the last index below getURSize().
			varModel.move(index, 1);
			setEnabled();
		}
	};

	private JTextField nameTF = new JTextField2(19);
	private JTextField sourceTF = new JTextField2(19);
	private JList    vlist = new JList();
	private VarModel varModel;
	final String msg1, msg2, prompt_msg;
	// Buttons
	private JButton newB = null;
	private JButton renameB = null;
	private JButton deleteB = null;
	private JButton clearB = null;
	private JButton upB, downB;
	protected VarPane varpane;
	private ReportSheet report;
	/**
	 * Set by edits and deletions; it is cleared only through setChanged.
	 */
	private boolean changed = false;
	/**
	 * The model index whose data the editor currently holds, or -1 for none; update() writes into
	 * this index.
	 */
	private int selected = -1;
}
