/*
 * Displays the migrating dialog, then repaints it every REPAINT_INTERVAL milliseconds until its
 * stopMigrating flag is set, so the dialog's repaint can show the final summary.
 */
package fendato.report.design;

/**
 *  Shows the migrating dialog and repaints it until migrating stops.
 */
class DialogShowThread extends Thread {
    private final MigratorWin.MigratingDialog dlg;
    private final OkListener owner;

    DialogShowThread(OkListener owner, MigratorWin.MigratingDialog dlg) {
        this.owner = owner;
        this.dlg = dlg;
    }

    public void run() {
        dlg.show();
        while (!dlg.stopMigrating) {
            // Sleep failures, including interruption, are ignored, so the loop ends only through
            // stopMigrating.
            try {
                Thread.sleep(MigratorWin.REPAINT_INTERVAL);
            }
            catch (Throwable ex) { 
            }
            dlg.repaint();
        }
    }
}
