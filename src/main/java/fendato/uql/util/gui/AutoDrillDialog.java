/*
 * Modal editor for a list of auto drill paths: the left list holds DrillPath entries taken from a
 * clone of the XDrillInfo passed in, and the right pane edits whichever one is selected. Edits in
 * the right pane are written straight into the selected DrillPath through update() and
 * updateParameters(). The name is the exception: it waits in pathName until updateName() applies
 * it, either when the selection moves or when OK is pressed. The parameter area keeps two parallel
 * list models, parameter names and query output fields, row for row, with a blank placeholder
 * marking unnamed rows. OK checks every path and refills the caller's XDrillInfo from the list;
 * Cancel restores it from a snapshot taken when the dialog opened.
 */
package fendato.uql.util.gui;

import fendato.grid.editor.DefaultEditor;
import fendato.report.ParameterFormat;
import fendato.report.ReportLog;
import fendato.report.design.TreeModel2;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.KeyRing;
import fendato.sree.ViewsheetEntry;
import fendato.uql.DrillPath;
import fendato.uql.XDataSource;
import fendato.uql.XDrillInfo;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.GroupedThread;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.widget.Grid2Layout;
import fendato.widget.TreeComboBase;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * AutoDrillDialog is a graphic option editor for auto drills.
 */
public class AutoDrillDialog extends JDialog {

	/**
	 * Create a auto drill dialog.
	 */
	public AutoDrillDialog(Component parent, XDrillInfo drillInfo) {
		// The owner is the frame found from parent, and the dialog is made modal, so input to
		// other windows is blocked while it is open.
		super(Common2D.findFrame(parent));
		super.setModal(true);
		this.catalog = Catalog.getCatalog();
		this.drillInfo = drillInfo;
		// This clone is the snapshot that cancelListener copies back. OK clears and refills
		// drillInfo and can return part way through, so Cancel must be able to undo that.
		this.odrillInfo = (XDrillInfo)drillInfo.clone();

		setTitle(catalog.getString("Auto Drill"));

		// If the repository cannot be obtained, the error is only logged and repository stays
		// null. Later query lookups in initQueryParameters then fail inside its catch, which shows
		// the exception in a message box.
		try {
		    repository = XFactory.getRepository();
		}
		catch(Exception ex) {
		    ReportLog.print(ex, ReportLog.GUI_DEBUG);
		}

		populate();
	}

	/**
	 * Populate.
	 */
	private void populate() {
		getContentPane().setLayout(new BorderLayout(5, 1));

		Grid2Layout grid2Layout = new Grid2Layout(new Insets(2, 2, 2, 2));

		JPanel left = new JPanel();
		left.setLayout(grid2Layout);

		JPanel drillPanel = new JPanel();
		drillPanel.setLayout(grid2Layout);
		drillPanel.setPreferredSize(new Dimension(220, 26));
		drillPanel.add(new JLabel(catalog.getString("Auto Drills")+":"),
					 grid2Layout.at(0, 0, 1, 1, 1));

		drillPanel.add(drillCmd, grid2Layout.at(0, 1, 1, 1, 4));
		left.add(drillPanel, grid2Layout.at(0, 0, 1, 1, 64));
		left.add(new JLabel("  "), grid2Layout.at(0, 1, 1, 1, 64));
		
		// The list model is filled from a fresh clone's enumeration. drillInfo itself is only
		// rewritten when OK re-adds every list element.
		Enumeration drills = ((XDrillInfo)drillInfo.clone()).getDrillPaths();
		
		while(drills.hasMoreElements()) {
			drillMD.addElement(drills.nextElement());
		}

		drillLT.setModel(drillMD);
		drillLT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// One listener instance serves the drill, name and field lists and tells them apart by
		// event source.
		drillLT.addListSelectionListener(listListener);
		JScrollPane drillListPane = new JScrollPane(drillLT);
		drillListPane.setPreferredSize(new Dimension(220, 420));
		drillListPane.setBackground(new Color(230, 230, 230));
		drillListPane.setOpaque(true);
		drillListPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
		left.add(drillListPane, grid2Layout.at(1, 0, 1, 1, 192, 
											   new Insets(1, 1, 1, 5)));

		// infoPanel must exist before the first selection below, because that selection event
		// calls infoPanel.populate.
		infoPanel = new DrillInfoPane();
		infoPanel.setPreferredSize(new Dimension(480, 420));
		left.add(infoPanel, grid2Layout.at(1, 1, 1, 1, 192));
		getContentPane().add(left, BorderLayout.CENTER);

		JPanel cmdPanel = createCommandPanel();
		getContentPane().add(cmdPanel, BorderLayout.SOUTH);

		// Selecting the first path fires listListener, which loads it into the info pane. With an
		// empty list the pane stays disabled, as its constructor left it.
		if(!drillMD.isEmpty()) {
			drillLT.setSelectedIndex(0);
		}
	}

	/**
	 * Create a command panel.
	 */
	private JPanel createCommandPanel() {
		CommandPanel panel=new CommandPanel();

		okB = new JButton(catalog.getString("OK"));
		cancelB = new JButton(catalog.getString("Cancel"));

		okB.setName("OK");
		cancelB.setName("Cancel");

		panel.add(okB);
		panel.add(cancelB);
		okB.addActionListener(okListener);
		cancelB.addActionListener(cancelListener);
		return panel;
	}

	/**
	 * This panel is used for configuring drill info.
	 */
	class DrillInfoPane extends JPanel {

	    /**
		 * Create a drill info pane.
		 */
		public DrillInfoPane() {
			// Lays out the info fields in a titled panel at the top and the parameter mapping
			// lists in the center. It starts a background load of the report tree and ends
			// disabled until a path is selected.
			setLayout(new BorderLayout(5, 5));
			Grid2Layout grd=new Grid2Layout(new Insets(2, 0, 2, 2));
			int row = 0;
			
			JPanel drillInfoPane=new JPanel();
			drillInfoPane.setLayout(grd);
			
			// Both radios go into one ButtonGroup, so only one link kind can be selected at a
			// time.
			urlB = new JRadioButton(catalog.getString("Web Link"));
			reportB = new JRadioButton(catalog.getString("Report Link"));
			ButtonGroup bgroup=new ButtonGroup();
			bgroup.add(reportB);
			bgroup.add(urlB);
			
			linkPanel = new JPanel();
			linkCB.setMultiSelect(false);
			linkCB.getTree().setCellRenderer(new RepositoryTreeRenderer());
			linkCB.getTree().addTreeSelectionListener(treeListener); 
			// linkPanel is a card panel. Card "url" holds the free text link and card "report"
			// holds the repository tree combo; displayPanel switches between them by these names.
			linkPanel.setLayout(cardLayout);
			linkCB.setPreferredSize(
				new Dimension(275,(int)(linkCB.getPreferredSize().getHeight())));

			nameTF.setName("nameTF");
			tipTF.setName("tipTF");
			targetFrameTF.setName("targetFrameTF");
			reportB.setName("reportB");
			urlB.setName("urlB");
			selfCB.setName("selfCB");
			nopromptCB.setName("nopromptCB");
			linkTF.setName("linkTF");
			linkCB.setName("linkCB");

			linkPanel.add(linkTF, "url");
			linkPanel.add(linkCB, "report");

			// load the report list in the background
			GroupedThread t = new GroupedThread() {
				public void run() {
					refreshReportList();
				}
			};
			// The report tree is loaded on a daemon thread apart from the thread building the
			// dialog, and a daemon thread does not keep the JVM alive. refreshReportList
			// synchronizes on lock because populate may call it at the same time.
			t.setDaemon(true);
			t.start();
			reportB.setSelected(true);
			cardLayout.show(linkPanel, "report");
			
			// nameLT and fieldLT are fields of the outer dialog, so listListener can compare event
			// sources against them; they show nameMD and fieldMD side by side.
			nameLT = new JList(nameMD);
			fieldLT = new JList(fieldMD);
			
			// name
			drillInfoPane.add(new JLabel(catalog.getString("Name")+":"),
							  grd.at(row,0,1,1,4,
									 new Insets(0, 0, 3, 3)).setWeightX(0).setWeightY(0));
			drillInfoPane.add(nameTF,
							  grd.at(row,1,1,1,64,
									 new Insets(0, 0, 3, 10)));
			JPanel templ = new JPanel();
			Grid2Layout grd1 = new Grid2Layout(new Insets(0, 0, 0, 0));
			
			templ.setLayout(grd1);
			templ.add(new JLabel(catalog.getString("Tool Tip")+":"),
					  grd1.at(0 ,0,1,1,4,
							  new Insets(0,0,0,5)).setWeightX(0).setWeightY(0));
			templ.add(tipTF,
					  grd1.at(0,1,1,1,64,new Insets(0,0,0,5)));
									
			// The name row ends with this cell, so row advances here. Each later row advances the
			// same way after its last cell.
			drillInfoPane.add(templ, 
							  grd.at(row++,2,1,1,64, 
									 new Insets(0, 0, 3, 15)));
			// report link and web link

			drillInfoPane.add(reportB,
							  grd.at(row,1,1,1,1, 
									 new Insets(0, 0, 3, 3)));
			drillInfoPane.add(urlB,
							  grd.at(row++,2,1,1,1, 
									 new Insets(0, 0, 3, 15)));
			// link
			drillInfoPane.add(new JLabel(catalog.getString("Link")+":"),
							  grd.at(row,0,1,1,4, 
									 new Insets(0, 0, 3, 3)).setWeightX(0).setWeightY(0));
			drillInfoPane.add(linkPanel, 
							  grd.at(row++,1,1,2,64,
									 new Insets(0, 0, 3, 15)));

			// target frame
			drillInfoPane.add(new JLabel(catalog.getString("Target Frame")+":"),
							  grd.at(row, 0, 1, 1, 4,
									 new Insets(0, 0, 3, 3)).setWeightX(0).setWeightY(0));
			JPanel targetFramePanel=new JPanel();
			targetFramePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			targetFramePanel.add(targetFrameTF);
			targetFramePanel.add(new JLabel(" "));
			targetFramePanel.add(selfCB);						 
			drillInfoPane.add(targetFramePanel, 
							  grd.at(row,1,1,1,1, 
									 new Insets(0, 0, 3, 10)));
			drillInfoPane.add(nopromptCB, 
							  grd.at(row++,2,1,1,1, 
									 new Insets(0, 0, 3, 15)));

			// query
			drillInfoPane.add(new JLabel(catalog.getString("Query")+":"),
							  grd.at(row, 0, 1, 1, 4,
									 new Insets(0, 0, 3, 3)).setWeightX(0).setWeightY(0));

			queryEditor = new DefaultEditor();
			drillInfoPane.add(queryEditor,
							  grd.at(row,1,1,2,64, 
									 new Insets(0, 0, 3, 15)));
			// drill info
			JPanel drillInfoPane_=new JPanel();
			drillInfoPane_.setLayout(new BorderLayout(0,0)); 
			drillInfoPane_.add(drillInfoPane, BorderLayout.CENTER);
			drillInfoPane_.setBorder(
				new TitledBorder(catalog.getString("Auto Drill Info")));
			add(drillInfoPane_, BorderLayout.NORTH);

			// parameter
			JPanel parameterPane =new JPanel();
			Grid2Layout g = new Grid2Layout(new Insets(2,5,2,5));
			parameterPane.setLayout(g);

			// The arrow buttons load their icons relative to this class, and any exception here is
			// only logged.
			try {
				leftB = new JButton( new ImageIcon(
					getClass().getResource("images/leftarrow.gif")));
				rightB = new JButton( new ImageIcon(
					getClass().getResource("images/rightarrow.gif")));
				leftB.setToolTipText(catalog.getString("Add Parameter"));
				rightB.setToolTipText(catalog.getString("Delete Parameter"));
				leftB.setPreferredSize(new Dimension(24, 24));
				rightB.setPreferredSize(new Dimension(24, 24));
				leftB.setMinimumSize(new Dimension(24, 24));
				rightB.setMinimumSize(new Dimension(24, 24));
			}
			catch(Exception ex) {
				ReportLog.print(ex, ReportLog.GUI_DEBUG);
			}

			JScrollPane nameJSP = new JScrollPane(nameLT);
			JScrollPane fieldJSP = new JScrollPane(fieldLT);

			nameJSP.setBackground(new Color(230, 230, 230));
			nameJSP.setOpaque(true);
			nameJSP.setBorder(new BevelBorder(BevelBorder.LOWERED));
			fieldJSP.setBackground(new Color(230, 230, 230));
			fieldJSP.setOpaque(true);
			fieldJSP.setBorder(new BevelBorder(BevelBorder.LOWERED));

			nameJSP.setPreferredSize(new Dimension(150, 100));
			fieldJSP.setPreferredSize(new Dimension(150, 100));
			nameLT.setToolTipText(catalog.getString("Parameter Names"));
			fieldLT.setToolTipText(catalog.getString("Available Fields"));

			parameterPane.setBorder(
				new TitledBorder(catalog.getString("Parameters")));
			parameterPane.add(new JLabel(catalog.getString("Name")+":"),
							g.at(1,0).setWeightY(0));
			parameterPane.add(new JLabel(catalog.getString("Value")+":"),
							g.at(1,2).setWeightY(0));
			// Both lists span five grid rows, so the arrow buttons and spacer labels in column 1
			// sit between them.
			parameterPane.add(nameJSP, g.at(2,0,5,1));
			parameterPane.add(fieldJSP, g.at(2,2,5,1));

			// spaces around the arrow buttons
			parameterPane.add(new JLabel(" "), g.at(2, 1).setWeightX(0));
			parameterPane.add(leftB, g.at(3,1,1,1,2).
							  setWeightX(0).setWeightY(0));
			parameterPane.add(new JLabel(" "), g.at(4,1).setWeightX(0));
			parameterPane.add(rightB, g.at(5,1,1,1,2).
							  setWeightX(0).setWeightY(0));
			parameterPane.add(new JLabel(" "), g.at(6,1).setWeightX(0));

			add(parameterPane, BorderLayout.CENTER);
			// No drill path is selected yet, so setEnabled turns off every input in the pane.
			setEnabled();
		}

		/**
		 * Populate values to the info configuration pane.
		 */
		public void populate() {
		    // Loads the selected drill path into every control. Listeners are detached first so
		    // that the setText and setSelected calls below do not run update() and write
		    // half-loaded values back into the path.
		    DrillPath dpath = getSelectedDrillPath();
			removeAllListener();
			
			setEnabled();
			clear();

			// With no selection, the listeners are reattached and the cleared, disabled pane is
			// left as it is.
			if(dpath == null) {
				addAllListener();
				return;
			}

			// When the Server component is available, the report tree is rebuilt on every
			// populate, and the current tree selection is kept.
			if(Tool.isComponentAvailable("Server")) {
				refreshReportList();
			}
			String name = dpath.getName();
			// pathName holds the name being edited. updateName compares it with the path's stored
			// name when the selection moves or OK is pressed.
			pathName = name;
			nameTF.setText(name == null ? "" : name);
			
			String tip = dpath.getToolTip();
			tipTF.setText(tip == null ? "" : tip);
			
			String link = dpath.getLink();
			// Link types 0 and 8 are shown as report links, and only when the Report component is
			// available. Any other type, or a missing Report component, falls back to the url card
			// with the raw link text.
			int linkType = dpath.getLinkType();
			
			// report link types
			if((linkType == 0 || linkType == 8) &&
			   Tool.isComponentAvailable("Report")) {
				reportB.setSelected(true);
				TreeModel model = linkCB.getTreeModel();
				
				if(model instanceof TreeModel2) {
					TreePath path = ((TreeModel2) model).getTreePath(
						link, dpath.getLinkType());
					linkCB.getTree().addSelectionPath(path);
					// Only the text after the last caret is shown, so a link a^b^c displays c. A
					// link without a caret is shown whole, because lastIndexOf gives -1 and the
					// substring starts at 0.
					linkCB.setText(
						link.substring(link.lastIndexOf("^")+1));
				}
				displayPanel("report");
			}

			else {
				linkTF.setText(link == null ? "" : link);
				displayPanel("url");
			}

			String tgFrame = dpath.getTargetFrame();

			// A missing or empty target frame is treated the same as SELF: the Self box is checked
			// and the text field is locked.
			if(tgFrame == null || tgFrame.equals("") || 
			   tgFrame.equals("SELF")) {
				selfCB.setSelected(true);
				targetFrameTF.setEditable(false);
			}
			else {
				selfCB.setSelected(false);
				targetFrameTF.setText(dpath.getTargetFrame());
				targetFrameTF.setEditable(true);
			}
										 
			nopromptCB.setSelected(dpath.isDisablePrompting());
			String query = dpath.getQuery();
			// The editor shows the catalog's none text when there is no query, while the path
			// keeps its null or empty value.
			queryEditor.setValue(
				(query == null || query.length() == 0)? 
				catalog.getString("none") : query);
			// initQueryParameters rebuilds one unnamed row per query output field. The loop below
			// then places each saved parameter on the row of its field.
			initQueryParameters(query);
			Enumeration names = dpath.getParameterNames();
			while(names.hasMoreElements()) {
				String name2 = (String)names.nextElement();
				String param = dpath.getParameterField(name2);
				
				// put the name to correct position
				for(int i=0; i<fieldMD.size(); ++i) {
					if(fieldMD.get(i).equals(param)) {
						if(nameMD.elementAt(i).equals(NONE)) {
							nameMD.setElementAt(name2, i);
						}
						else {
							nameMD.insertElementAt(name2, i);
							fieldMD.insertElementAt(fieldMD.get(i), i);
						}
						break;
					}
				}
			}

			nameTF.requestFocus();
			addAllListener();
		}

		/**
		 * Reattaches the listeners that removeAllListener detaches. The two methods must stay in
		 * step, or a listener left attached would fire update() while populate is loading values.
		 */
		private void addAllListener() {
			nameTF.getDocument().addDocumentListener(documentListener);
			tipTF.getDocument().addDocumentListener(documentListener);
			reportB.addItemListener(itemListener);
			urlB.addItemListener(itemListener);
	
			linkTF.getDocument().addDocumentListener(documentListener);
			linkCB.getTree().addTreeSelectionListener(treeListener);
			targetFrameTF.getDocument().addDocumentListener(documentListener);
			selfCB.addItemListener(itemListener);
			nopromptCB.addItemListener(itemListener);
	
			leftB.addActionListener(leftListener);
			rightB.addActionListener(rightListener);

			nameLT.addListSelectionListener(listListener);
			fieldLT.addListSelectionListener(listListener);
			fieldLT.addMouseListener(left2Listener);
			queryEditor.addButtonListener(showQueryListener);
		}

		/**
		 * Remove the listeners of the configuration components.
		 */
		private void removeAllListener() {
			// Detaches the listeners that write into the selected path, so the controls can be set
			// from code without changing the path.
			nameTF.getDocument().removeDocumentListener(documentListener);
			tipTF.getDocument().removeDocumentListener(documentListener);
			linkTF.getDocument().removeDocumentListener(documentListener);
			linkCB.getTree().removeTreeSelectionListener(treeListener);
			targetFrameTF.getDocument().removeDocumentListener(documentListener);
			reportB.removeItemListener(itemListener);
			urlB.removeItemListener(itemListener);
			selfCB.removeItemListener(itemListener);
			nopromptCB.removeItemListener(itemListener);
	
			leftB.removeActionListener(leftListener);
			rightB.removeActionListener(rightListener);
			
			nameLT.removeListSelectionListener(listListener);
			fieldLT.removeListSelectionListener(listListener);
			fieldLT.removeMouseListener(left2Listener);
			queryEditor.removeButtonListener(showQueryListener);
		}

		/**
		 * Clear all fields in configuration pane.
		 */
		public void clear() {
			// Resets every control to empty and empties both parameter models. The card shown
			// depends on whether the Report component is available.
			nameTF.setText("");
			tipTF.setText("");
			reportB.setSelected(true);

			if(Tool.isComponentAvailable("Server")) {
				linkCB.clearSelection();
			}
			
			if(Tool.isComponentAvailable("Report")){
				displayPanel("report");
			}
			
			else {
				displayPanel("url");
			}

			selfCB.setSelected(false);
			targetFrameTF.setText("");
			linkCB.setText("");
			nopromptCB.setSelected(false);
			queryEditor.setValue(null);
			nameMD.removeAllElements();
			fieldMD.removeAllElements();
		}

		/**
		 * Do tree selection.
		 */
		TreeSelectionListener treeListener = new TreeSelectionListener() {
			// The listener detaches itself while it runs, so a selection change made during the
			// handling does not re-enter it. Only a leaf with a non-null path from a TreeModel2
			// sets the combo text and closes the popup; a folder just runs update() with the
			// current text.
			public void valueChanged(TreeSelectionEvent e) {
				JTree tree = linkCB.getTree();
				tree.removeTreeSelectionListener(this);

				Object last = e.getPath().getLastPathComponent();
				TreeModel model = linkCB.getTreeModel();

				if(model.isLeaf(last) && model instanceof TreeModel2) {
					String path = ((TreeModel2) model).getPath(last);
					
					if(path != null) {
						linkCB.setText(path);
						linkCB.popdown();
					}
				}

				update();
				tree.addTreeSelectionListener(this);
			}
		};

		/**
		 * Listener for the text fields of the configuration pane.
		 */
		DocumentListener documentListener = new DocumentListener() {
			// Every insertion, removal or attribute change in a watched text field runs update(),
			// so the path is rewritten on each keystroke.
			public void insertUpdate(DocumentEvent e) {
				update();
			}
			public void removeUpdate(DocumentEvent e) {
				insertUpdate(e);
			}
			public void changedUpdate(DocumentEvent e) {
				insertUpdate(e);
			}
		};

		/**
		 * Listener for reportB, urlB, selfCB and nopromptCB of configuration
		 * pane.
		 */
		ItemListener itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Component comp = (Component) e.getSource();
					
				// A ButtonGroup switch fires a deselect event on one radio and a select event on
				// the other. Both events read the current selection, so both settle on the same
				// card.
				if(comp == reportB || comp == urlB) {
					if(urlB.isSelected()) {
						displayPanel("url");
					}
					else if(reportB.isSelected()) {
						displayPanel("report");
					}
				}
				else if(comp == selfCB) {
					if(selfCB.isSelected()) {
						targetFrameTF.setEditable(false);
					} 
					else {
						targetFrameTF.setEditable(true);
					}
				}
						
				update();
			}
		};

		/**
		 * Handle double mouse click to set parameters.
		 */
		MouseListener left2Listener = new MouseAdapter() {
			// A double click on the field list does what the left arrow does. A null event is
			// passed because leftListener never reads it.
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) {
					leftListener.actionPerformed(null);
				}
			}
		};

		/**
		 * Listener for leftArrow button of configuration pane.
		 */
		ActionListener leftListener = new ActionListener() {
			// Asks for a parameter name for each selected field row. The name goes on that row, or
			// on a new row with the same field if the row already has a name.
			public void actionPerformed(ActionEvent e) {
				int[] idxs = fieldLT.getSelectedIndices();

				// reverse to keep correct position
				for(int i = (idxs.length - 1); i>=0; --i) {
					String name = GuiTool.showInputDialog(AutoDrillDialog.this,
					    catalog.getString("Parameter Name")+ ":");
					
					// Cancel stops the loop, and names already entered for later rows stay.
					if(name == null) {
						break; // cancel
					}
					
					// An empty name asks again for the same row, because i++ cancels the loop's
					// --i.
					if(name.length() == 0) {
						i++;
						continue;
					}
					
					// clear the name where it is already used
					int dup = nameMD.indexOf(name);

					// A name may map to only one field, so any existing use of the name is blanked
					// before the name is placed.
					if(dup >= 0) {
						nameMD.setElementAt(NONE, dup);
						nameLT.setSelectedIndex(dup);
					}

					// put us in the selected position
					if(nameMD.elementAt(idxs[i]).equals(NONE)) {
						// Example: fields [a, b], names [p1, blank], row 0 selected, name q. Row 0
						// is named, so q is inserted at 0 with a copy of a, giving names [q, p1,
						// blank] and fields [a, a, b].
						nameMD.setElementAt(name, idxs[i]);
						nameLT.setSelectedIndex(idxs[i]);
					}
					else {
						nameMD.insertElementAt(name, idxs[i]);
						fieldMD.insertElementAt(fieldMD.elementAt(
							idxs[i]),idxs[i]);
						nameLT.setSelectedIndex(idxs[i]);
						fieldLT.setSelectedIndex(idxs[i]);
					}
				}

				// Appending "" turns a null selected value into the text null, so the NONE test
				// cannot throw.
				rightB.setEnabled((nameLT.isEnabled() && nameLT.getSelectedIndex() >= 0) &&
								  !NONE.equals(nameLT.getSelectedValue()+""));
				// compact drops blank rows left beside a same-field row by the moves above.
				// updateParameters then writes the mapping into the path.
				compact();
				updateParameters();
			}
		};

		/**
		 * Listener for rightArrow button of configuration pane.
		 */
		ActionListener rightListener = new ActionListener() {
			// Blanks the selected names instead of removing rows, so each field keeps a row.
			// compact then removes a blank row only when a neighbor has the same field.
			public void actionPerformed(ActionEvent e) {
				int[] idxs = nameLT.getSelectedIndices();

				for(int i = 0; i<idxs.length; ++i) {
					nameMD.setElementAt(NONE, idxs[i]);
				}
				
				rightB.setEnabled((nameLT.isEnabled() && nameLT.getSelectedIndex() >= 0) &&
								  !NONE.equals(nameLT.getSelectedValue()+""));
				compact();
				updateParameters();
			}
		};

		/**
		 * A single space marks a row with no parameter name. updateParameters skips such rows, and
		 * setEnabled turns off the remove arrow for them.
		 */
		private static final String NONE = " ";

		/**
		 * Do actually update.
		 */
		protected void update() {
		    // Copies the control values into the selected drill path. The name is not written
		    // here; it is kept in pathName for updateName.
		    DrillPath dpath = getSelectedDrillPath();

		    if(dpath == null) {
				return;
		    }

			// Parameters are written first, so they are saved even when the target frame check
			// below stops the update.
			updateParameters();
			pathName = nameTF.getText();
			String tipText = tipTF.getText();
			boolean report = reportB.isSelected();
			String link = report ? linkCB.getText() : linkTF.getText();
			Object selectedItem = report ? linkCB.getSelectedObject() : null;

			boolean targetSelf = selfCB.isSelected();
			String targetFrame = targetFrameTF.getText();
			boolean noprompt = nopromptCB.isSelected();
			
			// A target frame containing a single quote, backslash or double quote is refused with
			// a message, and the tip, link, target and prompt settings are left unchanged. When
			// Self is checked, the text is not checked.
			if(!targetSelf && targetFrame != null && 
			   (targetFrame.indexOf("'") != -1 ||
				targetFrame.indexOf("\\") != -1 ||
				targetFrame.indexOf("\"") != -1))
			{
				GuiTool.showMessageDialog(this, 
							 catalog.getString("common.invalidCharacter"));
				return;
			}

			// A web link gets type 1. A report link gets 0 unless the tree model gives the
			// selected item's own type.
			int linkType = report ? 0 : 1;
			
			if(report) {
				TreeModel model = linkCB.getTreeModel();
				
				if(model instanceof TreeModel2) {
					linkType = ((TreeModel2) model).getLinkType(selectedItem);
				}

				// A viewsheet entry is stored by its identifier rather than by the combo text.
				if(selectedItem instanceof ViewsheetEntry) {
					link = ((ViewsheetEntry) selectedItem).getIdentifier();
				}
	
			}
			// An empty tip or link is stored as null. The OK handler refuses any path whose link
			// is null or blank.
			dpath.setToolTip(tipText == null || tipText.length() == 0 ? null : tipText);
			dpath.setLinkType(linkType);
			dpath.setLink(link == null ||  link.length() == 0 ? null : link);
			dpath.setTargetFrame(targetSelf ? "SELF" : targetFrame);
			dpath.setDisablePrompting(noprompt);
		}

		/**
		 * Rebuilds the path's parameter map from the two lists. Each row with a name maps that
		 * name to its row's field, in row order; blank rows add nothing.
		 */
		private void updateParameters() {
		    DrillPath dpath = getSelectedDrillPath();

		    if(dpath == null) {
				return;
		    }

			// Clearing first means that names removed from the lists also disappear from the path.
			dpath.removeAllParameterFields();
			
			for(int i = 0; i<fieldMD.size(); i++) {
				String name = (String) nameMD.getElementAt(i);
				String field = (String) fieldMD.getElementAt(i);

				if(!NONE.equals(name)) {
					dpath.setParameterField(name, field);
				}
			}
		}

		/**
		 * Set the query.
		 */
		public void updateQuery(String query) {
			// Called by the query dialog's OK with the chosen query, which may be null. The path
			// stores the raw value, while the editor shows the none text for an empty one. The
			// parameter rows are rebuilt unnamed for the new query, and the path's parameter map
			// stays as it was until updateParameters next runs.
			String query2 = (query == null || query.length() == 0)?  
				catalog.getString("none") : query;

		    queryEditor.setValue(query2);
			getSelectedDrillPath().setQuery(query);

			// listListener is detached while the models are rebuilt, so the two lists do not sync
			// selection or re-enable buttons on in-between states.
			nameLT.removeListSelectionListener(listListener);
			fieldLT.removeListSelectionListener(listListener);
			initQueryParameters(query);
			nameLT.addListSelectionListener(listListener);
			fieldLT.addListSelectionListener(listListener);
		}

		/**
		 * Fills the two models with one unnamed row per output column of the named query. A
		 * column's alias attribute is used when present, and its name otherwise.
		 */
		private void initQueryParameters(String query) {
			removeFieldParameters();
			
			// Without a query there is a single row whose field is this.column.
			if(query == null || query.length() == 0) {
				nameMD.addElement(NONE);
				fieldMD.addElement("this.column");
				return;
			}

			try {
				XQuery queryDef = repository.getQuery(query);

				// A query name not found in the repository is cleared from the path and handled
				// like no query, with a message naming it.
				if(queryDef == null) {
					queryEditor.setValue(catalog.getString("none"));
					getSelectedDrillPath().setQuery(null);
					nameMD.addElement(NONE);
					fieldMD.addElement("this.column");
					GuiTool.showMessageDialog(this, 
						catalog.getString(
						"common.composition.queryNotFound", query));
					return;
				}

				// The query passes through XUtil.applyHiddenColumns for the context principal. Its
				// output type is then read for the principal bound from the user.name system
				// property.
				queryDef = XUtil.applyHiddenColumns(queryDef, 
								null, KeyRing.getContextPrincipal());
				Object principal = repository.bind(
					System.getProperty("user.name"));
				XTypeNode node = queryDef.getOutputType(principal);

				// expand the columns of sql queries
				if(queryDef.getType().equals(XDataSource.JDBC)) {
					// For JDBC queries, the output node's columns are expanded by
					// XUtil.expandSQLColumns before they are listed.
					XDataSource ds = queryDef.getDataSource();

					XUtil.expandSQLColumns(repository, node, queryDef, 
										   ds, principal);
				}

				for(int i = 0; i<node.getChildCount(); ++i) {
					nameMD.addElement(NONE);
					XNode child = node.getChild(i);
					Object name = child.getAttribute("alias");
					
					if(name == null) {
						name = child.getName();
					}
					fieldMD.addElement(name);
				}
			}
			catch(Exception ex) {
				// Any failure is logged and shown, and rows added before the failure stay in the
				// models.
				ReportLog.print(ex, ReportLog.GUI_DEBUG);
				GuiTool.showMessageDialog(this, ex.toString());
			}
		}

		/**
		 * Empties both models by removing from the end. It counts by fieldMD, so the two models
		 * must keep the same size.
		 */
		private void removeFieldParameters() {
			for(int i = fieldMD.size()-1; i>=0; --i) {
				nameMD.remove(i);
				fieldMD.remove(i);
			}
		}

		/**
		 * Rebuilds the report tree model and puts back the previous tree selection path. It
		 * synchronizes on lock because the constructor's background thread and populate can both
		 * call it.
		 */
		private void refreshReportList() {
			synchronized(lock) {
				TreePath selected = linkCB.getTree().getSelectionPath();

				linkCB.removeAll();
				XUtil.RepletFinder finder = XUtil.getRepletFinder();

				// A DesignRuntime finder has its registry restarted before the new link model is
				// taken from it.
				if(finder instanceof DesignRuntime) {
					((DesignRuntime) finder).restartRegistry();
				}

				linkCB.setTreeModel(finder.getLinkModel());
					
				if(selected != null) {
				    linkCB.getTree().setSelectionPath(selected);
				}
			}
		}

		/**
		 * Shows the named card and keeps the radio buttons and linkType in step with it; any value
		 * other than report means the url card. When itemListener calls this, the radio is already
		 * selected, so no further item event follows.
		 */
		private void displayPanel(String linkType) {
			if("report".equals(linkType)) {
				this.linkType = "report";
					
				if(!reportB.isSelected()) {
					reportB.setSelected(true);
				}
				cardLayout.show(linkPanel, "report");
			}
			else {
				this.linkType = "url";
				if(!urlB.isSelected()) {
					urlB.setSelected(true);
				}
				cardLayout.show(linkPanel, "url");
			}
		}

		/**
		 * Set which parameter is enabled.
		 */
		protected void setEnabled() {
			// The whole pane is enabled only while a drill path is selected. Each arrow also needs
			// a selected row in its list, and the right arrow needs a selected row that has a
			// name.
			boolean enabled = drillLT.getSelectedIndex() >=0 && drillMD.getSize() > 0;
			nameTF.setEnabled(enabled);
			tipTF.setEnabled(enabled);
			reportB.setEnabled(enabled);
			urlB.setEnabled(enabled);
			linkCB.setEnabled(enabled);
			linkTF.setEnabled(enabled);
			targetFrameTF.setEnabled(enabled);
			selfCB.setEnabled(enabled);
			nopromptCB.setEnabled(enabled);
			queryEditor.setEnabled(enabled);
			nameLT.setEnabled(enabled);
			fieldLT.setEnabled(enabled);
			leftB.setEnabled((fieldLT.isEnabled() && 
							  fieldLT.getSelectedIndex() >= 0));
			rightB.setEnabled((nameLT.isEnabled() && 
							   nameLT.getSelectedIndex() >= 0) &&
							  !NONE.equals(nameLT.getSelectedValue()+""));
		}

		/**
		 * Removes blank rows whose field matches a neighbor's, scanning from the end so removals
		 * do not shift rows still to be checked. Example: names [blank, blank] and fields [b, b].
		 * Row 1 goes because its field equals row 0's; row 0 then has no neighbor and stays.
		 */
		private void compact() {
			for(int i = fieldMD.size()-1; i>=0; --i) {
				if(nameMD.elementAt(i).equals(NONE) &&
				   ((i < fieldMD.size()-1 && 
				     fieldMD.elementAt(i).equals(fieldMD.elementAt(i+1))) ||
				    (i > 0 && fieldMD.elementAt(i).equals(
						fieldMD.elementAt(i-1)))))
				{
					fieldMD.removeElementAt(i);
					nameMD.removeElementAt(i);
				}
			}
		}
		
		private JTextField nameTF = new JTextField2(10); // name
		private JTextField tipTF = new JTextField2(10); // tool tip
		private JRadioButton reportB = null; // report
		private JRadioButton urlB = null; // web
		private TreeComboBase linkCB = new TreeComboBase(); // link
		private JTextField linkTF = new JTextField2(); // link
		private JTextField targetFrameTF = new JTextField2(7); // target frame
		private JCheckBox selfCB = 
			new JCheckBox((catalog.getString("Self")));
		private JCheckBox nopromptCB = 
			new JCheckBox((catalog.getString("Disable parameter sheets")));
		private JPanel linkPanel = null;
		/**
		 * nameMD and fieldMD are parallel: row i pairs a parameter name, or NONE, with a query
		 * field. Every insert or removal is done on both.
		 */
		private DefaultListModel nameMD = new DefaultListModel();
		private DefaultListModel fieldMD = new DefaultListModel();
		private JButton leftB, rightB;
		private CardLayout cardLayout = new CardLayout();
		/**
		 * Records the card last shown by displayPanel, report or url. It is separate from the
		 * path's integer link type.
		 */
		private String linkType = "report";
	}

	/**
	 * Buttons above the drill list to add, remove, move up and move down drill paths.
	 */
	class ACommandPanel extends JPanel {
		/**
		 * Create a command panel.
		 */
		public ACommandPanel() {
			try {
				Class cls = this.getClass();
				addB = new JButton(new ImageIcon(cls.getResource(addres)));
				removeB = new JButton(new ImageIcon(cls.getResource(rmres)));
				moveupB = new JButton(new ImageIcon(cls.getResource(upres)));
				movedownB = new JButton(new ImageIcon(cls.getResource(downres)));

				addB.setName("AddB");
				removeB.setName("RemoveB");
				moveupB.setName("MoveUpB");
				movedownB.setName("MoveDownB");
				addB.removeActionListener(addListener);
				removeB.removeActionListener(removeListener);
				moveupB.removeActionListener(moveUpListener);
				movedownB.removeActionListener(moveDownListener);
				addB.setToolTipText(catalog.getString("New Drill"));
				removeB.setToolTipText(catalog.getString("Remove Drill"));
				moveupB.setToolTipText(catalog.getString("Move up"));
				movedownB.setToolTipText(catalog.getString("Move down"));
				addB.setPreferredSize(new Dimension(18, 18));
				removeB.setPreferredSize(new Dimension(18, 18));
				moveupB.setPreferredSize(new Dimension(18, 18));
				movedownB.setPreferredSize(new Dimension(18, 18));
				addB.setBorder(null);
				removeB.setBorder(null);
				moveupB.setBorder(null);
				movedownB.setBorder(null);
			}
			catch(Exception ex) {
				ReportLog.print(ex, ReportLog.GUI_DEBUG);
			}

			setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
			add(addB);
			add(removeB);
			add(moveupB);
			add(movedownB);
			addB.addActionListener(addListener);
			removeB.addActionListener(removeListener);
			moveupB.addActionListener(moveUpListener);
			movedownB.addActionListener(moveDownListener);
			setEnabled();
		}

		/**
		 * Set which parameter is enabled.
		 */
		protected void setEnabled() {
			// Add needs the Server component and remove needs a selection. Move up is off for the
			// first row and move down for the last, which keeps moveUpElement inside the list.
			addB.setEnabled(Tool.isComponentAvailable("Server"));
			int[] idxs = drillLT.getSelectedIndices();
			boolean enabled = idxs.length > 0 && drillMD.getSize() > 0;

			removeB.setEnabled(enabled);

			moveupB.setEnabled(enabled && idxs[0] > 0);
			movedownB.setEnabled(enabled && idxs[idxs.length-1] < drillMD.getSize()-1);
		}

		private JButton addB, removeB, moveupB, movedownB; 
	}

	/**
	 * Set a action listener to be invoked when this dialog closes.
	 * @param listener the specified ActionListener
	 */
	public void setActionListener(ActionListener listener) {
		// Only one close listener is kept, and a later call replaces the earlier one.
		this.closeListener = listener;
	}

	/**
	 * Listener for OK for the drill info dialog.
	 */
	ActionListener okListener = new ActionListener() {
		// Applies the pending name of the selected path first. If that name is refused, the dialog
		// stays open.
		public void actionPerformed(ActionEvent e) {
			if(!updateName(pathName, getSelectedDrillPath())) {
				return;
			}

			// updateName may have replaced the selected element with a renamed copy, so drills[0]
			// is refreshed from the list.
			drills[0] = getSelectedDrillPath();
			// From here on, drills means this local enumeration, not the field.
			Enumeration drills = getDrillPaths();
			// drillInfo is emptied and refilled in list order. A refusal below returns with it
			// only partly refilled, and Cancel then restores it from odrillInfo.
			drillInfo.clear();
			
			while(drills.hasMoreElements()) {
				DrillPath path = (DrillPath) drills.nextElement();	
				
				if(path.getLink() == null || path.getLink().trim().length() == 0) {
					GuiTool.showMessageDialog(AutoDrillDialog.this, 
											   catalog.getString("designer.autodrill.emptyLink", path.getName()));
					return;
				}

				try {
					// The tool tip is trial-formatted with an empty parameter map. A
					// RuntimeException marks it invalid, and the message names the path.
					new ParameterFormat().formatObj(path.getToolTip(), new HashMap());
				}
				catch(RuntimeException exc) {
					GuiTool.showMessageDialog(AutoDrillDialog.this,
						 catalog.getString("designer.autodrill.invalidTip", path.getName()));
					return;
				}

				drillInfo.addDrillPath(path);
			}

			dispose();
		}
	};

	/**
	 * Listener for Cancel for the auto drill dialog.
	 */
	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Copies the snapshot taken at construction back, which undoes anything written into
			// drillInfo, including a partial OK.
			drillInfo.copyDrillPaths(odrillInfo);
			dispose();
		}
	};

	/**
	 * Do clean work. Overiding for firing event.
	 */
	public void hide() {
		// The close listener is told after the window is hidden, with a null event.
		super.hide();
		
		if(closeListener != null) {
			closeListener.actionPerformed(null);
		}
	}
	
	
	/**
	 * Listener for the drill, name and field lists.
	 */
	ListSelectionListener listListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			// Name and field rows belong together, so selecting a row in one list selects the same
			// index in the other. The inequality check avoids re-selecting what is already
			// selected.
			if(e.getSource() == nameLT) {
				if(fieldLT.getSelectedIndex() != nameLT.getSelectedIndex()) {
					fieldLT.setSelectedIndex(nameLT.getSelectedIndex());
				}
				infoPanel.setEnabled();
			}
			else if(e.getSource() == fieldLT) {
				if(nameLT.getSelectedIndex() != fieldLT.getSelectedIndex()) {
					nameLT.setSelectedIndex(fieldLT.getSelectedIndex());
				}
				infoPanel.setEnabled();
			}
			else if(e.getSource() == drillLT) {
				DrillPath path = getSelectedDrillPath();

				if(path != null) {
					// drills[1] becomes the path being left and drills[0] the new one. The pending
					// name still belongs to drills[1], so it is applied to that path.
					drills[1] = drills[0];
					drills[0] = path;

					// If that name is refused, the list goes back to the old path with this
					// listener detached, so no second event runs, and drills[0] is restored. The
					// refused text stays in the name field.
					if(drills[1] != null && !updateName(pathName, drills[1])) {
						int index = getDrillPathNames().indexOf(drills[1].getName());
						drillLT.removeListSelectionListener(this);
						drillLT.setSelectedIndex(index);
						drillLT.addListSelectionListener(this);
						drills[0] = drills[1];
						return;
					}

					// pathName is cleared here and set again by populate from the newly selected
					// path.
					pathName = null;
				}

				drillCmd.setEnabled();
				infoPanel.populate();

				// With nothing selected, no name is pending.
				if(path == null) {
					pathName = null;
				}
			}
		}
	};

	/**
	 * Applies a name typed for drillPath. It returns true when there is nothing to apply (null
	 * path or name) or the name is unchanged. It returns false for a name refused by
	 * Tool.isValidName, or one already used by another path, the latter with a message. Otherwise
	 * a renamed copy replaces the path at its list index.
	 */
	private boolean updateName(String name, DrillPath drillPath) {
		if(drillPath != null && name != null) {
			List names = getDrillPathNames();
			String pathName = drillPath.getName();

			if(pathName.equals(name)) {
				return true;
			}

			int index = names.indexOf(pathName);
			int index2 = names.indexOf(name);

			if(!Tool.isValidName(name, this, false)) {
				return false;
			}

			if(index2 != -1) {
				GuiTool.showMessageDialog(this, 
					catalog.getString("common.composition.duplicateName"));
				return false;
			}

			// Example: paths [drill0, drill1] with drill1 renamed to sales. index is 1, so the
			// copy named sales takes slot 1. Callers holding the old object must fetch it again
			// from the list.
			DrillPath path = drillPath.copyDrillPath(name);
			drillMD.setElementAt(path, index);
		}

		return true;
	}
	
	/**
	 * Action listener for add button of the auto drill configuration pane.
	 */
	ActionListener addListener= new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Picks the first free name among drill0, drill1 and so on; with drill0 and drill2
			// present it gives drill1.
			String name = "drill0";
			List names = getDrillPathNames();
			int index = 0;
			
			while(names.contains(name)) {
				name = "drill" + (++index);
			}
			
			drillMD.addElement(new DrillPath(name));
			// names was taken before the add, so its size is the new element's index. Selecting it
			// loads the new path through listListener.
			drillLT.setSelectedIndex(names.size());
		}
	};

	/**
	 * Names come in list order, so an index here is also an index in drillMD.
	 */
	private List getDrillPathNames() {
		Enumeration drills = getDrillPaths();
		List names = new ArrayList();
		
		while(drills.hasMoreElements()) {
			names.add(((DrillPath) drills.nextElement()).getName());
		}

		return names;
	}
	
	/**
	 * Action listener for remove button of the auto drill configuration pane.
	 */
	ActionListener removeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int index = drillLT.getSelectedIndex();
			
			if(index == -1) {
				return;
			}
			
			String pattern = catalog.getString(
				"common.xBuildPane.removeSelectedItem");
			int ret = GuiTool.showConfirmDialog(AutoDrillDialog.this, pattern,
				catalog.getString("Remove"), JOptionPane.YES_NO_OPTION);
			
			if(ret != JOptionPane.YES_OPTION) {
				return;
			}

			drillMD.removeElementAt(index);
			int size = drillMD.getSize();
			int idx = -1;
			
			// The same index stays selected if it still exists, otherwise the last one. For
			// example, removing index 2 of 3 selects index 1; an empty list passes -1.
			if(size > 0) {
				idx = index < size ? index : size-1;
			}

			drillLT.setSelectedIndex(idx);
		}
	};

	/**
	 * Action listener for move down button of the auto drill pane.
	 */
	ActionListener moveDownListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			moveUpElement(false);
		}
	};

	/**
	 * Action listener for move up button of the auto drill pane.
	 */
	ActionListener moveUpListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			moveUpElement(true);
		}
	};

	// get all the drill paths from drill path model
	private Enumeration getDrillPaths() {
		return drillMD.elements();
	}

	private DrillPath getSelectedDrillPath() {
		return (DrillPath) drillLT.getSelectedValue();
	}

	/**
	 * Moves the selected path one place up or down and keeps it selected. Callers must not move
	 * past either end, because the new index would be out of range for insertElementAt.
	 */
	private void moveUpElement(boolean up) {
	    int idx = drillLT.getSelectedIndex();

		if(idx == -1) {
			return;
		}

		Object obj = drillMD.elementAt(idx);

		drillMD.removeElementAt(idx);
		int nidx = up ? idx-1 : idx+1;
		drillMD.insertElementAt(obj, nidx);
		drillLT.setSelectedIndex(nidx);
	}

	/**
	 * Modal chooser over the repository's queries that starts at the given query. OK hands the
	 * selection to infoPanel.updateQuery.
	 */
	class QueryDialog extends JDialog {
		public QueryDialog(String query)
		{
			super(Common2D.findFrame(AutoDrillDialog.this));
			super.setModal(true);
			catalog=Catalog.getCatalog();
			this.query = query;

			setTitle(catalog.getString("Query Selection"));
			populate();
		}

		private void populate()
		{
			getContentPane().setLayout(new BorderLayout(0, 0));

			treeP = new QueryTreePane(repository, query,
										   null);
			getContentPane().add(treeP, BorderLayout.CENTER);

			CommandPanel cmdP=new CommandPanel();

			JButton okB = new JButton(catalog.getString("OK"));
			JButton cancelB = new JButton(catalog.getString("Cancel"));
			JButton clearB = new JButton(catalog.getString("Clear"));

			okB.setName("OK");
			cancelB.setName("Cancel");
			clearB.setName("Clear");

			cmdP.add(okB);
			cmdP.add(cancelB);
			cmdP.add(clearB);
			getContentPane().add(cmdP, BorderLayout.SOUTH);

			okB.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						infoPanel.updateQuery(treeP.getSelectedQuery());
						dispose();
					}
				});

			cancelB.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						dispose();
					}
				});

			clearB.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						treeP.clear();
					}
				});
		}

		private QueryTreePane treeP;
		private Catalog catalog;
		private String query;
	}

	private class RepositoryTreeRenderer extends DefaultTreeCellRenderer {
		/**
		 * Takes the icon, tool tip and label from a TreeModel2 when the tree uses one; any of them
		 * that is null keeps the default rendering. Icon paths resolve through getResource on this
		 * renderer's class.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	    {
			JLabel renderer = (JLabel) super.getTreeCellRendererComponent(
				tree, value, sel, expanded, leaf, row, hasFocus);

			TreeModel model = tree.getModel();

			if(value != null && model instanceof TreeModel2) {
				TreeModel2 repoModel = (TreeModel2) model;
				String pathStr = repoModel.getIconPath(value);
				String tip = repoModel.getDescription(value);
				String label = repoModel.getLabel(value);
				
				if(pathStr != null) {
					renderer.setIcon(
						new ImageIcon(getClass().getResource(pathStr)));
				}
	
				if(tip != null) {
					renderer.setToolTipText(tip);
				}
				
				if(label != null) {
					renderer.setText(label);
				}
			}
            
			return renderer;
		}
	}

	/**
     * Action listener to view query.
	 */	
	ActionListener showQueryListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Opens the query chooser on the selected path's current query.
			JDialog dialog = new QueryDialog(getSelectedDrillPath().getQuery());
			Tool.show(dialog);
		}
	};

	/**
	 * Classpath-absolute image paths for the drill command buttons.
	 */
	static String addres="/fendato/report/design/images/add.gif";
	static String rmres="/fendato/report/design/images/remove.gif";
	static String upres="/fendato/uql/util/gui/images/uparrow.gif";
	static String downres="/fendato/uql/util/gui/images/downarrow.gif";
	static String leftres="/fendato/uql/util/gui/images/uparrow.gif";
	static String rightres="/fendato/uql/util/gui/images/downarrow.gif";
	protected JList drillLT = new JList(); 
	/**
	 * Holds the DrillPath objects shown in drillLT. Its order is the order OK writes back into
	 * drillInfo.
	 */
	protected DefaultListModel drillMD = new DefaultListModel(); 
	private JButton okB, cancelB;
	private Catalog catalog=Catalog.getCatalog(); // catalog
	private DrillInfoPane infoPanel;
	private XDrillInfo drillInfo, odrillInfo;
	/**
	 * Built as a field initializer, so its constructor reads catalog, drillLT, drillMD and the
	 * four button listeners. All of these are declared earlier in this class and are therefore
	 * already set.
	 */
	private ACommandPanel drillCmd = new ACommandPanel();
	private JList nameLT, fieldLT;
	private DefaultEditor queryEditor; 
	private ActionListener closeListener;
	private XRepository repository;
	/**
	 * drills[0] is the path currently selected and drills[1] the one selected before it.
	 * listListener uses them to apply a pending rename to the path being left.
	 */
	private DrillPath[] drills = new DrillPath[2];
	/**
	 * The name typed for the selected path but not yet applied; null when nothing is pending.
	 */
	private String pathName = null;
	/**
	 * A zero-length array used only as the monitor for refreshReportList.
	 */
	private byte[] lock = new byte[0];
}
