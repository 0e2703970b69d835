/*
 * Shows a modal dialog for editing one join condition between two tables. Two combo boxes list the
 * attributes of the left and right column selections, an operator combo picks the comparison, and
 * two checkboxes mark that all values of a side are kept. initCompoments loads these controls from
 * the old Operator's operation code. The OK listener turns the controls back into a code, builds a
 * new Operator and fires an EditJoinTypeOverEvent with both the new and old operators through the
 * WSContext. As a WSObserver, the dialog disposes itself when notified that the level has dropped
 * to zero.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.EditJoinTypeOverEvent;
import fendato.uql.ColumnSelection;
import fendato.uql.asset.TableAssemblyOperator.Operator;
import fendato.uql.erm.DataRef;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.XComboBox;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class JoinTypeDialog extends JDialog implements WSObserver {
  public JoinTypeDialog(WSContext context, String leftname, String rightname,
		       String joinTable, ColumnSelection left,
		       ColumnSelection right, Operator operatorOld)
  {
	// The analyzer context from the WSContext is cast to Frame to become the dialog's owner, and
	// any other type throws ClassCastException. Because the dialog is modal, setVisible(true)
	// blocks the caller until it is disposed; the constructor itself never shows it.
	super((Frame) context.getAnalyzerContext());
	setModal(true);

    this.context = context;
    this.leftname = leftname;
    this.rightname = rightname;
    this.joinTable = joinTable;
    this.left = left;
    this.right = right;
    this.operatorOld = operatorOld;
    catalog = Catalog.getCatalog();
    setTitle(catalog.getString("Join Type"));

    leftc = new XComboBox();
    // Fixes the preferred width at 150 pixels but keeps the height the look and feel computes, so
    // the width does not follow the attribute names.
    leftc.setPreferredSize(new Dimension(150, leftc.getPreferredSize().height));
    rightc = new XComboBox();
    rightc.setPreferredSize(new Dimension(150, rightc.getPreferredSize().height));
    
    okB = new JButton(catalog.getString("OK"));
    cancelB = new JButton(catalog.getString("Cancel"));
    leftcheck = new JCheckBox(catalog.getString("include all values"));
    rightcheck = new JCheckBox(catalog.getString("include all values"));
    composite = new JCheckBox(catalog.getString("composite keys"));
    
    // The order matters: changeListener treats index 0, the "=" entry, as the only operator that
    // permits the include-all checkboxes.
    String operators[] = new String[] {

    "=", ">", "<", ">=", "<=", "<>"
    };
    operatorsc = new XComboBox(operators);
    operatorsc.setMinimumSize(new Dimension(42, 18));
    // The listener is attached before initCompoments runs, so loading a non-equal operator there
    // fires it and disables the checkboxes to match.
    operatorsc.addItemListener(changeListener);
    
    okB.addActionListener(okListener);
    cancelB.addActionListener(cancelListener);
  
    initLayout();
    initCompoments();
  }
  
  /**
   * Only the "__level__" notification is handled. Its value must be a String holding an integer,
   * otherwise the cast or Integer.parseInt throws. A level of 0 closes the dialog.
   */
  public void notify(String name, Object val) {
     if(name.equals("__level__") &&
        Integer.parseInt((String) val) == 0) 
	{
            dispose();
         }

  }
  private void initLayout() {
    getContentPane().setLayout(new BorderLayout());
    
    JPanel panel = new JPanel();
    Grid2Layout layout = new Grid2Layout(new Insets(5, 5, 5, 5));
 
    JLabel leftLabel = new JLabel(leftname, JLabel.CENTER);
    JLabel rightLabel = new JLabel(rightname, JLabel.CENTER);
    
    panel.setBorder(new TitledBorder(catalog.getString("Join Type")));
   
    panel.setLayout(layout);
    panel.add(leftLabel, layout.at(0, 0, 1, 1, 9).setWeightX(0).setWeightY(0));
    panel.add(leftc, layout.at(0, 1, 1, 1, 72).setWeightX(1).setWeightY(0));
    panel.add(leftcheck, layout.at(0, 2, 1, 1, 9).setWeightX(0).setWeightY(0));  
    panel.add(operatorsc, layout.at(1, 1, 1, 1, 9).setWeightX(0).setWeightY(0));
    
    panel.add(rightLabel, layout.at(2, 0, 1, 1, 9).setWeightX(0).setWeightY(0));
    panel.add(rightc, layout.at(2, 1, 1, 1, 72).setWeightX(1).setWeightY(0));
    panel.add(rightcheck, layout.at(2, 2, 1, 1, 9).setWeightX(0).setWeightY(0));
  
    // This blank label is the only cell given a nonzero Y weight.
    panel.add(new JLabel(" "), layout.at(3, 0, 1, 1).setWeightY(1));
    
    getContentPane().add(panel, BorderLayout.CENTER);
    
    CommandPanel commandPanel = new CommandPanel();
    
    commandPanel.add(okB);
    commandPanel.add(cancelB);
    
    getContentPane().add(commandPanel, BorderLayout.SOUTH);
  }
  
  private void initCompoments() {
    // The cast relies on XComboBox using a DefaultComboBoxModel. The list is emptied before it is
    // refilled from the left selection's attributes.
    DefaultComboBoxModel model = (DefaultComboBoxModel) leftc.getModel();
    model.removeAllElements();
    
    Enumeration attributes = left.getAttributes();
    
    while(attributes.hasMoreElements())
	model.addElement(attributes.nextElement());

    // DefaultComboBoxModel accepts any object as the selection, so the old attribute becomes
    // selected even if it is not among the listed ones.
    model.setSelectedItem(operatorOld.getLeftAttribute());
    
    model = (DefaultComboBoxModel) rightc.getModel();
    model.removeAllElements();
    attributes = right.getAttributes();
    
    while(attributes.hasMoreElements())
	model.addElement(attributes.nextElement());
    
    model.setSelectedItem(operatorOld.getRightAttribute());
    
    // These defaults match the plain case, code 3 in okListener: no side kept and "=" selected.
    // The switch below overrides them, and codes it does not list keep these defaults.
    leftcheck.setSelected(false);
    rightcheck.setSelected(false);
    operatorsc.setSelectedItem("=");
    
    // operation codes: 7/11/15 are outer joins, the others comparisons
    switch(operatorOld.getOperation()) {
	case 7:
	    leftcheck.setSelected(true);
	break;
	
	case 11:
	    rightcheck.setSelected(true);
	break;
	
	case 15:
	    leftcheck.setSelected(true);
	    rightcheck.setSelected(true);
	    
	break;
	
	case 33:
	    operatorsc.setSelectedItem(">");
	    
	break;
	
	case 35:
	    operatorsc.setSelectedItem(">=");
	    
	break;
	
	case 65:
	    operatorsc.setSelectedItem("<");
    	    
	break;
	
	case 67:
	    operatorsc.setSelectedItem("<=");
	    
	break;
	
	case 17:
	    operatorsc.setSelectedItem("<>");
	    
	break;
    }
  }
  
  /**
   * Only "=" (index 0) allows the include-all checkboxes; any other operator clears and disables
   * both, so okListener never combines them with a comparison. Swing fires this for both the
   * deselected and the selected item, and both calls read the same current index.
   */
  private ItemListener changeListener = new ItemListener() {
	public void itemStateChanged(ItemEvent evt) {
	    int index = operatorsc.getSelectedIndex();
	    
	    if(index != 0) {
		leftcheck.setSelected(false);
		leftcheck.setEnabled(false);
		rightcheck.setSelected(false);
		rightcheck.setEnabled(false);
	    }
	    else {
		leftcheck.setEnabled(true);
		rightcheck.setEnabled(true);
	    }    
	}
    };    
  
    private ActionListener cancelListener = new ActionListener() {	
	public void actionPerformed(ActionEvent evt) {
	    dispose();
	}
    };
    
    /**
     * Inverts the switch in initCompoments: "=" with only the right box checked gives 11, which
     * initCompoments turns back into a checked right box. If no operator is selected, the code
     * stays 3. The dialog is not disposed here; the only dispose calls are in cancelListener and
     * notify.
     */
    private ActionListener okListener = new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	    int type = 3;
	    String op = (String) operatorsc.getSelectedItem();
	    
	    if("=".equals(op)) {
		boolean left = leftcheck.isSelected();
		boolean right = rightcheck.isSelected();
		
		if(left && right)
		    type = 15;
		else if(left)
		    type = 7;
	    	else if(right)
		    type = 11;
	        else
		    type = 3;
	    }
	    else if(">".equals(op))
		type = 33;
	    else if("<".equals(op))
		type = 65;
	    else if(">=".equals(op))
		type = 35;
	    else if("<=".equals(op))
		type = 67;
	    else if("<>".equals(op))
		type = 17;
	    
	    // The attribute combos are filled from ColumnSelection.getAttributes, and these casts
	    // require those elements to be DataRef instances.
	    DataRef leftAttr = (DataRef) leftc.getSelectedItem();
	    DataRef rightAttr = (DataRef) rightc.getSelectedItem();
	    Operator operator = new Operator();
	    operator.setLeftAttribute(leftAttr);
	    operator.setRightAttribute(rightAttr);
	    operator.setOperation(type);
	    
	    EditJoinTypeOverEvent event = new EditJoinTypeOverEvent(
		leftname, rightname, joinTable, operator, operatorOld);
	    // The dialog passes itself as the event source.
	    context.fireAssetEvent(event, JoinTypeDialog.this);
	}
    };
    private WSContext context;
    private JComboBox leftc;
    private JComboBox rightc;
    private JComboBox operatorsc;
    private JCheckBox leftcheck;
    private JCheckBox rightcheck;
    private JCheckBox composite;
    private String leftname;
    private String rightname;
    private String joinTable;
    private ColumnSelection left;
    private ColumnSelection right;
    private Operator operatorOld;
    private JButton okB;
    private JButton cancelB;
    private Catalog catalog;
}
