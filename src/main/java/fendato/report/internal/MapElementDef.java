package fendato.report.internal;

import fendato.report.MapElement;
import fendato.report.ReportSheet;
import fendato.report.internal.binding.BindingAttr;

/**
 * A map element: its binding (a map binding) names the data and the geography it is shown on.
 */
public class MapElementDef extends PainterElementDef implements MapElement, BindableElement {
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
}
