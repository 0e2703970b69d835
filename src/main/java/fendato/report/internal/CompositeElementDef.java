/*
 * Holds a FixedContainer under the attribute "container", which getContainer casts back. Every
 * constructor chains to the report one, which sets a default container and a 3 by 1 size.
 */
package fendato.report.internal;

import fendato.report.CompositeElement;
import fendato.report.FixedContainer;
import fendato.report.ReportSheet;
import fendato.report.Size;

/**
 * A container element: elements at fixed places in a box of a set size.
 */
public class CompositeElementDef extends BaseElement implements CompositeElement {
   public CompositeElementDef() {
      this(null);
   }

   public CompositeElementDef(ReportSheet report) {
      super(report);
      setAttr("container", new FixedContainer(report));
      setSize(new Size(3, 1));
   }

   public CompositeElementDef(ReportSheet report, FixedContainer container) {
      // Runs the default setup first, so the given container replaces the one it made.
      this(report);
      setAttr("container", container);
   }

   public FixedContainer getContainer() {
      return (FixedContainer) getAttr("container");
   }

   public String getType() {
      return "Composite";
   }
}
