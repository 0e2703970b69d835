package fendato.report.event;

import java.awt.Rectangle;
import java.util.EventObject;

/**
 * A page break while a report prints: the element the page breaks at and its bounds, and the
 * first element of the new page and its bounds. A report's onPageBreak script gets it as event.
 */
public class PageBreakEvent extends EventObject {
   /**
    * @param source the report or page printed.
    * @param id the ID of the element the page breaks at.
    * @param bounds that element's bounds on its page.
    * @param firstID the ID of the first element of the new page.
    * @param firstBounds that element's bounds.
    * @param before true if the page breaks before the element, false after it.
    * @param lastPage true if the new page is the report's last.
    */
   public PageBreakEvent(Object source, String id, Rectangle bounds, String firstID,
                         Rectangle firstBounds, boolean before, boolean lastPage) {
      super(source);
      this.id = id;
      this.bounds = bounds;
      this.firstID = firstID;
      this.firstBounds = firstBounds;
      this.before = before;
      this.lastPage = lastPage;
   }

   public String getID() {
      return id;
   }

   public Rectangle getBounds() {
      return bounds;
   }

   public String getFirstID() {
      return firstID;
   }

   public Rectangle getFirstBounds() {
      return firstBounds;
   }

   public boolean isBefore() {
      return before;
   }

   public boolean isLastPage() {
      return lastPage;
   }

   private String id;
   private Rectangle bounds;
   private String firstID;
   private Rectangle firstBounds;
   private boolean before;
   private boolean lastPage;
}
