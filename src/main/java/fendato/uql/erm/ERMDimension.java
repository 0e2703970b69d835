/*
 * Keeps an ordered list of levels for a named dimension, where a level's position in the list is
 * its order from the top. Lookups go by name through indexOf, which getLevel, getScope,
 * removeLevel and renameLevel all build on, and setScope reorders by removing a level and
 * inserting it again. Getters hand out snapshots, and clone copies each level.
 */
package fendato.uql.erm;

import fendato.uql.XCubeMember;
import fendato.uql.XDimension;
import java.io.Serializable;
import java.util.*;

/**
 * A cube dimension of a logical model: levels on attributes, from the top.
 */
public class ERMDimension implements XDimension, Cloneable, Serializable {
   public ERMDimension(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void addLevel(ERMCubeMember level) {
      levels.add(level);
   }

   public int getLevelCount() {
      return levels.size();
   }

   public XCubeMember getLevelAt(int idx) {
      return levels.get(idx);
   }

   public ERMCubeMember getLevel(String name) {
      int idx = indexOf(name);
      return idx < 0 ? null : levels.get(idx);
   }

   public Enumeration<ERMCubeMember> getLevels() {
      // A copy of the list, so adding or removing levels while enumerating does not disturb the
      // enumeration.
      return Collections.enumeration(new ArrayList<>(levels));
   }

   public int indexOf(String name) {
      for(int i = 0; i < levels.size(); i++) {
         // The first match wins when two levels share a name.
         if(levels.get(i).getName().equals(name)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * The order of a level (its index).
    */
   public int getScope(String name) {
      return indexOf(name);
   }

   /**
    * Move a level to an index.
    */
   public void setScope(String name, int idx) {
      ERMCubeMember level = getLevel(name);

      if(level != null) {
         levels.remove(level);
         // The index is clamped to the list after removal: with three levels, moving one to 10
         // puts it last at index 2, and -1 puts it first.
         levels.add(Math.max(0, Math.min(idx, levels.size())), level);
      }
   }

   public void removeLevel(String name) {
      int idx = indexOf(name);

      if(idx >= 0) {
         levels.remove(idx);
      }
   }

   public void renameLevel(String from, String to) {
      ERMCubeMember level = getLevel(from);

      if(level != null) {
         level.setName(to);
      }
   }

   public Object clone() {
      try {
         ERMDimension dim = (ERMDimension) super.clone();
         // A new list with cloned levels, so renaming a level in the copy leaves the original
         // alone.
         dim.levels = new ArrayList<>();

         for(ERMCubeMember level : levels) {
            dim.levels.add((ERMCubeMember) level.clone());
         }

         return dim;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return name;
   }

   private String name;
   private String description;
   private List<ERMCubeMember> levels = new ArrayList<>();
}
