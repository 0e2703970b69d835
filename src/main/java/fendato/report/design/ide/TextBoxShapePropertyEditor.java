/*
 * Property editor for text box shape, pairing two localized labels by position with the Integer
 * codes 1 and 2.
 */
package fendato.report.design.ide;

import fendato.util.Catalog;

public class TextBoxShapePropertyEditor extends BasePropertyEditor {
    public TextBoxShapePropertyEditor() {
	super(styleNames, styleOptions);
    }

    static String[] styleNames = 
	new String[] {Catalog.getCatalog().getString("Box Rectangle"), Catalog.getCatalog().getString("Box Rounded Rectangle")};
    static Object[] styleOptions = 
        new Object[] {new Integer(1), new Integer(2)};
}
