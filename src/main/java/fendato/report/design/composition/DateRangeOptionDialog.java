/*
 * A modal dialog for choosing how a column's dates are grouped: by year, quarter, month, day of
 * week or day of month. Each choice is stored as option 0 to 4 on a DateRangeRef. While the layout
 * is built, populate selects the radio button that matches the column's current ref. OK writes the
 * selected button back through update, fires an EditValueRangeEvent carrying the table name,
 * column and ref, and closes the dialog. Cancel only closes it.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditValueRangeEvent;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.DateRangeRef;
import fendato.uql.erm.DataRef;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * DateRangeOptionDialog, allow user to set date range option.
 * 
 */
public class DateRangeOptionDialog extends JDialog {

  public DateRangeOptionDialog(WSContext context, String tablename,ColumnRef column) {
    // The analyzer context becomes the dialog's owner, so it must be a Frame or this cast throws.
    super((Frame) context.getAnalyzerContext());

    // Because the dialog is modal, making it visible blocks the caller until OK or Cancel disposes
    // it.
    setModal(true);
    this.context = context;
    this.tablename = tablename;
    this.column = column;

    // This must come after the field assignments, because populate inside it reads column.
    initComponent();
    initListener();
  }

  /**
   * Initialize the layout of the dialog window.
   */
  private void initComponent() {
    setTitle(catalog.getString("Date Range"));
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout(2,2));

    // The group lets at most one of the five options be selected at a time.
    ButtonGroup group = new ButtonGroup();
    group.add(yearRB);
    group.add(quarterRB);
    group.add(monthRB);
    group.add(dayOfWeekRB);
    group.add(dayOfMonthRB);

    // GridLayout keeps the 2 rows and adds columns as needed, so the five buttons fill a 2 by 3
    // grid.
    JPanel panel = new JPanel(new GridLayout(2,2,5,5));
    panel.setPreferredSize(new Dimension(300,70));
    panel.setBorder(BorderFactory.createCompoundBorder(
            new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
                             catalog.getString("Date Range")),
                             BorderFactory.createEmptyBorder(0,0,0,0)));
    panel.add(yearRB);
    panel.add(quarterRB);
    panel.add(monthRB);
    panel.add(dayOfWeekRB);
    panel.add(dayOfMonthRB);
    getContentPane().add(panel, BorderLayout.CENTER);

    JPanel panel1=new CommandPanel();
    panel1.add(okBtn);
    panel1.add(cancelBtn);
    getContentPane().add(panel1,BorderLayout.SOUTH);
    populate();
  }

  /**
   * populate dateRangeRef, check the checkbox
   */
  private void populate() {
    // With no column, rangeRef stays null and no button is selected, so OK closes without firing
    // an event.
    if(column==null) {
      return;
    }

    DataRef dataRef=column.getDataRef();

    // A plain DataRef is wrapped in a new DateRangeRef built from its attribute and itself; the
    // column is only updated through the event fired on OK.
    if(!(dataRef instanceof DateRangeRef)) {
      rangeRef = new DateRangeRef(dataRef.getAttribute(), dataRef);
    }
    else {
      rangeRef = (DateRangeRef)dataRef;
    }

    // Any value other than 1 to 4, including 0, falls through to Year.
    int dateOption=rangeRef.getDateOption();

    // 0 year, 1 quarter, 2 month, 3 day of week, 4 day of month
    if(dateOption==1) {
      quarterRB.setSelected(true);
    }
    else if(dateOption==2) {
      monthRB.setSelected(true);
    }
    else if(dateOption==3) {
      dayOfWeekRB.setSelected(true);
    }
    else if(dateOption==4) {
      dayOfMonthRB.setSelected(true);
    }
    else {
      yearRB.setSelected(true);
    }
  }

  /**
   * initialize the listener of the dialog window.
   */
  private void initListener() {
    okBtn.addActionListener(okListener);
    cancelBtn.addActionListener(closeListener);
  }

  ActionListener okListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // rangeRef is non-null only when populate found a column, so a dialog opened without a
      // column closes silently.
      if(rangeRef != null) {
        update();
        context.fireAssetEvent(new EditValueRangeEvent(tablename, column, rangeRef));
      }

      dispose();
    }
  };

  ActionListener closeListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      dispose();
    }
  };

  /**
   * update the date range ref
   */
  private void update() {
    // populate always selects one button when rangeRef exists, so exactly one branch runs; with
    // none selected, the ref's option would stay as it was.
    if(yearRB.isSelected()) {
      rangeRef.setDateOption(0);
    }
    else if(quarterRB.isSelected()) {
      rangeRef.setDateOption(1);
    }
    else if(monthRB.isSelected()) {
      rangeRef.setDateOption(2);
    }
    else if(dayOfWeekRB.isSelected()) {
      rangeRef.setDateOption(3);
    }
    else if(dayOfMonthRB.isSelected()) {
      rangeRef.setDateOption(4);
    }
  }

  /**
   * Field initializers run in textual order, so catalog must stay above the button fields that
   * call it.
   */
  private Catalog catalog = Catalog.getCatalog();
  // table name
  private String tablename;
  // column
  private ColumnRef column;
  // date range ref
  private DateRangeRef rangeRef = null;
  private WSContext context;

  // ui
  JButton okBtn=new JButton(catalog.getString("OK"));
  JButton cancelBtn=new JButton(catalog.getString("Cancel"));
  JRadioButton yearRB=new JRadioButton(catalog.getString("Year"));
  JRadioButton quarterRB=new JRadioButton(catalog.getString("Quarter"));
  JRadioButton monthRB=new JRadioButton(catalog.getString("Month"));
  JRadioButton dayOfWeekRB=new JRadioButton(catalog.getString("Day of Week"));
  JRadioButton dayOfMonthRB=new JRadioButton(catalog.getString("Day of Month"));

}
