package fendato.report;

/**
 * A container whose elements are placed at fixed positions.
 */
public interface FixedContainer {
}
