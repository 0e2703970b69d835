package fendato.report.internal.binding;

public class BindingOption implements java.io.Serializable, Cloneable {
}
