/*
 * Loads a repository XML file into memory, lets callers read and change its folders and replet
 * settings, and writes the whole of it back with save. getRegistry caches one instance per user
 * key, with null meaning the global one, and builds it by parsing the file once. Each replet keeps
 * its XML attributes as an ordered string map that the typed getters and setters read and write,
 * plus named requests ("init" and "create") and a text description. Changes stay in memory until
 * save rewrites the file.
 */
package fendato.sree;

import fendato.report.ReportEnv;
import fendato.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The report repository: the folders and the replets (reports) of the server, with their
 * settings, kept in an XML file. The global registry's file is named by the setting
 * "replet.repository.file" (default repository.xml in sree.home); a user's own registry is
 * repository_USER.xml beside it. A replet without a replet class is a report file: its
 * template is the .srt file.
 */
public class RepletRegistry {
   /**
    * Get the global registry.
    */
   public static RepletRegistry getRegistry() throws Exception {
      return getRegistry(null);
   }

   /**
    * Get the registry of a user, or the global one for null.
    */
   public static synchronized RepletRegistry getRegistry(String user) throws Exception {
      File file = getFile(user);
      RepletRegistry registry = registries.get(user);

      // The cached instance is replaced only when the path for that user changes, for example
      // after the repository setting changes. Edits made to the file on disk are otherwise not
      // reread.
      if(registry == null || !file.equals(registry.file)) {
         registry = new RepletRegistry(file);
         registries.put(user, registry);
      }

      return registry;
   }

   private static File getFile(String user) {
      String path = ReportEnv.getProperty("replet.repository.file",
         ReportEnv.getProperty("sree.home", ".") + File.separator + "repository.xml");
      File file = new File(path);

      if(user != null) {
         String name = file.getName().replaceFirst("\\.xml$", "");
         file = new File(file.getParentFile(), name + "_" + user + ".xml");
      }

      return file;
   }

   private RepletRegistry(File file) throws Exception {
      this.file = file;

      // A missing file gives an empty registry rather than an error; save creates the file later.
      if(!file.isFile()) {
         return;
      }

      try(InputStream in = new FileInputStream(file)) {
         Element root = Tool.parseXML(in).getDocumentElement();
         NodeList list = Tool.getChildNodesByTagName(root, "Folder");

         for(int i = 0; i < list.getLength(); i++) {
            // Folders go into a TreeSet, so they come out sorted and duplicate names collapse into
            // one.
            folders.add(Tool.getAttribute((Element) list.item(i), "name"));
         }

         list = Tool.getChildNodesByTagName(root, "Replet");

         for(int i = 0; i < list.getLength(); i++) {
            Element elem = (Element) list.item(i);
            Replet replet = new Replet();
            replet.desc = Tool.getValue(elem);

            // Every attribute is copied as it stands, so attributes no getter knows about survive
            // a load and save.
            for(int j = 0; j < elem.getAttributes().getLength(); j++) {
               replet.attrs.put(elem.getAttributes().item(j).getNodeName(),
                                elem.getAttributes().item(j).getNodeValue());
            }

            NodeList reqs = Tool.getChildNodesByTagName(elem, "Request");

            for(int j = 0; j < reqs.getLength(); j++) {
               RepletRequest req = new RepletRequest("create");
               req.parseXML((Element) reqs.item(j));
               // Requests are keyed by their own request name, so a later Request element with the
               // same name replaces an earlier one.
               replet.requests.put(req.getRequestName(), req);
            }

            // A duplicate replet name replaces the earlier entry's content but keeps its first
            // position in the LinkedHashMap.
            replets.put(replet.attrs.get("name"), replet);
         }
      }
   }

   /**
    * Write the registry to its file.
    */
   public synchronized void save() throws Exception {
      if(file.getParentFile() != null) {
         file.getParentFile().mkdirs();
      }

      // The file is rewritten from scratch. Folders come first, then replets in map order, each
      // with its attributes in insertion order.
      try(PrintWriter writer =
          new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8")))
      {
         writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
         writer.println("<Registry>");

         for(String folder : folders) {
            writer.println("<Folder name=\"" + Tool.escape(folder) + "\"/>");
         }

         for(Replet replet : replets.values()) {
            writer.print("<Replet");

            for(Map.Entry<String, String> attr : replet.attrs.entrySet()) {
               writer.print(" " + attr.getKey() + "=\"" + Tool.escape(attr.getValue()) + "\"");
            }

            writer.println(">");

            for(RepletRequest req : replet.requests.values()) {
               req.writeXML(writer);
            }

            if(replet.desc != null) {
               // A literal "]]>" would end the CDATA section early, so it is split across two
               // sections: the text a]]>b is written as <![CDATA[a]]]]><![CDATA[>b]]>, which reads
               // back as a]]>b.
               writer.print("<![CDATA[" + replet.desc.replace("]]>", "]]]]><![CDATA[>") + "]]>");
            }

            writer.println("</Replet>");
         }

         writer.println("</Registry>");
      }
   }

   /**
    * Register a replet, replacing one of the same name.
    */
   public synchronized void register(String name, String clazz, String alias, String desc,
                                     String layout, int priority, RepletRequest initRequest,
                                     RepletRequest defaultRequest)
   {
      // A fresh Replet replaces any earlier one entirely, so its template, portlet and other
      // attributes are lost. Null arguments leave their attribute absent.
      Replet replet = new Replet();
      set(replet, "name", name);
      set(replet, "class", clazz);
      set(replet, "alias", alias);
      set(replet, "layout", layout);
      set(replet, "priority", priority + "");
      replet.desc = desc;

      if(initRequest != null) {
         replet.requests.put("init", initRequest);
      }

      if(defaultRequest != null) {
         replet.requests.put("create", defaultRequest);
      }

      // Re-registering an existing name keeps its place in the listing order.
      replets.put(name, replet);
   }

   /**
    * Get the names of the replets.
    */
   public synchronized String[] getRepletNames() {
      // Names come back in the file's order, with new registrations added at the end.
      return replets.keySet().toArray(new String[0]);
   }

   public boolean isReplet(String name) {
      return replets.containsKey(name);
   }

   /**
    * Check if a replet is a report file (has a template and no replet class).
    */
   public boolean isFile(String name) {
      String clazz = get(name, "class");
      // A replet counts as a file only if it is registered, has no class or an empty one, and has
      // a non-empty template.
      return isReplet(name) && (clazz == null || clazz.length() == 0) &&
         getTemplate(name) != null;
   }

   public boolean isTemplate(String name) {
      return getTemplate(name) != null;
   }

   public boolean isFolder(String path) {
      return folders.contains(path);
   }

   public synchronized void addFolder(String path) {
      // Like the other setters, this changes memory only; save must be called to persist it.
      folders.add(path);
   }

   public String getRepletClass(String name) {
      return get(name, "class");
   }

   public String getRepletAlias(String name) {
      return get(name, "alias");
   }

   public String getRepletDescription(String name) {
      Replet replet = replets.get(name);
      return replet == null ? null : replet.desc;
   }

   public String getTemplate(String name) {
      String val = get(name, "template");
      return val == null || val.length() == 0 ? null : val;
   }

   public synchronized void setTemplate(String name, String template) {
      set(replets.get(name), "template", template);
   }

   public String getLayout(String name) {
      String val = get(name, "layout");
      // An absent layout reads as "default"; an empty one is returned as it is.
      return val == null ? "default" : val;
   }

   public int getPriority(String name) {
      String val = get(name, "priority");
      // An absent or empty priority reads as 5; any other text goes through Integer.parseInt,
      // which throws on non-numbers.
      return val == null || val.length() == 0 ? 5 : Integer.parseInt(val);
   }

   public boolean isPortlet(String name) {
      return "true".equals(get(name, "portlet"));
   }

   public synchronized void setPortlet(String name, boolean portlet) {
      set(replets.get(name), "portlet", portlet + "");
   }

   public boolean isBursting(String name) {
      return "true".equals(get(name, "burst"));
   }

   public synchronized void setBursting(String name, boolean burst) {
      set(replets.get(name), "burst", burst + "");
   }

   /**
    * A replet is visible unless it is set otherwise.
    */
   public boolean isVisible(String name) {
      // Visible unless the attribute is exactly "false", so an absent or malformed value counts as
      // visible.
      return !"false".equals(get(name, "visible"));
   }

   public synchronized void setVisible(String name, boolean visible) {
      set(replets.get(name), "visible", visible + "");
   }

   public boolean isPregenerated(String name) {
      return "true".equals(get(name, "pregenerated"));
   }

   public synchronized void setPregenerated(String name, boolean pregenerated) {
      set(replets.get(name), "pregenerated", pregenerated + "");
   }

   /**
    * Get the data cycle that pregenerates a replet, or null.
    */
   public String getPregeneratedCycle(String name) {
      String val = get(name, "pregeneratedCycle");
      return val == null || val.length() == 0 ? null : val;
   }

   public synchronized void setPregeneratedCycle(String name, String cycle) {
      set(replets.get(name), "pregeneratedCycle", cycle);
   }

   public RepletRequest getDefaultRequest(String name) {
      Replet replet = replets.get(name);
      // "create" holds the default request and "init" the init request, the same keys register
      // stores them under.
      return replet == null ? null : replet.requests.get("create");
   }

   public RepletRequest getInitRequest(String name) {
      Replet replet = replets.get(name);
      return replet == null ? null : replet.requests.get("init");
   }

   private String get(String name, String attr) {
      Replet replet = replets.get(name);
      return replet == null ? null : replet.attrs.get(attr);
   }

   private static void set(Replet replet, String attr, String val) {
      // A null value removes the attribute instead of storing null, so getters see it as absent.
      if(replet != null && val != null) {
         replet.attrs.put(attr, val);
      }
      else if(replet != null) {
         replet.attrs.remove(attr);
      }
   }

   /**
    * LinkedHashMaps keep attributes and requests in the order they were read or set, and save
    * writes them back in that order.
    */
   private static class Replet {
      Map<String, String> attrs = new LinkedHashMap<>();
      Map<String, RepletRequest> requests = new LinkedHashMap<>();
      String desc;
   }

   /**
    * Shared across threads; it is only touched inside the static synchronized getRegistry.
    */
   private static final Map<String, RepletRegistry> registries = new HashMap<>();
   private final File file;
   private final TreeSet<String> folders = new TreeSet<>();
   private final Map<String, Replet> replets = new LinkedHashMap<>();
}
