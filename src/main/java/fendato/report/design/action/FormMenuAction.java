package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Form menu Action
 *
 */
public class FormMenuAction extends DesignAction {
    public FormMenuAction() {
        super("Form", "/fendato/report/design/images/form.gif", 'F');
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Inserts with the fixed arguments 4 and 2, unlike FormToolAction, which takes rows and
        // columns from a picker.
        designview.insertForm(4, 2, false);
    }

    /**
     * Test if the action is enabled.
     */
    @Override
    public boolean isEnabled() {
        return designview != null && !designview.isEditLayout();
    }
}
