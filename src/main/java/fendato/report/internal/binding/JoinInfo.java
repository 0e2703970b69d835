package fendato.report.internal.binding;

public class JoinInfo implements java.io.Serializable, Cloneable {
}
