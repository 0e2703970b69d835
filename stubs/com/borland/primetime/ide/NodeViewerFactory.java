/*
 * Stand-in for the IDE host's factory of node viewers (the JBuilder OpenTools API can't be had).
 */
package com.borland.primetime.ide;

import com.borland.primetime.node.Node;

public interface NodeViewerFactory {
   boolean canDisplayNode(Node node);

   /** A viewer for the context's node, or null. */
   NodeViewer createNodeViewer(Context context);
}
