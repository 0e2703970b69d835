package fendato.uql.asset;

import fendato.uql.ConditionList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named groups: each group name with the condition its values meet.
 */
public class NamedGroupInfo implements Serializable, Cloneable {
   public String[] getGroups() {
      return (String[]) groups.keySet().toArray(new String[groups.size()]);
   }

   public ConditionList getGroupCondition(String name) {
      return (ConditionList) groups.get(name);
   }

   public void setGroupCondition(String name, ConditionList cond) {
      groups.put(name, cond);
   }

   /**
    * Set the condition of a group, putting the group at an index.
    */
   public void setGroupCondition(int index, String name, ConditionList cond) {
      List names = new ArrayList(groups.keySet());
      names.remove(name);
      names.add(Math.min(index, names.size()), name);
      Map ngroups = new LinkedHashMap();

      for(int i = 0; i < names.size(); i++) {
         ngroups.put(names.get(i), name.equals(names.get(i)) ? cond :
            groups.get(names.get(i)));
      }

      groups = ngroups;
   }

   public void removeGroup(String name) {
      groups.remove(name);
   }

   /**
    * Swap the places of two groups.
    */
   public void exchange(int idx1, int idx2) {
      List names = new ArrayList(groups.keySet());
      Object name = names.get(idx1);
      names.set(idx1, names.get(idx2));
      names.set(idx2, name);
      Map ngroups = new LinkedHashMap();

      for(int i = 0; i < names.size(); i++) {
         ngroups.put(names.get(i), groups.get(names.get(i)));
      }

      groups = ngroups;
   }

   /**
    * Get what happens to values in no group: 1 they are put in a group
    * "Others", else each keeps its own value.
    */
   public int getOthers() {
      return others;
   }

   public void setOthers(int others) {
      this.others = others;
   }

   public Object clone() {
      NamedGroupInfo info = new NamedGroupInfo();
      info.groups = new LinkedHashMap(groups);
      info.others = others;
      return info;
   }

   private Map groups = new LinkedHashMap();
   private int others;
}
