package fendato.report.internal;

import fendato.report.Size;

/**
 * The standard paper sizes by name, in inches.
 */
public class PaperSize {
   private static final Object[][] SIZES = {
      {"Letter", new Size(8.5, 11)}, {"Legal", new Size(8.5, 14)},
      {"Executive", new Size(7.25, 10.5)}, {"Tabloid", new Size(11, 17)},
      {"Ledger", new Size(17, 11)}, {"Statement", new Size(5.5, 8.5)},
      {"A3", new Size(11.69, 16.54)}, {"A4", new Size(8.27, 11.69)},
      {"A5", new Size(5.83, 8.27)}, {"B4", new Size(9.84, 13.9)},
      {"B5", new Size(6.93, 9.84)}, {"Folio", new Size(8.5, 13)},
      {"Quarto", new Size(8.47, 10.83)}, {"10x14", new Size(10, 14)},
      {"11x17", new Size(11, 17)}, {"Envelope #10", new Size(4.12, 9.5)},
      {"Envelope DL", new Size(4.33, 8.66)}
   };

   /**
    * The names of the paper sizes.
    */
   public static String[] getList() {
      String[] names = new String[SIZES.length];

      for(int i = 0; i < names.length; i++) {
         names[i] = (String) SIZES[i][0];
      }

      return names;
   }

   /**
    * The size of a paper by name (case ignored), or null.
    */
   public static Size getSize(String name) {
      int idx = getIndex(name);
      return idx < 0 ? null : new Size((Size) SIZES[idx][1]);
   }

   /**
    * The index of the standard paper of a size (either way round), or -1.
    */
   public static int getIndex(Size size) {
      for(int i = 0; size != null && i < SIZES.length; i++) {
         Size s = (Size) SIZES[i][1];

         if(Math.abs(s.width - size.width) < 0.01 && Math.abs(s.height - size.height) < 0.01 ||
            Math.abs(s.width - size.height) < 0.01 && Math.abs(s.height - size.width) < 0.01)
         {
            return i;
         }
      }

      return -1;
   }

   /**
    * The index of a paper in the list, or -1.
    */
   public static int getIndex(String name) {
      for(int i = 0; name != null && i < SIZES.length; i++) {
         if(((String) SIZES[i][0]).equalsIgnoreCase(name.trim())) {
            return i;
         }
      }

      return -1;
   }
}
