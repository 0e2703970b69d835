/*
 * Property editor for vertical alignment: four localized labels, top, center, bottom and baseline,
 * are matched by index to the StyleConstants values in styleOptions and passed to the base editor.
 * Each label must stay at the same index as its constant, or a choice would set the wrong
 * alignment.
 */
package fendato.report.design.ide;

import fendato.report.StyleConstants;
import fendato.util.Catalog;

public class VerticalAlignmentPropertyEditor extends BasePropertyEditor 
{
    public VerticalAlignmentPropertyEditor() {
	super(styleNames, styleOptions);
    }

    static String[] styleNames =
	new String[] {Catalog.getCatalog().getString("Vertical top"), 
                      Catalog.getCatalog().getString("Vertical center"), 
                      Catalog.getCatalog().getString("Vertical bottom"),
                      Catalog.getCatalog().getString("Vertical baseline")};
    static Object[] styleOptions =
    new Object[] {new Integer(StyleConstants.V_TOP),
                  new Integer(StyleConstants.V_CENTER),
                  new Integer(StyleConstants.V_BOTTOM),
                  new Integer(StyleConstants.V_BASELINE)};
}
