/*
 * Stores the names of views within a data view, not the views themselves, and turns them into a
 * real binding on demand. The setters only record names, the condition view list and the and/or
 * choice. sync(DataView) looks up those names and writes cloned source, column selection, summary
 * and a merged condition list into the inherited binding fields. createBindingAttr runs sync on a
 * clone and copies the four results into a fresh BindingAttr of the requested element class and
 * kind.
 */
package fendato.report.internal.dataview;

import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.ConditionList;
import fendato.uql.JunctionOperator;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The binding of an element to a data view: the data view, the column view and its summary or
 * aggregate view, and the condition views (joined by and or or). sync() takes the binding's
 * source, columns, conditions and summary from the views.
 */
public class DataViewAttr extends BindingAttr {
   public String getDataViewName() {
      return dview;
   }

   public void setDataViewName(String dview) {
      this.dview = dview;
   }

   public String getColumnViewName() {
      return cview;
   }

   public void setColumnViewName(String cview) {
      this.cview = cview;
   }

   public String getColumnViewSummaryName() {
      return sview;
   }

   public void setColumnViewSummaryName(String sview) {
      this.sview = sview;
   }

   public String getColumnViewAggregateName() {
      return aview;
   }

   public void setColumnViewAggregateName(String aview) {
      this.aview = aview;
   }

   public int getConditionViewNameCount() {
      return conds.size();
   }

   public String getConditionViewName(int idx) {
      return (String) conds.elementAt(idx);
   }

   public void setConditionViewName(int idx, String name) {
      // Vector.setElementAt throws ArrayIndexOutOfBoundsException when idx is not below
      // getConditionViewNameCount().
      conds.setElementAt(name, idx);
   }

   public void addConditionViewName(String name) {
      conds.addElement(name);
   }

   public void removeAllConditionViewName() {
      conds.removeAllElements();
   }

   /**
    * Check if the condition views are joined by and (else or).
    */
   public boolean isAndOperator() {
      return and;
   }

   public void setAndOperator(boolean and) {
      this.and = and;
   }

   public String getProperty(String name) {
      return (String) props.get(name);
   }

   public void setProperty(String name, String value) {
      // A null value removes the property instead, because Hashtable rejects null values.
      if(value == null) {
         props.remove(name);
      }
      else {
         props.put(name, value);
      }
   }

   /**
    * Make the binding of an element of a class the data view attr names.
    * @param type the binding's kind (BindingAttr's type).
    */
   public BindingAttr createBindingAttr(DataView view, Class elemClass, int type) {
      // sync runs on a clone, so this object's own source, columns, conditions and summary are
      // left as they were and only its names are read.
      DataViewAttr attr = (DataViewAttr) clone();
      attr.sync(view);
      BindingAttr binding = new BindingAttr(elemClass);
      binding.setType(type);
      binding.setSourceAttr(attr.getSourceAttr());
      binding.setColumnSelectionAttr(attr.getColumnSelectionAttr());
      binding.setConditionAttr(attr.getConditionAttr());
      binding.setSummaryAttr(attr.getSummaryAttr(), false);
      return binding;
   }

   /**
    * Take the source, columns, conditions and summary from the named views of the data view.
    */
   public void sync(DataView view) {
      // A null data view leaves every binding part unchanged.
      if(view == null) {
         return;
      }

      // A data view without a source gives an empty SourceAttr, so the binding's source is never
      // null after sync.
      setSourceAttr(view.getSourceAttr() == null ? new SourceAttr() :
         (SourceAttr) view.getSourceAttr().clone());
      // If no column view is named or the name is not found, the column selection and summary keep
      // whatever values they had before this call.
      ColumnView column = cview == null ? null : view.getColumnView(cview);

      if(column != null) {
         setColumnSelectionAttr(
            (fendato.report.internal.binding.ColumnSelectionAttr)
            column.getColumnSelectionAttr().clone());
         SummaryView sum = sview == null ? null : column.getSummaryView(sview);
         AggregateFieldsView agg = aview == null ? null : column.getAggregateFieldsView(aview);

         // A summary view with a summary wins over the aggregate view, which is used only
         // otherwise; with both names found, the aggregate fields are ignored.
         if(sum != null && sum.getSummaryAttr() != null) {
            setSummaryAttr((fendato.report.internal.binding.SummaryAttr)
               sum.getSummaryAttr().clone(), true);
         }
         else if(agg != null) {
            // Each aggregate field is cloned into a new GroupAttr; an aggregate view with no
            // fields still sets an empty GroupAttr as the summary.
            GroupAttr attr = new GroupAttr();

            for(int i = 0; i < agg.getAggregateFieldCount(); i++) {
               attr.addAggregate((AggregateField) agg.getAggregateField(i).clone());
            }

            setSummaryAttr(attr, true);
         }
      }

      // The condition list is rebuilt on every call and replaces the previous condition attr, even
      // when it ends up empty.
      ConditionList list = new ConditionList();

      for(int i = 0; i < conds.size(); i++) {
         ConditionView cond = view.getConditionView(getConditionViewName(i));

         // Missing or empty condition views are skipped and add no junction, so names A, B and C
         // with B empty give A's items, one junction, then C's items.
         if(cond == null || cond.getConditionAttr().isEmpty()) {
            continue;
         }

         ConditionList clist = cond.getConditionAttr().getConditionList();

         // A junction goes only between lists, never before the first, and uses AND or OR
         // according to the and flag.
         if(list.getSize() > 0) {
            list.append(new JunctionOperator(and ? JunctionOperator.AND :
               JunctionOperator.OR, 0));
         }

         for(int j = 0; j < clist.getSize(); j++) {
            list.append(clist.getItem(j));
         }
      }

      setConditionAttr(new ConditionAttr(list));
   }

   public Object clone() {
      DataViewAttr attr = (DataViewAttr) super.clone();
      // The names and properties get their own containers, so edits to the clone's lists do not
      // reach this object.
      attr.conds = (Vector) conds.clone();
      attr.props = (Hashtable) props.clone();
      return attr;
   }

   private String dview;
   private String cview;
   private String sview;
   private String aview;
   private Vector conds = new Vector();
   /**
    * Condition views are joined by AND until setAndOperator(false) is called.
    */
   private boolean and = true;
   private Hashtable props = new Hashtable();
}
