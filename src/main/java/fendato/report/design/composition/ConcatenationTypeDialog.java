/*
 * Modal dialog that switches a concatenation between union, intersect and minus and sets whether
 * duplicate rows are kept. The constructor stores the left, right and table names and the current
 * operator, builds the widgets, preselects them from that operator and then lays them out. On OK
 * the combo text is mapped back to an operation code, and the checkbox gives the distinct flag. If
 * either differs from the original operator, an EditConcatenationTypeOverEvent is fired through
 * the context; otherwise the dialog just closes. It also disposes itself when notified that
 * "__level__" is 0.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.EditConcatenationTypeOverEvent;
import fendato.uql.asset.TableAssemblyOperator;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Supply dialog for changing the type of the concatenation.
 */
public class ConcatenationTypeDialog extends JDialog implements WSObserver {
	
	public ConcatenationTypeDialog(WSContext context, String lname, 
									String rname, String tname, 
									TableAssemblyOperator.Operator operation) {
		// The analyzer context is cast to a Frame so it can own this dialog.
		super((Frame)context.getAnalyzerContext());
				
		setModal(true);
		this.context = context;
		this.lname = lname;
		this.rname = rname;
		this.tname = tname;
		this.operatorOld = operation;
		
		catalog = Catalog.getCatalog();
		setTitle(catalog.getString("Concatenation Type"));
		okB = new JButton(catalog.getString("OK")); 
		cancelB = new JButton(catalog.getString("Cancel")); 
		keepc = new JCheckBox(catalog.getString("Keep Duplicate Rows"));
		String[] p = {catalog.getString("Union"),
						catalog.getString("Intersect"),
						catalog.getString("Minus")};
		operationc = new JComboBox(p);
		// The listener is registered before initComponents runs, so the preselection made there
		// already passes through it and sets the checkbox's enabled state.
		operationc.addItemListener(changeListener);
		
		okB.addActionListener(okListener);
		cancelB.addActionListener(cancelListener);
		
		setSize(458, 143);
		// Both calls need the combo, checkbox and buttons created above, so they must stay after
		// them.
		initComponents();
		initLayout();
	}
	
	public void notify(String key, Object value) {
		// The value must be a String holding an integer; any other text makes parseInt throw
		// NumberFormatException.
		if(key.equals("__level__") && Integer.parseInt((String) value) == 0) {
			this.dispose();
		}
	}

	private void initLayout() {
		// initalize the middle panel for select options
		getContentPane().setLayout(new BorderLayout());
		JPanel targetp = new JPanel();
		Grid2Layout layout = new Grid2Layout(new Insets(10, 2, 2, 10));
		
		JLabel ll = new JLabel(lname, JLabel.CENTER);
		JLabel rl = new JLabel(rname, JLabel.CENTER);
		
		targetp.setLayout(layout);
		targetp.setBorder(new TitledBorder(
								catalog.getString("Concatenation Type")));
		targetp.add(ll, layout.at(0, 0, 1,1).setWeightX(0).setWeightY(0));
		targetp.add(operationc, layout.at(0,1,1,2).setWeightX(0).setWeightY(0));
		targetp.add(rl, layout.at(0,3,1,1).setWeightX(0).setWeightY(0));
		targetp.add(keepc, layout.at(1,1,1,1).setWeightX(0).setWeightY(0));
		JLabel spring1 = new JLabel(" ");
		targetp.add(spring1, layout.at(2,1,1,1).setWeightY(10));
		
		getContentPane().add(targetp, BorderLayout.CENTER);
		
		// initalize the bottom panel for the command buttons
		CommandPanel bottomp = new CommandPanel();
		bottomp.add(okB);
		bottomp.add(cancelB);
		
		getContentPane().add(bottomp, BorderLayout.SOUTH);
	}
	
	private void initComponents() {
		// Union is the fallback, so any operation code other than the two cases below leaves Union
		// selected.
		operationc.setSelectedItem(catalog.getString("Union"));
		switch (operatorOld.getOperation()) {
			case 2560: // intersect
				operationc.setSelectedItem(catalog.getString("Intersect"));
				break;
				
			case 4608: // minus
				operationc.setSelectedItem(catalog.getString("Minus"));
				break;
			
		}
		// The checkbox is the inverse of the distinct flag: a distinct operator shows "Keep
		// Duplicate Rows" unchecked.
		keepc.setSelected(!operatorOld.isDistinct());		
	}
	
	private ItemListener changeListener = new ItemListener() {
		public void itemStateChanged(ItemEvent event) {
			// Index 0 is Union, the first entry of the combo array. Keeping duplicates is offered
			// only for Union. Leaving Union clears and disables the box, and returning to it
			// re-enables the box but does not re-check it.
			if(operationc.getSelectedIndex() != 0) {
				keepc.setSelected(false);
				keepc.setEnabled(false);
			} else {
				keepc.setEnabled(true);	
			}
		}
	};
	    
	private ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};
	    
	private ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The value stays -1 only if the selected text matches none of the three catalog
			// strings.
			int operator = -1;
			String oper = (String)operationc.getSelectedItem();
			// operation codes: union, intersect, minus
			if(catalog.getString("Union").equals(oper)) 
				operator = 1536;
			if(catalog.getString("Intersect").equals(oper))
				operator = 2560;
			if(catalog.getString("Minus").equals(oper))
				operator = 4608;
				
			boolean keep = keepc.isSelected();
			TableAssemblyOperator.Operator operation = new TableAssemblyOperator.Operator();
			operation.setOperation(operator);
			operation.setDistinct(!keep);
			
			// If neither the code nor the flag changed, nothing is fired and the dialog closes.
			if(operation.getOperation() == operatorOld.getOperation()
				 && operation.isDistinct() == operatorOld.isDistinct()) {
				dispose();
				return;
			}
			EditConcatenationTypeOverEvent conOver = 
					new EditConcatenationTypeOverEvent(tname, lname, rname, 
												operation);	
			// The dialog is not disposed here. Apart from Cancel, only a notify call with level 0
			// closes it.
			context.fireAssetEvent(conOver, ConcatenationTypeDialog.this);	
		}
	};
	
	// member variables
	private String lname;
	private String rname;
	private String tname;
	private TableAssemblyOperator.Operator operatorOld;
	
	private JComboBox operationc;
	private JCheckBox keepc;
	
	private Catalog catalog;
	private WSContext context;
	private JButton okB, cancelB;
}
