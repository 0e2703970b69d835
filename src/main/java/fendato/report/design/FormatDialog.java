/*
 * Modeless dialog that edits the format settings of one report element, with a Format tab always
 * and Presenter and Option tabs only when the element sits directly in a SectionBand. The
 * constructor builds the tabs and buttons, then copies the element's current values into each
 * shown pane. OK writes each shown pane back through update, closes the dialog and then passes the
 * event to the optional listener. Cancel or closing the window discards the edits. OptionPane
 * keeps its two suppression flags as "true"/"false" string properties.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.internal.BaseElement;
import fendato.util.Catalog;
import fendato.util.gui.Property2Panel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * FormatDialog provides settings to Format-Block properties
 */
class FormatDialog extends JDialog {
    public FormatDialog(Frame parent, ReportElement element) {
	this(parent, element, null);
    }
    /**
     * @param parent container frame
     * @param element the element to be formatted
     * @param listener the listener to be notified after clicking 'OK' button
     */
    public FormatDialog(Frame parent, ReportElement element, ActionListener listener) {
	// Modeless, so the constructor returns at once and callers learn of OK only through the
	// listener.
	super(parent, false);
        setTitle(Catalog.getString(element.getType())+" "+
		 Catalog.getString("Format Definition"));

	// layout
	this.elem = element;
	this.listener = listener;
	// The element must be a BaseElement, or this cast throws; the flag decides which tabs exist
	// and is read again by setElement and update.
	section = ((BaseElement)elem).getParent() instanceof SectionBand;

 	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	getContentPane().setLayout(new BorderLayout(2, 2));

	// construct panels
	JPanel pane;

	Insets insets = new Insets(0, 0, 0, 2);
	Grid2Layout g2 = new Grid2Layout(insets);
	int H = 17, V = 20, INTW = 18;
        Insets def = new Insets(5, 5, 5, 5);
        Insets omg = new Insets(0,5,0,5);

	// insert panels
	folder.add(formatsPane, Catalog.getString("Format"));
	// The same section flag guards populate and update, so panes that are not shown are never read
	// or written.
	if(section) {
            folder.add(presenterPane, Catalog.getString("Presenter"));
            folder.add(optionPane, Catalog.getString("Option"));
	}
	getContentPane().add(folder, BorderLayout.CENTER);

	// construct button panel
	pane = new JPanel();
	pane.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 5));
	JButton okButton;
	pane.add(okButton = new JButton(Catalog.getString("OK")));
        okButton.addActionListener(okListener); 
	JButton cancelButton;
	pane.add(cancelButton = new JButton(Catalog.getString("Cancel")));
        cancelButton.addActionListener(cancelListener); 

	// add button panel
	getContentPane().add(pane, BorderLayout.SOUTH);

	// Called last so that every pane added above is filled from the element before the dialog is
	// shown.
	setElement(element);
    }

    private JTabbedPane folder = new JTabbedPane();
    private FormatsPane formatsPane = new FormatsPane();
    private PresenterPane presenterPane = new PresenterPane();
    private OptionPane optionPane = new OptionPane(this);
    private boolean section = false;

    /**
     * Set the element.
     */
    private void setElement(ReportElement elem) {
	if(elem != null) {
	    formatsPane.populate(elem);

	    if(section) {
		presenterPane.populate(elem);
		optionPane.populate(elem);
	    }
	}
    }

    /**
     * Update the element.
     */
    public boolean update(ReportElement elem) {
	if(elem != null) {
	    formatsPane.update(elem);

	    if(section) {
		presenterPane.update(elem);
		optionPane.update(elem);
	    }
	}

	// Always true, so OK always closes the dialog when an element is set.
	return true;
    }

    ActionListener okListener = new ActionListener() {
	   public void actionPerformed(ActionEvent e) {
	       // The listener is notified after dispose, and also when elem is null and the dialog
	       // stays open.
	       if(elem != null && update(elem)) {
		   dispose();
	       }

	       if(listener != null) {
		   listener.actionPerformed(e);
	       }
	   }
       };

    ActionListener cancelListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		dispose();
	    }
	};

    ReportElement elem = null;
    ActionListener listener = null;

    // inner class to create a panel for suppressing zero or duplicate values
    static class OptionPane extends JPanel {
	public OptionPane(FormatDialog owner) {
	    this.owner = owner;

	    spZeroCB = new JCheckBox(Catalog.getString("Suppress if zero"));
	    spDupCB = new JCheckBox(Catalog.getString("Suppress if duplicate"));

	    setLayout(new BorderLayout(2, 2));

	    Property2Panel pane2 = new Property2Panel();

	    Property2Panel pane = new Property2Panel();

	    pane.add(Catalog.getString("Options"),new Object[][] {
		{spZeroCB}, {spDupCB}});

	    add(pane, BorderLayout.CENTER);
	}

	public void populate(ReportElement elem) {
	    String zv = elem.getProperty("__suppressIfZero__");
	    String dv = elem.getProperty("__suppressIfDuplicate__");
	    // A missing property counts as false; matching ignores case, so "TRUE" or "True" checks
	    // the box.
	    boolean zb = zv != null && zv.equalsIgnoreCase("true");
	    boolean db = dv != null && dv.equalsIgnoreCase("true");

	    spZeroCB.setSelected(zb == true);
	    spDupCB.setSelected(db == true);
	}

	public boolean update(ReportElement elem) {
	    boolean zb = spZeroCB.isSelected();
	    boolean db = spDupCB.isSelected();
	    // Both properties are written on every update, so after OK they hold "true" or "false"
	    // even if they were absent before.
	    elem.setProperty("__suppressIfZero__", String.valueOf(zb));
	    elem.setProperty("__suppressIfDuplicate__", String.valueOf(db));
	    return true;
	}

	JCheckBox spZeroCB;
	JCheckBox spDupCB;
	private final FormatDialog owner;
    }
}
