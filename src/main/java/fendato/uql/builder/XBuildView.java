package fendato.uql.builder;

/**
 * The data modeler's view, as the designer reaches it.
 */
public interface XBuildView {
}
