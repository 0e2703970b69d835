package fendato.report;

import java.util.Vector;

/**
 * A band of a section (header, content or footer): the elements it holds.
 */
public class SectionBand implements java.io.Serializable, Cloneable {
   public int getElementCount() {
      return elements.size();
   }

   public ReportElement getElement(int idx) {
      return (ReportElement) elements.elementAt(idx);
   }

   public void addElement(ReportElement elem) {
      elements.addElement(elem);
   }

   private Vector elements = new Vector();
}
