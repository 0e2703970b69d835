/*
 * Edits a Hyperlink property through a LinkPane. Actions in the pane fire a property change.
 * getValue always reads the current link back from the pane and replaces the cached one, which
 * getAsText and the equality check in setValue then use.
 */
package fendato.report.design.ide;

import fendato.report.Hyperlink;
import fendato.report.ReportSheet;
import fendato.report.design.LinkPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HyperlinkPropertyEditor extends BaseCustomPropertyEditor {
    public HyperlinkPropertyEditor() {
	super();
	setLayout(new BorderLayout(0, 0));
	add(pane, BorderLayout.CENTER);
	pane.addActionListener(linkListener);
    }

    public String getAsText() {
	if(link == null)
	    return "";

	return link.getLink();
    }

    public void setAsText(String text) throws IllegalArgumentException {
        // Text is applied only while no link is held; once a link exists, later calls do nothing.
        if(link == null && text != null) {
            link = new Hyperlink(text);
            pane.setHyperlink(link);
        }
    }

    public void setValue(Object value) {
        // An identical or equal value is skipped. A value that is not a Hyperlink keeps the old
        // link, but the pane is still refreshed with it.
        if(link != value && (link == null || !link.equals(value))) {
	    if(value instanceof Hyperlink)
		link = (Hyperlink)value;

	    pane.setHyperlink(link);
        }
    }

    public Object getValue() {
	link = pane.getHyperlink();
	return link;
    }

    public String getJavaInitializationString() {
	return "new fendato.report.Hyperlink()";
    }

    ActionListener linkListener = new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    firePropertyChange();
	}
    };

    public void setReport(ReportSheet report) {
	pane.setReport(report);
    }

    private LinkPane pane = new LinkPane(true);
    private Hyperlink link;
}
