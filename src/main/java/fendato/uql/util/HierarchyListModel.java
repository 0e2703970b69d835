/*
 * Adapts a HierarchyList to a Swing list model, so list views repaint after items are appended,
 * moved, indented or removed. Each edit first checks its can-do test and does nothing when that
 * test fails. Moves step by two positions and removals also drop a neighbouring junction, so
 * conditions are expected to alternate with junctions. After level changes and removals, validate
 * is called on the list before listeners are told.
 */
package fendato.uql.util;

import fendato.uql.HierarchyItem;
import fendato.uql.HierarchyList;
import javax.swing.AbstractListModel;

/**
 * The list model of a condition list in a condition pane: conditions and junctions, moved,
 * removed, indented (grouped deeper) and unindented.
 */
public class HierarchyListModel extends AbstractListModel {
   public HierarchyListModel() {
   }

   public HierarchyListModel(HierarchyList list) {
      this.hierarchyList = list;
   }

   public void setHierarchyList(HierarchyList list) {
      this.hierarchyList = list;
      // Reports the whole range as changed; for an empty list the range is 0 to 0.
      fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
   }

   public HierarchyList getHierarchyList() {
      return hierarchyList;
   }

   public int getSize() {
      return hierarchyList == null ? 0 : hierarchyList.getSize();
   }

   public Object getElementAt(int idx) {
      return hierarchyList.getItem(idx);
   }

   public void append(HierarchyItem item) {
      hierarchyList.append(item);
      fireIntervalAdded(this, getSize() - 1, getSize() - 1);
   }

   public boolean isConditionItem(int idx) {
      return hierarchyList.isConditionItem(idx);
   }

   public boolean isJunctionOperator(int idx) {
      return hierarchyList.isJunctionOperator(idx);
   }

   public boolean isModifyable(int idx) {
      return idx >= 0 && idx < getSize();
   }

   public boolean isRemoveable(int idx) {
      return isConditionItem(idx);
   }

   /**
    * A condition can go a level deeper where it has a neighbour to group with.
    */
   public boolean isIndentable(int idx) {
      // A single item has nothing to group with, so indenting needs two or more items.
      return isConditionItem(idx) && getSize() > 1;
   }

   public boolean isUnindentable(int idx) {
      return isConditionItem(idx) && hierarchyList.getItem(idx).getLevel() > 0;
   }

   public boolean isMoveUpable(int idx) {
      // Index 2 is the first position with a condition two places above it, past the junction
      // between them.
      return isConditionItem(idx) && idx >= 2;
   }

   public boolean isMoveDownable(int idx) {
      return isConditionItem(idx) && idx + 2 < getSize();
   }

   public void indent(int idx) {
      if(isIndentable(idx)) {
         HierarchyItem item = hierarchyList.getItem(idx);
         item.setLevel(item.getLevel() + 1);
         hierarchyList.validate();
         fireContentsChanged(this, 0, getSize() - 1);
      }
   }

   public void unindent(int idx) {
      if(isUnindentable(idx)) {
         HierarchyItem item = hierarchyList.getItem(idx);
         item.setLevel(item.getLevel() - 1);
         hierarchyList.validate();
         fireContentsChanged(this, 0, getSize() - 1);
      }
   }

   /**
    * Swap two conditions; returns the index the first one moved to.
    */
   public int exchangeConditionItem(int idx, int idx2) {
      if(isConditionItem(idx) && isConditionItem(idx2)) {
         HierarchyItem a = hierarchyList.getItem(idx);
         HierarchyItem b = hierarchyList.getItem(idx2);
         int level = a.getLevel();
         // Levels are swapped along with the items, so each position keeps its nesting and only
         // the conditions trade places.
         a.setLevel(b.getLevel());
         b.setLevel(level);
         hierarchyList.setItem(idx, b);
         hierarchyList.setItem(idx2, a);
         fireContentsChanged(this, Math.min(idx, idx2), Math.max(idx, idx2));
         // Returns idx2 on success and idx when either index is not a condition, so callers can
         // keep the moved item selected.
         return idx2;
      }

      return idx;
   }

   public int moveUp(int idx) {
      return isMoveUpable(idx) ? exchangeConditionItem(idx, idx - 2) : idx;
   }

   public int moveDown(int idx) {
      return isMoveDownable(idx) ? exchangeConditionItem(idx, idx + 2) : idx;
   }

   /**
    * Remove a condition and the junction next to it.
    */
   public void removeConditionItem(int idx) {
      if(!isConditionItem(idx)) {
         return;
      }

      hierarchyList.remove(idx);

      // After the removal, idx points at the next item. A junction before the condition is dropped
      // first, otherwise the one after it; for example, removing index 2 of C,J,C drops indexes 2
      // and 1.
      if(idx > 0 && isJunctionOperator(idx - 1)) {
         hierarchyList.remove(idx - 1);
      }
      else if(idx < getSize() && isJunctionOperator(idx)) {
         hierarchyList.remove(idx);
      }

      hierarchyList.validate();
      fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
   }

   public void removeAllItems() {
      int size = getSize();
      hierarchyList.removeAllItems();

      // Listeners are told only when there were items, since an empty list would give the interval
      // 0 to -1.
      if(size > 0) {
         fireIntervalRemoved(this, 0, size - 1);
      }
   }

   protected HierarchyList hierarchyList;
}
