package fendato.uql.jdbc.util;

import fendato.uql.HierarchyList;
import fendato.uql.jdbc.*;
import java.util.*;

/**
 * Makes the SQL condition tree of a condition list: conditions of a higher level group as if in
 * parentheses; "and" binds before "or". A negated junction negates the group it joins, as the
 * condition pane lists a negated set.
 */
public class ConditionListHandler {
   public XFilterNode createXFilterNode(HierarchyList list) {
      List<XFilterNodeItem> items = new ArrayList<>();

      for(int i = 0; i < list.getSize(); i++) {
         if(list.getItem(i) instanceof XFilterNodeItem) {
            items.add((XFilterNodeItem) list.getItem(i));
         }
      }

      while(!items.isEmpty() && items.get(items.size() - 1) instanceof XSetItem) {
         items.remove(items.size() - 1);
      }

      return items.isEmpty() ? null : build(items, 0, items.size(), minLevel(items));
   }

   private static int minLevel(List<XFilterNodeItem> items) {
      int min = Integer.MAX_VALUE;

      for(XFilterNodeItem item : items) {
         min = Math.min(min, item.getLevel());
      }

      return min;
   }

   /**
    * Build the items [start, end) at a level: runs of higher levels are groups.
    */
   private XFilterNode build(List<XFilterNodeItem> items, int start, int end, int level) {
      List<XFilterNode> operands = new ArrayList<>();
      List<XSet> junctions = new ArrayList<>();
      int i = start;

      while(i < end) {
         XFilterNodeItem item = items.get(i);

         if(item instanceof XSetItem && item.getLevel() <= level) {
            junctions.add((XSet) item.getNode());
            i++;
            continue;
         }

         if(item.getLevel() > level) {
            int j = i;

            while(j < end && (items.get(j).getLevel() > level)) {
               j++;
            }

            operands.add(build(items, i, j, level + 1));
            i = j;
            continue;
         }

         operands.add((XFilterNode) item.getNode().clone());
         i++;
      }

      if(operands.size() == 1) {
         return operands.get(0);
      }

      // "and" runs first, then "or" between them
      List<XFilterNode> ors = new ArrayList<>();
      XSet and = null;
      XFilterNode last = operands.get(0);
      boolean orNot = false;

      for(int k = 1; k < operands.size(); k++) {
         XSet junction = k - 1 < junctions.size() ? junctions.get(k - 1) : new XSet("and");

         if("and".equalsIgnoreCase(junction.getRelation())) {
            if(and == null) {
               and = new XSet("and");
               and.addChild(last);
            }

            and.setIsNot(and.isIsNot() || junction.isIsNot());
            and.addChild(operands.get(k));
         }
         else {
            orNot = orNot || junction.isIsNot();
            ors.add(and != null ? and : last);
            and = null;
            last = operands.get(k);
         }

         if(and == null) {
            last = operands.get(k);
         }
      }

      ors.add(and != null ? and : last);

      if(ors.size() == 1) {
         return ors.get(0);
      }

      XSet or = new XSet("or");
      or.setIsNot(orNot);

      for(XFilterNode node : ors) {
         or.addChild(node);
      }

      return or;
   }
}
