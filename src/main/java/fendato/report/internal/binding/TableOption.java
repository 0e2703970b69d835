package fendato.report.internal.binding;

public class TableOption implements java.io.Serializable, Cloneable {
}
