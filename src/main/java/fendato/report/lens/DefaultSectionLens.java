package fendato.report.lens;

import fendato.report.SectionBand;
import fendato.report.SectionLens;

/**
 * A section structure made in the designer: header bands, the content (bands or a nested
 * section for a group) and footer bands, each of which can be changed.
 */
public class DefaultSectionLens extends SectionLens {
   public DefaultSectionLens(SectionBand[] header, Object content, SectionBand[] footer) {
      super(header, content, footer);
   }

   /**
    * A section of one header band, one content band (or none) and one footer band.
    */
   public DefaultSectionLens(SectionBand header, SectionBand content, SectionBand footer) {
      this(header == null ? new SectionBand[0] : new SectionBand[] {header},
           content == null ? null : new SectionBand[] {content},
           footer == null ? new SectionBand[0] : new SectionBand[] {footer});
   }

   public void setSectionContent(SectionBand[] bands) {
      super.setSectionContent(bands);
   }

   public void setSectionContent(SectionLens lens) {
      super.setSectionContent(lens);
   }
}
