/*
 * Builds a Swing property pane for editing a select element's choice list, its default selection,
 * its optional and warning settings, and its data binding. Two list models kept in step by index
 * hold the shown labels (listM) and the stored values (valueM), and every add, remove, move or
 * reload changes both. setElement loads the element into the models and controls, and
 * populateElement writes them back. The Advanced dialog can replace both lists and the binding at
 * once. Subclasses handle the default selection through the two abstract hooks.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.internal.BaseElement;
import fendato.report.internal.SelectElement;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.XFactory;
import fendato.uql.XRepository;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A property pane for a selection field with a list of choices.
 */
abstract class SelectProperty extends FieldProperty {
   /**
    * Constructor.
    * @param view  the design view associated with this pane.
    * @param title the title of this property pane.
    * @param multipleSelect true to allow selecting multiple list items.
    */
   public SelectProperty(DesignView view, String title, boolean multipleSelect) {
      // The translated title is passed up to the superclass, and the view is kept because the
      // Advanced dialog is built with it.
      super(view, Catalog.getCatalog().getString(title));
      this.view = view;

      // Makes the optional and warning controls visible; they are declared outside this class.
      optionalCB.setVisible(true);
      warningLabel.setVisible(true);
      warningTF.setVisible(true);
      useDefaultCB.setVisible(true);

      JPanel pnl = new JPanel();
      pnl.setLayout(new GridBagLayout());
      pnl.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
			       Catalog.getCatalog().getString(title)));
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      // First row: the entry field, then Add, which ends the row because of REMAINDER.
      pnl.add(fieldTF, gbc);
      gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = new Insets(4, 8, 2, 4);
      gbc.anchor = GridBagConstraints.EAST;
      pnl.add(addB, gbc);
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      // The list spans two rows, so Delete sits at its top right and the arrow buttons sit at its
      // bottom right.
      gbc.gridheight = 2;
      gbc.weighty = 1.0;
      gbc.weightx = 1.0;
      JScrollPane pane = new JScrollPane(list);
      pane.setPreferredSize(new Dimension(120, 75));
      pnl.add(pane, gbc);
      gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = new Insets(4, 8, 2, 4);
      gbc.anchor = GridBagConstraints.NORTHEAST;
      pnl.add(removeB, gbc);
      gbc = new GridBagConstraints();
      // RELATIVE makes the up arrow the next-to-last cell, so the down arrow ends the same row.
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbc.anchor = GridBagConstraints.SOUTHEAST;
      gbc.insets = new Insets(4, 8, 2, 4);
      pnl.add(upB, gbc);
      upB.setEnabled(false);
      upB.setPreferredSize(new Dimension(26, 22));
      upB.setToolTipText(Catalog.getCatalog().getString("Move Up"));
      gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = new Insets(4, 8, 2, 4);
      gbc.anchor = GridBagConstraints.SOUTHEAST;
      pnl.add(downB, gbc);
      downB.setEnabled(false);
      downB.setPreferredSize(new Dimension(26, 22));
      downB.setToolTipText(Catalog.getCatalog().getString("Move Down"));

      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weighty = 1.0;
      gbc.weightx = 1.0;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      pnl.add(defaultLB, gbc);
      defaultLB.setForeground(new Color(80, 80, 80));

      JPanel dp = new JPanel();
      desc.setEditable(false);
      dp.setLayout(new BorderLayout(2, 2));
      dp.add(new JLabel(Catalog.getCatalog().getString("Query") + ":"), BorderLayout.WEST);
      dp.add(desc, BorderLayout.CENTER);
      dp.add(advancedB, BorderLayout.EAST);
      // Fills the query text from the binding created when the fields were set up; setElement
      // refreshes it later.
      populateInfo();
      gbc = new GridBagConstraints();
      gbc.gridwidth = 1;
      gbc.weightx = 2;
      gbc.weighty = 1.0;
      gbc.anchor = GridBagConstraints.WEST;
      pnl.add(dp, gbc);
      gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;

      this.pane.add(pnl, gbc);
      // Gives Add the same size as Delete so the two buttons line up.
      addB.setPreferredSize(removeB.getPreferredSize());

      // Any edit to the entry field refreshes the button states; removal and attribute changes
      // reuse the insert handler.
      fieldTF.getDocument().addDocumentListener(new DocumentListener() {
	 public void insertUpdate(DocumentEvent e) {
	    setEnabled();
	 }
	 public void removeUpdate(DocumentEvent e) {
	    insertUpdate(e);
	 }
	 public void changedUpdate(DocumentEvent e) {
	    insertUpdate(e);
	 }
      });

      list.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
	       // The default label shows the selection as built by Tool.arrayToString, cut at 35
	       // characters; a 50-character string shows its first 35 characters followed by "...".
	       Object objs[] = list.getSelectedValues();

	       if(objs != null && objs.length > 0) {
		  String str = Tool.arrayToString(objs);

		  if(str.length() > 35) {
		     str = str.substring(0, 35) + "...";
		  }

		  defaultLB.setText(DEFAULT_SELECTION + str);
		  defaultLB.setForeground(Color.black);
	       }
	       else {
		  defaultLB.setText(DEFAULT_SELECTION);
		  defaultLB.setForeground(new Color(80, 80, 80));
	       }

	       setEnabled();
	    }
      });

      defaultLB.setToolTipText(Catalog.getCatalog().getString("designer.choiceProp.selectItemAsDefault"));
      // multipleSelect decides whether the list allows many intervals or a single item.
      list.setSelectionMode(multipleSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);

      // Pressing Enter in the field and clicking Add share one handler, and the list also gets the
      // remove handler through Common2D.setDeleteListener.
      fieldTF.addActionListener(addListener);
      addB.addActionListener(addListener);
      addB.setEnabled(false);
      Common2D.setDeleteListener(list, removeListener);
      removeB.addActionListener(removeListener);
      removeB.setEnabled(false);
      upB.addActionListener(moveUpListener);
      downB.addActionListener(moveDownListener);
      advancedB.addActionListener(advancedListener);

      // Help IDs are set only when a context help listener is present.
      if(Designer.getCSHelpListener() != null) {
	 CSH.setHelpIDString(fieldTF, "popup.choice.field");
	 CSH.setHelpIDString(list, "popup.choice.list");
      }
   }

   /**
    * Called at the end of setElement, after both models are filled.
    */
   protected abstract void populateDefaultSelection();

   /**
    * Called from populateElement, after the choices and values have been written to the element.
    */
   protected abstract void updateDefaultSelection();

   /**
    * Set the report element.
    * @param elem the specified select element.
    */
   @Override
   public void setElement(ReportElement elem) {
      // elem must be a SelectElement, or the cast throws ClassCastException.
      super.setElement(elem);

      this.elem = (SelectElement) elem;

      optionalCB.setSelected(this.elem.isOptional());
      // Use-default is disabled for optional elements, and the warning field can be edited only
      // when use-default is enabled and unchecked; for example, non-optional with warningDefault
      // false leaves the warning field editable.
      useDefaultCB.setEnabled(!optionalCB.isSelected());
      useDefaultCB.setSelected(this.elem.isWarningDefault());
      warningLabel.setEnabled(useDefaultCB.isEnabled() && !useDefaultCB.isSelected());
      warningTF.setEnabled(useDefaultCB.isEnabled() && !useDefaultCB.isSelected());
      String msg = this.elem.getWarningMessage();
      warningTF.setText(msg == null ? "" : msg);

      listM.removeAllElements();
      valueM.removeAllElements();

      Object[] choices = this.elem.getChoices();
      Object[] values = this.elem.getValues();

      // Values follow the choices by index, and a missing value falls back to its choice label: 3
      // choices with 1 value give the values [v0, c1, c2]. Values beyond the choice count are
      // dropped.
      for(int i = 0; i < choices.length; i++) {
	 listM.addElement(choices[i]);
	 valueM.addElement(i < values.length ? values[i] : choices[i]);
      }

      populateDefaultSelection();
      // A null binding is replaced by an empty one so that later getSourceAttr calls always have
      // an object to work on.
      binding = ((SelectElement) elem).getBindingAttr();
      binding = binding == null ? new BindingAttr() : binding;
      populateInfo();
   }

   /**
    * Update properties to a report element.
    */
   @Override
   public boolean populateElement() {
      // Stops and returns false if the superclass check fails, or if the warning message contains
      // a double or single quote; in the quote case it shows a message and puts focus back on the
      // warning field.
      if(!super.populateElement()) {
	 return false;
      }

      String dsc = Catalog.getCatalog().getString("designer.optionalElemProp.invalidChar");
      String msg = warningTF.getText().trim();

      if(msg != null && (msg.indexOf("\"") >= 0 || msg.indexOf("'") >= 0)) {
	 GuiTool.showMessageDialog(this, dsc);
	 warningTF.requestFocus();
	 return false;
      }

      // Both models are written in index order, so choice i stays paired with value i.
      elem.setChoices(listM.toArray());
      elem.setValues(valueM.toArray());
      updateDefaultSelection();

      SourceAttr source = binding.getSourceAttr();
      // A binding with a blank source is stored as null, not as an empty attribute.
      elem.setBindingAttr(source.isBlank() ? null : binding);
      elem.setOptional(optionalCB.isSelected());
      elem.setWarningDefault(useDefaultCB.isSelected());
      elem.setWarningMessage(msg);

      return true;
   }

   /**
    * Set field enabled.
    */
   public void setEnabled() {
      // Uses the lowest selected index. With 3 items and index 2 selected, Up is enabled and Down
      // is not; with no selection (-1), Delete, Up and Down are all off.
      addB.setEnabled(fieldTF.getText().length() > 0);
      removeB.setEnabled(list.getSelectedIndex() >= 0);
      upB.setEnabled(list.getSelectedIndex() > 0);
      downB.setEnabled(list.getSelectedIndex() >= 0 &&
		       list.getSelectedIndex() < listM.size() - 1);
   }

   /**
    * Move the selected item.
    */
   private void moveActionPerformed(int direction) {
      // Swaps the selected entry with its neighbour in both models and then reselects it. At
      // either end the swap is skipped and only the selection is set again; for example, index 0
      // with direction -1 gives -1, which is out of range.
      int idx = list.getSelectedIndex();

      if(idx < 0) {
	 return;
      }

      int idx2 = idx + direction;

      if(idx2 >= 0 && idx2 < listM.size()) {
	 String swap = (String) listM.elementAt(idx2);
	 String val = (String) valueM.elementAt(idx2);

	 listM.setElementAt(listM.elementAt(idx), idx2);
	 valueM.setElementAt(valueM.elementAt(idx), idx2);
	 listM.setElementAt(swap, idx);
	 valueM.setElementAt(val, idx);
	 idx = idx2;
      }

      list.setSelectedIndex(idx);
   }

   /**
    * The typed text becomes both the label and the value. Clearing the field fires the document
    * listener, which disables Add.
    */
   ActionListener addListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 listM.addElement(fieldTF.getText());
	 valueM.addElement(fieldTF.getText());
	 fieldTF.setText("");
      }
   };

   /**
    * Removes the same index from both models so label and value pairs stay aligned.
    */
   ActionListener removeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 int idx = list.getSelectedIndex();

	 if(idx >= 0) {
	    listM.removeElementAt(idx);
	    valueM.removeElementAt(idx);
	 }
      }
   };

   ActionListener moveUpListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 moveActionPerformed(-1);
      }
   };

   ActionListener moveDownListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 moveActionPerformed(1);
      }
   };

   /**
    * Opens a new dialog only when none exists or the last one is hidden. A query name is passed
    * only for query and local query sources; otherwise it is null. Any exception is logged at
    * ERROR level.
    */
   ActionListener advancedListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 try {
	    if(win == null || !win.isShowing()) {
	       XRepository rep = XFactory.getRepository();
	       Enumeration qs = ((BaseElement) elem).getReport().getQueryNames();
	       String query = null;
	       SourceAttr s = binding.getSourceAttr();

	       // query and local query sources carry a query name
	       if(s.getType() == SourceAttr.QUERY || s.getType() == SourceAttr.LOCAL_QUERY) {
		  query = s.getSource();
	       }

	       win = new ReportChoiceEditDialog(SelectProperty.this, view,
					 rep, qs, listM.toArray(),
					 valueM.toArray(), query, binding,
					 elem, false);
	       // On confirm, both models are rebuilt from the dialog, the old selection is restored by
	       // value if it still exists, and the merged flag and the binding (with null replaced by
	       // an empty one) are taken from the dialog.
	       win.setActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
		     Object obj = list.getSelectedValue();
		     copyTo(listM, win.getChoices());
		     copyTo(valueM, win.getValues());

		     if(obj != null) {
			list.setSelectedValue(obj, true);
		     }

		     elem.setMerged(win.isMerged());
		     binding = win.getBindingAttr();
		     binding = binding == null ? new BindingAttr() : binding;
		     populateInfo();
		  }
	       });
	       win.setAllowMultipleSelection(false);
	       Tool.show(win);
	    }
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex, ReportLog.ERROR);
	 }
      }
   };

   /**
    * Classpath resource paths for the arrow icons of upB and downB.
    */
   static final String UP = "/fendato/uql/util/gui/images/uparrow.gif";
   static final String DOWN = "/fendato/uql/util/gui/images/downarrow.gif";

   /**
    * A blank source clears the text. A model source shows the data model prefix and at most the
    * first two column fields, so fields a, b, c show "[a, b]". Any other source shows the query
    * prefix and the source's string form.
    */
   private void populateInfo() {
      SourceAttr s = binding.getSourceAttr();

      if(s.isBlank()) {
	 desc.setText("");
      }
      // a data model source
      else if(s.getType() == SourceAttr.MODEL) {
	 StringBuffer sb = new StringBuffer(DATAMODEL_SOURCE);
	 ColumnSelectionAttr col = binding.getColumnSelectionAttr();

	 sb.append("[");

	 for(int i = 0; i < 2 && i < col.getFieldCount(); i++) {
	    if(i > 0) {
	       sb.append(", ");
	    }

	    sb.append(col.getField(i));
	 }

	 sb.append("]");
	 desc.setText(sb.toString());
      }
      else {
	 desc.setText(QUERY_SOURCE + s);
      }
   }

   /**
    * Clears the model and then appends the vector's items in order.
    */
   static void copyTo(DefaultListModel m, Vector v) {
      m.removeAllElements();

      for(int i = 0; i < v.size(); i++) {
	 m.addElement(v.elementAt(i));
      }
   }

   /**
    * Label prefixes are translated through the catalog when the pane is built.
    */
   private final String DEFAULT_SELECTION =
      Catalog.getCatalog().getString("Default Selection") + ": ";
   private final String DATAMODEL_SOURCE =
      Catalog.getCatalog().getString("Data Model") + ":  ";
   private final String QUERY_SOURCE =
      Catalog.getCatalog().getString("Query") + ":  ";
   protected SelectElement elem;
   /**
    * listM and valueM always have the same size, and index i of one pairs with index i of the
    * other.
    */
   protected DefaultListModel listM = new DefaultListModel();
   protected DefaultListModel valueM = new DefaultListModel();
   protected JList list = new JList(listM);
   private DesignView view;
   private JTextField fieldTF = new JTextField2(15);
   /**
    * Every assignment in this class replaces null with an empty BindingAttr.
    */
   private BindingAttr binding = new BindingAttr();
   private JTextField desc = new JTextField(25);
   private JLabel defaultLB = new JLabel(DEFAULT_SELECTION);
   private JButton addB = new JButton(Catalog.getCatalog().getString("Add"));
   private JButton removeB = new JButton(Catalog.getCatalog().getString("Delete"));
   private JButton upB = new JButton(new ImageIcon(getClass().getResource(UP)));
   private JButton downB = new JButton(new ImageIcon(getClass().getResource(DOWN)));
   private JButton advancedB = new JButton(Catalog.getCatalog().getString("Advanced"));
   /**
    * The last Advanced dialog, kept so a second click while it is showing does not open another.
    */
   private ReportChoiceEditDialog win = null;
}
