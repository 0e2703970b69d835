/*
 * Holds the display flags and labels of a grouped section, with the grand total, header and detail
 * shown by default and both labels unset.
 */
package fendato.report.internal.binding;

/**
 * The options of a grouped section: the grand total and summary labels, whether only summaries
 * show and whether the detail rows show.
 */
public class SectionOption extends BindingOption {
   public boolean isGrandTotal() {
      return grandTotal;
   }

   public void setGrandTotal(boolean grandTotal) {
      this.grandTotal = grandTotal;
   }

   public String getGrandLabel() {
      return grandLabel;
   }

   public void setGrandLabel(String grandLabel) {
      this.grandLabel = grandLabel;
   }

   public String getSummaryLabel() {
      return summaryLabel;
   }

   public void setSummaryLabel(String summaryLabel) {
      this.summaryLabel = summaryLabel;
   }

   public boolean isSummaryOnly() {
      return summaryOnly;
   }

   public void setSummaryOnly(boolean summaryOnly) {
      this.summaryOnly = summaryOnly;
   }

   public boolean isShowHeader() {
      return showHeader;
   }

   public void setShowHeader(boolean showHeader) {
      this.showHeader = showHeader;
   }

   public boolean isShowDetail() {
      return showDetail;
   }

   public void setShowDetail(boolean showDetail) {
      this.showDetail = showDetail;
   }

   /**
    * Both labels start null; summaryOnly starts false.
    */
   private boolean grandTotal = true;
   private String grandLabel;
   private String summaryLabel;
   private boolean summaryOnly;
   private boolean showHeader = true;
   private boolean showDetail = true;
}
