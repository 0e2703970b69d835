package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;

/**
 * A section: bands of elements at fixed places, repeated over the section's data.
 */
public class SectionElementDef extends BaseElement implements SectionElement, TableGroupable {
   public SectionElementDef() {
      this(null);
   }

   public SectionElementDef(ReportSheet report) {
      super(report);
      SectionBand band = new SectionBand(report);
      band.setHeight(0.5f);
      SectionBand header = new SectionBand(report);
      SectionBand footer = new SectionBand(report);
      setSection(new fendato.report.lens.DefaultSectionLens(header, band, footer));
   }

   public SectionLens getSection() {
      return (SectionLens) getAttr("section");
   }

   public void setSection(SectionLens section) {
      setAttr("section", section);
   }

   /**
    * Set an attribute; the bands of a section set (also as a template is read or a change
    * undone) belong to this section and its report.
    */
   public void setAttr(String name, Object val) {
      super.setAttr(name, val);

      // the elements of every band (headers, content, groups, footers) lie in their band
      if("section".equals(name) && val instanceof SectionLens) {
         ((SectionLens) val).visit(new SectionLens.Visitor() {
            public void visit(SectionBand band, Object info) {
               band.setSection(SectionElementDef.this);
               band.setReport(getReport());

               for(int j = 0; j < band.getElementCount(); j++) {
                  band.getElement(j).setParent(band);
                  band.getElement(j).setReport(getReport());
               }
            }
         });
      }
   }

   public fendato.report.TableLens getTable() {
      return (fendato.report.TableLens) getAttr("table");
   }

   /**
    * The table with the section's filters applied; the section keeps none, so its table.
    */
   public fendato.report.TableLens getFilterTable() {
      return getTable();
   }

   public void setTable(fendato.report.TableLens table) {
      setAttr("table", table);
   }

   /**
    * Get the section's binding to data, or null.
    */
   public fendato.report.internal.binding.BindingAttr getBindingAttr() {
      return (fendato.report.internal.binding.BindingAttr) getAttr("binding");
   }

   public void setBindingAttr(fendato.report.internal.binding.BindingAttr attr) {
      setAttr("binding", attr);
   }

   public fendato.report.internal.dataview.DataViewAttr getDataViewAttr() {
      return (fendato.report.internal.dataview.DataViewAttr) getAttr("dataview");
   }

   public void setDataViewAttr(fendato.report.internal.dataview.DataViewAttr attr) {
      setAttr("dataview", attr);
   }

   public boolean isAdhocEnabled() {
      return getBoolean("adhoc", false);
   }

   public void setAdhocEnabled(boolean adhoc) {
      setAttr("adhoc", Boolean.valueOf(adhoc));
   }

   /**
    * Get the data of the section: its table.
    */
   public fendato.report.TableLens getBaseTable() {
      return getTable();
   }

   /**
    * True if the section is bound to no data source.
    */
   public boolean isSourceBlank() {
      if(getBindingAttr() != null) {
         return getBindingAttr().isBlank();
      }

      String source = getString("source");
      return source == null || source.trim().length() == 0;
   }

   /**
    * Check if the section's fields must be laid out again: the binding's columns, groups or
    * aggregates are not those of an old binding.
    */
   public boolean isLayoutNeedChange(fendato.report.internal.binding.BindingAttr old) {
      return !layoutFields(old).equals(layoutFields(getBindingAttr()));
   }

   private static java.util.List<String> layoutFields(
      fendato.report.internal.binding.BindingAttr attr)
   {
      java.util.List<String> list = new java.util.ArrayList<>();
      fendato.report.internal.binding.ColumnSelectionAttr sel =
         attr == null ? null : attr.getColumnSelectionAttr();
      fendato.report.internal.binding.SummaryAttr sum = attr == null ? null :
         attr.getSummaryAttr();

      for(int i = 0; sel != null && i < sel.getFieldCount(); i++) {
         list.add(sel.getField(i).getName());
      }

      if(sum instanceof fendato.report.internal.binding.GroupAttr) {
         for(fendato.report.internal.binding.Field group :
            ((fendato.report.internal.binding.GroupAttr) sum).getGroups())
         {
            list.add("group:" + group.getName());
         }
      }

      for(int i = 0; sum != null && i < sum.getAggregateCount(); i++) {
         list.add("aggregate:" + sum.getAggregate(i));
      }

      return list;
   }

   /**
    * Drop the section's data filter.
    */
   public void resetFilter() {
      setAttr("filter", null);
   }

   public Object clone() {
      SectionElementDef elem = (SectionElementDef) super.clone();

      // the bands are the section's own: a copy gets copies
      if(getSection() != null) {
         elem.setSection(copyLens(getSection()));
      }

      return elem;
   }

   private static SectionLens copyLens(SectionLens lens) {
      Object content = lens.getSectionContent();
      Object ncontent = content instanceof SectionLens ? copyLens((SectionLens) content) :
         content instanceof SectionBand[] ? copyBands((SectionBand[]) content) : content;
      return new fendato.report.lens.DefaultSectionLens(copyBands(lens.getSectionHeader()),
         ncontent, copyBands(lens.getSectionFooter()));
   }

   private static SectionBand[] copyBands(SectionBand[] bands) {
      if(bands == null) {
         return null;
      }

      SectionBand[] nbands = new SectionBand[bands.length];

      for(int i = 0; i < bands.length; i++) {
         nbands[i] = new SectionBand(bands[i].getReport());
         nbands[i].setHeight(bands[i].getHeight());
         nbands[i].setRepeatHeader(bands[i].isRepeatHeader());

         for(int j = 0; j < bands[i].getElementCount(); j++) {
            nbands[i].addElement((fendato.report.ReportElement) bands[i].getElement(j).clone(),
                                 bands[i].getBounds(j));
            String id = bands[i].getElement(j).getID();
            nbands[i].setBinding(id, bands[i].getBinding(id));
         }
      }

      return nbands;
   }
}
