package fendato.report.internal.binding;

public class TopNInfo implements java.io.Serializable, Cloneable {
}
