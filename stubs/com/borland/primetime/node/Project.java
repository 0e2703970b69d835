/*
 * Stand-in for the IDE host's project (the JBuilder OpenTools API can't be had): a folder whose
 * nodes are the files and lightweight nodes put under it. Nodes for files are made by the class
 * registered for the file's extension. save() writes the top nodes to the folder's project.nodes
 * file (one "file" or "node" line each), which opening the folder reads back.
 */
package com.borland.primetime.node;

import com.borland.primetime.vfs.Url;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class Project extends Node {
   public static final String PROJECT_FILE = "project.nodes";

   protected Project(File folder) {
      super(null, null);
      this.path = new Url(folder);
   }

   public Project getProject() {
      return this;
   }

   public String getName() {
      return path.getName();
   }

   /** The project folder. */
   public Url getProjectPath() {
      return path;
   }

   /** The encoding of the project's text files; null for the platform's. */
   public String getEncoding() {
      return null;
   }

   /** The node made for a file, or null. */
   public synchronized Node findNode(Url url) {
      return fileNodes.get(url);
   }

   /**
    * The node for a file: the one made before, else a new one of the class registered for the
    * file's extension, without parent.
    */
   public Node getNode(Url url) {
      Node node = findNode(url);

      if(node == null) {
         Class cls = FileNode.getFileNodeClass(FileNode.getFileExtension(url));

         try {
            node = cls == null ? new FileNode(this, null, url) :
               (Node) cls.getConstructor(Project.class, Node.class, Url.class)
                  .newInstance(this, null, url);
         }
         catch(InvocationTargetException ex) {
            throw new IllegalStateException(ex.getCause());
         }
         catch(Exception ex) {
            throw new IllegalStateException(ex);
         }
      }

      return node;
   }

   synchronized void addFileNode(FileNode node) throws DuplicateNodeException {
      if(fileNodes.containsKey(node.getUrl())) {
         throw new DuplicateNodeException(node.getUrl().getFullName());
      }

      fileNodes.put(node.getUrl(), node);
   }

   /** Drop a closed file node, so the next getNode makes a new one. */
   public synchronized void forgetNode(Node node) {
      if(node instanceof FileNode && fileNodes.get(((FileNode) node).getUrl()) == node) {
         fileNodes.remove(((FileNode) node).getUrl());
      }
   }

   /** Write the project's top nodes to the project file. */
   public void save() throws IOException {
      Properties props = new Properties();
      int n = 0;

      for(Node child : getChildren()) {
         if(child instanceof FileNode) {
            props.setProperty("file." + n++, ((FileNode) child).getUrl().getFullName());
         }
         else if(child instanceof LightweightNode) {
            String type = LightweightNode.getLightweightNodeType(child.getClass());

            if(type != null) {
               props.setProperty("node." + n++, type + ":" + child.getName());
            }
         }
      }

      try(OutputStream out = new FileOutputStream(new File(path.getFileObject(), PROJECT_FILE))) {
         props.store(out, null);
      }
   }

   /** Read the project file written by save, making its nodes again. */
   protected void load() throws IOException {
      File file = new File(path.getFileObject(), PROJECT_FILE);

      if(!file.exists()) {
         return;
      }

      Properties props = new Properties();

      try(InputStream in = new FileInputStream(file)) {
         props.load(in);
      }

      for(int i = 0; i < props.size(); i++) {
         String fname = props.getProperty("file." + i);
         String node = props.getProperty("node." + i);

         try {
            if(fname != null && new File(fname).exists()) {
               getNode(new Url(new File(fname))).setParent(this);
            }
            else if(node != null && node.indexOf(':') > 0) {
               Class cls = LightweightNode.getLightweightNodeClass(
                  node.substring(0, node.indexOf(':')));

               if(cls != null) {
                  cls.getConstructor(Project.class, Node.class, String.class)
                     .newInstance(this, this, node.substring(node.indexOf(':') + 1));
               }
            }
         }
         catch(Exception ex) {
            System.err.println("Cannot open project node " + (fname != null ? fname : node) +
               ": " + ex);
         }
      }
   }

   private final Url path;
   private final Map<Url, Node> fileNodes = new HashMap<>();
}
