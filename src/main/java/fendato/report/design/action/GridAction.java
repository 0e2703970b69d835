package fendato.report.design.action;

import fendato.util.gui.DesignEnv;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * <tt>GridAction</tt> toggles whether to show grids in the design view.
 *
 */
public class GridAction extends DesignAction {

    public GridAction() {
        super("Grid", null, 'G');
    }

    /**
     * Invoked when a grid action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The source must be a toggle button. Its state is stored in DesignEnv as "true" or
        // "false" so it persists, then applied to the view.
        AbstractButton gridB = (AbstractButton) e.getSource();
        DesignEnv.setProperty("show.grid", gridB.isSelected() + "");
        designview.setShowGrid(gridB.isSelected());
    }

    /**
     * Test if the action is enabled.
     */
    @Override
    public boolean isEnabled() {
        return designview != null;
    }
}
