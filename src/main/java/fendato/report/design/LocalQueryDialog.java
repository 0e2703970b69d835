/*
 * Lists a report's query names and lets the user edit, create or delete those queries. The list
 * model is filled once from the report. Editing goes through the static editQuery, which opens a
 * QueryEditPane and stores its result under the same name. Creating goes through newQuery, which
 * prompts for a query, may run a wizard class found by query type, stores the result and notifies
 * a listener. This dialog's listener appends the new name, selects it and opens it for editing.
 * Edit and Delete are enabled only while an entry is selected.
 */
package fendato.report.design;

import fendato.report.ReportSheet;
import fendato.report.ReportLog;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.builder.QueryDialog;
import fendato.uql.builder.QueryWizard;
import fendato.uql.builder.XBuildView;
import fendato.uql.util.Config;
import fendato.uql.util.DerivedQuery;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * LocalQueryDialog defines local query for a ReportSheet.
 */
public class LocalQueryDialog extends JDialog {
	/**
	 * Create a new LocalQueryDialog.
	 */
	public LocalQueryDialog(Component parent, ReportSheet report) {
		// The single-frame JDialog constructor makes this dialog modeless.
		super(Common2D.findFrame(parent));

		this.report = report;

		setTitle(Catalog.getString("Local Query"));
		getContentPane().setLayout(new BorderLayout(0,0));
		JPanel main = new JPanel();
		main.setLayout(new BorderLayout(5,5));
		main.setBorder(new TitledBorder(Catalog.getString("Local Query")));
		getContentPane().add(main, BorderLayout.CENTER);

		// A one-time copy of the names. Later changes reach the list only through this dialog's
		// new and delete listeners.
		Enumeration it = report.getQueryNames();
		while(it.hasMoreElements()) listMD.addElement(it.nextElement());

		JPanel listpanel = new JPanel();
		listpanel.setLayout(new BorderLayout(0,0));
		list = new JList(listMD);
		JScrollPane pane = new JScrollPane(list);
		pane.setPreferredSize(new Dimension(180, 100));
		listpanel.add(pane, BorderLayout.CENTER);
		list.addListSelectionListener(listListener);
		main.add(listpanel, BorderLayout.CENTER);

		JPanel discription = new JPanel();
		discription.setLayout(new BorderLayout(5,5));
		main.add(discription, BorderLayout.SOUTH);

		JPanel buttonFrame = new JPanel();
		buttonFrame.setLayout(new VFlowLayout(16, 10, 15));

		buttonFrame.add(editB);
		buttonFrame.add(newB);
		buttonFrame.add(deleteB);
		buttonFrame.add(closeB);
		// Edit, New and Close take Delete's preferred size so the button column has one width.
		editB.setPreferredSize(deleteB.getPreferredSize());
		newB.setPreferredSize(deleteB.getPreferredSize());
		closeB.setPreferredSize(deleteB.getPreferredSize());

		main.add(buttonFrame, BorderLayout.EAST);

		editB.addActionListener(editListener);
		newB.addActionListener(newListener);
		deleteB.addActionListener(deleteListener);
		closeB.addActionListener(closeListener);

		// Nothing is selected yet, so Edit and Delete start disabled.
		setEnabled();
	}

	private void setEnabled() {
		boolean b = list.getSelectedValue() != null;
		editB.setEnabled(b);
		deleteB.setEnabled(b);
	}

	/**
	 * Edit definition of a local query.
	 * @param report target report for the local query.
	 */
	public static boolean editQuery(Component parent,
			ReportSheet report, String qname) {
		// Returns false when the report has no query of that name. True means the editor was
		// opened, not that anything was saved.
		XQuery query = report.getQuery(qname);

		if(query != null) {
			XBuildView qB = DesignRuntime.getRuntime().getBuilder();
			final QueryEditPane pane = QueryEditPane.show(parent, query,
												 qB.getRepository(), null);
			// Each action from the pane replaces the report's query under the original name with
			// the pane's current query.
			pane.setActionListener(e -> report.setQuery(qname, pane.getQuery()));
			return true;
		}

		return false;
	}

	/**
	 * Create a new local query.
	 * @param report target report for the local query.
	 */
	public static void newQuery(Component parent,
			final ReportSheet report, final ActionListener listener) {
		XBuildView qB = DesignRuntime.getRuntime().getBuilder();
		XRepository repo = qB.getRepository();
		String[] sources = null;

		// If the data source names cannot be read, the error is logged and nothing is prompted,
		// stored or reported to the listener.
		try {
			sources = repo.getDataSourceNames();
		}
		catch(Exception exc) {
			ReportLog.print(exc);
			return;
		}

		final XQuery query = QueryDialog.prompt(Common2D.findFrame(parent),
			sources, repo, null, null);

		// A null result from the prompt ends the call with nothing stored.
		if(query != null) {
			final QueryWizard win;
			// The event carries the report as its source, id 0 and the new query's name as its
			// command. This dialog's listener uses that command as the list entry.
			final ActionEvent addE =
				new ActionEvent(report, 0, query.getName());
			String cls = null;

			// Derived queries always use a fixed XML wizard class. Other queries look up a wizard
			// class by query type, and a null lookup means no wizard.
			if(query instanceof DerivedQuery) {
				cls = "fendato.uql.xml.gui.XMLQueryWizard";
			}
			else {
				cls = Config.getQueryWizard(query.getType());
			}

			if(cls != null) {
				try {
					// The class is created by reflection, so it needs an accessible no-argument
					// constructor. Any failure here is logged, and the query is then not stored.
					win = (QueryWizard) Class.forName(cls).newInstance();
					win.setSession(qB.getSession());
					win.setQuery(query);
					win.show(Common2D.findFrame(parent), new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The query is stored only when the wizard fires its callback. It goes
							// under the name from the prompt with the wizard's query as content.
							report.setQuery(query.getName(), win.getQuery());
							if(listener != null) {
								listener.actionPerformed(addE);
							}
						}
					});
				}
				catch(Exception ex) {
					ReportLog.print(ex);
				}
			}
			else {
				// Without a wizard, the prompted query is stored as is and the listener is told at
				// once.
				report.setQuery(query.getName(), query);

				if(listener != null) {
					listener.actionPerformed(addE);
				}
			}
		}
	}

	ActionListener editListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String selectedValue = (String) list.getSelectedValue();
			editQuery(LocalQueryDialog.this, report, selectedValue);
		}
	};

	ActionListener newListener = new ActionListener() {
		public void actionPerformed (ActionEvent e) {
			newQuery(LocalQueryDialog.this, report, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The name is appended and selected by index. For example, with three entries
					// the new one lands at index 2 after the append. Selecting it enables Edit
					// through listListener, and the edit listener then opens it. Its event
					// argument is unused, so null is passed.
					listMD.addElement(e.getActionCommand());
					list.setSelectedIndex(listMD.size() -1);
					editListener.actionPerformed(null);
				}
			});
		}
	};

	ActionListener deleteListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Normally non-null, because Delete is disabled without a selection, but the check
			// keeps a stray event harmless.
			String selectedValue = (String) list.getSelectedValue();
			if(selectedValue != null) {
				if(JOptionPane.showConfirmDialog(LocalQueryDialog.this,
						Catalog.getString("Delete Query") + ": " + selectedValue + "?",
						Catalog.getString("Delete Query"), JOptionPane.YES_NO_OPTION)
							!= JOptionPane.YES_OPTION) {
					return;
				}

				// The list entry is removed only after removeQuery succeeds, so a failure leaves
				// the list matching the report.
				try {
					report.removeQuery(selectedValue);
					listMD.removeElement(selectedValue);
				}
				catch(Exception exc) {
					ReportLog.print(exc);
				}
			}
		}
	};

	ActionListener closeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			LocalQueryDialog.this.dispose();
		}
	};

	/**
	 * Every selection change re-evaluates which buttons are enabled.
	 */
	ListSelectionListener listListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			setEnabled();
		}
	};

	JButton editB = new JButton(Catalog.getString("Edit")),
			newB = new JButton(Catalog.getString("New")),
			deleteB = new JButton(Catalog.getString("Delete")),
			closeB = new JButton(Catalog.getString("Close"));
	JList list;
	DefaultListModel listMD = new DefaultListModel();
	ReportSheet report;
}
