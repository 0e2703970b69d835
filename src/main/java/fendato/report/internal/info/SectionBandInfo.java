package fendato.report.internal.info;

/**
 * The names of the bands of a section: a band after the first of its kind is named by a code
 * ("a" for the second, "b" for the third, ... "aa" after "z").
 */
public class SectionBandInfo {
   /**
    * The code of a band by its index among the bands of its kind (1 for the second band).
    */
   public static String getBandCode(int idx) {
      StringBuilder buf = new StringBuilder();

      for(int n = idx; n > 0; n = (n - 1) / 26) {
         buf.insert(0, (char) ('a' + (n - 1) % 26));
      }

      return buf.toString();
   }
}
