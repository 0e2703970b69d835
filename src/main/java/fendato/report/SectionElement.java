package fendato.report;

/**
 * A section: a group of bands (header, content, footer) repeated over the data.
 */
public interface SectionElement extends ReportElement {
   /**
    * Get the structure of the section.
    */
   public SectionLens getSection();

   /**
    * The data the section is repeated over, or null.
    */
   public TableLens getTable();
}
