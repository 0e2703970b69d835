/*
 * Loads queries from an XML registry file into a name-sorted map, hands out one shared instance,
 * and writes the map back as XML. getRegistry rebuilds that instance whenever the file the setting
 * names, or that file's modification time, differs from what the cached instance recorded. save
 * records the new modification time after writing, so the next getRegistry call keeps the instance
 * that did the saving. Each query element is built by reflection from its class attribute and then
 * parsed against the repository.
 */
package fendato.uql.service;

import fendato.uql.*;
import java.io.*;
import java.util.*;
import org.w3c.dom.Element;

/**
 * The queries, kept in the XML file the setting "query.registry.file" names (default
 * query.xml). Each query names its data source, looked up in the data source registry.
 */
public class QueryRegistry {
   public static final String FILE_PROPERTY = "query.registry.file";

   public static synchronized QueryRegistry getRegistry() {
      File file = DataSourceRegistry.getFile(FILE_PROPERTY, "query.xml");

      // A changed timestamp means the file was written by something other than this instance; the
      // old instance is replaced and any unsaved edits in it are not carried over.
      if(registry == null || !registry.file.equals(file) ||
         registry.modified != file.lastModified())
      {
         registry = new QueryRegistry(file);
      }

      return registry;
   }

   private QueryRegistry(File file) {
      this.file = file;
      // The timestamp is taken before parsing; a file that does not exist reports 0 and yields an
      // empty registry.
      this.modified = file.lastModified();

      if(file.exists()) {
         try(InputStream in = new FileInputStream(file)) {
            Element root = XMLUtil.parse(in).getDocumentElement();

            for(Element elem : XMLUtil.getChildren(root, "query")) {
               // A query element that fails to build or parse is logged and skipped, so the rest
               // still load; a failure to open or parse the file is logged by the outer catch.
               try {
                  XQuery query = (XQuery)
                     Class.forName(elem.getAttribute("class")).getConstructor().newInstance();
                  query.parseXML(elem, XFactory.getRepository());
                  queries.put(query.getName(), query);
               }
               catch(Exception ex) {
                  XLog.print(ex);
               }
            }
         }
         catch(Exception ex) {
            XLog.print(ex);
         }
      }
   }

   public String[] getQueryNames() {
      return queries.keySet().toArray(new String[0]);
   }

   public XQuery getQuery(String name) {
      return name == null ? null : queries.get(name);
   }

   public void setQuery(XQuery query, String oldName) {
      // Removing the old name first means a rename from "a" to "b" leaves nothing under "a"; an
      // existing query already named "b" is replaced.
      if(oldName != null) {
         queries.remove(oldName);
      }

      queries.put(query.getName(), query);
   }

   public void removeQuery(String name) {
      queries.remove(name);
   }

   public synchronized void save() throws IOException {
      if(file.getParentFile() != null) {
         file.getParentFile().mkdirs();
      }

      try(OutputStream out = new FileOutputStream(file)) {
         save(out);
      }

      // Recording the time after the stream is closed keeps getRegistry from treating this save as
      // an outside change.
      modified = file.lastModified();
   }

   /**
    * The writer is flushed but the stream is not closed, so the caller keeps ownership of it.
    */
   public void save(OutputStream out) {
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(out,
         java.nio.charset.StandardCharsets.UTF_8));
      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.println("<registry>");

      for(XQuery query : queries.values()) {
         query.writeXML(writer);
      }

      writer.println("</registry>");
      writer.flush();
   }

   private static QueryRegistry registry;
   private final File file;
   private long modified;
   private final Map<String, XQuery> queries = new TreeMap<>();
}
