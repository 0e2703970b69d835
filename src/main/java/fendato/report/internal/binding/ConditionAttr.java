package fendato.report.internal.binding;

public class ConditionAttr implements java.io.Serializable, Cloneable {
}
