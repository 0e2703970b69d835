/*
 * Edits a java.awt.Insets through an EditorDialog: its X and Y fields hold left and right, and its
 * top and bottom fields hold those sides. Typing rebuilds the insets and fires a change once all
 * four fields pass isPositiveNumber. setValue fills the fields with the listener detached.
 */
package fendato.report.design.ide;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class InsetsPropertyEditor extends BaseCustomPropertyEditor {
    public InsetsPropertyEditor() {
	super();
	setLayout(new BorderLayout(0, 0));
	add(ed, BorderLayout.CENTER);
	ed.addTextListener(textListener);
    }

    public void setValue(Object val) {
        // An equal value is skipped, and a non-Insets value is ignored without firing. Null clears
        // the value but leaves the fields as they were, then fires.
        if(ins != val && (ins == null || val == null || !ins.equals(val))) {
	    if(val != null && !(val instanceof Insets))
		return;

	    ins = (Insets)val;

	    if (ins != null)
	    {
		// With the listener detached, each field update cannot trigger a rebuild from a
		// half-filled set of fields.
		ed.removeTextListener(textListener);
		ed.setX(String.valueOf(ins.left));
		ed.setY(String.valueOf(ins.right));
		ed.setTop(String.valueOf(ins.top));
		ed.setBottom(String.valueOf(ins.bottom));
		ed.addTextListener(textListener);
	    }

	    firePropertyChange();
        }
    }

    public Object getValue() {
	// If any field is empty or fails to parse, the value becomes null.
	if(ed.getX(true) == null || ed.getY(true) == null
	   || ed.getTop() == null || ed.getBottom() == null) {
	    ins = null;

	    return ins;
	}

        int left = ed.getX(true).intValue();
	int right = ed.getY(true).intValue();
        int top = ed.getTop();
	int bottom = ed.getBottom();
        // Insets takes top, left, bottom, right, so left 2, right 3, top 1 and bottom 4 become
        // Insets(1,2,4,3).
        ins = new Insets(top, left, bottom, right);

	return ins;
    }

    public String getJavaInitializationString() {
	if(ins == null)
	    return "new java.awt.Insets(0,0,0,0)";

	return "new java.awt.Insets(" + ins.top + "," + ins.left + "," +
	    ins.bottom + "," + ins.right + ")";
    }

    public boolean isPaintable() {
	return true;
    }
    
    public void paintValue(Graphics g, Rectangle bounds) {
	FontMetrics fm = g.getFontMetrics();
	String label = "";

	if(ins != null)
	    label = "{" + ins.top + ", " + ins.left + ", " + ins.bottom + ", " + ins.right + "}";

	g.drawString(label, bounds.x + (bounds.width-fm.stringWidth(label))/2,
		     bounds.y + (bounds.height-fm.getHeight())/2 +
		     fm.getAscent());
    }


    TextListener textListener = new TextListener() {
	public void textValueChanged(TextEvent te) {
	    // If a field fails the check, or reading the fields throws, ins keeps its previous value
	    // and nothing fires.
	    try
	    {
		if (!isPositiveNumber(ed.getX(true)))
		    return;
		if (!isPositiveNumber(ed.getY(true)))
		    return;
		if (!isPositiveNumber(ed.getTop()))
		    return;
		if (!isPositiveNumber(ed.getBottom()))
		    return;

		int left = ed.getX(true).intValue();
		int right = ed.getY(true).intValue();
		int top = ed.getTop();
		int bottom = ed.getBottom();
		ins = new Insets(top, left, bottom, right);
		
		firePropertyChange();
	    }
	    catch(Exception e) {
	    }
	}
    };

    private Insets ins = null;
    private EditorDialog ed = new EditorDialog();
}
