package fendato.common.dep;

import fendato.report.ReportLog;
import fendato.sree.security.SecurityEngine;
import fendato.sree.security.SecurityProvider;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.internal.AssetUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Enumerates the sheets of one kind in the asset repository: the global ones and, on a secured
 * server, those of each user. Subclasses name the kind.
 */
public abstract class AbstractSheetEnumeration implements XAssetEnumeration {
   /**
    * Walk the repository's folders and list their sheets of this kind as assets.
    */
   protected Enumeration getEnumeration() {
      Vector assets = new Vector();
      AssetRepository rep = AssetUtil.getAssetRepository(false);

      if(rep == null) {
         return assets.elements();
      }

      Vector roots = new Vector();
      roots.add(new AssetEntry(AssetEntry.GLOBAL_SCOPE, getFolderType(), "/", null));

      try {
         SecurityProvider provider = SecurityEngine.getSecurity().getSecurityProvider();
         String[] users = provider == null ? new String[0] : provider.getUsers();

         for(int i = 0; i < users.length; i++) {
            roots.add(new AssetEntry(AssetEntry.USER_SCOPE, getFolderType(), "/", users[i]));
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      for(int i = 0; i < roots.size(); i++) {
         collect(rep, (AssetEntry) roots.get(i), assets);
      }

      return assets.elements();
   }

   private void collect(AssetRepository rep, AssetEntry folder, Vector assets) {
      AssetEntry[] entries = null;

      try {
         entries = rep.getEntries(folder, folder.getUser(), null);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      for(int i = 0; entries != null && i < entries.length; i++) {
         if(entries[i].isFolder()) {
            collect(rep, entries[i], assets);
         }
         else if(entryExpected(entries[i])) {
            try {
               XAsset asset = (XAsset) Class.forName(getXAssetClassName())
                  .getDeclaredConstructor().newInstance();
               asset.parseIdentifier(getXAssetClassName() + "^" + entries[i].toIdentifier());
               assets.add(asset);
            }
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.ERROR);
            }
         }
      }
   }

   /**
    * Check if an entry is a sheet of this kind: all its type bits are in the selector.
    */
   protected boolean entryExpected(AssetEntry entry) {
      return (entry.getType() & getSelector()) == entry.getType();
   }

   /**
    * Get the type of the folders walked.
    */
   protected abstract int getFolderType();

   /**
    * Get the entry types (bits) of the folders and sheets listed.
    */
   protected abstract int getSelector();

   /**
    * Get the class of the assets listed.
    */
   protected abstract String getXAssetClassName();
}
