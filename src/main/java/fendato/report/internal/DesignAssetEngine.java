/*
 * Maps asset entries to files under a root folder: getFile turns an entry's scope and path into a
 * folder or a .ws file, and each lookup, read, write, move and delete goes through it. Sheets are
 * stored by Java serialization and read back through the sheet class filter. Each completed write,
 * new folder, removal or move sends a "refreshed" event carrying the entry to the registered
 * listeners.
 */
package fendato.report.internal;

import fendato.uql.asset.AbstractSheet;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetRepository;
import fendato.util.gui.DesignEnv;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The asset repository of the designer, in files: a folder for each scope
 * (global, report, user/NAME) holding the asset folders as folders and each
 * sheet as a file NAME.ws. The root is the folder named by the setting
 * "asset.repository.dir" (default ~/.fendato/assets) unless one is given.
 */
public class DesignAssetEngine extends fendato.util.AbstractIndexedStorage
   implements AssetRepository
{
   public static final String SUFFIX = ".ws";

   /**
    * A null root falls back to the setting, whose default is built from the user.home system
    * property.
    */
   public DesignAssetEngine(File root) {
      this.root = root != null ? root : new File(DesignEnv.getProperty(
         "asset.repository.dir", System.getProperty("user.home") +
         File.separator + ".fendato" + File.separator + "assets"));
   }

   public File getRoot() {
      return root;
   }

   public boolean containsEntry(AssetEntry entry) {
      return getFile(entry).exists();
   }

   public AssetEntry[] getEntries(AssetEntry folder, String user,
                                  Object filter)
   {
      File dir = getFile(folder);
      // list gives null when the folder is missing or is not a folder, which yields an empty array
      // below.
      String[] names = dir.list();
      List list = new ArrayList();

      if(names == null) {
         return new AssetEntry[0];
      }

      // Folders and sheets come out mixed in one name order, since a single pass handles both.
      Arrays.sort(names);
      String ppath = folder.isRoot() ? "" : folder.getPath();

      for(int i = 0; i < names.length; i++) {
         File file = new File(dir, names[i]);

         if(file.isDirectory()) {
            list.add(new AssetEntry(folder.getScope(), AssetEntry.FOLDER,
               ppath + "/" + names[i], folder.getUser()));
         }
         else if(names[i].endsWith(SUFFIX)) {
            // Strips the suffix: a file sales.ws in folder /a becomes the worksheet /a/sales;
            // other files are skipped.
            list.add(new AssetEntry(folder.getScope(), AssetEntry.WORKSHEET,
               ppath + "/" + names[i].substring(0, names[i].length() -
               SUFFIX.length()), folder.getUser()));
         }
      }

      return (AssetEntry[]) list.toArray(new AssetEntry[list.size()]);
   }

   public AbstractSheet getSheet(AssetEntry entry, String user,
                                 boolean permission, boolean cache)
   {
      File file = getFile(entry);

      // A missing entry, or one naming a folder, yields null rather than an error.
      if(!file.isFile()) {
         return null;
      }

      try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
         // The filter is set before readObject, so it limits the classes the stream may build.
         in.setObjectInputFilter(AbstractSheet.SHEET_CLASSES);
         return (AbstractSheet) in.readObject();
      }
      catch(Exception ex) {
         // Any failure, including a rejected class or a wrong type in the cast, becomes an
         // unchecked exception naming the file.
         throw new RuntimeException("Failed to read " + file + ": " + ex, ex);
      }
   }

   public void setSheet(AssetEntry entry, AbstractSheet sheet) throws Exception {
      File file = getFile(entry);
      file.getParentFile().mkdirs();

      try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
         out.writeObject(sheet);
      }

      // The stream is closed before listeners hear, so a refresh sees the written file.
      fireRefreshed(entry);
   }

   public void addFolder(AssetEntry entry) throws Exception {
      File dir = getFile(entry);

      if(dir.exists()) {
         throw new IOException("Duplicate name: " + entry.getName());
      }

      dir.mkdirs();
      fireRefreshed(entry);
   }

   public void removeEntry(AssetEntry entry) throws Exception {
      // Deletes the children first, because File.delete fails on a non-empty folder; the results
      // are ignored and listeners are told regardless.
      delete(getFile(entry));
      fireRefreshed(entry);
   }

   public void changeEntry(AssetEntry oentry, AssetEntry nentry)
      throws Exception
   {
      File ofile = getFile(oentry);
      File nfile = getFile(nentry);

      if(nfile.exists()) {
         throw new IOException("Duplicate name: " + nentry.getName());
      }

      nfile.getParentFile().mkdirs();

      // renameTo moves a file or a whole folder in one step; a false result becomes an
      // IOException.
      if(!ofile.renameTo(nfile)) {
         throw new IOException("Failed to move " + oentry.getPath());
      }

      fireRefreshed(nentry);
   }

   /**
    * Get an asset by its entry's identifier: a folder with its entries, or a sheet; null if the
    * repository holds none.
    */
   public fendato.util.XMLSerializable getXMLSerializable(String id, boolean lock) {
      // An identifier that parses to no entry, or an entry with no file, gives null.
      AssetEntry entry = AssetEntry.createAssetEntry(id);

      if(entry == null || !containsEntry(entry)) {
         return null;
      }

      return entry.isFolder() ?
         new fendato.uql.asset.internal.AssetFolder(getEntries(entry, null, null)) :
         getSheet(entry, null, false, false);
   }

   /**
    * Add a listener that hears when the repository changed.
    */
   public void addRefreshedListener(PropertyChangeListener listener) {
      // Duplicates are not checked, so a listener added twice hears each event twice.
      listeners.add(listener);
   }

   public void removeRefreshedListener(PropertyChangeListener listener) {
      listeners.remove(listener);
   }

   private void fireRefreshed(AssetEntry entry) {
      PropertyChangeEvent evt = new PropertyChangeEvent(this, "refreshed",
         null, entry);
      // Copying to an array first lets a listener add or remove listeners while the event is
      // delivered.
      Object[] arr = listeners.toArray();

      for(int i = 0; i < arr.length; i++) {
         ((PropertyChangeListener) arr[i]).propertyChange(evt);
      }
   }

   /**
    * Get the file of an entry.
    */
   private File getFile(AssetEntry entry) {
      // A user entry lives under user/NAME, so each user has a folder of their own; any scope
      // other than user, report or query falls to global.
      String scope = entry.getScope() == AssetEntry.USER_SCOPE ?
         "user" + File.separator + entry.getUser() :
         entry.getScope() == AssetEntry.REPORT_SCOPE ? "report" :
         entry.getScope() == AssetEntry.QUERY_SCOPE ? "query" : "global";
      File file = new File(root, scope);

      if(!entry.isRoot()) {
         String path = entry.getPath().startsWith("/") ?
            entry.getPath().substring(1) : entry.getPath();

         // Any path containing ".." is rejected before it is joined to the scope folder.
         if(path.contains("..")) {
            throw new IllegalArgumentException("Invalid path: " + path);
         }

         // For the global scope, a folder /a/b maps to root/global/a/b and a sheet /a/b maps to
         // root/global/a/b.ws.
         file = new File(file, entry.isFolder() ? path : path + SUFFIX);
      }

      return file;
   }

   private static void delete(File file) {
      File[] files = file.listFiles();

      // listFiles gives null for a plain file, so the loop ends at once and only the file itself
      // is deleted.
      for(int i = 0; files != null && i < files.length; i++) {
         delete(files[i]);
      }

      file.delete();
   }

   private File root;
   private List listeners = new ArrayList();
}
