/*
 * Offers landscape and portrait choices for a page orientation property, stored as PageFormat's
 * constants.
 */
package fendato.report.design.ide;

import fendato.util.Catalog;

import java.awt.print.PageFormat;

public class OrientationPropertyEditor extends BasePropertyEditor {
    public OrientationPropertyEditor() {
	super(styleNames, styleOptions);
    }

    static String[] styleNames = {
	Catalog.getCatalog().getString("Landscape"),
	Catalog.getCatalog().getString("Portrait")
    };

    /**
     * Kept in the same order as styleNames.
     */
    static Object[] styleOptions = {new Integer(PageFormat.LANDSCAPE),
				    new Integer(PageFormat.PORTRAIT)};
}
