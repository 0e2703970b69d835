package fendato.report.parameter;

import fendato.report.ParameterSheet;

import java.util.Vector;

/**
 * The stages a parameter sheet asks its elements in: each level's elements are asked after
 * the levels before it.
 */
public class StagedParameterFlow implements java.io.Serializable, Cloneable {
   public void addLevel(StagedParameterLevel level) {
      levels.addElement(level);
   }

   public StagedParameterLevel getLevel(int idx) {
      return (StagedParameterLevel) levels.elementAt(idx);
   }

   public int getLevelCount() {
      return levels.size();
   }

   public void removeLevel(int idx) {
      levels.removeElementAt(idx);
   }

   /**
    * True if no level holds an element.
    */
   public boolean isEmpty() {
      for(int i = 0; i < levels.size(); i++) {
         if(getLevel(i).getElementCount() > 0) {
            return false;
         }
      }

      return true;
   }

   public boolean containsElement(String name) {
      for(int i = 0; i < levels.size(); i++) {
         if(getLevel(i).containsElement(name)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Drop the elements that are no longer in the sheet, and the levels left empty.
    */
   public void validate(ParameterSheet sheet) {
      for(int i = levels.size() - 1; i >= 0; i--) {
         StagedParameterLevel level = getLevel(i);

         for(int j = level.getElementCount() - 1; j >= 0; j--) {
            if(sheet.getElement(level.getElement(j)) == null) {
               level.removeElement(j);
            }
         }

         if(level.getElementCount() == 0) {
            levels.removeElementAt(i);
         }
      }
   }

   public Object clone() {
      try {
         StagedParameterFlow flow = (StagedParameterFlow) super.clone();
         flow.levels = new Vector();

         for(int i = 0; i < levels.size(); i++) {
            flow.levels.addElement(getLevel(i).clone());
         }

         return flow;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private Vector levels = new Vector();
}
