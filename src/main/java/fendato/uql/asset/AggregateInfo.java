/*
 * Keeps a table's grouping columns and its aggregates in two lists, in the order they are added,
 * and returns each list as a new array. clone copies both lists, so refs added to the copy leave
 * the original alone, though the refs themselves are shared.
 */
package fendato.uql.asset;

import fendato.uql.erm.DataRef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The grouping columns and the aggregates of a table.
 */
public class AggregateInfo implements Serializable, Cloneable {
   public GroupRef[] getGroups() {
      return (GroupRef[]) groups.toArray(new GroupRef[groups.size()]);
   }

   public void addGroup(GroupRef group) {
      groups.add(group);
   }

   public AggregateRef[] getAggregates() {
      return (AggregateRef[]) aggregates.toArray(new AggregateRef[aggregates.size()]);
   }

   public void addAggregate(AggregateRef aggregate) {
      aggregates.add(aggregate);
   }

   /**
    * Check if a column is aggregated.
    */
   public boolean containsAggregate(DataRef ref) {
      // A column counts as aggregated when any aggregate matches it by the aggregated column's
      // name or by the aggregate's own name, such as "Sum(amount)".
      for(int i = 0; i < aggregates.size(); i++) {
         if(((AggregateRef) aggregates.get(i)).equalsAggregate(ref)) {
            return true;
         }
      }

      return false;
   }

   public boolean isEmpty() {
      return groups.isEmpty() && aggregates.isEmpty();
   }

   public Object clone() {
      AggregateInfo info = new AggregateInfo();
      info.groups = new ArrayList(groups);
      info.aggregates = new ArrayList(aggregates);
      return info;
   }

   private List groups = new ArrayList();
   private List aggregates = new ArrayList();
}
