/*
 * Stand-in for the IDE host's properties file node (the JBuilder OpenTools API can't be had).
 */
package com.borland.jbuilder.node;

import com.borland.primetime.node.DuplicateNodeException;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;

public class PropertiesFileNode extends FileNode {
   public PropertiesFileNode(Project project, Node parent, Url url) throws DuplicateNodeException {
      super(project, parent, url);
   }
}
