package fendato.report;

import java.awt.Font;

/**
 * A font with the report's extra styles: underline (0x10) and strikethrough (0x20) with the
 * line styles they are drawn in. getStyle() gives the whole style, the Font the plain, bold and
 * italic part.
 */
public class StyleFont extends Font {
   public static final int UNDERLINE = 0x10;
   public static final int STRIKETHROUGH = 0x20;

   public StyleFont(String name, int style, int size) {
      this(name, style, size, StyleConstants.THIN_LINE, StyleConstants.THIN_LINE);
   }

   public StyleFont(String name, int style, int size, int underline, int strikeline) {
      super(name, style & (BOLD | ITALIC), size);
      this.fullStyle = style;
      this.underline = underline;
      this.strikeline = strikeline;
   }

   public int getStyle() {
      return fullStyle;
   }

   public int getUnderlineStyle() {
      return underline;
   }

   public int getStrikelineStyle() {
      return strikeline;
   }

   /**
    * The text form of a font, e.g. "Serif-BOLDITALIC-12", as Font.decode reads it back.
    */
   public static String toString(Font font) {
      String style = font.isBold() ? (font.isItalic() ? "BOLDITALIC" : "BOLD") :
         font.isItalic() ? "ITALIC" : "PLAIN";
      return font.getName() + "-" + style + "-" + font.getSize();
   }

   public boolean equals(Object obj) {
      return super.equals(obj) && (!(obj instanceof StyleFont) ||
         ((StyleFont) obj).fullStyle == fullStyle && ((StyleFont) obj).underline == underline &&
         ((StyleFont) obj).strikeline == strikeline);
   }

   public int hashCode() {
      return super.hashCode() ^ fullStyle;
   }

   private int fullStyle;
   private int underline;
   private int strikeline;
}
