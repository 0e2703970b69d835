/*
 * Stand-in for the IDE host's invalid-URL error (the JBuilder OpenTools API can't be had).
 */
package com.borland.primetime.vfs;

public class InvalidUrlException extends Exception {
   public InvalidUrlException(String msg) {
      super(msg);
   }
}
