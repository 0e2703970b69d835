/*
 * Modal dialog for editing the name and formula of a derived measure. It works on a copy of the
 * given ref, or on a new one when none is given. A tree of plain measures and a tree of arithmetic
 * operators insert text into the formula area at the caret when clicked. OK checks the fields,
 * then writes the trimmed name and formula into the copy and closes. Cancel or closing the window
 * sets the copy to null instead. Callers read the result with getMeasure once the modal dialog
 * returns. A null result means the user cancelled.
 */
package fendato.report.design.olap;

import fendato.report.ReportLog;
import fendato.report.internal.binding.DerivedMeasureRef;
import fendato.report.internal.binding.MeasureRef;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.util.gui.ScriptTree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog for defining a derived measure as a formula of arithmetic
 * operations on other measures.
 */
public class DerivedMeasureDialog extends JDialog {
   /**
    * Constructor.
    * @param dialog Parent JDialog.
    * @param ref Derived measure ref if in edit mode, null otherwise.
    * @param allMeasures All available valid measures from the existing
    * cube binding.
    */
   public DerivedMeasureDialog(JDialog dialog, DerivedMeasureRef ref,
         Vector allMeasures) {
      // Modal on the parent, so showing this dialog blocks the caller until dispose is called.
      super(dialog, true);

      if(ref == null) {
         measure = new DerivedMeasureRef();
      }
      else {
         // A clone is edited so that a cancelled dialog leaves the caller's ref unchanged.
         measure = (DerivedMeasureRef)ref.clone();
      }

      // The vector is held, not copied, and both populate and validateFields read it.
      this.allMeasures = allMeasures;
      initComponents();
      populate();
   }

   /**
    * Initialize UI components.
    */
   private void initComponents() {
      namePanel = new JPanel();
      nameField = new JTextField();
      editPanel = new JPanel();
      measureScroll = new JScrollPane();
      measureTree = new ScriptTree(catalog.getString("Properties"));
      operatorScroll = new JScrollPane();
      operatorTree = new ScriptTree(catalog.getString("Operators"));
      formulaScroll = new JScrollPane();
      formulaArea = new JTextArea();
      okButton = new JButton();
      cancelButton = new JButton();

      getContentPane().setLayout(new BorderLayout(0, 5));

      // The window is disposed on close, and windowListener clears the measure first, so closing
      // counts as cancel.
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setTitle(catalog.getString("Derived Measure"));
      namePanel.setLayout(new GridBagLayout());

      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      namePanel.add(new JLabel(catalog.getString("Measure Name") + ":"),
         gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(5, 0, 5, 5);
      gridBagConstraints.weightx = 1.0D;
      namePanel.add(nameField, gridBagConstraints);

      getContentPane().add(namePanel, BorderLayout.NORTH);
      editPanel.setLayout(new GridBagLayout());
      measureTree.addMouseListener(mouseListener);
      measureScroll.setViewportView(measureTree);
      measureScroll.setBorder(BorderFactory.createTitledBorder(
         catalog.getString("Properties")));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints.weightx = 0.5D;
      gridBagConstraints.weighty = 0.3D;
      editPanel.add(measureScroll, gridBagConstraints);
      operatorTree.addMouseListener(mouseListener);
      operatorScroll.setViewportView(operatorTree);
      operatorScroll.setBorder(BorderFactory.createTitledBorder(
         catalog.getString("Operators")));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints.weightx = 0.5D;
      gridBagConstraints.weighty = 0.3D;
      editPanel.add(operatorScroll, gridBagConstraints);
      formulaScroll.setViewportView(formulaArea);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints.weightx = 1.0D;
      gridBagConstraints.weighty = 0.7D;
      editPanel.add(formulaScroll, gridBagConstraints);

      getContentPane().add(editPanel, BorderLayout.CENTER);

      CommandPanel cP = new CommandPanel();
      okButton.setText(catalog.getString("OK"));
      okButton.addActionListener(okListener);
      cP.add(okButton);

      cancelButton.setText(catalog.getString("Cancel"));
      cancelButton.addActionListener(cancelListener);
      cP.add(cancelButton);
      addWindowListener(windowListener);

      getContentPane().add(cP, BorderLayout.SOUTH);
      // pack sizes the dialog from the getPreferredSize override below, which is 600 by 450.
      pack();
   }

   /**
    * Populate UI components with existing data.
    */
   private void populate() {
      // A null name or expression is shown as an empty field. The empty name is also what the
      // filter below compares against.
      String name = (measure.getName() != null) ? measure.getName() : "";
      nameField.setText(name);

      String formula = (measure.getExpression() != null) ?
         measure.getExpression() : "";
      formulaArea.setText(formula);

      measureTree.clearAll();
      measureTree.addLine(catalog.getString("Measures"));

      // Sorting happens on an array copy, so the order of the caller's vector stays unchanged.
      Object[] measures = allMeasures.toArray();
      Tool.qsort(measures, true);

      for(int i = 0; i < measures.length; i++) {
         MeasureRef ref = (MeasureRef) measures[i];

         // Derived measures are left out, and so is the measure whose name matches the one being
         // edited. A formula can therefore refer only to plain measures other than itself.
         if(ref.getName().equals(name) || (ref instanceof DerivedMeasureRef)) {
            continue;
         }

         // Each line pairs a measure name with its field['name'] reference form.
         measureTree.addLine("\t" + ref.getName() + "\tfield['" +
            ref.getName() + "']");
      }

      measureTree.resetModel();
      measureTree.setIcons("/fendato/uql/jdbc/gui/images/table.gif",
         "/fendato/uql/jdbc/gui/images/column.gif");
      measureTree.expandRow(1);

      operatorTree.clearAll();
      operatorTree.addLine(catalog.getString("Arithmetic"));
      // Each operator line shows a pattern and its localized label, followed by the bare operator
      // symbol.
      operatorTree.addLine("\tx*y       " +
         catalog.getString("Multiplication") + "\t*");
      operatorTree.addLine("\tx/y       " + catalog.getString("Division") +
         "\t/");
      operatorTree.addLine("\tx+y       " + catalog.getString("Addition") +
         "\t+");
      operatorTree.addLine("\tx-y       " +
         catalog.getString("Subtraction") + "\t-");
      operatorTree.resetModel();
      operatorTree.expandRow(1);
   }

   /**
    * Check if the user defined values for measure name and measure formula are
    * valid or not.
    */
   private boolean validateFields() {
      boolean valid = true;
      String msg = null;

      // An invalid name returns at once, without the warning dialog below. Any message for it is
      // left to Tool.isValidName, which receives this dialog.
      if(!Tool.isValidName(nameField.getText(), this)) {
         return false;
      }

      // A formula of only spaces counts as empty.
      if(formulaArea.getText() == null ||
         formulaArea.getText().trim().length() == 0) {
         valid = false;
         msg = catalog.getString("designer.binding.enterMeasureFormula");
      }

      // Names are compared trimmed and case-insensitively against every measure passed in,
      // except the derived measure being edited.
      for(int i = 0; i < allMeasures.size(); i++) {
         MeasureRef ref = (MeasureRef) allMeasures.elementAt(i);

         // measure still holds the original name here, because update runs only after validation.
         // The skip compares names exactly, case included.
         if((ref instanceof DerivedMeasureRef) && measure.getName() != null &&
            measure.getName().equals(ref.getName()))
         {
            continue;
         }

         // For example, typing " sales " when a plain measure named "Sales" exists fails this
         // check. If the formula is also empty, this later message replaces the formula message.
         if(nameField.getText().trim().equalsIgnoreCase(ref.getName())) {
            valid = false;
            msg = catalog.getString("designer.binding.selectUniqueMeasure");
         }
      }

      if(valid == false) {
         GuiTool.showMessageDialog(this, msg, catalog.getString("Invalid"),
            JOptionPane.WARNING_MESSAGE);
      }

      return valid;
   }

   /**
    * Update derived measure definition with user defined values for measure
    * name and measure formula.
    */
   private void update() {
      // Both values are trimmed before they are stored, so the saved name matches the trimmed form
      // used in the uniqueness check.
      measure.setName(nameField.getText().trim());
      measure.setExpression(formulaArea.getText().trim());
   }

   /**
    * Get user defined derived measure.
    */
   public DerivedMeasureRef getMeasure() {
      return measure;
   }

   /**
    * Get the preferred size of this dialog.
    * @return preferred size.
    */
   public Dimension getPreferredSize() {
      return new Dimension(600, 450);
   }

   /**
    * The dialog stays open on invalid input, so the user can correct it without losing the text.
    */
   private ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
         if(!validateFields()) {
            return;
         }

         update();
         dispose();
      }
   };

   private ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
         // A null measure tells the caller the dialog was cancelled.
         measure = null;
         dispose();
      }
   };

   private WindowListener windowListener = new WindowListener() {
      public void windowOpened(WindowEvent we) {
      }

      // The window-close path gives the same null result as the Cancel button.
      public void windowClosing(WindowEvent we) {
         measure = null;
      }

      public void windowIconified(WindowEvent we) {
      }

      public void windowDeiconified(WindowEvent we) {
      }

      public void windowActivated(WindowEvent we) {
      }

      public void windowDeactivated(WindowEvent we) {
      }

      public void windowClosed(WindowEvent we) {
      }
   };

   /**
    * Listener to capture user intent while selecting an item from the list of
    * measures or operators.
    */
   private MouseListener mouseListener = new MouseAdapter() {
      // Insertion happens on mouse press, using whatever node the tree reports as selected at that
      // moment. Nothing is inserted when no value is returned.
      public void mousePressed(MouseEvent event) {
         String value = ((ScriptTree) event.getSource()).getSelectedValue();

         if(value != null) {
            try {
               formulaArea.getDocument().insertString(
                  formulaArea.getCaretPosition(), value, null);
            }
            catch(Exception e) {
               // A failed insertion is logged and the formula text is left as it was.
               ReportLog.print(e, ReportLog.ERROR);
            }
         }
      }
   };

   /**
    * Null after Cancel or a window close. Otherwise it holds the clone or new ref, updated on OK.
    */
   private DerivedMeasureRef measure;
   private Vector allMeasures;
   private JButton cancelButton;
   private JPanel editPanel;
   private JTextArea formulaArea;
   private JScrollPane formulaScroll;
   private JScrollPane measureScroll;
   private ScriptTree measureTree;
   private JTextField nameField;
   private JPanel namePanel;
   private JButton okButton;
   private JScrollPane operatorScroll;
   private ScriptTree operatorTree;

   private Catalog catalog = Catalog.getCatalog();
}
