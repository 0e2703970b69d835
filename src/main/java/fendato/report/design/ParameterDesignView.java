package fendato.report.design;

/**
 * ParameterDesignView, parameter sheet design view.
 */
public interface ParameterDesignView {
}
