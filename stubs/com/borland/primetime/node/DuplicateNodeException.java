/*
 * Stand-in for the IDE host's error for a second node of the same file or name (the JBuilder
 * OpenTools API can't be had).
 */
package com.borland.primetime.node;

public class DuplicateNodeException extends Exception {
   public DuplicateNodeException(String msg) {
      super(msg);
   }
}
