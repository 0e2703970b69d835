/*
 * Keeps a table's sort columns in the order added, the first taking precedence. clone copies the
 * list but shares each SortRef.
 */
package fendato.uql.asset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns a table is sorted on, in order of precedence.
 */
public class SortInfo implements Serializable, Cloneable {
   public int getSortCount() {
      return sorts.size();
   }

   public SortRef getSort(int idx) {
      // The index must lie from 0 to getSortCount() - 1.
      return (SortRef) sorts.get(idx);
   }

   public void addSort(SortRef sort) {
      sorts.add(sort);
   }

   public void removeAllSorts() {
      sorts.clear();
   }

   public Object clone() {
      SortInfo info = new SortInfo();
      info.sorts = new ArrayList(sorts);
      return info;
   }

   private List sorts = new ArrayList();
}
