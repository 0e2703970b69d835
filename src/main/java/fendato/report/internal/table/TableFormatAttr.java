package fendato.report.internal.table;

import fendato.report.TableDataPath;
import fendato.report.TableLens;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The formats a table keeps for its cells, one for each data path (header, detail, a column ...).
 */
public class TableFormatAttr implements java.io.Serializable, Cloneable {
   /**
    * Whether the cells of a data path of the table take a format of their own.
    */
   public static boolean supportsFormat(TableLens table, TableDataPath path) {
      return table != null && path != null;
   }

   public TableFormat getFormat(TableDataPath path) {
      return formats.get(path);
   }

   /**
    * Set the format of a data path; null drops it.
    */
   public void setFormat(TableDataPath path, TableFormat format) {
      if(format == null) {
         formats.remove(path);
      }
      else {
         formats.put(path, format);
      }
   }

   public Enumeration getAllDataPaths() {
      return java.util.Collections.enumeration(formats.keySet());
   }

   public Object clone() {
      try {
         TableFormatAttr attr = (TableFormatAttr) super.clone();
         attr.formats = new LinkedHashMap<>();

         for(Map.Entry<TableDataPath, TableFormat> e : formats.entrySet()) {
            attr.formats.put(e.getKey(), (TableFormat) e.getValue().clone());
         }

         return attr;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private LinkedHashMap<TableDataPath, TableFormat> formats = new LinkedHashMap<>();
}
