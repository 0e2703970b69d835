package fendato.report.internal.binding;

public class DerivedMeasureRef implements java.io.Serializable, Cloneable {
}
