/*
 * Handles the migrating dialog's single button, whose action depends on stopMigrating.
 */
package fendato.report.design;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Stops migrating, or closes the dialog once migrating has stopped.
 */
class MigratingButtonListener implements ActionListener {

    private final MigratorWin.MigratingDialog dlg;
        
    MigratingButtonListener(MigratorWin.MigratingDialog dlg) {
        this.dlg = dlg;
    }
        
    public void actionPerformed(ActionEvent e) {
        // Once stopMigrating is set, by MigrateThread when it is done or by an earlier click, a
        // click closes the dialog. Before that a click only requests cancellation, which
        // MigrateThread sees before its next file.
        if (dlg.stopMigrating) {
            dlg.dispose();
            if (dlg.win.exitAfterMigrate) {
                System.exit(0);
            }
        }
        else {
            dlg.stopMigrating = true;
        }
    }
}
