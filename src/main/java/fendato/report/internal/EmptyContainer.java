package fendato.report.internal;

import fendato.report.FixedContainer;

/**
 * The container of a new container element: it holds no elements yet.
 */
public class EmptyContainer extends FixedContainer {
   public EmptyContainer() {
      super(null);
   }
}
