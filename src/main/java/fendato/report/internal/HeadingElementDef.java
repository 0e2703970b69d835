/*
 * Keeps the heading level in the integer attribute "level", which reads as 1 when unset. The level
 * and lens constructors first set the text, either "heading" or the lens's text, and then the
 * level.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A heading: a text of a level (1 to 6), listed in the table of contents.
 */
public class HeadingElementDef extends TextElementDef {
   public HeadingElementDef() {
   }

   public HeadingElementDef(ReportSheet report, String text) {
      super(report, text);
   }

   public HeadingElementDef(ReportSheet report, int level) {
      this(report, "heading");
      setLevel(level);
   }

   public HeadingElementDef(ReportSheet report, fendato.report.lens.DefaultHeadingLens lens) {
      this(report, lens.getText());
      setLevel(lens.getLevel());
   }

   public int getLevel() {
      return getInt("level", 1);
   }

   public void setLevel(int val) {
      setAttr("level", Integer.valueOf(val));
   }
}
