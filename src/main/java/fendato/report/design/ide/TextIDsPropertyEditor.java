/*
 * Property editor wrapping a TextIDsDialog: setElement tells the dialog which element it edits,
 * setValue pushes a String array of text IDs into it, and when the dialog's OK fires,
 * actionPerformed reads the edited array back and fires a property change. getAsText shows the
 * array as a brace list with N/A for null slots.
 */
package fendato.report.design.ide;

import fendato.report.ReportElement;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

/**
 * This is the property editor for the text IDs.
 *
 */
public class TextIDsPropertyEditor extends BaseCustomPropertyEditor
{ 
    public TextIDsPropertyEditor() {
        super();
	setLayout(new BorderLayout(0, 0));
        add(ed, BorderLayout.CENTER);
	ed.addActionListener(this);
    }

    // change listener - called when the dialog is ok'ed
    public void actionPerformed(ActionEvent evt) {
	ids = ed.getTextIDs();
        firePropertyChange();
    }

    public void setValue(Object val) {
	if(val instanceof String[]) {
	    ids = (String[]) val;
	}

	// A value that is not a String array leaves ids unchanged, and the held ids are pushed to the
	// dialog again.
	if(ids != null) {
	    ed.setTextIDs(ids);
	}
    }

    public void setElement(ReportElement elem) {
	ed.setReportElement(elem);
    }

    public Object getValue() {
        return ids;
    }

    public String getJavaInitializationString() {
	return "";
    }

    public String getAsText() {
	StringBuffer buffer = new StringBuffer("{");

	for(int i = 0; i < ids.length; i++) {
	    if(i > 0) {
		buffer.append(", ");
	    }

	    buffer.append(ids[i] == null ? "N/A" : ids[i]);
	}

	buffer.append("}");
	return buffer.toString();
    }

    private String[] ids;
    private TextIDsDialog ed = new TextIDsDialog();
}
