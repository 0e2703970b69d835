package fendato.uql;

import fendato.uql.schema.UserVariable;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;
import org.w3c.dom.Element;

/**
 * A list of conditions joined by junctions (and, or), each at a nesting level: conditions of a
 * higher level group before the ones around them, as if in parentheses. Conditions stand at the
 * even indexes, junctions between them.
 */
public abstract class HierarchyList implements Cloneable, Serializable {
   public int getSize() {
      return list.size();
   }

   public HierarchyItem getItem(int idx) {
      return list.elementAt(idx);
   }

   public void setItem(int idx, HierarchyItem item) {
      list.set(idx, item);
   }

   public boolean isConditionItem(int idx) {
      return idx >= 0 && idx < list.size() && !isJunctionOperator(idx);
   }

   public boolean isJunctionOperator(int idx) {
      return idx >= 0 && idx < list.size() && list.elementAt(idx).isJunction();
   }

   public void append(HierarchyItem item) {
      list.addElement(item);
   }

   public void insert(int idx, HierarchyItem item) {
      list.insertElementAt(item, idx);
   }

   public void remove(int idx) {
      list.removeElementAt(idx);
   }

   public void removeAllItems() {
      list.removeAllElements();
   }

   /**
    * Make each junction's level the lower one of its neighbours' and drop junctions that stand
    * at the ends or next to another junction.
    */
   public void validate() {
      for(int i = 0; i < list.size(); i++) {
         if(isJunctionOperator(i) && (i == 0 || i == list.size() - 1 ||
            isJunctionOperator(i - 1)))
         {
            list.removeElementAt(i--);
         }
      }

      trim();

      for(int i = 1; i < list.size() - 1; i++) {
         if(isJunctionOperator(i)) {
            getItem(i).setLevel(Math.min(getItem(i - 1).getLevel(), getItem(i + 1).getLevel()));
         }
      }
   }

   /**
    * Drop the junctions at the ends of the list.
    */
   public void trim() {
      while(list.size() > 0 && isJunctionOperator(list.size() - 1)) {
         list.removeElementAt(list.size() - 1);
      }

      while(list.size() > 0 && isJunctionOperator(0)) {
         list.removeElementAt(0);
      }
   }

   public abstract ConditionList getConditionList();

   public abstract ConditionItem getConditionItem(int idx);

   public abstract JunctionOperator getJunctionOperator(int idx);

   public abstract void parseXML(Element elem) throws Exception;

   public abstract void writeXML(PrintWriter writer);

   public abstract void replaceVariables(VariableTable vars);

   public abstract UserVariable[] getAllVariables();

   public Object clone() {
      try {
         HierarchyList copy = (HierarchyList) super.clone();
         copy.list = new Vector<>();

         for(HierarchyItem item : list) {
            copy.list.addElement((HierarchyItem) item.clone());
         }

         return copy;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   protected Vector<HierarchyItem> list = new Vector<>();
}
