package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.Size;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of every report element. The element's settings are kept in one table of
 * attributes (name to value), which the template writer (fendato.report.io.Builder) stores and
 * reads back as they are, so every setting a dialog makes survives a save and an open.
 */
public abstract class BaseElement implements ReportElement, java.io.Serializable {
   public BaseElement() {
   }

   public BaseElement(ReportSheet report) {
      this.report = report;
   }

   /**
    * The element's type name, e.g. "Text" for a TextElementDef.
    */
   public String getType() {
      String name = getClass().getName();
      name = name.substring(name.lastIndexOf('.') + 1);
      return name.endsWith("ElementDef") ? name.substring(0, name.length() - 10) : name;
   }

   public String getID() {
      return id;
   }

   public void setID(String id) {
      this.id = id;
   }

   /**
    * The ID with the path of its containers, e.g. "Table1/Text2".
    */
   public String getFullName() {
      return parent instanceof ReportElement ?
         ((ReportElement) parent).getFullName() + "/" + id : id;
   }

   public Object getParent() {
      return parent;
   }

   public void setParent(Object parent) {
      this.parent = parent;
   }

   public ReportSheet getReport() {
      return report;
   }

   public void setReport(ReportSheet report) {
      this.report = report;
   }

   // ------------------------------------------------------------ attributes

   /**
    * Get an attribute of the element.
    */
   /**
    * The highlights of the element's value, or null.
    */
   public fendato.report.filter.HighlightGroup getHighlightGroup() {
      return (fendato.report.filter.HighlightGroup) getAttr("highlight");
   }

   public void setHighlightGroup(fendato.report.filter.HighlightGroup group) {
      setAttr("highlight", group);
   }

   public Object getAttr(String name) {
      return attrs.get(name);
   }

   /**
    * Set an attribute of the element; null removes it.
    */
   public void setAttr(String name, Object val) {
      if(val == null) {
         attrs.remove(name);
      }
      else {
         attrs.put(name, val);
      }
   }

   /**
    * The names of the attributes that are set.
    */
   public Enumeration getAttrNames() {
      return attrs.keys();
   }

   protected String getString(String name) {
      Object val = attrs.get(name);
      return val == null ? null : val.toString();
   }

   protected int getInt(String name, int def) {
      Object val = attrs.get(name);
      return val instanceof Number ? ((Number) val).intValue() : def;
   }

   protected double getDouble(String name, double def) {
      Object val = attrs.get(name);
      return val instanceof Number ? ((Number) val).doubleValue() : def;
   }

   protected boolean getBoolean(String name, boolean def) {
      Object val = attrs.get(name);
      return val instanceof Boolean ? ((Boolean) val).booleanValue() : def;
   }

   // ------------------------------------------------------------ user properties

   public String getProperty(String name) {
      return (String) props.get(name);
   }

   public void setProperty(String name, String value) {
      if(value == null) {
         props.remove(name);
      }
      else {
         props.put(name, value);
      }
   }

   public Enumeration getPropertyNames() {
      return props.keys();
   }

   // ------------------------------------------------------------ style

   public Font getFont() {
      Font font = (Font) attrs.get("font");
      return font == null ? DEFAULT_FONT : font;
   }

   public void setFont(Font font) {
      setAttr("font", font);
   }

   public Color getForeground() {
      Color fg = (Color) attrs.get("foreground");
      return fg == null ? Color.black : fg;
   }

   public void setForeground(Color fg) {
      setAttr("foreground", fg);
   }

   public Color getBackground() {
      return (Color) attrs.get("background");
   }

   public void setBackground(Color bg) {
      setAttr("background", bg);
   }

   public int getAlignment() {
      return getInt("alignment", H_LEFT | V_TOP);
   }

   public void setAlignment(int align) {
      setAttr("alignment", Integer.valueOf(align));
   }

   public double getIndent() {
      return getDouble("indent", 0);
   }

   public void setIndent(double indent) {
      setAttr("indent", Double.valueOf(indent));
   }

   public int getSpacing() {
      return getInt("spacing", 0);
   }

   public void setSpacing(int spacing) {
      setAttr("spacing", Integer.valueOf(spacing));
   }

   public Insets getPadding() {
      return (Insets) attrs.get("padding");
   }

   public void setPadding(Insets padding) {
      setAttr("padding", padding);
   }

   public String getCSSClass() {
      return getString("cssClass");
   }

   public void setCSSClass(String cls) {
      setAttr("cssClass", cls);
   }

   /**
    * The frame (page area or cell box, in pixels) the element was last laid out in, or null.
    */
   public java.awt.Rectangle getFrame() {
      return frame;
   }

   public void setFrame(java.awt.Rectangle frame) {
      this.frame = frame;
   }

   /**
    * True if the element lies in a band of a section.
    */
   public boolean isInSection() {
      return parent instanceof fendato.report.SectionBand;
   }

   /**
    * True if the element ends its line in the flow (the next element starts a new line).
    */
   public boolean isLastOnLine() {
      return true;
   }

   public boolean isVisible() {
      return getBoolean("visible", true);
   }

   public void setVisible(boolean vis) {
      setAttr("visible", Boolean.valueOf(vis));
   }

   /**
    * Check if the element comes from the meta template the report was made from.
    */
   public boolean isFromMetaTemplate() {
      return getBoolean("fromMetaTemplate", false);
   }

   public void setFromMetaTemplate(boolean meta) {
      setAttr("fromMetaTemplate", Boolean.valueOf(meta));
   }

   public boolean isKeepWithNext() {
      return getBoolean("keepWithNext", false);
   }

   public void setKeepWithNext(boolean keep) {
      setAttr("keepWithNext", Boolean.valueOf(keep));
   }

   /**
    * The element's size in inches, or null to size it by its contents.
    */
   public Size getSize() {
      return (Size) attrs.get("size");
   }

   public void setSize(Size size) {
      setAttr("size", size);
   }

   /**
    * The element's size in points, or none where it is sized by its contents.
    */
   public Size getPreferredSize() {
      Size size = getSize();
      return size == null ? new Size(0, 0) : new Size(size.width * 72, size.height * 72);
   }

   // ------------------------------------------------------------ scripts

   public String getScript() {
      return getString("script");
   }

   public void setScript(String script) {
      setAttr("script", script);
   }

   public String getOnClick() {
      return getString("onClick");
   }

   public void setOnClick(String script) {
      setAttr("onClick", script);
   }

   /**
    * The frame (window name) a hyperlink of the element opens in, or null.
    */
   public String getTarget() {
      return getString("target");
   }

   public void setTarget(String target) {
      setAttr("target", target);
   }

   // ------------------------------------------------------------ clone

   public Object clone() {
      try {
         BaseElement elem = (BaseElement) super.clone();
         elem.attrs = (Hashtable) attrs.clone();
         elem.props = (Hashtable) props.clone();
         return elem;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public String toString() {
      return id == null ? getType() : id;
   }

   public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);

   protected String id;
   protected transient Object parent;
   protected transient ReportSheet report;
   protected transient java.awt.Rectangle frame;
   protected Hashtable attrs = new Hashtable();
   protected Hashtable props = new Hashtable();
}
