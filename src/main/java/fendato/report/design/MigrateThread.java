/*
 * Runs the migration away from the event thread. For each input it builds a Migrator from the
 * window's settings, converts the file to its target and counts the result. Entries whose target
 * was blanked by checkValid are skipped. At the end it stores the counts on the dialog and sets
 * stopMigrating last, so DialogShowThread's repaint finds the counts already in place.
 */
package fendato.report.design;

import fendato.report.io.Migrator;
import fendato.report.io.MigratorUtil;
import fendato.util.Catalog;

/**
 *  Migrates the input reports one by one and reports the result to the dialog.
 */
class MigrateThread extends Thread {
    private final MigratorWin.MigratingDialog dlg;
    private final OkListener owner;

    MigrateThread(OkListener owner, MigratorWin.MigratingDialog dlg) {
        this.owner = owner;
        this.dlg = dlg;
    }

    public void run() {
        int success = 0;
        int fails = 0;
        for (int i = 0; i < owner.win.inputMD.size(); i++) {
            // A cancel from MigratingButtonListener is seen only here, before each file, so a file
            // that is already migrating finishes first.
            if (dlg.stopMigrating) {
                dlg.dispose();
                if (owner.win.exitAfterMigrate) {
                    System.exit(0);
                }
                return;
            }
            dlg.lbl.setText(Catalog.getString("Migrating") + " " +
                (String) owner.win.inputMD.elementAt(i) + "...");
            // An empty target means the user chose to skip this file, so it counts as neither a
            // success nor a failure and does not move the progress bar.
            if (((String) owner.win.outputFiles.elementAt(i)).length() > 0) {
                Migrator migr = new Migrator();
                migr.setEnv(owner.win.datasourceFile, owner.win.queryFile,
                    owner.win.datasourcePrefix, owner.win.queryPrefix,
                    owner.win.subreportSuffix, owner.win.logFile,
                    owner.win.discardUnsupported);
                migr.setMergeEqual(owner.win.mergeB.isSelected());
                // A null result from migrate is counted as a failure.
                if (migr.migrate((String) owner.win.inputMD.elementAt(i),
                        (String) owner.win.outputFiles.elementAt(i)) == null) {
                    fails++;
                }
                else {
                    success++;
                }
                owner.win.progress.setValue(i+1);
            }
        }
        dlg.warnings = MigratorUtil.getWarningCount();
        dlg.success = success;
        dlg.fails = fails;
        dlg.lbl.setText("Migrating accomplished!");
        dlg.migratingB.setText(Catalog.getString("Finished"));
        dlg.stopMigrating = true;
    }
}
