package fendato.report.internal.binding;

import fendato.uql.erm.DataRef;

/**
 * A column of a binding.
 */
public interface Field extends DataRef, Cloneable {
}
