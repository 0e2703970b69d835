/*
 * Lets the user pick which of a data view's condition views apply to a binding, and whether they
 * combine with and or with or. populate syncs the attribute with the view, fills the left list
 * with ConditionView objects and fills the right list with the attribute's saved names. update
 * writes the right list's names and the operator back to the attribute, replacing what it held.
 * The arrow listeners move names between the lists, and checkButtonEnabled keeps each arrow
 * enabled only while its source list has a selection.
 */
package fendato.report.design.binding;

import fendato.report.internal.dataview.ConditionView;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Custom binding dialog condition page.
 */
public class CustomConditionSelectionPane extends DataViewAttrPane {

	/**
	 * Default constructor.
	 */
	protected CustomConditionSelectionPane()
	{
		// The listener, renderer and description area fields are set by their initializers before
		// this body runs, so they are already non-null when wired below.
		super();
		setLayout(new BorderLayout(0, 8));
		JPanel northPane = new JPanel();
		add(northPane, BorderLayout.NORTH);

		GridBagLayout gbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		northPane.setLayout(gbag);
		gbc.weighty = 1.0D;
		
		JPanel conditionListPane = new JPanel();
		conditionListPane.setLayout(new BorderLayout(0, 4));
		gbc.gridx = 0;
		gbc.gridy = 0;
		// Both lists get weight 0.8 and the arrow column gets 0.0, so the lists share any extra
		// width while the arrow column keeps its size.
		gbc.weightx = 0.8;
		gbc.fill = GridBagConstraints.BOTH;
		gbag.setConstraints(conditionListPane, gbc);
		northPane.add(conditionListPane);	
		JLabel availableConditionLabel = new JLabel(Catalog.getCatalog().getString(
			"Available conditions"));
		conditionListPane.add(availableConditionLabel, BorderLayout.NORTH);
		conditionList = new JList(new DefaultListModel());
		JScrollPane sp = new JScrollPane(conditionList);
		conditionListPane.add(sp, BorderLayout.CENTER);
		conditionList.addListSelectionListener(conditonListSelectionListener);
		conditionList.setCellRenderer(conditionViewCellRenderer);
		conditionList.setVisibleRowCount(12);
		sp.setPreferredSize(new Dimension(200, 220));
	
		JPanel arrowButtonPane = new JPanel();
		arrowButtonPane.setLayout(new BoxLayout(arrowButtonPane, BoxLayout.Y_AXIS));
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbag.setConstraints(arrowButtonPane, gbc);
		northPane.add(arrowButtonPane);
		// The struts place the two arrows at fixed vertical offsets, and the 25 by 25 maximum size
		// stops BoxLayout from stretching the buttons to the column width.
		arrowButtonPane.add(Box.createVerticalStrut(56));
		rightButton = new JButton(new ImageIcon(
			getClass().getResource("/fendato/report/design/images/rightarrow.gif")));
		arrowButtonPane.add(rightButton);
		rightButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		rightButton.setMaximumSize(new Dimension(25, 25));
		rightButton.addActionListener(addActionListener);	
		arrowButtonPane.add(Box.createVerticalStrut(48));
		leftButton = new JButton(new ImageIcon(
			getClass().getResource("/fendato/report/design/images/leftarrow.gif")));
		arrowButtonPane.add(leftButton);
		leftButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		leftButton.setMaximumSize(new Dimension(25, 25));
		leftButton.addActionListener(removeActionListener);
	
		JPanel selectedConditionListPane = new JPanel();
		selectedConditionListPane.setLayout(new BorderLayout(0, 4));
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 0.8;
		gbc.fill = GridBagConstraints.BOTH;
		gbag.setConstraints(selectedConditionListPane, gbc);
		northPane.add(selectedConditionListPane);
		JLabel selectedConditionLabel = new JLabel(Catalog.getCatalog().getString(
			"Selected Conditions"));
		selectedConditionListPane.add(selectedConditionLabel, BorderLayout.NORTH);
		selectedConditionList = new JList(new DefaultListModel());
		JScrollPane sp2 = new JScrollPane(selectedConditionList); 
		selectedConditionListPane.add(sp2, BorderLayout.CENTER);
		sp2.setPreferredSize(new Dimension(200, 200));
		JPanel southPanel = new JPanel();
		selectedConditionListPane.add(southPanel, BorderLayout.SOUTH);
		southPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		andRadioButton = new JRadioButton(Catalog.getCatalog().getString("and"));
		southPanel.add(andRadioButton);
		andRadioButton.setSelected(true);
		JLabel appearAndOrLabel = new JLabel("      ");
		southPanel.add(appearAndOrLabel);	
		orRadioButton = new JRadioButton(Catalog.getCatalog().getString("or"));
		southPanel.add(orRadioButton);
		// Grouping the two buttons makes them exclusive, so update can read the operator from
		// andRadioButton alone.
		ButtonGroup andOrButtonGroup = new ButtonGroup();
		andOrButtonGroup.add(andRadioButton);
		andOrButtonGroup.add(orRadioButton);

		JPanel centerPanel = new JPanel();
		add(centerPanel, BorderLayout.CENTER);
		centerPanel.setLayout(new BorderLayout());
		TitledBorder titledBorder = BorderFactory.createTitledBorder(Catalog.getCatalog().getString(
			"Description"));
		centerPanel.setBorder(titledBorder);
		descriptionTextArea.setEditable(false);
		centerPanel.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
	}

	/**
	 * Get the title of the page.
	 */
	public String getName() {
		return Catalog.getCatalog().getString("Condition");
	}

	/**
	 * Set the pane enability.
	 */
	public void setEnabled(boolean b) {
		// Reaches every control on the page; populate calls this with true and then lets
		// checkButtonEnabled turn off any arrow whose list has no selection.
		leftButton.setEnabled(b);
		rightButton.setEnabled(b);
		conditionList.setEnabled(b);
		selectedConditionList.setEnabled(b);
		andRadioButton.setEnabled(b);
		orRadioButton.setEnabled(b);		
		descriptionTextArea.setEnabled(b);
	}
	
	/**
	 * Each arrow is enabled only while its source list has a selection. A ctrl-click can clear
	 * the selection later, so the add and remove listeners check it again.
	 */
	private void checkButtonEnabled() {
		if (conditionList.getSelectedIndex() >= 0) {
			rightButton.setEnabled(true);
		}
		else {
			rightButton.setEnabled(false);
		}
		if (selectedConditionList.getSelectedIndex() >= 0) {
			leftButton.setEnabled(true);
		}
		else {
			leftButton.setEnabled(false);
		}			
	}

	/**
	 * Sync with the specified data view and attribute.
	 */
	protected void sync(DataViewAttr attr, DataView view) {
		attr.sync(view);
	}
	
	/**
	 * Populate the GUI with values.
	 */
	public void populate() {
		DataView view = getDataView();
		DataViewAttr attr = getDataViewAttr();
		// The attribute is synced with the view before anything is read from it, so the right list
		// shows the names as they stand after that sync.
		sync(attr, view);
		DefaultListModel dlmConditionList = (DefaultListModel) conditionList.getModel();
		DefaultListModel dlmSelectedConditionList 
			= (DefaultListModel) selectedConditionList.getModel();
		// Clearing both lists and the description first means neither a repeated call nor a null
		// view leaves entries from an earlier view.
		dlmConditionList.clear();
		dlmSelectedConditionList.clear();
		descriptionTextArea.setText("");
		if (view == null) {
			setEnabled(false);
		}
		else {
			setEnabled(true);
			for (int i = 0; i < view.getConditionViewCount(); i++) {
				dlmConditionList.addElement(view.getConditionView(i));
			}
			// The right list holds plain name strings, not ConditionView objects; the add listener
			// relies on this when it looks for duplicates by name.
			int selectedConditionViewNameCount = attr.getConditionViewNameCount();
			for (int i = 0; i < selectedConditionViewNameCount; i++) {
				dlmSelectedConditionList.addElement(attr.getConditionViewName(i));
			}
			if (attr.isAndOperator()) {
				andRadioButton.setSelected(true);
				orRadioButton.setSelected(false);
			}
			else {
				andRadioButton.setSelected(false);
				orRadioButton.setSelected(true);
			}
			// Selecting row 0 of each non-empty list lets checkButtonEnabled enable that arrow,
			// and on the left it also fires the selection listener, which fills the description.
			if (dlmConditionList.size() > 0) {
				conditionList.setSelectedIndex(0);
			}
			if (dlmSelectedConditionList.size() > 0) {
				selectedConditionList.setSelectedIndex(0);
			}		
			checkButtonEnabled(); 
		}
	}

	/**
	 * Apply GUI values to the attribute.
	 */
	public boolean update()	{
		DataViewAttr attr = getDataViewAttr();
		if (andRadioButton.isSelected()) {
			attr.setAndOperator(true);
		}
		else {
			attr.setAndOperator(false);
		}
		// The attribute's names are replaced wholesale in list order, so the stored order is the
		// order the user built on the right; update always reports success.
		attr.removeAllConditionViewName();
		DefaultListModel dlmSelectedConditionList 
			= (DefaultListModel) selectedConditionList.getModel();
		for (int i = 0; i < dlmSelectedConditionList.size(); i++) {
			attr.addConditionViewName((String) dlmSelectedConditionList.get(i));
		}
		return true;
	}

	/**
	 * Shows the description of the highlighted available condition, or clears it when nothing is
	 * selected; it casts, so every left-list entry must be a ConditionView, as populate adds.
	 */
	ListSelectionListener conditonListSelectionListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) 
		{
			Object selectedObj = conditionList.getSelectedValue();
			if (selectedObj == null) { 
				descriptionTextArea.setText("");
			}
			else {
				descriptionTextArea.setText(((ConditionView) selectedObj).getDescription());			
			}
		}
	};

	ActionListener addActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Object selectedObj = conditionList.getSelectedValue();
			// A ctrl-click can clear the selection while the arrow stays enabled, so a null
			// selection only refreshes the arrows.
			if (selectedObj == null) {
				checkButtonEnabled();
				return;
			}
			DefaultListModel dlm = (DefaultListModel) selectedConditionList.getModel();
			// A condition already on the right is not added twice; its existing row is selected
			// instead.
			int existIndex = dlm.indexOf(((ConditionView) selectedObj).getName());
			if (existIndex != -1) {
				selectedConditionList.setSelectedIndex(existIndex);
			}
			else {
				// A new name goes just after the selected right-hand row. For example, with A, B,
				// C listed and B selected (si 1), the name is inserted at index 2, giving A, B,
				// new, C. With no selection, the name is appended and row 0 is selected.
				int si = selectedConditionList.getSelectedIndex();
				if (si < 0) {
					dlm.addElement(((ConditionView) selectedObj).getName());
					selectedConditionList.setSelectedIndex(0);
				}
				else if (si == dlm.size() - 1) {
					dlm.addElement(((ConditionView) selectedObj).getName());
					selectedConditionList.setSelectedIndex(dlm.size() - 1);
				}
				else {
					dlm.insertElementAt(((ConditionView) selectedObj).getName(), si + 1);
					selectedConditionList.setSelectedIndex(si + 1);
				}
			}			
			
			DefaultListModel dlm1 = (DefaultListModel) conditionList.getModel();
			// The left selection then steps to the next condition and wraps to row 0 after the
			// last. For example, with 4 conditions and row 3 selected, row 0 becomes selected.
			int si = conditionList.getSelectedIndex();
			if (si == dlm1.size() - 1) {
				conditionList.setSelectedIndex(0);
			}
			else {
				conditionList.setSelectedIndex(si + 1);
			}	
			checkButtonEnabled();		
		}
	};

	ActionListener removeActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			DefaultListModel dlm = (DefaultListModel) selectedConditionList.getModel();
			int si = selectedConditionList.getSelectedIndex();
			if (si < 0) {
				checkButtonEnabled();
				return;
			}
			// Reselecting the same index puts the following row under the cursor, and if the last
			// row was removed the new last row is chosen. For example, with 3 rows, removing index
			// 2 leaves size 2, so index 1 is selected. An emptied list keeps no selection, which
			// disables the left arrow.
			dlm.remove(si);
			if (dlm.size() > 0) {
				if (si == dlm.size()) {
					selectedConditionList.setSelectedIndex(dlm.size() - 1);
				}
				else {
					selectedConditionList.setSelectedIndex(si);
				}
			}
			checkButtonEnabled();		
		}
	};

	/**
	 * Shows a ConditionView by its name; any other value keeps the default renderer's toString
	 * text.
	 */
	DefaultListCellRenderer conditionViewCellRenderer = new DefaultListCellRenderer() {
		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, 
				value,
				index,
				isSelected,
				cellHasFocus);
			if (value instanceof ConditionView) {
				this.setText(((ConditionView) value).getName());
			}
			return this;
		}
	};

	/**
	 * Holds the ConditionView objects of the current data view.
	 */
	private JList conditionList;
	private JButton leftButton;
	private JButton rightButton; 
	/**
	 * Holds condition view names as strings, in the order update stores them.
	 */
	private JList selectedConditionList;
	private JRadioButton andRadioButton; 
	private JRadioButton orRadioButton; 	
	private JTextArea descriptionTextArea = new JTextArea();
}
