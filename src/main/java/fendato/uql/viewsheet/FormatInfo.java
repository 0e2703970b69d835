package fendato.uql.viewsheet;

import fendato.report.TableDataPath;

import java.util.HashMap;
import java.util.Map;

/**
 * The formats of the parts of a viewsheet object, each under the data path of its part.
 */
public class FormatInfo implements java.io.Serializable {
   /**
    * Get the format of a part, null if it has none.
    */
   public VSFormat getFormat(TableDataPath path) {
      return formats.get(path);
   }

   public void setFormat(TableDataPath path, VSFormat format) {
      formats.put(path, format);
   }

   private Map<TableDataPath, VSFormat> formats = new HashMap<>();
}
