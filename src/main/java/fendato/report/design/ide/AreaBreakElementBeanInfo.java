package fendato.report.design.ide;

/**
 * AreaBreakElementBeanInfo is a bean information for area break.
 */
public class AreaBreakElementBeanInfo extends BaseBeanInfo {
}
