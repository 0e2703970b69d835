package fendato.uql.asset;

import fendato.uql.ConditionList;

import java.io.Serializable;
import java.util.LinkedHashMap;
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

   public Object clone() {
      NamedGroupInfo info = new NamedGroupInfo();
      info.groups = new LinkedHashMap(groups);
      return info;
   }

   private Map groups = new LinkedHashMap();
}
