package fendato.uql.asset;

/**
 * The repository of assets: folders and sheets by entry.
 */
public interface AssetRepository {
   public boolean containsEntry(AssetEntry entry);

   /**
    * Get the entries in a folder.
    * @param user the user asking, null for the local user.
    * @param filter the kinds of entries asked for, null for all.
    */
   public AssetEntry[] getEntries(AssetEntry folder, String user,
                                  Object filter);

   /**
    * Get a sheet, null if the entry holds none.
    */
   public AbstractSheet getSheet(AssetEntry entry, String user,
                                 boolean permission, boolean cache);

   public void setSheet(AssetEntry entry, AbstractSheet sheet)
      throws Exception;

   public void addFolder(AssetEntry entry) throws Exception;

   /**
    * Store a sheet for a user (null for the entry's own); an existing sheet is replaced only
    * when forced.
    */
   public default void setSheet(AssetEntry entry, AbstractSheet sheet, String user,
                                boolean force) throws Exception
   {
      if(force || !containsEntry(entry)) {
         setSheet(entry, sheet);
      }
   }

   /**
    * Add a folder for a user (null for the entry's own).
    */
   public default void addFolder(AssetEntry entry, String user) throws Exception {
      addFolder(entry);
   }

   /**
    * Remove the bookmarks users keep of a viewsheet. A repository that keeps no bookmarks has
    * none to remove.
    */
   public default void clearVSBookmark(AssetEntry entry) throws Exception {
   }

   /**
    * Remove a sheet, or a folder with all it holds.
    */
   public void removeEntry(AssetEntry entry) throws Exception;

   /**
    * Move or rename a sheet or folder.
    */
   public void changeEntry(AssetEntry oentry, AssetEntry nentry)
      throws Exception;
}
