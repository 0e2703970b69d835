package fendato.report;

/**
 * An OLAP cube element.
 */
public interface CubeElement extends ReportElement {
}
