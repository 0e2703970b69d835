/*
 * Property page for editing a text field report element in the designer. The constructor shows the
 * optional and warning controls and adds a TextField tab with the columns, max length and default
 * text fields. setElement copies the element's values into the controls. populateElement validates
 * the input and writes it back. It returns false, without setting this class's values, when a
 * check fails.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.internal.TextFieldElementDef;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.NumField;

import javax.help.CSH;
import javax.swing.JTextField;

class TextFieldProperty extends FieldProperty {

    public TextFieldProperty(DesignView designView) {
        super(designView, Catalog.getCatalog().getString("TextField"));

	optionalCB.setVisible(true);
	warningLabel.setVisible(true);
	warningTF.setVisible(true);
	useDefaultCB.setVisible(true);

	pane.add(Catalog.getCatalog().getString("TextField"), new Object[][] {
	{Catalog.getCatalog().getString("Columns") + ":", colsTF},
	{Catalog.getCatalog().getString("Max Length") + ":", maxTF},
	{Catalog.getCatalog().getString("Default") + ":", defTF},
	});

	if(Designer.getCSHelpListener()!=null) {
	    CSH.setHelpIDString(defTF,"popup.textfield.default");
	    CSH.setHelpIDString(colsTF,"popup.textfield.cols");
	    CSH.setHelpIDString(maxTF,"popup.textfield.max");
	}
    }

    public void setElement(ReportElement elem) {
        super.setElement(elem);

        this.elem = (TextFieldElementDef) elem;

	optionalCB.setSelected(this.elem.isOptional());
	// The default-warning box is usable only when the element is not optional.
	useDefaultCB.setEnabled(!optionalCB.isSelected());

	useDefaultCB.setSelected(this.elem.isWarningDefault());
	// The custom warning text can be edited only when the default warning is available but not
	// chosen.
	warningLabel.setEnabled(useDefaultCB.isEnabled() &&
				!useDefaultCB.isSelected());
	warningTF.setEnabled(useDefaultCB.isEnabled() &&
			     !useDefaultCB.isSelected());
	String wmsg = this.elem.getWarningMessage();
	warningTF.setText(wmsg == null ? "" : wmsg);

        defTF.setText(this.elem.getText());
        colsTF.setValue(this.elem.getCols());
        maxTF.setValue(this.elem.getMaxLength());
    }

    public boolean populateElement() {
        if(!super.populateElement())
            return false;

        // An empty or non-numeric entry gives a null intObject and is rejected. Columns must be at
        // least 1, while max length below accepts 0.
        if(colsTF.intObject() == null || colsTF.intValue() <= 0) {
			// The same message is shown for both the columns and the max length errors.
			GuiTool.showMessageDialog(this,msg1);
	    colsTF.requestFocus();
	    return false;
        }
        if(maxTF.intObject() == null || maxTF.intValue() < 0) {
			GuiTool.showMessageDialog(this,msg1);
            maxTF.requestFocus();
            return false;
        }

		String tempMsg = Catalog.getCatalog()
				.getString("designer.optionalElemProp.invalidChar");

		String msg = warningTF.getText().trim();

		// Warning messages containing a single or double quote are refused.
		if(msg != null && (msg.indexOf("\"") >= 0 || msg.indexOf("'") >= 0)){
			GuiTool.showMessageDialog(this, tempMsg);
			warningTF.requestFocus();
			return false;
		}

        // Values are written only after every check has passed, so a failed check leaves these
        // fields untouched.
        elem.setCols(colsTF.intValue());
        elem.setMaxLength(maxTF.intValue());
        elem.setText(defTF.getText());
        elem.setOptional(optionalCB.isSelected());
        // Saves true only when the box is both enabled and selected. A box that is selected but
        // disabled saves false.
        elem.setWarningDefault(useDefaultCB.isEnabled() &&
			       useDefaultCB.isSelected());
	elem.setWarningMessage(msg);

	return true;
    }

    final String msg1 = Catalog.getCatalog().
						getString("designer." +
								  "textFieldProp.positiveColNumber");

    private TextFieldElementDef elem;
    private JTextField defTF = new JTextField2(15);
    private NumField colsTF = new NumField(3, true);
    private NumField maxTF = new NumField(3, true);
}
