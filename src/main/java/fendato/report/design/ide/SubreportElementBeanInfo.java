/*
 * Declares a bean info that adds no properties beyond those from BaseBeanInfo.
 */
package fendato.report.design.ide;

public class SubreportElementBeanInfo extends BaseBeanInfo {
}
