/*
 * Offers No Break and Breakable choices for a painter layout property, stored as 0 and 1.
 */
package fendato.report.design.ide;

import fendato.util.Catalog;

public class PainterLayoutPropertyEditor extends BasePropertyEditor {
    public PainterLayoutPropertyEditor() {
	super(styleNames, styleOptions);
    }

    static String[] styleNames = {
	Catalog.getCatalog().getString("No Break"),
	Catalog.getCatalog().getString("Breakable")
    };

    /**
     * Kept in the same order as styleNames.
     */
    static Object[] styleOptions = {new Integer(0),
				    new Integer(1)};
}
