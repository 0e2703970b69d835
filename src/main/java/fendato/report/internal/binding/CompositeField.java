package fendato.report.internal.binding;

public class CompositeField implements java.io.Serializable, Cloneable {
}
