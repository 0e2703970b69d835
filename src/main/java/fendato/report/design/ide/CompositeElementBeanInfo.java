package fendato.report.design.ide;

/**
 * CompositeElementBeanInfo is a bean information for composite element.
 */
public class CompositeElementBeanInfo extends BaseBeanInfo {
}
