package fendato.report;

import java.util.Enumeration;

/**
 * A view of a report's generated pages (the preview) that the designer's commands act on.
 */
public interface PreviewView {
   public ReportSheet getReport();
   public void print(ReportSheet sheet);
   public Enumeration getStylePages();
   public void zoom(double factor);
   public double getZoom();
   public void pack();
   public void setVisible(boolean visible);
}
