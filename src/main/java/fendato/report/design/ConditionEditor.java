/*
 * Builds a Swing panel for editing one query condition: an "is / is not" combo, an operator combo,
 * an "or equal to" checkbox and a card area with one value pane per operator shape (single value,
 * pair, list, nothing, date range). The field's type name picks one of four parallel operator
 * tables and, through getEditor, the value editor class that each pane holds. populate pushes a
 * condition into the combos and the shown pane, and getCondition reads them back into a fresh
 * Condition, or into the selected date-range object for the in-range operator. Callers must run a
 * constructor and then init(), because init builds the operator combo and does the first populate.
 * Every editor relays its events to the registered action listeners and sets the shared changed
 * flag.
 */
package fendato.report.design;

import fendato.report.composition.DateRangeProvider;
import fendato.uql.AbstractCondition;
import fendato.uql.Condition;
import fendato.uql.XCondition;
import fendato.uql.asset.DateCondition;
import fendato.uql.asset.DateRangeAssembly;
import fendato.uql.asset.SubQueryValue;
import fendato.uql.erm.DataRef;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.BrowsedData;
import fendato.uql.util.gui.DateEditor;
import fendato.uql.util.gui.DateTimeEditor;
import fendato.uql.util.gui.Editor;
import fendato.uql.util.gui.NumberEditor;
import fendato.uql.util.gui.TimeEditor;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.widget.DateCombo;
import fendato.widget.DateTimeCombo;
import fendato.widget.Grid2Layout;
import fendato.widget.TimeCombo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Time;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * the <tt>ConditionEditor</tt> is a formula editor used to specifict the
 * condition.
*/
public class ConditionEditor extends JPanel {
	/**
	 * Condition pane type, comparison, e.g. =.
	 */
	protected static final int COMPARISON = 1;

	/**
	 * Condition pane type, a pair to compare, e.g. between.
	 */
	protected static final int PAIR = 2;

	/**
	 * Condition pane type, a list to compare with, e.g. one of.
	 */
	protected static final int LIST = 3;

	/**
	 * Condition pane type, a nothing to compare, e.g. is null.
	 */
	protected static final int NULL = 4;

	/**
	 * Condition pane type, a date in condition to compare, e.g. in range.
	 */ 
	protected static final int DATEIN = 5;

	/**
	 * Create an <tt>ConditionEditor</tt>.
	 */
	public ConditionEditor() {
	}

	/**
	 * Create a <tt>ConditionEditor</tt>.
	 * @param type the type to edit.
	 * @param browse specifies if browse button should show in the component.
	 */
	public ConditionEditor(XTypeNode type, boolean browse) {
		// Delegates with a new Condition of the node's type name, the given browse flag, and
		// parameter support switched on.
		this(type, new Condition(type.getType()), browse, true);
	}

	/**
	 * Create a <tt>ConditionEditor</tt>.
	 * @param type the type to edit.
	 * @param condition the condition to edit, a new condition is used if
	 * null.
	 * @param browse specifies if browse button should show in the component.
	 * @param envariable a boolean flag denotes if the editor supports
	 * environment variable and parameters.
	 */
	public ConditionEditor(XTypeNode type, Condition condition, boolean browse,
						   boolean envariable) {
		// These fields must be set before initLayout runs, because each pane built there calls
		// getEditor, and the editors read type, browse and envariable while they are constructed.
		// The listener fields used by the panes are already set, since Java runs field
		// initializers before the constructor body.
		this.type = type;
		this.browse = browse;
		this.envariable = envariable;

		// A null argument is replaced by an untyped Condition, so the populate call in init always
		// has an object to read.
		this.condition = condition == null ? new Condition() : condition;

		// Only the card panes are built here. The operator combo and the outer layout wait for
		// init(), so init must run before getCondition, populate or setEnabled, which all use
		// opCB.
		initLayout();
	}

	/**
	 * Each pane becomes a card under a string key. opListener later shows a card by the same key,
	 * so the names here and in opListener must match exactly.
	 */
	protected void initLayout() {
		edpane.setLayout(edLO);
		edpane.add(comparisonPane = new ComparisonPane(), "comparison");
		edpane.add(pairPane = new PairPane(), "pair");
		edpane.add(listPane = new ListPane(), "list");
		edpane.add(dateInPane = new DateInPane(), "datein");
		edpane.add(nullPane = new NullPane(), "null");
	}

	/**
	 * Initialize the component.
	 */
	public void init() {
		// Must run before the combo is made, because the combo is filled from opStrs, which
		// initOps may replace. Type names other than date, timeInstant, time and boolean keep the
		// default tables.
		initOps(type);

		// The preferred width is 5 pixels more than the combo's own; the height is unchanged.
		opCB = new JComboBox(opStrs) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				return new Dimension(d.width + 5, d.height);
			}
		};

		JPanel basePane = new JPanel();
		Grid2Layout BaseLO = new Grid2Layout(new Insets(0, 1, 0, 1));
		basePane.setLayout(BaseLO);

		int hidden = 192;
		int mouseIn = 8;

		basePane.add(isCB, BaseLO.at(0, 0, 1, 1, mouseIn).setWeightX(0));
		basePane.add(opCB, BaseLO.at(0, 1, 1, 1, mouseIn).setWeightX(0));
		basePane.add(edpane, BaseLO.at(0, 2, 4, 3, hidden|mouseIn).setWeightX(1));
		basePane.add(eqCB, BaseLO.at(1, 1, 1, 1, mouseIn).setWeightX(0));

		setLayout(new BorderLayout());
		add(basePane, BorderLayout.NORTH);

		// CardLayout shows the first card added, which is the comparison card. Index 0 of every
		// operator table is EQUAL_TO with type COMPARISON, so this matches the combo's first
		// entry.
		currPane = comparisonPane;
		// Index 0 of every opEqs table is false, so the checkbox starts hidden to match the first
		// operator.
		eqCB.setVisible(false);

		isCB.setFont(bFont);
		opCB.setFont(bFont);
		eqCB.setFont(bFont);

		// updateListener sets changed only when isCB or opCB is off its first entry; actListener,
		// added below, relays events to outside listeners.
		isCB.addActionListener(updateListener);
		opCB.addActionListener(updateListener);
		eqCB.addActionListener(updateListener);
		
		// On a selection change Swing fires item events before action events, so opListener has
		// already switched the card by the time actListener notifies outside listeners.
		opCB.addItemListener(opListener);
		isCB.addActionListener(actListener);
		opCB.addActionListener(actListener);
		eqCB.addActionListener(actListener);

		isCB.setName("Is Operator");
		opCB.setName("All Operator");
		eqCB.setName("Or Equal To");
		
		// populate condition
		populate(condition);
	}

	/**
	 * Replaces all four parallel tables at once. They are indexed by the position in opCB, so
	 * opStrs, opTypes, opEqs and op must have equal lengths and matching order; each pair of
	 * tables here has seven, six or two entries.
	 */
	protected void initOps(XTypeNode type) {
		String tp = type.getType();

		// timeInstant and date share one table, and it is the only table that offers DATE_IN, the
		// "in range" operator.
		if(tp.equals("timeInstant") || tp.equals("date")) {
			opStrs = dateopStrs;
			opTypes = dateopTypes;
			opEqs = dateopEqs;
			op = dateOps;
		}
		else if(tp.equals("time")) {
			opStrs = timeopStrs;
			opTypes = timeopTypes;
			opEqs = timeopEqs;
			op = timeOps;
		}	
		else if(tp.equals("boolean")) {
			opStrs = boolopStrs;
			opTypes = boolopTypes;
			opEqs = boolopEqs;
			op = boolOps;
		}
	}

	/**
	 * DateInEditor calls this when it populates. It gets null if it populates before
	 * setDateRangeProvider has been called.
	 */
	protected DateRangeProvider getDateRangeProvider() {
		return provider;
	}

	/**
	 * when edit date comparison, specify a provder which provide
	 * RelativeDate and DateRange for user to choice.
	 */
	protected void setDateRangeProvider(DateRangeProvider provider) {
		// The date-in editor was already built in the constructor, so a provider set here is used
		// the next time that editor populates, which its setValue always does.
		this.provider = provider;
	}

	/**
	 * Get the code value in the component.
	 */
	public XCondition getCondition() {
		// This index selects an entry in the four parallel tables; opCB exists only after init().
		int index = opCB.getSelectedIndex();

		// the date in range operation
		if(op[index] == XCondition.DATE_IN && (dateInPane.getValue() instanceof
			XCondition))
		{
			// For in range, the selected combo entry itself becomes the result, provided it is an
			// XCondition. The blank first entry is the String " ", so it falls through to the else
			// branch, where the date-in pane's empty update adds no values.
			condition = (XCondition) dateInPane.getValue();
		}
		else
		{
			// A new Condition is made on each call, so the values the pane appends with addValue
			// never pile up on an earlier result.
			condition = new Condition(type.getType());
			currPane.update((Condition) condition);
		}

		// These setters act on whichever object was chosen above. In the in-range case that is the
		// object held in the combo model, not a copy, so it keeps these settings afterwards.
		condition.setOperation(op[index]);

		int i = isCB.getSelectedIndex();
		// Index 1 of isStrs is "is not"; index 0 leaves the condition plain.
		condition.setNegated(i == 1);

		// The checkbox is read whether or not it is visible, so its last state is stored even for
		// operators that hide it.
		condition.setEqual(eqCB.isSelected());
		
		return condition;
	}

	/**
	 * Get the minimum size.
	 */
	public Dimension getMinimumSize() {
		// The minimum size equals the preferred size, so layouts cannot squeeze the panel below
		// it.
		return getPreferredSize();
	}

	/**
	 * Add an action listener.
	 */
	public void addActionListener(ActionListener listener) {
		// Vector keeps listeners in registration order and allows duplicates; a listener added
		// twice is called twice, and each removal takes out only its first occurrence.
		listeners.addElement(listener);
	}

	/**
	 * Remove an action listener.
	 */
	public void removeActionListener(ActionListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Add an InsertModify action listener.
	 */
	public void addInsertModifyActionListener(ActionListener listener) {
		// This list is separate from the plain listeners and is fired only through
		// insertModifyListener, which enterKeyAdapter calls when Enter is pressed while the
		// comparison pane is on show.
		insertModifyListeners.addElement(listener);
	}
	
	/**
	 * Remove an InsertModify action listener.
	 */
	public void removeInsertModifyActionListener(ActionListener listener) {
		insertModifyListeners.removeElement(listener);
	}

	/**
	 * Calls each plain listener in order with the same event object.
	 */
	private void fireActionEvent(ActionEvent evt) {
		for(int i=0; i<listeners.size(); i++) {
			((ActionListener) listeners.elementAt(i)).actionPerformed(evt);
		}
	}

	/**
	 * Same dispatch as fireActionEvent, but over the Enter-key listener list.
	 */
	private void fireInsertModifyActionEvent(ActionEvent evt) {
		for(int i=0; i<insertModifyListeners.size(); i++) {
			((ActionListener) insertModifyListeners.elementAt(i))
				.actionPerformed(evt);
		}
	}

	/**
	 * Set to enable/disable this component.
	 */
	public void setEnabled(boolean enabled) {
		// Only the pane on show is switched; the other cards keep whatever enabled state they last
		// had.
		isCB.setEnabled(enabled);
		opCB.setEnabled(enabled);
		eqCB.setEnabled(enabled);

		if(currPane != null) {
			currPane.setEnabled(enabled);
		}
	}

	/**
	 * Closes any open popup in the comparison editor, both pair editors and the list entry editor.
	 */
	public void popdown() {
		comparisonPane.editor.popdown();
		pairPane.editor1.popdown();
		pairPane.editor2.popdown();
		listPane.editor.popdown();
	}

	/**
	 * Populate the component from a code value.
	 */
	public void populate(XCondition condition) {
		// The field is stored first, because selecting the operator below fires opListener, which
		// fills the newly shown pane from this field.
		this.condition = condition;

		isCB.setSelectedIndex(condition.isNegated() ? 1 : 0);

		// getOpIndex returns 0 for an operation missing from the current table, so such a
		// condition shows as the first operator.
		opCB.setSelectedIndex(getOpIndex(condition.getOperation()));

		eqCB.setSelected(condition.isEqual());

		// If the operator index did not change, the combo fires no item event and opListener does
		// not run, so the current pane is filled here directly.
		if(currPane != null) {
			currPane.populate(condition);
		}

		// Cleared last, because the selections above fire updateListener and the editors' change
		// listeners, and those set the flag to true.
		changed = false;
	}
	
	/**
	 * Linear search in which the first match wins and a miss yields 0. For example,
	 * getOpIndex(XCondition.DATE_IN) with the default table finds nothing and returns 0, "equal
	 * to"; with the date table it returns 1.
	 */
	protected int getOpIndex(int op) {
		int index = 0;

		for(int i = 0; i < this.op.length; i++) {
			if(this.op[i] == op) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Get value editor.
	 */
	protected CondEditor getEditor(boolean b) {
		// Uses the defaults: change events are relayed outward, the changed flag is tracked, and
		// -1 matches no pane constant, so an editor is picked by type name.
		return getEditor(b, true, -1);
	}

	/**
	 * b adds actListener as a change listener, so edits are relayed outward; b2 adds
	 * changeListener, which sets changed; c is only compared with DATEIN. For example, a field
	 * typed short gets NumberCondEditor("integer"), and any name not listed gets TextCondEditor.
	 */
	protected CondEditor getEditor(boolean b, boolean b2, int c) {
		Object obj = null;
		CondEditor editor = null;

		// the date in range pane uses its own editor
		if(c == DATEIN)
		{
			// Checked before the type names, so the date-in pane always gets the range combo
			// whatever the field type.
			editor = new DateInEditor();
		}
		else if(type.getType().equals("float") ||
				type.getType().equals("double")) {
			editor = new NumberCondEditor("double");
		}
		else if(type.getType().equals("byte") ||
				type.getType().equals("short") ||
				type.getType().equals("integer")) {
			editor = new NumberCondEditor("integer");
		}
		else if(type.getType().equals("long")) {
			editor = new NumberCondEditor("long");
		}
		else if(type.getType().equals("timeInstant")) {
			editor = new DateTimeCondEditor();
		}
		else if(type.getType().equals("date")) {
			editor = new DateCondEditor();
		}
		else if(type.getType().equals("time")) {
			editor = new TimeCondEditor();
		}
		else if(type.getType().equals("boolean")) {
			editor = new BooleanCondEditor();
		}
		else {
			editor = new TextCondEditor();
		}

		// Every editor relays its action events, such as Enter in a field or a combo pick, to the
		// outside listeners.
		editor.addActionListener(actListener);

		// The list pane passes false, so typing in its entry field is not relayed outward; its Add
		// and Delete buttons call actListener themselves.
		if(b) {
			editor.addChangeListener(actListener);
		}

		if(b2) {
			editor.addChangeListener(changeListener);
		}

		return editor;
	}

	/**
	 * Check if the value has been changed.
	 * @return <tt>true</tt> if the value has been changed, <tt>false</tt>
	 * otherwise.
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Set if the value has been changed.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Set browsed data to all the sub-components.
	 */
	public void setBrowsedData(BrowsedData bdata) {
		// Does nothing until the panes exist. Each of the four value editors gets the same object,
		// and the variable editors take from it the field name used by the "Use Selection List"
		// option.
		if(comparisonPane != null && pairPane != null && listPane != null) {
			comparisonPane.editor.setBrowsedData(bdata);
			pairPane.editor1.setBrowsedData(bdata);
			pairPane.editor2.setBrowsedData(bdata);
			listPane.editor.setBrowsedData(bdata);
		}
	}

	/**
	 * Add a browse action listener.
	 */
	public void addBrowseListener(ActionListener listener) {
		// Each editor stores the listener and calls it with a null event when its Parameter box is
		// ticked, or, in most editors, when setValue receives a UserVariable.
		if(comparisonPane != null && pairPane != null && listPane != null) {
			comparisonPane.editor.addBrowseListener(listener);
			pairPane.editor1.addBrowseListener(listener);
			pairPane.editor2.addBrowseListener(listener);
			listPane.editor.addBrowseListener(listener);
		}
	}

	/**
	 * A JComboBox fires a deselect and then a select item event on each change, so this body runs
	 * twice. Both runs read the same selected index, so the end state is the same.
	 */
	protected ItemListener opListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			int index = opCB.getSelectedIndex();

			// opTypes maps the combo position to a card. For a date field, index 1 is DATEIN and
			// shows the "datein" card; for the default table, index 4 is PAIR and shows the "pair"
			// card.
			switch(opTypes[index]) {
			case COMPARISON:
				edLO.show(edpane, "comparison");
				currPane = comparisonPane;
				break;
			case PAIR:
				edLO.show(edpane, "pair");
				currPane = pairPane;
				break;
			case LIST:
				edLO.show(edpane, "list");
				currPane = listPane;
				break;
			case NULL:
				edLO.show(edpane, "null");
				currPane = nullPane;
				break;
			case DATEIN:
				edLO.show(edpane, "datein");
				currPane = dateInPane;
				break;
			}

			// populate the condition
			if(condition != null) {
				// A plain Condition can be loaded into any pane. Any other XCondition, such as the
				// object that getCondition returns for in range, is loaded only into the date-in
				// pane, whose editor matches it by name.
				if(condition instanceof Condition ||
					currPane instanceof DateInPane) {
					currPane.populate(condition);
				}
			}

			// For the default table, "less than" at index 2 shows the checkbox and "between" at
			// index 4 hides it.
			eqCB.setVisible(opEqs[index]);
		}
	};

	/**
	 * Variables, data references and subqueries pass through as objects; any other value becomes
	 * the string from getValueString.
	 */
	private Object getConditionValue(CondEditor editor) {
		Object value = editor.getValue();

		if(value instanceof UserVariable || 
		   value instanceof DataRef || 
		   value instanceof SubQueryValue) {
			return value;
		}
		else {
			return AbstractCondition.getValueString(value);
		}
	}

	/**
	 * Same as the one-argument form, but the condition's type name is passed on to getValueString
	 * to format the value.
	 */
	private static Object getConditionValue(CondEditor editor, String type) {
		Object value = editor.getValue();

		if(value instanceof UserVariable ||
		   value instanceof DataRef ||
		   value instanceof SubQueryValue) {
			return value;
		}
		else {
			return AbstractCondition.getValueString(value, type);
		}
	}

	/**
	 * Also attached to each pane's editors as an action listener, so Enter in a value field sets
	 * changed once "is not" or an operator other than the first is chosen.
	 */
	protected ActionListener updateListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// if isCB or opCB is not ==, listener it
			if(isCB.getSelectedIndex() != 0 ||
			   opCB.getSelectedIndex() != 0) {
				changed = true;
			}
		}
	};

	/**
	 * Relays the event unchanged, with its original source, to all the plain listeners.
	 */
	protected ActionListener actListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			fireActionEvent(e);
		}
	};

	/**
	 * Marks any content change in an editor as an edit, whatever the combos show.
	 */
	protected ActionListener changeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			setChanged(true);
		}
	};

	/**
	 * Relays the Enter-key event to the insert-modify listener list.
	 */
	protected ActionListener insertModifyListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			fireInsertModifyActionEvent(e);
		}
	};

        // editor pane
	public class NullPane extends JPanel implements ConditionPane {
		/**
		 * Shows only an empty label; update and populate do nothing, so null-type operations store
		 * no values.
		 */
		public NullPane() {
			setLayout(new BorderLayout());
			add(new JLabel(""), BorderLayout.NORTH);
		}

		public void update(XCondition condition) {
		}

		public void populate(XCondition condition) {
		}

		public void updateMenu(String[] names) {
		}
	}

	// comparison
	public class ComparisonPane extends JPanel implements ConditionPane {
		public ComparisonPane() {
			// Passing true means value edits are relayed outward and also set changed.
			editor = getEditor(true);

			drawPane();

			// updateListener is also attached, so Enter in the field can set changed.
			editor.addActionListener(updateListener);
		}

		private void drawPane() {
			setLayout(new BorderLayout()); 
			add((Component) editor, BorderLayout.NORTH);
		}

		public void update(XCondition condition) {
			update((Condition) condition);
		}

		/**
		 * Appends one value. getCondition always passes a fresh Condition, so the result holds
		 * exactly this one value.
		 */
		private void update(Condition condition) {
			condition.addValue(getConditionValue(editor, condition.getType()));
		}

		public void populate(XCondition condition) {
			populate((Condition) condition);
		}

		/**
		 * Only the first value is shown; a condition with no values sets the editor to null, and
		 * each editor handles that in its own setValue.
		 */
		private void populate(Condition condition) {
			Object obj2 = null;

			if(condition.getValueCount() > 0) {
				Object obj = condition.getValue(0);

				if(obj != null && obj instanceof String) {
					String newStr = (String) obj;
				}

				obj2 = obj;
			}

			editor.setValue(obj2);
		}

		/**
		 * Enables or disables only the one editor.
		 */
		public void setEnabled(boolean enabled) {
			editor.setEnabled(enabled);
		}

		public void updateMenu(String[] names) {
			editor.updateMenu(names);
		}

		public CondEditor editor;
	}

	/**
	 * Holds the range combo from getEditor with DATEIN. Its update is empty because getCondition
	 * reads the selected entry through getValue instead of copying values.
	 */
	public class DateInPane extends JPanel implements ConditionPane
	{
		CondEditor editor;

		public DateInPane()
		{
			editor = getEditor(true,true,DATEIN);
			setLayout(new BorderLayout());
			add((Component) editor, BorderLayout.NORTH);

			editor.addActionListener(updateListener);
		}

		public void update(XCondition condition)
		{
		}

		/**
		 * The whole condition goes to setValue, which selects a same-named entry or falls back to
		 * the blank one.
		 */
		public void populate(XCondition condition)
		{
			editor.setValue(condition);
		}

		public void setEnabled(boolean enabled)
		{
			editor.setEnabled(enabled);
		}

		public Object getValue()
		{
			return  editor.getValue();
		}

		public void updateMenu(String[] names) {
		}
	}

	// pane of between
	public class PairPane extends JPanel implements ConditionPane	{
		/**
		 * Two editors stacked vertically with the localized "and" label between them.
		 */
		public PairPane() {
			setLayout(new BorderLayout());

			JPanel PairPane = new JPanel();
			add(PairPane, BorderLayout.NORTH);

			PairPane.setLayout(new BoxLayout(PairPane, BoxLayout.Y_AXIS));
			PairPane.add((Component) (editor1 = getEditor(true)));
			PairPane.add(new JLabel(catalog.getString("and")));
			PairPane.add((Component) (editor2 = getEditor(true)));

			editor1.addActionListener(updateListener);
			editor2.addActionListener(updateListener);
		}

		public void update(XCondition condition) {
			update((Condition) condition);
		}

		/**
		 * editor1's value goes to index 0 and editor2's to index 1, the order populate reads them
		 * back in.
		 */
		private void update(Condition condition) {
			condition.addValue(getConditionValue(editor1, condition.getType()));
			condition.addValue(getConditionValue(editor2, condition.getType()));
		}

		public void populate(XCondition condition) {
			populate((Condition) condition);
		}

		/**
		 * With one stored value, value still holds value 0 when editor2 is set, so both editors
		 * show it; for values [5] each shows 5. With no values, both get null.
		 */
		private void populate(Condition condition) {
			Object value = null;

			if(condition.getValueCount() > 0) {
				value = condition.getValue(0);
			}

			editor1.setValue(value);

			if(condition.getValueCount() > 1) {
				value = condition.getValue(1);
			}

			editor2.setValue(value);
		}

		public void setEnabled(boolean enabled) {
			editor1.setEnabled(enabled);
			editor2.setEnabled(enabled);
		}

		public void updateMenu(String[] names) {
			editor1.updateMenu(names);
			editor2.updateMenu(names);
		}

		public CondEditor editor1;
		public CondEditor editor2;
	}

	// list
	public class ListPane extends JPanel implements ConditionPane	{
		/**
		 * The entry editor sits above, the collected values in a scrolling list in the middle, and
		 * Add and Delete on the right.
		 */
		public ListPane() {
			setLayout(new BorderLayout());

			// false keeps typing in the entry field from being relayed outward; only Add and
			// Delete fire actListener.
			editor = getEditor(false);
			add((Component) editor, BorderLayout.NORTH);

			listCR = new JScrollPane(list);
			// A fixed preferred size of 100 by 80 pixels for the list area.
			listCR.setPreferredSize(new Dimension(100,80));
			add(listCR, BorderLayout.CENTER);

			JPanel btnPane = new JPanel();
			btnPane.setLayout(new BorderLayout());

			JPanel addFieldBtnPane = new JPanel();
			btnPane.add(addFieldBtnPane, BorderLayout.NORTH);

			// Two rows and one column, with 4 and 3 pixel gaps, put Add above Delete.
			addFieldBtnPane.setLayout(new GridLayout(2, 1, 4, 3));
			addFieldBtnPane.add(addB);
			addFieldBtnPane.add(deleteB);

			add(btnPane, BorderLayout.EAST);

			// set list renderer.
			list.setCellRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(
					JList list, Object obj, int index, boolean isSelected,
					boolean cellHasFocus)
				{
					// Null or empty entries are drawn as one space.
					if(obj == null || "".equals(obj.toString())) {
						obj = " ";
					}

					String str = obj.toString();

					// Text wrapped as "{ts '...'}" is shown without the wrapper; only the display
					// changes, and the model keeps the full text. For example, "{ts 'abc'}" loses
					// 5 leading and 2 trailing characters and shows abc.
					if(str.startsWith("{ts '") && str.endsWith("'}")) {
						obj = str.substring(5, str.length() - 2);
					}

					return super.getListCellRendererComponent(list, obj, index,
						isSelected, cellHasFocus);
				}
			});

			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) {
					int index = list.getSelectedIndex();
					// Delete is usable only while a row is selected.
					deleteB.setEnabled(index >= 0);
				}
			});

			ActionListener addFormulaActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// A null value, or one already in the list by equals, is ignored without
					// firing any event.
					Object obj = editor.getValue();

					if(obj == null) {
						return;
					}

					if(listMD.contains(obj)) {
						return;
					}

					// Variables and subqueries are not added as rows. The event still fires and
					// changed is set, because update then reads the value from the editor itself.
					if(!(obj instanceof UserVariable) && !(obj instanceof SubQueryValue)) {
						listMD.addElement(obj);
						// Clears the entry editor after a successful add, ready for the next
						// value.
						editor.reset();
					}

					actListener.actionPerformed(evt);
					setChanged(true);
				}
			};

			ActionListener deleteFormulaActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					int[] inds = list.getSelectedIndices();

					// getSelectedIndices is ascending, so rows are removed from the highest index
					// down. With rows 1 and 3 selected, removing 3 first keeps row 1 in place;
					// removing 1 first would shift the old row 3 to 2.
					for(int i = inds.length - 1; i >= 0; i--) {
						listMD.removeElementAt(inds[i]);
					}

					actListener.actionPerformed(evt);
					setChanged(true);
				}
			};

			// editorListener shows or hides the list and buttons when the entry editor switches
			// between literal and variable mode.
			editor.addChangeListener(editorListener);
			addB.addActionListener(addFormulaActionListener);
			deleteB.addActionListener(deleteFormulaActionListener);
			Common2D.setDeleteListener(list, deleteFormulaActionListener);

			deleteB.setFont(bFont);
			addB.setFont(bFont);
			// Starts disabled because no row is selected yet.
			deleteB.setEnabled(false);
			deleteB.setName("Delete Item");
			addB.setName("Add Item");
			list.setName("List");
		}

		public void update(XCondition condition) {
			update((Condition) condition);
		}

		/**
		 * In variable or subquery mode the editor's single value is stored and any list rows are
		 * ignored.
		 */
		private void update(Condition condition) {
		 	if(editor.isVariable()) {
				condition.addValue(editor.getValue());
				return;
			}
			else if(editor.isSubQuery()) {
				condition.addValue(editor.getValue());
				return;
			}

			// Each row becomes one value of the condition, in list order.
			for(int i = 0; i < listMD.getSize(); i++) {
				String val = "";
				String obj;

				// it is string ?
				if(listMD.elementAt(i) instanceof String) {
					obj = (String) listMD.elementAt(i);
				}
				else {
					obj = String.valueOf(listMD.elementAt(i));
				}

				// UserVariable or DataRef?
				if(listMD.elementAt(i) instanceof UserVariable ||
				   listMD.elementAt(i) instanceof DataRef ||
				   listMD.elementAt(i) instanceof SubQueryValue) {
					condition.addValue(listMD.elementAt(i));
				}
				else {
					// parse value string to check variable
					if(obj != null && obj.startsWith("$(") && obj.endsWith(")")) {
						val = obj.substring(2, obj.length() - 1);
						UserVariable var = new UserVariable(val);
						var.setAlias(val);
						condition.addValue(var);
					}
					else {
						condition.addValue(AbstractCondition.getValueString(listMD.elementAt(i)));
					}
				}
			}
		}

		public void populate(XCondition condition) {
			populate((Condition) condition);
		}

		/**
		 * Clears the rows and refills them from the condition. The first variable or subquery
		 * value is put into the editor and ends the loop, so rows added before it stay in the
		 * model.
		 */
		private void populate(Condition condition) {
			listMD.clear();

			for(int i = 0; i < condition.getValueCount(); i++) {
				if(condition.getValue(i) instanceof UserVariable ||
				   condition.getValue(i) instanceof SubQueryValue) {
					// Putting a variable into the editor switches it to variable mode, and the
					// call at the end then hides the list.
					editor.setValue(condition.getValue(i));
					break;
				}

				if(condition.getValue(i) instanceof DataRef) {
					listMD.addElement(condition.getValue(i));
					editor.setValue(condition.getValue(i));
				}
				else {
					listMD.addElement(AbstractCondition.getValueString(condition.getValue(i)));
					// Each literal row is also pushed into the editor, so the editor ends up
					// showing the last one; values [a, b] give rows a and b with b in the editor.
					editor.setValue(condition.getValue(i));
				}
			}

			// Called with null to bring the list and buttons in line with the editor mode set
			// above; the listener does not read its event.
			editorListener.actionPerformed(null);
		}

		public void setEnabled(boolean enabled) {
			editor.setEnabled(enabled);
			list.setEnabled(enabled);
			// Delete needs both an enabled pane and a selected row.
			deleteB.setEnabled(enabled && list.getSelectedIndex() >= 0);
		}

		public void updateMenu(String[] names) {
		}

		/**
		 * All three are hidden together whenever the entry editor holds a variable or subquery.
		 */
		ActionListener editorListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listCR.setVisible(!editor.isVariable() && !editor.isSubQuery());
				addB.setVisible(!editor.isVariable() && !editor.isSubQuery());
				deleteB.setVisible(!editor.isVariable() && !editor.isSubQuery());
			}
		};

		DefaultListModel listMD = new DefaultListModel();
		public CondEditor editor;
		JList list = new JList(listMD);
		JScrollPane listCR;
		JButton addB = new JButton(catalog.getString("Add"));
		JButton deleteB = new JButton(catalog.getString("Delete"));
	}

	// types
	protected static final Font bFont = new Font("Dialog", Font.PLAIN, 9);

	// operation codes of the condition
	protected static final int[] defOps = {
		XCondition.EQUAL_TO, XCondition.ONE_OF,
		XCondition.LESS_THAN, XCondition.GREATER_THAN,
		XCondition.BETWEEN, XCondition.STARTING_WITH,
		XCondition.CONTAINS, XCondition.NULL};

	/**
	 * Entry i names the card for defOps[i]; for example, index 1, ONE_OF, uses LIST and index 4,
	 * BETWEEN, uses PAIR.
	 */
	protected static final int[] defopTypes = {
		COMPARISON, LIST, COMPARISON, COMPARISON, PAIR, COMPARISON,
		COMPARISON, NULL};

	/**
	 * Only "less than" and "greater than", at indices 2 and 3, offer "or equal to".
	 */
	protected static final boolean[] defopEqs = {
		false, false,
		true, true,
		false, false, false, false};

	/**
	 * DATE_IN sits at index 1 here and "in range" at index 1 of dateopStrs; the two tables must
	 * stay aligned.
	 */
	protected static final int[] dateOps = {
		XCondition.EQUAL_TO, XCondition.DATE_IN,
		XCondition.ONE_OF, XCondition.LESS_THAN,
		XCondition.GREATER_THAN, XCondition.BETWEEN, XCondition.NULL};

	/**
	 * Index 1 maps DATE_IN to the date-in card.
	 */
	protected static final int[] dateopTypes = {
		COMPARISON, DATEIN, LIST, COMPARISON, COMPARISON, PAIR, NULL};

	/**
	 * As in the default table, only "less than" and "greater than" show the checkbox.
	 */
	protected static final boolean[] dateopEqs = {
		false, false, false, true, true, false, false};

	/**
	 * The date table without DATE_IN, six entries long.
	 */
	protected static final int[] timeOps = {
		XCondition.EQUAL_TO, XCondition.ONE_OF, XCondition.LESS_THAN,
		XCondition.GREATER_THAN, XCondition.BETWEEN, XCondition.NULL};

	/**
	 * Parallel to timeOps.
	 */
	protected static final int[] timeopTypes = {
		COMPARISON, LIST, COMPARISON, COMPARISON, PAIR, NULL};

	/**
	 * Parallel to timeOps; indices 2 and 3 show the checkbox.
	 */
	protected static final boolean[] timeopEqs = {
		false, false, true, true, false, false};

	/**
	 * Boolean fields offer only equality and null.
	 */
	protected static final int[] boolOps = {
		XCondition.EQUAL_TO, XCondition.NULL};

	/**
	 * Parallel to boolOps.
	 */
	protected static final int[] boolopTypes = {
		COMPARISON, NULL};

	/**
	 * Neither boolean operator shows the checkbox.
	 */
	protected static final boolean[] boolopEqs = {
		false, false};

	/**
	 * Entries of the DateVariableEditor combo, in this order; the first is empty.
	 */
	static String[] DATE_ITEMS = {
		"",
		"_BEGINNING_OF_MONTH",
		"_END_OF_MONTH",
		"_BEGINNING_OF_QUARTER",
		"_END_OF_QUARTER",
		"_BEGINNING_OF_YEAR",
		"_END_OF_YEAR",
		"_BEGINNING_OF_WEEK",
		"_END_OF_WEEK",
		"_TODAY",
	};

	/**
	 * Value editor for boolean fields. The variable editor and the value combo share one grid cell
	 * and only one is visible at a time; the Parameter checkbox in column 3 switches between them.
	 */
	class BooleanCondEditor extends JPanel implements CondEditor {
		public BooleanCondEditor() {
			variable = new UserVariableEditor(browse);

			setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0,0,0,0);

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.NORTH;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(variable, c);

			// Same cell as the variable editor; setVariableVisiable, not the layout, decides which
			// one shows.
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.BOTH;
			add(value, c);

			c.gridx = 3;
			c.gridy = 0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTH;
			add(variableCB, c);

			// Starts in literal mode with the combo shown.
			variable.setVisible(false);
			
			// Swaps the visible editor first, then relays the click to outside listeners.
			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						setVariableVisiable(true);
					}
					else {
						setVariableVisiable(false);
					}

					actListener.actionPerformed(e);
				}
			});

			value.addKeyListener(enterKeyAdapter);
			value.setFont(bFont);
			variable.setFont(bFont);
			variableCB.setFont(bFont);
			// Applies the envariable rule: when parameters are off, the checkbox and variable
			// editor stay disabled.
			setEnabled(true);

			value.setName("Boolean Value");
			variableCB.setName("Boolean Param");
		}

		/**
		 * Always null; boolean values have no drop-down editor.
		 */
		public Editor getEditor() {
			// para condition value is not supported drop down menu.
			return null;
		}

		public void setBrowsedData(BrowsedData bdata) {
			variable.setBrowsedData(bdata);
		}

		/**
		 * In Parameter mode this returns a UserVariable built by the variable editor; otherwise
		 * Boolean.TRUE or Boolean.FALSE from the combo.
		 */
		public Object getValue() {
			// reserved editor component is true or false
			if(variableCB.isSelected()) {
				return variable.getValue();
			}
			else {
				return value.getSelectedItem();
			}
		}

		/**
		 * A UserVariable switches to Parameter mode and calls any stored browse listener with a
		 * null event. Any other value is turned into a string and then into a Boolean for the
		 * combo.
		 */
		public void setValue(Object v) {
			if(v instanceof UserVariable) {
				variableCB.setSelected(true);
				variable.setValue(v);
				setVariableVisiable(true);

				if(browseListener != null) {
					browseListener.actionPerformed(null);
				}
			}
			else {
				String str = AbstractCondition.getValueString(v);
				value.setSelectedItem(AbstractCondition.getBoolean(str));
				variableCB.setSelected(false);
				setVariableVisiable(false);
			}
		}

		/**
		 * Only the variable editor is cleared, and only when it is shown; the combo keeps its
		 * selection.
		 */
		public void reset() {
			if(variable.isVisible()) {
				variable.reset();
			}
		}

		public void setEnabled(boolean enabled) {
			value.setEnabled(enabled);
			// Parameter support is on only when both this call and the outer envariable flag allow
			// it.
			variable.setEnabled(enabled && envariable);
			variableCB.setEnabled(enabled && envariable);
		}

		public void addActionListener(ActionListener listener) {
			value.addActionListener(listener);
			variable.addActionListener(listener);
		}

		/**
		 * Text edits in the variable editor, checkbox clicks and combo picks all count as changes.
		 */
		public void addChangeListener(ActionListener listener) {
			variable.addChangeListener(listener);
			variableCB.addActionListener(listener);
			value.addActionListener(listener);
		}

		/**
		 * Stores the listener for setValue and adds a wrapper that calls it with a null event each
		 * time the box is ticked on; each call adds another wrapper.
		 */
		public void addBrowseListener(final ActionListener listener) {
			browseListener = listener;
			
			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						listener.actionPerformed(null);
					}
				}
			});
		}

		public void popdown() {
		}

		public boolean isVariable() {
			return variableCB.isSelected();
		}

		public boolean isSubQuery() {
			return false;
		}

		/**
		 * Update menu of field conditions.
		 * @param names field aliases of top model. it is used to validate
		 * current selected columns.
		 */
		public void updateMenu(String[] names) {
		}

		/**
		 * Shows exactly one of the two editors.
		 */
		private void setVariableVisiable(boolean b) {
			variable.setVisible(b);
			value.setVisible(!b);
		}

		private JComboBox value = new JComboBox(new Object[]{
						Boolean.TRUE,
						Boolean.FALSE });
		private UserVariableEditor variable;
		private JCheckBox variableCB = new JCheckBox(catalog.getString("Parameter"));
		private ActionListener browseListener;
	}

	/**
	 * Value editor for time fields, laid out like the boolean one, with a TimeEditor on the
	 * literal side.
	 */
	class TimeCondEditor extends JPanel implements CondEditor {
		public TimeCondEditor() {
			editor = new TimeEditor(browse);
			variable = new UserVariableEditor(browse);

			setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0,0,0,0);

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.NORTH;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(variable, c);

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.BOTH;
			add(editor, c);

			c.gridx = 3;
			c.gridy = 0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTH;
			add(variableCB, c);

			variable.setVisible(false);
			
			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						setVariableVisiable(true);
					}
					else {
						setVariableVisiable(false);
					}

					actListener.actionPerformed(e);
				}
			});

			// The TimeEditor's component is cast to TimeCombo; any other component type throws
			// ClassCastException here.
			value = (TimeCombo) editor.getEditorComponent();
			value.addKeyListener(enterKeyAdapter);
			value.setFont(bFont);
			variable.setFont(bFont);
			variableCB.setFont(bFont);
			setEnabled(true);

			variableCB.setName("Time Param");
		}

		public Editor getEditor() {
			return editor;
		}

		public void setBrowsedData(BrowsedData bdata) {
			editor.setBrowsedData(bdata);
			variable.setBrowsedData(bdata);
		}

		/**
		 * The literal side returns a java.sql.Time built from the combo date's milliseconds.
		 */
		public Object getValue() {
			if(variableCB.isSelected()) {
				return variable.getValue();
			}
			else {
				return new Time(value.getDate().getTime());
			}
		}

		/**
		 * A UserVariable switches to Parameter mode and calls any stored browse listener; any
		 * other value is turned into a string and parsed into a date for the combo.
		 */
		public void setValue(Object v) {
			if(v instanceof UserVariable) {
				variableCB.setSelected(true);
				variable.setValue(v);
				setVariableVisiable(true);

				if(browseListener != null) {
					browseListener.actionPerformed(null);
				}
			}
			else {
				variableCB.setSelected(false);
				String str = AbstractCondition.getValueString(v);

				Condition cond = new Condition();
				condition.setType("time");
				value.setDate(((Condition)condition).getDate(str));
				setVariableVisiable(false);
			}
		}

		/**
		 * Only the variable editor is cleared; the time combo keeps its value.
		 */
		public void reset() {
			if(variable.isVisible()) {
				variable.reset();
			}
		}

		/**
		 * Parameter controls follow envariable as in the other editors.
		 */
		public void setEnabled(boolean enabled) {
			value.setEnabled(enabled);
			variable.setEnabled(enabled && envariable);
			variableCB.setEnabled(enabled && envariable);
		}

		public void addActionListener(ActionListener listener) {
			value.addActionListener(listener);
			variable.addActionListener(listener);
		}

		/**
		 * Edits to the variable name, checkbox clicks and combo actions all report a change.
		 */
		public void addChangeListener(ActionListener listener) {
			variable.addChangeListener(listener);
			variableCB.addActionListener(listener);
			value.addActionListener(listener);
		}

		/**
		 * The listener also goes to the TimeEditor, so its own browse action reaches it.
		 */
		public void addBrowseListener(final ActionListener listener) {
			browseListener = listener;
			editor.addBrowseListener(listener);

			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						listener.actionPerformed(null);
					}
				}
			});
		}

		public void popdown() {
			editor.popdown();
		}

		public boolean isVariable() {
			return variableCB.isSelected();
		}

		public boolean isSubQuery() {
			return false;
		}

		/**
		 * Hides or shows the combo itself, opposite the variable editor.
		 */
		private void setVariableVisiable(boolean b) {
			variable.setVisible(b);
			value.setVisible(!b);
		}

		/**
		 * Update menu of field conditions.
		 * @param names field aliases of top model. it is used to validate
		 * current selected columns.
		 */
		public void updateMenu(String[] names) {
		}

		private JCheckBox variableCB = new JCheckBox(catalog.getString("Parameter"));
		private TimeCombo value;
		private TimeEditor editor;
		private UserVariableEditor variable;
		private ActionListener browseListener;
	}

	/**
	 * Value editor for timeInstant fields. The literal side is a DateTimeEditor and the Parameter
	 * side a DateVariableEditor, whose combo lists DATE_ITEMS.
	 */
	class DateTimeCondEditor extends JPanel implements CondEditor {
		public DateTimeCondEditor() {
			editor = new DateTimeEditor(browse);
			variable = new DateVariableEditor(browse);

			setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0,0,0,0);

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.NORTH;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(variable, c);

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.BOTH;
			add(editor, c);

			c.gridx = 3;
			c.gridy = 0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTH;
			add(variableCB, c);

			variable.setVisible(false);
			
			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						setVariableVisiable(true);
					}
					else {
						setVariableVisiable(false);
					}

					actListener.actionPerformed(e);
				}
			});

			// The editor component must be a DateTimeCombo for this cast to succeed.
			value = (DateTimeCombo) editor.getEditorComponent();
			value.addKeyListener(enterKeyAdapter);
			value.setFont(bFont);
			variable.setFont(bFont);
			variableCB.setFont(bFont);
			setEnabled(true);

			variableCB.setName("DateTime Param");
		}

		public Editor getEditor() {
			return editor;
		}

		public void setBrowsedData(BrowsedData bdata) {
			editor.setBrowsedData(bdata);
			variable.setBrowsedData(bdata);
		}

		/**
		 * With no date in the combo the current time is used, so the literal side always yields a
		 * java.sql.Timestamp.
		 */
		public Object getValue() {
			if(variableCB.isSelected()) {
				return variable.getValue();
			}
			else {
				java.util.Date date = value.getDate();
				java.util.Date tdate = date == null ? new java.util.Date() : date;
				return new java.sql.Timestamp(tdate.getTime());
			}
		}

		/**
		 * A UserVariable switches to Parameter mode and calls any stored browse listener; other
		 * values are turned into a string and parsed into a date for the combo.
		 */
		public void setValue(Object v) {
			if(v instanceof UserVariable) {
				variableCB.setSelected(true);
				variable.setValue(v);
				setVariableVisiable(true);

				if(browseListener != null) {
					browseListener.actionPerformed(null);
				}
			}
			else {
				variableCB.setSelected(false);
				String str = AbstractCondition.getValueString(v);
				Condition cond = new Condition();
				condition.setType("timeInstant");
				value.setDate(((Condition)condition).getDate(str));
				setVariableVisiable(false);
			}
		}

		/**
		 * Only the variable combo is cleared; the date-time combo keeps its value.
		 */
		public void reset() {
			if(variable.isVisible()) {
				variable.reset();
			}
		}

		public void setEnabled(boolean enabled) {
			value.setEnabled(enabled);
			variable.setEnabled(enabled && envariable);
			variableCB.setEnabled(enabled && envariable);
		}

		public void addActionListener(ActionListener listener) {
			value.addActionListener(listener);
			variable.addActionListener(listener);
		}

		/**
		 * Picks in the variable combo, checkbox clicks and date-time combo actions all report a
		 * change.
		 */
		public void addChangeListener(ActionListener listener) {
			variable.addChangeListener(listener);
			variableCB.addActionListener(listener);
			value.addActionListener(listener);
		}

		/**
		 * The listener also goes to the DateTimeEditor for its own browse action.
		 */
		public void addBrowseListener(final ActionListener listener) {
			browseListener = listener;
			editor.addBrowseListener(listener);
			
			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						listener.actionPerformed(null);
					}
				}
			});
		}

		public void popdown() {
			editor.popdown();
		}

		public boolean isVariable() {
			return variableCB.isSelected();
		}

		public boolean isSubQuery() {
			return false;
		}

		private void setVariableVisiable(boolean b) {
			variable.setVisible(b);
			value.setVisible(!b);
		}

		/**
		 * Update menu of field conditions.
		 * @param names field aliases of top model. it is used to validate
		 * current selected columns.
		 */
		public void updateMenu(String[] names) {
		}

		private JCheckBox variableCB = new JCheckBox(catalog.getString("Parameter"));
		private DateTimeCombo value;
		private DateTimeEditor editor;
		private DateVariableEditor variable;
		private ActionListener browseListener;
	}


	/**
	 * Value editor for date fields; it matches DateTimeCondEditor except for the editor class and
	 * the returned type.
	 */
	class DateCondEditor extends JPanel implements CondEditor {
		public DateCondEditor() {
			editor = new DateEditor(browse);
			variable = new DateVariableEditor(browse);

			setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0,0,0,0);

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTH;
			add(variable, c);

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.BOTH;
			add(editor, c);

			c.gridx = 3;
			c.gridy = 0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTH;
			add(variableCB, c);

			variable.setVisible(false);
			
			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						setVariableVisiable(true);
					}
					else {
						setVariableVisiable(false);
					}

					actListener.actionPerformed(e);
				}
			});

			// The editor component must be a DateCombo for this cast to succeed.
			value = (DateCombo) editor.getEditorComponent();
			value.addKeyListener(enterKeyAdapter);
			value.setFont(bFont);
			variable.setFont(bFont);
			variableCB.setFont(bFont);
			setEnabled(true);

			variableCB.setName("Date Param");
		}

		public void setBrowsedData(BrowsedData bdata) {
			editor.setBrowsedData(bdata);
			variable.setBrowsedData(bdata);
		}

		/**
		 * Returns a java.sql.Date from the combo, or from the current date when the combo has
		 * none.
		 */
		public Object getValue() {
			if(variableCB.isSelected()) {
				return variable.getValue();
			}
			else {
				java.util.Date date = value.getDate();
				// fall back to the current date when none is set
				date = date == null ? new java.util.Date() : date;
				return new java.sql.Date(date.getTime());
			}
		}

		/**
		 * A UserVariable switches to Parameter mode and calls any stored browse listener; other
		 * values are turned into a string and parsed into a date for the combo.
		 */
		public void setValue(Object v) {
			if(v instanceof UserVariable) {
				variableCB.setSelected(true);
				variable.setValue(v);
				setVariableVisiable(true);

				if(browseListener != null) {
					browseListener.actionPerformed(null);
				}
			}
			else {
				variableCB.setSelected(false);
				String str = AbstractCondition.getValueString(v);
				Condition cond = new Condition();
				condition.setType("date");
				value.setDate(((Condition)condition).getDate(str));
			
				setVariableVisiable(false);
			}
		}

		public void reset() {
			if(variable.isVisible()) {
				variable.reset();
			}
		}

		public void setEnabled(boolean enabled) {
			value.setEnabled(enabled);
			variable.setEnabled(enabled && envariable);
			variableCB.setEnabled(enabled && envariable);
		}

		public void addActionListener(ActionListener listener) {
			value.addActionListener(listener);
			variable.addActionListener(listener);
		}

		/**
		 * Picks in the variable combo, checkbox clicks and date combo actions all report a change.
		 */
		public void addChangeListener(ActionListener listener) {
			variable.addChangeListener(listener);
			variableCB.addActionListener(listener);
			value.addActionListener(listener);
		}

		/**
		 * The listener also goes to the DateEditor for its own browse action.
		 */
		public void addBrowseListener(final ActionListener listener) {
			browseListener = listener;
			editor.addBrowseListener(listener);
			
			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						listener.actionPerformed(null);
					}
				}
			});
		}

		public void popdown() {
			editor.popdown();
		}

		public boolean isVariable() {
			return variableCB.isSelected();
		}

		public boolean isSubQuery() {
			return false;
		}

		private void setVariableVisiable(boolean b) {
			variable.setVisible(b);
			value.setVisible(!b);
		}

		/**
		 * Update menu of field conditions.
		 * @param names field aliases of top model. it is used to validate
		 * current selected columns.
		 */
		public void updateMenu(String[] names) {
		}

		private JCheckBox variableCB = new JCheckBox(catalog.getString("Parameter"));
		private DateCombo value;
		private DateEditor editor;
		private DateVariableEditor variable;
		private ActionListener browseListener;
	}

	/**
	 * Value editor for every type name not matched in getEditor: a text field with a Parameter
	 * alternative.
	 */
	class TextCondEditor extends JPanel implements CondEditor {
		public TextCondEditor() {
			editor = new fendato.uql.util.gui.TextEditor(browse);
			variable = new UserVariableEditor(browse);

			setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0,0,0,0);

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.NORTH;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(variable, c);

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.BOTH;
			add(editor, c);

			c.gridx = 3;
			c.gridy = 0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTH;
			add(variableCB, c);

			variable.setVisible(false);
			
			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						setVariableVisiable(true);
					}
					else {
						setVariableVisiable(false);
					}

					actListener.actionPerformed(e);
				}
			});

			// The TextEditor's component must be a JTextField for this cast to succeed.
			value = (JTextField) editor.getEditorComponent();
			value.addKeyListener(enterKeyAdapter);
			value.setFont(bFont);
			variable.setFont(bFont);
			variableCB.setFont(bFont);
			setEnabled(true);

			variableCB.setName("Text Param");
		}

		public void setBrowsedData(BrowsedData bdata) {
			editor.setBrowsedData(bdata);
			variable.setBrowsedData(bdata);
		}

		/**
		 * The literal text is returned with matching outer quotes stripped, after the user agrees
		 * once, and the stripped text is written back to the field.
		 */
		public Object getValue() {
			if(variableCB.isSelected()) {
				return variable.getValue();
			}
			else {
				String s = value.getText();

				// needRemoveQuotes comes last in the test, so the dialog appears only for text
				// that really starts and ends with a quote. After a yes, "'abc'" becomes abc.
				while(s.length() >= 2 &&
						s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'' && needRemoveQuotes()) {
					s = s.substring(1, s.length() - 1);
					value.setText(s);
				}

				// Runs after the single-quote loop. "\"'x'\"" skips the first loop, since its
				// outer characters are double quotes, and after a yes becomes 'x', which keeps its
				// single quotes.
				while(s.length() >= 2 &&
						s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"' && needRemoveQuotes()) {
					s = s.substring(1, s.length() - 1);
					value.setText(s);
				}

				return s;
			}
		}

		/**
		 * A UserVariable switches to Parameter mode and calls any stored browse listener; other
		 * values are written as the string from getValueString.
		 */
		public void setValue(Object v) {
			if(v instanceof UserVariable) {
				variableCB.setSelected(true);
				variable.setValue(v);
				setVariableVisiable(true);

				if(browseListener != null) {
					browseListener.actionPerformed(null);
				}
			}
			else {
				variableCB.setSelected(false);
				value.setText(AbstractCondition.getValueString(v));
				setVariableVisiable(false);
			}
		}

		/**
		 * Unlike the date editors, this also clears the literal field.
		 */
		public void reset() {
			value.setText("");

			if(variable.isVisible()) {
				variable.reset();
			}
		}

		/**
		 * The panel itself is also switched, along with its parts.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			value.setEnabled(enabled);
			variable.setEnabled(enabled && envariable);
			variableCB.setEnabled(enabled && envariable);
		}

		public void addActionListener(ActionListener listener) {
			value.addActionListener(listener);
			variable.addActionListener(listener);
		}

		/**
		 * The document listener fires on each insert, removal or attribute change, so every
		 * keystroke counts as a change.
		 */
		public void addChangeListener(ActionListener listener) {
			value.getDocument().addDocumentListener(new DocListener(listener));
			variable.addChangeListener(listener);
			variableCB.addActionListener(listener);
		}

		public void addBrowseListener(final ActionListener listener) {
			browseListener = listener;
			editor.addBrowseListener(listener);
			
			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						listener.actionPerformed(null);
					}
				}
			});
		}

		public void popdown() {
			editor.popdown();
		}

		private JTextField getField() {
			return value;
		}

		// asks once whether surrounding quotes should be removed
		private boolean needRemoveQuotes() {
			// quotesOption starts at -2, which is neither YES_OPTION (0) nor NO_OPTION (1), so the
			// first quoted value asks. A yes or no answer is kept and reused for the life of this
			// editor.
			if(quotesOption == JOptionPane.YES_OPTION || quotesOption == JOptionPane.NO_OPTION) {
				return quotesOption == JOptionPane.YES_OPTION;
			}

			// Any other result, such as a closed dialog, is stored but is not yes or no, so the
			// question is asked again next time and this call counts as no.
			quotesOption = GuiTool.showConfirmDialog(this,
				catalog.getString("designer.condition.quotesNotNeed"),
				catalog.getString("Found Quotes"), JOptionPane.YES_NO_OPTION);
			return JOptionPane.YES_OPTION == quotesOption;
		}

		private int quotesOption = -2;
		private JTextField value;
		private fendato.uql.util.gui.TextEditor editor;
		private UserVariableEditor variable;
		private JCheckBox variableCB = new JCheckBox(catalog.getString("Parameter"));
		private ActionListener browseListener;

		public boolean isVariable() {
			return variableCB.isSelected();
		}

		public boolean isSubQuery() {
			return false;
		}

		/**
		 * Update menu of field conditions.
		 * @param names field aliases of top model. it is used to validate
		 * current selected columns.
		 */
		public void updateMenu(String[] names) {
		}

		/**
		 * Hides the whole TextEditor, not just its text field.
		 */
		private void setVariableVisiable(boolean b) {
			variable.setVisible(b);
			editor.setVisible(!b);
		}
	}

	/**
	 * Value editor for numeric fields; name is the kind passed on to NumberEditor, which getEditor
	 * sets to "double", "integer" or "long".
	 */
	class NumberCondEditor extends JPanel implements CondEditor {
		public NumberCondEditor(String name) {
			editor = new NumberEditor(name, browse);
			variable = new UserVariableEditor(browse);

			setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0,0,0,0);

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.NORTH;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(variable, c);

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.BOTH;
			add(editor, c);

			c.gridx = 3;
			c.gridy = 0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTH;
			add(variableCB, c);

			
			variable.setVisible(false);
			
			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						setVariableVisiable(true);
					}
					else {
						setVariableVisiable(false);
					}

					actListener.actionPerformed(e);
				}
			});

			variableCB.setFont(bFont);
			variable.setFont(bFont);
			// The editor component must be a NumField for this cast to succeed.
			value = (NumField) editor.getEditorComponent();
			value.setFont(bFont);
			value.addKeyListener(enterKeyAdapter);
			setEnabled(true);

			variableCB.setName("Number Param");
		}

		public void setBrowsedData(BrowsedData bdata) {
			editor.setBrowsedData(bdata);
			variable.setBrowsedData(bdata);
		}

		/**
		 * A UserVariable switches to Parameter mode and calls any stored browse listener; other
		 * values are written as the string from getValueString.
		 */
		public void setValue(Object v) {
			if(v instanceof UserVariable) {
				variableCB.setSelected(true);
				variable.setValue(v);
				setVariableVisiable(true);

				if(browseListener != null) {
					browseListener.actionPerformed(null);
				}
			}
			else {
				variableCB.setSelected(false);

				value.setText(AbstractCondition.getValueString(v));
				setVariableVisiable(false);
			}
		}

		/**
		 * The literal side returns whatever NumberEditor.getData parses from the field.
		 */
		public Object getValue() {
			if(variableCB.isSelected()) {
				return variable.getValue();
			}
			else {
				return editor.getData();
			}
		}

		public void reset() {
			value.setText("");

			if(variable.isVisible()) {
				variable.reset();
			}
		}

		public void setEnabled(boolean enabled) {
			value.setEnabled(enabled);
			variable.setEnabled(enabled && envariable);
			variableCB.setEnabled(enabled && envariable);
		}

		public void addActionListener(ActionListener listener) {
			value.addActionListener(listener);
			variable.addActionListener(listener);
		}

		/**
		 * Keystrokes in the number field, edits to the variable name and checkbox clicks all
		 * report a change.
		 */
		public void addChangeListener(ActionListener listener) {
			value.getDocument().addDocumentListener(new DocListener(listener));
			variable.addChangeListener(listener);
			variableCB.addActionListener(listener);
		}

		public void addBrowseListener(final ActionListener listener) {
			browseListener = listener;
			editor.addBrowseListener(listener);
			
			variableCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(variableCB.isSelected()) {
						listener.actionPerformed(null);
					}
				}
			});
		}

		public void popdown() {
			editor.popdown();
		}

		private void setVariableVisiable(boolean b) {
			variable.setVisible(b);
			value.setVisible(!b);
		}

		public boolean isVariable() {
			return variableCB.isSelected();
		}

		public boolean isSubQuery() {
			return false;
		}

		/**
		 * Update menu of field conditions.
		 * @param names field aliases of top model. it is used to validate
		 * current selected columns.
		 */
		public void updateMenu(String[] names) {
		}

		private JCheckBox variableCB = new JCheckBox(catalog.getString("Parameter"));
		private NumField value;
		private NumberEditor editor;
		private UserVariableEditor variable;
		private ActionListener browseListener;
	}

	/**
	 * Shows DateCondition names through the catalog and DateRangeAssembly names as they are; other
	 * entries, such as the blank first one, use the default rendering.
	 */
	class DateRangeRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(final JList list,
							Object value,
							int index,
							boolean isSelected,
							boolean cellHasFocus)
		{
			JLabel cmp = (JLabel)super.getListCellRendererComponent(
				list, value, index, isSelected, cellHasFocus);

			if(value instanceof DateCondition) {
				cmp.setText(catalog.getString(((DateCondition) value).getName()));
				// Opaque so the selection background is painted behind the replaced text.
				cmp.setOpaque(true);
			}
			else if(value instanceof DateRangeAssembly){
				cmp.setText(((DateRangeAssembly) value).getName());
				cmp.setOpaque(true);
			}

			return cmp;
		}
	}

	/**
	 * Shared by all instances; every visible label in this editor is looked up through it.
	 */
	protected static Catalog catalog = Catalog.getCatalog();

	/**
	 * The order matters: getCondition and populate treat index 1 as negated.
	 */
	protected final String[] isStrs =
		{catalog.getString("is"), catalog.getString("is not")};

	/**
	 * Parallel to defOps and must stay in the same order.
	 */
	protected final String[] defopStrs = {
		catalog.getString("equal to"), catalog.getString("one of"),
		catalog.getString("less than"), catalog.getString("greater than"),
		catalog.getString("between"), catalog.getString("starting with"),
		catalog.getString("contains"), catalog.getString("null")};

	/**
	 * Parallel to dateOps, with "in range" at index 1.
	 */
	protected final String[] dateopStrs = {
		catalog.getString("equal to"),
                catalog.getString("in range"),
		catalog.getString("one of"),
		catalog.getString("less than"), catalog.getString("greater than"),
		catalog.getString("between"), catalog.getString("null")};

	/**
	 * Parallel to timeOps.
	 */
	protected final String[] timeopStrs = {
		catalog.getString("equal to"), catalog.getString("one of"),
		catalog.getString("less than"), catalog.getString("greater than"),
		catalog.getString("between"), catalog.getString("null")};

	/**
	 * Parallel to boolOps.
	 */
	protected final String[] boolopStrs = {catalog.getString("equal to"),
		catalog.getString("null")};

	/**
	 * The default tables apply until initOps replaces them. Java runs field initializers in
	 * textual order, so the string tables above must be declared before these fields and before
	 * isCB.
	 */
	protected String[] opStrs = defopStrs;
	protected int[] opTypes = defopTypes;
	protected boolean[] opEqs = defopEqs;
	protected int[] op = defOps;
	protected XTypeNode type;
	/**
	 * Built from isStrs while fields are initialized, so it exists before the constructor body
	 * runs.
	 */
	protected JComboBox isCB = new JComboBox(isStrs);
	protected JComboBox opCB;
	protected JCheckBox eqCB = new JCheckBox(catalog.getString("or equal to"));
	protected JPanel edpane = new JPanel();
	protected CardLayout edLO = new CardLayout();
	protected ComparisonPane comparisonPane;
	protected PairPane pairPane;
	protected ListPane listPane;
	protected NullPane nullPane;
	/**
	 * Null until init() sets it; opListener then keeps it pointing at the card on show.
	 */
	protected ConditionPane currPane;
	protected DateInPane dateInPane;
	/**
	 * Set by edits and relay listeners, and cleared by populate and setChanged(false).
	 */
	protected boolean changed = false;
	protected boolean browse = true;
	protected boolean envariable = true;
	/**
	 * Holds the last condition given to populate or returned by getCondition; opListener loads it
	 * into a newly shown pane.
	 */
	protected XCondition condition;
	private Vector listeners = new Vector();
	private Vector insertModifyListeners = new Vector();
	private DateRangeProvider provider;

	/**
	 * Attached to the value fields and the variable name fields. Enter is reported only while the
	 * comparison pane is on show, and the event's command is the key's text.
	 */
	private KeyAdapter enterKeyAdapter = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER &&
			    currPane instanceof ComparisonPane) {
				insertModifyListener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), KeyEvent.getKeyText(e.getKeyCode())));
			}
		}
	};

	/**
	 * One implementation per card: update appends the pane's values to a condition and populate
	 * loads them back.
	 */
	public interface ConditionPane {
		/**
		 * update the code value from the component.
		 */
		void update(XCondition condition);

		/**
		 * Populate the component from a code value.
		 */
		void populate(XCondition condition);

		void setEnabled(boolean enabled);

		/** 
		 * Update menu of field conditions.
		 * @param names field aliases of top model. It is used to validate
		 * current selected columns.
		 */
		void updateMenu(String[] names);
	}

	/**
	 * Condition Editor interface.
	 */
	public interface CondEditor {
		/**
		 * Get value.
		 */
		Object getValue();

		/**
		 * Set value.
		 */
		void setValue(Object obj);

		/**
		 * Reset editor.
		 */
		void reset();

		/**
		 * Add an action listener.
		 */
		void addActionListener(ActionListener listener);

		/**
		 * Add an action listener.
		 */
		void addChangeListener(ActionListener listener);

		/**
		 * Add an action listener.
		 */
		void addBrowseListener(ActionListener listener);
		
		/**
		 * Set to enable/disable this component.
		 */
		void setEnabled(boolean enabled);

		/**
		 * Set the browsed data to data browser.
		 */
		void setBrowsedData(BrowsedData bdata);

		/**
		 * Pop down browse dialog.
		 */
		void popdown();

		/**
		 * Check if may have variables.
		 */
		boolean isVariable();

		/**
		 * Check if may have subquery.
		 */
		boolean isSubQuery();

		/**
		 * Update menu of field Condition.
		 * @param names field aliases of top model. It is used to validate
		 * current selected columns.
		 */
		void updateMenu(String[] names);
	}

	/**
	 * Turns every document event into an ActionEvent with the command "update"; removals and
	 * attribute changes take the same path as inserts.
	 */
	public static class DocListener implements DocumentListener {
		ActionListener listener;

		public DocListener(ActionListener listener) {
			this.listener = listener;
		}

		public void insertUpdate(DocumentEvent e) {
			listener.actionPerformed(new ActionEvent(e,
				ActionEvent.ACTION_FIRST, "update"));
		}

		public void removeUpdate(DocumentEvent e) {
			insertUpdate(e);
		}

		public void changedUpdate(DocumentEvent e) {
			insertUpdate(e);
		}
	} 

	/**
	 * Combo for the in-range operator whose entries are a blank " " first, then the provider's
	 * date range assemblies, then its built-in date conditions.
	 */
	public class DateInEditor extends JPanel implements CondEditor
	{
		public DateInEditor()
		{
			super();

			setLayout(new BorderLayout());
			add(editor,BorderLayout.NORTH);

			// Fills the model before the first selection is read.
			populate();
			value = editor.getSelectedItem();
			editor.setFont(bFont);
		}

		/**
		 * The provider is looked up lazily and its listener added once, when it is first found. If
		 * there is no provider, the arrays from an earlier fill are reused.
		 */
		protected void populate()
		{
			if (provider == null)
			{
				provider = getDateRangeProvider();
				if (provider != null)
				{
					provider.addActionListener(providerListener);
				}
			}

			if (provider != null)
			{
				dateRanges = provider.getDateRangeAssemblies();
				dateConditions = provider.getBuiltinDateConditions();
			}

			// Cleared before refilling, so repeated calls do not duplicate entries.
			fieldMD.removeAllElements();

			if(dateRanges != null) 
			{
				for(int i = 0; i < dateRanges.length; i++) 
				{
					fieldMD.addElement(dateRanges[i]);
				}
			}

			if(dateConditions != null)
			{
				for(int i = 0; i < dateConditions.length; i++) 
				{
					fieldMD.addElement(dateConditions[i]);
				}
			}

			// The blank entry at index 0 stands for no range; reset and the fallback in setValue
			// select it.
			fieldMD.insertElementAt(" ", 0);
			editor.setModel(fieldMD);
			editor.setRenderer(new DateRangeRenderer());
		}

		public boolean isVariable()
		{
			return false;
		}

		public boolean isSubQuery()
		{
			return false;
		}

		/**
		 * Update menu of field conditions.
		 * @param names field aliases of top model. it is used to validate
		 * current selected columns.
		 */
		public void updateMenu(String[] names)
		{
		}

		public void popdown()
		{
		}

		public void setBrowsedData(BrowsedData bdata)
		{
		}

		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			editor.setEnabled(enabled);
		}

		public void reset()
		{
			editor.setSelectedIndex(0);
		}

		public void resetSub(boolean isSubQuery)
		{
		}

		/**
		 * Refills the model first, so a provider set since construction is picked up. A match by
		 * name selects the passed object itself, not the list entry, so getValue later returns v.
		 */
		public void setValue(Object v)
		{
			populate();

			if(v instanceof DateCondition){
			for(int i = 0; i < fieldMD.getSize(); i++)
				{
					if(fieldMD.getElementAt(i) instanceof DateCondition &&
					   ((DateCondition)fieldMD.getElementAt(i)).getName().equals(
						((DateCondition) v).getName())) {
						fieldMD.setSelectedItem(v);
						return;
					}
				}
			}
			else if (v instanceof DateRangeAssembly)
			{
				for(int i = 0; i < fieldMD.getSize(); i++)
				{
					if(fieldMD.getElementAt(i) instanceof DateRangeAssembly &&
						((DateRangeAssembly)fieldMD.
						 getElementAt(i)).getName().equals(((DateRangeAssembly)v).
						 getName()))
					{
						fieldMD.setSelectedItem(v);
						return;
					}
				}
			}

			// Reached when nothing matches by name or v is of another kind, such as a plain
			// Condition; the blank entry is then selected.
			editor.setSelectedIndex(0);
		}

		/**
		 * Returns the selected entry, which is either the blank String or a range object.
		 */
		public Object getValue()
		{
			return editor.getSelectedItem();
		}

		public void addActionListener(ActionListener listener)
		{
			editor.addActionListener(listener);
		}

		public void addChangeListener(ActionListener listener)
		{
		}

		public void addBrowseListener(ActionListener listener)
		{
		}

		/**
		 * Refills the combo when the provider reports a change, but only while this editor sits in
		 * the same dialog as when it was first seen. If the first event arrives while it is shown
		 * in dialog A, dlg becomes A and later events seen from any other dialog are ignored.
		 */
		ActionListener providerListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				Dialog cur = Common2D.findDialog(ConditionEditor.this);

				if (dlg == null)
					dlg = cur;

				// if another dialog is using the provider, ignore
				if (cur != dlg)
					return;

				populate();
			}

			// This is recorded the first time the editor is found inside a dialog.
			Dialog dlg = Common2D.findDialog(ConditionEditor.this);
		};

		private Object value;
		private DateRangeProvider provider;
		private DateRangeAssembly[] dateRanges;
		private DateCondition[] dateConditions;
		protected JComboBox editor = new JComboBox();
		protected DefaultComboBoxModel fieldMD = new DefaultComboBoxModel();
	}

	/**
	 * Parameter editor: a text field for the variable name plus, when browse is on, a "Use
	 * Selection List" checkbox that ties the variable's choices to the browsed field.
	 */
	class UserVariableEditor extends JPanel implements CondEditor {
		Object value;
		String fieldname;

		public UserVariableEditor(boolean browse) {
			Grid2Layout g2LO = new Grid2Layout();
			setLayout(g2LO);
			add(new JLabel(catalog.getString("Label") + ":"), g2LO.at(0,0).setWeightX(0));
			add(editor, g2LO.at(0,1));
			editor.addKeyListener(enterKeyAdapter);
			editor.setFont(bFont);
			editor.setName("User Editor");
			// support select values in list
			listCB = new JCheckBox(catalog.getString("Use Selection List"));

			JPanel listPanel = new JPanel(new BorderLayout());
			listPanel.add(new JLabel("        "), BorderLayout.WEST);
			listPanel.add(listCB, BorderLayout.CENTER);

			if(browse) {
				add(listPanel, g2LO.at(1,0,1,2));
				listCB.setName("User List");
			}

			this.browse = browse;
		}

		public UserVariableEditor(Object value, boolean browse) {
			this(browse);
			setValue(value);
		}

		/**
		 * Builds a new UserVariable on each call with name and alias equal to the typed text; the
		 * choice query is set to the browsed field name only when the box is ticked.
		 */
		public Object getValue() {
			String str = editor.getText();
			UserVariable uv = new UserVariable();
			uv.setName(str);
			uv.setAlias(str);

			if(listCB != null && listCB.isSelected()) {
				uv.setChoiceQuery(fieldname);
			}

			return uv;
		}

		/**
		 * Only a UserVariable updates the field and checkbox; any other value is stored but leaves
		 * them as they are.
		 */
		public void setValue(Object value) {
			this.value = value;

			if(value instanceof UserVariable) {
				UserVariable var = (UserVariable) value;
				editor.setText(var.getName());

				// support select values in list
				if(listCB != null) {
					if(var.getChoiceQuery() != null) {
						fieldname = var.getChoiceQuery();
						listCB.setSelected(true);
					}
					else {
						listCB.setSelected(false);
					}
				}
			}

            setEnabled();
		}

		// enabled state -- if not enabled, keep from being enabled unless
        // the field name is set
        private void setEnabled() {
            // An empty field name, which setBrowsedData(null) produces, keeps the checkbox
            // disabled. While no name has been set, the checkbox follows the panel's enabled
            // state.
            if(listCB != null) {
                if("".equals(fieldname)) {
                    listCB.setEnabled(false);
                }
                else {
                    listCB.setEnabled(super.isEnabled());
                }
            }
        }

		/**
		 * Clears the name and unticks the list option.
		 */
		public void reset() {
			editor.setText("");

			if(listCB != null) {
				listCB.setSelected(false);
			}
		}

		public void addActionListener(ActionListener listener) {
			editor.addActionListener(listener);
		}

		/**
		 * Each keystroke in the name field counts as a change, as does a click on the list option.
		 */
		public void addChangeListener(ActionListener listener) {
			editor.getDocument().addDocumentListener(new DocListener(listener));

			// support select values in list
			if(listCB != null) {
				listCB.addActionListener(listener);
			}
		}

		public void addBrowseListener(ActionListener listener) {
		}
		
		/**
		 * The panel, the name field and the checkbox are switched first; the private setEnabled
		 * then applies the field-name rule.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			editor.setEnabled(enabled);

			// support select values in list
			if(listCB != null) {
				listCB.setEnabled(enabled);
			}
            
            setEnabled();
		}

		public void setBrowsedData(BrowsedData bdata) {
			// A null bdata leaves the field name empty, which disables the list option.
			fieldname = (bdata == null) ? "" : bdata.getFieldFullName();
            setEnabled();
		}

		public void popdown() {
		}

		public boolean isVariable() {
			return true;
		}

		public boolean isSubQuery() {
			return false;
		}

		/**
		 * Update menu of field conditions.
		 * @param names field aliases of top model. it is used to validate
		 * current selected columns.
		 */
		public void updateMenu(String[] names) {
		}

		public Dimension getPreferredSize() {
			// 44 pixels tall when the checkbox row is shown and 22 when not, always 100 wide.
			int h = browse ? 44 : 22;
			return new Dimension(100, h);
		}

		JTextField editor = new JTextField(15);
		JCheckBox listCB;
		boolean browse;
	}

	/**
	 * Parameter editor for date fields: an editable combo seeded with DATE_ITEMS, plus the same
	 * list option as the text variable editor.
	 */
	class DateVariableEditor extends JPanel implements CondEditor {
		Object value;
		String fieldname;

		public DateVariableEditor(boolean browse) {
			Grid2Layout g2LO = new Grid2Layout();
			setLayout(g2LO);
			add(new JLabel(catalog.getString("Label") + ":"), g2LO.at(0,0).setWeightX(0));
			add(editor, g2LO.at(0,1));
			editor.addKeyListener(enterKeyAdapter);
			editor.setFont(bFont);
			// Editable, so a name can be typed as well as picked from DATE_ITEMS.
			editor.setEditable(true);
			editor.setName("Date Editor");
			// support select values in list
			listCB = new JCheckBox(catalog.getString("Use Selection List"));

			if(browse) {
				add(listCB, g2LO.at(1,1));
				listCB.setName("Date List");
			}
		}

		public DateVariableEditor(Object value, boolean browse) {
			this(browse);
			setValue(value);
		}

		public Object getValue() {
			// Reads the combo's edit text rather than its selection, so typed names count.
			String str = (String) editor.getEditor().getItem();
			UserVariable uv = new UserVariable();
			uv.setName(str);
			uv.setAlias(str);

			if(listCB != null && listCB.isSelected()) {
				uv.setChoiceQuery(fieldname);
			}

			return uv;
		}

		public void setValue(Object value) {
			this.value = value;

			if(value instanceof UserVariable) {
				UserVariable var = (UserVariable) value;
				// Sets both the edit text and the selection so the two agree.
				editor.getEditor().setItem(var.getName());
				editor.setSelectedItem(var.getName());

				// support select values in list
				if(listCB != null && var.getChoiceQuery() != null) {
					fieldname = var.getChoiceQuery();
					listCB.setSelected(true);
				}
				else {
					listCB.setSelected(false);
				}
			}
		}

		public void reset() {
			// A null selection clears the combo.
			editor.setSelectedItem(null);

			if(listCB != null) {
				listCB.setSelected(false);
			}
		}

		public void addActionListener(ActionListener listener) {
			editor.addActionListener(listener);
		}

		/**
		 * A combo action and a click on the list option each count as a change.
		 */
		public void addChangeListener(ActionListener listener) {
			editor.addActionListener(listener);

			// support select values in list
			if(listCB != null) {
				listCB.addActionListener(listener);
			}
		}

		public void addBrowseListener(ActionListener listener) {
		}
		
		public void setEnabled(boolean enabled) {
			editor.setEnabled(enabled);

			// support select values in list
			if(listCB != null) {
				listCB.setEnabled(enabled);
			}
		}

		public void setBrowsedData(BrowsedData bdata) {
			// A null bdata leaves the field name empty; the checkbox's enabled state is not
			// touched here.
			fieldname = (bdata == null) ? "" : bdata.getFieldFullName();
		}

		public void popdown() {
		}

		public boolean isVariable() {
			return true;
		}

		public boolean isSubQuery() {
			return false;
		}

		/**
		 * Update menu of field conditions.
		 * @param names field aliases of top model. it is used to validate
		 * current selected columns.
		 */
		public void updateMenu(String[] names) {
		}

		/**
		 * Seeded with DATE_ITEMS in their declared order.
		 */
		JComboBox editor = new JComboBox(DATE_ITEMS);
		JCheckBox listCB;
	}
}
