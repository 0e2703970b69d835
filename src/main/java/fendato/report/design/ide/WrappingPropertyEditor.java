/*
 * Property editor for text wrapping: five localized labels, from no wrapping through left, right,
 * both and top-bottom, are matched by index to the StyleConstants wrap values in styleOptions and
 * handed to the base editor. Both arrays must keep the same length and order so each label selects
 * its own constant.
 */
package fendato.report.design.ide;

import fendato.report.StyleConstants;
import fendato.util.Catalog;

public class WrappingPropertyEditor extends BasePropertyEditor {
    public WrappingPropertyEditor() {
        super(styleNames, styleOptions);
    }

    static String[] styleNames =
    new String[] { Catalog.getCatalog().getString("No Wrapping"), Catalog.getCatalog().getString("Wrapping Left"),
                   Catalog.getCatalog().getString("Wrapping Right"), Catalog.getCatalog().getString("Wrapping Both"),
                   Catalog.getCatalog().getString("Wrapping Top Bottom") };
    static Object[] styleOptions =
    new Object[] { new Integer(StyleConstants.WRAP_NONE),
                   new Integer(StyleConstants.WRAP_LEFT),
                   new Integer(StyleConstants.WRAP_RIGHT),
                   new Integer(StyleConstants.WRAP_BOTH),
                   new Integer(StyleConstants.WRAP_TOP_BOTTOM) };
}
