/*
 * Switches the design view to the footer section, target 512, and is enabled only for a design
 * view that has a report, is neither a bean nor a parameter view, and whose report does not come
 * from a meta template.
 */
package fendato.report.design.action;

import fendato.report.design.BeanDesignView;
import fendato.report.design.ParameterDesignView;

import java.awt.event.ActionEvent;

/**
 * Footer Action.
 *
 */
public class FooterAction extends DesignAction {

    public FooterAction() {
        super("Footer", "/fendato/report/design/images/footer.gif", 'r');
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // 512 is the footer target
        if (designview.getTarget() != 512) {
            // The state change is processed only when the target actually changes, so repeated
            // clicks do nothing.
            designview.setTarget(512);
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
