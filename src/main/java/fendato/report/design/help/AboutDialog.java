package fendato.report.design.help;

import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 *    This is the "About" dialog for the API.
 *    Its subcomponents are displayed in two tabs
 *
 *    <ul>
 *    <li> An "About" tab -- the name and version number of this product, as well as giving
 *    credits such as creating company, etc.
 *    <li> A "System Info" tab -- summary information about system environment in which the program is executing
 *    </ul>
 */
public class AboutDialog extends JDialog implements ActionListener {

   private AboutPanel    aboutPanel;
   private SystemInfoPanel  sysPanel;
   private   JPanel       buttonPanel;
   private   JTabbedPane     tabbedPane;
   private   JButton okButton = new JButton("  " + Catalog.getCatalog().getString("OK") + "  ");

  /**
 * Constructor: AboutDialog
 */
public AboutDialog() {
      this(null);
   }

  

   /**
 * Constructor: AboutDialog
 */
public AboutDialog(Frame frame) {   
      // Not modal, so the constructor returns without blocking.
      super(frame, Catalog.getCatalog().getString("About Report Designer"), false);
      okButton.addActionListener(this);

      tabbedPane = new JTabbedPane();

      aboutPanel = new AboutPanel();

      Dimension size = aboutPanel.getSize(null);

      sysPanel = new SystemInfoPanel(size);

      tabbedPane.add(aboutPanel, Catalog.getCatalog().getString("About"));
      tabbedPane.addTab(Catalog.getCatalog().getString("System Info"), sysPanel);
      
      buttonPanel = new JPanel(new FlowLayout());
      buttonPanel.add(okButton);

      getContentPane().add(tabbedPane, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      // Pack before reading getSize, so the centering uses the packed size. For example, a
      // 400-wide dialog on a 1024-wide screen gets x = (1024 - 400) / 2 = 312.
      pack();

      Dimension dimension = getSize();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation((screenSize.width - dimension.width) / 2,
                  (screenSize.height - dimension.height) / 2);
   }

   /**
 * Listen for OK btn
 */
public void actionPerformed(ActionEvent ae) {
      // Stop the system info timer before disposing, so it does not keep running after the OK
      // button closes the dialog.
      sysPanel.stopTimer();
      dispose();
   }
}
