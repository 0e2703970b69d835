/*
 * Collects the int constants shared by report styles, grouped as alignment flags, line styles,
 * page orientations, wrapping modes, a border value and paper codes. Groups reuse the same small
 * numbers, so an int means nothing without knowing which setting it is passed to; for example 1 is
 * H_LEFT, PORTRAIT, WRAP_LEFT and PAPER_LETTER alike.
 */
package fendato.report;

/**
 * Constants of the report styles: alignments, line styles, wrapping, page orientation.
 */
public interface StyleConstants {
   /**
    * The alignments from H_LEFT to FILL are each a distinct power of two, so a horizontal and a
    * vertical choice combine with bitwise OR: H_CENTER | V_CENTER is 18, and NONE, being zero,
    * sets no bit.
    */
   public static final int NONE = 0;
   public static final int H_LEFT = 1;
   public static final int H_CENTER = 2;
   public static final int H_RIGHT = 4;
   public static final int V_TOP = 8;
   public static final int V_CENTER = 16;
   public static final int V_BOTTOM = 32;
   public static final int V_BASELINE = 64;
   /**
    * H_CURRENCY and FILL take bits above every vertical alignment, so testing a combined value
    * with & against any one of these constants isolates it.
    */
   public static final int H_CURRENCY = 128;
   public static final int FILL = 256;

   /**
    * Unlike the alignments, line style codes are not single bits, so OR-ing two of them loses
    * both: THIN_LINE | MEDIUM_LINE gives 12291, which is THICK_LINE.
    */
   public static final int THIN_LINE = 4097;
   public static final int MEDIUM_LINE = 8194;
   public static final int THICK_LINE = 12291;
   public static final int DOT_LINE = 4113;
   public static final int DASH_LINE = 4145;
   public static final int MEDIUM_DASH = 8241;
   public static final int LARGE_DASH = 12353;
   /**
    * Built as sums: DOUBLE_LINE is the literal 12291 plus 0x20, giving 12323, and THIN_THIN_LINE
    * is 0x1003 plus 0x40, giving 4163; editing THICK_LINE leaves DOUBLE_LINE unchanged, since the
    * literal is repeated rather than referenced.
    */
   public static final int DOUBLE_LINE = 12291 + 0x20;
   public static final int THIN_THIN_LINE = 0x1003 + 0x40;

   /**
    * Orientation values start at 1, so 0 is neither of them.
    */
   public static final int PORTRAIT = 1;
   public static final int LANDSCAPE = 2;

   public static final int WRAP_NONE = 0;
   public static final int WRAP_LEFT = 1;
   public static final int WRAP_RIGHT = 2;
   /**
    * WRAP_BOTH equals WRAP_LEFT | WRAP_RIGHT (1 | 2 = 3), so & tests against WRAP_LEFT and
    * WRAP_RIGHT both hold for it, while WRAP_TOP_BOTTOM sits alone on bit 256.
    */
   public static final int WRAP_BOTH = 3;
   public static final int WRAP_TOP_BOTTOM = 256;

   /**
    * NO_BORDER shares the value 0 with NONE and WRAP_NONE.
    */
   public static final int NO_BORDER = 0;

   // Paper sizes, numbered as the printer drivers' paper codes (1 to 47, then 50 to 68).
   public static final int PAPER_LETTER = 1;
   /**
    * Each paper code is a fixed int, so renumbering one changes what an already stored value
    * means.
    */
   public static final int PAPER_LETTERSMALL = 2;
   public static final int PAPER_TABLOID = 3;
   public static final int PAPER_LEDGER = 4;
   public static final int PAPER_LEGAL = 5;
   public static final int PAPER_STATEMENT = 6;
   public static final int PAPER_EXECUTIVE = 7;
   public static final int PAPER_A3 = 8;
   public static final int PAPER_A4 = 9;
   public static final int PAPER_A4SMALL = 10;
   public static final int PAPER_A5 = 11;
   public static final int PAPER_B4 = 12;
   public static final int PAPER_B5 = 13;
   public static final int PAPER_FOLIO = 14;
   public static final int PAPER_QUARTO = 15;
   public static final int PAPER_10X14 = 16;
   public static final int PAPER_11X17 = 17;
   public static final int PAPER_NOTE = 18;
   public static final int PAPER_ENV_9 = 19;
   public static final int PAPER_ENV_10 = 20;
   public static final int PAPER_ENV_11 = 21;
   public static final int PAPER_ENV_12 = 22;
   public static final int PAPER_ENV_14 = 23;
   public static final int PAPER_CSHEET = 24;
   public static final int PAPER_DSHEET = 25;
   public static final int PAPER_ESHEET = 26;
   public static final int PAPER_ENV_DL = 27;
   public static final int PAPER_ENV_C5 = 28;
   public static final int PAPER_ENV_C3 = 29;
   public static final int PAPER_ENV_C4 = 30;
   public static final int PAPER_ENV_C6 = 31;
   public static final int PAPER_ENV_C65 = 32;
   public static final int PAPER_ENV_B4 = 33;
   public static final int PAPER_ENV_B5 = 34;
   public static final int PAPER_ENV_B6 = 35;
   public static final int PAPER_ENV_ITALY = 36;
   public static final int PAPER_ENV_MONARCH = 37;
   public static final int PAPER_ENV_PERSONAL = 38;
   public static final int PAPER_FANFOLD_US = 39;
   public static final int PAPER_FANFOLD_STD_GERMAN = 40;
   public static final int PAPER_FANFOLD_LGL_GERMAN = 41;
   public static final int PAPER_ISO_B4 = 42;
   public static final int PAPER_JAPANESE_POSTCARD = 43;
   public static final int PAPER_9X11 = 44;
   public static final int PAPER_10X11 = 45;
   public static final int PAPER_15X11 = 46;
   public static final int PAPER_ENV_INVITE = 47;
   public static final int PAPER_LETTER_EXTRA = 50;
   public static final int PAPER_LEGAL_EXTRA = 51;
   public static final int PAPER_TABLOID_EXTRA = 52;
   public static final int PAPER_A4_EXTRA = 53;
   public static final int PAPER_LETTER_TRANSVERSE = 54;
   public static final int PAPER_A4_TRANSVERSE = 55;
   public static final int PAPER_LETTER_EXTRA_TRANSVERSE = 56;
   public static final int PAPER_A_PLUS = 57;
   public static final int PAPER_B_PLUS = 58;
   public static final int PAPER_LETTER_PLUS = 59;
   public static final int PAPER_A4_PLUS = 60;
   public static final int PAPER_A5_TRANSVERSE = 61;
   public static final int PAPER_B5_TRANSVERSE = 62;
   public static final int PAPER_A3_EXTRA = 63;
   public static final int PAPER_A5_EXTRA = 64;
   public static final int PAPER_B5_EXTRA = 65;
   /**
    * PAPER_A2 comes after the transverse and extra sizes, so the codes are not ordered by paper
    * size.
    */
   public static final int PAPER_A2 = 66;
   public static final int PAPER_A3_TRANSVERSE = 67;
   public static final int PAPER_A3_EXTRA_TRANSVERSE = 68;
}
