package fendato.report.lens;

/**
 * Heading numbers as roman numerals, the heading's own level only.
 */
public class SingleRomanHeadingFormat extends RomanHeadingFormat {
   public String getSeparator() {
      return "";
   }
}
