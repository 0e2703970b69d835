package fendato.report;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * A container whose elements lie at fixed places (boxes in pixels, 72 an inch, from its
 * top-left corner), each with the vertical separator line at its right.
 */
public class FixedContainer implements java.io.Serializable, Cloneable {
   public FixedContainer(ReportSheet report) {
      this.report = report;
   }

   public ReportSheet getReport() {
      return report;
   }

   public void setReport(ReportSheet report) {
      this.report = report;
   }

   public int getElementCount() {
      return elems.size();
   }

   public ReportElement getElement(int idx) {
      return (ReportElement) elems.elementAt(idx);
   }

   public int getElementIndex(ReportElement elem) {
      for(int i = 0; i < elems.size(); i++) {
         if(elems.elementAt(i) == elem) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Add an element at a box.
    */
   public void addElement(ReportElement elem, Rectangle box) {
      elems.addElement(elem);
      bounds.addElement(new Rectangle(box));
      seps.addElement(new SectionBand.Separator());
      elem.setParent(this);
   }

   /**
    * Put an element in the place of the element at an index (same box and separator).
    */
   public void setElement(int idx, ReportElement elem) {
      elems.setElementAt(elem, idx);
      elem.setParent(this);
   }

   public void removeElement(int idx) {
      elems.removeElementAt(idx);
      bounds.removeElementAt(idx);
      seps.removeElementAt(idx);
   }

   public Rectangle getBounds(int idx) {
      return (Rectangle) bounds.elementAt(idx);
   }

   public void setBounds(int idx, Rectangle box) {
      bounds.setElementAt(new Rectangle(box), idx);
   }

   /**
    * The vertical separator line at the right of an element.
    */
   public SectionBand.Separator getVSeparator(int idx) {
      return (SectionBand.Separator) seps.elementAt(idx);
   }

   public void setVSeparator(int idx, SectionBand.Separator sep) {
      seps.setElementAt(sep, idx);
   }

   protected transient ReportSheet report;
   private Vector elems = new Vector();
   private Vector bounds = new Vector();
   private Vector seps = new Vector();
}
