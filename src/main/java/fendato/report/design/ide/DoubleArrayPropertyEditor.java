/*
 * Edits a double[] property through a DoubleListDialog. setValue loads the array into the list.
 * Each add or remove in the dialog copies the list back into the array and fires a property
 * change. paintValue draws the values inside braces.
 */
package fendato.report.design.ide;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

/**
 * Property editor for arrays of double values.
 *
 */
public class DoubleArrayPropertyEditor extends BaseCustomPropertyEditor
{
	public DoubleArrayPropertyEditor() {
		super();

		setLayout(new BorderLayout(0, 0));
		add(pane, BorderLayout.CENTER);
		pane.addActionListener(this);
	}

	public void actionPerformed(ActionEvent evt) {
		array = pane.getDoubles();
		firePropertyChange();
	}

	public void setValue(Object obj) {
		// Null becomes an empty array, and a Double[] is unboxed element by element. Any other
		// type keeps the previous array, which is loaded into the list again and still fires a
		// change.
		if(obj == null) {
			array = new double[0];
		}
		else if(obj instanceof double[]) {
			array = (double[]) obj;
		}
		else if(obj instanceof Double[]) {
			Double[] ds = (Double[]) obj;
			array = new double[ds.length];

			for(int i = 0; i < ds.length; i++) {
				array[i] = ds[i].doubleValue();
			}
		}

		pane.setDoubles(array);
		firePropertyChange();
	}

	public Object getValue() {
		return array;
	}

	public boolean isPaintable()
	{
		return true;
	}

	public void paintValue(Graphics g, Rectangle box)
	{
		FontMetrics fm = g.getFontMetrics();
		String label = "{";

		// The array {1.5, 2.0} is drawn as "{1.5,2.0}", and a null or empty array as "{}". The
		// label is centred horizontally in the box.
		if(array != null && array.length != 0) {
			for(int i = 0; i < array.length; i++) {
				label += "" + array[i];

				if(i != array.length - 1) {
					label += ",";
				}
			}
		}

		label += "}";

		g.drawString(label, box.x + (box.width - fm.stringWidth(label))/2,
			box.y + (box.height-fm.getHeight())/2 + fm.getAscent());
	}

	// values
	private double[] array;
	// components
	private DoubleListDialog pane = new DoubleListDialog();
}
