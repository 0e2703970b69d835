/*
 * Stand-in for the IDE host's buffer listener (the JBuilder OpenTools API can't be had).
 */
package com.borland.primetime.vfs;

public interface BufferListener {
   void bufferChanged(Buffer buffer, BufferUpdater updater);

   void bufferLoaded(Buffer buffer);

   void bufferSaving(Buffer buffer);

   /** state: the new state (MODIFIED or 0); event: what changed it. */
   void bufferStateChanged(Buffer buffer, int state, int event);
}
