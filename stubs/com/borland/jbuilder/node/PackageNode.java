/*
 * Stand-in for the IDE host's package node (the JBuilder OpenTools API can't be had): a named
 * folder-like node of a project.
 */
package com.borland.jbuilder.node;

import com.borland.primetime.node.DuplicateNodeException;
import com.borland.primetime.node.LightweightNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;

public class PackageNode extends LightweightNode {
   public PackageNode(Project project, Node parent, String name) throws DuplicateNodeException {
      super(project, parent, name);
   }
}
