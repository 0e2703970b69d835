package fendato.report.internal.binding;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The grouping of a table or section: the group columns (outer first), their sort orders and
 * top N, the aggregates, and which groups show summary rows.
 */
public class GroupAttr extends SummaryAttr {
   public int getGroupCount() {
      return groups.size();
   }

   public Field getGroup(int idx) {
      return (Field) groups.elementAt(idx);
   }

   public Field[] getGroups() {
      return (Field[]) groups.toArray(new Field[groups.size()]);
   }

   public void addGroup(Field field) {
      groups.addElement(field);
   }

   public void removeGroup(Field field) {
      if(field != null) {
         groups.removeElement(field);
         orders.remove(field.getName());
         topns.remove(field.getName());
      }
   }

   public void removeAllGroups() {
      groups.removeAllElements();
      orders.clear();
      topns.clear();
   }

   /**
    * Get the group that is or holds the column, or null.
    */
   public Field findGroup(Field field) {
      for(int i = 0; i < groups.size(); i++) {
         if(getGroup(i).contains(field) != null) {
            return getGroup(i);
         }
      }

      return null;
   }

   public java.util.Enumeration getGroupFields() {
      return java.util.Collections.enumeration(java.util.Arrays.asList(getGroups()));
   }

   public Field containsInGroup(Field field) {
      Field group = findGroup(field);
      return group == null ? null : group.contains(field);
   }

   public OrderInfo getGroupOrder(Field field) {
      return (OrderInfo) orders.get(field.getName());
   }

   public void setGroupOrder(Field field, OrderInfo order) {
      orders.put(field.getName(), order);
   }

   public TopNInfo getTopN(Field field) {
      return (TopNInfo) topns.get(field.getName());
   }

   public void setTopN(Field field, TopNInfo topn) {
      topns.put(field.getName(), topn);
   }

   /**
    * Check if a group shows a summary row (yes by default).
    */
   public boolean isSummarize(Field field) {
      Boolean val = (Boolean) sums.get(field.getName());
      return val == null || val.booleanValue();
   }

   public void setSummarize(Field field, Boolean summarize) {
      sums.put(field.getName(), summarize);
   }

   /**
    * Check if the rows are sorted by the groups.
    */
   public boolean isSorted() {
      return sorted;
   }

   public void setSorted(boolean sorted) {
      this.sorted = sorted;
   }

   /**
    * Make the crosstab that shows the same data: the groups as row headers, with their orders
    * and top N, and the same aggregates.
    */
   public CrosstabAttr createCrosstabAttr() {
      CrosstabAttr attr = new CrosstabAttr();

      for(int i = 0; i < groups.size(); i++) {
         Field group = getGroup(i);
         attr.addRowHeader(group);

         if(getGroupOrder(group) != null) {
            attr.setHeaderOrder(group, getGroupOrder(group));
         }

         if(getTopN(group) != null) {
            attr.setTopN(group, getTopN(group));
         }
      }

      for(int i = 0; i < getAggregateCount(); i++) {
         attr.addAggregate(getAggregate(i));
      }

      return attr;
   }

   public Object clone() {
      GroupAttr attr = (GroupAttr) super.clone();
      attr.groups = (Vector) groups.clone();
      attr.orders = new HashMap(orders);
      attr.topns = new HashMap(topns);
      attr.sums = new HashMap(sums);
      return attr;
   }

   private Vector groups = new Vector();
   private Map orders = new HashMap();
   private Map topns = new HashMap();
   private Map sums = new HashMap();
   private boolean sorted = true;
}
