package fendato.util.gui;

import java.awt.Component;

/**
 * An editor of a value in a script: it is offered after "name =" and gives the script text of
 * the value chosen.
 */
public interface JSValueEditor {
   /**
    * Let the user choose a value.
    * @param parent the component the editor is shown over.
    * @return the value as script text, or null if cancelled.
    */
   String edit(Component parent);
}
