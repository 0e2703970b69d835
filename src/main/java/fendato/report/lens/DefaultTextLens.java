/*
 * Holds one text string, read by getText and replaced by setText; a null text is stored and
 * returned as given.
 */
package fendato.report.lens;

import fendato.report.TextLens;

/**
 * A text lens holding a text.
 */
public class DefaultTextLens implements TextLens, java.io.Serializable {
   public DefaultTextLens(String text) {
      this.text = text;
   }

   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
   }

   private String text;
}
