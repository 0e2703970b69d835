package fendato.report;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A band of a section (header, content or footer): the elements it holds at fixed places, and
 * its height in inches.
 */
public class SectionBand extends FixedContainer {
   public SectionBand() {
      super(null);
   }

   public SectionBand(ReportSheet report) {
      super(report);
   }

   /**
    * The fields of the data the band's section runs over (its table's column headers).
    */
   public java.util.Enumeration getFields() {
      TableLens table = section == null ? null : section.getTable();
      java.util.Vector fields = new java.util.Vector();

      for(int c = 0; table != null && c < table.getColCount(); c++) {
         Object header = table.getHeaderRowCount() > 0 ? table.getObject(0, c) : null;
         fields.addElement(header == null ? "Column [" + c + "]" : header.toString());
      }

      return fields.elements();
   }

   /**
    * The field of the section's data an element of the band shows (by the element's ID), or
    * null.
    */
   public String getBinding(String id) {
      return bindings.get(id);
   }

   public void setBinding(String id, String field) {
      if(field == null) {
         bindings.remove(id);
      }
      else {
         bindings.put(id, field);
      }
   }

   /**
    * Set the section the band belongs to.
    */
   public void setSection(SectionElement section) {
      this.section = section;
   }

   /**
    * Add an element under the band's last element, at its set size (else 2 inches wide, a line
    * high); the band grows to hold it.
    */
   public void addElement(ReportElement elem) {
      int y = 0;

      for(int i = 0; i < getElementCount(); i++) {
         Rectangle box = getBounds(i);
         y = Math.max(y, box.y + box.height);
      }

      Size size = elem instanceof fendato.report.internal.BaseElement ?
         ((fendato.report.internal.BaseElement) elem).getSize() : null;
      Rectangle box = size == null ? new Rectangle(0, y, 144, 18) :
         new Rectangle(0, y, (int) (size.width * 72), (int) (size.height * 72));
      addElement(elem, box);
      height = Math.max(height, (box.y + box.height) / 72f);
   }

   /**
    * True if the band (a group header) is printed again at the top of each page the group
    * continues on.
    */
   public boolean isRepeatHeader() {
      return repeat;
   }

   public void setRepeatHeader(boolean repeat) {
      this.repeat = repeat;
   }

   /**
    * The band's height in inches.
    */
   public float getHeight() {
      return height;
   }

   public void setHeight(float height) {
      this.height = height;
   }

   /**
    * Check if a page break follows the band.
    */
   public boolean isPageAfter() {
      return pageAfter;
   }

   public void setPageAfter(boolean pageAfter) {
      this.pageAfter = pageAfter;
   }

   public boolean isVisible() {
      return visible;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public void removeAllElements() {
      while(getElementCount() > 0) {
         removeElement(getElementCount() - 1);
      }
   }

   /**
    * A vertical separator line: its line style and color.
    */
   public static class Separator implements java.io.Serializable {
      public int getBorder() {
         return border;
      }

      public void setBorder(int border) {
         this.border = border;
      }

      public Color getColor() {
         return color;
      }

      public void setColor(Color color) {
         this.color = color;
      }

      private int border = StyleConstants.NONE;
      private Color color;
   }

   private float height = 0.25f;
   private boolean repeat = false;
   private boolean pageAfter;
   private boolean visible = true;

   private transient SectionElement section;
   private java.util.HashMap<String, String> bindings = new java.util.HashMap<>();
}
