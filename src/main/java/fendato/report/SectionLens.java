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

   /**
    * Visit the bands of the section: its header, its content (entering nested sections) and its
    * footer.
    */
   public void visit(Visitor visitor) {
      visitBands(getSectionHeader(), visitor, "header");

      if(getSectionContent() instanceof SectionLens) {
         ((SectionLens) getSectionContent()).visit(visitor);
      }
      else if(getSectionContent() instanceof SectionBand[]) {
         visitBands((SectionBand[]) getSectionContent(), visitor, "content");
      }

      visitBands(getSectionFooter(), visitor, "footer");
   }

   private static void visitBands(SectionBand[] bands, Visitor visitor, Object info) {
      for(int i = 0; bands != null && i < bands.length; i++) {
         visitor.visit(bands[i], info);
      }
   }

   /**
    * Visits the bands of a section.
    */
   public static interface Visitor {
      /**
       * @param info where the band lies ("header", "content" or "footer").
       */
      public void visit(SectionBand band, Object info);
   }
}
