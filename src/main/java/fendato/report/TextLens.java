package fendato.report;

/**
 * The text an element shows.
 */
public interface TextLens {
   public String getText();
}
