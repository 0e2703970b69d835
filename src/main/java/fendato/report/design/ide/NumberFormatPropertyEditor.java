/*
 * Property editor for DecimalFormat values, with a NumberFormatPane as its custom editor. An
 * action in the pane sends its text through setAsText, which builds a DecimalFormat from the
 * pattern and stores it with setValue. setValue writes the pattern back into the pane, and
 * getAsText and the initialization string read it from the stored format.
 */
package fendato.report.design.ide;

import fendato.report.ReportLog;
import fendato.report.design.NumberFormatPane;
import fendato.util.Catalog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.text.DecimalFormat;

public class NumberFormatPropertyEditor extends PropertyEditorSupport {
    public NumberFormatPropertyEditor() {
	super();
	editor.addActionListener(formatListener);
    }

    public void setValue(Object value) {
	DecimalFormat format = null;

	if(value instanceof DecimalFormat)
	    format = (DecimalFormat) value;
	
	// Null or non-DecimalFormat input clears the pane and stores a default DecimalFormat, so the
	// value is not null after this call.
	if(format == null) {
	    editor.setText("");
	    super.setValue(new DecimalFormat());

	    return;
	}
	    
	String head = format.toPattern();
	
        if(head == null) head = "";
        
        editor.setText(head);
        
        // PropertyEditorSupport.setValue stores the value and notifies its listeners.
        super.setValue(value);
    }
    
    public boolean isPaintable() {
	return false;
    }

    public String getJavaInitializationString() {
	DecimalFormat format = (DecimalFormat) this.getValue();

	if (format == null )
	{
            return "new java.text.DecimalFormat()";
        }
        
        return "new java.text.DecimalFormat(\"" + format.toPattern() + "\")";
    }

    public void setAsText(String text) {
        try {
            // Empty text resets the value to a default DecimalFormat. A pattern that DecimalFormat
            // rejects is logged, and the old value is kept.
            if(text != null && !text.equals(""))
                setValue(new DecimalFormat(text));
            else setValue(null);
        }
        catch(Exception ex) {
	    ReportLog.print(ex, ReportLog.GUI_DEBUG);
        }
    }

    public String getAsText() {
        DecimalFormat format = (DecimalFormat) getValue();
    
        if(format == null)
            return "";
    
        return format.toPattern();
    }
  
    public String[] getTags() {
        return null;
    }
  
    public Component getCustomEditor() {
        return editor;
    }
  
    public boolean supportsCustomEditor() {
        return true;
    }

    ActionListener formatListener = new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    setAsText(editor.getText());
	}
    };

    NumberFormatPane editor =
	new NumberFormatPane(Catalog.getCatalog().getString("Format"));
}
