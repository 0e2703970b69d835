package fendato.report.style;

/**
 * A table style: how a table's rows, columns, headers and borders look, by its name.
 */
public class TableStyle implements java.io.Serializable, Cloneable {
   public TableStyle() {
   }

   public TableStyle(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   private String name;
}
