/*
 * Holds the settings that turn a text request's lines into rows and mirrors the selected columns
 * as its own child type nodes. setTableSpec and setSelectedCols both rebuild those children
 * through updateColumns, so the children follow whichever of the two was called last. toXML and
 * parse write and read the same attributes and col elements; parse assigns the spec directly and
 * calls setSelectedCols last, so the children are built once, from the loaded spec. Column names,
 * types and formats are looked up by index in the spec, with fallbacks for an index beyond it.
 */
package fendato.uql.text;

import fendato.uql.XMLUtil;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import java.util.Arrays;

/**
 * How a text request's lines become rows: the delimiter (or fixed column lengths), whether the
 * first line is a header (and how it is split), the columns (table spec: "column0" ... with
 * aliases, types and formats) and the columns selected. As a type tree, its children are the
 * selected columns.
 */
public class TextOutput extends XTypeNode {
   public TextOutput() {
      super("table");
      // Unbounded occurrences make the node a repeating row type.
      setMaxOccurs(Integer.MAX_VALUE);
   }

   public String getDelimiter() {
      return delimiter;
   }

   public void setDelimiter(String delimiter) {
      this.delimiter = delimiter;
   }

   public boolean isFirstHeaderRow() {
      return header;
   }

   public void setFirstHeaderRow(boolean header) {
      this.header = header;
   }

   public String getHeaderDelimiter() {
      return headerDelimiter;
   }

   public void setHeaderDelimiter(String delimiter) {
      this.headerDelimiter = delimiter;
   }

   public boolean isHeaderFixed() {
      return headerFixed;
   }

   public void setHeaderFixed(boolean fixed) {
      this.headerFixed = fixed;
   }

   public Integer getHeaderFixedLength() {
      return headerLength;
   }

   public void setHeaderFixedLength(Integer length) {
      this.headerLength = length;
   }

   public boolean isLengthFixed() {
      return lengthFixed;
   }

   public void setLengthFixed(boolean fixed) {
      this.lengthFixed = fixed;
   }

   public int[] getFixedLengths() {
      return lengths;
   }

   public void setFixedLengths(int[] lengths) {
      this.lengths = lengths;
   }

   public XSelection getTableSpec() {
      return spec;
   }

   public void setTableSpec(XSelection spec) {
      // A null spec is replaced by an empty one, so the lookups by index never meet a null spec.
      this.spec = spec == null ? new XSelection() : spec;
      updateColumns();
   }

   public int[] getSelectedCols() {
      return selected;
   }

   public void setSelectedCols(int[] selected) {
      this.selected = selected == null ? new int[0] : selected;
      updateColumns();
   }

   /**
    * The name a column shows: its alias, else "Column[i]".
    */
   public String getColumnName(int idx) {
      // Index 3 with no alias gives "Column[3]".
      String alias = idx < spec.getColumnCount() ? spec.getAlias(idx) : null;
      return alias == null ? "Column[" + idx + "]" : alias;
   }

   /**
    * The type of a column, string where none is set.
    */
   public String getColumnType(int idx) {
      // The type is found by the column name at that index, and an empty or missing type gives
      // string.
      String type = idx < spec.getColumnCount() ? spec.getType(spec.getColumn(idx)) : null;
      return type == null || type.length() == 0 ? XSchema.STRING : type;
   }

   public String getColumnFormat(int idx) {
      return idx < spec.getColumnCount() ? spec.getFormat(spec.getColumn(idx)) : null;
   }

   /**
    * Make the children the selected columns.
    */
   private void updateColumns() {
      // Children are cleared first and one child is added for each entry, so a repeated index in
      // the selection gives repeated children.
      removeAllChildren();

      for(int col : selected) {
         XTypeNode node = XSchema.createPrimitiveType(getColumnType(col));

         // A type that yields no primitive node falls back to a string node.
         if(node == null) {
            node = XSchema.createPrimitiveType(XSchema.STRING);
         }

         node.setName(getColumnName(col));
         node.setFormat(getColumnFormat(col));
         addChild(node);
      }
   }

   /**
    * The settings as XML attributes and elements (the registry keeps them).
    */
   String toXML() {
      // An unset header length is written as an empty attribute, which parse reads back as null;
      // unset fixed lengths are written empty and read back as an empty array.
      StringBuilder buf = new StringBuilder("<textoutput delimiter=\"" +
         XMLUtil.encode(delimiter) + "\" header=\"" + header + "\" hdelimiter=\"" +
         XMLUtil.encode(headerDelimiter) + "\" hfixed=\"" + headerFixed + "\" hlength=\"" +
         (headerLength == null ? "" : headerLength) + "\" fixed=\"" + lengthFixed +
         "\" lengths=\"" + join(lengths) + "\" selected=\"" + join(selected) + "\">");

      for(int i = 0; i < spec.getColumnCount(); i++) {
         String col = spec.getColumn(i);
         // The alias is looked up by index, while the type and format are looked up by the column
         // name.
         buf.append("<col alias=\"" + XMLUtil.encode(spec.getAlias(i)) + "\" type=\"" +
            XMLUtil.encode(spec.getType(col)) + "\" format=\"" +
            XMLUtil.encode(spec.getFormat(col)) + "\">" + XMLUtil.encode(col) + "</col>");
      }

      return buf.append("</textoutput>").toString();
   }

   static TextOutput parse(org.w3c.dom.Element elem) {
      TextOutput out = new TextOutput();
      // A missing delimiter attribute reads as empty text rather than the default ",".
      out.delimiter = elem.getAttribute("delimiter");
      // A flag is true only when its attribute is exactly "true"; a missing attribute reads as
      // empty and gives false, unlike the constructor's default for header.
      out.header = "true".equals(elem.getAttribute("header"));
      out.headerDelimiter = elem.getAttribute("hdelimiter");
      out.headerFixed = "true".equals(elem.getAttribute("hfixed"));
      String hl = elem.getAttribute("hlength");
      out.headerLength = hl.length() == 0 ? null : Integer.valueOf(hl);
      out.lengthFixed = "true".equals(elem.getAttribute("fixed"));
      out.lengths = split(elem.getAttribute("lengths"));
      XSelection spec = new XSelection();

      for(org.w3c.dom.Element c : XMLUtil.getChildren(elem, "col")) {
         int idx = spec.addColumn(c.getTextContent());
         spec.setAlias(idx, c.getAttribute("alias"));

         // A conversion is set only when a type is given; an empty format is stored as null.
         if(c.getAttribute("type").length() > 0) {
            spec.setConversion(c.getTextContent(), c.getAttribute("type"),
               c.getAttribute("format").length() == 0 ? null : c.getAttribute("format"));
         }
      }

      out.spec = spec;
      // Runs last so that updateColumns sees the loaded spec.
      out.setSelectedCols(split(elem.getAttribute("selected")));
      return out;
   }

   /**
    * {3,0,2} gives "3,0,2"; a null array gives an empty string.
    */
   private static String join(int[] arr) {
      StringBuilder buf = new StringBuilder();

      for(int i = 0; arr != null && i < arr.length; i++) {
         buf.append(i == 0 ? "" : ",").append(arr[i]);
      }

      return buf.toString();
   }

   /**
    * Inverse of join: an empty string gives an empty array, and a part that is not a number throws
    * NumberFormatException.
    */
   private static int[] split(String text) {
      return text == null || text.length() == 0 ? new int[0] :
         Arrays.stream(text.split(",")).mapToInt(Integer::parseInt).toArray();
   }

   public Object clone() {
      TextOutput out = (TextOutput) super.clone();
      // The spec and both arrays are copied, so changing the clone's selection or lengths leaves
      // the original's arrays untouched.
      out.spec = (XSelection) spec.clone();
      out.selected = selected.clone();
      out.lengths = lengths == null ? null : lengths.clone();
      return out;
   }

   private String delimiter = ",";
   private boolean header = true;
   private String headerDelimiter = ",";
   private boolean headerFixed;
   private Integer headerLength;
   private boolean lengthFixed;
   private int[] lengths;
   private XSelection spec = new XSelection();
   private int[] selected = new int[0];
}
