/*
 * Stand-in for the IDE host's project tree node (the JBuilder OpenTools API can't be had): a node
 * of a project, with a parent, children, display name and icon, and listeners.
 */
package com.borland.primetime.node;

import java.util.Vector;

import javax.swing.Icon;

public abstract class Node {
   public static final Node[] EMPTY_ARRAY = new Node[0];

   protected Node(Project project, Node parent) {
      this.project = project;
      setParent(parent);
   }

   public Project getProject() {
      return project;
   }

   public Node getParent() {
      return parent;
   }

   /** Move this node under another parent (null takes it out of the tree). */
   public void setParent(Node parent) {
      if(this.parent != null) {
         this.parent.children.remove(this);
      }

      this.parent = parent;

      if(parent != null && !parent.children.contains(this)) {
         parent.children.add(this);
      }
   }

   public Node[] getChildren() {
      return children.toArray(EMPTY_ARRAY);
   }

   public abstract String getName();

   public String getDisplayName() {
      return getName();
   }

   public String getLongDisplayName() {
      return getDisplayName();
   }

   public Icon getDisplayIcon() {
      return null;
   }

   public boolean hasDisplayChildren() {
      return !children.isEmpty();
   }

   public Node[] getDisplayChildren() {
      return getChildren();
   }

   public int getDisplaySequence() {
      return 0;
   }

   public boolean isUserRenamable() {
      return true;
   }

   public void addNodeListener(NodeListener l) {
      if(!listeners.contains(l)) {
         listeners.add(l);
      }
   }

   public void removeNodeListener(NodeListener l) {
      listeners.remove(l);
   }

   protected void fireNodeRenamed() {
      for(NodeListener l : listeners.toArray(new NodeListener[0])) {
         l.nodeRenamed(this);
      }
   }

   public String toString() {
      return getDisplayName();
   }

   private final Project project;
   private Node parent;
   private final Vector<Node> children = new Vector<>();
   private final Vector<NodeListener> listeners = new Vector<>();
}
