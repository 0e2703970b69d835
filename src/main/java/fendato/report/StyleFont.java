package fendato.report;

import java.awt.Font;
import java.util.Map;

/**
 * A font with the report's extra styles (underline, strikethrough), written as
 * "Name-STYLE-size" (e.g. "Serif-BOLD-12", "Dialog-PLAIN-10").
 */
public class StyleFont extends Font {
   public static final int UNDERLINE = 0x10;
   public static final int STRIKETHROUGH = 0x20;

   public StyleFont(String name, int style, int size) {
      super(name, style & (BOLD | ITALIC), size);
      this.xstyle = style;
   }

   /**
    * A font with the line styles of its underline and strikethrough.
    */
   public StyleFont(String name, int style, int size, int underline, int strikeline) {
      this(name, style, size);
      this.underline = underline;
      this.strikeline = strikeline;
   }

   public StyleFont(Map attrs) {
      super(attrs);
   }

   /**
    * The line style of the underline.
    */
   public int getUnderlineStyle() {
      return underline;
   }

   /**
    * The line style of the strikethrough.
    */
   public int getStrikelineStyle() {
      return strikeline;
   }

   /**
    * The style with the extra styles.
    */
   public int getStyle() {
      return xstyle == 0 ? super.getStyle() : xstyle;
   }

   /**
    * Write a font as "Name-STYLE-size".
    */
   public static String toString(Font font) {
      int style = font.getStyle();
      StringBuilder buf = new StringBuilder();

      if((style & BOLD) != 0) {
         buf.append("BOLD");
      }

      if((style & ITALIC) != 0) {
         buf.append("ITALIC");
      }

      if((style & UNDERLINE) != 0) {
         buf.append("UNDERLINE");
      }

      if((style & STRIKETHROUGH) != 0) {
         buf.append("STRIKETHROUGH");
      }

      return font.getName() + "-" + (buf.length() == 0 ? "PLAIN" : buf.toString()) + "-" +
         font.getSize();
   }

   /**
    * Read a font written by toString.
    */
   public static Font decode(String str) {
      String[] parts = str.split("-");

      if(parts.length < 3) {
         return Font.decode(str);
      }

      String name = parts[0];

      for(int i = 1; i < parts.length - 2; i++) {
         name += "-" + parts[i];
      }

      String st = parts[parts.length - 2].toUpperCase();
      int style = (st.contains("BOLD") ? BOLD : 0) | (st.contains("ITALIC") ? ITALIC : 0) |
         (st.contains("UNDERLINE") ? UNDERLINE : 0) |
         (st.contains("STRIKETHROUGH") ? STRIKETHROUGH : 0);
      int size;

      try {
         size = Integer.parseInt(parts[parts.length - 1].trim());
      }
      catch(NumberFormatException ex) {
         size = 10;
      }

      return (style & (UNDERLINE | STRIKETHROUGH)) != 0 ? new StyleFont(name, style, size) :
         new Font(name, style, size);
   }

   private int xstyle;
   private int underline = StyleConstants.THIN_LINE;
   private int strikeline = StyleConstants.THIN_LINE;
}
