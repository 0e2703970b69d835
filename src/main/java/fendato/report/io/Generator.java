package fendato.report.io;

import fendato.report.Paintable;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.StylePage;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.TextElement;
import fendato.report.event.ProgressEvent;
import fendato.report.event.ProgressListener;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.SectionPaintable;
import fendato.report.internal.TextBased;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The base of the writers that export the generated pages of a report to a file format. A
 * generator writes pages; given a report, it generates the pages first.
 */
public abstract class Generator {
   protected Generator(OutputStream output) {
      this.output = output;
   }

   public void addProgressListener(ProgressListener listener) {
      listeners.addElement(listener);
   }

   public void removeProgressListener(ProgressListener listener) {
      listeners.removeElement(listener);
   }

   /**
    * Tell the listeners which page or element is being processed.
    */
   protected void fireProgress(int current) {
      ProgressEvent evt = new ProgressEvent(this, current);

      for(int i = 0; i < listeners.size(); i++) {
         ((ProgressListener) listeners.elementAt(i)).valueChanged(evt);
      }
   }

   /**
    * Generate the pages of a report and write them.
    */
   public void generate(ReportSheet report) throws IOException {
      generate(report, ReportGenerator.generate(report));
   }

   /**
    * Write generated pages.
    */
   public void generate(Enumeration pages) throws IOException {
      generate(null, pages);
   }

   /**
    * Write the generated pages of a report.
    * @param report the report the pages were generated from, or null.
    */
   public void generate(ReportSheet report, Enumeration pages) throws IOException {
      startDocument(report);

      for(int i = 0; pages.hasMoreElements(); i++) {
         fireProgress(i);
         writePage((StylePage) pages.nextElement(), i);
      }

      endDocument();
      output.flush();
   }

   protected void startDocument(ReportSheet report) throws IOException {
   }

   /**
    * Write one page.
    */
   protected abstract void writePage(StylePage page, int index) throws IOException;

   protected void endDocument() throws IOException {
   }

   /**
    * The texts of a page in reading order (top to bottom, left to right).
    */
   public static Vector getItems(StylePage page) {
      Vector items = new Vector();

      for(int i = 0; i < page.getPaintableCount(); i++) {
         Paintable pt = page.getPaintable(i);
         String text = pt instanceof SectionPaintable ? null : getText(pt.getElement());

         if(text != null) {
            items.addElement(new Item(pt.getBounds(), text, pt.getElement()));
         }
      }

      for(int i = 1; i < items.size(); i++) {
         for(int j = i; j > 0 && ((Item) items.elementAt(j - 1)).after(
                (Item) items.elementAt(j)); j--)
         {
            Object tmp = items.elementAt(j);
            items.setElementAt(items.elementAt(j - 1), j);
            items.setElementAt(tmp, j - 1);
         }
      }

      return items;
   }

   /**
    * The text an element shows: a text's text, a table's rows (cells apart by tabs), or null
    * for an element without text.
    */
   public static String getText(ReportElement elem) {
      if(elem instanceof TextBased) {
         return ((TextBased) elem).getText();
      }
      else if(elem instanceof TextElement) {
         return ((TextElement) elem).getText();
      }
      else if(elem instanceof TableElement) {
         String[][] rows = getTable((TableElement) elem);
         StringBuilder buf = new StringBuilder();

         for(int r = 0; r < rows.length; r++) {
            buf.append(r > 0 ? "\n" : "").append(String.join("\t", rows[r]));
         }

         return buf.toString();
      }

      return null;
   }

   /**
    * The cells of a table element as text.
    */
   public static String[][] getTable(TableElement elem) {
      TableLens table = elem.getTable();

      if(table == null) {
         return new String[0][];
      }

      String[][] rows = new String[table.getRowCount()][table.getColCount()];

      for(int r = 0; r < rows.length; r++) {
         for(int c = 0; c < rows[r].length; c++) {
            Object val = table.getObject(r, c);
            rows[r][c] = val == null ? "" : val.toString();
         }
      }

      return rows;
   }

   /**
    * The body elements of a report, with the elements of its sections' bands in their place.
    */
   public static Vector getElements(ReportSheet report) {
      Vector all = new Vector();
      addElements(report.getElements(), all);
      return all;
   }

   private static void addElements(Vector elems, Vector all) {
      for(int i = 0; i < elems.size(); i++) {
         ReportElement elem = (ReportElement) elems.elementAt(i);

         if(!elem.isVisible()) {
            continue;
         }

         if(elem instanceof SectionElement) {
            Object content = ((SectionElement) elem).getSection() == null ? null :
               ((SectionElement) elem).getSection().getSectionContent();

            while(content instanceof fendato.report.SectionLens) {
               content = ((fendato.report.SectionLens) content).getSectionContent();
            }

            if(content instanceof SectionBand[]) {
               SectionBand[] bands = (SectionBand[]) content;

               for(int b = 0; b < bands.length; b++) {
                  Vector children = new Vector();

                  for(int j = 0; j < bands[b].getElementCount(); j++) {
                     children.addElement(bands[b].getElement(j));
                  }

                  addElements(children, all);
               }
            }
         }
         else {
            all.addElement(elem);
         }
      }
   }

   /**
    * A text on a page and its box (in points).
    */
   public static class Item {
      public Item(Rectangle box, String text, ReportElement elem) {
         this.box = box;
         this.text = text;
         this.elem = elem;
      }

      boolean after(Item other) {
         return box.y > other.box.y || box.y == other.box.y && box.x > other.box.x;
      }

      public Rectangle box;
      public String text;
      public ReportElement elem;
   }

   protected OutputStream output;
   private Vector listeners = new Vector();
}
