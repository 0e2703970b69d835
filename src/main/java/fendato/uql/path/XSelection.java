package fendato.uql.path;

import fendato.uql.XMetaInfo;
import java.io.Serializable;
import java.util.*;

/**
 * The columns a query selects, by path, with each column's alias, type, format, conversion and
 * meta info.
 */
public class XSelection implements Cloneable, Serializable {
   public int getColumnCount() {
      return columns.size();
   }

   public String getColumn(int idx) {
      return columns.get(idx).path;
   }

   public void setColumn(int idx, String path) {
      columns.get(idx).path = path;
   }

   /**
    * Add a column; returns its index.
    */
   public int addColumn(String path) {
      columns.add(new Column(path));
      return columns.size() - 1;
   }

   public void removeColumn(int idx) {
      columns.remove(idx);
   }

   /**
    * Remove the column of a path.
    */
   public void removeColumn(String path) {
      int idx = indexOf(path);

      if(idx >= 0) {
         columns.remove(idx);
      }
   }

   public void clear() {
      columns.clear();
   }

   /**
    * The index of the column of the path or alias, else -1.
    */
   public int indexOf(String path) {
      for(int i = 0; i < columns.size(); i++) {
         if(columns.get(i).path.equals(path)) {
            return i;
         }
      }

      for(int i = 0; i < columns.size(); i++) {
         if(path.equals(columns.get(i).alias)) {
            return i;
         }
      }

      return -1;
   }

   public String getAlias(int idx) {
      return columns.get(idx).alias;
   }

   public void setAlias(int idx, String alias) {
      columns.get(idx).alias = alias == null || alias.length() == 0 ? null : alias;
   }

   /**
    * The column of the alias, else null.
    */
   public String getAliasColumn(String alias) {
      for(Column col : columns) {
         if(alias.equals(col.alias)) {
            return col.path;
         }
      }

      return null;
   }

   /**
    * The output name of a column: its alias, else its path.
    */
   public String getName(int idx) {
      Column col = columns.get(idx);
      return col.alias != null ? col.alias : col.path;
   }

   public String getType(String path) {
      int idx = indexOf(path);
      return idx < 0 ? null : columns.get(idx).type;
   }

   public void setType(String path, String type) {
      int idx = indexOf(path);

      if(idx >= 0) {
         columns.get(idx).type = type;
      }
   }

   public String getFormat(String path) {
      int idx = indexOf(path);
      return idx < 0 ? null : columns.get(idx).format;
   }

   /**
    * Set the type a column's text converts to, and the format that parses it.
    */
   public void setConversion(String path, String type, String format) {
      int idx = indexOf(path);

      if(idx >= 0) {
         columns.get(idx).type = type;
         columns.get(idx).format = format;
      }
   }

   /**
    * The format and drill paths of a column (empty ones where none are set).
    */
   public XMetaInfo getXMetaInfo(int idx) {
      Column col = columns.get(idx);

      if(col.meta == null) {
         col.meta = new XMetaInfo();
      }

      return col.meta;
   }

   public void setXMetaInfo(int idx, XMetaInfo meta) {
      columns.get(idx).meta = meta;
   }

   /**
    * Check if selecting a node selects its whole subtree.
    */
   public boolean isExpandSubtree() {
      return expand;
   }

   public void setExpandSubtree(boolean expand) {
      this.expand = expand;
   }

   public Object clone() {
      try {
         XSelection sel = (XSelection) super.clone();
         sel.columns = new ArrayList<>();

         for(Column col : columns) {
            sel.columns.add(col.copy());
         }

         return sel;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof XSelection)) {
         return false;
      }

      XSelection sel = (XSelection) obj;

      if(sel.getColumnCount() != getColumnCount()) {
         return false;
      }

      for(int i = 0; i < getColumnCount(); i++) {
         if(!getColumn(i).equals(sel.getColumn(i)) ||
            !Objects.equals(getAlias(i), sel.getAlias(i)))
         {
            return false;
         }
      }

      return true;
   }

   public int hashCode() {
      return columns.size();
   }

   public String toString() {
      List<String> list = new ArrayList<>();

      for(int i = 0; i < getColumnCount(); i++) {
         list.add(getName(i));
      }

      return list.toString();
   }

   protected static class Column implements Serializable {
      Column(String path) {
         this.path = path;
      }

      Column copy() {
         Column col = new Column(path);
         col.alias = alias;
         col.type = type;
         col.format = format;
         col.table = table;
         col.meta = meta == null ? null : (XMetaInfo) meta.clone();
         return col;
      }

      public String path;
      public String alias;
      public String type;
      public String format;
      public String table;
      public XMetaInfo meta;
   }

   protected List<Column> columns = new ArrayList<>();
   private boolean expand;
}
