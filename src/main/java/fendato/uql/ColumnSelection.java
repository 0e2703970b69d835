package fendato.uql;

import fendato.uql.erm.DataRef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * An ordered selection of columns (attributes).
 */
public class ColumnSelection implements Cloneable, Serializable {
   public int getAttributeCount() {
      return attrs.size();
   }

   public DataRef getAttribute(int idx) {
      return (DataRef) attrs.get(idx);
   }

   public void addAttribute(DataRef ref) {
      attrs.add(ref);
   }

   /**
    * Add a column; with check, a column of the same name is not added
    * twice.
    */
   public void addAttribute(DataRef ref, boolean check) {
      if(!check || !containsAttribute(ref)) {
         addAttribute(ref);
      }
   }

   public boolean containsAttribute(DataRef ref) {
      return findAttribute(ref) != null;
   }

   /**
    * Find the column of the same name, null if none.
    */
   public DataRef findAttribute(DataRef ref) {
      for(int i = 0; ref != null && i < attrs.size(); i++) {
         if(getAttribute(i).getName().equals(ref.getName())) {
            return getAttribute(i);
         }
      }

      return null;
   }

   public Enumeration getAttributes() {
      return java.util.Collections.enumeration(attrs);
   }

   public Object clone() {
      ColumnSelection sel = new ColumnSelection();
      sel.attrs = new ArrayList(attrs);
      return sel;
   }

   private List attrs = new ArrayList();
}
