/*
 * Stand-in for the IDE host's file node (the JBuilder OpenTools API can't be had): a project node
 * for one file, with its buffer. Keeps the node classes registered for file extensions and hands
 * them back to the project that makes nodes for files.
 */
package com.borland.primetime.node;

import com.borland.primetime.vfs.Buffer;
import com.borland.primetime.vfs.InvalidUrlException;
import com.borland.primetime.vfs.Url;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class FileNode extends Node {
   /**
    * Register the node class made for files with an extension.
    * @param ext the extension without the dot, e.g. "srt".
    */
   public static void registerFileNodeClass(String ext, String description, Class cls, Icon icon) {
      synchronized(types) {
         types.put(ext, new Object[] {cls, description, icon});
      }
   }

   /** The node class registered for an extension, or null. */
   public static Class getFileNodeClass(String ext) {
      synchronized(types) {
         Object[] type = types.get(ext);
         return type == null ? null : (Class) type[0];
      }
   }

   public static String getFileExtension(Url url) {
      String name = url.getName();
      int dot = name.lastIndexOf('.');
      return dot < 0 ? "" : name.substring(dot + 1);
   }

   public FileNode(Project project, Node parent, Url url) throws DuplicateNodeException {
      super(project, parent);
      this.url = url;

      if(project != null) {
         project.addFileNode(this);
      }
   }

   public Url getUrl() {
      return url;
   }

   public void setUrl(Url url) {
      Project project = getProject();

      if(project != null) {
         project.forgetNode(this);
      }

      this.url = url;
      buffer = null;

      if(project != null) {
         try {
            project.addFileNode(this);
         }
         catch(DuplicateNodeException ex) {
            // another node stands for that file: this one keeps the url without being looked up
         }
      }

      fireNodeRenamed();
   }

   public String getName() {
      return url.getName();
   }

   public Icon getDisplayIcon() {
      synchronized(types) {
         Object[] type = types.get(getFileExtension(url));
         return type == null ? null : (Icon) type[2];
      }
   }

   public synchronized Buffer getBuffer() {
      if(buffer == null) {
         buffer = new Buffer(url);
      }

      return buffer;
   }

   /** Write the buffer to the file if it was changed. */
   public void save() throws IOException, InvalidUrlException {
      if(buffer != null && buffer.isModified()) {
         buffer.save();
      }
   }

   /** Move the file to another url. */
   public void rename(Url url) throws IOException {
      if(!this.url.getFileObject().renameTo(url.getFileObject())) {
         throw new IOException("Cannot rename " + this.url.getFullName());
      }

      setUrl(url);
   }

   private static final Map<String, Object[]> types = new HashMap<>();
   private Url url;
   private Buffer buffer;
}
