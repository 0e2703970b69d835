/*
 * A modal Swing dialog that edits the join operator held by the Relation in slot 1 of a column
 * pair. The constructor groups eight radio buttons, one per operator token, and preselects the one
 * matching the Relation's current type. The OK listener writes the chosen token back, marks the
 * graph as changed and closes. Cancel and the window close box only dispose, leaving the Relation
 * untouched. The XRelationship variant wraps the relationship in a temporary Relation and a fresh
 * graph, and copies the type back only when that graph reports a change.
 */
package fendato.uql.util.rgraph;

import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RelationDialog extends JDialog
{
	/**
	 * Show the dialog.
	 */
	public static void showDialog(TableGraph graph, TableColumn[] pair, boolean readonly) {
		RelationDialog dlg = new RelationDialog(graph, pair);
		// The read-only flag disables just the right-outer choice; every other operator stays
		// selectable.
		dlg.setLeftJoinOnly(readonly);
		Tool.show(dlg);
	}

	/**
	 * Show the dialog.
	 */
	public static void showDialog(TableGraph graph, TableColumn[] pair) {
		Tool.show(new RelationDialog(graph, pair));
	}

	/**
	 * Edit the join type of a physical view's relationship; true if the user changed it.
	 */
	public static boolean showDialog(java.awt.Component owner, fendato.uql.erm.XRelationship rel) {
		TableGraph graph = new TableGraph();
		Relation type = new Relation(null, rel.getDependentColumn(), rel.getJoinType());
		// The dialog reads only pair[1], so slot 0 can be null here.
		RelationDialog dlg = new RelationDialog(graph, new TableColumn[] {null, type});
		dlg.setLocationRelativeTo(owner);
		Tool.show(dlg);

		// In this class only the OK listener sets this flag, so Cancel or closing the window
		// leaves rel's join type unchanged.
		if(graph.isValueChanged()) {
			rel.setJoinType(type.getType());
		}

		return graph.isValueChanged();
	}

	/**
	 * Create a relation dialog.
	 */
	public RelationDialog(TableGraph graph, TableColumn[] pair) {
		super(Common2D.findFrame(graph));
		setTitle(Catalog.getString("Join Definition"));
		setModal(true);

		this.graph = graph;
		this.pair = pair;

		getContentPane().setLayout(new BorderLayout());

		Property2Panel p2p = new Property2Panel();
		p2p.add(Catalog.getString("SQL Join Type"),
				new Object[][] { {equalRB}, {leftOuterRB}, {rightOuterRB}, 
				{greaterRB}, {lessRB}, {greaterEqRB}, {lessEqRB}, {notEqRB} });
		getContentPane().add(p2p, BorderLayout.CENTER);

		Container ctr = new JPanel();
		ctr.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 2));
		ctr.add(okB);

		okB.addActionListener(okListener);
		AbstractButton cancelB;
		ctr.add(cancelB = new JButton(Catalog.getString("Cancel")));
		cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		getContentPane().add(ctr, BorderLayout.SOUTH);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) { 
				dispose(); 
			}
		});
									
		// The group keeps at most one button selected, so the OK listener's first-match chain maps
		// to a single token.
		ButtonGroup group = new ButtonGroup();
		group.add(equalRB);
		group.add(leftOuterRB);
		group.add(rightOuterRB);
		group.add(greaterRB);
		group.add(lessRB);
		group.add(greaterEqRB);
		group.add(lessEqRB);
		group.add(notEqRB);

		// parse old type
		String oldtype = ((Relation) pair[1]).getType();
		
		// A null type counts as "=", and both "!=" and "<>" select notEqRB. Any other token
		// selects no button, and OK then leaves the type as it was.
		if(oldtype == null || oldtype.equals("=")) { 
			equalRB.setSelected(true);
		}
		else if(oldtype.equals("*=")) {
			leftOuterRB.setSelected(true);
		}
		else if(oldtype.equals("=*")) {
			rightOuterRB.setSelected(true);
		}
		else if(oldtype.equals(">")) {
			greaterRB.setSelected(true);
		}
		else if(oldtype.equals("<")) {
			lessRB.setSelected(true);
		}
		else if(oldtype.equals(">=")) {
			greaterEqRB.setSelected(true);
		}
		else if(oldtype.equals("<=")) {
			lessEqRB.setSelected(true);
		}
		else if(oldtype.equals("!=") || oldtype.equals("<>")) {
			notEqRB.setSelected(true);
		}
	}

	/**
	 * Only the right-outer button is toggled; calling this with false re-enables it.
	 */
	public void setLeftJoinOnly(boolean leftOnly) {
		rightOuterRB.setEnabled(!leftOnly);
	}

	/**
	 * A fixed size, returned whatever the panel's content needs.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(250, 300);
	}

	/**
	 * Writes the token for the selected button back onto pair[1]. For example, a type loaded as
	 * "!=" is saved as "<>".
	 */
	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// parse new type
			Relation rel = (Relation) pair[1];
			
			if(equalRB.isSelected()){ 
			  rel.setType("=");
			}
			else if(leftOuterRB.isSelected()) {
				rel.setType("*=");
			}
			else if(rightOuterRB.isSelected()) {
				rel.setType("=*");
			}
			else if(greaterRB.isSelected()) {
				rel.setType(">");
			}
			else if(lessRB.isSelected()) {
				rel.setType("<");
			}
			else if(greaterEqRB.isSelected()) {
				rel.setType(">=");
			}
			else if(lessEqRB.isSelected()) {
				rel.setType("<=");
			}
			else if(notEqRB.isSelected()) {
				rel.setType("<>");
			}

			// Set even when the chosen token equals the old one, so callers see a change on every
			// OK.
			graph.setValueChanged(true);
			dispose();
		}
	};

	JButton okB = new JButton(Catalog.getString("OK"));
	
	TableGraph graph;
	/**
	 * Element 1 must be a Relation; the constructor casts it and would throw otherwise.
	 */
	TableColumn[] pair;

	JRadioButton equalRB = new JRadioButton(Catalog.getString("Equal [=]"));
	JRadioButton leftOuterRB = new JRadioButton(Catalog.getString("Left Outer [*=]"));
	JRadioButton rightOuterRB = new JRadioButton(Catalog.getString("Right Outer [=*]"));
	// other join types
	JRadioButton greaterRB = new JRadioButton(Catalog.getString("Greater [>]"));
	JRadioButton lessRB = new JRadioButton(Catalog.getString("Less [<]"));
	JRadioButton greaterEqRB = new JRadioButton(Catalog.getString("Greater Or Equal [>=]"));
	JRadioButton lessEqRB = new JRadioButton(Catalog.getString("Less Or Equal [<=]"));
	JRadioButton notEqRB = new JRadioButton(Catalog.getString("Not Equal [!=]"));
}
