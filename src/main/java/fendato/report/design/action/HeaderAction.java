/*
 * Switches the design view to the header section, target 256, and is enabled only for a design
 * view that has a report, is neither a bean nor a parameter view, and whose report does not come
 * from a meta template.
 */
package fendato.report.design.action;

import fendato.report.design.BeanDesignView;
import fendato.report.design.ParameterDesignView;

import java.awt.event.ActionEvent;

/**
 * Header Action.
 *
 */
public class HeaderAction extends DesignAction {
    public HeaderAction() {
        super("Header", "/fendato/report/design/images/header.gif", 'H');
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // 256 is the header target
        if (designview.getTarget() != 256) {
            // The state change is processed only when the target actually changes, so repeated
            // clicks do nothing.
            designview.setTarget(256);
            processStateChange(true);
        }
    }

    /**
     * Test if the action is enabled.
     */
    @Override
    public boolean isEnabled() {
        return designview != null && designview.getReport() != null &&
            !(designview instanceof BeanDesignView) &&
            !(designview instanceof ParameterDesignView) &&
            !designview.getReport().isFromMetaTemplate();
    }
}
