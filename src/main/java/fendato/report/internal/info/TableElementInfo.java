package fendato.report.internal.info;

import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.BindingAttr;

/**
 * The display infos of a table element: its binding and the formats of its cells.
 */
public class TableElementInfo {
   public TableElementInfo(TableElementDef elem) {
      this.elem = elem;
   }

   public void setBindingAttr(BindingAttr attr) {
      elem.setBindingAttr(attr);
   }

   /**
    * The formats of the table's cells (by data path).
    */
   public Object getFormatAttr() {
      return elem.getAttr("formatAttr");
   }

   public void setFormatAttr(Object attr) {
      elem.setAttr("formatAttr", attr);
   }

   private TableElementDef elem;
}
