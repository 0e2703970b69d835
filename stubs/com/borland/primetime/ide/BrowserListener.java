/*
 * Stand-in for the IDE host's browser event listener (the JBuilder OpenTools API can't be had).
 */
package com.borland.primetime.ide;

import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;

public interface BrowserListener {
   void browserOpened(Browser browser);

   void browserActivated(Browser browser);

   void browserDeactivated(Browser browser);

   void browserClosing(Browser browser);

   void browserClosed(Browser browser);

   void browserProjectActivated(Browser browser, Project project);

   void browserProjectClosed(Browser browser, Project project);

   void browserNodeActivated(Browser browser, Node node);

   void browserNodeClosed(Browser browser, Node node);

   void browserViewerActivated(Browser browser, Node node, NodeViewer viewer);

   void browserViewerDeactivating(Browser browser, Node node, NodeViewer viewer);

   void browserContextChange(Browser browser);
}
