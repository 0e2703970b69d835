package fendato.report.internal.binding;

public class CubeBindingAttr implements java.io.Serializable, Cloneable {
}
