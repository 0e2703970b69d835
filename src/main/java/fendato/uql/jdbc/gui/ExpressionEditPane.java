/*
 * Edits one XExpression in a small row: a popup menu picks its kind (Field, Expression, Value,
 * Variable or Subquery), and a CardLayout shows the matching editor card. populate loads an
 * expression into the components with listeners detached, and update writes component values back
 * into it. The listeners also write user edits straight into the expression and fire an
 * "expressionChanged" property change whose new value is exprIndex. Selecting a field notifies
 * expressionEditorTypeListener, and refreshTypeEditor rebuilds the value, expression and variable
 * editors to suit the field's type, using query and sql (set through setQuery and setSQL) for
 * browsed data. setItems fills the field combo and a parallel list of display strings that
 * populateValue and update index into.
 */
package fendato.uql.jdbc.gui;

import fendato.report.ReportLog;
import fendato.uql.AbstractCondition;
import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.jdbc.SQLDefinition;
import fendato.uql.jdbc.SelectTable;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XField;
import fendato.uql.util.BrowsedData;
import fendato.uql.util.gui.BooleanEditor;
import fendato.uql.util.gui.DateEditor;
import fendato.uql.util.gui.DateTimeEditor;
import fendato.uql.util.gui.Editor;
import fendato.uql.util.gui.NumberEditor;
import fendato.uql.util.gui.TextEditor;
import fendato.uql.util.gui.TimeEditor;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.XComboBox;
import fendato.widget.AbstractMenuButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is used to create a pane for edit a field.
 *
 */
class ExpressionEditPane extends JPanel {
	/**
	 * @param exprType the expression types to offer, or null for the defaults.
	 */
	public ExpressionEditPane(int exprIndex,
		PropertyChangeListener expressionChangedListener,
		ActionListener expressionEditorTypeListener,
		String[] exprType) {
		this.exprIndex = exprIndex;
		this.expressionEditorTypeListener = expressionEditorTypeListener;
		this.setLayout(new BorderLayout());
		// Only a non-empty exprType replaces the button already built by the field initializer,
		// which offers all five kinds.
		if(exprType != null && exprType.length > 0) {
			expressTypeMenuButton = new ExpressTypeMenuButton(exprType);
		}
		this.add(expressTypeMenuButton, BorderLayout.EAST);

		expressionPane = new JPanel();
		expressionPane.setLayout(cardLayout);
		add(expressionPane, BorderLayout.CENTER);

		// Items are shown through getFieldsComString, so an XField appears as "table.name" or as
		// its alias or name, and a null item appears as an empty string.
		fieldsCom = new XComboBox() {
			protected String itemToString(Object item) {
				return item == null ? "" : getFieldsComString(item);
			}
		};

		// Any exception while the cards are built is logged and construction goes on, so the pane
		// may lack some cards.
		try {
			TextEditor expressionEditor = new TextEditor(browse);
			expressionEditor.addEditorChangeListener(editorChangeListener);
			((JTextField) expressionEditor.getEditorComponent()).addActionListener(actionForwarder);

			expressionEditorPane.setEditor(expressionEditor);

			// Card names equal the type strings stored in XExpression and the menu action
			// commands, so populateValue can pass a type straight to cardLayout.show.
			expressionPane.add("Expression", expressionEditorPane);
			expressionEditorPane.setName("expressionEditorPane");

			// Kept in a field so refreshTypeEditor can put the plain text editor back when the
			// selection is not an XField.
			textEditor_value = new TextEditor(browse);
			textEditor_value.addEditorChangeListener(editorChangeListener);
			((JTextField) textEditor_value.getEditorComponent()).addActionListener(actionForwarder);

			valueEditorPane.setEditor(textEditor_value);

			expressionPane.add("Value", valueEditorPane);
			valueEditorPane.setName("valueEditorPane");

			expressionPane.add("Field", fieldsCom);
			fieldsCom.setName("fieldsCom");

			variablePane.setLayout(new BorderLayout(0, 0));
			variablePane.add((Component)variableTF);
			expressionPane.add("Subquery", subQueryB);
			expressionPane.add("Variable", variablePane);
			// Width is fixed at 130, and the height comes from the combo so every card uses the
			// same row height.
			expressionPane.setPreferredSize(
				new Dimension(130, fieldsCom.getPreferredSize().height));

			// Must be set before addAllListeners, which registers this listener on the pane.
			this.expressionChangedListener = expressionChangedListener;

			// set all font to default.
			fieldsCom.setFont(FONT);
			subQueryB.setFont(FONT);

			// Listeners are attached only after every component exists, so building the cards
			// fires no change events.
			addAllListeners();
		}
		catch(Exception e) {
			ReportLog.print(e, ReportLog.ERROR);
		}

		// Names are set outside the try block, so they apply even when building failed.
		subQueryB.setName("SubQuery");
		expressTypeMenuButton.setName("ExpressionMenu");
	}

	public ExpressionEditPane(int exprIndex,
		PropertyChangeListener expressionChangedListener,
		ActionListener expressionEditorTypeListener)
	{
		// Passing null keeps the default five expression kinds.
		this(exprIndex, expressionChangedListener, expressionEditorTypeListener, null);
	}

	/**
	 * Get the index of expression property.
	 */
	public int getExprIndex() {
		return exprIndex;
	}

	public XExpression getExpression() {
		return expression;
	}

	/**
	 * Requires that populate has set an expression first.
	 */
	public Object getSelectedItem() {
		if("Field".equals(expression.getType())) {
			return fieldsCom.getSelectedItem();
		}
		else {
			return null;
		}
	}

	/**
	 * Populates the value of expression to every component.
	 */
	public void populate(XExpression expression) {
		this.expression = expression;
		// Listeners are detached so that the programmatic selections in populateValue neither
		// write back through fieldsComListener nor fire expressionChanged.
		removeAllListeners();
		populateValue();
		addAllListeners();
	}

	/** Always succeeds. */
	public boolean verify(boolean hint) {
		return true;
	}

	public boolean verify() {
		return verify(true);
	}

	/**
	 * Updates the expression from the components.
	 */
	public boolean update(boolean hint) {
		// verify never fails, so the copying below always runs.
		if(!verify(hint)) {
			return false;
		}

		// Only an empty Field value is filled, using the fieldset string at the selected combo
		// index. A value already set by fieldsComListener is kept.
		if(expression.getType().equals("Field") &&
			(expression.getValue() == null || expression.getValue().equals(""))
			&& fieldsCom.getSelectedIndex() >= 0)
		{
			expression.setValue(
				fieldset.get(fieldsCom.getSelectedIndex()), "Field");
		}
		else if(expression.getType().equals("Expression") &&
			!variableTF.getValue().equals("")
			&& !variableTF.getValue().equals("$()")
			&& !variableTF.getValue().equals(expression.getValue())
			&& currType.equals(VARIABLE))
		{
			// Variable text is written only when currType is VARIABLE and the text is neither
			// empty, the bare "$()" placeholder nor already equal to the stored value.
			expression.setValue(variableTF.getValue(), "Expression");
		}
		else if(expression.getType().equals("Value") &&
			!variableTF.getValue().equals("")
			&& !variableTF.getValue().equals("$()")
			&& !variableTF.getValue().equals(expression.getValue())
			&& currType.equals(VARIABLE))
		{
			expression.setValue(variableTF.getValue(), "Value");
		}
		else if(expression.getType().equals("Value") &&
			!valueEditorPane.getValue().equals("")
			&& !currType.equals(VARIABLE))
		{
			// Plain values are copied only when the Variable card is not the one shown. An empty
			// editor leaves the expression unchanged.
			expression.setValue(valueEditorPane.getValue(), "Value");
		}
		else if(expression.getType().equals("Expression") &&
			!expressionEditorPane.getValue().equals("")
			&& !currType.equals(VARIABLE))
		{
			expression.setValue(expressionEditorPane.getValue(), "Expression");
		}

		// Always reports success.
		return true;
	}

	public boolean update() {
		return update(true);
	}

	/**
	 * Sets the actionListener for this pane.
	 */
	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	/**
	 * Example: an XField of type "date" gets a DateEditor for values and a DateVariableEditor
	 * combo, while "integer" gets NumberEditor("integer") and a plain text field.
	 */
	public void refreshTypeEditor(Object item) {
		if(item instanceof XField) {
			XField xfield = (XField)item;
			String type = xfield.getType();
			// The free-form expression editor is always a text editor, whatever the field type.
			Editor expressionEditor = new TextEditor(browse);
			expressionEditor.addEditorChangeListener(editorChangeListener);
			Editor valueEditor = this.getEditor(xfield);
			expressionEditorPane.setEditor(expressionEditor);
			// New editors take the pane's current enabled state.
			expressionEditorPane.setEnabled(isEnabled());
			valueEditorPane.setEditor(valueEditor);
			valueEditorPane.setEnabled(isEnabled());

			// Browsed data is attached only when the field has a table, with its alias resolved to
			// the real table name by getTableName.
			if(fieldsCom.getSelectedItem() instanceof XField) {
				String fname = ((XField)item).getName().toString();
				String table = getTableName(
					((XField)item).getTable());

				if(table != null && table.length() > 0) {
					BrowsedData browsedData = new BrowsedData(query, table,
						fname, type, null, null, true);
					expressionEditorPane.getEditor().setBrowsedData(
						browsedData);
					valueEditorPane.getEditor().setBrowsedData(browsedData);
				}
			}

			// A plain Expression or Value is cleared when the field changes, so an old value is
			// not shown in an editor for a different type. Variable text is kept.
			if(expression != null && "Expression".equals(expression.getType()) &&
				!VARIABLE.equals(currType))
				expression.setValue("", "Expression");

			if(expression != null && "Value".equals(expression.getType())
				&& !VARIABLE.equals(currType))
				expression.setValue("", "Value");

			// The old variable editor is removed and replaced. Only the text-field variant
			// forwards Enter through actionForwarder.
			while(variablePane.getComponentCount() > 0) {
				variablePane.remove(0);
			}
			if("timeInstant".equals(type) || "date".equals(type) ||
				"time".equals(type))
			{
				variableTF = new DateVariableEditor();
				variableTF.addChangeListener(variableListener);
			}
			else {
				variableTF = new DefaultVariableEditor();
				variableTF.addChangeListener(variableListener);
				variableTF.addActionListener(actionForwarder);
			}
			variablePane.add((Component)variableTF);

			if(expression != null) {
				// Loads the expression into the new editors. This also re-attaches the listeners.
				populate(expression);
			}
		}
		else {
			// When the selection is not an XField, editors are cleared and the plain text value
			// editor without browsed data is restored.
			expressionEditorPane.setValue("");
			variableTF.setValue("");
			expressionEditorPane.getEditor().setBrowsedData(null);
			valueEditorPane.setEditor(textEditor_value);
			valueEditorPane.getEditor().setBrowsedData(null);

			// A Field expression loses its value when nothing is selected in the combo.
			if(expression != null && expression.getType().equals("Field") &&
				fieldsCom.getSelectedIndex() < 0) {
				expression.setValue("", "Field");
			}
			// Creates an empty Value expression so that populate has something to show.
			if(expression == null) {
				expression = new XExpression("", "Value");
			}
			populate(expression);
		}
	}

	/**
	 * Maps a field type to a value editor. For example, "short" gives NumberEditor("integer"),
	 * "float" gives NumberEditor("double"), and an unknown type gives a TextEditor. BooleanEditor
	 * is the only one built without the browse flag.
	 */
	protected Editor getEditor(XField xfield) {
		Editor ret = null;
		String type = xfield.getType();
		if("float".equals(type) || "double".equals(type)) {
			ret = new NumberEditor("double", browse);
		}
		else if("byte".equals(type) || "short".equals(type) ||
			"integer".equals(type)) {
			ret = new NumberEditor("integer", browse);
		}
		else if("long".equals(type)) {
			ret = new NumberEditor("long", browse);
		}
		else if("timeInstant".equals(type)) {
			ret = new DateTimeEditor(browse);
		}
		else if("date".equals(type))
			ret = new DateEditor(browse);
		else if("time".equals(type))
			ret = new TimeEditor(browse);
		else if("boolean".equals(type))
			ret = new BooleanEditor();
		else {
			ret = new TextEditor(browse);
		}

		// Every editor reports edits as expressionChanged, and a text-field editor forwards Enter
		// to actionListener.
		ret.addEditorChangeListener(editorChangeListener);
		Component editorCom = ret.getEditorComponent();
		editorCom.setFont(FONT);

		if(editorCom instanceof JTextField)
			((JTextField) editorCom).addActionListener(actionForwarder);
		return ret;
	}

	/**
	 * Populates the combobox' elements.
	 */
	public void setItems(Object[] items) {
		// fieldset stays parallel to the combo: entry i holds the display string of combo item i.
		// Listeners are detached so that clearing and refilling the combo does not write into the
		// expression.
		removeAllListeners();
		fieldsCom.removeAllItems();
		fieldset.removeAllElements();

		for(int i=0; i<items.length; i++)	{
			fieldsCom.addItem(items[i]);
			fieldset.add(getFieldsComString(items[i]));
		}

		// Makes sure something is selected whenever there are items. An empty items array leaves
		// both lists empty.
		if(fieldsCom.getSelectedIndex() < 0 && fieldset.size() > 0) {
			fieldsCom.setSelectedIndex(0);
		}

		// refreshTypeEditor ends in populate, which re-adds the listeners. They are removed again
		// here so the addAllListeners call below does not register each listener twice.
		if("Field".equals(currType) &&
			(fieldsCom.getSelectedItem() instanceof XField)) {
			this.refreshTypeEditor(fieldsCom.getSelectedItem());
			removeAllListeners();
		}
		addAllListeners();
	}

	/**
	 * Set the query.
	 */
	public void setQuery(XQuery query) {
		this.query = query;
	}

	/**
	 * Sets the SQL for this pane.
	 */
	public void setSQL(SQLDefinition sql) {
		this.sql = sql;
	}

	/**
	 * Enables/disables this component.
	 */
	public void setEnabled(boolean enabled) {
		// The pane, the menu button, the combo, both editor panes and the subquery button are
		// enabled or disabled together.
		super.setEnabled(enabled);

		expressTypeMenuButton.setEnabled(enabled);
		fieldsCom.setEnabled(enabled);
		expressionEditorPane.setEnabled(enabled);
		valueEditorPane.setEnabled(enabled);
		subQueryB.setEnabled(enabled);

		if(enabled) {
			updateUI();
		}
		else {
			// Disabling clears both editors with listeners detached, so clearing fires no change
			// event.
			removeAllListeners();
			expressionEditorPane.setValue("");
			valueEditorPane.setValue("");
			addAllListeners();
		}
	}

	/**
	 * Closes the combo box popdown.
	 */
	public void popdown() {
		// Only the value editor is asked to close its popup.
		valueEditorPane.getEditor().popdown();
	}

	/**
	 * When set values to fields component, no event needed to be fired,
	 * so removes the listeners.
	 */
	private void removeAllListeners() {
		// Calls must stay paired with addAllListeners. Swing keeps duplicate registrations, so an
		// extra add would make every event fire twice.
		fieldsCom.removeItemListener(fieldsComListener);
		subQueryB.removeActionListener(subQueryBListener);
		removePropertyChangeListener(LISTENED_PROPERTY, expressionChangedListener);
	}

	/**
	 * After set values to fields component, adds the listeners.
	 */
	private void addAllListeners() {
		fieldsCom.addItemListener(fieldsComListener);
		subQueryB.addActionListener(subQueryBListener);
		addPropertyChangeListener(LISTENED_PROPERTY, expressionChangedListener);
	}

	/**
	 * Populate the components with values of expression.
	 */
	private void populateValue() {
		// Requires a non-null expression. For a Field, the stored string is looked up in fieldset;
		// for example, "orders.id" found at index 2 selects combo item 2.
		int n = -1;

		// set value for select field
		if(expression.getType().equals("Field")) {
			cardLayout.show(expressionPane, "Field");
			n = fieldset.indexOf(expression.getValue());
			if(n >= 0) {
				fieldsCom.setSelectedIndex(n);
			}
			else if(fieldset.size() > 0) {
				fieldsCom.setSelectedIndex(0);
				expression.setValue(getFieldsComString(
					fieldsCom.getModel().getElementAt(0)), "Field");
			}

			// Kinds other than the four handled here change neither the card nor currType.
			currType = expression.getType();
		}
		// set value for select expression
		else if(expression.getType().equals("Expression")) {
			String exp = expression.getValue().toString();

			// An Expression starting with "$(", such as "$(_TODAY)", goes to the Variable card.
			// currType becomes VARIABLE while the stored type stays Expression.
			if(exp.startsWith("$(")) {
				cardLayout.show(expressionPane, VARIABLE);
				currType = VARIABLE;
				variableTF.setValue(exp);
			}
			else {
				cardLayout.show(expressionPane, "Expression");
				currType = expression.getType();
				expressionEditorPane.setValue(exp);
			}
		}
		// set value for select value
		else if(expression.getType().equals("Value")) {
			Object str = expression.getValue();
			// A null Value is shown as an empty string.
			String exp = str == null ? "" : str.toString();

			if(exp.startsWith("$(")) {
				cardLayout.show(expressionPane, VARIABLE);
				currType = VARIABLE;
				variableTF.setValue(exp);
			}
			else {
				cardLayout.show(expressionPane, "Value");
				currType = expression.getType();
				valueEditorPane.setValue(exp);
				// Reading back through valueEditorPane stores the editor's own form of the value.
				// For an empty number editor, that is the default string for the field type.
				expression.setValue(valueEditorPane.getValue(), "Value");
			}
		}
		// set value for subquery too
		else if(expression.getType().equals("Subquery")) {
			// A subquery has no inline editor, only the button that opens it.
			cardLayout.show(expressionPane, "Subquery");
			currType = expression.getType();
		}
	}

	/**
	 * Send changed event to listener.
	 */
	private void setValueChanged() {
		// fire or notify to parent that value changes
		firePropertyChange(
			LISTENED_PROPERTY, -1, exprIndex);
	}

	// listens to expression's type selection
	ActionListener expressionTypeListener = new ActionListener() {
		// Handles the choice of a kind from the popup menu.
		public void actionPerformed(ActionEvent e) {
			// Choosing the kind already shown does nothing, so the current value survives.
			if(currType != null && e.getActionCommand().equals(currType)) {
				return;
			}
			removeAllListeners();

			if(e.getActionCommand().equals("Field")) {
				// Starts a Field expression on the first combo item. With an empty combo,
				// getItemAt(0) is null and the stored value becomes null.
				expression.setValue(getFieldsComString(fieldsCom.getItemAt(0)),
								e.getActionCommand());
				fieldsCom.requestFocus();
			}
			else if(e.getActionCommand().equals("Expression") ||
							 e.getActionCommand().equals("Value")) {
				expression.setValue("", e.getActionCommand());

				if(e.getActionCommand().equals("Value")) {
					((JComponent)valueEditorPane.getEditor().getEditorComponent()).
				requestFocus();
				}
				else {
					((JComponent)expressionEditorPane.getEditor().
				  getEditorComponent()).requestFocus();
				}
			}
			else if(e.getActionCommand().equals("Variable")) {
				// A variable is stored as an Expression holding the "$()" placeholder, which
				// populateValue routes to the Variable card because it starts with "$(".
				expression.setValue("$()", "Expression");

				((JComponent)variableTF).requestFocus();
			}
			else {
				// Any other command, such as "Subquery", starts over with a new empty UniformSQL.
				expression.setValue(new UniformSQL(), e.getActionCommand());
				subQueryB.requestFocus();
			}
			currType = e.getActionCommand();
			// populateValue then sets currType again from the expression, so the card and currType
			// stay consistent.
			populateValue();
			addAllListeners();
			// Fires only after the listeners are back, so the registered expressionChangedListener
			// receives the event.
			setValueChanged();
		}
	};

	// listens to field selecting from fieldsCom
	ItemListener fieldsComListener = new ItemListener() {
		// Invoked when an item has been selected or deselected by the user.
		// The code written for this method performs the operations
		// that need to occur when an item is selected (or deselected).

		public void itemStateChanged(ItemEvent e) {
			// Runs on both the deselect and the select event of one change. Each run reads the
			// current selection, so both write the same value.
			Object item = fieldsCom.getSelectedItem();

			if(item instanceof XField) {
				XField field = (XField)item;
				String table = field.getTable();

				// The stored string follows the same rule as getFieldsComString. An XField must
				// return a non-null table.
				if(table.length() == 0) {
					String alias = field.getAlias();

					if(alias == null || alias.length() == 0)
						alias = field.getName();

					expression.setValue(alias, "Field");
				}
				else {
					expression.setValue(table + "." + field.getName(),
															"Field");
				}
			}
			else {
				// A non-XField item is stored as the object itself.
				expression.setValue(item, "Field");
			}

			setValueChanged();

			ActionEvent evnt;
			evnt = new ActionEvent(ExpressionEditPane.this,
														 100,
														 "EditorType");
			// Tells the owner that the field changed, using action id 100 and command
			// "EditorType".
			expressionEditorTypeListener.actionPerformed(evnt);
		}
	};

	// listens to sub query button selecting
	private boolean isSubqueryShowed = false;
	/**
	 * Opens the subquery editor on one action and only clears the isSubqueryShowed flag on the
	 * next, so every other action is ignored.
	 */
	ActionListener subQueryBListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if(isSubqueryShowed) {
				isSubqueryShowed = false;
				return;
			}

			isSubqueryShowed = true;
			// Requires a Subquery expression, whose value is a UniformSQL.
			UniformSQL subQuery = (UniformSQL) expression.getValue();
			Object parent = ExpressionEditPane.this;

			// Walks up the Swing parent chain to the nearest SubqueryProperty. If none is found,
			// nothing opens, but the change event still fires.
			while(parent != null) {
				if(parent instanceof SubqueryProperty) {
					((SubqueryProperty)parent).editSubquery(subQuery);
					break;
				}

				parent = ((Component)parent).getParent();
			}

			setValueChanged();
		}
	};

		/**
		 * Example: an XField with empty table and alias and name "amount" gives "amount", while
		 * table "orders" and name "id" gives "orders.id". A null field gives null.
		 */
		private String getFieldsComString(Object field) {
		if(field instanceof XField) {
			XField xfield = (XField)field;
			String table = xfield.getTable();

			if(table.length() == 0) {
				String alias = xfield.getAlias();

				if(alias == null || alias.length() == 0)
					alias = xfield.getName();

				return alias;
			}
			else {
				return table + "." + xfield.getName();
			}
		}
		else {
			return field == null ? null : field.toString();
		}
	}

	/**
	 * Get table name by table alias.
	 * @param tname table alias.
	 */
	private String getTableName(String tname) {
		// Without a UniformSQL, the name is returned as given. Example: "o" matching a select
		// table named "orders" with alias "o" returns "orders". A name with no match comes back
		// unchanged.
		if(!(sql instanceof UniformSQL))
			return tname;

		SelectTable[] stables = ((UniformSQL) sql).getSelectTable();
		for(int i = 0; i < stables.length; i++) {
			if(tname.equals(stables[i].getName().toString()) ||
				tname.equals(stables[i].getAlias())) {
				return stables[i].getName().toString();
			}
		}
		return tname;
	}

	/**
	 * Shared by every editor, so any edit fires expressionChanged.
	 */
	PropertyChangeListener editorChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			setValueChanged();
		}
	};

	/**
	 * Holds one Editor at a time. The editor must be a JPanel, and setEnabled and getValue require
	 * that setEditor was called first.
	 */
	class CustomEditorPane extends JPanel {
		Editor editor;

		public CustomEditorPane() {
			this.setLayout(new BorderLayout());
		}

		public void setEditor(Editor theEditor) {
			editor = theEditor;
			// Removes the previous editor's component before the new one is added and laid out.
			removeAll();
			this.add((JPanel) editor, BorderLayout.CENTER);
			this.validate();
		}

		public Editor getEditor() {
			return editor;
		}
		public void setEnabled(boolean value) {
			super.setEnabled(value);
			editor.setEnabled(value);
		}
		public String getValue() { 
			// An empty NumberEditor is replaced by the default string that
			// AbstractCondition.getValueString gives for the selected field's type.
			if(editor instanceof NumberEditor && editor.getValue().equals("")) {
				Object curval = fieldsCom.getSelectedItem();

				if(curval instanceof XField) {
					String type = ((XField) curval).getType();
					return AbstractCondition.getValueString(null, type).toString();
				}
			}

			return editor.getValue();
		}
		
		public void setValue(String value) {editor.setValue(value);}
	}

	/**
	 * Lets variableTF switch between a text field and a date combo without changing the code that
	 * uses it.
	 */
	static interface VariableEditor {
		public String getValue();
		public void setValue(String value);
		public void addActionListener(ActionListener listener);
		public void addChangeListener(ActionListener listener);
	}

	/**
	 * A 15-column text field. Its change listener runs on every insert, removal or attribute
	 * change in its document.
	 */
	static class DefaultVariableEditor extends JTextField
		implements VariableEditor
	{
		public DefaultVariableEditor() {
			super(15);
			super.setName("variableeditor.textfield");
		}

		public String getValue() {
			return getText();
		}

		public void setValue(String text) {
			setText(text);
		}

		public void addChangeListener(ActionListener listener) {
			getDocument().addDocumentListener(new DocumentAction(listener));
		}
	}

	/**
	 * An editable combo that offers the DATE_ITEMS variables and also accepts typed text. getValue
	 * casts the selected item to String.
	 */
	static class DateVariableEditor extends XComboBox implements VariableEditor {
		public DateVariableEditor() {
			super(DATE_ITEMS);
			setEditable(true);
			super.setName("variableeditor.combo");
		}

		public String getValue() {
			return (String) getSelectedItem();
		}

		public void setValue(String text) {
			setSelectedItem(text);
		}

		public void addChangeListener(ActionListener listener) {
			// Change and action listening are the same here, so the listener runs on combo
			// actions.
			addActionListener(listener);
		}

		public void addActionListener(ActionListener l) {
			// Only the most recently added listener is remembered in the listener field, but each
			// one is still registered with the combo.
			listener = l;
			super.addActionListener(l);
		}

		ActionListener listener;
	}

	/**
	 * Builds one radio item per kind. Labels are localized through Catalog, and the action command
	 * is the raw kind name that expressionTypeListener compares.
	 */
	class ExpressTypeMenuButton extends AbstractMenuButton {
		public ExpressTypeMenuButton(String[] expr) {
			// expr already holds the five defaults from its field initializer, so a null or empty
			// argument keeps them.
			if(expr != null && expr.length > 0) {
				this.expr = expr;
			}
			popupMenu = new JPopupMenu();
			items = new JRadioButtonMenuItem[this.expr.length];
			for(int i = 0; i < this.expr.length; i++) {
				items[i] = new JRadioButtonMenuItem(Catalog.getCatalog().getString(this.expr[i]));
				items[i].setActionCommand(this.expr[i]);
				items[i].addActionListener(expressionTypeListener);
				popupMenu.add(items[i]);
			}
		}

		public ExpressTypeMenuButton() {
			this(null);
		}

		/**
		 * Get popup menu, caller is responsible of displaying the menu.
		 */
		public JPopupMenu getPopupMenu() {
			// Requires an expression. It ticks the item for the current kind and reports an
			// Expression starting with "$(" as Variable.
			for(int i = 0; i < expr.length; i++) {
				String sel = expression.getType();

				if(sel.equals("Expression") &&
					expression.getValue().toString().startsWith("$(")) {
					sel = "Variable";
				}

				items[i].setSelected(expr[i].equals(sel));
			}

			return popupMenu;
		}

		String[] expr = {"Field", "Expression", "Value", "Variable", "Subquery"};
		JPopupMenu popupMenu;
		JRadioButtonMenuItem[] items;
	}

	/**
	 * All three document events call the listener with a null event, so the listeners passed in
	 * must not read the event.
	 */
	static class DocumentAction implements DocumentListener {
		public DocumentAction(ActionListener listener) {
			this.listener = listener;
		}

		public void insertUpdate(DocumentEvent e) {
			listener.actionPerformed(null);
		}

		public void removeUpdate(DocumentEvent e) {
			listener.actionPerformed(null);
		}

		public void changedUpdate(DocumentEvent e) {
			listener.actionPerformed(null);
		}

		ActionListener listener;
	}

	/**
	 * Every edit in the variable editor stores the text with type Expression, whatever the
	 * previous type, and then fires expressionChanged.
	 */
	ActionListener variableListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if(expression != null) {
				expression.setValue(variableTF.getValue(), "Expression");
				currType = VARIABLE;
			}

			setValueChanged();
		}
	};

	/**
	 * Forwards Enter from text editors to the listener set by setActionListener. Without one,
	 * nothing happens.
	 */
	ActionListener actionForwarder = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if(actionListener != null) {
				actionListener.actionPerformed(e);
			}
		}
	};

	// static variables, shared by all subsequent objects.
	static final Font FONT = new Font("Dialog", Font.PLAIN, 9);
	/**
	 * Serves as a card name, a menu command and a currType value.
	 */
	static final String VARIABLE = "Variable";
	static final DateFormat dateFmt = Tool.createDateFormat("{'d' ''yyyy-MM-dd''}");

	private static final String DATE_ITEMS[] = { "$()",
		"$(_BEGINNING_OF_MONTH)", "$(_END_OF_MONTH)",
		"$(_BEGINNING_OF_QUARTER)", "$(_END_OF_QUARTER)",
		"$(_BEGINNING_OF_YEAR)", "$(_END_OF_YEAR)",
		"$(_BEGINNING_OF_WEEK)", "$(_END_OF_WEEK)",
		"$(_TODAY)" };

		/**
		 * The same name is used to register, remove and fire the change listener.
		 */
		private final String LISTENED_PROPERTY = "expressionChanged";
	private int exprIndex = 0;
	private ActionListener expressionEditorTypeListener;
	private String[] expressTypes;
	/**
	 * expressionTypeListener is declared earlier in the class, so it is already set when this
	 * default button's items register it.
	 */
	private ExpressTypeMenuButton expressTypeMenuButton = new ExpressTypeMenuButton();
	private JComboBox fieldsCom;
	private JPanel variablePane = new JPanel();
	/**
	 * Replaced by refreshTypeEditor to suit the selected field's type.
	 */
	private VariableEditor variableTF = new DefaultVariableEditor();
	private CustomEditorPane expressionEditorPane = new CustomEditorPane();
	private CustomEditorPane valueEditorPane = new CustomEditorPane();
	private TextEditor textEditor_value;
	private JButton subQueryB = new JButton(Catalog.getCatalog().getString("Sub Query"));
	private JPanel expressionPane;
	private CardLayout cardLayout = new CardLayout();
	private PropertyChangeListener expressionChangedListener;
	private ActionListener actionListener;
	private XExpression expression;
	/**
	 * Holds the kind of the card shown, which is a stored type name or VARIABLE.
	 */
	private String currType = "FIELD";  // choose expressionEditor, field, value
	/**
	 * Display strings parallel to fieldsCom's items, filled by setItems.
	 */
	private Vector fieldset = new Vector();
	private XDataSource soure;
	private XQuery query;
	private SQLDefinition sql;
	/**
	 * Passed to every editor except BooleanEditor.
	 */
	private boolean browse = true;
}
