/*
 * Offers left, centre and right alignment choices, stored as the matching StyleConstants H_
 * values.
 */
package fendato.report.design.ide;

import fendato.report.StyleConstants;
import fendato.util.Catalog;

public class HorizontalAlignmentPropertyEditor extends BasePropertyEditor {
    public HorizontalAlignmentPropertyEditor() {
	super(styleNames, styleOptions);
    }

    /**
     * These labels are looked up once, when the class is loaded.
     */
    static String[] styleNames = {
	Catalog.getCatalog().getString("Left"),
	Catalog.getCatalog().getString("Center"),
	Catalog.getCatalog().getString("Right")};

    /**
     * Kept in the same order as styleNames.
     */
    static Object[] styleOptions = {new Integer(StyleConstants.H_LEFT),
				    new Integer(StyleConstants.H_CENTER),
				    new Integer(StyleConstants.H_RIGHT)};
}
