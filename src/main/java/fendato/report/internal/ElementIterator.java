package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.SubreportElement;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Lists the elements of a report, entering the bands of sections.
 */
public class ElementIterator {
   /**
    * List the elements of the body, the page headers and footers, entering sections ten
    * levels deep and no subreports.
    */
   public static Enumeration elements(ReportSheet report) {
      return elements(report, true);
   }

   /**
    * List the elements of the body, with the page headers and footers if asked, entering
    * sections ten levels deep and no subreports.
    */
   public static Enumeration elements(ReportSheet report, boolean all) {
      return elements(report, all, 10, false);
   }

   /**
    * List the elements of a report, entering sections to a depth, and no subreports.
    */
   public static Enumeration elements(ReportSheet report, boolean all, int depth) {
      return elements(report, all, depth, false);
   }

   /**
    * List the elements of a report.
    * @param all true to list the page headers' and footers' elements too.
    * @param depth how many levels of sections are entered.
    * @param subreports true to enter the reports of subreport elements too.
    */
   public static Enumeration elements(ReportSheet report, boolean all, int depth,
                                      boolean subreports)
   {
      Vector list = new Vector();
      add(list, all ? report.getAllElements() : report.getElements(), all, depth, subreports);
      return list.elements();
   }

   /**
    * List the elements inside an element (the bands of a section, a container's elements),
    * entering sections to a depth.
    */
   public static Enumeration elements(ReportElement elem, boolean all, int depth) {
      Vector inner = new Vector();

      if(elem instanceof SectionElement) {
         addBands(inner, ((SectionElement) elem).getSection());
      }
      else if(elem instanceof fendato.report.CompositeElement &&
              ((fendato.report.CompositeElement) elem).getContainer() != null)
      {
         fendato.report.FixedContainer cont =
            ((fendato.report.CompositeElement) elem).getContainer();

         for(int i = 0; i < cont.getElementCount(); i++) {
            inner.addElement(cont.getElement(i));
         }
      }

      Vector list = new Vector();
      add(list, inner, all, depth - 1, false);
      return list.elements();
   }

   private static void add(Vector list, Vector elems, boolean all, int depth,
                           boolean subreports)
   {
      for(int i = 0; i < elems.size(); i++) {
         ReportElement elem = (ReportElement) elems.elementAt(i);
         list.addElement(elem);

         if(depth > 0 && elem instanceof SectionElement) {
            Vector inner = new Vector();
            addBands(inner, ((SectionElement) elem).getSection());
            add(list, inner, all, depth - 1, subreports);
         }
         else if(subreports && elem instanceof SubreportElementDef &&
                 ((SubreportElementDef) elem).getSubreport() != null)
         {
            ReportSheet sub = ((SubreportElementDef) elem).getSubreport();
            add(list, all ? sub.getAllElements() : sub.getElements(), all, depth, subreports);
         }
      }
   }

   private static void addBands(Vector inner, SectionLens lens) {
      Object content = lens == null ? null : lens.getSectionContent();

      if(lens != null) {
         addBands(inner, lens.getSectionHeader());
      }

      if(content instanceof SectionLens) {
         addBands(inner, (SectionLens) content);
      }
      else if(content instanceof SectionBand[]) {
         addBands(inner, (SectionBand[]) content);
      }

      if(lens != null) {
         addBands(inner, lens.getSectionFooter());
      }
   }

   private static void addBands(Vector inner, SectionBand[] bands) {
      for(int i = 0; bands != null && i < bands.length; i++) {
         for(int j = 0; j < bands[i].getElementCount(); j++) {
            inner.addElement(bands[i].getElement(j));
         }
      }
   }
}
