/*
 * Builds a fixed-size, auto-centered dialog with a large report image on the left and a
 * ReportTypePane in the center, then returns whatever report that pane holds. The four option
 * queries all answer false here, so every option reads as off unless a subclass overrides it.
 */
package fendato.report.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ui.DefaultDialog;

import fendato.report.ReportSheet;
import fendato.report.design.Designer;
import fendato.report.design.ReportTypePane;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public abstract class AbstractReportTypeDialog extends DefaultDialog
{
	ReportTypePane typePane = null;
	
    public AbstractReportTypeDialog() {
        super(Browser.getActiveBrowser(), Catalog.getString("Select Report Type"), true, false);
        setSize(new Dimension(620, 460));
    	setAutoCenter(true);
        
        getContentPane().setLayout(new BorderLayout(10, 0));

        // The pane is given this dialog as its owner, and getReport delegates to it, so it must
        // exist before anyone asks for the report.
        typePane = new ReportTypePane(this);

        ImageIcon img = new ImageIcon(Designer.class.getResource("images/reportLarge.gif"));
	JLabel label = new JLabel(img);

        getContentPane().add(label, BorderLayout.WEST);
        getContentPane().add(typePane, BorderLayout.CENTER);

    }

    public ReportSheet getReport() {
        return typePane.getReport();
    }

    public boolean isRegisterSelected() {
       return false;
    }

    public boolean isDebugRunSelected() {
       return false;
    }

    public boolean isRuntimeSelected(){
      return false;
    }

    public boolean isLaunchAppServer(){
      return false;
    }
}
