package fendato.report;

/**
 * A container of elements laid out at fixed places (a container element).
 */
public interface CompositeElement extends ReportElement {
   public FixedContainer getContainer();
}
