package fendato.report.lens;

/**
 * The text of a heading and its level (1 to 6).
 */
public class DefaultHeadingLens extends DefaultTextLens {
   public DefaultHeadingLens(String text, int level) {
      super(text);
      this.level = level;
   }

   public int getLevel() {
      return level;
   }

   private int level;
}
