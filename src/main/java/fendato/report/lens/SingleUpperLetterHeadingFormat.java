package fendato.report.lens;

/**
 * Heading numbers as upper case letters, the heading's own level only.
 */
public class SingleUpperLetterHeadingFormat extends UpperLetterHeadingFormat {
   public String getSeparator() {
      return "";
   }
}
