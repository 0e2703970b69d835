/*
 * Lets the user pick a report bean in a modal dialog, for opening or saving, and delete beans from
 * the bean library. selectBean wraps a new pane in a dialog, shows it, then reads the first
 * selected bean; in save mode it also stores the pane's comment for that bean in the library
 * manager. Deleting asks for confirmation, then removes the bean from the library, saves the
 * library, drops it from the list, and finally removes it from the active project's
 * "StyleReportBean" node.
 */
package fendato.report.jbuilder;

import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.LightweightNode;

import fendato.report.LibManager;
import fendato.report.design.BeanSelectionPane;
import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class JBBeanSelectionPane extends BeanSelectionPane {

	/**
	 * @param beanname beanname parameter that can be null
	 * @param open     flag that determines if the dialog is for
	 *                 opening or saving bean
	 */
	public static String selectBean(Frame frame, String beanname, boolean open) {
		final JDialog dialog = new JDialog(frame);
		JBBeanSelectionPane pane = new JBBeanSelectionPane(beanname, open); 
		pane.dialog = dialog;

		if(open) {
			dialog.setTitle(Catalog.getString("Open a Report Bean"));
		}
		else {
			dialog.setTitle(Catalog.getString("Save a Report Bean"));
		}

		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dialog.dispose();
			}
		});

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(pane, BorderLayout.CENTER);
		// The dialog is made modal before it is shown, so the selection below is read after the
		// user closes it.
		dialog.setModal(true);
		Tool.show(dialog);

		// The comment is only stored when saving and a bean was actually chosen; cancelling leaves
		// the library untouched.
		if(!open && pane.getSelectedBean() != null) {
			LibManager.getManager().setBeanComment(
				pane.getSelectedBean(), pane.getComment());
		}

		return pane.getSelectedBean();
	}

	/**
	 * The first selected bean, or null if none was chosen.
	 */
	public String getSelectedBean() {
		String[] beans = getSelectedBeans();
		// An empty selection gives null, which callers treat as cancel.
		return beans.length == 0 ? null : beans[0];
	}

	public JBBeanSelectionPane(String selbean, boolean open) {
		super(selbean, open);
		deleteB.addActionListener(deleteListener);
	}

  // delete a Report Bean
  protected ActionListener deleteListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		String object = (String)list.getSelectedValue();

		// With nothing selected in the list the button does nothing.
		if(object != null) {
			if(JOptionPane.showConfirmDialog(JBBeanSelectionPane.this,
																				Catalog.getString("Delete report bean") + ": " + object + "?",
																				Catalog.getString("Delete Bean"),
																				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}

			// If removing or saving throws, the list entry stays, but the project node below is
			// still updated.
			try {
				LibManager.getManager().removeBean(object);
				LibManager.getManager().save();
				listMD.removeElement(object);
			}
			catch(Exception ex) {
				 ReportLog.print(ex);
			}
				
			// delete this bean from the jbuilder style bean node
			try {
			 	JBProject p = (JBProject)Browser.getActiveBrowser().getActiveUserProject();
			 	StyleReportBeanLibNode node = null;
			 	LightweightNode[] nodes = p.findNodes("StyleReportBean");

				// When the project has no such node yet, a new one is created over the project,
				// which is passed as both of its first two arguments.
				if(nodes == null || nodes.length == 0) {
			   	node = new StyleReportBeanLibNode(p, p, "StyleReportBean");
				}
				else {
					node = (StyleReportBeanLibNode)nodes[0];
				}

				node.deleteBean(object);
			}
			catch(Exception exc) {
				ReportLog.print(exc);
			}
		}
	}};
}
