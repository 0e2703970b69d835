/*
 * Edits the onClick script of a report element through ScriptPropertyView's get and set hooks.
 * When the element sits directly inside a CubeElement, both hooks switch to that parent, so all of
 * a cube's children share the cube's script.
 */
package fendato.report.design;

import fendato.report.CubeElement;
import fendato.report.ReportElement;
import fendato.report.internal.BaseElement;

public class OnClickPropertyView extends ScriptPropertyView {
  
   
   public OnClickPropertyView() {
      super();
   }

   
   public OnClickPropertyView(String script) {
      super(script);
   }
   
   
   /**
    * The element is cast to BaseElement to reach its parent; a null element is ignored.
    */
   protected void setScript(ReportElement elem, String script) {
      if(elem != null) {
	 // elements inside a cube use the cube's onClick script
	 if(((BaseElement) elem).getParent() instanceof CubeElement) {
	    elem = (ReportElement) ((BaseElement) elem).getParent();
	 }

	 elem.setOnClick(script);
      }
   }

   
   /**
    * A null element reads as an empty script.
    */
   protected String getScript(ReportElement elem) {
      if(elem != null) {
	 if(((BaseElement) elem).getParent() instanceof CubeElement) {
	    elem = (ReportElement) ((BaseElement) elem).getParent();
	 }

	 return elem.getOnClick();
      }
      
      return "";
   }
}
