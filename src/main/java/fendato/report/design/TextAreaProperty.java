/*
 * Builds and drives the designer property pane for a text area element: the constructor shows the
 * optional and warning controls inherited from FieldProperty and adds a tab with rows, columns and
 * a scrolling default-text box. setElement copies a TextAreaElementDef into the controls and must
 * come before populateElement, which validates the inputs and writes them back into the element
 * setElement stored.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.internal.TextAreaElementDef;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.util.gui.NumFieldValidator;

import java.awt.Dimension;

import javax.help.CSH;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * TextAreaProperty defines the property pane for a text area element.
 */
class TextAreaProperty extends FieldProperty {
	/**
	 * Create a text area property pane.
	 */
	public TextAreaProperty(DesignView view) {
		super(view, Catalog.getCatalog().getString("TextArea"));

		optionalCB.setVisible(true);
		warningLabel.setVisible(true);
		warningTF.setVisible(true);
		useDefaultCB.setVisible(true);
    
    // The default-text area scrolls inside a fixed 250x65 area.
    JScrollPane pane = new JScrollPane(defTF);
    pane.setPreferredSize(new Dimension(250,65));
		
    this.pane.add(Catalog.getCatalog().getString("TextArea"), new Object[][] {
				{Catalog.getCatalog().getString("Rows") + ":", rowsTF,
				 Catalog.getCatalog().getString("Columns") + ":", colsTF},
				{Catalog.getCatalog().getString("Default") + ":", pane}
		});

		if(Designer.getCSHelpListener() != null) {
			CSH.setHelpIDString(defTF, "popup.textarea.default");
			CSH.setHelpIDString(rowsTF, "popup.textarea.rows");
			CSH.setHelpIDString(colsTF, "popup.textarea.cols");
		}

		// Rows and columns share one PositiveValidator, so both report the same catalog message
		// when a value fails.
		rowsTF.setValidator(rowcolValidator);
		colsTF.setValidator(rowcolValidator);
	}
	
	@Override
	protected boolean isSupportSubmitOnChange() {
		return false;
	}
	
	@Override
	public void setElement(ReportElement element) {
		super.setElement(element);
		elem = (TextAreaElementDef) element;
		
		optionalCB.setSelected(elem.isOptional());

		// An optional element cannot use the default warning, so the checkbox is disabled; the
		// warning text is editable only when the default is available but not chosen.
		useDefaultCB.setEnabled(!optionalCB.isSelected());
		useDefaultCB.setSelected(elem.isWarningDefault());

		warningLabel.setEnabled(useDefaultCB.isEnabled() && !useDefaultCB.isSelected());
		warningTF.setEnabled(useDefaultCB.isEnabled() && !useDefaultCB.isSelected());
		String warningMessage = elem.getWarningMessage();
		warningTF.setText(warningMessage == null ? "" : warningMessage);
		
		defTF.setText(elem.getText());
		colsTF.setValue(elem.getCols());
		rowsTF.setValue(elem.getRows());
	}

	@Override
	public boolean populateElement() {
		// Base-class checks run first; if they fail, nothing below is written into elem.
		if(!super.populateElement()) {
			return false;
		}

		if(!rowsTF.validateData()) {
			GuiTool.showMessageDialog(this, rowsTF.getValidationMessage());
			rowsTF.requestFocus();
			return false;
		}

		if(!colsTF.validateData()) {
			GuiTool.showMessageDialog(this, colsTF.getValidationMessage());
			colsTF.requestFocus();
			return false;
		}

		String string = Catalog.getCatalog().getString("designer.optionalElemProp.invalidChar");
		String s = warningTF.getText().trim();
		
		// A warning message containing either a double or a single quote is refused with the
		// invalidChar message, and focus returns to it.
		if(s != null && (s.indexOf("\"") >= 0 || s.indexOf("\'") >= 0)) {
			GuiTool.showMessageDialog(this, string);
			warningTF.requestFocus();
			return false;
		}
		
		elem.setCols(colsTF.intValue());
		elem.setRows(rowsTF.intValue());
		elem.setText(defTF.getText());
		elem.setOptional(optionalCB.isSelected());
		// When the checkbox is disabled because the element is optional, false is stored even if
		// it still shows as selected.
		elem.setWarningDefault(useDefaultCB.isEnabled() && useDefaultCB.isSelected());
		elem.setWarningMessage(s);
		
		return true;
	}

	private NumFieldValidator rowcolValidator = new NumField.PositiveValidator(
		Catalog.getCatalog().getString("designer.textarea.rowcol")
	);
	private TextAreaElementDef elem;
	private JTextArea defTF = new JTextArea(3, 30);
	private NumField rowsTF = new NumField(3, true);
	private NumField colsTF = new NumField(3, true);
}
