/*
 * Stand-in for the IDE host's buffer updater (the JBuilder OpenTools API can't be had): whoever
 * changed a buffer's content.
 */
package com.borland.primetime.vfs;

public interface BufferUpdater {
}
