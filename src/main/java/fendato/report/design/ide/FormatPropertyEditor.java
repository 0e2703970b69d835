/*
 * Edits a java.text.Format property through an embedded FormatsPane. A selection in the pane fires
 * a property change. getValue asks the pane to update, then builds a Format from the pane's type
 * and spec through TableFormat. setValue loads an existing Format back into the pane. The text
 * label, the painted cell and the generated Java source all read the same pane state.
 */
package fendato.report.design.ide;

import fendato.report.design.FormatsPane;
import fendato.report.internal.table.TableFormat;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.util.Locale;

public class FormatPropertyEditor extends BaseCustomPropertyEditor {
    public FormatPropertyEditor() {
	super();
	setLayout(new BorderLayout(2, 2));
	add(pane, BorderLayout.NORTH);
	pane.addActionListener(selectListener);
    }

    public String getAsText() {
	String str;
	
	// The spec wins over the type, so a pane holding both shows the spec, and a pane with nothing
	// selected shows (none).
	if(!pane.isFormatSelected()) {
	    str = "(none)";
	}
	else if(pane.getFormatSpec() != null) {
	    str = pane.getFormatSpec();
	}
	else {
	    str = pane.getFormatType();
	}

	// A null type with no spec gives an empty string rather than null.
	return (str == null) ? "" : str;
    }

    public void setValue(Object value) {
	Format format = null;
	
	if(value instanceof Format)
	    format = (Format) value;
	
	pane.populate(format);
    }

    public Object getValue() {
	pane.update();

	// Any failure while building the format makes the value null instead of throwing.
	try {
	    return TableFormat.getFormat(pane.getFormatType(),
					 pane.getFormatSpec(),
					 Locale.getDefault());
	}
	catch(Exception ex) {
	    return null;
	}
    }

    public boolean isPaintable() {
	return true;
    }
    
    public void paintValue(Graphics g, Rectangle bounds) {
	FontMetrics fm = g.getFontMetrics();
	String label = getAsText();

	// Centres the label: with width 100, text width 40, height 20, font height 12 and ascent 10,
	// the text is drawn at x+30, y+14.
	g.drawString(label, bounds.x + (bounds.width-fm.stringWidth(label))/2,
		     bounds.y + (bounds.height-fm.getHeight())/2 +
		     fm.getAscent());
    }

    public String getJavaInitializationString() {
	// getValue refreshes the pane first, so the type and spec read below are current.
	if(getValue() == null)
	    return "null";

	return "fendato.report.internal.table.TableFormat.getFormat(" +
	    quote(pane.getFormatType()) + ", " + quote(pane.getFormatSpec()) +
	    ", java.util.Locale.getDefault())";
    }

    private static String quote(String s) {
	if(s == null)
	    return "null";

	StringBuffer buf = new StringBuffer("\"");
	for(int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if(c == '\\' || c == '"')
		buf.append('\\').append(c);
	    else if(c < 0x20 || c > 0x7e)
		buf.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
	    else
		buf.append(c);
	}
	return buf.append('"').toString();
    }

    ActionListener selectListener = new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	    firePropertyChange();
	}
    };
    
    private FormatsPane pane = new FormatsPane();
}
