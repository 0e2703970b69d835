/*
 * Holds the ordered element names of one stage in a Vector. Duplicate names are not rejected, and
 * removal is by position, not by name.
 */
package fendato.report.parameter;

import java.util.Vector;

/**
 * A level of a staged parameter flow: the elements of a parameter sheet asked together.
 */
public class StagedParameterLevel implements java.io.Serializable, Cloneable {
   public void addElement(String name) {
      elems.addElement(name);
   }

   public String getElement(int idx) {
      return (String) elems.elementAt(idx);
   }

   public int getElementCount() {
      return elems.size();
   }

   public void removeElement(int idx) {
      elems.removeElementAt(idx);
   }

   public boolean containsElement(String name) {
      return elems.contains(name);
   }

   public Object clone() {
      try {
         StagedParameterLevel level = (StagedParameterLevel) super.clone();
         // The copy gets its own Vector, so adding or removing names on it leaves the original's
         // list untouched; the name strings themselves are shared.
         level.elems = (Vector) elems.clone();
         return level;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private Vector elems = new Vector();
}
