package fendato.report;

/**
 * The style of a table of contents, by name: one of the presets below. A TOC element keeps a
 * clone of the preset it shows.
 */
public class TOC implements Cloneable, java.io.Serializable {
   public static final TOC DEFAULT = new TOC("Default");
   public static final TOC CLASSIC = new TOC("Classic");
   public static final TOC FORMAL = new TOC("Formal");
   public static final TOC SIMPLE = new TOC("Simple");

   public TOC(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public boolean equals(Object obj) {
      return obj instanceof TOC && name.equals(((TOC) obj).name);
   }

   public int hashCode() {
      return name.hashCode();
   }

   public String toString() {
      return name;
   }

   private String name;
}
