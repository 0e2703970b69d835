package fendato.report;

/**
 * A tab: moves the flow to the next tab stop, the gap filled with a line style.
 */
public interface TabElement extends ReportElement {
   public int getFillStyle();
   public void setFillStyle(int style);
}
