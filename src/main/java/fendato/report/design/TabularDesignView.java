package fendato.report.design;

import java.awt.Rectangle;

/**
 * An interface to specify that selected cell can be obtained from
 * the view.
 */
public interface TabularDesignView {
	/**
	 * The selected cell region, given as a Rectangle.
	 */
	public Rectangle getSelectedCells();
}
