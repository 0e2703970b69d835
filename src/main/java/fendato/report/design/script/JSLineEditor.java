/*
 * Offers the line styles as choices, each yielding its StyleConstants name as script text.
 */
package fendato.report.design.script;

/**
 * Editor of a line style.
 */
public class JSLineEditor extends JSChoiceEditor {
   public JSLineEditor() {
      // Names and values pair by index, so Dot yields StyleConstants.DOT_LINE.
      super("Line Style",
         new String[] {"None", "Thin", "Medium", "Thick", "Dot", "Dash"},
         new String[] {"StyleConstants.NO_BORDER", "StyleConstants.THIN_LINE",
            "StyleConstants.MEDIUM_LINE", "StyleConstants.THICK_LINE",
            "StyleConstants.DOT_LINE", "StyleConstants.DASH_LINE"});
   }
}
