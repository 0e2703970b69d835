/*
 * Stand-in for the IDE host's file buffer (the JBuilder OpenTools API can't be had): the bytes of
 * a file, read on first use, with a modified flag, written back by save().
 */
package com.borland.primetime.vfs;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

public class Buffer {
   public static final int MODIFIED = 1;

   public Buffer(Url url) {
      this.url = url;
   }

   public Url getUrl() {
      return url;
   }

   public synchronized byte[] getContent() {
      if(content == null) {
         try {
            content = url.getFileObject().exists() ?
               Files.readAllBytes(url.getFileObject().toPath()) : new byte[0];
         }
         catch(IOException ex) {
            content = new byte[0];
         }

         for(BufferListener l : listeners()) {
            l.bufferLoaded(this);
         }
      }

      return content;
   }

   public void setContent(byte[] content, BufferUpdater updater) {
      synchronized(this) {
         this.content = content;
      }

      for(BufferListener l : listeners()) {
         l.bufferChanged(this, updater);
      }

      setModified(true);
   }

   public boolean isModified() {
      return modified;
   }

   public void setModified(boolean modified) {
      if(this.modified != modified) {
         this.modified = modified;

         for(BufferListener l : listeners()) {
            l.bufferStateChanged(this, modified ? MODIFIED : 0, MODIFIED);
         }
      }
   }

   /** Write the content to the file and clear the modified flag. */
   public void save() throws IOException {
      for(BufferListener l : listeners()) {
         l.bufferSaving(this);
      }

      Files.write(url.getFileObject().toPath(), getContent());
      setModified(false);
   }

   public void addBufferListener(BufferListener l) {
      listeners.add(l);
   }

   public void removeBufferListener(BufferListener l) {
      listeners.remove(l);
   }

   private BufferListener[] listeners() {
      return listeners.toArray(new BufferListener[0]);
   }

   private final Url url;
   private byte[] content;
   private boolean modified;
   private final Vector<BufferListener> listeners = new Vector<>();
}
