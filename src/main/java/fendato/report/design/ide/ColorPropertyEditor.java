/*
 * Edits a java.awt.Color through a color combo box. setValue pushes the color into the combo, and
 * picking a color in the combo stores it and fires a property change. paintValue draws the color
 * as a swatch.
 */
package fendato.report.design.ide;

import fendato.widget.ColorComboBox;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

/**
 * Custom Property Editor for Java Beans properties that are instances of
 * java.awt.Color.
 *
 */
public class ColorPropertyEditor extends BaseCustomPropertyEditor
{
	public ColorPropertyEditor() {
		super();

		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		add(cBox);

		cBox.addActionListener(this);
	}

	public void actionPerformed(ActionEvent evt) {
		color = cBox.getSelectedColor();
		firePropertyChange();
	}

	/**
	 * A non-Color argument, null included, keeps the previous color, but that color is still
	 * reselected in the combo.
	 */
	public void setValue(Object obj) {
		if(obj instanceof Color) {
			color = (Color) obj;
		}
		cBox.setSelectedColor(color);
	}

	public Object getValue() {
		return color;
	}

	public boolean isPaintable() {
		return true;
	}

	public void paintValue(Graphics g, Rectangle box) {
		int x = box.x + 1;
		int y = box.y + 1;
		// The swatch is square when the box is wider than it is tall. A box 20 high and 100 wide
		// gives a 17 by 17 swatch one pixel in from the corner.
		int w = Math.min(box.height - 3, box.width - 3);
		int h = box.height - 3;
		// With no color, the swatch is a light gray square crossed by both diagonals.
		if(color == null) {
			g.setColor(new Color(220, 220, 220));
			g.fillRect(x, y, w, h);
			g.setColor(Color.gray);
			g.drawLine(x, y, x + w, y + h);
			g.drawLine(x, y + h, x + w, y);
		}
		else {
			g.setColor(color);
			g.fillRect(x, y, w, h);
		}
	}

	public String getJavaInitializationString() {
		return "new java.awt.Color(0, 0, 0)";
	}

	// values
	private Color color;

	// components
	private ColorComboBox cBox = new ColorComboBox();
}
