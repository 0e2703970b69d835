package fendato.report.design.script;

/**
 * Editor of a table of contents style.
 */
public class JSTOCEditor extends JSChoiceEditor {
   public JSTOCEditor() {
      super("TOC", new String[] {"Default", "Classic", "Formal", "Simple"},
         new String[] {"TOC.DEFAULT", "TOC.CLASSIC", "TOC.FORMAL", "TOC.SIMPLE"});
   }
}
