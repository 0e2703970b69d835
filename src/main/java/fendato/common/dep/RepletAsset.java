/*
 * Wraps one report entry as a deployable asset that can be named, analysed for dependencies,
 * exported into a jar and imported back into the replet registry. A text identifier of the form
 * class^path^user round-trips the entry through toIdentifier and parseIdentifier. Most methods
 * need the entry set first, because its user selects the registry and archive. The registry and
 * the parsed report are cached lazily in transient fields. writeContent emits either the report
 * template or a Replet XML element, and parseContent reads that XML form back through parseXML.
 */
package fendato.common.dep;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.io.Builder;
import fendato.sree.RepletRegistry;
import fendato.sree.RepletRequest;
import fendato.sree.ServerReportEntry;
import fendato.sree.SreeLog;
import fendato.sree.internal.SUtil;
import fendato.sree.store.ArchiveEngine;
import fendato.sree.store.ReportArchive;
import fendato.uql.asset.ReportEntry;
import fendato.util.Tool;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replet asset applicable to a report file.
 */
public class RepletAsset extends AbstractReportAsset {
   /**
    * Constructor.
    */
   public RepletAsset() {
   }

   /**
    * Constructor.
    * @param replet the report entry.
    */
   public RepletAsset(ReportEntry replet) {
      this();
      this.replet = replet;
   }

   /**
    * Get asset type.
    */
   public String getType() {
      // This constant also starts the jar entry names written for replets that are not file-based.
      return REPLET;
   }

   /**
    * Get user.
    */
   public String getUser() {
      // Requires the entry to be set, either by the constructor or by parseIdentifier, or this
      // throws NullPointerException.
      return replet.getUser();
   }

   /**
    * Parse identifier.
    * @param identifier the specified identifier.
    */
   public void parseIdentifier(String identifier) {
      // Identifiers have the form "class^path^user", for example
      // "fendato.common.dep.RepletAsset^/a/b^__NULL__". An identifier with no caret makes
      // substring throw StringIndexOutOfBoundsException.
      int idx = identifier.indexOf("^");
      String type = identifier.substring(0, idx);

      // An identifier that belongs to another asset class leaves the current entry unchanged and
      // returns silently.
      if(!type.equals(getClass().getName())) {
         return;
      }

      identifier = identifier.substring(idx + 1);

      idx = identifier.indexOf("^");
      // The rest is split at its first caret. For "/a/b^__NULL__" the name is "/a/b" and the user
      // is "__NULL__".
      String name = identifier.substring(0, idx);
      String user = identifier.substring(idx + 1);
      // Maps the marker back to null, mirroring toIdentifier.
      user = "__NULL__".equals(user) ? null : user;

      replet = new ServerReportEntry(name, user);
   }

   /**
    * Parse identifier.
    * @param name the entry name.
    * @param user the specified user.
    */
   public void parseIdentifier(String name, String user) {
      replet = new ServerReportEntry(name, user);
   }

   /**
    * Get identifier.
    */
   public String toIdentifier() {
      replet.getStoragePath();
      String user = replet.getUser();
      StringBuffer buf = new StringBuffer();
      buf.append(getClass().getName());
      buf.append("^");
      buf.append(replet.getPath());
      buf.append("^");
      // A null user is written as "__NULL__" so that parseIdentifier can restore it as null.
      buf.append(user == null ? "__NULL__" : user);

      return buf.toString();
   }

   /**
    * Get path.
    */
   public String getPath() {
      return replet.getPath();
   }

   /**
    * Get dependencies for this asset.
    */
   public XAssetDependency[] getDependencies() {
      Vector deps = new Vector();
      ReportSheet sheet = getReportSheet();

      // Paths ending in ".xgm", and entries whose report cannot be read, report no dependencies.
      if(getPath().endsWith(".xgm") || sheet == null) {
         return new XAssetDependency[0];
      }

      String label = getPath();
      // baseName is the description prefix handed to every helper below.
      String baseName = catalog.getString("common.xasset.replet", label);

      processMetaReport(sheet, deps, baseName);
      processParameterSheets(sheet, deps, baseName);
      processUserVariables(sheet, deps, baseName);
      processReportScripts(sheet, deps, baseName);
      processReport(sheet, deps);

      // Any failure while looking up the registry or the cycle is swallowed, so the dependencies
      // already gathered by the helpers are still returned.
      try {
         registry = getRegistry();
         String id = getPath();

         // Only a pregenerated replet that also has a cycle gains a data cycle dependency.
         if(registry.isPregenerated(id) && registry.getPregeneratedCycle(id) != null) {
            String cycle = registry.getPregeneratedCycle(id);
            String cycleDesc = catalog.getString("common.xasset.cycle", cycle);
            cycleDesc = generateDescription(baseName, cycleDesc);

            DataCycleAsset did = new DataCycleAsset(cycle);
            XAssetDependency dep = new XAssetDependency(did, this, 
               XAssetDependency.REPLET_DATACYCLE, cycleDesc);

            deps.add(dep);
         }
      }
      catch(Exception ex) {
      }

      return (XAssetDependency[]) deps.toArray(new XAssetDependency[deps.size()]);
   }

   /**
    * Clone the asset.
    */
   public Object clone() {
      // Only the entry is cloned; the new asset starts with empty registry and report caches and
      // reloads them on demand.
      return new RepletAsset((ReportEntry) replet.clone());
   }

   /**
    * Parse content and save asset to the repository.
    */
   public synchronized void parseContent(InputStream in, XAssetConfig config) throws Exception {
      Document document = Tool.parseXML(in);
      Element root = document.getDocumentElement();

      if(root != null) {
         registry = getRegistry();
         String path = Tool.getAttribute(root, "name");
         // A null config counts as not overwriting.
         boolean overwrite = config != null ? config.isOverwriting() : false;

         // A replet not yet registered must not clash with another repository item and must sit in
         // a folder that checkFolder accepts; either failure aborts the import.
         if(!registry.isReplet(path)) {
            if(SUtil.isDuplicatedRepositoryPath(path, getUser())) {
               throw new RuntimeException("Could not import replet " + path);
            }

            String parent = SUtil.getFolder(path);

            if(!checkFolder(parent)) {
               throw new RuntimeException("Could not import replet " + path);
            }
         }
         else if(!overwrite) {
            // An existing replet is kept, and the import is skipped silently, unless overwriting
            // is on.
            return;
         }

         // parse and register replet
         parseXML(root);

         // Persists the registration made by parseXML.
         registry.save();
      }
   }

   /**
    * Write archive content containing the replet entry.
    */
   public synchronized void writeContent(OutputStream output) throws Exception {
      this.registry = getRegistry();
      JarOutputStream jar = getJarOutputStream(output);

      // file-based replet, archive report file
      if(registry.isFile(getPath())) {
         ReportSheet report = getReportSheet();

         if(report == null) {
            return;
         }

         updateEmbeddedInfo(report);
         deploySubreports(report, jar, getPath());
         // The template is written into this entry by the builder below.
         String filename = "__REPORTFILE_" + replaceFilePath(getPath()) + ".srt";
         jar.putNextEntry(new ZipEntry(filename));

         Builder builder = Builder.getBuilder(Builder.TEMPLATE, jar);
         builder.write(report);
      }
      // archive all other replet types
      else {
         // The entry name is "REPLET_" followed by the identifier after replaceFilePath.
         String filename = getType() + "_" + replaceFilePath(toIdentifier());
         jar.putNextEntry(new ZipEntry(filename));

         // The writer is only flushed, not closed, because closing it would also close the jar
         // stream, which still receives the template entry.
         PrintWriter writer = new PrintWriter(new OutputStreamWriter(jar, "UTF8"));
         writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
         writeXML(writer);
         writer.flush();

         if(!registry.isTemplate(getPath())) {
            // Replets without a template end after their XML entry.
            return;
         }

         ReportSheet report = getReportSheet();

         if(report == null) {
            return;
         }

         updateEmbeddedInfo(report);
         deploySubreports(report, jar, getPath());
         filename = "__TEMPLATE_";

         if(getUser() != null) {
            // A user-owned template gets the owner inserted, so a user u1 yields
            // "__TEMPLATE_MYREPORTS_'u1'" followed by the mapped template path.
            filename += "MYREPORTS_'" + getUser() + "'";
         }

         String template = registry.getTemplate(getPath());
         filename += replaceFilePath(template);
         jar.putNextEntry(new ZipEntry(filename));

         Builder builder = Builder.getBuilder(Builder.TEMPLATE, jar);
         builder.write(report);
      }

      // The jar is flushed but left open for the caller.
      jar.flush();
   }

   /**
    * Write replet to xml.
    */
   private synchronized void writeXML(PrintWriter writer) throws Exception {
      registry = getRegistry();

      String path = getPath();
      String clazz = registry.getRepletClass(path);
      // The attribute names written here are the ones parseXML reads back.
      writer.print("<Replet name=\"" + Tool.escape(path) + "\" folder=\"false\"" +
         " class=\"" + clazz + "\"");

      String alias = registry.getRepletAlias(path);

      if(alias != null) {
         writer.print(" alias=\"" + Tool.escape(alias) + "\"");
      }

      String template = registry.getTemplate(path);

      if(template != null) {
         writer.print(" template=\"" + Tool.escape(template) + "\"");
      }

      String layout = registry.getLayout(path);

      // The default or an empty layout is omitted; parseXML restores a missing layout as
      // "default".
      if(!"default".equals(layout) && !"".equals(layout)) {
         writer.print(" layout=\"" + layout + "\"");
      }

      writer.print(" portlet=\"" + registry.isPortlet(path) + "\"");
      writer.print(" burst=\"" + registry.isBursting(path) + "\"");
      writer.print(" priority=\"" + registry.getPriority(path) + "\"");
      writer.print(" visible=\"" + registry.isVisible(path)+"\"");
      writer.print(" pregenerated=\"" + registry.isPregenerated(path) + "\"");

      // A null cycle is written as an empty attribute.
      String cycle = registry.getPregeneratedCycle(path) == null ?
         "" : registry.getPregeneratedCycle(path);
      writer.print(" pregeneratedCycle=\"" + cycle + "\"");
      writer.print(">\n");

      RepletRequest request = registry.getDefaultRequest(path);

      // Requests that have no parameters are not written.
      if(request != null && request.getParameterCount() > 0) {
         request.writeXML(writer);
      }

      RepletRequest initRequest = registry.getInitRequest(path);

      if(initRequest != null && initRequest.getParameterCount() > 0) {
         initRequest.writeXML(writer);
      }

      String desc = registry.getRepletDescription(path);

      if(desc != null) {
         // Every "]]>" in the text is split across two CDATA sections, so "a]]>b" becomes
         // "<![CDATA[a]]]]><![CDATA[>b]]>" and parses back to "a]]>b".
         desc = "<![CDATA[" + desc.replace("]]>", "]]]]><![CDATA[>") + "]]>";
         writer.print(desc);
      }

      writer.println("</Replet>");
   }

   /**
    * Parse XML.
    */
   private void parseXML(Element elem) throws Exception {
      String name = Tool.getAttribute(elem, "name");
      String clazz = Tool.getAttribute(elem, "class");
      String alias = Tool.getAttribute(elem, "alias");
      // The description is the element's text, which is the CDATA written by writeXML.
      String desc = Tool.getValue(elem);
      String layout = Tool.getAttribute(elem, "layout");
      layout = (layout == null) ? "default" : layout;
      String prioritystr = Tool.getAttribute(elem, "priority");
      
      // A missing or empty priority becomes 5. A non-numeric value throws NumberFormatException
      // before anything is registered.
      int priority = 
         (prioritystr == null || prioritystr.equals("")) ? 5: Integer.parseInt(prioritystr);
      
      // get parameters
      NodeList nl = Tool.getChildNodesByTagName(elem, "Request");
      RepletRequest initRequest = null;
      RepletRequest defaultRequest = null;

      for(int i = 0; i < nl.getLength(); i++) {
         // Each request starts with the name "create". A parse failure is logged, and the request
         // is still sorted by whatever name it ends up with. When names repeat, the later request
         // wins.
         RepletRequest request = new RepletRequest("create");

         try {
            request.parseXML((Element) nl.item(i));
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
         }

         if(request.getRequestName().equals("init")) {
            initRequest = request;
         }
         else if(request.getRequestName().equals("create")) {
            defaultRequest = request;
         }
      }
      
      registry = getRegistry();
      registry.register(name, clazz, alias, desc, layout, priority, initRequest, defaultRequest);
      
      String template = Tool.getAttribute(elem, "template");
      String portlet = Tool.getAttribute(elem, "portlet");
      String burst = Tool.getAttribute(elem, "burst");
      String visible = Tool.getAttribute(elem, "visible");
      String pregenerated = Tool.getAttribute(elem, "pregenerated");
      String pregeneratedCycle = Tool.getAttribute(elem, "pregeneratedCycle");
      registry.setTemplate(name, template);
      // Only the exact string "true" enables a flag, so missing attributes turn it off.
      registry.setPortlet(name, "true".equals(portlet));
      registry.setBursting(name, "true".equals(burst));
      registry.setVisible(name, "true".equals(visible));
      registry.setPregenerated(name, "true".equals(pregenerated));
      registry.setPregeneratedCycle(name, pregeneratedCycle);
   }

   /**
    * Check whether the folder, or its nearest existing ancestor, can hold
    * the imported replet.
    */
   private boolean checkFolder(String path) {
      try {
         ReportArchive archive = ArchiveEngine.getReportArchive(getUser());

         // The root folder always accepts imports.
         if("/".equals(path)) {
            return true;
         }

         // A folder known either to the registry or to the user's archive is accepted.
         if(getRegistry().isFolder(path) || (archive != null && archive.folderExists(path))) {
            return true;
         }

         // A path already taken by another repository item cannot serve as a folder.
         if(SUtil.isDuplicatedRepositoryPath(path, getUser())) {
            return false;
         }

         String parent = SUtil.getFolder(path);
         // Otherwise the check moves up to the folder returned by SUtil.getFolder.
         return checkFolder(parent);
      }
      catch(Exception ex) {
         // Any exception is logged, and the folder is treated as unusable.
         SreeLog.print(ex, ReportLog.ERROR);
      }

      return false;
   }

   /**
    * Get registry.
    */
   private RepletRegistry getRegistry() throws Exception {
      if(registry == null) {
         // The registry is fetched for the entry's user at the first call, and later calls reuse
         // it.
         registry = RepletRegistry.getRegistry(getUser());
      }

      return registry;
   }

   /**
    * Get the embedded report sheet.
    */
   private ReportSheet getReportSheet() {
      if(report == null) {
         // A failed read is logged and leaves report null, so the next call tries again.
         try {
            InputStream input = replet.getInputStream();

            if(input != null) {
               try {
                  Builder builder = Builder.getBuilder(Builder.TEMPLATE, input);

                  if(builder != null) {
                     report = builder.read();
                  }
               }
               finally {
                  // The stream is closed even when reading throws.
                  input.close();
               }
            }
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
         }
      }

      return report;
   }

   public static final String REPLET = "REPLET";

   private ReportEntry replet;
   /**
    * Transient caches are dropped on serialization and rebuilt by getRegistry and getReportSheet.
    */
   private transient RepletRegistry registry;
   private transient ReportSheet report;
}
