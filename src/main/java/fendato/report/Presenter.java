package fendato.report;

/**
 * A presenter draws a value of a report cell in its own way (a bar, a check box ...). Only the
 * type is used so far: the script editor offers a presenter editor for values of this type.
 */
public interface Presenter {
}
