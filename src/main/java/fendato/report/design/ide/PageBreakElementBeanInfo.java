package fendato.report.design.ide;

/**
 * PageBreakElementBeanInfo is a BeanInfo for page break.
 */
public class PageBreakElementBeanInfo extends BaseBeanInfo {
}
