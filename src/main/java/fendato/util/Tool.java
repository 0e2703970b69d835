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
      win.pack();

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
    * Check whether a licensed component is available under the installed key.
    */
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
}
