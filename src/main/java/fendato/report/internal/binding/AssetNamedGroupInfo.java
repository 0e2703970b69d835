package fendato.report.internal.binding;

public class AssetNamedGroupInfo implements java.io.Serializable, Cloneable {
}
