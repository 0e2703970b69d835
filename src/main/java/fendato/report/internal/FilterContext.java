package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.uql.XRepository;

/**
 * What the binding and filter panes work on: the element, its report, the design session and
 * the repository of data sources and queries.
 */
public class FilterContext {
   public FilterContext(DesignSession session, ReportElement element, XRepository repository) {
      this.session = session;
      this.element = element;
      this.repository = repository;
   }

   public DesignSession getDesignSession() {
      return session;
   }

   /**
    * Get the element bound, or null if the element is not bindable.
    */
   public BindableElement getReportElement() {
      return element instanceof BindableElement ? (BindableElement) element : null;
   }

   public ReportSheet getReport() {
      return element == null ? null : element.getReport();
   }

   public XRepository getRepository() {
      return repository;
   }

   /**
    * Check if the panes wait for the user (a modal dialog).
    */
   public boolean isBlocked() {
      return false;
   }

   private DesignSession session;
   private ReportElement element;
   private XRepository repository;
}
