package fendato.report.design.help;

import fendato.report.ReportEnv;
import fendato.report.StyleSheet;
import fendato.report.internal.StyleCore;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 *    The "About" panel for desktop applications.
 *    This panel displays the name and version of the software product, as well as its
 *    creating company and a copyright statement.
 */
public class AboutPanel extends JPanel {
   /**
    * The images load from the classpath as fields initialise, before the constructor body runs.
    */
   JLabel logo    =  new JLabel(new ImageIcon(getClass().getResource("/fendato/report/design/images/aboutbar.gif")));
   JLabel  divider =  new JLabel(new ImageIcon(getClass().getResource("/fendato/report/design/images/aboutdiv.gif")));
   JLabel   line1  =  new JLabel(ReportEnv.getProperty("report.designer.title", "Style Report Designer"));
   JLabel    line2;
   JLabel   line3;
   JTextArea line4;

   public AboutPanel() {
     super(new GridBagLayout());

     Catalog.getCatalog();

     String edition = null;

     // Without the "Report" component the first label applies whatever "Server" reports; with both
     // components the second applies, and with Report only the third.
     if (!Tool.isComponentAvailable("Report")) {
        edition = "Style Scope";
     }
     else if (Tool.isComponentAvailable("Server")) {
        edition = "Enterprise";
     }
     else {
        edition = "Professional";
     }

     String build = StyleCore.getBuildNumber();

     // A build number is appended only when non-empty; for example "123" becomes " Build 123"
     // after the version, and an empty one adds nothing.
     if (build.length() > 0) {
        build = " Build " + build;
     }

     String verStr = edition + " Edition, Version " +
       StyleSheet.getVersion() + build;

     // If report.designer.version is set, it replaces the whole composed string, edition included.
     line2  =  new JLabel(ReportEnv.getProperty("report.designer.version", verStr));
     line3  =  new JLabel("Copyright (c) 1996-2008, Acmeware Ltd.");
     line4  =  new JTextArea(ReportEnv.getProperty("report.designer.notice",
        "Acmeware, Style Report, Style Intelligence, and the " +
        "\"pages overlaying the i\" logo are trademarks or registered trademarks of " +
        "Acmeware Ltd. in the United States " +
        "and other countries."), 6, 30);
     // The notice is read-only, wraps at word boundaries and takes the title label's background so
     // it reads as plain text.
     line4.setEditable(false);
     line4.setLineWrap(true);
     line4.setWrapStyleWord(true);
     line4.setBackground(line1.getBackground());
     line1.setFont(new Font("SansSerif", Font.PLAIN, 12));
     line1.setForeground(Color.black);
     line2.setFont(new Font("SansSerif", Font.PLAIN, 12));
     line2.setForeground(Color.black);
     line3.setFont(new Font("SansSerif", Font.PLAIN, 12));
     line3.setForeground(Color.black);
     line4.setFont(new Font("SansSerif", Font.PLAIN, 10));
     line4.setForeground(Color.black);
     
     // All rows are anchored west with no fill, and every row after the logo is indented 95
     // pixels. Only the divider and notice rows carry a y weight of 0.1, so they take any extra
     // height.
     add(logo, new GridBagConstraints(
        0, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(1, 0, 25, 0), 0, 0));
     add(line1, new GridBagConstraints(
        0, 1, 1, 1, 0, 0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 95, 0, 25), 0, 0));
     add(line2, new GridBagConstraints(
        0, 2, 1, 1, 0, 0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 95, 0, 25), 0, 0));
     add(line3, new GridBagConstraints(
        0, 3, 1, 1, 0, 0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 95, 0, 25), 0, 0));
     add(divider, new GridBagConstraints(
        0, 4, 1, 1, 0, .1,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(25, 95, 0, 25), 0, 0));
     add(line4, new GridBagConstraints(
        0, 5, 1, 1, 0, .1,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 95, 0, 25), 0, 0));
   } 
}
