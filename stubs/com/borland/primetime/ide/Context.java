/*
 * Stand-in for the IDE host's viewer context (the JBuilder OpenTools API can't be had): the
 * browser and the node a viewer shows.
 */
package com.borland.primetime.ide;

import com.borland.primetime.node.Node;

public class Context {
   public Context(Browser browser, Node node) {
      this.browser = browser;
      this.node = node;
   }

   public Browser getBrowser() {
      return browser;
   }

   public Node getNode() {
      return node;
   }

   private final Browser browser;
   private final Node node;
}
