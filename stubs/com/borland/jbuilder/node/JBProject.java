/*
 * Stand-in for the IDE host's Java project (the JBuilder OpenTools API can't be had): a project
 * folder whose source path is its "src" folder, if there is one, and whose working directory is
 * the folder itself.
 */
package com.borland.jbuilder.node;

import com.borland.jbuilder.paths.PathSet;
import com.borland.primetime.node.LightweightNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class JBProject extends Project {
   /** Open a project folder, with the nodes its project file lists. */
   public static JBProject open(File folder) throws IOException {
      JBProject project = new JBProject(folder);
      project.load();
      return project;
   }

   public JBProject(File folder) {
      super(folder);
   }

   public PathSet getPaths() {
      File src = new File(getProjectPath().getFileObject(), "src");

      return new PathSet(src.isDirectory() ? new Url[] {new Url(src)} : new Url[0],
         getProjectPath());
   }

   /** The lightweight nodes of this name anywhere in the project. */
   public LightweightNode[] findNodes(String name) {
      Vector<LightweightNode> found = new Vector<>();
      findNodes(this, name, found);
      return found.toArray(new LightweightNode[0]);
   }

   private static void findNodes(Node parent, String name, Vector<LightweightNode> found) {
      for(Node child : parent.getChildren()) {
         if(child instanceof LightweightNode && name.equals(child.getName())) {
            found.add((LightweightNode) child);
         }

         findNodes(child, name, found);
      }
   }
}
