package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.TableLens;

import java.awt.Rectangle;
import java.util.Properties;

/**
 * Operations on sections.
 */
public class SectionUtil {
   /**
    * The property of a text element of a section band that names the column it shows.
    */
   public static final String FIELD = "field";

   /**
    * Make the elements of a section from its data: in the first header band a label of each
    * column, in the first content band a text element that shows the column (its FIELD
    * property), side by side. The elements the bands held are removed.
    * @param props designer settings: section.fieldWidth is the width of a column in pixels
    * (default 100).
    */
   public static void generateFields(SectionElementDef section, Properties props) {
      SectionLens lens = section.getSection();
      TableLens table = section.getTable();

      if(lens == null || table == null || !(lens.getSectionContent() instanceof SectionBand[]))
      {
         return;
      }

      int width = Integer.parseInt(props == null ? "100" :
         props.getProperty("section.fieldWidth", "100"));
      SectionBand[] header = lens.getSectionHeader();
      SectionBand content = ((SectionBand[]) lens.getSectionContent())[0];
      SectionBand hband = header == null || header.length == 0 ? null : header[0];
      content.removeAllElements();

      if(hband != null) {
         hband.removeAllElements();
      }

      for(int i = 0; i < table.getColCount(); i++) {
         String name = String.valueOf(Util.getHeader(table, i));
         Rectangle box = new Rectangle(i * width, 0, width, 18);

         if(hband != null) {
            hband.addElement(new TextElementDef(section.getReport(), name), box);
         }

         TextElementDef field = new TextElementDef(section.getReport(), name);
         field.setProperty(FIELD, name);
         content.addElement(field, box);
      }
   }

   /**
    * Get the column a text element of a section band shows, or null.
    */
   public static String getField(ReportElement elem) {
      return elem instanceof BaseElement ? ((BaseElement) elem).getProperty(FIELD) : null;
   }
}
