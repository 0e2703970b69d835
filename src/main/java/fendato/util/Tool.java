package fendato.util;

import fendato.report.Comparer;
import fendato.report.internal.KeyUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Common utility functions.
 */
public class Tool {
   /**
    * Center a window on the screen (or on its owner) and show it.
    */
   public static void show(Window win) {
      show(win, true);
   }

   /**
    * Show a window centred on its owner or the screen.
    * @param pack true to size the window to its contents first.
    */
   public static void show(Window win, boolean pack) {
      if(pack) {
         win.pack();
      }

      if(win.getOwner() != null && win.getOwner().isShowing()) {
         win.setLocationRelativeTo(win.getOwner());
      }
      else {
         Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
         Dimension size = win.getSize();
         win.setLocation(Math.max(0, (scr.width - size.width) / 2),
                         Math.max(0, (scr.height - size.height) / 2));
      }

      win.setVisible(true);
   }

   /**
    * Replace every occurrence of a string.
    */
   public static String replaceAll(String str, String old, String news) {
      return str == null ? null : str.replace(old, news);
   }

   /**
    * Split a string at a delimiter. Empty items are kept.
    */
   public static String[] split(String str, char delim) {
      return split(str, String.valueOf(delim));
   }

   /**
    * Split a string at a delimiter string. Empty items are kept.
    */
   public static String[] split(String str, String delim) {
      return split(str, delim, true);
   }

   /**
    * Split a string at a delimiter string, keeping or dropping the empty items.
    */
   public static String[] split(String str, String delim, boolean keepEmpty) {
      List<String> list = new ArrayList<>();

      if(str == null || str.length() == 0) {
         return new String[0];
      }

      int start = 0;

      while(true) {
         int idx = str.indexOf(delim, start);
         String item = idx < 0 ? str.substring(start) : str.substring(start, idx);

         if(keepEmpty || item.length() > 0) {
            list.add(item);
         }

         if(idx < 0) {
            break;
         }

         start = idx + delim.length();
      }

      return list.toArray(new String[0]);
   }

   /**
    * Sort an array by the natural order of its items (by their strings where they are not
    * comparable), ascending or descending.
    */
   public static void qsort(Object[] arr, boolean asc) {
      qsort(arr, 0, arr.length - 1, asc, null);
   }

   /**
    * Sort the items lo to hi (both included) of an array with a comparer, ascending or
    * descending. A null comparer sorts by the natural order.
    */
   public static void qsort(Object[] arr, int lo, int hi, boolean asc, Comparer comp) {
      if(arr == null || hi <= lo) {
         return;
      }

      Arrays.sort(arr, lo, hi + 1, (a, b) -> {
         int rc = comp != null ? comp.compare(a, b) : compare(a, b);
         return asc ? rc : -rc;
      });
   }

   /**
    * Compare two values: nulls first, comparable values of one class by their order, others by
    * their strings.
    */
   @SuppressWarnings("unchecked")
   public static int compare(Object a, Object b) {
      if(a == null || b == null) {
         return a == b ? 0 : (a == null ? -1 : 1);
      }

      if(a instanceof Comparable && a.getClass().isInstance(b)) {
         return ((Comparable<Object>) a).compareTo(b);
      }

      if(a instanceof Number && b instanceof Number) {
         return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
      }

      return a.toString().compareTo(b.toString());
   }

   /**
    * Compare two values as compare(a, b) does, strings with or without regard to case.
    */
   public static int compare(Object a, Object b, boolean caseSensitive) {
      if(!caseSensitive && a instanceof String && b instanceof String) {
         return ((String) a).compareToIgnoreCase((String) b);
      }

      return compare(a, b);
   }

   /**
    * Check whether a licensed component is available under the installed key.
    */
   /**
    * Get an iterator over an array.
    */
   public static java.util.Iterator iterator(Object[] arr) {
      return java.util.Arrays.asList(arr).iterator();
   }

   public static boolean isDateClass(Class cls) {
      return cls != null && java.util.Date.class.isAssignableFrom(cls);
   }

   public static boolean isStringClass(Class cls) {
      return cls != null && (String.class.equals(cls) || Character.class.equals(cls));
   }

   public static boolean isBooleanClass(Class cls) {
      return Boolean.class.equals(cls) || boolean.class.equals(cls);
   }

   public static boolean isComponentAvailable(String component) {
      return KeyUtil.isComponentAvailable(component);
   }
   /**
    * Check two values for equality; two nulls are equal.
    */
   public static boolean equals(Object a, Object b) {
      return a == null ? b == null : a.equals(b);
   }

   /**
    * Parse an XML document from a stream.
    */
   public static Document parseXML(java.io.InputStream in) throws Exception {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return factory.newDocumentBuilder().parse(in);
   }

   /**
    * Get the first child element of a tag name, or null.
    */
   public static Element getChildNodeByTagName(Element elem, String name) {
      NodeList list = getChildNodesByTagName(elem, name);
      return list.getLength() > 0 ? (Element) list.item(0) : null;
   }

   /**
    * Get the child elements (not deeper ones) of a tag name.
    */
   public static NodeList getChildNodesByTagName(Element elem, String name) {
      List<Node> nodes = new ArrayList<>();

      for(Node n = elem == null ? null : elem.getFirstChild(); n != null;
          n = n.getNextSibling())
      {
         if(n instanceof Element && n.getNodeName().equals(name)) {
            nodes.add(n);
         }
      }

      return new NodeList() {
         public Node item(int i) {
            return i < nodes.size() ? nodes.get(i) : null;
         }

         public int getLength() {
            return nodes.size();
         }
      };
   }

   /**
    * Get the text held directly by a node that is an element, null for any other node.
    */
   public static String getValue(Node node) {
      return node instanceof Element ? getValue((Element) node) : null;
   }

   /**
    * Get the text (and CDATA) held directly by an element, or null if it holds none.
    */
   public static String getValue(Element elem) {
      return getValue(elem, true, false);
   }

   /**
    * Get the text held directly by an element, with its line breaks kept or turned into
    * spaces, and trimmed or not.
    */
   public static String getValue(Element elem, boolean keepLines, boolean trim) {
      StringBuilder buf = null;

      for(Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
         if(n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
            buf = buf == null ? new StringBuilder() : buf;
            buf.append(n.getNodeValue());
         }
      }

      if(buf == null) {
         return null;
      }

      String val = keepLines ? buf.toString() : buf.toString().replaceAll("[\\r\\n]+", " ");
      return trim ? val.trim() : val;
   }

   /**
    * Get an attribute of an element, or null if it is not set.
    */
   public static String getAttribute(Element elem, String name) {
      return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
   }

   /**
    * Escape the XML special characters of a text.
    */
   public static String escape(String str) {
      if(str == null) {
         return null;
      }

      return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
         .replace("\"", "&quot;").replace("'", "&apos;");
   }

   /**
    * Find the file of a resource: the file itself, else the resource under a folder of the
    * class path; null if there is none.
    */
   public static String findFileInClasspath(String res) {
      if(new java.io.File(res).isFile()) {
         return res;
      }

      String[] dirs = System.getProperty("java.class.path", "").split(java.io.File.pathSeparator);

      for(int i = 0; i < dirs.length; i++) {
         java.io.File file = new java.io.File(dirs[i], res);

         if(file.isFile()) {
            return file.getPath();
         }
      }

      return null;
   }

   /**
    * Load an image resource (relative to a class, or absolute with a null class); null if
    * there is none.
    */
   public static java.awt.Image getImage(Class cls, String res) {
      java.net.URL url = (cls == null ? Tool.class : cls).getResource(res);

      if(url == null) {
         return null;
      }

      java.awt.Image img = java.awt.Toolkit.getDefaultToolkit().getImage(url);
      waitForImage(img);
      return img;
   }

   /**
    * Wait until an image is loaded.
    */
   public static void waitForImage(java.awt.Image img) {
      if(img == null) {
         return;
      }

      java.awt.MediaTracker tracker = new java.awt.MediaTracker(new java.awt.Canvas());
      tracker.addImage(img, 0);

      try {
         tracker.waitForID(0);
      }
      catch(InterruptedException ex) {
         Thread.currentThread().interrupt();
      }
   }

   /**
    * Check a name: not empty, and only letters, digits, spaces, '_' and '-'.
    */
   public static boolean isValidName(String name) {
      if(name == null || name.trim().length() == 0) {
         return false;
      }

      for(int i = 0; i < name.length(); i++) {
         char ch = name.charAt(i);

         if(!Character.isLetterOrDigit(ch) && ch != ' ' && ch != '_' && ch != '-') {
            return false;
         }
      }

      return true;
   }

   /**
    * Check a name, telling the user when it is wrong.
    */
   /**
    * Check a name; tell the user where it is invalid and where asked.
    */
   public static boolean isValidName(String name, java.awt.Component parent, boolean show) {
      return show ? isValidName(name, parent) : isValidName(name);
   }

   public static boolean isValidName(String name, java.awt.Component parent) {
      if(!isValidName(name)) {
         javax.swing.JOptionPane.showMessageDialog(parent,
            Catalog.getString("Invalid name") + ": " + name);
         return false;
      }

      return true;
   }

   /**
    * Check a name is an identifier: a letter or '_' first, then letters, digits and '_'.
    */
   public static boolean isValidIdentifier(String name) {
      if(name == null || name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
         return false;
      }

      for(int i = 1; i < name.length(); i++) {
         if(!Character.isJavaIdentifierPart(name.charAt(i))) {
            return false;
         }
      }

      return true;
   }

   /**
    * Check a name is an identifier, telling the user when it is not.
    * @param empty true to accept an empty name.
    */
   public static boolean isValidIdentifier(String name, java.awt.Component parent) {
      return isValidIdentifier(name, parent, false);
   }

   public static boolean isValidIdentifier(String name, java.awt.Component parent,
                                           boolean empty)
   {
      if(empty && (name == null || name.length() == 0) || isValidIdentifier(name)) {
         return true;
      }

      javax.swing.JOptionPane.showMessageDialog(parent,
         Catalog.getString("Invalid identifier") + ": " + name);
      return false;
   }

   /**
    * A date format of a pattern, or of a style name ("FULL", "LONG", "MEDIUM", "SHORT").
    */
   public static java.text.DateFormat createDateFormat(String pattern) {
      return createDateFormat(pattern, null);
   }

   public static java.text.DateFormat createDateFormat(String pattern,
                                                       java.util.Locale locale)
   {
      if(locale == null) {
         locale = java.util.Locale.getDefault();
      }

      String[] styles = {"FULL", "LONG", "MEDIUM", "SHORT"};
      int[] vals = {java.text.DateFormat.FULL, java.text.DateFormat.LONG,
                    java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT};

      for(int i = 0; i < styles.length; i++) {
         if(styles[i].equalsIgnoreCase(pattern)) {
            return java.text.DateFormat.getDateInstance(vals[i], locale);
         }
      }

      return new java.text.SimpleDateFormat(pattern, locale);
   }

   /**
    * Get an image resource found from an object's class.
    */
   public static java.awt.Image getImage(Object obj, String res) {
      return getImage(obj == null ? null : obj.getClass(), res);
   }

   public static java.awt.Toolkit getToolkit() {
      return java.awt.Toolkit.getDefaultToolkit();
   }

   /**
    * Check an identifier and tell the user when it is invalid.
    * @param empty true to accept an empty name.
    * @param space true to accept spaces in the name.
    */
   public static boolean isValidIdentifier(String name, java.awt.Component parent,
                                           boolean empty, boolean space)
   {
      return isValidIdentifier(space && name != null ? name.replace(' ', '_') : name,
         parent, empty);
   }

   /**
    * Set the look and feel named in the settings (look.and.feel), else the
    * system's.
    */
   public static void applyLookAndFeel() {
      String name = fendato.util.gui.DesignEnv.getProperty("look.and.feel");

      try {
         for(javax.swing.UIManager.LookAndFeelInfo info :
            javax.swing.UIManager.getInstalledLookAndFeels())
         {
            if(info.getName().equals(name)) {
               javax.swing.UIManager.setLookAndFeel(info.getClassName());
               return;
            }
         }

         javax.swing.UIManager.setLookAndFeel(
            javax.swing.UIManager.getSystemLookAndFeelClassName());
      }
      catch(Exception ex) {
         // the default look and feel stays
      }
   }

   /**
    * Get the folder of the cached files (attachments and images).
    */
   public static String getCacheDirectory() {
      java.io.File dir = new java.io.File(System.getProperty("java.io.tmpdir"),
         "fendato-cache");
      dir.mkdirs();
      return dir.getPath();
   }

   /**
    * Delete the cached files.
    */
   public static void clearCacheFiles() {
      java.io.File[] files = new java.io.File(getCacheDirectory()).listFiles();

      for(int i = 0; files != null && i < files.length; i++) {
         files[i].delete();
      }
   }

   /**
    * Get the values of an array in a vector, an empty vector for null.
    */
   public static java.util.Vector toVector(Object[] arr) {
      return arr == null ? new java.util.Vector() :
         new java.util.Vector(java.util.Arrays.asList(arr));
   }

   /**
    * Get a value as data of a type ("string", "integer", "double", "date",
    * "time", "timeInstant", "boolean" ...); a value that is not such data
    * gives null.
    */
   public static Object getData(String type, Object val) {
      if(val == null || "string".equals(type)) {
         return val == null ? null : val.toString();
      }

      if("boolean".equals(type)) {
         return getBooleanData(val);
      }
      else if("integer".equals(type)) {
         return getIntegerData(val);
      }
      else if("long".equals(type)) {
         return getLongData(val);
      }
      else if("short".equals(type)) {
         return getShortData(val);
      }
      else if("byte".equals(type)) {
         return getByteData(val);
      }
      else if("double".equals(type)) {
         return getDoubleData(val);
      }
      else if("float".equals(type)) {
         return getFloatData(val);
      }
      else if("character".equals(type) || "char".equals(type)) {
         return getCharData(val);
      }
      else if("date".equals(type)) {
         return getDateData(val);
      }
      else if("time".equals(type)) {
         return getTimeData(val);
      }
      else if("timeInstant".equals(type)) {
         return getTimeInstantData(val);
      }

      return val;
   }

   /**
    * Get the text of a value: dates as yyyy-MM-dd, times as HH:mm:ss, time
    * instants as yyyy-MM-dd HH:mm:ss.
    */
   public static String getDataString(Object val) {
      if(val instanceof java.sql.Time) {
         return new java.text.SimpleDateFormat("HH:mm:ss").format((java.util.Date) val);
      }
      else if(val instanceof java.sql.Date) {
         return new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) val);
      }
      else if(val instanceof java.util.Date) {
         return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
            (java.util.Date) val);
      }

      return val == null ? null : val.toString();
   }

   public static Boolean getBooleanData(Object val) {
      return val == null ? null : val instanceof Boolean ? (Boolean) val :
         Boolean.valueOf(val.toString().trim());
   }

   public static Double getDoubleData(Object val) {
      Number num = getNumber(val);
      return num == null ? null : Double.valueOf(num.doubleValue());
   }

   public static Float getFloatData(Object val) {
      Number num = getNumber(val);
      return num == null ? null : Float.valueOf(num.floatValue());
   }

   public static Integer getIntegerData(Object val) {
      Number num = getNumber(val);
      return num == null ? null : Integer.valueOf(num.intValue());
   }

   public static Long getLongData(Object val) {
      Number num = getNumber(val);
      return num == null ? null : Long.valueOf(num.longValue());
   }

   public static Short getShortData(Object val) {
      Number num = getNumber(val);
      return num == null ? null : Short.valueOf(num.shortValue());
   }

   public static Byte getByteData(Object val) {
      Number num = getNumber(val);
      return num == null ? null : Byte.valueOf(num.byteValue());
   }

   public static String getCharData(Object val) {
      return val == null || val.toString().length() == 0 ? null :
         val.toString().substring(0, 1);
   }

   public static String getStringData(Object val) {
      return val == null ? null : val.toString();
   }

   public static java.util.Date getDateData(Object val) {
      return getDate(val, "yyyy-MM-dd");
   }

   public static java.util.Date getTimeData(Object val) {
      return getDate(val, "HH:mm:ss");
   }

   public static java.util.Date getTimeInstantData(Object val) {
      java.util.Date date = getDate(val, "yyyy-MM-dd HH:mm:ss");
      return date != null ? date : getDate(val, "yyyy-MM-dd");
   }

   private static Number getNumber(Object val) {
      if(val instanceof Number) {
         return (Number) val;
      }

      try {
         return val == null ? null : Double.valueOf(val.toString().trim());
      }
      catch(NumberFormatException ex) {
         return null;
      }
   }

   private static java.util.Date getDate(Object val, String pattern) {
      if(val instanceof java.util.Date || val == null) {
         return (java.util.Date) val;
      }

      try {
         return new java.text.SimpleDateFormat(pattern).parse(val.toString().trim());
      }
      catch(java.text.ParseException ex) {
         return null;
      }
   }

   /**
    * Encode the line breaks of a text for a single-line field: a newline
    * becomes "\\n" and a backslash "\\\\".
    */
   public static String encodeNL(String str) {
      return str == null ? null : str.replace("\\", "\\\\").replace("\n", "\\n");
   }

   /**
    * Decode the line breaks that encodeNL encoded.
    */
   public static String decodeNL(String str) {
      if(str == null) {
         return null;
      }

      StringBuilder sb = new StringBuilder();

      for(int i = 0; i < str.length(); i++) {
         char ch = str.charAt(i);

         if(ch == '\\' && i + 1 < str.length()) {
            char next = str.charAt(++i);
            sb.append(next == 'n' ? '\n' : next);
         }
         else {
            sb.append(ch);
         }
      }

      return sb.toString();
   }

   /**
    * Set (system property "gui.debug") to log what the panes only show otherwise.
    */
   public static final boolean GUI_DEBUG = Boolean.getBoolean("gui.debug");

   /**
    * The window a component is in.
    */
   public static java.awt.Window findWindow(java.awt.Component comp) {
      return comp instanceof java.awt.Window ? (java.awt.Window) comp :
         javax.swing.SwingUtilities.getWindowAncestor(comp);
   }

   /**
    * The frame a component is in, or null.
    */
   public static java.awt.Frame findFrame(java.awt.Component comp) {
      for(java.awt.Component c = comp; c != null; c = c.getParent()) {
         if(c instanceof java.awt.Frame) {
            return (java.awt.Frame) c;
         }
      }

      return null;
   }

   /**
    * Split a text at a delimiter, except where the delimiter is escaped or quoted ("...").
    */
   public static String[] splitWithQuote(String str, String delim, char escape) {
      java.util.List<String> list = new java.util.ArrayList<>();
      StringBuilder buf = new StringBuilder();
      boolean quoted = false;

      for(int i = 0; i < str.length(); i++) {
         char c = str.charAt(i);

         if(c == escape && i + 1 < str.length()) {
            buf.append(str.charAt(++i));
         }
         else if(c == '"') {
            quoted = !quoted;
            buf.append(c);
         }
         else if(!quoted && str.startsWith(delim, i)) {
            list.add(buf.toString());
            buf.setLength(0);
            i += delim.length() - 1;
         }
         else {
            buf.append(c);
         }
      }

      list.add(buf.toString());
      return list.toArray(new String[0]);
   }

   /**
    * An image to draw in.
    * @param alpha with a transparent background.
    */
   public static java.awt.Image createImage(int w, int h, boolean alpha) {
      return new java.awt.image.BufferedImage(Math.max(1, w), Math.max(1, h), alpha ?
         java.awt.image.BufferedImage.TYPE_INT_ARGB : java.awt.image.BufferedImage.TYPE_INT_RGB);
   }

   /**
    * Get a copy of a collection whose items are copied too where they can
    * be cloned.
    */
   public static java.util.Collection deepCloneCollection(java.util.Collection items) {
      java.util.Vector copy = new java.util.Vector();

      for(Object item : items == null ? java.util.Collections.emptyList() : items) {
         try {
            copy.add(item instanceof Cloneable ?
               item.getClass().getMethod("clone").invoke(item) : item);
         }
         catch(Exception ex) {
            copy.add(item);
         }
      }

      return copy;
   }

   /**
    * A number with at most the given decimals, without trailing zeros (1.5, 2).
    */
   public static String toString(double val, int decimals) {
      java.math.BigDecimal dec = java.math.BigDecimal.valueOf(val)
         .setScale(decimals, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
      return dec.scale() < 0 ? dec.setScale(0).toPlainString() : dec.toPlainString();
   }

   /**
    * The type name of a value ("string", "integer", "double", "date", "timeInstant", ...;
    * "null" for none).
    */
   public static String getDataType(Object val) {
      if(val == null) {
         return "null";
      }
      else if(val instanceof java.sql.Timestamp) {
         return "timeInstant";
      }
      else if(val instanceof java.sql.Time) {
         return "time";
      }
      else if(val instanceof java.util.Date) {
         return "date";
      }
      else if(val instanceof Character) {
         return "character";
      }
      else if(val instanceof Boolean) {
         return "boolean";
      }
      else if(val instanceof Byte) {
         return "byte";
      }
      else if(val instanceof Short) {
         return "short";
      }
      else if(val instanceof Integer) {
         return "integer";
      }
      else if(val instanceof Long) {
         return "long";
      }
      else if(val instanceof Float) {
         return "float";
      }
      else if(val instanceof Number) {
         return "double";
      }

      return "string";
   }

   /**
    * Join the items of an array with a delimiter.
    */
   public static String concat(String[] arr, char delim) {
      return String.join(String.valueOf(delim), arr);
   }

   /**
    * Encode a text as a value of an address's query (UTF-8).
    */
   public static String encodeURL(String str) {
      return java.net.URLEncoder.encode(str, java.nio.charset.StandardCharsets.UTF_8);
   }

   /**
    * Encode a password for a settings file or a request: Base64 of its UTF-8 bytes. This is an
    * encoding, not a protection: unhashPassword gives the password back.
    */
   public static String hashPassword(String pwd) {
      return java.util.Base64.getEncoder().encodeToString(
         pwd.getBytes(java.nio.charset.StandardCharsets.UTF_8));
   }

   /**
    * Decode a password that hashPassword encoded.
    */
   public static String unhashPassword(String str) {
      return new String(java.util.Base64.getDecoder().decode(str),
                        java.nio.charset.StandardCharsets.UTF_8);
   }

   /**
    * A value as text: "" for null.
    */
   public static String toString(Object val) {
      return val == null ? "" : val.toString();
   }

   /**
    * The items of an array joined with commas.
    */
   public static String arrayToString(Object[] arr) {
      StringBuilder buf = new StringBuilder();

      for(int i = 0; arr != null && i < arr.length; i++) {
         buf.append(i > 0 ? "," : "").append(toString(arr[i]));
      }

      return buf.toString();
   }
}
