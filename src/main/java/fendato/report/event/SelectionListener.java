package fendato.report.event;

import java.util.EventListener;

/**
 * Listens for an element selected (clicked) in a report's pages.
 */
public interface SelectionListener extends EventListener {
   public void valueChanged(SelectionEvent evt);
}
