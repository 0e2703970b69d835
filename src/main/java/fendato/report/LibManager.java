/*
 * Keeps the library in memory as text, one map per kind from name to content, plus a parallel map
 * from name to comment, and reads or writes it all as one XML file. getManager hands out a single
 * shared instance per file path. Sheets and table styles are rebuilt from their stored XML on each
 * get and turned into XML on each set, so edits live only in memory until save writes the file.
 * refresh reads the file again when its modification time differs from the one recorded at the
 * last read or save, then tells the refreshed listeners.
 */
package fendato.report;

import fendato.report.io.Builder;
import fendato.report.style.XTableStyle;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The library: report beans, parameter sheets, meta templates, script functions and table
 * styles, each by name with an optional comment. It is kept in the XML file named by the
 * setting "stylereport.library.file" (default library.xml in sree.home): an element an item
 * (Bean, ParameterSheet, MetaReport, Script, TableStyle) with its name, its comment and its
 * content (a report template, the script text or the style's XML).
 */
public class LibManager {
   /**
    * Get the library of the file the setting names now; it is read again when the setting
    * names another file.
    */
   public static synchronized LibManager getManager() {
      // The path is worked out on each call, so a changed setting is noticed the next time the
      // manager is asked for.
      File file = new File(ReportEnv.getProperty("stylereport.library.file",
         ReportEnv.getProperty("sree.home", ".") + File.separator + "library.xml"));

      if(manager == null || !file.equals(manager.file)) {
         // The new instance reads its file afresh; edits held only by the previous instance are
         // not carried over.
         manager = new LibManager(file);
      }

      return manager;
   }

   private LibManager(File file) {
      this.file = file;

      for(int i = 0; i < KINDS.length; i++) {
         // Every kind gets empty maps before the file is checked, so lookups by kind find a map
         // even when no file exists.
         items.put(KINDS[i], new LinkedHashMap<>());
         comments.put(KINDS[i], new LinkedHashMap<>());
      }

      if(!file.isFile()) {
         // A missing file leaves an empty library, with loaded still at 0.
         return;
      }

      // Taken before parsing, so a later refresh compares against the time of this read.
      loaded = file.lastModified();

      try(InputStream in = new FileInputStream(file)) {
         Element root = Tool.parseXML(in).getDocumentElement();

         for(int i = 0; i < KINDS.length; i++) {
            NodeList list = Tool.getChildNodesByTagName(root, KINDS[i]);

            for(int j = 0; j < list.getLength(); j++) {
               Element elem = (Element) list.item(j);
               String name = Tool.getAttribute(elem, "name");
               Element comment = Tool.getChildNodeByTagName(elem, "Comment");
               Element content = Tool.getChildNodeByTagName(elem, "Content");
               // An item without Content is kept with empty text; a second item of the same kind
               // and name replaces the first.
               items.get(KINDS[i]).put(name, content == null ? "" : Tool.getValue(content));

               if(comment != null) {
                  comments.get(KINDS[i]).put(name, Tool.getValue(comment));
               }
            }
         }
      }
      catch(Exception ex) {
         // Items read before the failure stay in the maps.
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * Write the library to its file. An error is logged.
    */
   public synchronized void save() {
      if(file.getParentFile() != null) {
         file.getParentFile().mkdirs();
      }

      try(OutputStream out = new FileOutputStream(file)) {
         // save(out) logs its own write errors, so this catch sees failures opening or closing the
         // file; loaded then stays as it was.
         save(out);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
         return;
      }

      // what is kept in memory only (a comment of an item not saved yet) stays
      loaded = file.lastModified();
   }

   /**
    * Write the library's XML to a stream (left open).
    */
   public synchronized void save(OutputStream out) {
      try {
         PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
         writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
         writer.println("<Library>");

         // Kinds are written in KINDS order, and items in the order they were put, since the maps
         // keep insertion order. Names are escaped as attribute text, while comments and content
         // go in CDATA.
         for(int i = 0; i < KINDS.length; i++) {
            for(Map.Entry<String, String> item : items.get(KINDS[i]).entrySet()) {
               // A comment is written only along with an item of the same name, so a comment set
               // for a name that has no item is not saved.
               String comment = comments.get(KINDS[i]).get(item.getKey());
               writer.println("<" + KINDS[i] + " name=\"" + Tool.escape(item.getKey()) + "\">");

               if(comment != null) {
                  writer.println("<Comment>" + cdata(comment) + "</Comment>");
               }

               writer.println("<Content>" + cdata(item.getValue()) + "</Content>");
               writer.println("</" + KINDS[i] + ">");
            }
         }

         writer.println("</Library>");
         writer.flush();

         // PrintWriter swallows IOExceptions, so checkError is the only way to learn that the
         // writes failed.
         if(writer.checkError()) {
            ReportLog.print(new java.io.IOException("Failed to write the library"),
               ReportLog.ERROR);
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   private static String cdata(String str) {
      // A CDATA section cannot hold "]]>", so each one is split across two sections: "a]]>b"
      // becomes "<![CDATA[a]]]]><![CDATA[>b]]>", which reads back as "a]]>b".
      return "<![CDATA[" + str.replace("]]>", "]]]]><![CDATA[>") + "]]>";
   }

   // ------------------------------------------------------------ beans

   public Enumeration getBeans() {
      return names(BEAN);
   }

   public BeanSheet getBean(String name) {
      // Parsed from the stored XML on each call, so changes to the returned bean reach the library
      // only through setBean.
      return (BeanSheet) readSheet(BEAN, name);
   }

   public void setBean(String name, BeanSheet bean) {
      writeSheet(BEAN, name, bean);
   }

   public String getBeanComment(String name) {
      return comments.get(BEAN).get(name);
   }

   public void setBeanComment(String name, String comment) {
      comments.get(BEAN).put(name, comment);
   }

   // ------------------------------------------------------------ parameter sheets

   public Enumeration getParameterSheets() {
      return names(PARAMETER_SHEET);
   }

   public ParameterSheet getParameterSheet(String name) {
      return (ParameterSheet) readSheet(PARAMETER_SHEET, name);
   }

   public void setParameterSheet(String name, ParameterSheet sheet) {
      writeSheet(PARAMETER_SHEET, name, sheet);
   }

   public String getParameterSheetComment(String name) {
      return comments.get(PARAMETER_SHEET).get(name);
   }

   public void setParameterSheetComment(String name, String comment) {
      comments.get(PARAMETER_SHEET).put(name, comment);
   }

   // ------------------------------------------------------------ meta templates

   public Enumeration getMetaReports() {
      return names(META_REPORT);
   }

   public MetaReport getMetaReport(String name) {
      return (MetaReport) readSheet(META_REPORT, name);
   }

   public void setMetaReport(String name, MetaReport report) {
      // The template writer takes a ReportSheet, so the meta template passed in must be one.
      writeSheet(META_REPORT, name, (ReportSheet) report);
   }

   public String getMetaReportComment(String name) {
      return comments.get(META_REPORT).get(name);
   }

   public void setMetaReportComment(String name, String comment) {
      comments.get(META_REPORT).put(name, comment);
   }

   // ------------------------------------------------------------ scripts

   public Enumeration getScripts() {
      return names(SCRIPT);
   }

   /**
    * Get the text of a script function, or null.
    */
   public String getScript(String name) {
      // Scripts are kept and returned as plain text, not parsed.
      return items.get(SCRIPT).get(name);
   }

   public void setScript(String name, String script) {
      items.get(SCRIPT).put(name, script);
   }

   public String getScriptComment(String name) {
      return comments.get(SCRIPT).get(name);
   }

   public void setScriptComment(String name, String comment) {
      comments.get(SCRIPT).put(name, comment);
   }

   /**
    * Get the name of the library's script function that a script calls by this name, or null
    * if the library holds none.
    */
   public String findScriptName(String name) {
      // An exact, case-sensitive match, unlike the find...Name methods for the other kinds.
      return items.get(SCRIPT).containsKey(name) ? name : null;
   }

   // ------------------------------------------------------------ table styles

   public Enumeration getTableStyles() {
      return names(TABLE_STYLE);
   }

   public XTableStyle getTableStyle(String name) {
      String xml = items.get(TABLE_STYLE).get(name);

      try {
         // The style is rebuilt from its exported XML, read as UTF-8 bytes.
         return xml == null ? null : XTableStyle.getXTableStyle(
            name, new ByteArrayInputStream(xml.getBytes("UTF-8")));
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
         return null;
      }
   }

   public void setTableStyle(String name, XTableStyle style) {
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         style.export(out);
         // A failing export is logged, and the previous style under this name stays.
         items.get(TABLE_STYLE).put(name, out.toString("UTF-8"));
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   public String getTableStyleComment(String name) {
      return comments.get(TABLE_STYLE).get(name);
   }

   // ------------------------------------------------------------ names, refresh

   /**
    * Read the library file again (changes another designer saved), telling the refreshed
    * listeners.
    * @param force true to read it even when the file did not change since it was read.
    */
   public synchronized void refresh(boolean force) {
      // With no file, lastModified gives 0, which equals loaded for an instance that found none,
      // so an unforced refresh then does nothing.
      if(!force && file.lastModified() == loaded) {
         return;
      }

      // Reading through a new instance leaves the current maps intact while the file is parsed;
      // they are then replaced wholesale, dropping any unsaved edits.
      LibManager fresh = new LibManager(file);
      items.clear();
      items.putAll(fresh.items);
      comments.clear();
      comments.putAll(fresh.comments);
      loaded = file.lastModified();
      java.beans.PropertyChangeEvent evt =
         new java.beans.PropertyChangeEvent(this, "refreshed", null, null);

      // Listeners run while the lock is held, with property name "refreshed" and no old or new
      // value.
      for(int i = 0; i < refreshListeners.size(); i++) {
         ((java.beans.PropertyChangeListener) refreshListeners.elementAt(i)).propertyChange(evt);
      }
   }

   /**
    * Read the library file again.
    */
   public void reload() {
      refresh(true);
   }

   /**
    * Listen for the library being read again.
    */
   public void addRefreshedListener(java.beans.PropertyChangeListener listener) {
      refreshListeners.addElement(listener);
   }

   public void removeRefreshedListener(java.beans.PropertyChangeListener listener) {
      refreshListeners.removeElement(listener);
   }

   /**
    * The name a bean is stored under when names are compared ignoring case, or null.
    */
   public String findBeanName(String name) {
      return findName(BEAN, name);
   }

   public String findParameterSheetName(String name) {
      return findName(PARAMETER_SHEET, name);
   }

   public String findMetaReportName(String name) {
      return findName(META_REPORT, name);
   }

   public void removeScript(String name) {
      remove(SCRIPT, name);
   }

   public void removeBean(String name) {
      remove(BEAN, name);
   }

   public void removeParameterSheet(String name) {
      remove(PARAMETER_SHEET, name);
   }

   public void removeMetaReport(String name) {
      remove(META_REPORT, name);
   }

   public void renameScript(String oname, String nname) {
      rename(SCRIPT, oname, nname);
   }

   public void renameBean(String oname, String nname) {
      rename(BEAN, oname, nname);
   }

   public void renameParameterSheet(String oname, String nname) {
      rename(PARAMETER_SHEET, oname, nname);
   }

   public void renameMetaReport(String oname, String nname) {
      rename(META_REPORT, oname, nname);
   }

   private String findName(String kind, String name) {
      for(String key : items.get(kind).keySet()) {
         // When names differ only by case, the first match in insertion order wins.
         if(key.equalsIgnoreCase(name)) {
            return key;
         }
      }

      return null;
   }

   private void remove(String kind, String name) {
      items.get(kind).remove(name);
      // The comment is dropped with the item, so a later item of this name does not inherit it.
      comments.get(kind).remove(name);
   }

   private void rename(String kind, String oname, String nname) {
      String val = items.get(kind).remove(oname);
      String comment = comments.get(kind).remove(oname);

      if(val != null) {
         // A rename moves the item to the end of the listing and save order, and replaces any item
         // already named nname.
         items.get(kind).put(nname, val);
      }

      if(comment != null) {
         comments.get(kind).put(nname, comment);
      }
   }

   // ------------------------------------------------------------ helpers

   private Enumeration names(String kind) {
      // A snapshot, so changing the library while enumerating does not affect the names listed.
      return new Vector(items.get(kind).keySet()).elements();
   }

   private ReportSheet readSheet(String kind, String name) {
      String xml = items.get(kind).get(name);

      try {
         // Errors are logged and null is returned, the same as for a name not in the library.
         return xml == null ? null : Builder.getBuilder(Builder.TEMPLATE,
            new ByteArrayInputStream(xml.getBytes("UTF-8"))).read(null);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
         return null;
      }
   }

   private void writeSheet(String kind, String name, ReportSheet sheet) {
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         Builder.getBuilder(Builder.TEMPLATE, out).write(sheet);
         // The XML is kept as a string; on an error, the previous content under this name stays.
         items.get(kind).put(name, out.toString("UTF-8"));
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   private static final String BEAN = "Bean";
   private static final String PARAMETER_SHEET = "ParameterSheet";
   private static final String META_REPORT = "MetaReport";
   private static final String SCRIPT = "Script";
   private static final String TABLE_STYLE = "TableStyle";
   private static final String[] KINDS = {
      BEAN, PARAMETER_SHEET, META_REPORT, SCRIPT, TABLE_STYLE};
   /**
    * The shared instance, guarded by the class lock of getManager.
    */
   private static LibManager manager;
   private final File file;
   private final Map<String, Map<String, String>> items = new LinkedHashMap<>();
   private final Map<String, Map<String, String>> comments = new LinkedHashMap<>();
   private final Vector refreshListeners = new Vector();
   /**
    * The file's modification time at the last read or save, or 0 when no file was found.
    */
   private long loaded = 0;
}
