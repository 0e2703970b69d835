package fendato.report.internal.binding;

public class BindingTreeModel implements java.io.Serializable, Cloneable {
}
