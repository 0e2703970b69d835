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
    * Make the elements of a section from its data: in the first header band a label of each
    * column, in the first content band a text element bound to the column (the band's binding
    * of its ID), side by side; each element gets an ID as the design pane names a new one. The elements the bands held are removed. Each group of the
    * binding gets a group level around the content: a header band that shows the group's
    * column and a footer band that shows the aggregates, in their columns' places.
    * @param props designer settings: section.fieldWidth is the width of a column in pixels
    * (default 100), less where the columns would not fit in the section's width.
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

      // the columns share the section's width (the page's printable width or its grid cell)
      // where they don't fit in it at that width
      if(section.getReport() != null && table.getColCount() > 0) {
         width = Math.min(width, (int) (Util.getMaximumPainterSize(section.getReport(),
            section, null).width * 72) / table.getColCount());
      }

      SectionBand[] header = lens.getSectionHeader();
      SectionBand content = ((SectionBand[]) bands)[0];
      java.util.Map<String, Rectangle> boxes = new java.util.HashMap<>();
      java.util.Set<String> ids = new java.util.HashSet<>();
      SectionBand hband = header == null || header.length == 0 ? null : header[0];
      content.removeAllElements();

      if(hband != null) {
         hband.removeAllElements();
      }

      for(int i = 0; i < table.getColCount(); i++) {
         String name = String.valueOf(Util.getHeader(table, i));
         Rectangle box = new Rectangle(i * width, 0, width, 18);

         if(hband != null) {
            add(hband, new TextElementDef(section.getReport(), name), box, ids);
         }

         field(section, content, name, box, ids);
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
         field(section, gheader, name,
               boxes.getOrDefault(name, new Rectangle(0, 0, width, 18)), ids);

         for(int j = 0; j < sum.getAggregateCount(); j++) {
            name = sum.getAggregate(j).getName();
            field(section, gfooter, name,
                  boxes.getOrDefault(name, new Rectangle(0, 0, width, 18)), ids);
         }

         bands = new fendato.report.lens.DefaultSectionLens(new SectionBand[] {gheader}, bands,
            new SectionBand[] {gfooter});
      }

      lens.setSectionContent(bands);
      section.setSection(lens);
   }

   /**
    * Add a text element to a section band, bound to a column.
    */
   private static void field(SectionElementDef section, SectionBand band, String name,
                             Rectangle box, java.util.Set<String> ids)
   {
      TextElementDef field = new TextElementDef(section.getReport(), name);
      add(band, field, box, ids);
      band.setBinding(field.getID(), name);
   }

   /**
    * Add an element to a band with an ID not used in the report nor given before: its type and
    * a number.
    */
   private static void add(SectionBand band, ReportElement elem, Rectangle box,
                           java.util.Set<String> ids)
   {
      for(int i = 1; elem.getID() == null; i++) {
         String id = elem.getType() + i;

         if(!ids.contains(id) &&
            (elem.getReport() == null || elem.getReport().getElement(id) == null))
         {
            elem.setID(id);
            ids.add(id);
         }
      }

      band.addElement(elem, box);
   }

   /**
    * Get the column an element of a section band is bound to, or null.
    */
   public static String getField(ReportElement elem) {
      return elem.getParent() instanceof SectionBand ?
         ((SectionBand) elem.getParent()).getBinding(elem.getID()) : null;
   }
}
