/*
 * Formats heading numbers as roman numerals by greedy subtraction.
 */
package fendato.report.lens;

/**
 * Heading numbers as roman numerals, all levels joined with dots (I.II.III).
 */
public class RomanHeadingFormat extends DefaultHeadingFormat {
   public String format(int n) {
      int[] vals = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
      String[] syms = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
      StringBuilder buf = new StringBuilder();

      // For 14, X takes 10 and leaves 4, then IV. A zero or negative n gives an empty string.
      for(int i = 0; i < vals.length && n > 0; i++) {
         while(n >= vals[i]) {
            buf.append(syms[i]);
            n -= vals[i];
         }
      }

      return buf.toString();
   }
}
