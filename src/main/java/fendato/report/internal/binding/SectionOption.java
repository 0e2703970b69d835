package fendato.report.internal.binding;

public class SectionOption implements java.io.Serializable, Cloneable {
}
