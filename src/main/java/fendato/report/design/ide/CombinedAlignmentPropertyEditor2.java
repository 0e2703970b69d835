/*
 * Offers twelve named alignment choices: left, center and right, each paired with top, center,
 * bottom and baseline. BasePropertyEditor matches the names to the values by index.
 */
package fendato.report.design.ide;

import fendato.util.Catalog;

/**
 * Property editor for combined horizontal and vertical alignment,
 * without currency alignment.
 *
 */
public class CombinedAlignmentPropertyEditor2 extends BasePropertyEditor
{
	public CombinedAlignmentPropertyEditor2() {
	    super(styleNames, styleOptions);
	}

	static String[] styleNames = {
		Catalog.getCatalog().getString("Left Top"),
		Catalog.getCatalog().getString("Left Center"),
		Catalog.getCatalog().getString("Left Bottom"),
		Catalog.getCatalog().getString("Left Baseline"),
		Catalog.getCatalog().getString("Center Top"),
		Catalog.getCatalog().getString("Center Center"),
		Catalog.getCatalog().getString("Center Bottom"),
		Catalog.getCatalog().getString("Center Baseline"),
		Catalog.getCatalog().getString("Right Top"),
		Catalog.getCatalog().getString("Right Center"),
		Catalog.getCatalog().getString("Right Bottom"),
		Catalog.getCatalog().getString("Right Baseline"),
	};
	
	/**
	 * These are the first twelve values of CombinedAlignmentPropertyEditor's list, in the same
	 * order. A value both editors accept therefore shows the same name in either.
	 */
	static Object[] styleOptions = {
		new Integer(9), new Integer(17), new Integer(33), new Integer(65),
		new Integer(10), new Integer(18), new Integer(34), new Integer(66),
		new Integer(12), new Integer(20), new Integer(36), new Integer(68)};
}
