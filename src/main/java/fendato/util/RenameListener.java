/*
 * Is told of each rename through valueChanged with old and new names.
 */
package fendato.util;

import java.util.EventListener;

/**
 * Listens for renames.
 */
public interface RenameListener extends EventListener {
   void valueChanged(RenameEvent evt);
}
