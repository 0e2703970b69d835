/*
 * Holds a Character: the first character of any other input's text, so the number 42 becomes '4'.
 */
package fendato.uql.schema;

/**
 * A value node of the char type.
 */
public class CharacterValue extends XValueNode {
   public CharacterValue() {
      this("value");
   }

   public CharacterValue(String name) {
      super(name, XSchema.CHAR);
   }

   public char charValue() {
      Object val = getValue();
      // A null value gives a space.
      return val instanceof Character ? (Character) val : ' ';
   }

   protected Object parseValue(String text) {
      // Empty text gives null; "abc" gives 'a'.
      return text.length() == 0 ? null : text.charAt(0);
   }

   protected Object convert(Object val) {
      return val instanceof Character ? val : parseValue(val.toString());
   }
}
