/*
 * A modal dialog in which the user builds a new data view in a DataViewEditPane. The view is
 * accepted only if its trimmed name differs from every name in an optional list of existing views.
 * The constructor builds the pane, fills it from the given context and shows the dialog. OK asks
 * the pane for the view, checks the name and closes, while Cancel just closes. Callers read
 * getReturnVal, which is YES_OPTION after an accepted OK and CANCEL_OPTION otherwise, and then
 * getDataView.
 */
package fendato.report.design.dataview;

import fendato.report.design.DesignFilterContext;
import fendato.report.internal.dataview.DataView;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog for creating a new dataview.
 */
public class NewDataViewDialog extends JDialog {
	public static NewDataViewDialog showNewDataViewDialog(JDialog parent, DesignFilterContext dataViewContext) {
		 // Passing no existing views turns the duplicate-name check off.
		 return showNewDataViewDialog(parent, dataViewContext, null);
	}

	public static NewDataViewDialog showNewDataViewDialog(JDialog parent, DesignFilterContext dataViewContext, DataView[] oldDataView) {
		return new NewDataViewDialog(parent, dataViewContext, oldDataView);
	}
	
	public NewDataViewDialog(JDialog parent, DesignFilterContext dataViewContext, DataView[] oldDataView) {
		super(parent, Catalog.getCatalog().getString("New DataView"), true);
		oldDataViewArray = oldDataView;
		JPanel base = new JPanel();
		setContentPane(base);
		base.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		base.setLayout(new BorderLayout());
		
		dataViewEditPane = new DataViewEditPane();
		base.add(dataViewEditPane, BorderLayout.CENTER);
		dataViewEditPane.setContext(dataViewContext);
		dataViewEditPane.populateDataView();
		
		JPanel buttonsPanel = new CommandPanel();
		base.add(buttonsPanel, BorderLayout.SOUTH);

		JButton okBtn = new JButton(Catalog.getCatalog().getString("OK"));
		buttonsPanel.add(okBtn);
		okBtn.setMnemonic('o');
		okBtn.addActionListener(okActionListener);
		
		JButton cancelBtn = new JButton(Catalog.getCatalog().getString("Cancel"));
		buttonsPanel.add(cancelBtn);
		cancelBtn.setMnemonic('c');
		cancelBtn.addActionListener(cancelActionListener);
		
		// The dialog is shown only once it is fully built and both buttons have their listeners.
		Tool.show(this);
	}
	
	public int getReturnVal() {
		return returnVal;
	}
	
	public DataView getDataView() {
		return dataView;
	}
	
	ActionListener okActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			try {
				// dataView is assigned before the name check, so after a rejected name it still
				// holds that view; only returnVal tells whether a view was accepted.
				dataView = dataViewEditPane.updateDataView();
				if(oldDataViewArray != null) {
					for(int i= 0; i< oldDataViewArray.length; i++) {
						// Names are compared after trimming and case-sensitively: an existing "
						// Sales" blocks a new "Sales ", but "sales" passes.
						if(oldDataViewArray[i].getName().trim().equals(dataView.getName().trim())) {
							throw new Exception(Catalog.getCatalog().getString("designer.common.dateview.dateviewWithName", dataView.getName()));							
						}
					}
				}
			} catch(Exception ex) {
				// Any exception, from the pane or from the duplicate check, shows its message and
				// returns, leaving the dialog open and returnVal unchanged.
				GuiTool.showMessageDialog(NewDataViewDialog.this, ex.getMessage());
			  return;
			} 
			returnVal = JOptionPane.YES_OPTION;
			NewDataViewDialog.this.dispose();
		}
	};
	
	ActionListener cancelActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			returnVal = JOptionPane.CANCEL_OPTION;
			NewDataViewDialog.this.dispose();
		}
	};
	
	/**
	 * Starts as CANCEL_OPTION, so closing the window without either button also reports cancel.
	 */
	private int returnVal = JOptionPane.CANCEL_OPTION;
	private DataView dataView;
	private DataViewEditPane dataViewEditPane;
	private DataView[] oldDataViewArray = null;
}
