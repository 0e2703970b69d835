package fendato.util;

import javax.swing.AbstractCellEditor;

/**
 * The base of the table cell editors: keeps the cell editor listeners and tells them of a stop
 * or a cancel; the editors give their value.
 */
public abstract class BaseCellEditor extends AbstractCellEditor {
}
