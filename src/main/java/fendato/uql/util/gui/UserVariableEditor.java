/*
 * Provides a panel for editing one user variable: its label, default value, prompt, sort and
 * customization flags, and a selection list made of choices with parallel values or a choice
 * query. setVariable loads a UserVariable into the widgets and into private state (items, values,
 * qname, multi), while getVariable builds a fresh UserVariable from that state, taking its name
 * from the subclass's getName. The Set Selection List button opens a ChoiceEditDialog seeded with
 * the current state and replaces that state when the dialog reports back. Whenever the state
 * changes, the private setEnabled refreshes the button's colour, font and tooltip to show whether
 * a list or query is set.
 */
package fendato.uql.util.gui;

import fendato.report.ReportLog;
import fendato.uql.XQuery;
import fendato.uql.XQueryRepository;
import fendato.uql.XRepository;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XValueNode;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * <tt>UserVariableEditor</tt> is used to edit a user variable. The user can
 * type in the value of the variable to use as default of the variable.
 */
public abstract class UserVariableEditor extends JPanel {
   /**
    * Construct a <tt>UserVariableEditor</tt>.
    */
   public UserVariableEditor() {
      this(0);
   }
   
   /**
    * Construct a <tt>UserVariableEditor</tt>.
    * @param offset the start row of the main editor.
    */
   public UserVariableEditor(int offset) {
      setLayout(new BorderLayout());
      
      // The value editor starts at row offset + 1, with the label field at row offset above it and
      // the list button placed in its grid at row offset + 2, column 1; the sort check box shares
      // the label's row in column 2.
      editor = new XValueEditor(offset + 1);
      JPanel panel = new JPanel();
      
      add(editor, BorderLayout.NORTH);
      editor.addComponent(1, offset + 2, listB, 
			  new Insets(1, 0, 2, 0));
      editor.addComponent(0, offset, new JLabel(
	 Catalog.getCatalog().getString("Label") + ":"), new Insets(2, 0, 2, 5));
      labelTF.setMinimumSize(labelTF.getPreferredSize());
      editor.addComponent(1, offset, labelTF, new Insets(2, 0, 2, 0));
      editor.addComponent(2, offset - 1, promptCB, new Insets(2, 6, 1, 0));
      editor.addComponent(2, offset, sortValuesCB, new Insets(2, 6, 2, 0));
      
      JPanel optionPanel = new JPanel();
      
      optionPanel.setLayout(new VFlowLayout(0, 10 ,1));
      optionPanel.setBorder(new TitledBorder(Catalog.getCatalog().getString(
               "Options")));
      optionPanel.add(customizeCB);
      
      listB.setFont(new Font("Dialog", Font.PLAIN, 10));
      listB.addActionListener(listListener);
      add(optionPanel, BorderLayout.SOUTH);

      // Context help IDs are registered only when the designer has a context help listener.
      if(fendato.report.design.Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(listB, "popup.variable.selectionlist");
         CSH.setHelpIDString(editor, "popup.variable.value");
         CSH.setHelpIDString(labelTF, "popup.variable.alias");
         CSH.setHelpIDString(promptCB, "popup.variable.prompt");
         CSH.setHelpIDString(customizeCB, "popup.variable.customize");
         CSH.setHelpIDString(sortValuesCB, "popup.variable.sortValue");
      }
   }

   /**
    * Set the initial value of the variable.
    * @param var the variable to be edited.
    */
   public void setVariable(UserVariable var) {
      items.removeAllElements();
      values.removeAllElements();

      // Null resets to defaults: prompt and sort on, customize off, single selection, no query.
      // The list button's look is refreshed before returning.
      if(var == null) {
	 labelTF.setText("");
	 editor.setValueNode(null);
	 promptCB.setSelected(true);
	 customizeCB.setSelected(false);
	 sortValuesCB.setSelected(true);
	 multi = false;
	 qname = null;
	 setEnabled();
	 return;
      }
      
      labelTF.setText(var.getAlias());
      editor.setValueNode(var.getValueNode());
      promptCB.setSelected(var.isPrompt());
      sortValuesCB.setSelected(var.isSortValue());
      customizeCB.setSelected(var.isCustomization());
      multi = var.isMultipleSelection();

      Object[] items = var.getChoices();
      Object[] vals = var.getValues();
      qname = var.getChoiceQuery();

      // Pairs are copied by index over the choices array, so the values array must be at least as
      // long; if either array is null the list stays empty.
      if(items != null && vals != null) {
	 for(int i = 0; i < items.length; i++) {
	    this.items.addElement(items[i]);
	    values.addElement(vals[i]);
	 }
      }
      
      setEnabled();
   }

   /**
    * Set the repository.
    */
   public void setRepository(XRepository repository) {
      this.repository = repository;
   }
   
   /**
    * Set local query repository.
    */
   public void setLocalQueryRepository(XQueryRepository lrep) {
      this.lrep = lrep;
   }
   
   /**
    * Get the edited value editor.
    */
   protected XValueEditor getValueEditor() {
      return editor;
   }

   /**
    * Get the <tt>UserVariable</tt> currently being edited.
    */
   public UserVariable getVariable() {
      UserVariable var = new UserVariable();
      XValueNode value = editor.getValueNode();

      var.setName(getName());
      var.setAlias(labelTF.getText());
      
      // When prompting, the value node is tagged with this variable's name before it is stored.
      if(promptCB.isSelected()) {
	 value.setVariable(getName());
      }

      var.setValueNode(value);
      // The type node is rebuilt from the value's current type on each call, so it follows any
      // type change made in the value editor.
      var.setTypeNode(XSchema.createPrimitiveType(value.getType())); // update type
      var.setPrompt(promptCB.isSelected());
      var.setSortValue(sortValuesCB.isSelected());
      var.setCustomization(customizeCB.isSelected());
      var.setMultipleSelection(multi);

      var.setChoices(null);
      var.setValues(null);
      var.setChoiceQuery(null);

      // Choices and values are written only when both vectors hold entries; otherwise they stay
      // null, while the choice query is kept either way.
      if(items.size() > 0 && values.size() > 0) {
	 var.setChoices(items.toArray());
	 var.setValues(values.toArray());
      }

      var.setChoiceQuery(qname);

      return var;
   }

   /**
    * Get the name of the variable.
    */
   public abstract String getName();

   /**
    * Set whether is enabled.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);

      labelTF.setEnabled(enabled);
      // The prompt box and list button are enabled only when the panel is enabled and the subclass
      // hooks isShowPrompt and isShowSetSelectionList allow them.
      promptCB.setEnabled(enabled && isShowPrompt());
      sortValuesCB.setEnabled(enabled);
      customizeCB.setEnabled(enabled);
      editor.setEnabled(enabled);

      listB.setEnabled(enabled && isShowSetSelectionList());
      setEnabled();
   }

   private void setEnabled() {
      // A disabled button keeps its last look. The list counts as set when values exist or a query
      // name is present, giving green italic text; otherwise the text is near-black and plain, and
      // the tooltip holds the query name or is empty.
      if(listB.isEnabled()) {
	 boolean b = values.size() > 0 || qname != null;
	 Font f = listB.getFont();
	 listB.setForeground(b ? SET_COLOR : EMPTY_COLOR);
	 listB.setToolTipText(qname == null ? "" : qname);
	 listB.setFont(b ?
		       f.deriveFont(Font.ITALIC, f.getSize()) :
		       f.deriveFont(Font.PLAIN, f.getSize()));
      }
   }

   /**
    * Check if show the prompt check box.
    */
   public boolean isShowPrompt() {
      return true;
   }
   
   /**
    * Check if show the set selection list.
    */
   public boolean isShowSetSelectionList() {
      return true;
   }

   ActionListener listListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 Enumeration sources = null;
	 
	 // Without a local query repository, sources stays null; if listing its queries fails, the
	 // error is logged and an empty list is passed instead.
	 if(lrep != null) {
	    Enumeration queries = null;
	    
	    try {
	       queries = lrep.getQueries();
	    }
	    catch(Exception ex) {
	       ReportLog.print(ex, ReportLog.ERROR);
	    }
	    
	    Vector qv = new Vector();
	    
	    while(queries != null && queries.hasMoreElements()) {
	       XQuery query = (XQuery) queries.nextElement();
	       qv.add(query.getName());
	    }
	    
	    sources = qv.elements();
	 }

	 final ChoiceEditDialog win =
	    new ChoiceEditDialog(UserVariableEditor.this, repository, sources,
				 items, values, qname, multi);
	 XValueNode val = editor.getValueNode();

	 if(val != null) {
	    win.setTypeNode(XSchema.createPrimitiveType(val.getType()));
	 }

	 // The callback replaces all four state fields from the dialog and then refreshes the list
	 // button, so the new list is what getVariable returns next.
	 win.setActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
	       items = win.getChoices();
	       values = win.getValues();
	       qname = win.getQueryName();
	       multi = win.isMultipleSelection();
	       setEnabled();
	    }
	 });
	 Tool.show(win);
      }
   };

   private static final Color SET_COLOR = new Color(30, 120, 30);
   private static final Color EMPTY_COLOR = new Color(20, 20, 20);
   private XValueEditor editor;
   private JTextField labelTF = new JTextField(19);
   private JCheckBox promptCB = new JCheckBox(
      Catalog.getCatalog().getString("Prompt User"));
   private JCheckBox sortValuesCB = new JCheckBox(
      Catalog.getCatalog().getString("Sort Values"));
   private JCheckBox customizeCB = new JCheckBox(
      Catalog.getCatalog().getString("designer.qb.asCustomParam"));
   private JButton listB = new JButton(Catalog.getCatalog().getString("Set Selection List"));
   /**
    * Filled pairwise by setVariable, so entries at the same index in items and values belong
    * together.
    */
   private Vector items = new Vector();
   private Vector values = new Vector();
   private boolean multi;
   private XRepository repository = null;
   private XQueryRepository lrep = null;
   /**
    * Name of the query supplying choices, or null when none is set.
    */
   private String qname = null;
}
