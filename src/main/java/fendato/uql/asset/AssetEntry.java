package fendato.uql.asset;

import java.io.Serializable;
import java.util.Properties;

/**
 * An asset entry names one asset of the repository: its scope, its type
 * (bit flags), its path of "/" separated names and, in user scope, its user.
 */
public class AssetEntry implements Serializable, Cloneable, Comparable {
   public static final int QUERY_SCOPE = 0;
   public static final int GLOBAL_SCOPE = 1;
   public static final int REPORT_SCOPE = 2;
   public static final int USER_SCOPE = 4;

   public static final int FOLDER = 1;
   public static final int WORKSHEET = 2;
   public static final int DATA = 4;
   public static final int COLUMN = 8;
   public static final int TABLE = 16;
   public static final int QUERY = 32;
   public static final int DATA_SOURCE = 64;
   public static final int VIEWSHEET = 128;
   public static final int PHYSICAL = 256;
   public static final int VS_SNAPSHOT = 8192;
   /**
    * A folder of the report repository (where viewsheets are listed beside the reports).
    */
   public static final int REPOSITORY_FOLDER = 4096 | FOLDER;

   public AssetEntry(int scope, int type, String path, String user) {
      this.scope = scope;
      this.type = type;
      this.path = path == null || path.length() == 0 ? "/" : path;
      this.user = user;
   }

   /**
    * Create an asset entry from its identifier (see toIdentifier).
    */
   public static AssetEntry createAssetEntry(String identifier) {
      if(identifier == null) {
         return null;
      }

      String[] parts = identifier.split("\\^", 4);

      if(parts.length < 4) {
         return null;
      }

      return new AssetEntry(Integer.parseInt(parts[0]),
         Integer.parseInt(parts[1]), parts[3],
         "__NULL__".equals(parts[2]) ? null : parts[2]);
   }

   /**
    * Get the identifier, scope^type^user^path.
    */
   public String toIdentifier() {
      return scope + "^" + type + "^" + (user == null ? "__NULL__" : user) +
         "^" + path;
   }

   public int getScope() {
      return scope;
   }

   public int getType() {
      return type;
   }

   public String getPath() {
      return path;
   }

   public String getUser() {
      return user;
   }

   /**
    * Get the last name of the path.
    */
   public String getName() {
      return isRoot() ? "/" : path.substring(path.lastIndexOf('/') + 1);
   }

   /**
    * Get the path of the parent folder, "/" for a top level asset.
    */
   public String getParentPath() {
      int idx = path.lastIndexOf('/');
      return isRoot() ? null : idx <= 0 ? "/" : path.substring(0, idx);
   }

   /**
    * Get the parent folder entry.
    */
   public AssetEntry getParent() {
      String ppath = getParentPath();
      return ppath == null ? null : new AssetEntry(scope, FOLDER, ppath, user);
   }

   /**
    * Get the path the team locks of this asset use.
    */
   public String getLockPath() {
      return scope + "/" + (user == null ? "" : user + "/") + path;
   }

   public String getDescription() {
      String prefix = scope == USER_SCOPE ? "User Worksheet" :
         scope == REPORT_SCOPE ? "Report Worksheet" : "Global Worksheet";
      return isWorksheet() ? prefix + (path.startsWith("/") ? "" : "/") + path : path;
   }

   /**
    * Check if the entry names an asset: of a known scope, a user scope entry with its user.
    */
   public boolean isValid() {
      return scope == QUERY_SCOPE || scope == GLOBAL_SCOPE || scope == REPORT_SCOPE ||
         scope == USER_SCOPE && user != null;
   }

   public boolean isRoot() {
      return "/".equals(path);
   }

   public boolean isFolder() {
      return (type & FOLDER) != 0;
   }

   public boolean isRepositoryFolder() {
      return (type & REPOSITORY_FOLDER) == REPOSITORY_FOLDER;
   }

   public boolean isWorksheet() {
      return (type & WORKSHEET) != 0;
   }

   public boolean isTable() {
      return (type & TABLE) != 0;
   }

   public boolean isQuery() {
      return (type & QUERY) != 0;
   }

   public boolean isDataSource() {
      return (type & DATA_SOURCE) != 0;
   }

   public boolean isViewsheet() {
      return (type & VIEWSHEET) != 0;
   }

   public boolean isVSSnapshot() {
      return (type & VS_SNAPSHOT) != 0;
   }

   public boolean isPhysicalTable() {
      return (type & (PHYSICAL | TABLE)) == (PHYSICAL | TABLE);
   }

   public boolean isPhysicalFolder() {
      return (type & (PHYSICAL | FOLDER)) == (PHYSICAL | FOLDER);
   }

   /**
    * Only worksheets and folders of the repository are edited, not the
    * query and data source nodes.
    */
   public boolean isEditable() {
      return scope != QUERY_SCOPE && (isWorksheet() || isFolder());
   }

   public boolean isReportDataSource() {
      return "true".equals(getProperty("reportDataSource"));
   }

   public void setReportDataSource(boolean flag) {
      setProperty("reportDataSource", flag + "");
   }

   public String getProperty(String key) {
      return prop.getProperty(key);
   }

   public void setProperty(String key, String value) {
      if(value == null) {
         prop.remove(key);
      }
      else {
         prop.setProperty(key, value);
      }
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof AssetEntry)) {
         return false;
      }

      AssetEntry entry = (AssetEntry) obj;
      return entry.scope == scope && entry.path.equals(path) &&
         entry.isFolder() == isFolder() &&
         (user == null ? entry.user == null : user.equals(entry.user));
   }

   public int hashCode() {
      return path.hashCode() + scope;
   }

   public int compareTo(Object obj) {
      AssetEntry entry = (AssetEntry) obj;

      if(isFolder() != entry.isFolder()) {
         return isFolder() ? -1 : 1;
      }

      return getName().compareToIgnoreCase(entry.getName());
   }

   public Object clone() {
      AssetEntry entry = new AssetEntry(scope, type, path, user);
      entry.prop = (Properties) prop.clone();
      return entry;
   }

   public String toString() {
      return getName();
   }

   private int scope;
   private int type;
   private String path;
   private String user;
   private Properties prop = new Properties();
}
