package fendato.report.lens;

/**
 * Heading numbers as lower case letters, all levels joined with dots (a.b.c; z is followed by
 * aa).
 */
public class LowerLetterHeadingFormat extends DefaultHeadingFormat {
   public String format(int n) {
      StringBuilder buf = new StringBuilder();

      for(; n > 0; n = (n - 1) / 26) {
         buf.insert(0, (char) ('a' + (n - 1) % 26));
      }

      return buf.toString();
   }
}
