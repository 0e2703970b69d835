/*
 * Reads report sheets from XML templates and writes them back. Writing builds the whole document
 * in a StringBuilder: properties, page, scripts, queries, data views, settings, then either a grid
 * or a flat element list, then header and footer bands. Reading parses the stream into a DOM,
 * creates the sheet from its class or type, and applies each child tag of Report in file order.
 * Both directions share one value encoding: plain types become typed text (getValueType and
 * toString, undone by readValue), and any other value becomes Base64 of its Java serialized form.
 * Parameter sheets are nested as whole templates, each written or read by a builder of its own.
 */
package fendato.report.io;

import fendato.report.Margin;
import fendato.report.Position;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleSheet;
import fendato.report.TabularSheet;
import fendato.report.internal.BaseElement;
import fendato.report.internal.TextBased;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.*;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes report templates (.srt) as XML:
 * <pre>
 * &lt;Report type="Style|Tabular|Bean|Parameter|MetaStyle|MetaTabular"&gt;
 *   &lt;Property name="..."&gt;value&lt;/Property&gt;
 *   &lt;Page width height orientation top left bottom right locale/&gt;
 *   &lt;Script event="onInit|onLoad|onPrint|onPageBreak"&gt;...&lt;/Script&gt;
 *   &lt;TextElement id="..." class="..."&gt;
 *     &lt;Attr name="..." type="..."&gt;value&lt;/Attr&gt; &lt;Prop name="..."&gt;value&lt;/Prop&gt;
 *     text (for an element without a "text" attribute)
 *   &lt;/TextElement&gt; ...
 *   &lt;Header&gt;elements&lt;/Header&gt; &lt;Footer&gt;elements&lt;/Footer&gt;
 *   &lt;Layout id="..."&gt;value&lt;/Layout&gt; (flow reports)
 *   &lt;Grid&gt;&lt;Col width/&gt;... &lt;Row&gt;&lt;Cell&gt;elements&lt;/Cell&gt;...&lt;/Row&gt;...&lt;/Grid&gt;
 *       (grid reports)
 * &lt;/Report&gt;
 * </pre>
 * An element's tag is its type followed by "Element"; its class is the tag's ElementDef class in
 * fendato.report.internal unless a class attribute names another. Values that are not plain
 * types (strings, numbers, colors, fonts, sizes ...) are kept as the object's serialized form.
 */
public class Builder {
   /**
    * The report template format.
    */
   public static final int TEMPLATE = 1;

   /**
    * Get a builder that reads a template from a stream.
    */
   public static Builder getBuilder(int type, InputStream input) {
      // Only the input is set here. write needs the output and read needs the input, so each
      // factory gives a builder for a single direction.
      Builder builder = new Builder(type);
      builder.input = input;
      return builder;
   }

   /**
    * Get a builder that writes a template to a stream. The stream is flushed, not closed.
    */
   public static Builder getBuilder(int type, OutputStream output) {
      Builder builder = new Builder(type);
      builder.output = output;
      return builder;
   }

   /**
    * The display name of an export format.
    */
   public static String getFormatString(int format) {
      // Maps fixed format codes to display names; any other code falls through to a generic name,
      // so 7 gives "Format 7".
      switch(format) {
      case 1: return "Report Template";
      case 3: return "CSV";
      case 4: return "RTF";
      case 5: return "HTML";
      case 6: return "RTF Layout";
      case 8: return "SVG";
      case 9: return "PDF";
      case 10: return "HTML Bundle";
      case 11: return "Text";
      case 13: return "PowerPoint";
      case 1004: return "Excel";
      case 1005: return "Excel Data";
      default: return "Format " + format;
      }
   }

   protected Builder(int type) {
      this.type = type;
   }

   // ------------------------------------------------------------ write

   /**
    * Write a report as a template.
    */
   public void write(ReportSheet report) throws IOException {
      // The UTF-8 writer matches the encoding named in the XML declaration. It is flushed at the
      // end but never closed, so the caller keeps ownership of the stream.
      Writer writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
      // The whole document is built in memory and written in one call at the end. If serialize
      // throws partway through, nothing reaches the stream.
      StringBuilder buf = new StringBuilder();

      buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      buf.append("<Report type=\"").append(report.getReportType()).append("\"");

      // The class attribute is written only when the sheet's class differs from the name derived
      // from its type, which is the same rule read uses to pick a class.
      if(!report.getClass().getName().equals(getSheetClass(report.getReportType()))) {
         buf.append(" class=\"").append(report.getClass().getName()).append("\"");
      }

      buf.append(">\n");

      for(Enumeration e = report.getPropertyNames(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         buf.append("<Property name=\"").append(escape(name)).append("\">")
            .append(escape(report.getProperty(name))).append("</Property>\n");
      }

      // Margin attributes are written only when a margin is set; read restores a margin only when
      // a top attribute is present.
      Size size = report.getPageSize();
      Margin m = report.getMargin();
      buf.append("<Page width=\"").append(size.width).append("\" height=\"")
         .append(size.height).append("\" orientation=\"").append(report.getOrientation())
         .append("\"");

      if(m != null) {
         buf.append(" top=\"").append(m.top).append("\" left=\"").append(m.left)
            .append("\" bottom=\"").append(m.bottom).append("\" right=\"").append(m.right)
            .append("\"");
      }

      // The locale is written through toString, for example "en_US", which read splits at the
      // underscore.
      if(report.getLocale() != null) {
         buf.append(" locale=\"").append(report.getLocale()).append("\"");
      }

      buf.append("/>\n");

      writeScript(buf, "onInit", report.getOnInit());
      writeScript(buf, "onLoad", report.getOnLoad());
      writeScript(buf, "onPrint", report.getOnPrint());
      writeScript(buf, "onPageBreak", report.getOnPageBreak());

      // Each query writes its own XML, which is embedded unescaped so it stays markup. The reader
      // takes the first child element tagged "query".
      for(Enumeration e = report.getQueryNames(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         StringWriter query = new StringWriter();
         report.getQuery(name).writeXML(new PrintWriter(query));
         buf.append("<Query name=\"").append(escape(name)).append("\">\n").append(query)
            .append("</Query>\n");
      }

      for(int i = 0; i < report.getDataViewCount(); i++) {
         buf.append("<DataView>").append(serialize(report.getDataView(i)))
            .append("</DataView>\n");
      }

      // parameters, parameter sheets (each as a template of its own), bursting, options
      java.util.Hashtable settings = report.getSettings();
      java.util.Hashtable sheets = new java.util.Hashtable();

      // The settings must hold a "psheets" table. Each parameter sheet is written recursively to a
      // byte buffer as a full template, the entry is replaced by a map from name to template text,
      // and the whole settings table is then serialized.
      for(Object name : ((java.util.Hashtable) settings.get("psheets")).keySet()) {
         ByteArrayOutputStream sheet = new ByteArrayOutputStream();
         getBuilder(TEMPLATE, sheet).write(report.getParameterSheet((String) name));
         sheets.put(name, sheet.toString("UTF-8"));
      }

      settings.put("psheets", sheets);
      buf.append("<Settings>").append(serialize(settings)).append("</Settings>\n");

      // A tabular sheet stores its elements inside grid cells; any other sheet writes a flat
      // element list.
      if(report instanceof TabularSheet) {
         writeGrid(buf, (TabularSheet) report);
      }
      else {
         writeElements(buf, report.getElements());
      }

      // Eight page bands are checked: i 0 to 3 are headers with targets 256 to 259, and i 4 to 7
      // are footers with targets 512 to 515. For example, i=6 gives 512+2=514 and writes Footer
      // target="514". The target attribute is left out only when i%4 is 0, because read falls back
      // to 256 or 512. Empty bands are skipped.
      for(int i = 0; i < 8; i++) {
         int target = (i < 4 ? 256 : 512) + i % 4;
         String tag = i < 4 ? "Header" : "Footer";

         if(report.getElements(target).size() > 0) {
            buf.append("<" + tag + (i % 4 == 0 ? "" : " target=\"" + target + "\"") + ">\n");
            writeElements(buf, report.getElements(target));
            buf.append("</" + tag + ">\n");
         }
      }

      // Headers and footers tied to one element are keyed by element ID and written with an
      // element attribute. Read registers a fresh vector under that ID.
      for(int i = 0; i < 2; i++) {
         java.util.Hashtable map = i == 0 ? report.getElementHeaders() :
            report.getElementFooters();
         String tag = i == 0 ? "Header" : "Footer";

         for(Object id : map.keySet()) {
            buf.append("<" + tag + " element=\"" + escape((String) id) + "\">\n");
            writeElements(buf, (Vector) map.get(id));
            buf.append("</" + tag + ">\n");
         }
      }

      if(report instanceof StyleSheet) {
         StyleSheet sheet = (StyleSheet) report;

         for(Enumeration e = sheet.getElementsWithPageLayout(); e.hasMoreElements();) {
            String id = (String) e.nextElement();
            buf.append("<Layout id=\"").append(escape(id)).append("\">")
               .append(serialize(sheet.getPageLayout(id))).append("</Layout>\n");
         }

         // Columns is written only when the count is not 1, so a missing tag leaves the sheet's
         // own value.
         if(sheet.getPageColumns() != 1) {
            buf.append("<Columns>").append(sheet.getPageColumns()).append("</Columns>\n");
         }
      }

      buf.append("</Report>\n");
      writer.write(buf.toString());
      writer.flush();
   }

   /**
    * A null script writes nothing, and read then leaves that event unset.
    */
   private static void writeScript(StringBuilder buf, String event, String script) {
      if(script != null) {
         buf.append("<Script event=\"").append(event).append("\">")
            .append(escape(script)).append("</Script>\n");
      }
   }

   /**
    * The grid holds the wrap flag, one Col per column width, rows with their minimum height,
    * optional orientation and margin, and their cells, followed by the serialized shapes.
    */
   private static void writeGrid(StringBuilder buf, TabularSheet sheet) {
      buf.append("<Grid hwrap=\"").append(sheet.isHorizontalWrap()).append("\">\n");

      for(int c = 0; c < sheet.getColCount(); c++) {
         buf.append("<Col width=\"").append(escape(sheet.getColWidth(c))).append("\"/>\n");
      }

      for(int r = 0; r < sheet.getRowCount(); r++) {
         buf.append("<Row minHeight=\"").append(sheet.getMinRowHeight(r)).append("\"");

         if(sheet.getRowOrientation(r) != null) {
            buf.append(" orientation=\"").append(sheet.getRowOrientation(r)).append("\"");
         }

         buf.append(">\n");

         if(sheet.getRowMargin(r) != null) {
            writeAttr(buf, "margin", sheet.getRowMargin(r));
         }

         // One Cell is written for every column, spanned or not, because read matches cells to
         // columns by position alone. Null cell attributes are skipped by writeAttr.
         for(int c = 0; c < sheet.getColCount(); c++) {
            buf.append("<Cell>\n");
            writeAttr(buf, "span", sheet.getCellSpan(r, c));
            writeAttr(buf, "borders", sheet.getCellBorders(r, c));
            writeAttr(buf, "borderColor", sheet.getCellBorderColor(r, c));
            writeAttr(buf, "background", sheet.getCellBackground(r, c));
            Vector v = new Vector();

            for(int i = 0; i < sheet.getElementCount(r, c); i++) {
               v.addElement(sheet.getElement(r, c, i));
            }

            writeElements(buf, v);
            buf.append("</Cell>\n");
         }

         buf.append("</Row>\n");
      }

      for(int i = 0; i < sheet.getShapeCount(); i++) {
         buf.append("<Shape>").append(serialize(sheet.getShape(i))).append("</Shape>\n");
      }

      buf.append("</Grid>\n");
   }

   private static void writeElements(StringBuilder buf, Vector elems) {
      for(int i = 0; i < elems.size(); i++) {
         writeElement(buf, (ReportElement) elems.elementAt(i));
      }
   }

   /**
    * Write an element: its ID, class, attributes and properties.
    */
   static void writeElement(StringBuilder buf, ReportElement elem) {
      // The tag is the element type plus "Element". Read treats any child tag with that suffix as
      // an element.
      String tag = elem.getType() + "Element";
      buf.append("<").append(tag);

      if(elem.getID() != null) {
         buf.append(" id=\"").append(escape(elem.getID())).append("\"");
      }

      // As with the sheet, a class attribute appears only when the class is not the one derived
      // from the tag.
      if(!elem.getClass().getName().equals(getElementClass(tag))) {
         buf.append(" class=\"").append(elem.getClass().getName()).append("\"");
      }

      buf.append(">\n");

      // Attributes are written only for BaseElement instances. Read casts the element to
      // BaseElement whenever the node has Attr children.
      if(elem instanceof BaseElement) {
         BaseElement base = (BaseElement) elem;

         for(Enumeration e = base.getAttrNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            writeAttr(buf, name, base.getAttr(name));
         }
      }

      for(Enumeration e = elem.getPropertyNames(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         buf.append("<Prop name=\"").append(escape(name)).append("\">")
            .append(escape(elem.getProperty(name))).append("</Prop>\n");
      }

      buf.append("</").append(tag).append(">\n");
   }

   private static void writeAttr(StringBuilder buf, String name, Object val) {
      // A null value writes no Attr, so read leaves that attribute at the element's default.
      if(val == null) {
         return;
      }

      String type = getValueType(val);
      // The type name decides the encoding: "ser" values are serialized, and all others use the
      // readable text form that readValue parses back.
      String str = type.equals("ser") ? serialize(val) : toString(val);

      buf.append("<Attr name=\"").append(escape(name)).append("\" type=\"").append(type)
         .append("\">").append(escape(str)).append("</Attr>\n");
   }

   /**
    * The first matching check wins. A subclass of Rectangle, for example, is written as
    * "rectangle" and read back as a plain Rectangle. Anything not listed is serialized.
    */
   private static String getValueType(Object val) {
      if(val instanceof String) {
         return "string";
      }
      else if(val instanceof Integer) {
         return "int";
      }
      else if(val instanceof Double) {
         return "double";
      }
      else if(val instanceof Float) {
         return "float";
      }
      else if(val instanceof Boolean) {
         return "boolean";
      }
      else if(val instanceof Color) {
         return "color";
      }
      else if(val instanceof Font) {
         return "font";
      }
      else if(val instanceof Insets) {
         return "insets";
      }
      else if(val instanceof Rectangle) {
         return "rectangle";
      }
      else if(val instanceof Size) {
         return "size";
      }
      else if(val instanceof Position) {
         return "position";
      }
      else if(val instanceof Margin) {
         return "margin";
      }
      else if(val instanceof Dimension) {
         return "dimension";
      }
      else if(val instanceof Point) {
         return "point";
      }

      return "ser";
   }

   /**
    * Composite values become comma lists in the order readValue expects; Insets(1,2,3,4) gives
    * "1,2,3,4" as top, left, bottom, right. A color is its getRGB int with alpha included, which
    * read rebuilds with the alpha flag set.
    */
   private static String toString(Object val) {
      if(val instanceof Color) {
         return Integer.toString(((Color) val).getRGB());
      }
      else if(val instanceof Font) {
         Font font = (Font) val;
         return font.getName() + "," + font.getStyle() + "," + font.getSize();
      }
      else if(val instanceof Insets) {
         Insets in = (Insets) val;
         return in.top + "," + in.left + "," + in.bottom + "," + in.right;
      }
      else if(val instanceof Rectangle) {
         Rectangle r = (Rectangle) val;
         return r.x + "," + r.y + "," + r.width + "," + r.height;
      }
      else if(val instanceof Size) {
         return ((Size) val).width + "," + ((Size) val).height;
      }
      else if(val instanceof Position) {
         return ((Position) val).x + "," + ((Position) val).y;
      }
      else if(val instanceof Margin) {
         Margin m = (Margin) val;
         return m.top + "," + m.left + "," + m.bottom + "," + m.right;
      }
      else if(val instanceof Dimension) {
         return ((Dimension) val).width + "," + ((Dimension) val).height;
      }
      else if(val instanceof Point) {
         return ((Point) val).x + "," + ((Point) val).y;
      }

      return val.toString();
   }

   /**
    * Java serialization followed by Base64 gives text that needs no escaping inside XML. A value
    * that cannot be serialized fails the whole write with a RuntimeException naming it.
    */
   private static String serialize(Object val) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         ObjectOutputStream out = new ObjectOutputStream(bytes);
         out.writeObject(val);
         out.close();
         return Base64.getEncoder().encodeToString(bytes.toByteArray());
      }
      catch(IOException ex) {
         throw new RuntimeException("Value can not be stored: " + val, ex);
      }
   }

   private static Object deserialize(String str) {
      try {
         // The text is trimmed first because indentation around it would break Base64 decoding.
         ObjectInputStream in = new ObjectInputStream(
            new ByteArrayInputStream(Base64.getDecoder().decode(str.trim())));
         // a serialized value may hold the classes that a sheet may
         in.setObjectInputFilter(fendato.uql.asset.AbstractSheet.SHEET_CLASSES);
         // The filter is set before readObject, so classes the filter rejects stop the read. Every
         // failure is wrapped in a RuntimeException.
         return in.readObject();
      }
      catch(Exception ex) {
         throw new RuntimeException("Value can not be read", ex);
      }
   }

   /**
    * Escapes text for both element content and attribute values, so "a<b" becomes "a&lt;b". A
    * carriage return is written as a character reference because a literal one would be turned
    * into a newline when parsed. Other control characters below 0x20 become numeric references,
    * while newline and tab stay as they are.
    */
   private static String escape(String str) {
      StringBuilder buf = new StringBuilder();

      for(int i = 0; i < str.length(); i++) {
         char ch = str.charAt(i);

         switch(ch) {
         case '<': buf.append("&lt;"); break;
         case '>': buf.append("&gt;"); break;
         case '&': buf.append("&amp;"); break;
         case '"': buf.append("&quot;"); break;
         case '\r': buf.append("&#13;"); break;
         default:
            if(ch < 0x20 && ch != '\n' && ch != '\t') {
               buf.append("&#").append((int) ch).append(';');
            }
            else {
               buf.append(ch);
            }
         }
      }

      return buf.toString();
   }

   // ------------------------------------------------------------ read

   /**
    * Read a template that refers to nothing relative to a folder.
    */
   public ReportSheet read() throws Exception {
      // No folder is given, so getDirectory returns null for this read.
      return read(null);
   }

   /**
    * Read a template.
    * @param dir the folder the template lies in (for its relative references).
    */
   public ReportSheet read(String dir) throws Exception {
      // The folder is kept for getDirectory.
      this.dir = dir;
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Entity references are not expanded, and the Xerces feature makes the parser reject any
      // document that has a DOCTYPE declaration.
      factory.setExpandEntityReferences(false);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document doc = factory.newDocumentBuilder().parse(input);
      Element root = doc.getDocumentElement();

      // Only a root element named Report is accepted; anything else ends the read with an
      // IOException.
      if(!"Report".equals(root.getTagName())) {
         throw new IOException("Not a report template: " + root.getTagName());
      }

      // The class attribute wins; otherwise the class comes from the type, and an empty type means
      // StyleSheet. The class needs a no-argument constructor.
      String cls = root.getAttribute("class");
      ReportSheet report = (ReportSheet) Class.forName(
         cls.length() > 0 ? cls : getSheetClass(root.getAttribute("type")))
         .getDeclaredConstructor().newInstance();

      if(report instanceof TabularSheet) {
         // the grid comes from the file
         TabularSheet sheet = (TabularSheet) report;
         // Without this, the grid rows and columns inserted at index 0 would sit in front of the
         // sheet's default ones.
         sheet.removeRows(0, sheet.getRowCount());
         sheet.removeCols(0, sheet.getColCount());
      }

      NodeList nodes = root.getChildNodes();

      // Text, comment and other non-element nodes are skipped, and unknown tags are ignored. Tags
      // take effect in file order, so body elements are added in the order they appear.
      for(int i = 0; i < nodes.getLength(); i++) {
         if(!(nodes.item(i) instanceof Element)) {
            continue;
         }

         Element node = (Element) nodes.item(i);
         String tag = node.getTagName();

         if(tag.equals("Property")) {
            report.setProperty(node.getAttribute("name"), getText(node));
         }
         else if(tag.equals("Page")) {
            // A missing or unparseable size defaults to 8.5 by 11, and orientation defaults to 1.
            report.setPageSize(new Size(getDouble(node, "width", 8.5),
                                        getDouble(node, "height", 11)));
            report.setOrientation((int) getDouble(node, "orientation", 1));

            // A margin is set only when a top attribute exists; any other side that is missing
            // defaults to 1.
            if(node.hasAttribute("top")) {
               report.setMargin(new Margin(getDouble(node, "top", 1), getDouble(node, "left", 1),
                                           getDouble(node, "bottom", 1),
                                           getDouble(node, "right", 1)));
            }

            if(node.hasAttribute("locale")) {
               // "en_US" gives Locale("en","US") and "fr" gives Locale("fr"); any third part, such
               // as a variant, is dropped.
               String[] parts = node.getAttribute("locale").split("_");
               report.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) :
                                new Locale(parts[0]));
            }
         }
         else if(tag.equals("Script")) {
            String event = node.getAttribute("event");
            String script = getText(node);

            // An unknown event name is ignored.
            if(event.equals("onInit")) {
               report.setOnInit(script);
            }
            else if(event.equals("onLoad")) {
               report.setOnLoad(script);
            }
            else if(event.equals("onPrint")) {
               report.setOnPrint(script);
            }
            else if(event.equals("onPageBreak")) {
               report.setOnPageBreak(script);
            }
         }
         else if(tag.equals("Query")) {
            // a query of the report's own; its data source is the registry's of its name
            Element elem = (Element) getChildren(node, "query").get(0);
            // The query class must have a public no-argument constructor, because getConstructor
            // finds only public ones.
            fendato.uql.XQuery query = (fendato.uql.XQuery)
               Class.forName(elem.getAttribute("class")).getConstructor().newInstance();
            query.parseXML(elem, fendato.uql.XFactory.getRepository());
            report.setQuery(node.getAttribute("name"), query);
         }
         else if(tag.equals("Settings")) {
            // This reverses write. Each psheets entry holds template text and is read by a nested
            // builder back into a sheet, replacing the entry in place. Replacing the value of an
            // existing key does not change the key set being iterated.
            java.util.Hashtable settings = (java.util.Hashtable) deserialize(getText(node));
            java.util.Hashtable sheets = (java.util.Hashtable) settings.get("psheets");

            for(Object name : sheets.keySet()) {
               sheets.put(name, getBuilder(TEMPLATE, new ByteArrayInputStream(
                  ((String) sheets.get(name)).getBytes("UTF-8"))).read());
            }

            report.setSettings(settings);
         }
         else if(tag.equals("DataView")) {
            report.addDataView((fendato.report.internal.dataview.DataView)
               deserialize(getText(node)));
         }
         else if(tag.equals("Header") || tag.equals("Footer")) {
            boolean header = tag.equals("Header");
            String id = node.getAttribute("element");
            String target = node.getAttribute("target");
            // An element attribute means a new vector is registered under that ID. Otherwise
            // elements go into the band vector returned by getElements, whose target is taken from
            // the file or defaults to 256 for Header and 512 for Footer.
            Vector vec = id.length() > 0 ? new Vector() :
               report.getElements(target.length() > 0 ? Integer.parseInt(target) :
                                  (header ? 256 : 512));

            if(id.length() > 0) {
               (header ? report.getElementHeaders() : report.getElementFooters()).put(id, vec);
            }

            vec.addAll(readElements(node, report));
         }
         else if(tag.equals("Layout") && report instanceof StyleSheet) {
            ((StyleSheet) report).setPageLayout(
               (fendato.report.PageLayout) deserialize(getText(node)), node.getAttribute("id"));
         }
         else if(tag.equals("Columns") && report instanceof StyleSheet) {
            ((StyleSheet) report).setPageColumns(Integer.parseInt(getText(node).trim()));
         }
         else if(tag.equals("Grid") && report instanceof TabularSheet) {
            // Grid is applied only to tabular sheets, and Layout and Columns only to style sheets;
            // on other sheets these tags fall through and are ignored.
            readGrid(node, (TabularSheet) report);
         }
         else if(tag.endsWith("Element")) {
            // Any other tag ending in "Element" is a body element of the sheet.
            report.addElement(readElement(node, report));
         }
      }

      return report;
   }

   /**
    * Columns are inserted before rows and cells, because cells beyond getColCount are dropped.
    * With 3 Col tags, for example, a fourth Cell in a row is ignored.
    */
   private void readGrid(Element grid, TabularSheet sheet) throws Exception {
      sheet.setHorizontalWrap("true".equals(grid.getAttribute("hwrap")));
      Vector cols = getChildren(grid, "Col");
      Vector rows = getChildren(grid, "Row");

      sheet.insertCols(0, cols.size());

      for(int c = 0; c < cols.size(); c++) {
         sheet.setColWidth(c, ((Element) cols.elementAt(c)).getAttribute("width"));
      }

      sheet.insertRows(0, rows.size());

      for(int r = 0; r < rows.size(); r++) {
         Element row = (Element) rows.elementAt(r);
         // A missing minHeight gives -1.
         sheet.setMinRowHeight(r, (int) getDouble(row, "minHeight", -1));

         if(row.hasAttribute("orientation")) {
            sheet.setRowOrientation(r, Integer.valueOf(row.getAttribute("orientation")));
         }

         // On a row, only the Attr named "margin" is used; other row attributes are ignored.
         for(Enumeration e = getChildren(row, "Attr").elements(); e.hasMoreElements();) {
            Element attr = (Element) e.nextElement();

            if(attr.getAttribute("name").equals("margin")) {
               sheet.setRowMargin(r, (Margin) readValue(attr));
            }
         }

         Vector cells = getChildren(row, "Cell");

         // Cells are matched to columns by position. A row with fewer cells leaves the remaining
         // columns empty.
         for(int c = 0; c < cells.size() && c < sheet.getColCount(); c++) {
            Element cell = (Element) cells.elementAt(c);

            for(Enumeration e = getChildren(cell, "Attr").elements(); e.hasMoreElements();) {
               Element attr = (Element) e.nextElement();
               String name = attr.getAttribute("name");
               Object val = readValue(attr);

               if(name.equals("span")) {
                  sheet.setCellSpan(r, c, (Rectangle) val);
               }
               else if(name.equals("borders")) {
                  sheet.setCellBorders(r, c, (Insets) val);
               }
               else if(name.equals("borderColor")) {
                  sheet.setCellBorderColor(r, c, (Color) val);
               }
               else if(name.equals("background")) {
                  sheet.setCellBackground(r, c, val);
               }
            }

            // Cell elements are added after the cell attributes, in file order.
            for(Enumeration e = readElements(cell, sheet).elements(); e.hasMoreElements();) {
               sheet.addElement(r, c, (ReportElement) e.nextElement());
            }
         }
      }

      // Shapes are stored serialized, each in its own Shape child of the grid.
      for(Enumeration e = getChildren(grid, "Shape").elements(); e.hasMoreElements();) {
         sheet.addShape((fendato.report.PageLayout.Shape) deserialize(
            getText((Element) e.nextElement())));
      }
   }

   /**
    * Only direct children whose tag ends in "Element" are taken, so Attr, Prop and cell-setting
    * tags at the same level are skipped.
    */
   private Vector readElements(Element parent, ReportSheet report) throws Exception {
      Vector elems = new Vector();
      NodeList nodes = parent.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(nodes.item(i) instanceof Element &&
            ((Element) nodes.item(i)).getTagName().endsWith("Element"))
         {
            elems.addElement(readElement((Element) nodes.item(i), report));
         }
      }

      return elems;
   }

   /**
    * Read an element: its class from the tag (or the class attribute), then its ID,
    * attributes and properties.
    */
   ReportElement readElement(Element node, ReportSheet report) throws Exception {
      String cls = node.getAttribute("class");
      // The class attribute overrides the class derived from the tag, for example TextElement
      // gives fendato.report.internal.TextElementDef. A declared no-argument constructor is
      // required.
      cls = cls.length() > 0 ? cls : getElementClass(node.getTagName());
      ReportElement elem = (ReportElement) Class.forName(cls).getDeclaredConstructor()
         .newInstance();

      // The report is set before any attributes or properties are applied.
      elem.setReport(report);

      if(node.hasAttribute("id")) {
         elem.setID(node.getAttribute("id"));
      }

      // Records whether a "text" attribute was given; if it was, any inline text of the node is
      // ignored.
      boolean text = false;

      for(Enumeration e = getChildren(node, "Attr").elements(); e.hasMoreElements();) {
         Element attr = (Element) e.nextElement();
         String name = attr.getAttribute("name");
         // Attributes are applied in file order, so a later Attr with the same name overrides an
         // earlier one. The element class must extend BaseElement whenever the node has Attr
         // children.
         text = text || name.equals("text");
         ((BaseElement) elem).setAttr(name, readValue(attr));
      }

      for(Enumeration e = getChildren(node, "Prop").elements(); e.hasMoreElements();) {
         Element prop = (Element) e.nextElement();
         elem.setProperty(prop.getAttribute("name"), getText(prop));
      }

      // the element's own text, as a template written by hand or a converter gives it
      if(!text && elem instanceof TextBased) {
         // Only the node's direct text is used, so the text inside Attr and Prop children is not
         // mixed in. Text that is empty after trimming leaves the element's text unset.
         String str = getOwnText(node).trim();

         if(str.length() > 0) {
            ((TextBased) elem).setText(str);
         }
      }

      return elem;
   }

   /**
    * Mirrors getValueType. A string keeps its untrimmed text, numbers and booleans are trimmed
    * first, and an unknown type returns the raw text.
    */
   private Object readValue(Element attr) {
      String type = attr.getAttribute("type");
      String str = getText(attr);

      if(type.equals("string")) {
         return str;
      }
      else if(type.equals("ser")) {
         return deserialize(str);
      }
      else if(type.equals("int")) {
         return Integer.valueOf(str.trim());
      }
      else if(type.equals("double")) {
         return Double.valueOf(str.trim());
      }
      else if(type.equals("float")) {
         return Float.valueOf(str.trim());
      }
      else if(type.equals("boolean")) {
         return Boolean.valueOf(str.trim());
      }
      else if(type.equals("color")) {
         // The alpha flag keeps the alpha byte that getRGB wrote.
         return new Color(Integer.parseInt(str.trim()), true);
      }

      String[] parts = str.split(",");

      if(type.equals("font")) {
         // "Serif,1,12" gives name Serif, style 1 and size 12.
         return new Font(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
      }

      double[] n = new double[parts.length];

      for(int i = 0; i < parts.length; i++) {
         // Each part is parsed as a double and then cast where the target takes ints, which
         // truncates: "2.9" becomes 2.
         n[i] = Double.parseDouble(parts[i].trim());
      }

      if(type.equals("insets")) {
         return new Insets((int) n[0], (int) n[1], (int) n[2], (int) n[3]);
      }
      else if(type.equals("rectangle")) {
         // "1,2,3,4" gives x 1, y 2, width 3 and height 4.
         return new Rectangle((int) n[0], (int) n[1], (int) n[2], (int) n[3]);
      }
      else if(type.equals("size")) {
         return new Size(n[0], n[1]);
      }
      else if(type.equals("position")) {
         return new Position(n[0], n[1]);
      }
      else if(type.equals("margin")) {
         return new Margin(n[0], n[1], n[2], n[3]);
      }
      else if(type.equals("dimension")) {
         return new Dimension((int) n[0], (int) n[1]);
      }
      else if(type.equals("point")) {
         return new Point((int) n[0], (int) n[1]);
      }

      return str;
   }

   /**
    * Only direct children with exactly this tag are returned, in document order; deeper
    * descendants are not searched.
    */
   private static Vector getChildren(Element parent, String tag) {
      Vector v = new Vector();
      NodeList nodes = parent.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(nodes.item(i) instanceof Element &&
            ((Element) nodes.item(i)).getTagName().equals(tag))
         {
            v.addElement(nodes.item(i));
         }
      }

      return v;
   }

   private static String getText(Element node) {
      // getTextContent joins the text of all descendants. For a Base64 value or a script this is
      // the whole body.
      return node.getTextContent();
   }

   /**
    * The text directly inside a node (its text and CDATA children).
    */
   private static String getOwnText(Element node) {
      StringBuilder buf = new StringBuilder();
      NodeList nodes = node.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(nodes.item(i).getNodeType() == Node.TEXT_NODE ||
            nodes.item(i).getNodeType() == Node.CDATA_SECTION_NODE)
         {
            buf.append(nodes.item(i).getNodeValue());
         }
      }

      return buf.toString();
   }

   /**
    * A missing or unparseable attribute returns the given default instead of throwing.
    */
   private static double getDouble(Element node, String attr, double def) {
      String str = node.getAttribute(attr);

      try {
         return str.length() == 0 ? def : Double.parseDouble(str);
      }
      catch(NumberFormatException ex) {
         return def;
      }
   }

   private static String getSheetClass(String type) {
      // "Tabular" gives fendato.report.TabularSheet, and an empty type gives
      // fendato.report.StyleSheet.
      return "fendato.report." + (type.length() == 0 ? "Style" : type) + "Sheet";
   }

   private static String getElementClass(String tag) {
      // The tag already carries the "Element" suffix, so "TextElement" gives
      // fendato.report.internal.TextElementDef.
      return "fendato.report.internal." + tag + "Def";
   }

   /**
    * The folder of the template being read.
    */
   public String getDirectory() {
      return dir;
   }

   private int type;
   /**
    * Set only by the input factory and read once by read.
    */
   private InputStream input;
   /**
    * Set only by the output factory; write wraps it but never closes it.
    */
   private OutputStream output;
   /**
    * Set on each call to read and returned by getDirectory.
    */
   private String dir;
}
