package fendato.report.design;

/**
 * BeanDesignView defines interfaces for DesignView for BeanSheet.
 */
public interface BeanDesignView
{
}
