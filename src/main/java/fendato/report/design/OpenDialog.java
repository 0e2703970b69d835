/*
 * Shows a modal, tabbed dialog where the user picks report template files, report beans, parameter
 * sheets or meta templates, and hands the picks back as one Object array. Each tab's approve or
 * select handler fills the shared selections field and disposes the dialog, and showDialog reads
 * that field after Tool.show returns. Bean, parameter sheet and meta template names get a Designer
 * prefix that marks their kind, while file picks stay File objects. Cancelling any tab leaves
 * selections as the empty array it started with.
 */
package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.ReportFileFilter;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;

/**
 * Dialog for open a report or report bean.
 */

class OpenDialog extends JDialog {
	/**
	 * Open the dialog.
	 * @param parent parent frame.
	 */
	public static Object[] showDialog(Frame parent) {
		OpenDialog dialog = new OpenDialog(parent);
		// Made modal before it is shown, so the parent frame takes no input while the dialog is
		// open.
		dialog.setModal(true);

		Tool.show(dialog);

		// Empty array when the user cancelled or closed the dialog without choosing.
		return dialog.getSelections();
	}

	/**
	 * Create a dialog.
	 */
	public OpenDialog(Frame parent) {
		super(parent);

		setTitle(Catalog.getCatalog().getString("Open a report or bean"));
		getContentPane().setLayout(new BorderLayout());

	    beanpane = new BeanSelectionPane(null, true, true) {
			public boolean selectAction() {
				if(super.selectAction()) {
					// Replaces selections only when the base class accepted the choice; otherwise
					// the dialog stays open with the earlier value.
					selections = beanpane.getSelectedBeans();

					for(int i = 0; i < selections.length; i++) {
						// Prefixing lets the caller tell a bean name from a parameter sheet or
						// meta template name in the same array.
						selections[i] = Designer.BEAN_PREFIX + selections[i];
					}

					dispose();
				}

				// Returns true whether or not the base selection succeeded.
				return true;
			}

			public void cancelAction() {
				// Only the bean tab calls saveComment before closing on cancel.
				saveComment();
				dispose();
			}
		};
		parampane = new ParameterSelectionPane(null, true, true) {
			public boolean selectAction() {
				if(super.selectAction()) {
					selections = parampane.getSelectedParameterSheets();

					for(int i = 0; i < selections.length; i++) {
						selections[i] = Designer.PARAM_PREFIX + selections[i];
					}

					dispose();
				}

				return true;
			}

			public void cancelAction() {
				dispose();
			}
		};
	    metapane = new MetaReportSelectionPane(null, true, true) {
			public boolean selectAction() {
				if(super.selectAction()) {
					selections = metapane.getSelectedMetaReports();

					for(int i = 0; i < selections.length; i++) {
						selections[i] = Designer.META_PREFIX + selections[i];
					}

					dispose();
				}

				return true;
			}

			public void cancelAction() {
				dispose();
			}
		};

		// filepane is a field initializer, which runs before this constructor body, so it already
		// exists when added as the first tab.
		JTabbedPane pane = new JTabbedPane();
		pane.add(filepane, Catalog.getCatalog().getString("Report Template"));
		pane.add(beanpane, Catalog.getCatalog().getString("Report Bean"));
		// The parameter sheet tab appears only when the "Server" component is available; the other
		// three tabs are always added.
		if (Tool.isComponentAvailable("Server")) {
			pane.add(parampane, Catalog.getCatalog().getString("Parameter Sheet"));
		}
		pane.add(metapane, Catalog.getCatalog().getString("Meta Template"));

		getContentPane().add(pane, BorderLayout.CENTER);
	}

	/**
	 * Get the user selections.
	 */
	public Object[] getSelections() {
		return selections;
	}

	/**
	 * File selection panel.
	 */
	JFileChooser filepane = new JFileChooser() {
		{
			setMultiSelectionEnabled(true);

			addChoosableFileFilter(new ReportFileFilter(
				"srt", Catalog.getCatalog().getString("Style Report File")));

			String dir = DesignEnv.getProperty("work.directory", ".");
			setCurrentDirectory(new File(dir));
		}

		public void approveSelection() {
			// Extensions are forced only when the active filter is a ReportFileFilter; with any
			// other filter the chosen files are returned unchanged.
			ReportFileFilter filter = filepane.getFileFilter() instanceof ReportFileFilter ?
				(ReportFileFilter) filepane.getFileFilter() : null;
			selections = filepane.getSelectedFiles();

			if(filter != null) {
				for(int i = 0; i < selections.length; i++) {
					// Each File is replaced in place by the filter's forceExtension result.
					selections[i] = filter.forceExtension((File)selections[i]);
				}
			}

			dispose();
		}

		public void cancelSelection() {
			dispose();
		}
	};

	private BeanSelectionPane beanpane;
	private ParameterSelectionPane parampane;
	private MetaReportSelectionPane metapane;

	/**
	 * Starts as an empty array so getSelections does not return null when nothing was chosen.
	 */
	private Object[] selections = new Object[0];
}
