package fendato.report.design.ide;

import fendato.util.Catalog;

/**
 * Property editor for the background layout (tiled or centered).
 *
 */
public class BackgroundLayoutPropertyEditor extends BasePropertyEditor
{
	public BackgroundLayoutPropertyEditor() {
	    super(styleNames, styleOptions);
	}

	static String[] styleNames = {
		Catalog.getCatalog().getString("Tiled"),
		Catalog.getCatalog().getString("Center")
	};
	
	/**
	 * Matched by index with styleNames: 1 is Tiled and 2 is Center.
	 */
	static Object[] styleOptions = {
		new Integer(1), new Integer(2)
	};
}
