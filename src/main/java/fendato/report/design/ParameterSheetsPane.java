/*
 * Edits a working copy of a report's parameter-sheet flow and its prompting choice, and writes
 * both back to the report only when save is called. The constructor loads the prompt flag into the
 * two radio buttons and takes a clone of the report's flow, or an empty flow if there is none. It
 * syncs that flow, warns about the names sync returns, then lists every sheet name except the
 * start and end markers. The edit button passes the working flow to a dialog whose action event
 * replaces the flow and refills the list. The open button asks the designer to open the selected
 * sheet, and save runs verify before it writes anything.
 */
package fendato.report.design;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.parameter.ParameterSheetFlow;
import fendato.report.parameter.ParameterSheetInfo;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A ParameterSheetsPane is the pane used to edit the ParameterSheetFlow
 * in parameter sheet design.
 */

public class ParameterSheetsPane extends JPanel {
	/**
	 * Constructor.
	 */
	public ParameterSheetsPane(ReportSheet report) {
		this.report = report;
		prompt = report.isParameterPrompting();
		defaultB.setSelected(prompt);
		sheetsB.setSelected(!prompt);

		// The sheet controls are usable only when prompting is off, that is, when the sheets radio
		// is the selected one.
		setParameterSheetsEnabled(!prompt);
		flow = report.getParameterSheetFlow();
		// The pane keeps a clone of the report's flow rather than the report's own object, so
		// edits reach the report only through save.
		flow = (flow == null) ? new ParameterSheetFlow() : 
			(ParameterSheetFlow) flow.clone();
		// sync returns the names it reports as gone, and those names make up the warning below.
		String[] deleted = flow.sync();

		paraLM.removeAllElements();

		for(Enumeration k = flow.getInfos(); k.hasMoreElements(); ) {
			String name = ((ParameterSheetInfo) k.nextElement()).getName();

			// The start and end marker entries stay in the flow but are never shown, so the list
			// holds only real sheet names.
			if(!name.equals("PARAMETER_SHEET_START_POINT") &&
			   !name.equals("PARAMETER_SHEET_END_POINT"))
			{
				paraLM.addElement(name);
			}
		}

		if(deleted.length != 0) {
			StringBuffer buffer = new StringBuffer();

			for(int i = 0; i < deleted.length; i++) {
				buffer.append(deleted[i] + ", ");
			}

			String noexists = buffer.toString();

			// Each name was given a trailing comma and space, and the last two characters are cut
			// here, so names a and b show as "a, b".
			GuiTool.showMessageDialog(this,
				catalog.getString("designer.parameter.notExist", noexists.substring(0, noexists.length() - 2)), 
				catalog.getString("Warning"),
				JOptionPane.WARNING_MESSAGE);
		}

		setLayout(new BorderLayout(5, 5));
		
		ButtonGroup group = new ButtonGroup();
		group.add(defaultB);
		group.add(sheetsB);
		JPanel p0 = new JPanel(new BorderLayout());
		p0.add(defaultB, BorderLayout.NORTH);
		p0.add(sheetsB, BorderLayout.CENTER);

		JPanel buttonPanel = new CommandPanel(true);
		buttonPanel.add(editB);
		buttonPanel.add(openB);

		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(new JScrollPane(paraL), BorderLayout.CENTER);
		p1.add(buttonPanel, BorderLayout.EAST);

		add(p0, BorderLayout.NORTH);
		add(p1, BorderLayout.CENTER);
		
		// Listeners are attached only after the radio states were set, so the initial selection
		// does not fire radioListener or mark the pane changed.
		defaultB.addItemListener(radioListener);
		sheetsB.addItemListener(radioListener);
		editB.addActionListener(editListener);
		openB.addActionListener(openListener);
		paraL.addListSelectionListener(listListener);
		paraL.setModel(paraLM);
		paraL.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Help IDs are registered only when the designer has a context-sensitive help listener.
		if(Designer.getCSHelpListener() != null) {
			CSH.setHelpIDString(defaultB,
				"popup.param.default");
			CSH.setHelpIDString(sheetsB,
				"popup.param.sheets");
		}
	}

	/**
	 * Check if current pane is changed.
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Set the current pane to be changed.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Test if the parameter sheets are defined.
	 */
	public boolean isDefined() {
		// This is true only in sheets mode with at least one listed sheet; marker entries never
		// count because they are never added to the list.
		return paraLM.size() > 0 && sheetsB.isSelected();
	}

	/**
	 * Verify the parameter subreports.
	 */
	public boolean verify() {
		// This fails only in sheets mode with a null or empty flow; default prompting accepts any
		// flow.
		if(!defaultB.isSelected() && (flow == null || flow.isEmpty())) {
			GuiTool.showMessageDialog(this,
				catalog.getString("designer.parametersheet.nosheet"), 
				catalog.getString("ERROR"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Save the parameter sheets design.
	 */
	public boolean save() {
		if(!verify()) {
			return false;
		}

		// A successful save always marks the pane changed, even when nothing was edited.
		changed = true;

		// commit edition on flow
		if(flow != null && flow.isEmpty()) {
			// An empty flow is stored as null, so the report ends up with no flow rather than an
			// empty one.
			report.setParameterSheetFlow(null);
		} else {
			report.setParameterSheetFlow(flow);
		}

		prompt = defaultB.isSelected();
		report.setParameterPrompting(prompt);
		
		return true;
	}

	/**
	 * Switches the whole sheet section on or off, then recomputes the open button, because that
	 * button also depends on the selection.
	 */
	private void setParameterSheetsEnabled(boolean enabled) {
		editB.setEnabled(enabled);
		openB.setEnabled(enabled);
		paraL.setEnabled(enabled);

		setEnabled();
	}

	private void setEnabled() {
		// editB's enabled state serves as the section flag, so Open needs both a selected name and
		// an active section.
		openB.setEnabled(paraL.getSelectedValue() != null && editB.isEnabled());
	}

	ItemListener radioListener = new ItemListener() {
		public void itemStateChanged(ItemEvent event) {
			// A radio switch fires for both the deselected and the selected button, and each time
			// the section follows sheetsB and the pane is marked changed.
			setParameterSheetsEnabled(sheetsB.isSelected());

			changed = true;
		}
	};

	/** Action handle for edit button. */
	ActionListener editListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// The dialog receives the working flow, and any result comes back through
			// parameterListener, whose event source is taken as the new flow.
			ParameterFlowDialog fpp = new ParameterFlowDialog(Common2D.findFrame(
				ParameterSheetsPane.this), flow, report);

			fpp.addActionListener(parameterListener);
			fpp.pack();
			Tool.show(fpp);
			fpp.dispose();
		}
	};

	/** Action handle for open button. */
	ActionListener openListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			Designer d = Designer.getDesigner();
			Object[] objs = paraL.getSelectedValues();

			// Each selected name is opened with the designer's parameter prefix; a failure is
			// logged and the remaining names are still tried.
			for(int i = 0; i < objs.length; i++) {
				try {
					d.open(Designer.PARAM_PREFIX + objs[i]);
				}
				catch(Exception ex) {
					ReportLog.print(ex, ReportLog.ERROR);
				}
			}
		}
	};

	ActionListener parameterListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// The event source replaces the working flow, and the list is rebuilt with the same
			// marker filter the constructor uses.
			flow = (ParameterSheetFlow) event.getSource();
			paraLM.removeAllElements();

			for(Enumeration k = flow.getInfos(); k.hasMoreElements(); ) {
				ParameterSheetInfo info = (ParameterSheetInfo)k.nextElement();

				if(!info.getName().equals("PARAMETER_SHEET_START_POINT") &&
				   !info.getName().equals("PARAMETER_SHEET_END_POINT"))
				{
					paraLM.addElement(info.getName());
				}
			}
		}
	};

	ListSelectionListener listListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent event) {
			setEnabled();
		}
	};

	/**
	 * Field initializers run in textual order before the constructor body, and catalog is declared
	 * first because the button labels below read from it.
	 */
	private Catalog catalog = Catalog.getCatalog();

	private JList paraL = new JList();
	private DefaultListModel paraLM = new DefaultListModel();
	private JButton editB = new JButton(catalog.getString("Edit"));
	private JButton openB = new JButton(catalog.getString("Open"));
	private JRadioButton defaultB = new JRadioButton(
		catalog.getString("designer.parameter.useDefault"));
	private JRadioButton sheetsB = new JRadioButton(
		catalog.getString("designer.parameter.useSheets"));
	private ReportSheet report;
	/**
	 * This mirrors the report's prompting flag and is updated by the constructor and by save.
	 */
	private boolean prompt = true;
	private boolean changed = false;
	/**
	 * The constructor always replaces this initial empty flow.
	 */
	private ParameterSheetFlow flow = new ParameterSheetFlow();
}
