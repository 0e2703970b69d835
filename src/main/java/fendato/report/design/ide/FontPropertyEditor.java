/*
 * Edits a java.awt.Font through a FontCanvas. setValue hands the font to the canvas, and an action
 * from the canvas reads the chosen font back and fires a property change. paintValue draws the
 * font's StyleFont text in that font, centred in a sunken box.
 */
package fendato.report.design.ide;

import fendato.report.StyleFont;
import fendato.report.design.FontCanvas;
import fendato.report.internal.Common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

/**
 * Property editor for java.awt.Font values.
 */
public class FontPropertyEditor extends BaseCustomPropertyEditor
{
	public FontPropertyEditor() {
		super();

		setLayout(new BorderLayout(0, 0));
		add(fontCanvas, BorderLayout.CENTER);

		fontCanvas.addActionListener(this);
	}

	public void actionPerformed(ActionEvent evt) {
		font = fontCanvas.getDisplayFont();
		firePropertyChange();
	}

	/**
	 * A non-Font argument keeps the previous font. The canvas is updated only while a font is
	 * held, so null never reaches it.
	 */
	public void setValue(Object obj) {
		if(obj instanceof Font) {
			font = (Font) obj;
		}

		if(font != null) {
			fontCanvas.setDisplayFont(font);
		}
	}

	public Object getValue() {
		return font;
	}

	public boolean isPaintable() {
		return true;
	}

	public void paintValue(Graphics g, Rectangle box) {
		g.setColor(getBackground());
		g.fillRect(box.x, box.y, box.width-1, box.height-1);

		g.draw3DRect(box.x, box.y, box.width-1, box.height-1, false);

		// With no font, the sunken empty box is still drawn.
		if(font == null) {
			return;
		}

		// Centring uses Common's width and height for this font, and the free space is halved in
		// float. For a 100-wide box and a 40-wide label, the text starts 30 from the left.
		FontMetrics fm = getFontMetrics(font);
		String label = StyleFont.toString(font);

		g.setColor(getForeground());
		g.setFont(font);
		Common.drawString(g, label,
			box.x + (box.width - Common.stringWidth(label, font))/2f,
			box.y + (box.height - Common.getHeight(font, fm))/2f + fm.getAscent());
	}

	public String getJavaInitializationString()	{
		return "new java.awt.Font(\"SansSerif\", Font.PLAIN, 10)";
	}

	// values
	private Font font;

	// components
	private FontCanvas fontCanvas = new FontCanvas();
}
