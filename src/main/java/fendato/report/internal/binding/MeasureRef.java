package fendato.report.internal.binding;

public class MeasureRef implements java.io.Serializable, Cloneable {
}
