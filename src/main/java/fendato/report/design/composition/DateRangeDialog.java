/*
 * Modal dialog that creates or edits a named date condition. The condition is either a sliding
 * range built from chosen built-in date conditions or a fixed period between two dates. Radio
 * buttons flip a card panel between a two-list chooser and a pair of date pickers. In the chooser,
 * available built-ins sit on the left and chosen ones on the right, and items move by arrow
 * buttons or by double-click. Given a name, the dialog preloads the old condition; without one it
 * starts blank with today's dates. OK checks the name and the condition, then fires an
 * EditDateRangeOverEvent through the context.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.EditDateRangeOverEvent;
import fendato.report.composition.event.NewWorksheetEvent;
import fendato.uql.XCondition;
import fendato.uql.asset.DateCondition;
import fendato.uql.asset.DateRange;
import fendato.uql.asset.PeriodCondition;
import fendato.uql.asset.internal.MirrorAssemblyImpl;
import fendato.uql.asset.internal.MirrorAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.widget.DateCombo;
import fendato.widget.Grid2Layout;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog used to create a date range.
 */
public class DateRangeDialog extends JDialog implements WSObserver {
	/**
	 * Create a DateRangeDialog.
	 * @param context Assembly context.
	 */
	public DateRangeDialog(WSContext context) {
		// A null name and condition put the dialog in create mode.
		this(context, null, null);
	}

	/**
	 * Create a DateRangeDialog.
	 * @param context Assembly context.
	 * @param name Assembly name.
	 * @param oldcondition Assembly condition.
	 */
	public DateRangeDialog(WSContext context, String name,
						   DateCondition oldcondition) {
		super((Frame) context.getAnalyzerContext());

		this.name = name;
		this.oldcondition = oldcondition;
		this.context = context;
		this.builtin = context.getDateRangeProvider().getBuiltinDateConditions();
		// A null built-in list becomes an empty array so the filling loop in initComponent can
		// iterate without a check.
		this.builtin = this.builtin == null ? new DateCondition[0] : this.builtin;

		setModal(true);
		// Layout goes first because initComponent may switch cards on the panel that initLayout
		// fills. Listeners are attached only after the initial state is set.
		initLayout();
		initComponent();

		this.okB.addActionListener(this.okListener);
		this.cancelB.addActionListener(this.cancelListener);
		// One listener serves both arrow buttons and tells them apart by event source.
		this.addB.addActionListener(this.chooseListener);
		this.removeB.addActionListener(this.chooseListener);
		this.rangeB.addActionListener(this.settype);
		this.periodB.addActionListener(this.settype);
		this.srclist.addListSelectionListener(this.select);
		// The double-click handler is attached to the source list only, so double-clicking adds
		// items but never removes them.
		this.srclist.addMouseListener(this.right2Listener);
		this.destlist.addListSelectionListener(this.select);
		this.setSize(614, 381);
	}

	/**
	 * Respond to a notification of a status change.
	 * @param key The type of  status update.
	 * @param value The new status.
	 */
	public void notify(String key, Object value) {
		// The value must be a String holding an integer, otherwise parseInt throws.
		if (key.equals("__level__") && Integer.parseInt((String) value) == 0) {
			this.dispose();
		}
	}

	private void initLayout() {
		// initalize the north panel for select options
		getContentPane().setLayout(new BorderLayout());
		JPanel northp = new JPanel();
		northp.setLayout(new VFlowLayout(0, 0, 0));
		JPanel bhp = new JPanel();
		// Field initializers, including catalog, run before the constructor body, so the catalog
		// is ready here.
		bhp.add(new JLabel(this.catalog.getString("Name") + ":"));
		bhp.add(this.nameTF);
		northp.add(bhp);

		JPanel bhp1 = new JPanel();
		bhp1.add(new JLabel(this.catalog.getString("Type") + ":"));
		bhp1.add(this.rangeB);
		bhp1.add(this.periodB);
		// Grouping the radio buttons makes them exclusive, so selecting periodB later deselects
		// rangeB.
		ButtonGroup groupr = new ButtonGroup();
		groupr.add(this.periodB);
		groupr.add(this.rangeB);
		northp.add(bhp1);
		getContentPane().add(northp, BorderLayout.NORTH);

		// initalize the middle panel for select options
		Grid2Layout layout = new Grid2Layout(new Insets(2, 2, 1, 2));
		JScrollPane leftp = new JScrollPane(this.srclist);
		leftp.setPreferredSize(new Dimension(250, 100));
		JPanel buttonp = new JPanel();
		buttonp.setLayout(new VFlowLayout(VFlowLayout.TOP,15,8));
		buttonp.add(this.addB);
		buttonp.add(this.removeB);
		JScrollPane rightp = new JScrollPane(this.destlist);
		rightp.setPreferredSize(new Dimension(250, 100));
		JPanel alldds = new JPanel();
		alldds.setLayout(layout);
		alldds.add(leftp, layout.at(0,0,1,1).setWeightX(1.0).setWeightY(1.0));
		alldds.add(buttonp, layout.at(0,1,1,1).setWeightX(0.0).setWeightY(0.0));
		alldds.add(rightp, layout.at(0,2,1,1).setWeightX(1.0).setWeightY(1.0));

		JPanel periodp = new JPanel();
		periodp.setLayout(layout);
		periodp.add(new JLabel(this.catalog.getString("From") + ": "),
			layout.at(0, 0, 1, 1, 4));
		periodp.add(this.fromdate,
			layout.at(0, 1, 1, 1, 1));
		periodp.add(new JLabel(this.catalog.getString("To") + ": "),
			layout.at(0, 2, 1, 1, 4));
		periodp.add(this.todate, layout.at(0, 3, 1, 1, 1));

		this.cardpanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(this.catalog.getString("Conditions")),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		this.cardpanel.setLayout(new CardLayout());
		// Card order matters: settype and initComponent use first() for the range card and last()
		// for the period card. A card inserted between them would break that.
		this.cardpanel.add("rangepanel", alldds);
		this.cardpanel.add("periodpanel", periodp);
		getContentPane().add(this.cardpanel, BorderLayout.CENTER);

		// initalize the bottom panel for the command buttons
		CommandPanel bottomp = new CommandPanel();
		bottomp.add(this.okB);
		bottomp.add(this.cancelB);
		getContentPane().add(bottomp, BorderLayout.SOUTH);

		this.addB.setPreferredSize(new Dimension(22, 22));
		this.removeB.setPreferredSize(new Dimension(22, 22));
		this.fromdate.setPreferredSize(new Dimension(150, 20));
		this.todate.setPreferredSize(new Dimension(150, 20));
	}

	private void initComponent() {
		this.addB.setEnabled(false);
		this.removeB.setEnabled(false);
		this.rangeB.setSelected(true);
		this.srclist.setCellRenderer(new CellRender());
		this.destlist.setCellRenderer(new CellRender());
		// The chosen list is filled first so the contains filter below can exclude those items
		// from the source list.
		DefaultListModel destModel = (DefaultListModel) this.destlist.getModel();
		destModel.clear();

		if(this.name != null) {
			this.nameTF.setText(this.name);
			setTitle(this.catalog.getString("Edit DateRangeAssembly"));

			if(this.oldcondition != null) {
				// For a period condition, the radio button, both dates and the card are all
				// switched to the fixed range view.
				if(this.oldcondition instanceof PeriodCondition) {
					this.periodB.setSelected(true);
					PeriodCondition pcond = (PeriodCondition) this.oldcondition;
					this.fromdate.setDate(pcond.getFrom());
					this.todate.setDate(pcond.getTo());
					((CardLayout) this.cardpanel.getLayout()).last(this.cardpanel);
				}
				else if(this.oldcondition instanceof DateRange) {
					DateRange drange = (DateRange) this.oldcondition;
					XCondition[] xcond = drange.getDateConditions();

					for(int i = 0; i < xcond.length; i++) {
						// Each stored XCondition is cast to DateCondition, so a range holding any
						// other kind would throw ClassCastException.
						destModel.addElement((DateCondition) xcond[i]);
					}
				}
			}
		}
		else {
			this.setTitle(this.catalog.getString("Date Range"));
			// Create mode starts both pickers at the current time.
			this.fromdate.setDate(new Date(System.currentTimeMillis()));
			this.todate.setDate(new Date(System.currentTimeMillis()));
			this.nameTF.setText("");
		}

		DefaultListModel model = (DefaultListModel) this.srclist.getModel();
		model.clear();

		for(int i=0; i < this.builtin.length; i++) {
			// Built-ins already chosen are left out by equals-based contains. For example, with
			// built-ins A, B, C and a stored range holding B, the source list shows A and C.
			if(!destModel.contains(this.builtin[i])) {
				model.addElement(this.builtin[i]);
			}
		}

		if(this.name != null) {
			// When the named object wraps an outer mirror, OK is disabled and a message is shown,
			// so the user can only cancel.
			WSObject obj = (WSObject) this.context.getObject(this.name);
			WSAssemblyInfo info = obj != null ? obj.getAssemblyInfo() : null;
			MirrorAssemblyImpl impl = info != null && info instanceof MirrorAssemblyInfo ?
				((MirrorAssemblyInfo) info).getImpl() : null;

			if(impl != null && impl.isOuterMirror()) {
				this.okB.setEnabled(false);
				GuiTool.showMessageDialog(this, this.catalog.getString("common.composition.outerMirror"));
			}
		}
	}

	private ListSelectionListener select = new ListSelectionListener() {

		public void valueChanged(ListSelectionEvent event) {
			// One listener serves both lists. Each arrow button is enabled only while its own list
			// has a selection.
			if ((JList) event.getSource() == srclist) {
				addB.setEnabled(srclist.getSelectedIndices().length > 0);
			}

			else {
				removeB.setEnabled(destlist.getSelectedIndices().length > 0);
			}
		}
	};

	private ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			String newName = nameTF.getText().trim();

			// Name checks run only when the name changed. In create mode name is null, so any text
			// is checked.
			if(!newName.equals(name)) {
				// An invalid name returns without firing, and the dialog stays open.
				if(!context.isValidName(newName, false, true)) {
					return;
				}

				if(context.getObject(newName) != null) {
					GuiTool.showMessageDialog(DateRangeDialog.this, catalog.
											  getString("common.composition.duplicateName"));
					return;
				}
			}

			DateCondition cond = null;

			if(rangeB.isSelected()) {
				cond = new DateRange();
				DateRange range = (DateRange)cond;
				DefaultListModel model = (DefaultListModel) destlist.getModel();
				int size = model.getSize();

				// The chosen list is copied into the range in display order.
				for(int i = 0; i < size; i++) {
					range.addDateCondition((DateCondition) model.getElementAt(i));
				}
			}
			else if(periodB.isSelected()) {
				cond = new PeriodCondition();
				PeriodCondition period = (PeriodCondition)cond;
				period.setFrom(fromdate.getDate());
				period.setTo(todate.getDate());
			}

			// An invalid condition shows a message and leaves the dialog open for correction.
			if(!cond.isValid()) {
				GuiTool.showMessageDialog(DateRangeDialog.this, catalog.
					getString("common.composition.dateRangeAssembly.invalid"));
				return;
			}

			if(name == null) {
				// In create mode the old name is set to the new one, so the event carries the same
				// name twice.
				name = newName;
			}

			EditDateRangeOverEvent eve = new EditDateRangeOverEvent(name,
										newName,
										cond);
			// The dialog is not disposed here. Apart from Cancel, only notify with level 0 closes
			// it.
			context.fireAssetEvent(eve, DateRangeDialog.this);
		}
	};

	private ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};

	private ActionListener settype = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The radio buttons only flip cards. Which condition is built is decided from their
			// state at OK time.
			if(rangeB == e.getSource()) {
				((CardLayout)cardpanel.getLayout()).first(cardpanel);
			}
			else if(periodB == e.getSource()) {
				((CardLayout)cardpanel.getLayout()).last(cardpanel);
			}
		}
	};

	MouseListener right2Listener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e){
			// A double-click reuses the move logic with addB as the source, so the source list's
			// selection is added to the chosen list.
			if (e.getClickCount() == 2) chooseListener.actionPerformed(
				new ActionEvent(addB, ActionEvent.ACTION_PERFORMED, null));
		}
	};

	private ActionListener chooseListener = new ActionListener() {

		public void actionPerformed(ActionEvent event) {
			// find out list model for source list and dest list
			DefaultListModel srcModel, destModel;
			int[] selected;

			// Only an event from addB moves items from source to chosen. Any other source moves
			// chosen items back to the source list.
			if(event != null && event.getSource() == addB) {
				srcModel = (DefaultListModel) srclist.getModel();
				destModel = (DefaultListModel) destlist.getModel();
				selected = srclist.getSelectedIndices();
			}
			else {
				srcModel = (DefaultListModel) destlist.getModel();
				destModel = (DefaultListModel) srclist.getModel();
				selected = destlist.getSelectedIndices();
			}

			// move selection to dest model
			for(int i = selected.length - 1; i >= 0; i--) {
				destModel.addElement(srcModel.get(selected[i]));
				srcModel.remove(selected[i]);
			}
		}
	};

	// inner class - cell renderer for the list
	private class CellRender extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
			JLabel lb = (JLabel) super.getListCellRendererComponent(list, value,
				index, isSelected, cellHasFocus);
			// The shown text is the catalog lookup of the condition's label, not its toString.
			lb.setText(catalog.getString(((DateCondition)value).getLabel()));
			return lb;
		}
	}

	/**
	 * Standalone launcher: it opens a new worksheet and shows the dialog in create mode on its
	 * context.
	 */
	public static void main(String[] args) {
		ExploratoryAnalyzer frame = new ExploratoryAnalyzer();
		frame.fireAssetEvent(new NewWorksheetEvent());
		DateRangeDialog rd = new DateRangeDialog(frame.getCurrentWSContext());
		rd.show();
	}

	// Member variables:
	private Catalog catalog = Catalog.getCatalog();
	private JTextField nameTF = new JTextField(33);
	private JList destlist = new JList(new DefaultListModel());
	private JList srclist = new JList(new DefaultListModel());
	private DateCombo todate = new DateCombo();
	private DateCombo fromdate = new DateCombo();
	private DateCondition[] builtin;
	private JButton okB = new JButton(catalog.getString("OK"));
	private JButton cancelB = new JButton(catalog.getString("Cancel"));
	private JPanel cardpanel = new JPanel();
	/**
	 * Icon paths: the right arrow goes on addB and the left arrow on removeB.
	 */
	private String lgif = "/fendato/uql/util/gui/images/leftarrow.gif";
	private String rgif = "/fendato/uql/util/gui/images/rightarrow.gif";
	private JRadioButton rangeB = new JRadioButton(catalog.getString("Sliding Range"));
	private JRadioButton periodB = new JRadioButton(catalog.getString("Fixed Range"));
	private JButton addB = new JButton(new ImageIcon(this.getClass().
								getResource(rgif)));
	private JButton removeB = new JButton(new ImageIcon(this.getClass().
								getResource(lgif)));

	private String name;
	private DateCondition oldcondition;
	private WSContext context;
}
