/*
 * Helpers for worksheet composition. They decide which asset entries take part in locking, find a
 * lock on an entry or its ancestor folders, expand a folder into every entry beneath it, and merge
 * two selected tables by firing an asset event. Locking applies only to global scope entries, so
 * the three lock methods give an empty result for null or any other entry.
 */
package fendato.report.design.composition;

import fendato.report.ReportLog;
import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetEvent;
import fendato.report.composition.WSContext;
import fendato.report.composition.WorksheetService;
import fendato.report.composition.event.ConcatenateTableEvent;
import fendato.report.composition.event.MergejoinTableEvent;
import fendato.report.design.DesignRuntime;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetRepository;
import fendato.util.team.Lock;
import fendato.util.team.LockRepository;
import fendato.util.team.TeamUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * CompositionUtil, for supporting lock in composition.
 *
 */
public class CompositionUtil {
   /**
    * Check if support lock of the asset entry. The asset entry may not be
    * a valid entry of worksheet.
    */
   public static boolean supportsLock(AssetEntry entry) {
      if(entry == null) {
         return false;
      }

      // Only entries in global scope support locks.
      return entry.getScope() == AssetEntry.GLOBAL_SCOPE;
   }

   /**
    * Get lock of the asset entry.
    */
   public static Lock getLock(AssetEntry entry) {
      if(!supportsLock(entry)) {
         return null;
      }

      // Locks come from the repository registered under "asset"; with no repository there is no
      // lock.
      LockRepository lockrepos = LockRepository.Center.getRepository("asset");

      if(lockrepos == null) {
         return null;
      }

      Lock lock = lockrepos.getLock("asset", entry.getLockPath());

      // A lock on the entry itself is returned directly.
      if(lock != null) {
         return lock;
      }

      // find lock of the ancestors
      while(entry.getParent() != null) {
         entry = entry.getParent();
         // Stops at the nearest ancestor folder that holds a lock.
         lock = lockrepos.getLock("asset", entry.getLockPath());

         if(lock != null) {
            break;
         }
      }

      // An ancestor's lock is returned only when TeamUtil.checkUser returns false for it;
      // otherwise the result is null.
      return lock != null && !TeamUtil.checkUser(lock) ? lock : null;
   }

   /**
    * Get entries from an asset entry, includes all descendants if it's a
    * folder.
    */
   public static AssetEntry[] getLockEntries(AssetEntry entry) {
      if(!supportsLock(entry)) {
         return new AssetEntry[0];
      }

      DesignRuntime rt = DesignRuntime.getRuntime();

      if(rt == null)  {
         return new AssetEntry[0];
      }

      WorksheetService ws = rt.getWorksheetService();

      if(ws == null) {
         return new AssetEntry[0];
      }

      AssetRepository asset = ws.getAssetRepository();
      List list = new ArrayList();
      // Used as a queue by removing from the front, so folders are expanded breadth first. Each
      // folder, including the starting one, is added to the result along with every non-folder
      // child.
      List stack = new ArrayList();

      if(entry.isFolder()) {
         stack.add(entry);
      }
      else {
         list.add(entry);
      }

      try {
         while(stack.size() > 0) {
            AssetEntry entry1 = (AssetEntry) stack.remove(0);

            list.add(entry1);

            AssetEntry[] childs = asset.getEntries(entry1, null, null);

            for(int i = 0; i < childs.length; i++) {
               if(childs[i].isFolder()) {
                  stack.add(childs[i]);
               }
               else {
                  list.add(childs[i]);
               }
            }
         }
      }
      catch(Exception ex) {
         // Any failure while listing drops the whole result and returns an empty array.
         ReportLog.print(ex, ReportLog.ERROR);
         return new AssetEntry[0];
      }

      AssetEntry[] entries = new AssetEntry[list.size()];
      list.toArray(entries);
      return entries;
   }

   /**
    * Merge the selected tables in the composition.
    * @param ctx analyzer context.
    */
   public static void mergeTables(AnalyzerContext ctx, int type) {
      AssetEvent evt = null;
      // Null when the selection is not exactly two qualifying objects, in which case nothing
      // happens.
      String[] tables = CompositionUtil.getMergeableTables(
         ctx.getCurrentWSContext());

      if(tables == null) {
         return;
      }

      // concatenation types
      if(type == 1536 || type == 2560 || type == 4608) {
         evt = new ConcatenateTableEvent(tables[0], tables[1], type);
      }
      // merge join
      else if(type == 129) {
         evt = new MergejoinTableEvent(tables[0], tables[1]);
      }

      // Codes 1536, 2560 and 4608 give a concatenation that carries the code along, and 129 gives
      // a merge join. Any other code leaves evt null and fires nothing.
      if(evt != null) {
         ctx.fireAssetEvent(evt);
      }
   }

   /**
    * Check if the selected tables are mergeable.
    */
   public static String[] getMergeableTables(WSContext ctx) {
      // Selection order decides which table comes first. Returns null unless exactly two objects
      // are selected and both have type 4.
      String[] tables = new String[2];
      List selected = ctx.getSelectedObjects();

      // two tables selected
      if(selected.size() != 2) {
         return null;
      }

      for(int i = 0; i < 2; i++) {
         WSObject wsobj = (WSObject) selected.get(i);

         if(wsobj.getType() != 4) {
            return null;
         }

         tables[i] = wsobj.getName();
      }

      return tables;
   }
}
