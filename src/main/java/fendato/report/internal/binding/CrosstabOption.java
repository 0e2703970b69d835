package fendato.report.internal.binding;

public class CrosstabOption implements java.io.Serializable, Cloneable {
}
