/*
 * Keeps row and column headers in two ordered Vectors, and each header's sort order, top N and
 * total suppression in maps keyed by the header's name, so any Field of that name shares them.
 * Aggregates come from SummaryAttr. getGroupFields, containsInGroup and createGroupAttr all treat
 * the rows then the columns as one sequence. Clone copies the Vectors and maps but shares the
 * fields and the info objects in them.
 */
package fendato.report.internal.binding;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A crosstab: row headers, column headers, the aggregates in the cells, the headers' sort
 * orders and top N, and which totals are hidden.
 */
public class CrosstabAttr extends SummaryAttr {
   public int getRowHeaderCount() {
      return rows.size();
   }

   public Field[] getRowHeaders() {
      // Returns a new array, so changing it does not change the headers.
      return (Field[]) rows.toArray(new Field[rows.size()]);
   }

   public void addRowHeader(Field field) {
      rows.addElement(field);
   }

   public void removeRowHeader(Field field) {
      // Removes only the first header equal to the field.
      rows.removeElement(field);
   }

   public int getColHeaderCount() {
      return cols.size();
   }

   public Field[] getColHeaders() {
      return (Field[]) cols.toArray(new Field[cols.size()]);
   }

   public void addColHeader(Field field) {
      cols.addElement(field);
   }

   public void removeColHeader(Field field) {
      cols.removeElement(field);
   }

   public java.util.Enumeration getGroupFields() {
      // Copied so the enumeration lists rows then columns without exposing either Vector.
      java.util.Vector fields = new java.util.Vector(rows);
      fields.addAll(cols);
      return fields.elements();
   }

   public Field containsInGroup(Field field) {
      // Index i runs over rows then columns: with two row headers and one column header, i of 0
      // and 1 are rows and i of 2 is cols[0].
      for(int i = 0; i < rows.size() + cols.size(); i++) {
         Field header = (Field) (i < rows.size() ? rows.elementAt(i) :
            cols.elementAt(i - rows.size()));

         // A header may be composite; contains checks it and its columns, and the first header
         // that holds the field wins.
         if(header.contains(field) != null) {
            return header.contains(field);
         }
      }

      return null;
   }

   public OrderInfo getHeaderOrder(Field field) {
      // Null when no order is set for this name.
      return (OrderInfo) orders.get(field.getName());
   }

   public void setHeaderOrder(Field field, OrderInfo order) {
      orders.put(field.getName(), order);
   }

   public TopNInfo getTopN(Field field) {
      return (TopNInfo) topns.get(field.getName());
   }

   public void setTopN(Field field, TopNInfo topn) {
      topns.put(field.getName(), topn);
   }

   /**
    * Check if the top N of the headers ranks by the aggregates.
    */
   public boolean isAggregateTopN() {
      return aggregateTopN;
   }

   public void setAggregateTopN(boolean aggregateTopN) {
      this.aggregateTopN = aggregateTopN;
   }

   public boolean isSuppressGroupTotal(Field field) {
      // Unset totals count as shown: only a stored TRUE suppresses.
      return Boolean.TRUE.equals(groupTotals.get(field.getName()));
   }

   public void setSuppressGroupTotal(Field field, boolean suppress) {
      groupTotals.put(field.getName(), Boolean.valueOf(suppress));
   }

   public boolean isSuppressRowGrandTotal() {
      return suppressRowGrand;
   }

   public void setSuppressRowGrandTotal(boolean suppress) {
      this.suppressRowGrand = suppress;
   }

   public boolean isSuppressColumnGrandTotal() {
      return suppressColGrand;
   }

   public void setSuppressColumnGrandTotal(boolean suppress) {
      this.suppressColGrand = suppress;
   }

   public boolean isSuppressRowSubtotal() {
      return suppressRowSub;
   }

   public void setSuppressRowSubtotal(boolean suppress) {
      this.suppressRowSub = suppress;
   }

   public boolean isSuppressColumnSubtotal() {
      return suppressColSub;
   }

   public void setSuppressColumnSubtotal(boolean suppress) {
      this.suppressColSub = suppress;
   }

   /**
    * Make the grouping that shows the same data as a table: the row then the column headers as
    * groups, with their orders and top N, and the same aggregates.
    */
   public GroupAttr createGroupAttr() {
      GroupAttr attr = new GroupAttr();

      for(int i = 0; i < rows.size() + cols.size(); i++) {
         Field header = (Field) (i < rows.size() ? rows.elementAt(i) :
            cols.elementAt(i - rows.size()));
         // Row headers come first, so the first row header becomes the outermost group.
         attr.addGroup(header);

         // Only orders and top N that are set are copied; other groups keep GroupAttr's defaults.
         if(getHeaderOrder(header) != null) {
            attr.setGroupOrder(header, getHeaderOrder(header));
         }

         if(getTopN(header) != null) {
            attr.setTopN(header, getTopN(header));
         }
      }

      // Aggregates are added as the same objects, so the new GroupAttr shares them with this
      // crosstab.
      for(int i = 0; i < getAggregateCount(); i++) {
         attr.addAggregate(getAggregate(i));
      }

      return attr;
   }

   public Object clone() {
      CrosstabAttr attr = (CrosstabAttr) super.clone();
      attr.rows = (Vector) rows.clone();
      attr.cols = (Vector) cols.clone();
      // The maps are copied so settings changed on the clone don't reach the original, but the
      // OrderInfo and TopNInfo values are shared.
      attr.orders = new HashMap(orders);
      attr.topns = new HashMap(topns);
      attr.groupTotals = new HashMap(groupTotals);
      return attr;
   }

   private Vector rows = new Vector();
   private Vector cols = new Vector();
   private Map orders = new HashMap();
   private Map topns = new HashMap();
   private Map groupTotals = new HashMap();
   private boolean aggregateTopN;
   private boolean suppressRowGrand;
   private boolean suppressColGrand;
   private boolean suppressRowSub;
   private boolean suppressColSub;
}
