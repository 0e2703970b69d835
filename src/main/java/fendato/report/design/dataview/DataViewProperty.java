/*
 * Shows a modal dialog for editing a data view's name and description and hands the accepted pair
 * back through the static prompt method. The name and descr fields start as the old values and are
 * overwritten only when the OK handler's checks pass, so Cancel or closing the window leaves them
 * as they were. The OK handler, run by the OK button or by Enter in the name field, rejects an
 * empty name, a name containing ^, a name of only spaces, and a name already used by another view
 * in the array passed in.
 */
package fendato.report.design.dataview;

import fendato.report.internal.dataview.DataView;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * DataViewProperty, a dialog that is  used to edit the property of
 * a Data View.
 */
public class DataViewProperty extends JDialog {
	/**
	 * Prompt to get the Data View property.
	 */
	public static String[] prompt(JDialog owner, String oldname, String oldtitle,
								 DataView[] dataViewArray) {
		// Results are read from the dialog's fields after Tool.show returns.
		String[] rc = {null, null};
		DataViewProperty dialog = new DataViewProperty(owner, oldname, oldtitle, dataViewArray);
		Tool.show(dialog);
		rc[0] = dialog.getName();
		rc[1] = dialog.getDescription();
		return rc;
	}

	/**
	 * Constructor.
	 */
	public DataViewProperty(JDialog parent, String oldname, String oldtitle,
							DataView[] oldDataViewArray) {
		super(parent);

		this.name = oldname;
		this.descr = oldtitle;
		catalog = Catalog.getCatalog();
		// These message fields are final, so each must be assigned before the constructor ends.
		no_special_msg = catalog.getString("designer.dataview.specialNotAllowed");
		name_required_msg = catalog.getString("designer.dataview.specifyName");
		no_white_spaces_msg = catalog.getString("designer.dataview.spaceNameInvalidate");

		okB = new JButton(catalog.getString("OK"));
		cancelB = new JButton(catalog.getString("Cancel"));

		// nameTF and descTF come from field initializers, which have run by now, so they can be
		// filled here.
		nameTF.setText(oldname);
		descTF.setText(oldtitle);
		this.oldDataViewArray = oldDataViewArray;

		setTitle(catalog.getString("Edit Data View Properties"));
		setModal(true);
		getContentPane().setLayout(new BorderLayout());

		JScrollPane descPane = new JScrollPane(descTF);
		descPane.setPreferredSize(new Dimension(300, 100));
		descPane.setMinimumSize(new Dimension(300, 100));
		Property2Panel bp = new Property2Panel();
		bp.add(Catalog.getCatalog().getString("Properties"), new Object[][] {
			{ catalog.getString("Name") + ":", nameTF },
			{ catalog.getString("Description") + ":" },
			{ descPane }
		});
		getContentPane().add(bp, BorderLayout.CENTER);

		JPanel p2 = new CommandPanel();
		p2.add(okB);
		p2.add(cancelB);

		getContentPane().add(p2, BorderLayout.SOUTH);

		nameTF.addActionListener(okListener);
		okB.addActionListener(okListener);
		cancelB.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					dispose();
				}
			});
	}

	// get description
	private String getDescription() {
		return descr;
	}

	// get name
	@Override
	public String getName() {
		// Overrides Component.getName to return the edited data view name, not a component name.
		return name;
	}

	// OK action
	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			// old_name holds the trimmed new name; the checks test the raw text first and the
			// trimmed text after: an empty field gives the required message, a ^ anywhere the
			// special character message, and only spaces the whitespace message.
			String old_name = nameTF.getText().trim();
			String oldtitle = descTF.getText().trim();

			if(nameTF.getText().length() <= 0) {
				GuiTool.showMessageDialog(DataViewProperty.this, name_required_msg);
				return;
			}

			if(nameTF.getText().indexOf('^') >= 0) {
				GuiTool.showMessageDialog(DataViewProperty.this, no_special_msg);
				return;
			}

			if(old_name.length() <= 0) {
				GuiTool.showMessageDialog(DataViewProperty.this, no_white_spaces_msg);
				return;
			}

			if(oldDataViewArray != null) {
				for(int i = 0; i < oldDataViewArray.length; i++) {
					// A name held by a view in the array is refused unless it is unchanged:
					// editing sales in a list of sales and cost, typing cost is refused, while
					// keeping sales passes because name still holds the original here.
					if(oldDataViewArray[i].getName().equals(old_name) &&
					   !name.equals(old_name)) {
						GuiTool.showMessageDialog(DataViewProperty.this, catalog.getString(
							"designer.common.dateview.dateviewWithName", old_name));
						return;
					}
				}
			}

			// The results are overwritten only here, after every check passes, and the description
			// is stored trimmed.
			name = old_name;
			descr = oldtitle;
			dispose();
		}
	};

	/****************************** Member Fields ******************************/

	final String no_special_msg;
	final String name_required_msg;
	final String no_white_spaces_msg;

	String name = null;
	String descr = null;
	JTextField2 nameTF = new JTextField2(20);
	JTextArea descTF = new JTextArea();

	JButton okB = null;
	JButton cancelB = null;

	private DataView[] oldDataViewArray = null;

	private Catalog catalog = null;
}
