/*
 * Offers a fixed set of integer point styles in a combo box and draws each entry as a marker
 * instead of text. One renderer component is reused for every cell: each call records the style
 * and selection flag, and paint draws from them.
 */
package fendato.report.design;

import fendato.report.internal.Common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * PointCombo a combo for selecting a point.
 */
public class PointCombo extends JComboBox {
	/**
	 * Constructor.
	 */
	public PointCombo() {
		super(point_styles);

		setRenderer(new PointRenderer());
		setLightWeightPopupEnabled(false);
	}

	/**
	 * Get the selected point style.
	 */
	public int getSelectedPointStyle() {
		// Returns 0 when nothing is selected, the same value as the first entry, which draws no
		// marker.
		Object obj = getSelectedItem();
		
		if(obj == null) {
			return 0;
		}
		
		return ((Integer) obj).intValue();
	}

	/**
	 * Set the selected point style.
	 */
	public void setSelectedPointStyle(int point) {
		// Matching uses Integer equality, and in a non-editable combo a value that is not in
		// point_styles leaves the current selection unchanged.
		setSelectedItem(new Integer(point));
	}

	class PointRenderer extends Component implements ListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object val,
													  int idx, boolean sel,
													  boolean foc)
		{
			// A null cell value is treated as style 0.
			this.style = val == null ? 0 : ((Integer) val).intValue();
			this.sel = sel;
			return this;
		}

		public void paint(Graphics g) {
			Dimension size = getSize();
			
			g.setColor(Color.black);

			// Style 0 draws no marker, so only the selection box can appear.
			if(style > 0) {
				Common.drawPoint(g, 6, (size.height - 4) / 2, 8, style, false);
			}

			if(sel) {
				g.drawRect(0, 0, size.width - 1, size.height - 1);
			}
		}

		public Dimension getPreferredSize() {
			return new Dimension(20, 16);
		}

		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		int style;
		boolean sel;
	}

	static Integer[] point_styles = new Integer[] { new Integer(0),
		new Integer(900),
		new Integer(903),
		new Integer(901),
		new Integer(902),
		new Integer(904),
		new Integer(905),
		new Integer(906),
		new Integer(907),
		new Integer(908),
		new Integer(909),
		new Integer(910) };
}
