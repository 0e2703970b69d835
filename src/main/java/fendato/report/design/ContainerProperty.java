package fendato.report.design;

import fendato.report.CompositeElement;
import fendato.report.ReportElement;
import fendato.util.Catalog;

/**
 * Property dialog of container.
 */
class ContainerProperty extends PropertyDialog {
   /**
    * Contructor
    */
   public ContainerProperty(DesignView view) {
      super(view);

      setTitle(Catalog.getCatalog().getString("Container Properties"));
   }

   /**
    * Set the current element.
    */
   public void setElement(ReportElement element) {
      // The element must be a CompositeElement; the cast throws ClassCastException before the
      // superclass sees any other element type.
      this.elem = (CompositeElement)element;

      super.setElement(element);
   }

   /**
    * Commit the changes on the property pane to the element being
    * manipulated.
    * @return <code>false</code> if failed to commit the changes.
    */
   public boolean populateElement() {
      // The result is the same as the superclass result; nothing extra is committed here.
      boolean ok = super.populateElement();

      if(!ok) {
         return false;
      }

      return true;
   }

   CompositeElement elem;
}
