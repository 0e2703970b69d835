/*
 * Hosts a query's editor in a panel with a toolbar for save, options, preview, parameters and
 * close, optionally inside its own dialog. The editor component is chosen from configuration by
 * query type and created by reflection. It is then placed in the centre and given the shared
 * preview action. show wires the window-close event into the same close action as the Close
 * button, so unsaved changes are confirmed either way. Both save and a confirmed close report to
 * the registered action listener before the dialog is disposed.
 */
package fendato.report.design;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.builder.QueryOptionDialog;
import fendato.uql.builder.QueryProperty;
import fendato.uql.builder.XBuildPane;
import fendato.uql.util.Config;
import fendato.uql.util.gui.VariableDialog;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * QueryEditPane is the query edit dialog.
 */
class QueryEditPane extends JPanel {
	public static QueryEditPane show(Component comp, XQuery query,
									 XRepository repository, Object sess) {
		JDialog dialog = new JDialog(Common2D.findFrame(comp));
		QueryEditPane pane = new QueryEditPane();
		// The repository and session must be set before setQuery, which uses both while building
		// the editor.
		pane.setRepository(repository);
		pane.setSession(sess);
		pane.setQuery(query);
		pane.dialog = dialog;
		// The title dereferences the query's data source, so show needs a query whose data source
		// is set.
		dialog.setTitle(Catalog.getCatalog().getString("Edit Query") + ": " +
			query.getName() + " (" + query.getDataSource().getName() + ")");
		// The window is never closed directly; closing goes through closeListener, which can
		// cancel it, and passes it a null event.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				pane.closeListener.actionPerformed(null);
			}
		});

		dialog.getContentPane().setLayout(new BorderLayout(0, 0));
		dialog.getContentPane().add(pane, BorderLayout.CENTER);
		Tool.show(dialog);

		return pane;
	}

	public QueryEditPane() {
		setLayout(new BorderLayout(2, 2));
		toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		add(toolbar, BorderLayout.NORTH);
		toolbar.add(saveB);
		toolbar.add(optionB);
		toolbar.add(previewB);
		toolbar.add(parameterB);
		toolbar.add(closeB);
		// Save, options, preview and parameters are bound to their actions by createToolButton;
		// only the plain Close button is wired here.
		closeB.addActionListener(closeListener);
	}

	public void setSession(Object sess) {
		this.session = sess;
	}

	public Object getSession() {
		if(this.session == null) {
			// Falls back to the builder's session once and caches it for later calls.
			session = DesignRuntime.getRuntime().getBuilder().getSession();
		}

		return session;
	}

	public void setQuery(XQuery query) {
		String pname = Config.getQueryPane(query.getType());

		try {
			XDataSource ds = query.getDataSource();

			// A data source not yet registered by name in the repository is added before the
			// editor is built.
			if(ds != null && repository.getDataSource(ds.getName()) == null) {
				repository.updateDataSource(ds, null);
			}

			// The configured class needs a public no-argument constructor and must implement
			// QueryProperty; on any failure the error is only logged, and propPane stays null if
			// construction did not complete.
			propPane = (QueryProperty) Class.forName(pname).newInstance();
			propPane.setSession(getSession());
			propPane.setQuery(query);
			this.add(propPane, BorderLayout.CENTER);
			// let property pane to have larger default size
			this.setPreferredSize(new Dimension(800, 620));
			propPane.addPreviewListener(previewListener);

			// add the property pane's commands, keeping the close button last
			toolbar.remove(closeB);
			// Close is removed and re-added so it stays at the end, after the editor's own
			// commands.
			if (propPane.getCommandPane() != null) {
				toolbar.add(propPane.getCommandPane());
			}

			toolbar.add(closeB);
		}
		catch(Exception e) {
			ReportLog.print(e, ReportLog.ERROR);
		}
	}

	public XQuery getQuery() {
		return propPane.getQuery();
	}

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	public XRepository getRepository() {
		return repository;
	}

	public void setRepository(XRepository repository) {
		this.repository = repository;
	}

	AbstractAction optionListener = new AbstractAction("Options") {
		{
			putValue(SMALL_ICON, "images/property.gif");
		}

		public void actionPerformed(ActionEvent e) {
			if(propPane == null) {
				return;
			}

			XQuery query = propPane.getQuery();
			QueryOptionDialog pane =
				new QueryOptionDialog(QueryEditPane.this, query);
			Tool.show(pane);

			// On OK, the same query object is handed back to the editor and marked changed, so a
			// later close asks to save.
			if(pane.isOK()) {
				propPane.setQuery(query);
				propPane.valueChanged();
			}
		}
	};

	AbstractAction previewListener = new AbstractAction("Preview") {
		{
			putValue(SMALL_ICON, "images/preview.gif");
		}

		public void actionPerformed(ActionEvent e) {
			if(propPane != null) {
				propPane.preview();
			}
		}
	};

	AbstractAction saveListener = new AbstractAction("Save and Close") {
		{
			putValue(SMALL_ICON, "/fendato/report/design/images/saveX.gif");
		}

		public void actionPerformed(ActionEvent e) {
			// The listener receives the save event and does the saving; the dialog then closes
			// regardless.
			if(listener != null) {
				listener.actionPerformed(e);
			}

			if(dialog != null) {
				dialog.dispose();
			}
		}
	};

	AbstractAction closeListener = new AbstractAction("Close") {
		public void actionPerformed(ActionEvent e) {
			// Does nothing when the pane was not shown through show, since then no dialog exists.
			if(dialog != null) {
				if(propPane != null && propPane.isValueChanged()) {
					int result = GuiTool.showConfirmDialog(dialog,
						Catalog.getCatalog().getString("common.saveUnsavedChanges"), //$NON-NLS-1$
						Catalog.getCatalog().getString("Close"), //$NON-NLS-1$
						JOptionPane.YES_NO_CANCEL_OPTION);
					
					switch(result) {
					// Yes notifies the listener and falls through to No's break, so both end in
					// dispose; Cancel or dismissing the prompt returns and keeps the dialog open.
					case JOptionPane.YES_OPTION:
						if(listener != null) {
							listener.actionPerformed(e);
						}
					case JOptionPane.NO_OPTION:
						break;
					default:
						return;
					}
				}

				dialog.dispose();
			}
		}
	};

	AbstractAction parameterListener = new AbstractAction("Parameters") {
		{
			putValue(SMALL_ICON, "images/parameter.gif");
		}

		public void actionPerformed(ActionEvent e) {
			VariableDialog pane = new VariableDialog(repository, propPane,
				DesignRuntime.getRuntime().getBuilder().getSession());
			Tool.show(pane);
		}
	};


	private JToolBar toolbar = new JToolBar();
	/**
	 * Notified on save and on a confirmed close; it may receive a null event when the window
	 * itself is closed.
	 */
	private ActionListener listener;
	private QueryProperty propPane;
	private XRepository repository;
	private JDialog dialog;
	private JButton optionB =
		XBuildPane.createToolButton(optionListener);
	private JButton previewB =
		XBuildPane.createToolButton(previewListener);
	private JButton saveB =
		XBuildPane.createToolButton(saveListener);
	private JButton closeB =
		new JButton(Catalog.getCatalog().getString("Close"));
	private JButton parameterB =
		XBuildPane.createToolButton(parameterListener);
	private Object session;
}
