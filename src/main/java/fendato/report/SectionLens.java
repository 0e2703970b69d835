package fendato.report;

/**
 * The structure of a section: its content is either the bands (SectionBand[]) or a nested
 * section lens.
 */
public class SectionLens implements java.io.Serializable, Cloneable {
   public SectionLens(Object content) {
      this.content = content;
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

   private Object content;
}
