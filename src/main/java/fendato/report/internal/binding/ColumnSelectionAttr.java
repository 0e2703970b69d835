package fendato.report.internal.binding;

import fendato.uql.ColumnSelection;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * The columns a binding selects (fields, formula fields among them), the columns its query
 * offers, distinct rows, and the joined sources whose rows are all kept (outer joins).
 */
public class ColumnSelectionAttr implements java.io.Serializable, Cloneable {
   public int getFieldCount() {
      return sel.getAttributeCount();
   }

   public Field getField(int idx) {
      return (Field) sel.getAttribute(idx);
   }

   public void addField(Field field) {
      sel.addAttribute(field);
   }

   public Enumeration getFields() {
      return sel.getAttributes();
   }

   /**
    * Get the index of the field of the same name, or -1.
    */
   public int find(Field field) {
      for(int i = 0; i < getFieldCount(); i++) {
         if(getField(i).getName().equals(field.getName())) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Check if no column is selected.
    */
   public boolean isNullSelection() {
      return getFieldCount() == 0;
   }

   public void clear() {
      sel = new ColumnSelection();
   }

   /**
    * Get the selected columns (Fields).
    */
   public ColumnSelection getColumnSelection() {
      return sel;
   }

   public void setColumnSelection(ColumnSelection sel) {
      this.sel = sel;
   }

   /**
    * Get the columns the source offers.
    */
   public ColumnSelection getQueryColumnSelection() {
      return qsel;
   }

   public void setQueryColumnSelection(ColumnSelection qsel) {
      this.qsel = qsel;
   }

   /**
    * Take the columns the source offers now: selected columns that are no formula and that the
    * source no longer offers are dropped; one selected by its name alone takes the entity the
    * source offers it under.
    */
   public void updateColumnSelection(ColumnSelection columns) {
      qsel = columns;
      ColumnSelection nsel = new ColumnSelection();

      for(int i = 0; i < getFieldCount(); i++) {
         Field field = getField(i);
         Field offered = columns == null || field.isExpression() ? null :
            (Field) columns.findAttribute(field);

         if(offered != null && field.getEntity() == null && offered.getEntity() != null) {
            nsel.addAttribute(offered);
         }
         else if(field.isExpression() || columns == null || offered != null) {
            nsel.addAttribute(field);
         }
      }

      sel = nsel;
   }

   /**
    * Take the columns a source of a type (SourceAttr) offers now; with all, every offered column
    * is selected, else the selection keeps to them.
    */
   public void updateColumnSelection(ColumnSelection columns, int type, boolean all) {
      updateColumnSelection(columns);

      for(int i = 0; all && columns != null && i < columns.getAttributeCount(); i++) {
         if(!sel.containsAttribute(columns.getAttribute(i))) {
            sel.addAttribute(columns.getAttribute(i));
         }
      }
   }

   public boolean isDistinct() {
      return distinct;
   }

   public void setDistinct(boolean distinct) {
      this.distinct = distinct;
   }

   /**
    * Check if all rows of a joined source are kept.
    */
   public boolean isAllRows(String source) {
      return allRows.contains(source);
   }

   public void setAllRows(String source, boolean all) {
      if(all) {
         allRows.add(source);
      }
      else {
         allRows.remove(source);
      }
   }

   public Object clone() {
      try {
         ColumnSelectionAttr attr = (ColumnSelectionAttr) super.clone();
         attr.sel = (ColumnSelection) sel.clone();
         attr.qsel = qsel == null ? null : (ColumnSelection) qsel.clone();
         attr.allRows = new HashSet(allRows);
         return attr;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private ColumnSelection sel = new ColumnSelection();
   private ColumnSelection qsel;
   private boolean distinct;
   private Set allRows = new HashSet();
}
