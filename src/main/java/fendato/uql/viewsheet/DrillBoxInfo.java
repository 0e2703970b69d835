package fendato.uql.viewsheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The levels of a drill box, from the top level down.
 */
public class DrillBoxInfo implements java.io.Serializable {
   public void addDrillLevel(DrillLevel level) {
      levels.add(level);
   }

   public int getDrillLevelCount() {
      return levels.size();
   }

   public DrillLevel[] getDrillLevels() {
      return levels.toArray(new DrillLevel[0]);
   }

   private List<DrillLevel> levels = new ArrayList<>();
}
