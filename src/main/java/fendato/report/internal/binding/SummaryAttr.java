package fendato.report.internal.binding;

public class SummaryAttr implements java.io.Serializable, Cloneable {
}
