package fendato.report.design;

import fendato.report.PagedPreviewPane;
import fendato.report.ReportLog;
import fendato.report.StylePage;
import fendato.report.internal.PageGroup;
import fendato.util.GroupedThread;

import java.io.File;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SwappedPreviewPane, a PagedPreviewPane implementation which
 * swaps pages to disk file to reduce memeory use.
 */
class SwappedPreviewPane extends PagedPreviewPane {
   /**
    * Remove the previous style pages if it has been populated.
    */
   protected void removeAllStylePages() {
      // Swap files are deleted under the groups lock, so addStylePage cannot add to a group being
      // cleared.
      synchronized(groups) {
         for(int i = 0; i < groups.size(); i++) {
            PageGroup group = (PageGroup) groups.get(i);
            File file = group.getSwapFile();

            try {
               if(file != null) {
                  file.delete();
               }
            }
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.ERROR);
            }
         }

         pagecnt = 0;
         groups.removeAllElements();
      }

      // Reset so leftover bits do not cause restores of new groups with the same index.
      swapped = new BitSet();
   }

   /**
    * Get the number of pages.
    */
   public int getPageCount() {
      return pagecnt;
   }

   /**
    * Get an enumeration of the style pages.
    */
   public Enumeration getStylePages() {
      return new Enumeration() {
         int idx = 0;

         public boolean hasMoreElements() {
            return idx < getPageCount();
         }

         public Object nextElement() {
            return getStylePage(idx++);
         }
      };
   }

   /**
    * Get a style page.
    */
   public StylePage getStylePage(int idx) {
      // Pages are stored in groups of 50; for example, page 123 is slot 23 of group 2.
      int gid = idx / GROUP_SIZE;
      PageGroup group = (PageGroup) groups.get(gid);

      // A swapped group is reloaded from disk on first access and its bit cleared. If the restore
      // fails the bit stays set, so the next access tries again.
      boolean restore;

      synchronized(swapGroups) {
         restore = swapped.get(gid);
      }

      if(restore) {
         try {
            group.restore(false);

            synchronized(swapGroups) {
               swapped.clear(gid);
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }

      return group.getPage(idx % GROUP_SIZE);
   }

   /**
    * Remove all tabs and allocated resources.
    */
   public void removeAll() {
      removeAllStylePages();
      super.removeAll();
   }

   /**
    * Set whether the layout has completed.
    */
   public void setCompleted(boolean completed) {
      super.setCompleted(completed);

      synchronized(swapGroups) {
         swapGroups.notifyAll();
      }
   }

   /**
    * Cancel the generation.
    */
   public void cancel() {
      super.cancel();

      synchronized(swapGroups) {
         swapGroups.notifyAll();
      }
   }

   /**
    * Add a style page, the implementation should copy the style page
    * so the page can be reused or reclaimed.
    */
   protected void addStylePage(StylePage page) {
      PageGroup group;
      int gid;

      synchronized(groups) {
         // Pages are appended in order, so the target group is either the last one or a new one.
         gid = pagecnt / GROUP_SIZE;

         if(gid >= groups.size()) {
            group = new PageGroup(GROUP_SIZE);
            groups.add(group);
         }
         else {
            group = (PageGroup) groups.get(gid);
         }

         group.addPage(page);
         pagecnt++;
      }

      // Groups 0 to 10 (pages 0 to 549) stay in memory. Later groups are queued for swapping only
      // once full.
      if(gid > THRESHOLD && group.isFull()) {
         synchronized(swapGroups) {
            swapGroups.add(group);
            swapped.set(gid);
            swapGroups.notifyAll();
         }

         // The swap thread is created on the first swap and reused; it ends with the
         // generation, so the next generation starts another.
         if(swapThread == null || !swapThread.isAlive()) {
            swapThread = new SwapThread();
            swapThread.start();
         }
      }
   }

   private File getSwapFile() {
      // delete the old files before created new
      if(swapdir == null) {
         swapdir = new File(System.getProperty("user.home"), "srSwap");

         if(!swapdir.exists()) {
            swapdir.mkdir();
         }

         File[] files = swapdir.listFiles();
         // Old swap files are cleared once per pane: .dat files older than two hours (7,200,000
         // ms).
         long earlier = System.currentTimeMillis() - 2 * 60 * 60 * 1000;

         for(int i = 0; i < files.length; i++) {
            if(files[i].getName().endsWith(".dat") &&
               files[i].lastModified() < earlier) {
               files[i].delete();
            }
         }
      }

      long t = System.currentTimeMillis();
      File file = new File(swapdir, "preview" + t + ".dat");

      try {
         // createNewFile fails if the name exists, so the timestamp is bumped until the name is
         // unused.
         while(!file.createNewFile()) {
            file = new File(swapdir, "preview" + ++t + ".dat");
         }

         file.deleteOnExit();
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      return file;
   }

   /**
    * SwapThread swaps page groups to disk file in a separated thread.
    */
   class SwapThread extends GroupedThread {
      /**
       * Constructor.
       */
      SwapThread() {
         // Daemon, so this thread does not keep the JVM alive.
         setDaemon(true);
      }

      /**
       * Run the thread.
       */
      public void run() {
         // keep running until the generation is completed or cancelled
         while(!isCompleted() && !isCancelled()) {
            Vector groups = null;

            synchronized(swapGroups) {
               // wait until we have to do some work
               while(swapGroups.size() == 0 && !isCompleted() && !isCancelled()) {
                  try {
                     swapGroups.wait();
                  }
                  catch(Exception ex) {
                     // ignore it
                  }
               }

               // get the pages need to be swapped
               groups = (Vector) swapGroups.clone();
               swapGroups.removeAllElements();
            }

            // Cancelling stops swapping partway through a batch.
            for(int i = 0; i < groups.size() && !isCancelled(); i++) {
               try {
                  PageGroup group = (PageGroup) groups.get(i);

                  // swap to disk file now
                  group.swap(getSwapFile(), false);
               }
               catch(Exception ex) {
                  ReportLog.print(ex, ReportLog.ERROR);
               }
            }
         }
      }
   }

   private static final int GROUP_SIZE = 50;
   private static final int THRESHOLD = 10;
   private Vector swapGroups = new Vector();
   private Vector groups = new Vector();
   private int pagecnt = 0;
   private BitSet swapped = new BitSet();
   private Thread swapThread;
   private File swapdir;
}
