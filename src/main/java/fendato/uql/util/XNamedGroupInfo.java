package fendato.uql.util;

import fendato.uql.ConditionList;

/**
 * Named groups of a column's values: each group's name and the condition its values meet.
 */
public interface XNamedGroupInfo extends java.io.Serializable, Cloneable {
   /**
    * Named groups made by hand, each group a condition list.
    */
   public static final int EXPERT_NAMEDGROUP_INFO = 1;
   /**
    * Named groups a worksheet defines.
    */
   public static final int ASSET_NAMEDGROUP_INFO = 3;

   public int getType();

   public String[] getGroups();

   public ConditionList getGroupCondition(String name);

   public Object clone();
}
