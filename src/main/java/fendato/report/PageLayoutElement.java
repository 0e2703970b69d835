package fendato.report;

/**
 * An element that sets the page layout from its place on.
 */
public interface PageLayoutElement extends ReportElement {
   public PageLayout getPageLayout();
   public void setPageLayout(PageLayout layout);
}
