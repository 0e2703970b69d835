package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.TOC;

/**
 * A table of contents: lists the report's headings in the style of its TOC.
 */
public class TOCElementDef extends BaseElement {
   public TOCElementDef() {
   }

   public TOCElementDef(ReportSheet report) {
      this(report, (TOC) TOC.DEFAULT.clone());
   }

   public TOCElementDef(ReportSheet report, TOC toc) {
      super(report);
      setTOC(toc);
   }

   public TOC getTOC() {
      TOC toc = (TOC) getAttr("toc");
      return toc == null ? TOC.DEFAULT : toc;
   }

   public void setTOC(TOC toc) {
      setAttr("toc", toc);
   }
}
