package fendato.widget;

/**
 * A component with a popup that is hidden when the mouse is pressed
 * elsewhere.
 */
public interface Popdownable {
   /**
    * Hide the popup.
    */
   public void popdown();
}
