/*
 * Stand-in for the IDE host's provider of project view popup actions (the JBuilder OpenTools API
 * can't be had).
 */
package com.borland.primetime.ide;

import com.borland.primetime.node.Node;

import javax.swing.Action;

public interface ContextActionProvider {
   /** The action for the selected nodes, or null. */
   Action getContextAction(Browser browser, Node[] nodes);
}
