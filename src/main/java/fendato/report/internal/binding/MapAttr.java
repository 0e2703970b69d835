package fendato.report.internal.binding;

public class MapAttr implements java.io.Serializable, Cloneable {
}
