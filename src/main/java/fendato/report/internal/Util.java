package fendato.report.internal;

import fendato.report.Margin;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.TabularSheet;

import java.awt.Point;

/**
 * Functions on reports and their elements.
 */
public class Util {
   /**
    * Import the registry queries that the report's bindings name into the report: each becomes
    * a query of the report's own (unless the report has one of that name) and the bindings name
    * it as such, so the report runs where the registry lacks them.
    */
   public static void importQueries(ReportSheet report) {
      java.util.Set names = new java.util.HashSet();

      for(java.util.Enumeration e = ElementIterator.elements(report); e.hasMoreElements();) {
         Object elem = e.nextElement();
         fendato.report.internal.binding.BindingAttr attr = elem instanceof BindableElement ?
            ((BindableElement) elem).getBindingAttr() : null;

         if(attr == null || attr.getSourceAttr() == null) {
            continue;
         }

         // a copy of the binding, which the element may share with the report it was cloned from
         attr = (fendato.report.internal.binding.BindingAttr) attr.clone();
         fendato.report.internal.binding.SourceAttr source = attr.getSourceAttr();

         for(int i = -1; i < source.getJoinSourceCount(); i++) {
            fendato.report.internal.binding.SourceAttr src = i < 0 ? source :
               source.getJoinSource(i);
            fendato.uql.XQuery query = src.getType() !=
               fendato.report.internal.binding.SourceAttr.QUERY ? null :
               fendato.uql.XFactory.getRepository().getQuery(src.getSource());

            if(query != null && (report.getQuery(src.getSource()) == null ||
               names.contains(src.getSource())))
            {
               names.add(src.getSource());
               report.setQuery(src.getSource(), (fendato.uql.XQuery) query.clone());
               src.setType(fendato.report.internal.binding.SourceAttr.LOCAL_QUERY);
            }
         }

         ((BindableElement) elem).setBindingAttr(attr);
      }
   }

   /**
    * Import the worksheets that the report's bindings name into the report, as importQueries
    * does the queries. No binding names a worksheet here (the binding dialogs offer queries,
    * data models and the report's own queries) and a report keeps no worksheets of its own, so
    * there is none to import.
    */
   public static void importAssets(ReportSheet report) {
   }

   /**
    * The index of the column whose header (first row) is the given one, or -1.
    */
   public static int findColumn(fendato.report.TableLens table, Object header) {
      for(int c = 0; header != null && table.moreRows(0) && c < table.getColCount(); c++) {
         if(header.equals(table.getObject(0, c))) {
            return c;
         }
      }

      return -1;
   }

   /**
    * The font of elements that set none.
    */
   public static final java.awt.Font DEFAULT_FONT = BaseElement.DEFAULT_FONT;

   /**
    * The name of a line style, e.g. "Thin Line"; a style with no name is shown as its number.
    */
   public static String getLineStyleName(int style) {
      int[] styles = {StyleConstants.NONE, StyleConstants.THIN_LINE, StyleConstants.MEDIUM_LINE,
         StyleConstants.THICK_LINE, StyleConstants.DOT_LINE, StyleConstants.DASH_LINE,
         StyleConstants.MEDIUM_DASH, StyleConstants.LARGE_DASH, StyleConstants.DOUBLE_LINE,
         StyleConstants.THIN_THIN_LINE};
      String[] names = {"None", "Thin Line", "Medium Line", "Thick Line", "Dot Line",
         "Dash Line", "Medium Dash", "Large Dash", "Double Line", "Thin Thin Line"};

      for(int i = 0; i < styles.length; i++) {
         if(styles[i] == style) {
            return fendato.util.Catalog.getString(names[i]);
         }
      }

      return Integer.toString(style);
   }

   /**
    * The section structure at a group level (0 the section itself, 1 its first group ...), or
    * null.
    */
   public static fendato.report.SectionLens getSection(fendato.report.SectionLens lens,
                                                       int level)
   {
      for(int i = 0; lens != null && i < level; i++) {
         Object content = lens.getSectionContent();
         lens = content instanceof fendato.report.SectionLens ?
            (fendato.report.SectionLens) content : null;
      }

      return lens;
   }

   /**
    * The largest size (inches) an element drawn by a painter may have where it lies: the
    * printable part of the page, or its grid cell; a given size is cut to it.
    */
   public static Size getMaximumPainterSize(ReportSheet sheet, BaseElement elem, Size size) {
      Size page = sheet.getPageSize();

      if(sheet.getOrientation() == StyleConstants.LANDSCAPE) {
         page = page.rotate();
      }

      Margin m = sheet.getMargin() == null ? new Margin(0, 0, 0, 0) : sheet.getMargin();
      double w = page.width - m.left - m.right;
      double h = page.height - m.top - m.bottom;

      if(sheet instanceof TabularSheet && elem != null) {
         TabularSheet tsheet = (TabularSheet) sheet;
         Point cell = tsheet.getElementCell(elem);

         if(cell != null) {
            w = tsheet.getColWidthPoints(cell.x) / 72;
         }
      }

      if(size == null) {
         return new Size(w, h);
      }

      return new Size(Math.min(size.width, w), Math.min(size.height, h));
   }

   /**
    * The columns a table cell may be bound to: none (an empty entry) first, then the columns the
    * table's binding selects, else the headers of the table's data.
    */
   public static Object[] getCellBindingColumns(TableElementDef elem,
                                                fendato.report.TableLens table)
   {
      java.util.Vector cols = new java.util.Vector();
      cols.addElement("");

      if(elem != null && elem.getBindingAttr() != null &&
         elem.getBindingAttr().getColumnSelectionAttr() != null)
      {
         for(java.util.Enumeration e =
                elem.getBindingAttr().getColumnSelectionAttr().getFields(); e.hasMoreElements();)
         {
            cols.addElement(((fendato.report.internal.binding.Field) e.nextElement()).getName());
         }
      }

      for(int c = 0; cols.size() == 1 && table != null && c < table.getColCount(); c++) {
         cols.addElement(getHeader(table, c));
      }

      return cols.toArray();
   }

   /**
    * Get the header of a column: its object in the first row, or "Column [col]" if none.
    */
   public static Object getHeader(fendato.report.TableLens table, int col) {
      Object header = table.getRowCount() > 0 ? table.getObject(0, col) : null;
      return header == null || header.toString().length() == 0 ? "Column [" + col + "]" : header;
   }

   /**
    * Make the type node of a column of a table (found by its header): the type of the first
    * value below the header rows, else the table's type of the column (string by default).
    */
   public static fendato.uql.schema.XTypeNode createTypeNode(fendato.report.TableLens table,
                                                             String name)
   {
      Class cls = String.class;

      for(int c = 0; table != null && c < table.getColCount(); c++) {
         if(!name.equals(String.valueOf(getHeader(table, c)))) {
            continue;
         }

         cls = table.getColType(c);

         for(int r = Math.max(1, table.getHeaderRowCount()); r < table.getRowCount(); r++) {
            Object val = table.getObject(r, c);

            if(val != null) {
               cls = val.getClass();
               break;
            }
         }

         break;
      }

      String type = cls == Integer.class || cls == Long.class || cls == Short.class ?
         fendato.uql.schema.XSchema.INTEGER : Number.class.isAssignableFrom(cls) ?
         fendato.uql.schema.XSchema.DOUBLE : java.sql.Timestamp.class.isAssignableFrom(cls) ?
         fendato.uql.schema.XSchema.TIME_INSTANT : java.util.Date.class.isAssignableFrom(cls) ?
         fendato.uql.schema.XSchema.DATE : cls == Boolean.class ?
         fendato.uql.schema.XSchema.BOOLEAN : fendato.uql.schema.XSchema.STRING;
      return new fendato.uql.schema.XTypeNode(name, type);
   }

   /**
    * Get the values of a field of a source to browse: of a query (a registry or a report
    * query) or of a logical model's attribute.
    */
   public static fendato.uql.util.BrowsedData getBrowsedData(fendato.uql.util.XSourceInfo source,
      fendato.uql.erm.DataRef ref, fendato.uql.schema.XTypeNode type, BrowseSupport supp)
   {
      if(source == null || ref == null) {
         return null;
      }

      String dtype = type == null ? fendato.uql.schema.XSchema.STRING : type.getType();

      if(source.getType() == fendato.report.internal.binding.SourceAttr.LOCAL_QUERY) {
         fendato.uql.XQuery query = supp.getLocalQuery(source.getSource());
         return query == null ? null : new fendato.uql.util.BrowsedData(query, null,
            ref.getName(), dtype, null, null, false);
      }

      if(source.getType() == fendato.report.internal.binding.SourceAttr.MODEL) {
         return new fendato.uql.util.BrowsedData(source.getSource() + "::" + source.getPrefix(),
            ref.getEntity() + "::" + ref.getAttribute(), dtype, null, null, false);
      }

      return new fendato.uql.util.BrowsedData(source.getSource(), ref.getName(), dtype, null,
         null, false);
   }
}
