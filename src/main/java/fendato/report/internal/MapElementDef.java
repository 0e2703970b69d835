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

   /**
    * Get the background of the map's features, or null.
    */
   public java.awt.Color getFeatureBackground() {
      return (java.awt.Color) getAttr("featureBackground");
   }

   public void setFeatureBackground(java.awt.Color color) {
      setAttr("featureBackground", color);
   }

   /**
    * Check if the features are labeled with their names.
    */
   public boolean isShowLabels() {
      return getBoolean("showLabels", false);
   }

   public void setShowLabels(boolean show) {
      setAttr("showLabels", Boolean.valueOf(show));
   }

   /**
    * Check if the features are labeled with their values (in the value format).
    */
   public boolean isShowValues() {
      return getBoolean("showValues", false);
   }

   public void setShowValues(boolean show) {
      setAttr("showValues", Boolean.valueOf(show));
   }

   public java.text.Format getValueFormat() {
      return (java.text.Format) getAttr("valueFormat");
   }

   public void setValueFormat(java.text.Format format) {
      setAttr("valueFormat", format);
   }

   /**
    * Check if the map keeps its width to height ratio in the element's box.
    */
   public boolean isMaintainAspectRatio() {
      return getBoolean("aspectRatio", true);
   }

   public void setMaintainAspectRatio(boolean keep) {
      setAttr("aspectRatio", Boolean.valueOf(keep));
   }

   /**
    * Check if the labels are placed automatically (moved to keep them apart).
    */
   public boolean isAutomaticLabel() {
      return getBoolean("automaticLabel", false);
   }

   public void setAutomaticLabel(boolean auto) {
      setAttr("automaticLabel", Boolean.valueOf(auto));
   }
}
