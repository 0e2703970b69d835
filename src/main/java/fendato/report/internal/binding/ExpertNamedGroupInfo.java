package fendato.report.internal.binding;

public class ExpertNamedGroupInfo implements java.io.Serializable, Cloneable {
}
