/*
 * Inserts a form element into the design view, letting the user choose its size from a pop-up grid
 * of rows and columns. The menu field tracks whether that pop-up is open: a click opens it, a
 * second click while it is open closes it, and closing the window in any way clears the field so
 * the next click opens a fresh one. Choosing a cell disposes the pop-up and inserts a form with
 * the chosen rows and columns.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.FormElementDef;
import fendato.report.internal.PagesMenu;
import fendato.report.internal.PagesMenuFactory;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * FormToolAction, used to insert a form element.
 *
 */
public class FormToolAction extends ElementAction {
    public FormToolAction() {
        super("Form", "/fendato/report/design/images/form.gif", 'F');
    }

    /**
     * Get the help ID.
     */
    @Override
    public String getHelpID() {
        return "popup.button.form";
    }

    @Override
    public ReportElement createElement() {
        return new FormElementDef(getReport());
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Component src = (Component) e.getSource();
        Frame frame = Common2D.findFrame(src);

        if (menu == null) {
            // Opens a new pop-up grid with the field icon.
            menu = PagesMenuFactory.createPagesMenu(frame, 5, 4,
                    "/fendato/report/design/images/field.gif");
            menu.show(src);
            menu.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    // Clearing the field here lets the next click open a new pop-up.
                    menu = null;
                }
            });
            menu.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ((Window) e.getSource()).dispose();
                    // Rows and columns are read from the pop-up the user just chose in.
                    designview.insertForm(menu.getRows(), menu.getCols(), false);
                }
            });
        } else {
            // A click while the pop-up is open only closes it.
            menu.dispose();
            menu = null;
        }
    }

    /**
     * Test if the action is enabled.
     */
    @Override
    public boolean isEnabled() {
        return designview != null && !designview.isEditLayout();
    }

    PagesMenu menu;
}
