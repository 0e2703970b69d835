package fendato.report.event;

import java.util.EventListener;

/**
 * Listens to the progress of a generator or formatter.
 */
public interface ProgressListener extends EventListener {
   public void valueChanged(ProgressEvent e);
}
