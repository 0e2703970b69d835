/*
 * Edits a ColumnView, which is a chosen, ordered list of columns from a data source plus a
 * description. The pane shows an available-columns tree, an action row, command buttons, the
 * selected-column list and a description box. populate stores the SourceAttr, builds the tree and
 * fills the list from the view's saved selection, or from the source's query metadata when nothing
 * was saved. update rebuilds a ColumnSelectionAttr from the list and writes it back with the
 * description. populate must run before update, because update builds its query from the stored
 * sourceAttr.
 */
package fendato.report.design.dataview;

import fendato.report.ReportLog;
import fendato.report.TableLens;
import fendato.report.design.binding.ColumnSelectionPane;
import fendato.report.internal.Util;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.FormulaField;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.ColumnView;
import fendato.uql.ColumnSelection;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataRef;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ColumnViewEditPane extends ColumnSelectionPane
{ 
	protected void initLayout() 
    {
		setLayout(new BorderLayout(0, 4));

		setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(),
			Catalog.getCatalog().getString("ColumnView Edit")));

		// control pane
		JPanel cpane = new JPanel();
		add(cpane, BorderLayout.CENTER);
		// The grid has the label and tree in row 0, the action panel spanning both columns at a
		// fixed 18-pixel height in row 1, and the command pane and column list in row 2.
		Grid2Layout g2l = new Grid2Layout(new Insets(0, 0, 0, 0));
		cpane.setLayout(g2l);

      // panes
      int actionPnlHeight = 18;
      Insets padding = new Insets(0, 2, 0, 2);
      cpane.add(new JLabel(Catalog.getCatalog().getString("Available Columns")+":"),
         g2l.at(0, 0, 1, 1).setWeightY(0).setWeightX(.5));
      cpane.add(treePnl, g2l.at(1, 0, 1, 1).setWeightY(.01).setWeightX(.5));
      cpane.add(actionPnl, g2l.at(0, 1, 2, 1, actionPnlHeight, padding).setWeightY(.01).setWeightX(0));
      // commandPnl is created here through the overridable createCommandPane, so it only exists
      // once initLayout has run.
      cpane.add(commandPnl = createCommandPane(), g2l.at(0, 2, 1, 1).setWeightY(0).setWeightX(.2));
      cpane.add(columnPnl, g2l.at(1, 2, 1, 1).setWeightY(.01).setWeightX(.2));
		// description panel
		JPanel dpnl = new JPanel();
		add(dpnl, BorderLayout.SOUTH);
		dpnl.setLayout(new BorderLayout());
 
		dpnl.setBorder(
			BorderFactory.createTitledBorder(
				Catalog.getCatalog().getString("Description")));
 
		descriptionTextArea = new JTextArea(3, 20);
		dpnl.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
	}

	protected SourceAttr getSourceAttr()
	{
		return sourceAttr;
	}

	public void populate(SourceAttr sa, ColumnView cv)
	{
		// The source is stored first so that getSourceAttr and supportSQLFormula see it while the
		// tree and list are built.
		sourceAttr = sa;
		initTree(sa);
		populateColumnList(cv.getColumnSelectionAttr(), sa);
		setEnabled();

		descriptionTextArea.setText(cv.getDescription());
	}

	public void update(ColumnView cv)
	{
		ColumnSelection query = null;
  
		try {
			// If the query cannot be built, the error is logged and an empty ColumnSelection is
			// used, so the view still receives the user's selection.
			query = context.getDesignSession().createQueryColumnSelection(
				sourceAttr, context.getReport(), null);
		}
		catch(Exception ex) {
			ReportLog.print(ex, ReportLog.ERROR);
			query = new ColumnSelection();
		}

		ColumnSelection selection = new ColumnSelection();

		// Fields are added in list order, so the saved column order matches what the user
		// arranged.
		for(int i = 0; i < colMD.getSize(); i++) {
			selection.addAttribute(colMD.getField(i));
		}

		ColumnSelectionAttr csa = new ColumnSelectionAttr();
		csa.setQueryColumnSelection(query);
		csa.setColumnSelection(selection);

		cv.setColumnSelectionAttr(csa);
		cv.setDescription(descriptionTextArea.getText());
	}

	protected void populateColumnList(ColumnSelectionAttr attr,
		SourceAttr sa) 
	{
		// The listener is detached while the list is cleared and refilled, so the rebuild fires no
		// selection events; it is reattached after the fill.
		colLT.removeListSelectionListener(colListener);
		colMD.removeAll();

		Enumeration attrs = attr.getColumnSelection().getAttributes();
		boolean matched = false;

		while(attrs.hasMoreElements()) {
			DataRef attr2 = (DataRef) attrs.nextElement();
			Field field = (attr2 instanceof Field) ? (Field) attr2 :
				new BaseField(attr2);
			// A matching entry from columns is preferred, so the list holds that existing Field
			// instance; otherwise the field built from the saved reference is used.
			Field ofield = (Field) columns.findAttribute(field);
			if(ofield == null) {
				ofield = field;
			}

			if(ofield != null) {
				colMD.add(ofield);
				matched = true;
			}
		}

		// This is the fallback for a view with no saved columns. Each metadata column becomes a
		// field named by the value in row 0, typed through Util.createTypeNode, and added in
		// column order, so a three-column query adds three fields. Any exception is swallowed,
		// which leaves the list empty.
		if(!matched && sa != null) {
			// if there are no matched columns selected, get from query
			try {
				TableLens table = context.getDesignSession().getQueryMetaData(
					sa.getSource(), context.getReport(), sa.getType(), null);

				if(table != null) {
					for(int i = 0; i < table.getColCount(); i++) {
						DataRef ref = new AttributeRef(null,
							table.getObject(0, i).toString());
						Field f = (Field) columns.findAttribute(ref);
						if(f == null) {
							f = new BaseField(ref);
						}
						f.setDataType(
							Util.createTypeNode(table, f.getName()).getType());
						colMD.add(f);
					}
				}
			}
			catch(Exception ex) {
				// ignore
			}
		}

		colLT.addListSelectionListener(colListener);

		if(colMD.getSize() > 0) {
			// The first entry is selected so the command buttons start in an enabled state.
			colLT.setSelectedIndex(0); 
		}
	}

	protected AbstractCommandPane createCommandPane()
	{
		return new CommandPane2();
	}

	class CommandPane2 extends AbstractCommandPane
	{	
		private JButton moveupB, movedownB, editB, formulaB, hiddenB;

		CommandPane2()
		{
			super();

			try {
				// The icons load from classpath paths, and any failure while building the buttons
				// is logged rather than thrown.
				moveupB = new JButton(
					new ImageIcon(getClass().getResource(supgif)));
				movedownB = new JButton(
					new ImageIcon(getClass().getResource(sdngif)));
				editB = new JButton(
					new ImageIcon(getClass().getResource(editgif)));
				formulaB = new JButton(
					new ImageIcon(getClass().getResource(formulagif)));
				hiddenB = new JButton(new ImageIcon(getClass().getResource(
					hiddengif)));

				moveupB.setName("MoveUpB");
				movedownB.setName("MoveDownB");
				editB.setName("EditB");
				formulaB.setName("FormulaB");
				hiddenB.setName("HiddenB");

				moveupB.setToolTipText(Catalog.getCatalog().getString("MoveUp"));
				movedownB.setToolTipText(
					Catalog.getCatalog().getString("MoveDown"));
				editB.setToolTipText(Catalog.getCatalog().getString("Edit"));
				formulaB.setToolTipText(
					Catalog.getCatalog().getString("Create Formula"));
				hiddenB.setToolTipText(
					Catalog.getCatalog().getString("Hidden Column"));

				moveupB.setPreferredSize(new Dimension(25, 25));
				movedownB.setPreferredSize(new Dimension(25, 25));
				editB.setPreferredSize(new Dimension(25, 25));
				formulaB.setPreferredSize(new Dimension(25, 25));
				hiddenB.setPreferredSize(new Dimension(25, 25));

				moveupB.setBorder(null);
				movedownB.setBorder(null);
				editB.setBorder(null);
				formulaB.setBorder(null);
				hiddenB.setBorder(null);
			}
			catch(Exception ex) {
				ReportLog.print(ex, ReportLog.ERROR);
			}

			// The buttons are right-aligned with 5-pixel horizontal and 1-pixel vertical gaps.
			setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
			add(moveupB);
			add(movedownB);
			add(editB);
			add(formulaB);

			moveupB.addActionListener(moveUpListener);
			movedownB.addActionListener(moveDownListener);
			editB.addActionListener(editListener);
			formulaB.addActionListener(newListener);
      }

		protected void setEnabled()
		{
			// Short-circuiting means idx is indexed only when something is selected. Move-down
			// needs the last selected index before the end, and move-up needs the first above 0.
			// With 4 rows and selection [1,3], down is off and up is on.
			int[] idx = colLT.getSelectedIndices();
			boolean enabled = idx.length > 0 && colMD.getSize() > 0;
			int selected = colLT.getSelectedIndex();
			boolean moveupEnable = isMoveUpAble(enabled, selected),
					movedownEnable = isMoveDownAble(enabled, selected),
					hiddenEnable = isVisibilityChangable(enabled, selected);

			movedownB.setEnabled(enabled && movedownEnable &&
				idx[idx.length - 1] < colMD.getSize() - 1);
			moveupB.setEnabled(enabled && moveupEnable && idx[0] > 0);
			hiddenB.setEnabled(enabled && hiddenEnable);

			// Edit is enabled only when exactly one row is selected and it holds a FormulaField.
			boolean enabled2 = idx.length == 1 &&
				colMD.getField(colLT.getSelectedIndex()) instanceof FormulaField;

			editB.setEnabled(enabled2);
		}
	}

	protected Field findFieldInAttrs(Field field)
	{
		return field;
	}

    protected int findInsertPoint(int index) {
		return index;
    }

	/**
	 * Each of these four predicates returns its flag unchanged, so in this pane moving, hiding and
	 * removing depend only on whether a selection exists.
	 */
	protected boolean isMoveUpAble(boolean empty, int idx)
	{
		return empty;
	}

	protected boolean isMoveDownAble(boolean empty, int idx)
	{
		return empty;
	}

	protected boolean isVisibilityChangable(boolean empty, int idx)
	{
		return empty;
	}

	protected boolean isRemovable(boolean empty, int idx)
	{
		return empty;
	}

	/**
	 * No field counts as a group or summary field in a column view.
	 */
	protected boolean isGroupField(final Field field) 
	{
		return false;
	}

	protected boolean isSummaryField(Field field) 
	{
		return false;
	}

	/**
	* Check whether support sql formula or not.
	*/
	public boolean supportSQLFormula() 
	{
		// This passes the stored source to the inherited check, so it sees null until populate has
		// run.
		return supportSQLFormula(sourceAttr);
	}

	private SourceAttr sourceAttr = null;

	/**
	 * These are classpath image paths for the command-button icons.
	 */
	static String srmgif = "/fendato/report/design/images/leftarrow.gif", 
		saddgif = "/fendato/report/design/images/rightarrow.gif", 
		supgif = "/fendato/report/design/images/small_uparrow.gif", 
		sdngif = "/fendato/report/design/images/small_downarrow.gif",
		formulagif = "/fendato/report/design/images/formulaField.gif",
		editgif = "/fendato/report/design/images/edit.gif",
		hiddengif = "/fendato/report/design/images/hidden.gif";
	private JTextArea descriptionTextArea;
}
