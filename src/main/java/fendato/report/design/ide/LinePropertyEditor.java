/*
 * Edits an integer line style through a LineCombo. Picking a style in the combo stores it and
 * fires a change, and setValue pushes a value into the combo. The cell painter shows a text label
 * for null, for zero and for two particular style codes; any other positive style is drawn as a
 * sample line through Common.
 */
package fendato.report.design.ide;

import fendato.report.design.LineCombo;
import fendato.report.internal.Common;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

public class LinePropertyEditor extends BaseCustomPropertyEditor {
    public LinePropertyEditor() {
	super();
        setLayout(new BorderLayout(0, 0));
	add(lineCombo, BorderLayout.CENTER);
	lineCombo.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // Boxes the style the combo currently shows, so getValue returns the last one picked.
        line = new Integer(lineCombo.getSelectedLineStyle());
	firePropertyChange();
    }

    public void setValue(Object val) {
	// A value that is not an Integer throws ClassCastException here.
	line = (Integer)val;
	lineCombo.setSelectedLineStyle(line);
    }

    public Object getValue() {
        return line;
    }

    public boolean isPaintable() {
	return true;
    }

    public void paintValue(Graphics g, Rectangle bounds) {
	Font font = new Font("Serif", Font.PLAIN, 10);
	g.setColor(Color.black);
	g.setFont(font);
	FontMetrics fm = g.getFontMetrics();

	if(line == null) {
	    g.drawString(Catalog.getCatalog().getString("(none)"), 4,
		     (bounds.height - fm.getHeight()) / 2 + fm.getAscent());
	    return;
	}

	// A negative style matches no branch below and paints nothing.
	int s = line.intValue();

	// thin thin line style
	if(s == 528384)
	{
	    String str = Catalog.getCatalog().getString("(thin thin line)");

	    g.drawString(str, 4,
		    (bounds.height - fm.getHeight()) / 2 + fm.getAscent());
	}
	// ultra thin line style
	else if(s == 266240)
	{
	    String str = Catalog.getCatalog().getString(
	    	"(ultra thin line)");

	    g.drawString(str, 4,
		    (bounds.height - fm.getHeight()) / 2 + fm.getAscent());
	}
	else if (s == 0)
	{
	    String str = Catalog.getCatalog().getString("(none)");

	    g.drawString(str, 4,
		    (bounds.height - fm.getHeight()) / 2 + fm.getAscent());
	}
	else if (s > 0)
	{
	    // Centres the sample vertically by the style's line width and leaves a 4-pixel margin on
	    // each side, so a 100-wide cell gets a 92-pixel line starting at 4.
	    Common.drawHLine(g, 
			     (bounds.height - Common.getLineWidth(s))/2F,
			     4f, bounds.width - 8, s, 0, 0);
	}
    }

    public String getJavaInitializationString() {
	if(line == null) {
	    // A null style is written as the NO_BORDER constant.
	    return "new Integer(StyleConstants.NO_BORDER)";
	}

	return "new Integer(" + line.intValue() + ")";
    }

    private LineCombo lineCombo = new LineCombo(2);
    private Integer line;
}
