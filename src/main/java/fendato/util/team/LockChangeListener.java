package fendato.util.team;

import java.util.EventListener;

/**
 * Listens for locks taken and released.
 */
public interface LockChangeListener extends EventListener {
   public void lockChanged(LockChangeEvent evt);
}
