package fendato.report.internal.binding;

public class DimensionRef implements java.io.Serializable, Cloneable {
}
