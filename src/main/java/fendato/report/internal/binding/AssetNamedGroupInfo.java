/*
 * Wraps another named group info and presents it under a separate name. The group list and each
 * group's condition are read from the wrapped info on every call, and the type is fixed to the
 * asset kind.
 */
package fendato.report.internal.binding;

import fendato.uql.ConditionList;
import fendato.uql.util.XNamedGroupInfo;

/**
 * The named groups a worksheet defines for a column, under the worksheet's name.
 */
public class AssetNamedGroupInfo implements XNamedGroupInfo {
   public AssetNamedGroupInfo(String name, XNamedGroupInfo info) {
      this.name = name;
      this.info = info;
   }

   public int getType() {
      return ASSET_NAMEDGROUP_INFO;
   }

   public String getName() {
      return name;
   }

   public XNamedGroupInfo getNamedGroupInfo() {
      return info;
   }

   public String[] getGroups() {
      return info.getGroups();
   }

   public ConditionList getGroupCondition(String group) {
      return info.getGroupCondition(group);
   }

   public String toString() {
      return name;
   }

   /**
    * Returns a field-by-field copy that shares the same wrapped info, or null if cloning is
    * refused.
    */
   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private String name;
   private XNamedGroupInfo info;
}
