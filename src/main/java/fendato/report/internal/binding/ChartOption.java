package fendato.report.internal.binding;

public class ChartOption implements java.io.Serializable, Cloneable {
}
