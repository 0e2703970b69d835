package fendato.report.lens;

/**
 * Heading numbers as arabic numbers, the heading's own level only (3).
 */
public class SingleDefaultHeadingFormat extends DefaultHeadingFormat {
   public String getSeparator() {
      return "";
   }
}
