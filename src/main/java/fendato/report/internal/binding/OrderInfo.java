package fendato.report.internal.binding;

import fendato.uql.util.XNamedGroupInfo;

/**
 * The sort order of a group or header: none (original), ascending or descending, optionally
 * specific (named groups), and the grouping interval of dates and numbers.
 */
public class OrderInfo implements java.io.Serializable, Cloneable {
   public static final int SORT_NONE = 0;
   public static final int SORT_ASC = 1;
   public static final int SORT_DESC = 2;
   /**
    * Values that no named group takes are put in a group "Others".
    */
   public static final int GROUP_OTHERS = 1;
   /**
    * Values that no named group takes keep their own values.
    */
   public static final int LEAVE_OTHERS = 2;

   public OrderInfo() {
      this(SORT_NONE);
   }

   public OrderInfo(int order) {
      this.order = order;
   }

   public int getOrder() {
      return order;
   }

   public void setOrder(int order) {
      this.order = order;
   }

   public boolean isAsc() {
      return order == SORT_ASC;
   }

   public boolean isDesc() {
      return order == SORT_DESC;
   }

   public boolean isOriginal() {
      return order == SORT_NONE;
   }

   public boolean isSpecific() {
      return specific;
   }

   public void setSpecific(boolean specific) {
      this.specific = specific;
   }

   public int getInterval() {
      return interval;
   }

   /**
    * Get the interval's unit (a date level or 0 for numbers).
    */
   public int getOption() {
      return option;
   }

   public void setInterval(int interval, int option) {
      this.interval = interval;
      this.option = option;
   }

   public int getOthers() {
      return others;
   }

   public void setOthers(int others) {
      this.others = others;
   }

   public XNamedGroupInfo getNamedGroupInfo() {
      return ninfo;
   }

   public void setNamedGroupInfo(XNamedGroupInfo ninfo) {
      this.ninfo = ninfo;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private int order;
   private boolean specific;
   private int interval = 1;
   private int option = 0;
   private int others = GROUP_OTHERS;
   private XNamedGroupInfo ninfo;
}
