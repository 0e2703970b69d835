package fendato.uql.util;

/**
 * A member of a cube level: the level and its value.
 */
public class LevelValue implements java.io.Serializable {
   public LevelValue(String level, Object value) {
      this.level = level;
      this.value = value;
   }

   public String getLevel() {
      return level;
   }

   public Object getValue() {
      return value;
   }

   public String toString() {
      return String.valueOf(value);
   }

   private String level;
   private Object value;
}
