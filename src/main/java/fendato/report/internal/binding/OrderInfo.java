package fendato.report.internal.binding;

public class OrderInfo implements java.io.Serializable, Cloneable {
}
