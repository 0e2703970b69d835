/*
 * Holds a crosstab's display options as plain fields, each with a getter and setter and no checks
 * or links between them. The booleans start false, the percentage direction 0, and the total label
 * and grid null until set, so a new instance has every option off.
 */
package fendato.report.internal.binding;

import fendato.report.filter.CrosstabGrid;

/**
 * The options of a crosstab: where totals go and how they are labelled, percentages, repeated
 * labels, summaries side by side, and the grid lines.
 */
public class CrosstabOption extends BindingOption {
   public boolean isColumnTotalOnFirst() {
      return colTotalFirst;
   }

   public void setColumnTotalOnFirst(boolean colTotalFirst) {
      this.colTotalFirst = colTotalFirst;
   }

   public boolean isRowTotalOnTop() {
      return rowTotalTop;
   }

   public void setRowTotalOnTop(boolean rowTotalTop) {
      this.rowTotalTop = rowTotalTop;
   }

   public boolean isFillBlankWithZero() {
      return fillZero;
   }

   public void setFillBlankWithZero(boolean fillZero) {
      this.fillZero = fillZero;
   }

   public boolean isKeepColHeader() {
      return keepColHeader;
   }

   public void setKeepColHeader(boolean keepColHeader) {
      this.keepColHeader = keepColHeader;
   }

   public boolean isRepeatRowLabels() {
      return repeatRowLabels;
   }

   public void setRepeatRowLabels(boolean repeatRowLabels) {
      this.repeatRowLabels = repeatRowLabels;
   }

   public boolean isShowSummaryHeaders() {
      return showSummaryHeaders;
   }

   public void setShowSummaryHeaders(boolean showSummaryHeaders) {
      this.showSummaryHeaders = showSummaryHeaders;
   }

   public boolean isSummarySideBySide() {
      return sideBySide;
   }

   public void setSummarySideBySide(boolean sideBySide) {
      this.sideBySide = sideBySide;
   }

   /**
    * Get the direction percentages are computed in: 0 none, else across rows or columns.
    */
   public int getPercentageDirection() {
      return percentage;
   }

   public void setPercentageDirection(int percentage) {
      // No range check: any int is stored as given and returned unchanged by
      // getPercentageDirection.
      this.percentage = percentage;
   }

   public String getTotalLabel() {
      return totalLabel;
   }

   public void setTotalLabel(String totalLabel) {
      // Null is stored as is, and getTotalLabel then returns null.
      this.totalLabel = totalLabel;
   }

   public CrosstabGrid getCrosstabGrid() {
      return grid;
   }

   public void setCrosstabGrid(CrosstabGrid grid) {
      // The grid is kept by reference, so later changes made to that object show through this
      // option.
      this.grid = grid;
   }

   private boolean colTotalFirst;
   private boolean rowTotalTop;
   private boolean fillZero;
   private boolean keepColHeader;
   private boolean repeatRowLabels;
   private boolean showSummaryHeaders;
   private boolean sideBySide;
   private int percentage;
   private String totalLabel;
   private CrosstabGrid grid;
}
