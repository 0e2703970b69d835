package fendato.report.internal.table;

import fendato.report.TableDataPath;
import fendato.report.TableLens;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.Field;

import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * The highlights a table keeps for its cells, one group for each data path.
 */
public class TableHighlightAttr implements java.io.Serializable, Cloneable {
   /**
    * Whether the cells of a data path of the table may take highlights.
    */
   public static boolean supportsHighlight(TableLens table, TableDataPath path) {
      return table != null && path != null;
   }

   /**
    * The fields a highlight of a row may test: the table's columns (by header).
    */
   public static Field[] getAvailableFields(TableLens table, int row) {
      return getAvailableFields(table, row, -1);
   }

   /**
    * The fields a highlight of a cell may test: the table's columns (by header).
    */
   public static Field[] getAvailableFields(TableLens table, int row, int col) {
      String[] names = TableHyperlinkAttr.getAvailableParameters(table, row, col);
      Field[] fields = new Field[names.length];

      for(int i = 0; i < names.length; i++) {
         fields[i] = new BaseField(names[i]);
      }

      return fields;
   }

   public HighlightGroup getHighlight(TableDataPath path) {
      return groups.get(path);
   }

   /**
    * Set the highlights of a data path; null drops them.
    */
   public void setHighlight(TableDataPath path, HighlightGroup group) {
      if(group == null) {
         groups.remove(path);
      }
      else {
         groups.put(path, group);
      }
   }

   /**
    * The highlight groups, in the order of getAllDataPaths.
    */
   public Enumeration getAllHighlights() {
      return java.util.Collections.enumeration(groups.values());
   }

   public Enumeration getAllDataPaths() {
      return java.util.Collections.enumeration(groups.keySet());
   }

   public Object clone() {
      try {
         TableHighlightAttr attr = (TableHighlightAttr) super.clone();
         attr.groups = new LinkedHashMap<>();

         for(java.util.Map.Entry<TableDataPath, HighlightGroup> e : groups.entrySet()) {
            attr.groups.put(e.getKey(), (HighlightGroup) e.getValue().clone());
         }

         return attr;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private LinkedHashMap<TableDataPath, HighlightGroup> groups = new LinkedHashMap<>();
}
