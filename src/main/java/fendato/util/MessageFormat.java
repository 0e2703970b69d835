/*
 * Adapts java.text.MessageFormat to a single-value format: a lone value fills {0} when formatting,
 * and parsing gives back the first parsed value.
 */
package fendato.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * A format that puts a value into a message pattern, e.g. "Total: {0}".
 */
public class MessageFormat extends Format {
   public MessageFormat(String pattern) {
      this.fmt = new java.text.MessageFormat(pattern);
   }

   public String toPattern() {
      return fmt.toPattern();
   }

   public StringBuffer format(Object obj, StringBuffer buf, FieldPosition pos) {
      // An Object[] is passed as the whole argument list; any other value, null too, is wrapped as
      // argument zero.
      return fmt.format(obj instanceof Object[] ? obj : new Object[] {obj}, buf, pos);
   }

   public Object parseObject(String str, ParsePosition pos) {
      Object[] vals = fmt.parse(str, pos);
      // A failed parse, or one with no arguments, yields null.
      return vals == null || vals.length == 0 ? null : vals[0];
   }

   private java.text.MessageFormat fmt;
}
