package fendato.report.internal.binding;

/**
 * A column of a binding.
 */
public class Field implements java.io.Serializable, Cloneable {
   public Field(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   private String name;
}
