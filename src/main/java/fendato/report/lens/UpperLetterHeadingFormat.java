package fendato.report.lens;

/**
 * Heading numbers as upper case letters, all levels joined with dots (A.B.C).
 */
public class UpperLetterHeadingFormat extends LowerLetterHeadingFormat {
   public String format(int n) {
      return super.format(n).toUpperCase();
   }
}
