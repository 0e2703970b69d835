package fendato.report.style;

import fendato.util.Catalog;
import fendato.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A table style of the library: its name and its settings, stored as a TableStyle XML element
 * with a Prop element a setting.
 */
public class XTableStyle extends TableStyle {
   public XTableStyle(String name) {
      super(name);
   }

   /**
    * Read a style from its XML; a null name keeps the name the XML gives. Null if the stream
    * holds no style.
    */
   public static XTableStyle getXTableStyle(String name, InputStream in) throws Exception {
      Element root = Tool.parseXML(in).getDocumentElement();

      if(!"TableStyle".equals(root.getTagName())) {
         return null;
      }

      XTableStyle style = new XTableStyle(name != null ? name : Tool.getAttribute(root, "name"));

      readProperties(root, style.props);
      NodeList list = Tool.getChildNodesByTagName(root, "Specification");

      for(int i = 0; i < list.getLength(); i++) {
         Element elem = (Element) list.item(i);
         Specification spec = style.new Specification();
         spec.type = Integer.parseInt(Tool.getAttribute(elem, "type"));
         spec.row = "true".equals(Tool.getAttribute(elem, "row"));
         spec.index = Integer.parseInt(Tool.getAttribute(elem, "index"));
         spec.repeat = "true".equals(Tool.getAttribute(elem, "repeat"));
         spec.offset = Integer.parseInt(Tool.getAttribute(elem, "offset"));
         String range = Tool.getAttribute(elem, "range");

         if(range != null) {
            String[] pair = range.split(",");
            spec.range = new int[] {Integer.parseInt(pair[0]), Integer.parseInt(pair[1])};
         }

         readProperties(elem, spec.props);
         style.addSpecification(spec);
      }

      return style;
   }

   private static void readProperties(Element elem, Map<String, String> props) {
      NodeList list = Tool.getChildNodesByTagName(elem, "Prop");

      for(int i = 0; i < list.getLength(); i++) {
         Element prop = (Element) list.item(i);
         String val = Tool.getValue(prop);
         // an empty setting is kept as empty text, as setProperty stores it
         props.put(Tool.getAttribute(prop, "name"), val == null ? "" : val);
      }
   }

   /**
    * Write the style as XML; the stream is flushed, not closed.
    */
   public void export(OutputStream out) throws IOException {
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
      writer.println("<TableStyle name=\"" + Tool.escape(getName()) + "\">");

      writeProperties(writer, props);

      for(Specification spec : specs) {
         writer.println("<Specification type=\"" + spec.type + "\" row=\"" + spec.row +
                        "\" index=\"" + spec.index + "\" repeat=\"" + spec.repeat +
                        "\" offset=\"" + spec.offset + "\"" + (spec.range == null ? "" :
                        " range=\"" + spec.range[0] + "," + spec.range[1] + "\"") + ">");
         writeProperties(writer, spec.props);
         writer.println("</Specification>");
      }

      writer.println("</TableStyle>");
      writer.flush();
   }

   private static void writeProperties(PrintWriter writer, Map<String, String> props) {
      for(Map.Entry<String, String> prop : props.entrySet()) {
         writer.println("<Prop name=\"" + Tool.escape(prop.getKey()) + "\">" +
                        Tool.escape(prop.getValue()) + "</Prop>");
      }
   }

   public String getProperty(String name) {
      return props.get(name);
   }

   public void setProperty(String name, String val) {
      props.put(name, val == null ? "" : val);
   }

   public int getSpecificationCount() {
      return specs.size();
   }

   public Specification getSpecification(int idx) {
      return specs.get(idx);
   }

   public void addSpecification(Specification spec) {
      specs.add(spec);
   }

   public void removeSpecification(int idx) {
      specs.remove(idx);
   }

   /**
    * A pattern of the style's cells and the look it gives them (its properties, as the
    * style's): a row or column (type 0) at an index, repeated every index rows or columns when
    * repeat is set, over a range of cells or all (a null range); or the row of a group header
    * (type 1) or footer (2) at a group level (the index, 0 the grand total), or the row above
    * it (offset -1).
    */
   public class Specification implements java.io.Serializable {
      public int getType() {
         return type;
      }

      public void setType(int type) {
         this.type = type;
      }

      public boolean isRow() {
         return row;
      }

      public void setRow(boolean row) {
         this.row = row;
      }

      public int getIndex() {
         return index;
      }

      public void setIndex(int index) {
         this.index = index;
      }

      public int[] getRange() {
         return range;
      }

      public void setRange(int[] range) {
         this.range = range;
      }

      public boolean isRepeat() {
         return repeat;
      }

      public void setRepeat(boolean repeat) {
         this.repeat = repeat;
      }

      public int getOffset() {
         return offset;
      }

      public void setOffset(int offset) {
         this.offset = offset;
      }

      public String getProperty(String name) {
         return props.get(name);
      }

      public void setProperty(String name, String val) {
         props.put(name, val == null ? "" : val);
      }

      public String toString() {
         Catalog catalog = Catalog.getCatalog();

         if(type == 0) {
            return catalog.getString(row ? "Row" : "Column") + " " + index +
               (repeat ? " (" + catalog.getString("Repeat") + ")" : "") + (range == null ? "" :
               " [" + range[0] + "-" + range[1] + "]");
         }

         return catalog.getString(type == 1 ? "Group Header" : "Group Footer") + " " +
            (index == 0 ? catalog.getString("Grand Total") : "Level " + index) +
            (offset < 0 ? " (" + catalog.getString("Row Above Header/Footer") + ")" : "");
      }

      private int type = 0;
      private boolean row = true;
      private int index = 1;
      private int[] range;
      private boolean repeat;
      private int offset;
      private Map<String, String> props = new TreeMap<>();
   }

   private Map<String, String> props = new TreeMap<>();
   private java.util.List<Specification> specs = new java.util.ArrayList<>();
}
