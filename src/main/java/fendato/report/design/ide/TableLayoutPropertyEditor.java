/*
 * Property editor offering five table layout choices: each localized label in styleNames pairs by
 * position with the Integer code at the same index in styleOptions, 0 through 4, and both arrays
 * go to the base editor, so they must stay the same length and order.
 */
package fendato.report.design.ide;

import fendato.util.Catalog;

public class TableLayoutPropertyEditor extends BasePropertyEditor 
{
    public TableLayoutPropertyEditor() {
	super(styleNames, styleOptions);
    }

    static String[] styleNames =
    new String[] { Catalog.getCatalog().getString("Table Fit Content"), Catalog.getCatalog().getString("Fit Page"),
                   Catalog.getCatalog().getString("Equal Width"), Catalog.getCatalog().getString("Fit Content One per Page"),
                   Catalog.getCatalog().getString("Fit Content and Page") };
    static Object[] styleOptions =
    new Object[] { new Integer(0),
                   new Integer(1),
                   new Integer(2),
                   new Integer(3),
                   new Integer(4)};
}
