package fendato.report.design;

import fendato.report.LibManager;
import fendato.report.ReportLog;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ParameterSelectionPane can be used to show the parameter sheets available
 * in the library, and allow renaming, removing and commenting them.
 *
 */
public class ParameterSelectionPane extends ComponentSelectionPane {
    /**
     * Show the component selection pane.
     * @param owner parent frame.
     * @param title title for the dialog.
     * @param lib if to show library.
     * @return selected component names.
     */
    public static String[] show(Frame owner, String title, boolean lib) {
        // The dialog itself is handled by ComponentSelectionPane.show; this class only supplies
        // the parameter sheet specific operations.
        return show(owner, title, lib, new ParameterSelectionPane(title, lib));
    }

    /**
     * Show the component selection pane.
     * @param owner parent frame.
     * @param title title for the dialog.
     * @param lib if to show library.
     * @param lock if to show lock.
     * @return selected component names.
     */
    public static String[] show(Frame owner, String title, boolean lib, boolean lock) {
        return show(owner, title, lib, new ParameterSelectionPane(title, lib, lock));
    }

    /**
     * Create an instance of ParameterSelectionPane object.
     */
    public ParameterSelectionPane(String title, boolean lib) {
        super(title, lib);
    }

    /**
     * Create an instance of ParameterSelectionPane object.
     */
    public ParameterSelectionPane(String title, boolean lib, boolean lock) {
        super(title, lib, lock);
    }

    protected String getType() {
        return "Parameter Sheet";
    }

    protected String getLockType() {
        // A lock type is supplied only when the pane was created with locking on.
        return isLock() ? "parameter_sheet" : null;
    }

    protected void setComment(String name, String comment) {
        // The library is refreshed before the change and saved after it. Any failure is logged at
        // level 4 and the dialog goes on.
        try {
            LibManager lmgr = LibManager.getManager();
            lmgr.refresh(false);
            lmgr.setParameterSheetComment(name, comment);
            lmgr.save();
        }
        catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
        }
    }

    protected String[] getNames() {
        // Names come back in library enumeration order, without sorting.
        Enumeration elems = LibManager.getManager().getParameterSheets();
        Vector vec = new Vector();

        while(elems.hasMoreElements()) {
            vec.addElement(elems.nextElement());
        }

        String[] libs = new String[vec.size()];
        vec.copyInto(libs);
        return libs;
    }

    protected void removeComponents(String[] sels) {
        LibManager lmgr = LibManager.getManager();
        // This refresh is outside the try, so an exception from it reaches the caller.
        lmgr.refresh(false);

        try {
            // All removals share one save. If one removal fails, the remaining names and the save
            // are skipped.
            for(int i = 0; i < sels.length; i++) {
                lmgr.removeParameterSheet(sels[i]);
            }

            lmgr.save();
        }
        catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
        }
    }

    protected void renameComponent(String oname, String nname) {
        try {
            LibManager lmgr = LibManager.getManager();
            lmgr.refresh(false);
            lmgr.renameParameterSheet(oname, nname);
            lmgr.save();
        }
        catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
        }
    }

    /**
     * Read without a refresh, unlike the write methods above.
     */
    protected String getComment(String name) {
        return LibManager.getManager().getParameterSheetComment(name);
    }
    
    /**
     * Gets the selected parameter sheets.
     * @return parameter sheets.
     */
    public String[] getSelectedParameterSheets() {
        return getSelectedComponents();
    }
}
