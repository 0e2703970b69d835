package fendato.report.internal;

import fendato.report.MapElement;
import fendato.report.ReportSheet;
import fendato.report.internal.binding.BindingAttr;

/**
 * A map element: its binding (a map binding) names the data and the geography it is shown on.
 */
public class MapElementDef extends PainterElementDef implements MapElement, Groupable {
   public MapElementDef() {
   }

   public MapElementDef(ReportSheet report) {
      super(report);
   }

   public BindingAttr getBindingAttr() {
      return (BindingAttr) getAttr("binding");
   }

   public void setBindingAttr(BindingAttr attr) {
      setAttr("binding", attr);
   }

   public fendato.report.internal.dataview.DataViewAttr getDataViewAttr() {
      return (fendato.report.internal.dataview.DataViewAttr) getAttr("dataview");
   }

   public void setDataViewAttr(fendato.report.internal.dataview.DataViewAttr attr) {
      setAttr("dataview", attr);
   }

   public boolean isAdhocEnabled() {
      return getBoolean("adhoc", false);
   }

   public void setAdhocEnabled(boolean adhoc) {
      setAttr("adhoc", Boolean.valueOf(adhoc));
   }

   /**
    * Get the data the map shows (its binding's rows), or null.
    */
   public fendato.report.TableLens getBaseTable() {
      return (fendato.report.TableLens) getAttr("table");
   }

   public void setBaseTable(fendato.report.TableLens table) {
      setAttr("table", table);
   }
}
