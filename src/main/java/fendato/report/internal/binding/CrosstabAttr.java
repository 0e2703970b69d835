package fendato.report.internal.binding;

public class CrosstabAttr implements java.io.Serializable, Cloneable {
}
