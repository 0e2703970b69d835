/*
 * Lists a report's data views in a dialog, lets the user add, delete, edit and rename them, and
 * commits the result back to the report when the dialog closes. The static show method waits for
 * the runtime's session manager and wraps it, with the builder, in a filter context whose
 * getReport returns the given report. It then opens the dialog, whose constructor fills the list
 * from the report. The New, Delete, Edit and Properties handlers change only the list model and
 * the recorded rename events. Closing, by the Close button or by the window, runs update, which
 * replaces the report's data views with the list contents and replays the renames on report
 * elements before the listener is notified.
 */
package fendato.report.design.dataview;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.design.DesignFilterContext;
import fendato.report.design.DesignView;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.DesignSession;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.Groupable;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.uql.builder.XBuildView;
import fendato.util.Catalog;
import fendato.util.RenameEvent;
import fendato.util.RenameListener;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * DataViewListDialog, a dialog  that lists a report named data views.
 */
public class DataViewListDialog extends JDialog
{
	/**
	 * Show this dialog.
	 * @param frame the specified parent frame.
	 * @param view the specified DesignView.
	 * @param rt the specified DesignRuntime.
	 * @param report report source.
	 * @param listener action listener for event.
	 */
	public static void show(Frame frame, DesignView view,
		DesignRuntime rt, ReportSheet report, ActionListener listener) {
		// wait until the session manager is available
		while((DesignSession) rt.getSessionManager() == null) {
			// Polls every 50 ms with no time limit; any exception, including an interrupt, is
			// swallowed and polling goes on until getSessionManager returns non-null.
			try {
				Thread.sleep(50L);
			}
			catch(Exception e) {
			}
		}
		// used by NewDataViewDialog and CustomDataViewDialog to add new
		// data view, so getReport() is overridden and rt.getBuilder()
		// is passed in.
		class DataViewDesignFilterContext extends DesignFilterContext {
			private ReportSheet report;
			DataViewDesignFilterContext(DesignSession rs, XBuildView builder,
					ReportSheet report, DesignView view) {
				// The base constructor gets null as its third argument; the report is kept in this
				// subclass instead and returned by getReport.
				super(rs, builder, null, view);
				this.report = report;
			}
			public ReportSheet getReport()	{
				return report;
			}
		}

		// The session manager is read again here; the loop above ensured it was non-null when the
		// loop ended.
		Tool.show(new DataViewListDialog(frame,
			new DataViewDesignFilterContext((DesignSession) rt.getSessionManager(), rt.getBuilder(),
			report, view), report, listener));
	}

	/**
	 * Constructor.
	 */
	private DataViewListDialog(Frame frame, DesignFilterContext context, ReportSheet report,
			ActionListener listener)
	{
		// Catalog.getCatalog() is called directly because the catalog field is only initialized
		// after the superclass constructor returns.
		super(frame, Catalog.getCatalog().getString("Data View List"));

		// Instance field initializers, including catalog and the action listener fields, have run
		// by this point, so the listeners can be attached to buttons below.
		this.context = context;
		this.report = report;
		this.listener = listener;

		JPanel ccontent = new JPanel();

		this.setContentPane(ccontent);
		ccontent.setLayout(new BorderLayout(0, 4));
		ccontent.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		final JPanel selectPanel = new JPanel();
		ccontent.add(selectPanel, BorderLayout.CENTER);
		selectPanel.setLayout(new BorderLayout(4, 0));

		// Select panel
		final JPanel listPanel = new JPanel();
		selectPanel.add(listPanel, BorderLayout.WEST);
		listPanel.setLayout(new BorderLayout());
		listPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), catalog.getString("DataView List")));

		// Every handler casts getModel() to DefaultListModel holding DataView objects, so the
		// model type and its element type must stay as they are.
		dataViewList = new JList<>(new DefaultListModel());
		JScrollPane jscrollpane = new JScrollPane(dataViewList);

		listPanel.add(jscrollpane, BorderLayout.CENTER);
		jscrollpane.setPreferredSize(new Dimension(160, 320));
		dataViewList.setCellRenderer(new DataViewListCellRenderer());
		// Each selection change rewrites the Detail pane with the selected view's name, source key
		// and description.
		dataViewList.addListSelectionListener(new DataViewListSelectionListener());

		//option panel
		JPanel optionPanel = new JPanel();
		selectPanel.add(optionPanel, BorderLayout.CENTER);
		optionPanel.setLayout(new BorderLayout(0, 8));

		//Edit panel
		JPanel editPanel = new JPanel();
		optionPanel.add(editPanel, BorderLayout.NORTH);
		editPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
			catalog.getString("Edit")));
		editPanel.setLayout(new FlowLayout());

		//New button
		newButton = new JButton(catalog.getString("New"));
		newButton.setMnemonic('N');
		editPanel.add(newButton);
		newButton.addActionListener(addActionListener);

		//Delete button
		deleteButton = new JButton(catalog.getString("Delete"));
		deleteButton.setMnemonic('D');
		editPanel.add(deleteButton);
		deleteButton.addActionListener(deleteActionListener);
		// The delete listener is also bound to the list itself, so deleting from the list goes
		// through the same confirmation as the Delete button.
		Common2D.setDeleteListener(dataViewList, deleteActionListener);

		//Edit button
		editButton = new JButton(catalog.getString("Edit"));
		editButton.setMnemonic('E');
		editPanel.add(editButton);
		editButton.addActionListener(editActionListener);

		//Properties button
		propertiesButton = new JButton(catalog.getString("Properties"));
		propertiesButton.setMnemonic('P');
		editPanel.add(propertiesButton);
		propertiesButton.addActionListener(propertiesActionListener);

		//Close button
		JButton closeButton = new JButton(catalog.getString("Close"));
		closeButton.setMnemonic('C');
		editPanel.add(closeButton);
		closeButton.addActionListener(closeActionListener);

		// detail panel
		JPanel detailPanel = new JPanel();
		optionPanel.add(detailPanel, BorderLayout.CENTER);
		detailPanel.setLayout(new BorderLayout());
		detailPanel.setPreferredSize(new Dimension(400, 250));
		detailPanel.setBorder(BorderFactory.createTitledBorder(
			catalog.getString("Detail")));

		//dataViewInfoDescription
		descriptionTextPane = new JTextPane();
		descriptionTextPane.setContentType("text/html");
		descriptionTextPane.setEditable(false);
		detailPanel.add(new JScrollPane(descriptionTextPane), BorderLayout.CENTER);

		// The window's close box is routed to updateAndExit instead of just hiding, so it commits
		// the list to the report exactly like the Close button.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				updateAndExit();
			}
		});

		// Runs last because populate selects the first item, which fires the selection listener
		// and toggles the buttons; both need the components built above.
		populate();
	}

	/**
	 * Update the source and exit.
	 */
	private void updateAndExit()
	{
		// Commit first, so the listener, once notified, sees the report already holding the edited
		// data views and renamed references.
		update();
		if(listener != null) {
			// The event carries id 0 and an empty command; it only signals that the dialog has
			// closed.
			listener.actionPerformed(new ActionEvent(this, 0, ""));
		}

		setVisible(false);
		dispose();
	}

	/**
	 * Populate the list with data.
	 */
	public void populate() {
		// Each report data view is added as the result of its clone(), and the list's objects are
		// what update later writes back to the report.
		DefaultListModel model = (DefaultListModel) dataViewList.getModel();

		for(int i = 0; i < report.getDataViewCount(); i++) {
			model.addElement(report.getDataView(i).clone());
		}

		// Selecting index 0 fires the selection listener, which fills the Detail pane; an empty
		// report leaves the pane blank and only New enabled.
		if(model.getSize() > 0) {
			dataViewList.setSelectedIndex(0);
		}

		checkControlButtonEnabled();
	}

	/**
	 * Replaces the report's data views wholesale with the list contents in list order, then for
	 * each recorded rename event walks every report element and rewrites the matching names in its
	 * DataViewAttr.
	 */
	public void update() {
		// remove all data view
		report.removeAllDataViews();

		DefaultListModel model = (DefaultListModel) dataViewList.getModel();
		DataView view = null;

		for(int i = 0; i < model.size(); i++) {
			view = (DataView) model.get(i);
			report.addDataView(view);
		}

		//update dataView attributes which reference the old name if changed
		for(int i = 0; i < renameEvents.size(); i++) {
			// Events are replayed in the order they were recorded, so chained renames resolve:
			// renaming A to B then B to C first turns references to A into B, then the second
			// event turns those into C.
			RenameEvent event = (RenameEvent)renameEvents.get(i);
			// A new enumeration is taken for each event because the inner loop consumes it.
			Enumeration enm = ElementIterator.elements(report);

			while(enm.hasMoreElements()) {
				ReportElement obj = (ReportElement) enm.nextElement();

				// Only Groupable elements carry a DataViewAttr; all other elements are skipped.
				if(obj instanceof Groupable) {
					DataViewAttr viewAttr = ((Groupable)obj).getDataViewAttr();

					if(viewAttr == null) {
						continue;
					}

					// Type DataView renames the view itself; any other type must start with the
					// element's current view name and a colon, and its suffix picks the sub-view
					// name to check, for example sales:ColumnView compares the column view name of
					// elements bound to sales.
					if(event.getType().equals("DataView")) {
						if(viewAttr.getDataViewName().equals(event.getOldName())) {
							viewAttr.setDataViewName(event.getNewName());
							((Groupable)obj).setDataViewAttr(viewAttr);
						}
					}
					else if(event.getType().startsWith(viewAttr.getDataViewName() + ":")) {
						if(event.getType().endsWith("ConditionView")) {
							// Every condition view slot holding the old name is renamed, not just
							// the first.
							for(int ind = 0; ind < viewAttr.getConditionViewNameCount(); ind++) {
								if(viewAttr.getConditionViewName(ind).equals(event.getOldName())) {
									viewAttr.setConditionViewName(ind, event.getNewName());
								}
							}
						}
						else if(event.getType().endsWith("ColumnView")) {
							if(viewAttr.getColumnViewName().equals(event.getOldName())) {
								viewAttr.setColumnViewName(event.getNewName());
							}
						}
						else if(event.getType().endsWith("SummaryView")) {
							if(viewAttr.getColumnViewSummaryName().equals(event.getOldName())) {
								viewAttr.setColumnViewSummaryName(event.getNewName());
							}
						}
						else if(event.getType().endsWith("AggregateFieldsView")) {
							if(viewAttr.getColumnViewAggregateName().equals(event.getOldName())) {
								viewAttr.setColumnViewAggregateName(event.getNewName());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Check whether the enable of all control buttons need be changed.
	 */
	private void checkControlButtonEnabled() {
		//Check new button enabled
		newButton.setEnabled(true);

		//Check delete , edit and properties button enabled
		deleteButton.setEnabled(false);
		// New stays enabled; the other three are reset to disabled and re-enabled only when the
		// list has a selection, so calling this after any list change keeps them in step.
		editButton.setEnabled(false);
		propertiesButton.setEnabled(false);

		// only enable if there is a selected data view
		if(dataViewList.getSelectedIndex() >= 0) {
			deleteButton.setEnabled(true);
			editButton.setEnabled(true);
			propertiesButton.setEnabled(true);
		}
	}

	/****************************** Listeners ******************************/

	class DataViewListSelectionListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e) {
			Object obj = dataViewList.getSelectedValue();

			// A cleared selection returns early and leaves the previous text in the pane, which is
			// why the delete handler clears the pane itself when the list empties.
			if(obj == null) {
				return;
			}

			DataView view = (DataView) obj;

			StringBuffer buf = new StringBuffer();

			// The same HTML summary is built by the Properties handler; a change to the layout
			// here should be made there too.
			buf.append("<html><body>");

			buf.append("<b>" + catalog.getString("Name") + ":</b>");
			buf.append(view.getName());
			buf.append("<br>");
			buf.append("<b>" + catalog.getString("Source") + ":</b>");
			buf.append(view.getSourceAttr().getUniqueKey());
			buf.append("<br>");
			buf.append("<b>" + catalog.getString("Description") +  ":</b>");
			buf.append(view.getDescription());

			buf.append("</body></html>");

			descriptionTextPane.setText(buf.toString());
		}
	}

	class DataViewListCellRenderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean hasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);

			// Shows a DataView by its name; any other value keeps the default text from the
			// superclass call.
			if(value instanceof DataView) {
				setText(((DataView) value).getName());
			}

			return this;
		}
	}

	ActionListener addActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			DefaultListModel model = (DefaultListModel) dataViewList.getModel();
			// The current list contents are passed as an array to the new data view dialog; only
			// on OK is the returned view appended and selected as the last item.
			DataView[] views = new DataView[model.size()];

			for(int i = 0; i < model.size(); i++) {
				views[i] = (DataView) model.getElementAt(i);
			}

			NewDataViewDialog dialog = NewDataViewDialog.showNewDataViewDialog(DataViewListDialog.this, context, views);

			if(dialog.getReturnVal() == JOptionPane.OK_OPTION) {
				model.addElement(dialog.getDataView());
				dataViewList.setSelectedIndex(model.getSize() - 1);

				checkControlButtonEnabled();
			}
		}
	};

	ActionListener deleteActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int index = dataViewList.getSelectedIndex();

			if(index < 0) {
				return;
			}

			DefaultListModel model = (DefaultListModel) dataViewList.getModel();
			DataView view = (DataView) model.get(index);

			// Only an explicit Yes goes on to delete; any other answer, including closing the
			// prompt, cancels.
			if(GuiTool.showConfirmDialog(DataViewListDialog.this, catalog.getString(
				"designer.dateview.sureDeleteDateview", view.getName()), catalog.getString("Delete"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				return;
			}

			// removeElement removes the first list element equal to the view read at the selected
			// index.
			model.removeElement(view);

			// Keeps the selection at the same position when possible, else moves it to the new
			// last item: with three views and index 2 deleted, the size becomes 2, so index 1 is
			// selected; removing the only view clears the Detail pane instead.
			if(model.size() > 0) {
				if(model.size() > index) {
					dataViewList.setSelectedIndex(index);
				}
				else {
					dataViewList.setSelectedIndex(Math.max(index - 1, 0));
				}
			}
			else {
				descriptionTextPane.setText("");
			}

			checkControlButtonEnabled();
		}
	};

	ActionListener editActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int index = dataViewList.getSelectedIndex();

			if(index < 0) {
				return;
			}

			DefaultListModel model = (DefaultListModel) dataViewList.getModel();
			DataView view = (DataView) model.get(index);

			SourceAttr sourceAttr = view.getSourceAttr();

			// A view with no source, or a blank one, cannot be edited; the user is warned and no
			// dialog opens.
			if(sourceAttr == null || sourceAttr.isBlank()) {
				GuiTool.showMessageDialog(DataViewListDialog.this, catalog.getString(
					"designer.dataview.needSelectSource"), "Edit", JOptionPane.WARNING_MESSAGE);
				return;
			}

			CustomDataViewDialog dialog = new CustomDataViewDialog(DataViewListDialog.this, view, context);

			// populate with current property
			dialog.populate();
			// Renames made inside the custom dialog are recorded through the same listener, so
			// update later rewrites element references to them.
			dialog.addRenameListener(renameListener);

			Tool.show(dialog);
		}
	};

	private ActionListener propertiesActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int index = dataViewList.getSelectedIndex();

			if(index < 0) {
				return;
			}

			DefaultListModel model = (DefaultListModel) dataViewList.getModel();
			DataView[] views = new DataView[model.size()];

			for(int i = 0; i < model.size(); i++) {
				views[i] = (DataView) model.getElementAt(i);
			}

			DataView view = (DataView) model.get(index);

			// prompt returns the name at index 0 and the description at index 1; on cancel both
			// are the values passed in, so the view keeps them.
			String[] info = DataViewProperty.prompt(DataViewListDialog.this,
				view.getName(), view.getDescription(), views);

			view.setDescription(info[1]);

			//the name of the main data view can not be edited
			if(!view.getName().equals("results[0]")) {
				// The event is built before setName, taking the old name from the view, so update
				// can retarget elements still bound to that old name.
				renameListener.valueChanged(new RenameEvent(this, view.getName(), info[0],
					"DataView"));
				view.setName(info[0]);
				// Repainting makes the renderer show the new name, since the model itself is not
				// told of the change.
				dataViewList.repaint();
			}

			checkControlButtonEnabled();

			// Refreshes the Detail pane directly because changing name and description does not
			// fire the selection listener.
			StringBuffer buf = new StringBuffer();

			buf.append("<html><body>");

			buf.append("<b>" + catalog.getString("Name") + ":</b>");
			buf.append(view.getName());
			buf.append("<br>");
			buf.append("<b>" + catalog.getString("Source") + ":</b>");
			buf.append(view.getSourceAttr().getUniqueKey());
			buf.append("<br>");
			buf.append("<b>" + catalog.getString("Description") + ":</b>");
			buf.append(view.getDescription());

			buf.append("</body></html>");

			descriptionTextPane.setText(buf.toString());
		}
	};

	private ActionListener closeActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			updateAndExit();
		}
	};

	private RenameListener renameListener = new RenameListener() {
		public void valueChanged(RenameEvent event) {
			// Events are only collected here; the report is untouched until update replays them.
			renameEvents.add(event);
		}
	};

	/****************************** Member Fields ******************************/

	/**
	 * Catalog and context.
	 */
	private Catalog catalog = Catalog.getCatalog();
	/**
	 * Passed unchanged to the new and custom data view dialogs.
	 */
	private DesignFilterContext context;

	/**
	 * List of report data views.
	 */
	private JList dataViewList;

	/**
	 * The description text pane that give the detail information.
	 */
	private JTextPane descriptionTextPane;

	/**
	 * The ActionListener that is notified of edits.
	 */
	private ActionListener listener;

	/**
	 * The report.
	 */
	private ReportSheet report;

	/**
	 * New button.
	 */
	private JButton newButton;

	/**
	 * Delete button.
	 */
	private JButton deleteButton;

	/**
	 * Edit button.
	 */
	private JButton editButton;

	/**
	 * Properties button.
	 */
	private JButton propertiesButton;

	/**
	 * the rename events that have been fired while editing.
	 */
	private Vector renameEvents = new Vector();
}
