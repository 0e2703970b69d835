package fendato.uql.viewsheet;

/**
 * A level of a drill box: its name and the list of its values.
 */
public class DrillLevel implements java.io.Serializable {
   public DrillLevel(String name, SelectionList list) {
      this.name = name;
      this.list = list == null ? new SelectionList() : list;
   }

   public String getName() {
      return name;
   }

   public SelectionList getSelectionList() {
      return list;
   }

   private String name;
   private SelectionList list;
}
