package fendato.uql.asset.internal;

/**
 * An assembly that mirrors an assembly of this or another worksheet.
 */
public interface MirrorAssemblyInfo {
   public MirrorAssemblyImpl getImpl();
}
