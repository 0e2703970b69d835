package fendato.report.internal;

import fendato.report.StylePage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * A group of laid-out pages that can be swapped out to a file (to keep memory low for a long
 * report) and restored from it.
 */
public class PageGroup {
   public PageGroup(int size) {
      this.size = size;
   }

   public synchronized void addPage(StylePage page) {
      pages.addElement(page);
      count++;
   }

   public boolean isFull() {
      return count >= size;
   }

   public int getPageCount() {
      return count;
   }

   public synchronized StylePage getPage(int idx) {
      return pages == null ? null : (StylePage) pages.elementAt(idx);
   }

   /**
    * The file the pages are swapped to, or null if never swapped.
    */
   public File getSwapFile() {
      return file;
   }

   /**
    * Write the pages to a file and drop them from memory.
    * @param keep true to keep them in memory too.
    */
   public synchronized void swap(File file, boolean keep) throws Exception {
      this.file = file;

      try(ObjectOutputStream out = new ObjectOutputStream(
         new BufferedOutputStream(new FileOutputStream(file))))
      {
         out.writeObject(pages);
      }

      if(!keep) {
         pages = null;
      }
   }

   /**
    * Read the pages back from the swap file.
    * @param delete true to delete the file after.
    */
   public synchronized void restore(boolean delete) throws Exception {
      if(pages != null || file == null) {
         return;
      }

      try(ObjectInputStream in = new ObjectInputStream(
         new BufferedInputStream(new FileInputStream(file))))
      {
         pages = (Vector) in.readObject();
      }

      if(delete) {
         file.delete();
         file = null;
      }
   }

   private int size;
   private int count = 0;
   private Vector pages = new Vector();
   private File file;
}
