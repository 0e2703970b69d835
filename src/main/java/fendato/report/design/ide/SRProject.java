package fendato.report.design.ide;

import fendato.report.ReportEnv;
import fendato.report.internal.KeyRing;
import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.util.Catalog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

  /**
   * SRProject represents the current working project for style report.
   */
public class SRProject {
   public SRProject(String root) {
      this.root = root;
   }

   /**
    * Get the name of the current working project. This name is the
    * workspace directory of the project.
    */
   public String getProjectRoot() {
      return root;
   }

   /*************************************************
    * merge the queries defined in being imported project file
    * into the currently working project registry.
    * if we detects conflict, we always keep currently project information.
    * @param fpath the directory holding the query.xml of the imported project
    ***************************************************/
   public void mergeQueryRegistry(String fpath) throws Exception {
      // A null directory means nothing to import, so the registry settings are left untouched.
      if(fpath == null)
	 return;

      String projFile = fpath + File.separator +
	 "query.xml";

      // doBeforeMerge returns false when there is nothing to merge or when it has already copied
      // the file over. Either way, the properties below stay unchanged.
      if(!doBeforeMerge(projFile, "query"))
	 return;

      // remember the current registry files so they can be restored
      String oldQuery = ReportEnv.getProperties().getProperty("query.registry.file");
      String oldDS = ReportEnv.getProperties().getProperty("datasource.registry.file");
      // point the query registry at the imported project's file
      ReportEnv.setProperty("query.registry.file", projFile);
      // point the datasource registry at the imported project's file as well
      // Both registry file properties point at the imported directory only while the imported
      // registry is loaded.
      ReportEnv.setProperty("datasource.registry.file", fpath + File.separator + "datasource.xml");

      XRepository registry = XFactory.getRepository();
      String[] queries;
      // the imported queries, read while the imported registry is loaded
      Hashtable imported = new Hashtable();
      try {
	 queries = registry.getQueryNames();
	 for(int k = 0; k < queries.length; k++)
	    imported.put(queries[k], registry.getQuery(queries[k]));
      }
      finally {
	 ReportEnv.setProperty("query.registry.file", oldQuery);
	 ReportEnv.setProperty("datasource.registry.file", oldDS);
      }

      // get the registry
      projRegistry = XFactory.getRepository();

      String[] projQueries = projRegistry.getQueryNames();
      // v starts as every name in registry. Names also in projRegistry, compared ignoring case,
      // are dropped so existing entries win. E.g. registry {Sales, Orders} and projRegistry
      // {sales} leave {Orders}.
      Vector v = new Vector();
      int i, j;
      for(i = 0; i < queries.length; i++)
	 v.add(queries[i]);
      for(i = 0; i < projQueries.length; i++) {
	 // check for conflict
	 for(j = 0; j < v.size(); j++) {
	    if(projQueries[i].equalsIgnoreCase((String)v.elementAt(j))) {
	       ReportLog.print(CONFLICT_MSG + Catalog.getString(projQueries[i]));
	       v.removeElementAt(j);
	       // Step back after a removal so the element shifted into slot j is still checked. This
	       // way every case variant is dropped, not just the first.
	       j--;
	    }
	 }
      }

      // append new merged queries
      for (i = 0; i < v.size(); i++) {
	 // Only names absent from projRegistry reach this call, so no existing name is passed to
	 // updateQuery.
	 projRegistry.updateQuery((XQuery) imported.get(v.elementAt(i)), null);
      }
   }

   /*******************************************************
    * common part before merging
    ********************************************************/
   private boolean doBeforeMerge(String file, String name) throws IOException{
      // Returns true only when the imported file exists, the name + ".registry.file" property is
      // set, and that current file exists. If the current file is missing, the imported file is
      // copied into its place and false is returned.
      File f = new File(file);

      // do nothing if the imported registry doesn't exist
      if (!f.exists()){
	 ReportLog.print(Catalog.getString("File doesn't exist"));
	 return false;
      }

      // check whether the currently working project as a corresponding
      // registry
      String fpath = ReportEnv.getProperty(name + ".registry.file");
      if (fpath == null)  {
	 ReportLog.print(Catalog.getString("Can not find the location of the registry file"));
	 return false;
      }

      // no corresponding registry file of the currently working project
      // simply copy the imported file as the registry file
      if (!(new File(fpath).exists())) {
	 FileInputStream fin = null;
	 FileOutputStream fout = null;
	 try {
	    fin = new FileInputStream(f);
	    fout = new FileOutputStream(fpath);
	    byte[] ar = new byte[4096];
	    int len;
	    // read returns -1 at end of stream, which ends the loop. The file is copied in 4096-byte
	    // chunks.
	    while ((len = fin.read(ar)) > 0) {
	       fout.write(ar, 0, len);
	    }
	    fin.close();
	    fout.close();
	 }
	 catch (Exception e) {
	    // A copy failure is logged, the partial copy removed and the error passed on.
	    ReportLog.print(e.getMessage());
	    if (fin != null) {
	       try { fin.close(); } catch (IOException ex) {}
	    }
	    if (fout != null) {
	       try { fout.close(); } catch (IOException ex) {}
	    }
	    new File(fpath).delete();
	    throw new IOException(e.getMessage());
	 }
	 return false;
      }

      return true;
   }

   /*************************************************
    * merge the dataSource defined in being imported project file
    * into the currently working project registry.
    * if we detects conflict, we always keep currently project information.
    * @param fpath the directory holding the datasource.xml of the imported project
    ***************************************************/
   public void mergeDatasourceRegistry(String fpath) throws Exception {
      if (fpath == null)
	 return;

      String projFile = fpath + File.separator + "datasource.xml";

      // Same preconditions as the query merge. The datasource.registry.file property must already
      // be set.
      if (!doBeforeMerge(projFile, "datasource")) {
	 return;
      }

      // remember the current registry files so they can be restored
      String oldDS = ReportEnv.getProperties().getProperty("datasource.registry.file");
      String oldQuery = ReportEnv.getProperties().getProperty("query.registry.file");
      // point the datasource registry at the imported project's file
      ReportEnv.setProperty("datasource.registry.file", projFile);
      // point the query registry at the imported project's file as well
      ReportEnv.setProperty("query.registry.file", fpath + File.separator + "query.xml");

      XRepository registry = XFactory.getRepository();
      String[] dataSources;
      // the imported data sources, read while the imported registry is loaded
      Hashtable imported = new Hashtable();
      try {
	 dataSources = registry.getDataSourceNames();
	 for(int k = 0; k < dataSources.length; k++)
	    imported.put(dataSources[k], registry.getDataSource(dataSources[k]));
      }
      finally {
	 ReportEnv.setProperty("datasource.registry.file", oldDS);
	 ReportEnv.setProperty("query.registry.file", oldQuery);
      }
      // get the registry
      projRegistry = XFactory.getRepository();

      String[] projDS = projRegistry.getDataSourceNames();
      Vector v = new Vector();
      int i, j;
      for(i = 0; i < dataSources.length; i++)
	 v.add(dataSources[i]);
      for(i = 0; i < projDS.length; i++) {
	 // check for conflict
	 for(j = 0; j < v.size(); j++) {
	    if(projDS[i].equalsIgnoreCase((String)v.elementAt(j))) {
	       ReportLog.print(CONFLICT_MSG + Catalog.getString(projDS[i]));
	       v.removeElementAt(j);
	       // Step back so the element moved into slot j is compared too.
	       j--;
	    }
	 }
      }

      // append new merged dataSources
      for (i = 0; i < v.size(); i++) {
	 String name = (String)v.elementAt(i);
	 // Only data sources missing from projRegistry are added, so existing ones keep their
	 // settings.
	 projRegistry.updateDataSource((XDataSource) imported.get(name), null);
      }
   }

   // Initialize the environment from the properties file in the given directory.
   public static void initEnv(String dir) {
      // A null or empty directory falls back to the current directory.
      if(dir == null || dir.equals(""))
	 dir =".";

      // Nothing to do when the key ring's home is already this directory.
      if(dir.equals(KeyRing.getKey().getHome()))
	 return;

      try {
	 String sreeHome = dir + "/stylereport.properties";
	 // stylereport.properties is preferred. sree.properties is used only when the former is not a
	 // regular file.
	 if(!(new File(sreeHome)).isFile())
	    sreeHome = dir + "/sree.properties"; // compatible with sree.properties

	 // When neither file exists, the environment, the key and sree.home are left as they were.
	 if((new File(sreeHome)).isFile()) {
	    ReportEnv.init(sreeHome);
	    fendato.report.internal.KeyRing.setDefaultKey(dir);
	    ReportEnv.setProperty("sree.home", dir);
	 }
      }
      catch(IOException e) {
	 ReportLog.print(e);
      }
   }

   protected String root = ".";
   public final String CONFLICT_MSG =
      Catalog.getString("Merging conflict happens on registry ");
   String styleReportLoc = null;
   XRepository projRegistry;

}
