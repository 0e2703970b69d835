package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.BeanElement;

/**
 * An element that shows a report bean of the library.
 */
public class BeanElementDef extends BaseElement implements BeanElement {
   public BeanElementDef() {
   }

   public BeanElementDef(ReportSheet report) {
      super(report);
   }

   public BeanElementDef(ReportSheet report, String bean) {
      super(report);
      setBeanName(bean);
   }

   public String getBeanName() {
      return getString("beanName");
   }

   public void setBeanName(String val) {
      setAttr("beanName", val);
   }
}
