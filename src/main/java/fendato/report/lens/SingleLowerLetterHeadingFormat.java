package fendato.report.lens;

/**
 * Heading numbers as lower case letters, the heading's own level only.
 */
public class SingleLowerLetterHeadingFormat extends LowerLetterHeadingFormat {
   public String getSeparator() {
      return "";
   }
}
