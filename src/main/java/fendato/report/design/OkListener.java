/*
 * Starts a migration when OK is pressed. It validates the form, closes the window, centers a
 * progress dialog and launches the repaint and migration threads that share that dialog.
 */
package fendato.report.design;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener
{
    final MigratorWin win;

    OkListener(MigratorWin win) {
        this.win = win;
    }

    public void actionPerformed(ActionEvent e) {
        // check validity of the input
        if (!win.checkValid()) {
            return;
        }

        // The window is hidden and released, but the threads still read its fields through win.
        win.dispose();

        MigratorWin.MigratingDialog dlg = new MigratorWin.MigratingDialog(win, win);
        // The maximum counts every input, while MigrateThread sets the value to i+1 only for files
        // it does not skip.
        win.progress.setMaximum(win.inputMD.size());
        dlg.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = dlg.getPreferredSize();
        dlg.setLocation(
            (screenSize.width - frameSize.width)/2,
            (screenSize.height - frameSize.height)/2);

        // Both threads are started and not joined, so the event thread returns at once and stays
        // free to handle the dialog's button.
        DialogShowThread dt = new DialogShowThread(this, dlg);
        dt.start();
        MigrateThread mt = new MigrateThread(this, dlg);
        mt.start();
    }
}
