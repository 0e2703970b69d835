package fendato.report.internal.binding;

public class MapBindingAttr implements java.io.Serializable, Cloneable {
}
