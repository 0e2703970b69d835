package fendato.report.internal.binding;

public class GroupAttr implements java.io.Serializable, Cloneable {
}
