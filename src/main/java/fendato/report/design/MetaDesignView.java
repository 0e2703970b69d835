package fendato.report.design;

/**
 * MetaDesignView is an interface to be implemented by the design view for
 * META report.
 */
public interface MetaDesignView
{
}
