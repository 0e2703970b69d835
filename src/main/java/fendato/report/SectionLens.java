package fendato.report;

/**
 * The structure of a section: its header bands, its content (the bands, SectionBand[], or a
 * nested section lens) and its footer bands.
 */
public class SectionLens implements java.io.Serializable, Cloneable {
   public SectionLens(Object content) {
      this(new SectionBand[] {new SectionBand()}, content,
         new SectionBand[] {new SectionBand()});
   }

   public SectionLens(SectionBand[] header, Object content, SectionBand[] footer) {
      this.header = header;
      this.content = content;
      this.footer = footer;
   }

   public SectionBand[] getSectionHeader() {
      return header;
   }

   public void setSectionHeader(SectionBand[] header) {
      this.header = header;
   }

   public SectionBand[] getSectionFooter() {
      return footer;
   }

   public void setSectionFooter(SectionBand[] footer) {
      this.footer = footer;
   }

   /**
    * Get the content: a SectionBand[] or a nested SectionLens.
    */
   public Object getSectionContent() {
      return content;
   }

   public void setSectionContent(Object content) {
      this.content = content;
   }

   private SectionBand[] header;
   private Object content;
   private SectionBand[] footer;
}
