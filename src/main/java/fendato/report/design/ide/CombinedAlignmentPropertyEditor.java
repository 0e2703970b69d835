/*
 * Offers sixteen alignment choices: each horizontal placement (left, center, right, currency)
 * paired with each vertical one (top, center, bottom, baseline). The static arrays are passed to
 * BasePropertyEditor, which matches names to values by index.
 */
package fendato.report.design.ide;

import fendato.util.Catalog;

/**
 * Property editor for combined horizontal and vertical alignment,
 * including currency alignment.
 *
 */
public class CombinedAlignmentPropertyEditor extends BasePropertyEditor
{
	public CombinedAlignmentPropertyEditor() {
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
		Catalog.getCatalog().getString("Currency Top"),
		Catalog.getCatalog().getString("Currency Center"),
		Catalog.getCatalog().getString("Currency Bottom"),
		Catalog.getCatalog().getString("Currency Baseline"),
	};
	
	/**
	 * Each integer pairs with the name at the same index, so the first is shown as "Left Top".
	 * Reordering either array alone would change the name that a stored value displays.
	 */
	static Object[] styleOptions = {
		new Integer(9), new Integer(17), new Integer(33), new Integer(65),
		new Integer(10), new Integer(18), new Integer(34), new Integer(66),
		new Integer(12), new Integer(20), new Integer(36), new Integer(68),
		new Integer(136), new Integer(144), new Integer(160), 
		new Integer(192)};
}
