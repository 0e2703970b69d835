package fendato.uql.util.gui;

/**
 * Thrown to indicate user choosing cancel when being prompted to save.
 */
public class CancelSaveException extends Exception {
}
