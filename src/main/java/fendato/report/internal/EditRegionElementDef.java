/*
 * Holds the region's child elements in a vector kept as the "elements" attribute and always
 * reached through getElements. addElement makes the region each child's parent, and clone copies
 * the children into the new region.
 */
package fendato.report.internal;

import fendato.report.EditRegionElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.Size;

import java.util.Vector;

/**
 * An editable region of a meta template: a box the reports made from the template fill with
 * their own elements.
 */
public class EditRegionElementDef extends BaseElement implements EditRegionElement {
   public EditRegionElementDef() {
   }

   public EditRegionElementDef(ReportSheet report) {
      super(report);
      setAttr("elements", new Vector());
      setSize(new Size(6, 1));
   }

   public int getElementCount() {
      return getElements().size();
   }

   public ReportElement getElement(int idx) {
      return (ReportElement) getElements().elementAt(idx);
   }

   /**
    * Put an element in the region.
    */
   public void addElement(ReportElement elem) {
      elem.setParent(this);
      getElements().addElement(elem);
   }

   public void removeElement(int idx) {
      getElements().removeElementAt(idx);
   }

   public Object clone() {
      EditRegionElementDef elem = (EditRegionElementDef) super.clone();
      Vector elems = new Vector();

      // Each child is cloned and given the copy as its parent, and a fresh vector replaces the
      // copy's list, so the two regions never share children.
      for(int i = 0; i < getElementCount(); i++) {
         ReportElement child = (ReportElement) getElement(i).clone();
         child.setParent(elem);
         elems.addElement(child);
      }

      elem.setAttr("elements", elems);
      return elem;
   }

   private Vector getElements() {
      Vector elems = (Vector) getAttr("elements");

      // When no vector is stored yet, such as after the no-argument constructor, an empty one is
      // created and stored.
      if(elems == null) {
         setAttr("elements", elems = new Vector());
      }

      return elems;
   }
}
