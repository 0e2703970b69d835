package fendato.report;

/**
 * Constants of the report styles: alignments, line styles, wrapping, page orientation.
 */
public interface StyleConstants {
   public static final int NONE = 0;
   public static final int H_LEFT = 1;
   public static final int H_CENTER = 2;
   public static final int H_RIGHT = 4;
   public static final int H_CURRENCY = 8;
   public static final int V_TOP = 16;
   public static final int V_CENTER = 32;
   public static final int V_BOTTOM = 64;
   public static final int V_BASELINE = 128;
   public static final int FILL = 256;

   public static final int THIN_LINE = 4097;
   public static final int MEDIUM_LINE = 8194;
   public static final int THICK_LINE = 12291;
   public static final int DOT_LINE = 4113;
   public static final int DASH_LINE = 4145;
   public static final int MEDIUM_DASH = 8241;
   public static final int LARGE_DASH = 12353;
   public static final int DOUBLE_LINE = 12291 + 0x20;
   public static final int THIN_THIN_LINE = 0x1003 + 0x40;

   public static final int PORTRAIT = 1;
   public static final int LANDSCAPE = 2;

   public static final int WRAP_NONE = 0;
   public static final int WRAP_LEFT = 1;
   public static final int WRAP_RIGHT = 2;
   public static final int WRAP_BOTH = 3;
   public static final int WRAP_TOP_BOTTOM = 4;
}
