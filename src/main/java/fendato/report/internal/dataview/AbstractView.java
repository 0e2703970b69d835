package fendato.report.internal.dataview;

/**
 * A named part of a data view (the view itself, its column, summary, aggregate and condition
 * views), with a description.
 */
public abstract class AbstractView implements java.io.Serializable, Cloneable {
   public AbstractView(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return desc;
   }

   public void setDescription(String desc) {
      this.desc = desc;
   }

   public String toString() {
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

   private String name;
   private String desc = "";
}
