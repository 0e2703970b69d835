package fendato.report;

/**
 * Manages the data sessions of the reports in design.
 */
public class XSessionManager {
}
