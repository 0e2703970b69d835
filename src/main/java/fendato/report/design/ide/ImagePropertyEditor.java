package fendato.report.design.ide;

import fendato.report.ReportLog;
import fendato.report.design.ImageLocationPane;
import fendato.report.internal.ImageLocation;
import fendato.report.internal.MetaImage;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.JTextField2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class implements a property editor for image properties.
 *
 * The value is an fendato.report.internal.MetaImage.
 */
public class ImagePropertyEditor extends BaseCustomPropertyEditor {
    public ImagePropertyEditor() {
	setLayout(new BorderLayout(2, 2));

	add(resTF, BorderLayout.CENTER);
	add(resB, BorderLayout.EAST);
	
	resB.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    showImageLocationDialog();
		}
	    });
    }
	
    /**
     * The value must be a MetaImage or null; another type throws ClassCastException. Null leaves
     * the text field showing the previous path.
     */
    public void setValue(Object obj) {
	image = (MetaImage)obj;
	
	if(image != null) {
	    resTF.setText(image.getImageLocation().getPath());
	}
    }
    
    public Object getValue() {
	return image;
    }

    /**
     * The dialog's location is null unless OK was pressed, so Cancel leaves the value as it is and
     * fires nothing; choosing no image sets the value to null. If the MetaImage cannot be built,
     * the error is logged and the old value stays. A change event fires after every OK.
     */
    private void showImageLocationDialog() {
        ImageLocationDialog dialog = new ImageLocationDialog(this);

	if(image != null)
	    dialog.setImageLocation(image.getImageLocation());
	
        Tool.show(dialog);

	ImageLocation loc = dialog.getImageLocation();

	if(loc == null)
	    return;
	
	try {
	    setValue((loc == null || loc.isNone()) ? 
		     null : new MetaImage(loc));
	}
	catch(Exception ex) {
	    ReportLog.print(ex, ReportLog.ERROR);
	}
	
	firePropertyChange();
    }

    /**
     * Modal image-location chooser; only the OK button sets the ok flag.
     */
    static class ImageLocationDialog extends JDialog {
	public ImageLocationDialog(Component comp) {
	    super(Common2D.findFrame(comp));
	    
	    Catalog catalog = Catalog.getCatalog();

	    setModal(true);
	    setTitle(catalog.getString("Image"));
	    
	    getContentPane().setLayout(new BorderLayout(2, 2));
	    
	    JPanel bbar = new CommandPanel();
	    JButton okbtn = new JButton(catalog.getString("OK"));
	    JButton cancelbtn = new JButton(catalog.getString("Cancel"));
	    
	    bbar.add(okbtn);
	    bbar.add(cancelbtn);
	    
	    getContentPane().add(pane, BorderLayout.CENTER);
	    getContentPane().add(bbar, BorderLayout.SOUTH);
	    
	    // This pane offers no embedding option.
	    pane.setEmbeddable(false);
	    
	    okbtn.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
			ok = true;
			dispose();
		    }
		});
	    
	    cancelbtn.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
			dispose();
		    }
		});
	}

	public void setImageLocation(ImageLocation imgLoc) {
	    pane.setImageLocation(imgLoc);
	}

	public ImageLocation getImageLocation() {
	    return ok ? pane.getImageLocation() : null;
	}
	
	private boolean ok = false;
	private ImageLocationPane pane = new ImageLocationPane();
    }

    private JTextField resTF = new JTextField2(25);
    private JButton resB = new JButton("...");
    private MetaImage image;
}
