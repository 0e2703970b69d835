/*
 * Compact editor whose "..." button opens a modal table mapping the text strings of a table or
 * chart element to text IDs. setReportElement must come first: it chooses the keys, either the
 * sorted localizable strings of a table or three fixed axis titles for a chart. setTextIDs then
 * fills idMap from encoded strings, the dialog shows one row per key and writes edits back to
 * idMap on OK, and getTextIDs encodes idMap again. Tables use "key@id" strings keyed by text;
 * charts use a three-slot array keyed by position "0" to "2".
 */
package fendato.report.design.ide;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.table.TableTool;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * This is a text IDS dialog.
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class TextIDsDialog extends JPanel
{
    public TextIDsDialog()
    {
	setLayout(new BorderLayout(2, 0));

	JButton button = new JButton("...");
	button.setPreferredSize(new Dimension(24, 20));
	button.setFocusPainted(false);
	add(button, BorderLayout.EAST);

	// Each click builds a new EditDialog, so its rows reflect the current keys and idMap.
	button.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		JDialog dialog =
		    new EditDialog(catalog.getString("Text IDs"));
		Tool.show(dialog, true);
	    }
	});
    }

    public void setReportElement(ReportElement elem) {
        this.elem = elem;

	// For any other element type, keys keeps its previous value.
	if(elem instanceof TableElementDef) {
	    keys = TableTool.getLocalizableStrings((TableElementDef) elem);
	    Arrays.sort(keys);
	}
	else if(elem instanceof ChartElementDef) {
	    keys = new String[] {"X Axis Title", "Y Axis Title",
				 "Secondary Y Axis Title"};
	}
    }

    public void setTextIDs(String[] strs) {
	if(elem instanceof TableElementDef) {
	    for(int i = 0; i < strs.length; i++) {
		// Splits at the first "@": "Total@T1" stores key "Total" with value "T1". An entry with no
		// "@" ends the loop, keeping the pairs already stored; idMap is not cleared, so earlier
		// pairs also remain.
		int index = strs[i].indexOf("@");

                if(index < 0) {
                    ReportLog.print("Set table Text ID error.", ReportLog.ERROR);
		    return;
		}

		String key = strs[i].substring(0, index);
		String val = strs[i].substring(index + 1);
		idMap.put(key, val);
	    }
	}
	else if(elem instanceof ChartElementDef) {
	    // A chart accepts one to three entries; entry i is stored under the key "i", so {"a", "b"}
	    // maps "0" to "a" and "1" to "b".
	    if(strs.length <= 0 || strs.length > 3) {
		ReportLog.print("Set chart Text ID error.", ReportLog.ERROR);
		return;
	    }

	    for(int i = 0; i < strs.length; i++) {
		idMap.put(i + "", strs[i]);
	    }
	}
    }

    public String[] getTextIDs() {
        String[] strs = new String[0];
	Iterator idIter = idMap.keySet().iterator();

	if(elem instanceof TableElementDef) {
	    Vector vectorStr = new Vector();

	    while(idIter.hasNext()) {
		Object id = idIter.next();
		Object val = idMap.get(id);

		// Pairs with a null or empty key or value are skipped; output order follows HashMap
		// iteration, not key order.
		if(id != null && !"".equals(id) && val != null && 
		   !"".equals(val)) {
		    vectorStr.add(id + "@" + val);
		}
	    }

	    strs = new String[vectorStr.size()];
	    vectorStr.toArray(strs);
	}
	else if(elem instanceof ChartElementDef) {
	    // The chart result always has three slots; slots without a stored value stay null.
	    strs = new String[3];

	    while(idIter.hasNext()) {
		String id = (String) idIter.next();
		String val = (String) idMap.get(id);

		if(id == null) {
		    ReportLog.print("Get chart Text ID error.", ReportLog.ERROR);
		    return strs;
		}

		try {
		    int i = Integer.parseInt(id);

		    // Keys outside 0 to 2 stop the loop and return the array filled so far, while
		    // non-numeric keys are simply skipped.
		    if(i >= 0 && i < 3) {
			strs[i] = val;
		    }
		    else {
			ReportLog.print("Get chart Text ID error.", ReportLog.ERROR);
			return strs;
		    }
		}
		catch(NumberFormatException ne) {
		    continue;
		}
	    }
	}

	return strs;
    }

    /**
     * Adds a listener notified when the text IDs are confirmed.
     */
    public void addActionListener(ActionListener l)
    {
        actionListener =
            AWTEventMulticaster.add(actionListener, l);
    }

    public void removeActionListener(ActionListener l)
    {
        actionListener =
            AWTEventMulticaster.remove(actionListener, l);
    }

    public void processActionEvent(ActionEvent e) {
        if (actionListener != null) {
            actionListener.actionPerformed(e);
        }
    }

    private class EditDialog extends JDialog {
	public EditDialog(String title) {
	    super(Common2D.findFrame(TextIDsDialog.this), true);

	    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    setTitle(title);
	    setModal(true);

	    getContentPane().setLayout(new BorderLayout(0, 0));

	    JScrollPane pane = new JScrollPane(IDsTable);
	    // The model is set before populating so the rows land in the displayed table.
	    IDsTable.setModel(IDsMD);
	    populateTextIDs();
	    pane.setPreferredSize(new Dimension(240, 180));

	    JPanel panel  = new JPanel();
	    panel.setLayout(new FlowLayout());
	    panel.add(pane);
	    getContentPane().add(panel, BorderLayout.CENTER);

	    JPanel buttonPan = new CommandPanel();
	    JButton button = new JButton(catalog.getString("OK"));
	    buttonPan.add(button);

	    button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Commits a cell still being edited, so the typed value reaches the model before
		    // updateTextIDs reads it.
		    TableCellEditor ed = IDsTable.getCellEditor();

		    if(ed != null) {
			ed.stopCellEditing();
		    }

		    updateTextIDs();
		    EditDialog.this.dispose();
                    // Listeners hear only of OK; Cancel disposes without touching idMap.
                    TextIDsDialog.this.processActionEvent
		    (new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "select"));
		}
	    });

	    button = new JButton(catalog.getString("Cancel"));
	    buttonPan.add(button);

	    button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    EditDialog.this.dispose();
		}
	    });

	    getContentPane().add(buttonPan, BorderLayout.SOUTH);
	}

	private void populateTextIDs() {
	    IDsMD.setColumnIdentifiers(new Object[] {catalog.getString("Text ID"), catalog.getString("Value")});
	    boolean chart = elem instanceof ChartElementDef;

	    for(int i = 0; i < keys.length; i++) {
		// Chart rows are looked up by position, table rows by their key text.
		Object val = chart ? idMap.get("" + i) :
		    idMap.get(keys[i]);

		if(val == null) {
		    val = "";
		}

		IDsMD.addRow(new Object[] {keys[i], val});
	    }
	}

	private void updateTextIDs() {
	    boolean chart = elem instanceof ChartElementDef;

	    for(int i = 0; i < IDsMD.getRowCount(); i++) {
		Object key = chart ? i + "" : IDsMD.getValueAt(i, 0);
		Object val = IDsMD.getValueAt(i, 1);

		// Empty cells are stored as null, so getTextIDs drops them for tables and leaves null
		// slots for charts.
		if("".equals(val)) {
		    val = null;
		}

		idMap.put(key, val);
	    }
	}

	private JTable IDsTable = new JTable();
	private DefaultTableModel IDsMD = new DefaultTableModel() {
	    // Only the value column is editable; the key column stays fixed.
	    public boolean isCellEditable(int row, int column) {
		return  (column == 1);
	    }
        };
    }

    /**
     * The action listener.
     */
    protected ActionListener actionListener = null;

    private ReportElement elem;
    private Catalog catalog = Catalog.getCatalog();
    private String[] keys = new String[0];
    private HashMap idMap = new HashMap();
}
