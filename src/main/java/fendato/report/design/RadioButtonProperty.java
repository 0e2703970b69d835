/*
 * Adds a radio button page to the field property pane. It loads an element's label, group and
 * selected state into its controls and writes them back after validation.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.internal.RadioButtonElementDef;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.JTextField2;

import javax.help.CSH;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * RadioButtonProperty is a property pane for radio button elements.
 */
class RadioButtonProperty extends FieldProperty {
	public RadioButtonProperty(DesignView view) {
		super(view, Catalog.getCatalog().getString("RadioButton"));

		pane.add(Catalog.getCatalog().getString("RadioButton"),
			new Object[][]{
				{Catalog.getCatalog().getString("Label") + ":", labelTF, stateRB},
				{Catalog.getCatalog().getString("Group") + ":", groupTF},
		});

		// Help IDs are attached only when a context-help listener is installed.
		if(Designer.getCSHelpListener() != null) {
			CSH.setHelpIDString(labelTF, "popup.radio.label");
			CSH.setHelpIDString(groupTF, "popup.radio.group");
			CSH.setHelpIDString(stateRB, "popup.radio.state");
		}
	}

	public void setElement(ReportElement elem) {
		super.setElement(elem);
		// The element must be a RadioButtonElementDef, or the cast throws.
		this.elem = (RadioButtonElementDef) elem;
		labelTF.setText(this.elem.getText());
		groupTF.setText(this.elem.getGroup());
		stateRB.setSelected(this.elem.isSelected());
	}

	public boolean populateElement() {
		if(!super.populateElement()) {
			return false;
		}

		// The base checks run first; an invalid group name moves focus to the group field and
		// returns false before any value is written.
		if(!Tool.isValidIdentifier(groupTF.getText(), this, true)) {
			groupTF.requestFocus();
			return false;
		}

		elem.setText(labelTF.getText());
		elem.setGroup(groupTF.getText());
		elem.setSelected(stateRB.isSelected());
		return true;
	}

	private JTextField labelTF = new JTextField2(20);
	private JTextField groupTF = new JTextField2(20);
	private JRadioButton stateRB = new JRadioButton(
		Catalog.getCatalog().getString("Selected"));
	private RadioButtonElementDef elem;
}
