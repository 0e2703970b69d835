/*
 * Stand-in for the IDE host's node listener (the JBuilder OpenTools API can't be had).
 */
package com.borland.primetime.node;

public interface NodeListener {
   /** The node was renamed (its url changed). */
   void nodeRenamed(Node node);
}
