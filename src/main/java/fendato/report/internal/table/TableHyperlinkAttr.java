package fendato.report.internal.table;

import fendato.report.Hyperlink;
import fendato.report.TableDataPath;
import fendato.report.TableLens;

import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * The hyperlinks a table keeps for its cells, one for each data path.
 */
public class TableHyperlinkAttr implements java.io.Serializable, Cloneable {
   /**
    * Whether the cells of a data path of the table may take a hyperlink.
    */
   public static boolean supportsHyperlink(TableLens table, TableDataPath path) {
      return table != null && path != null;
   }

   /**
    * The fields a link from a cell may pass as parameters: the table's columns (by header).
    */
   public static String[] getAvailableParameters(TableLens table, int row, int col) {
      String[] fields = new String[table == null ? 0 : table.getColCount()];

      for(int c = 0; c < fields.length; c++) {
         Object header = table.getHeaderRowCount() > 0 ? table.getObject(0, c) : null;
         fields[c] = header == null ? "Column [" + c + "]" : header.toString();
      }

      return fields;
   }

   public Hyperlink getHyperlink(TableDataPath path) {
      return links.get(path);
   }

   /**
    * Set the hyperlink of a data path; null drops it.
    */
   public void setHyperlink(TableDataPath path, Hyperlink link) {
      if(link == null) {
         links.remove(path);
      }
      else {
         links.put(path, link);
      }
   }

   public Enumeration getAllDataPaths() {
      return java.util.Collections.enumeration(links.keySet());
   }

   public Object clone() {
      try {
         TableHyperlinkAttr attr = (TableHyperlinkAttr) super.clone();
         attr.links = new LinkedHashMap<>(links);
         return attr;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private LinkedHashMap<TableDataPath, Hyperlink> links = new LinkedHashMap<>();
}
