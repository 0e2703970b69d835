package fendato.report.lens;

import fendato.report.HeadingFormat;

/**
 * Heading numbers as arabic numbers, all levels joined with dots (1.2.3).
 */
public class DefaultHeadingFormat implements HeadingFormat {
   public String format(int n) {
      return Integer.toString(n);
   }

   public String getSeparator() {
      return ".";
   }
}
