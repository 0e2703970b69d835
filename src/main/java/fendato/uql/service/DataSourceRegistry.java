package fendato.uql.service;

import fendato.report.ReportEnv;
import fendato.uql.*;
import fendato.uql.erm.XDataModel;
import fendato.util.gui.DesignEnv;
import java.io.*;
import java.util.*;
import org.w3c.dom.*;

/**
 * The data sources and data models, kept in the XML file the setting
 * "datasource.registry.file" names (default datasource.xml). The file is read again when it
 * or the setting changes.
 */
public class DataSourceRegistry {
   public static final String FILE_PROPERTY = "datasource.registry.file";

   public static synchronized DataSourceRegistry getRegistry() {
      File file = getFile(FILE_PROPERTY, "datasource.xml");

      if(registry == null || !registry.file.equals(file) ||
         registry.modified != file.lastModified())
      {
         registry = new DataSourceRegistry(file);
      }

      return registry;
   }

   /**
    * The registry file a setting names; a relative path is under sree.home when it is set.
    */
   static File getFile(String property, String def) {
      String path = ReportEnv.getProperty(property);

      if(path == null) {
         path = DesignEnv.getProperty(property, def);
      }

      File file = new File(path);
      String home = ReportEnv.getProperty("sree.home");

      if(!file.isAbsolute() && home != null) {
         file = new File(home, path);
      }

      return file;
   }

   private DataSourceRegistry(File file) {
      this.file = file;
      this.modified = file.lastModified();

      if(file.exists()) {
         try(InputStream in = new FileInputStream(file)) {
            Element root = XMLUtil.parse(in).getDocumentElement();

            for(Element elem : XMLUtil.getChildren(root, "datasource")) {
               try {
                  XDataSource ds = (XDataSource)
                     Class.forName(elem.getAttribute("class")).getConstructor().newInstance();
                  ds.parseXML(elem);
                  sources.put(ds.getName(), ds);
               }
               catch(Exception ex) {
                  XLog.print(ex);
               }
            }

            for(Element elem : XMLUtil.getChildren(root, "datamodel")) {
               XDataModel model = new XDataModel();
               model.parseXML(elem);
               models.put(model.getName(), model);
            }
         }
         catch(Exception ex) {
            XLog.print(ex);
         }
      }
   }

   public String[] getDataSourceNames() {
      return sources.keySet().toArray(new String[0]);
   }

   public XDataSource getDataSource(String name) {
      return name == null ? null : sources.get(name);
   }

   /**
    * Add or replace a data source; a data source renamed from the old name is moved, and the
    * data models and queries on it follow.
    */
   public void setDataSource(XDataSource ds, String oldName) {
      if(oldName != null && !oldName.equals(ds.getName())) {
         sources.remove(oldName);
         XDataModel model = models.remove(oldName);

         if(model != null) {
            model.setDataSource(ds.getName());
            models.put(ds.getName(), model);
         }
      }

      sources.put(ds.getName(), ds);
   }

   public void removeDataSource(String name) {
      sources.remove(name);
      models.remove(name);
   }

   public String[] getDataModelNames() {
      return models.keySet().toArray(new String[0]);
   }

   /**
    * The data model of a data source, by the data source's name.
    */
   public XDataModel getDataModel(String name) {
      return name == null ? null : models.get(name);
   }

   public void setDataModel(XDataModel model, String oldName) {
      if(oldName != null) {
         models.remove(oldName);
      }

      models.put(model.getName(), model);
   }

   public void removeDataModel(String name) {
      models.remove(name);
   }

   /**
    * Write the registry to its file.
    */
   public synchronized void save() throws IOException {
      if(file.getParentFile() != null) {
         file.getParentFile().mkdirs();
      }

      try(OutputStream out = new FileOutputStream(file)) {
         save(out);
      }

      modified = file.lastModified();
   }

   /**
    * Write the registry's XML to a stream (left open).
    */
   public void save(OutputStream out) {
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(out,
         java.nio.charset.StandardCharsets.UTF_8));
      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.println("<registry>");

      for(XDataSource ds : sources.values()) {
         ds.writeXML(writer);
      }

      for(XDataModel model : models.values()) {
         model.writeXML(writer);
      }

      writer.println("</registry>");
      writer.flush();
   }

   private static DataSourceRegistry registry;
   private final File file;
   private long modified;
   private final Map<String, XDataSource> sources = new TreeMap<>();
   private final Map<String, XDataModel> models = new TreeMap<>();
}
