/*
 * Keeps a page layout in the element's "layout" attribute, read and written through the base
 * element's attribute store, and gives each clone its own copy of that layout.
 */
package fendato.report.internal;

import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.ReportSheet;

/**
 * An element that sets the page layout (areas and shapes) from its place on.
 */
public class PageLayoutElementDef extends BaseElement implements PageLayoutElement {
   public PageLayoutElementDef() {
   }

   public PageLayoutElementDef(ReportSheet report, PageLayout layout) {
      super(report);
      setPageLayout(layout);
   }

   public PageLayout getPageLayout() {
      return (PageLayout) getAttr("layout");
   }

   public void setPageLayout(PageLayout layout) {
      setAttr("layout", layout);
   }

   public Object clone() {
      PageLayoutElementDef elem = (PageLayoutElementDef) super.clone();

      // Cloning the layout gives the copy its own PageLayout; with no layout the copy stays as
      // super.clone() made it.
      if(getPageLayout() != null) {
         elem.setPageLayout((PageLayout) getPageLayout().clone());
      }

      return elem;
   }
}
