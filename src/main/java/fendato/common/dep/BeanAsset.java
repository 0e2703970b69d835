package fendato.common.dep;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportSheet;
import fendato.report.io.Builder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Asset explorer resource entry class for report beans.
 *
 */
public class BeanAsset extends AbstractReportAsset {
   /**
    * Report bean asset type.
    */
   public static final String BEAN = "BEAN";

   /**
    * Create a report bean asset resource entry.
    */
   public BeanAsset() {
   }

   /**
    * Create a report bean asset resource entry.
    * @param beanName bean name.
    */
   public BeanAsset(String beanName) {
      this();
      this.bean = beanName;
   }

   /**
    * Get a list of dependencies for this report bean. A report bean can
    * depend on styles, user variables, calc fields and others.
    * @return list of xasset dependencies.
    */
   public XAssetDependency[] getDependencies() {
      Vector dependencies = new Vector();
      LibManager lmgr = LibManager.getManager();
      BeanSheet bean = lmgr.getBean(this.bean);

      if(bean == null) {
         return new XAssetDependency[0];
      }

      processUserVariables(bean, dependencies,
                           catalog.getString("common.xasset.bean1", this.bean));
      processReportScripts(bean, dependencies,
                           catalog.getString("common.xasset.bean3", this.bean));
      processReport(bean, dependencies);

      return (XAssetDependency[]) dependencies.toArray(
         new XAssetDependency[dependencies.size()]);
   }

   /**
    * Get the asset resource entry path.
    * @return asset entry path.
    */
   public String getPath() {
      return bean;
   }

   /**
    * Get the asset resource entry object type.
    * @return asset entry object type.
    */
   public String getType() {
      return BEAN;
   }

   /**
    * Get the associated user of the asset resource entry.
    * @return null for global assets.
    */
   public String getUser() {
      return null;
   }

   /**
    * Parse the identifier to get the asset resource entry component info.
    * @param identifier asset resource entry identifier.
    */
   public void parseIdentifier(String identifier) {
      // Identifiers have the form "<class name>^<bean name>", as written by toIdentifier. Without
      // a "^", inx is -1 and the substring call throws.
      int inx = identifier.indexOf("^");
      String clazz = identifier.substring(0, inx);

      // not in this asset class if not equal
      if(!clazz.equals(getClass().getName())) {
         return;
      }

      // Only the first "^" splits, so a bean name may itself contain "^":
      // "fendato.common.dep.BeanAsset^a^b" gives bean "a^b".
      bean = identifier.substring(inx + 1);
   }

   /**
    * Parse the identifier to get the asset resource entry component info.
    * @param path asset resource entry path.
    * @param user associated user for asset of user type. null for global type.
    */
   public void parseIdentifier(String path, String user) {
      // The user is ignored because report beans are global; see getUser.
      this.bean = path;
   }

   /**
    * Get the serialized string identifier of this asset resource entry.
    * @return string identifier.
    */
   public String toIdentifier() {
      return getClass().getName() + "^" + bean;
   }

   /**
    * Read binary content and parse components for this asset.
    * @param input asset binary content stream.
    * @param config asset config, whose overwriting flag tells whether an
    * existing asset with the same path as this asset can be overwritten.
    */
   public synchronized void parseContent(InputStream input, XAssetConfig config)
      throws Exception
   {
      BufferedReader reader = new BufferedReader(new InputStreamReader(input));
      StringBuffer comment = new StringBuffer();

      // check for the comment for this report bean at the beginning of the file
      String line = reader.readLine();
      ByteArrayOutputStream xmlStream = new ByteArrayOutputStream();

      // Empty content leaves the library unchanged.
      if(line == null) {
         return;
      }
      else if(line.equals("__COMMENT__")) {
         while((line = reader.readLine()) != null) {
            if(line.equals("__END OF COMMENT__")) {
               break;
            }

            comment.append(line + "\n");
         }
      }
      else {
         // A first line that is not the comment marker already belongs to the XML, so it is kept.
         xmlStream.write((line + "\n").getBytes());
      }

      while((line = reader.readLine()) != null) {
         // Every line is rewritten with "\n", so the parser sees normalized line endings.
         xmlStream.write((line + "\n").getBytes());
      }

      xmlStream.flush();
      Builder builder = Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(xmlStream.toByteArray()));
      xmlStream.close();
      input.close();

      ReportSheet obj = builder.read();
      LibManager lmgr = LibManager.getManager();
      // A null config never overwrites.
      boolean overwriting = (config == null) ? false : config.isOverwriting();

      if(obj != null) {
         // An existing bean with this name is kept unless overwriting is allowed. The library is
         // then not saved.
         if(lmgr.getBean(this.bean) != null && !overwriting) {
            return;
         }

         // The parsed sheet must be a BeanSheet, or the cast throws.
         lmgr.setBean(this.bean, (BeanSheet) obj);

         // if specified, associate the comment that we
         // read at the beginning of this file
         // with the newly created bean
         if(comment.length() > 0) {
            lmgr.setBeanComment(this.bean, comment.toString());
         }

         // The library is saved only after a bean was actually stored.
         lmgr.save();
      }
   }

   /**
    * Write this asset content to the specified output stream as binary
    * content.
    * @param output asset binary content output stream.
    */
   public synchronized void writeContent(OutputStream output)
      throws Exception
   {
      JarOutputStream jar = getJarOutputStream(output);
      LibManager lmgr = LibManager.getManager();
      BeanSheet bean = lmgr.getBean(this.bean);

      if(bean == null) {
         return;
      }

      updateEmbeddedInfo(bean);
      deploySubreports(bean, jar, getPath());
      // Subreports go out before the bean's own entry. The entry name combines the type with the
      // identifier, passed through replaceFilePath.
      jar.putNextEntry(new ZipEntry(getType() + "_" +
          replaceFilePath(toIdentifier())));
      String comment = lmgr.getBeanComment(this.bean);

      if(comment != null && comment.trim().length() > 0) {
         // The writer is flushed but not closed, because closing it would also close the jar
         // stream that the builder still writes to.
         PrintWriter writer = new PrintWriter(jar);

         writer.println("__COMMENT__");
         writer.print(comment);

         if(!comment.endsWith("\n")) {
            writer.println();
         }

         writer.println("__END OF COMMENT__");
         // This flush puts the comment block ahead of the XML that the builder writes next.
         writer.flush();
      }

      Builder builder = Builder.getBuilder(Builder.TEMPLATE, jar);

      builder.write(bean);
      jar.flush();
   }

   // bean name
   private String bean;
}
