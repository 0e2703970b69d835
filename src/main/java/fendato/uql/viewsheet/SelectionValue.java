package fendato.uql.viewsheet;

/**
 * A value of a selection list: its label and its state (STATE_SELECTED when chosen).
 */
public class SelectionValue implements java.io.Serializable {
   public static final int STATE_SELECTED = 1;

   public SelectionValue(String label, int state) {
      this.label = label;
      this.state = state;
   }

   public String getLabel() {
      return label;
   }

   public int getState() {
      return state;
   }

   private String label;
   private int state;
}
