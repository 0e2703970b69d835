/*
 * Modal dialog that edits the formula of the summary aggregate bound to one report element. The
 * constructor builds a form showing the summary column and a formula pane, adds OK and Cancel,
 * then calls populate. populate resolves the element's binding name, finds the matching
 * AggregateField in the band's SummaryAttr, and loads its attribute, its formula and the band's
 * columns into the form. update, run by OK, reuses the binding and SummaryAttr that populate kept.
 * Only after update succeeds is the caller's listener notified and the dialog disposed.
 */
package fendato.report.design;

import fendato.report.SectionBand;
import fendato.report.internal.BaseElement;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TextBased;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SummaryAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.schema.XTypeNode;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * SummaryFunctionDialog is a dialog for defining summary functions.
 */
class SummaryFunctionDialog extends JDialog {
  /**
   * Constructor.
   */
  public SummaryFunctionDialog(Frame parent, BaseElement current,
          SectionElementDef bandE, boolean curlySupport, ActionListener listener)
  {
    super(parent);
    // okB already exists here because field initializers run right after super(parent), so
    // pressing Enter triggers OK.
    getRootPane().setDefaultButton(okB);
    setModal(true);

    setTitle(Catalog.getCatalog().getString("Summary Function Definition"));
    this.listener = listener;

    getContentPane().setLayout(new BorderLayout(2, 8));
    formulaCB = new FormulaPane(curlySupport);

    int align = 9;
    Insets row0 = new Insets(10, 5, 5, 5);
    Insets other = new Insets(5, 5, 0, 5);

    JPanel panel = new JPanel();
    Grid2Layout g = new Grid2Layout();
    panel.setLayout(g);

    panel.add(new JLabel(Catalog.getCatalog().getString("Summary Column") + ":"),
              g.at(0, 0, 1, 1, align, other));
    panel.add(sumLabel, g.at(0, 1, 1, 1, align, other));

    panel.add(new JLabel(Catalog.getCatalog().getString("Summary Function") + ":"),
              g.at(2, 0, 1, 1, align, other));
    panel.add(formulaCB, g.at(2, 1, 1, 1, align, other));

    getContentPane().add(panel, BorderLayout.CENTER);

    JPanel bpanel = new CommandPanel();
    bpanel.add(okB);
    bpanel.add(cancelB);
    getContentPane().add(bpanel, BorderLayout.SOUTH);

    sumLabel.setForeground(Color.black);
    okB.addActionListener(okListener);
    cancelB.addActionListener(cancelListener);
    // populate must run before update can be used, since it sets info and binding, which update
    // reads.
    populate(current, bandE);
    setEnabled();
  }

  /**
   * Enable/disable property components according to the value of other
   * components.
   */
  void setEnabled() {
  }

  /**
   * Populate the dialog contents from a binding information.
   * @param current the element being summarized.
   * @param bandE the section holding the binding information.
   */
  public void populate(BaseElement current, SectionElementDef bandE) {
    BindingAttr attr = bandE.getBindingAttr();
    info = attr.getSummaryAttr();
    // Cleared so a second populate call does not keep an earlier element's binding; it stays null
    // unless the element is text-based and its parent is a SectionBand.
    binding = null;

    if(current instanceof TextBased && current.getParent() instanceof SectionBand) {
      binding = ((SectionBand) current.getParent()).getBinding(current.getID());
    }

    // A negative index means no aggregate matches this binding; the label and formula pane are
    // then left as they are.
    int aggreIdx = info.getAggregateIndex(new BaseField(binding));

    if(aggreIdx >= 0) {
      AggregateField af = info.getAggregate(aggreIdx);
      sumLabel.setText("  " + af.getAttribute());

      // populate formula
      String formula = af.getFormula();
      XTypeNode type = af.getTypeNode();
      ColumnSelectionAttr columns = attr.getColumnSelectionAttr();
      // The formula pane is offered every field of the band's column selection, copied into a new
      // ColumnSelection.
      ColumnSelection defs = new ColumnSelection();
      Enumeration fields = columns.getFields();

      while(fields.hasMoreElements()) {
         defs.addAttribute((Field) fields.nextElement());
      }

      formulaCB.setTable(defs);
      formulaCB.setFormula(formula, type);

      // The formula pane is enabled through this call only when the summary has no group fields.
      if(!info.getGroupFields().hasMoreElements()) {
         formulaCB.setEnabled(true, 0);
      }

    }

    setEnabled();
  }

  /**
   * Update changed information.
   * @return true if successfully validated values and false otherwise
   */
  public boolean update() {
    // A failed verification returns false, which keeps the dialog open because the OK listener
    // disposes only on success.
    if(!formulaCB.verify()) {
      return false;
    }

    String formula = formulaCB.getFormula();
    // The aggregate is looked up again with the binding saved by populate; when there is
    // no matching aggregate there is nothing to update.
    int aggreIdx = info.getAggregateIndex(new BaseField(binding));

    if(aggreIdx < 0) {
      return true;
    }

    AggregateField af = info.getAggregate(aggreIdx);
    af.setFormula(formula);
    return true;
  }

  /**
   * Action listener for OK button.
   */
  ActionListener okListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // The caller's listener runs after the formula has been stored, so it sees the new value;
      // Cancel disposes without calling update, leaving the aggregate unchanged.
      if(update()) {
        if(listener != null)
          listener.actionPerformed(e);

        dispose();
      }
    }
  };

  /**
   * Action listener for Cancel button.
   */
  ActionListener cancelListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      dispose();
    }
  };


  private FormulaPane formulaCB;
  private ActionListener listener = null;
  private String binding;
  private JLabel sumLabel = new JLabel();
  private JButton okB = new JButton(Catalog.getCatalog().getString("OK"));
  private JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
  private SummaryAttr info;
}
