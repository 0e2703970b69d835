/*
 * Keeps a column's drill paths in order; clone and copyDrillPaths clone each path, so the copies
 * can be edited without touching the source.
 */
package fendato.uql;

import java.io.Serializable;
import java.util.*;

/**
 * The drill paths of a column.
 */
public class XDrillInfo implements Cloneable, Serializable {
   public void addDrillPath(DrillPath path) {
      paths.add(path);
   }

   /**
    * A snapshot of the list, so paths added or cleared during enumeration don't affect it.
    */
   public Enumeration<DrillPath> getDrillPaths() {
      return Collections.enumeration(new ArrayList<>(paths));
   }

   public int getDrillPathCount() {
      return paths.size();
   }

   public void clear() {
      paths.clear();
   }

   public boolean isEmpty() {
      return paths.isEmpty();
   }

   /**
    * Replace the paths by copies of the info's paths.
    */
   public void copyDrillPaths(XDrillInfo info) {
      paths.clear();

      for(DrillPath path : info.paths) {
         paths.add((DrillPath) path.clone());
      }
   }

   public Object clone() {
      XDrillInfo info = new XDrillInfo();
      info.copyDrillPaths(this);
      return info;
   }

   public boolean equals(Object obj) {
      // Compares path by path with DrillPath.equals, so the same paths in another order are not
      // equal.
      return obj instanceof XDrillInfo && paths.equals(((XDrillInfo) obj).paths);
   }

   public int hashCode() {
      return paths.hashCode();
   }

   /**
    * The names of the paths, as the editors show them.
    */
   public String toString() {
      StringBuilder buf = new StringBuilder();

      for(DrillPath path : paths) {
         // Puts the separator only between names, e.g. paths a and b give "a, b"; an empty list
         // gives an empty string.
         buf.append(buf.length() == 0 ? "" : ", ").append(path);
      }

      return buf.toString();
   }

   private List<DrillPath> paths = new ArrayList<>();
}
