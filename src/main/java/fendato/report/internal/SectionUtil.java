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
    * property), side by side. The elements the bands held are removed. Each group of the
    * binding gets a group level around the content: a header band that shows the group's
    * column and a footer band that shows the aggregates, in their columns' places.
    * @param props designer settings: section.fieldWidth is the width of a column in pixels
    * (default 100).
    */
   public static void generateFields(SectionElementDef section, Properties props) {
      SectionLens lens = section.getSection();
      TableLens table = section.getTable();
      Object bands = lens == null ? null : lens.getSectionContent();

      while(bands instanceof SectionLens) {
         bands = ((SectionLens) bands).getSectionContent();
      }

      if(table == null || !(bands instanceof SectionBand[])) {
         return;
      }

      int width = Integer.parseInt(props == null ? "100" :
         props.getProperty("section.fieldWidth", "100"));
      SectionBand[] header = lens.getSectionHeader();
      SectionBand content = ((SectionBand[]) bands)[0];
      java.util.Map<String, Rectangle> boxes = new java.util.HashMap<>();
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

         content.addElement(field(section, name), box);
         boxes.put(name, box);
      }

      fendato.report.internal.binding.SummaryAttr sum = section.getSummaryAttr();
      fendato.report.internal.binding.Field[] groups =
         sum instanceof fendato.report.internal.binding.GroupAttr ?
         ((fendato.report.internal.binding.GroupAttr) sum).getGroups() :
         new fendato.report.internal.binding.Field[0];

      for(int i = groups.length - 1; i >= 0; i--) {
         SectionBand gheader = new SectionBand(section.getReport());
         SectionBand gfooter = new SectionBand(section.getReport());
         gheader.setRepeatHeader(true);
         String name = groups[i].getName();
         gheader.addElement(field(section, name),
                            boxes.getOrDefault(name, new Rectangle(0, 0, width, 18)));

         for(int j = 0; j < sum.getAggregateCount(); j++) {
            name = sum.getAggregate(j).getName();
            gfooter.addElement(field(section, name),
                               boxes.getOrDefault(name, new Rectangle(0, 0, width, 18)));
         }

         bands = new fendato.report.lens.DefaultSectionLens(new SectionBand[] {gheader}, bands,
            new SectionBand[] {gfooter});
      }

      lens.setSectionContent(bands);
      section.setSection(lens);
   }

   /**
    * A text element of a section band that shows a column.
    */
   private static TextElementDef field(SectionElementDef section, String name) {
      TextElementDef field = new TextElementDef(section.getReport(), name);
      field.setProperty(FIELD, name);
      return field;
   }

   /**
    * Get the column a text element of a section band shows, or null.
    */
   public static String getField(ReportElement elem) {
      return elem instanceof BaseElement ? ((BaseElement) elem).getProperty(FIELD) : null;
   }
}
