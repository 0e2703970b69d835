/*
 * Offers each pairing of a horizontal and a vertical alignment as a choice whose script text ORs
 * the two matching StyleConstants flags.
 */
package fendato.report.design.script;

/**
 * Editor of an alignment: a horizontal and a vertical alignment constant joined.
 */
public class JSAlignmentEditor extends JSChoiceEditor {
   public JSAlignmentEditor() {
      super("Alignment", names(), values());
   }

   private static String[] names() {
      String[] res = new String[H.length * V.length];

      for(int i = 0; i < res.length; i++) {
         // Index i takes H[i / V.length] and V[i % V.length], so with three of each, i = 5 gives
         // "Center Bottom"; values() walks the same order, so names and values pair by index.
         res[i] = H[i / V.length] + " " + V[i % V.length];
      }

      return res;
   }

   private static String[] values() {
      String[] res = new String[H.length * V.length];

      for(int i = 0; i < res.length; i++) {
         res[i] = "StyleConstants.H_" + H[i / V.length].toUpperCase() +
            " | StyleConstants.V_" + V[i % V.length].toUpperCase();
      }

      return res;
   }

   private static final String[] H = {"Left", "Center", "Right"};
   private static final String[] V = {"Top", "Center", "Bottom"};
}
