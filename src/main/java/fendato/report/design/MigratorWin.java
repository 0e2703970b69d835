/*
 * Collects Crystal Reports input files, an output location and migration settings in a Swing
 * frame, and hands them to OkListener, which runs the migration. Two lists stay index-aligned:
 * inputMD holds the source paths shown in the list, and outputFiles1 holds each source's target
 * .srt path; populate, the add and remove listeners and the output-path chooser keep them in step,
 * and outputTF edits the selected row's target. checkValid calls update, which snapshots the
 * targets into outputFiles and reads the text fields into public fields that MigrateThread reads.
 * When exitAfterMigrate is set, closing the window or the dialog ends the JVM.
 */
package fendato.report.design;

import fendato.report.ReportEnv;
import fendato.report.io.MigratorUtil;
import fendato.report.io.crystal.ConfirmDialogEx;
import fendato.report.io.crystal.CrystalFilter;
import fendato.report.io.crystal.XMLFilter;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.JTextField2;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * MigratorWin is a window for Migrator
 */

public class MigratorWin extends JFrame
{
    /**
     * Standalone entry point. exitAfterMigrate is set so that cancelling or finishing ends the
     * process.
     */
    public static void main(String args[]) {
        MigratorWin mgw = new MigratorWin();
        mgw.setIconImage(new ImageIcon(mgw.getClass().getResource("/fendato/report/images/ide.gif")).getImage());
        mgw.populate(null, null, null, null, null, null, null, null, null);
        mgw.setExitAfterMigrate(true);
        Tool.show(mgw);
    }
    /**
     * Constructor
     */
    public MigratorWin() {
        // Clears the warning count, so the total MigrateThread reads when it finishes starts from
        // zero for this window.
        MigratorUtil.resetWarningCount();
        setTitle(Catalog.getString("Migrating from Crystal Reports"));

        // Field initializers, including the buttons and listener objects, run before this
        // constructor body, so getPanel and the addActionListener calls below find them already
        // created.
        getContentPane().add(getPanel(), BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okB);
        buttonPanel.add(cancelB);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Called with all nulls, populate fills every text field from the field defaults or
        // ReportEnv properties and selects one of the two radio buttons.
        populate(null, null, null, null, null, null, null, null, null);

        okB.addActionListener(okListener);
        cancelB.addActionListener(cancelListener);
    }

    /**
     * Stacks four sections in a GridBagLayout. The input and output section gets three grid rows
     * and all extra vertical space (weighty 1), while each later panel uses REMAINDER to close its
     * row and takes no extra space.
     */
    public JPanel getPanel() {
        JPanel panel = new JPanel();
        GridBagLayout gbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        panel.setLayout(gbag);

        JPanel mainPanel = new JPanel();
        Grid2Layout lay = new Grid2Layout(new Insets(1, 1, 1, 1));
        mainPanel.setLayout(lay);
        JScrollPane inputSP = new JScrollPane(inputLT);
        inputSP.setPreferredSize(new Dimension(220, 300));
        addInputB.setPreferredSize(new Dimension(90, 30));
        removeInputB.setPreferredSize(new Dimension(90, 30));
        queryB.setPreferredSize(new Dimension(20, 20));
        datasourceB.setPreferredSize(new Dimension(20, 20));

        // add components
        Insets insets = new Insets(1, 5, 1, 1);

        mainPanel.add(new JLabel(Catalog.getString("Crystal Reports to Migrate") + ":"),
            lay.at(0, 0, 1, 1, 1, insets));
        mainPanel.add(inputSP, lay.at(1, 0, 2, 1, 82, insets));
        mainPanel.add(addInputB, lay.at(1, 1, 1, 1, 32));
        mainPanel.add(removeInputB, lay.at(2, 1, 1, 1, 8));
        mainPanel.add(new JLabel(Catalog.getString("Style Report to Generate") + ":"),
            lay.at(3, 0, 1, 1, 1, insets));
        mainPanel.add(outputTF, lay.at(4, 0, 1, 1, 80, insets));
        mainPanel.add(outputB, lay.at(4, 1, 1, 1, 16));
        gbc.gridwidth = 1;
        gbc.gridheight = 3;
        gbc.weighty = 1d;
        gbag.setConstraints(mainPanel, gbc);
        panel.add(mainPanel);


        JPanel dataPanel = new JPanel();
        dataPanel.setBorder(new TitledBorder(Catalog.getString("Datasource Setting")));
        dataPanel.setLayout(new Grid2Layout(new Insets(1, 1, 1, 1)));
        dataPanel.add(new JLabel(Catalog.getString("Select Registry Files") + ":"),
            lay.at(0, 0, 1, 3, 1));
        dataPanel.add(new JLabel(Catalog.getString("Query Registry") + ":"),
            lay.at(1, 0, 1, 1, 4));
        dataPanel.add(queryTF, lay.at(1, 1, 1, 1, 80));
        dataPanel.add(queryB, lay.at(1, 2, 1, 1, 16));
        dataPanel.add(new JLabel(Catalog.getString("Datasource Registry") + ":"),
            lay.at(2, 0, 1, 1, 4));
        dataPanel.add(datasourceTF, lay.at(2, 1, 1, 1, 80));
        dataPanel.add(datasourceB, lay.at(2, 2, 1, 1, 16));
        dataPanel.add(new JLabel(Catalog.getString("or")),
            lay.at(3, 0, 1, 1, 2));
        dirB.setFont(new Font("Dialog", Font.PLAIN, 10));
        dataPanel.add(dirB, lay.at(3, 1, 1, 2, 4));
        // GridBagLayout keeps its own copy of the constraints passed to setConstraints, so
        // changing gbc here does not alter the main panel's layout.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weighty = 0d;
        gbc.weightx = 0d;
        gbag.setConstraints(dataPanel, gbc);
        panel.add(dataPanel);

        JPanel methodPanel = new JPanel();
        methodPanel.setBorder(new TitledBorder(Catalog.getString("Migrating Method")));
        methodPanel.setLayout(new Grid2Layout(new Insets(1, 1, 1, 1)));
        methodPanel.add(new JLabel("   "), lay.at(0, 0, 1, 1, 4));
        methodPanel.add(new JLabel(Catalog.getString("datasource prefix") + ":"),
            lay.at(0, 1, 1, 1, 4));
        methodPanel.add(datasourcePrefixTF,
            lay.at(0, 2, 1, 1, 1));
        methodPanel.add(new JLabel("      "), lay.at(0, 3, 1, 1, 4));
        methodPanel.add(new JLabel(Catalog.getString("query prefix") + ":"),
            lay.at(1, 1, 1, 1, 4));
        methodPanel.add(queryPrefixTF,
            lay.at(1, 2, 1, 1, 1));
        methodPanel.add(new JLabel(Catalog.getString("subreport suffix") + ":"),
            lay.at(2, 1, 1, 1, 4));
        methodPanel.add(subreportSuffixTF,
            lay.at(2, 2, 1, 1, 1));
        methodPanel.add(new JLabel("   "), lay.at(3, 0, 1, 1, 4));
        methodPanel.add(new JLabel(Catalog.getString("When meet an object unsupported by Style Report") + ":"),
            lay.at(4, 0, 1, 4, 1));
        boxUnsupportedB.setActionCommand(BOX_UNSUPPORTED);
        discardUnsupportedB.setActionCommand(DISCARD_UNSUPPORTED);
        // The ButtonGroup keeps exactly one of the two choices selected. populate always selects
        // one, and update reads only discardUnsupportedB.
        ButtonGroup group = new ButtonGroup();
        group.add(boxUnsupportedB);
        group.add(discardUnsupportedB);
        methodPanel.add(boxUnsupportedB, lay.at(5, 1, 1, 3, 1));
        methodPanel.add(discardUnsupportedB, lay.at(6, 1, 1, 3, 1));
        // mergeB is not copied by update; MigrateThread reads its state directly when it migrates
        // each file.
        methodPanel.add(mergeB, lay.at(7, 0, 1, 4, 1));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weighty = 0d;
        gbc.weightx = 0d;
        gbag.setConstraints(methodPanel, gbc);
        panel.add(methodPanel);

        logB.setPreferredSize(new Dimension(20, 20));
        JPanel logPanel = new JPanel();
        logPanel.setBorder(new TitledBorder(Catalog.getString("Migrating log")));
        logPanel.setLayout(new Grid2Layout(new Insets(1, 1, 1, 1)));
        logPanel.add(new JLabel(Catalog.getString("Select log file") + ":"),
            lay.at(0, 0, 1, 1, 4));
        logPanel.add(logTF, lay.at(0, 1, 1, 1, 66));
        logPanel.add(logB, lay.at(0, 2, 1, 1, 1));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weighty = 0d;
        gbc.weightx = 0d;
        gbag.setConstraints(logPanel, gbc );
        panel.add(logPanel);

        // add listeners
        inputLT.addListSelectionListener(inputSelectionListener);
        // Edits typed into outputTF are written back to outputFiles1 only when the field loses
        // focus, through outputFocusListener.
        outputTF.addFocusListener(outputFocusListener);
        addInputB.addActionListener(addInputListener);
        removeInputB.addActionListener(removeInputListener);
        outputB.addActionListener(outputListener);
        queryB.addActionListener(queryListener);
        datasourceB.addActionListener(datasourceListener);
        dirB.addActionListener(dirListener);
        logB.addActionListener(logListener);

        return panel;
    }

    /**
     * Seeds the form. Each argument that is null or empty keeps the current value, or for the
     * registries falls back to a ReportEnv property. Each non-empty file is added to inputMD
     * together with a target in outputFiles1, without a duplicate check.
     */
    public void populate(String[] files, String path, String datasource, String query,
        String dsPrefix, String qPrefix, String subrptSuffix, String discard, String log)
    {
        if (path != null && path.length() > 0) {
            outputPath = path;
        }
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i] == null || files[i].length() == 0) {
                    continue;
                }
                String srcFile = files[i];
                inputMD.addElement(srcFile);
                String destFile = srcFile;
                // A path given in this same call is already in outputPath here. For example, with
                // path "/out" the file "/in/a.rpt" gets the target "/out/a.srt"; with no output
                // path it gets "/in/a.srt", next to the source.
                if (outputPath.length() > 0) {
                    File inputFile = new File(srcFile);
                    destFile = outputPath + File.separator + inputFile.getName();
                }
                outputFiles1.addElement(formatExtension(destFile, "srt", "rpt"));
            }
        }
        if (query != null && query.length() > 0) {
            queryFile = query;
        }
        else {
            // The user.dir fallback on the next lines applies only when this lookup returns null
            // despite the default being given.
            queryFile = ReportEnv.getProperty("query.registry.file", "query.xml");
            if (queryFile == null) {
                queryFile = ReportEnv.getProperty("user.dir",".") + File.separator + "query.xml";
            }
        }
        queryTF.setText(queryFile);
        if (datasource != null && datasource.length() > 0) {
            datasourceFile = datasource;
        }
        else {
            datasourceFile = ReportEnv.getProperty("datasource.registry.file", "datasource.xml");
            if (datasourceFile == null) {
                datasourceFile = ReportEnv.getProperty("user.dir",".") + File.separator + "datasource.xml";
            }
        }
        datasourceTF.setText(datasourceFile);
        if (dsPrefix != null && dsPrefix.length() > 0) {
            datasourcePrefix = dsPrefix;
        }
        datasourcePrefixTF.setText(datasourcePrefix);
        if (qPrefix != null && qPrefix.length() > 0) {
            queryPrefix = qPrefix;
        }
        queryPrefixTF.setText(queryPrefix);
        if (subrptSuffix != null && subrptSuffix.length() > 0) {
            subreportSuffix = subrptSuffix;
        }
        subreportSuffixTF.setText(subreportSuffix);
        // "true" in any letter case selects discarding; any other non-empty text selects the
        // TextBox option. An empty value keeps the discardUnsupported field, which defaults to
        // false.
        if (discard != null && discard.length() > 0) {
            if (discard.equalsIgnoreCase("true"))
                discardUnsupportedB.setSelected(true);
            else
                boxUnsupportedB.setSelected(true);
        }
        else {
            if (discardUnsupported)
                discardUnsupportedB.setSelected(true);
            else
                boxUnsupportedB.setSelected(true);
        }
        if (log != null && log.length() > 0) {
            logFile = log;
        }
        logTF.setText(logFile);
    }

    /**
     * Clones the target list, so that checkValid can blank skipped entries in outputFiles without
     * changing outputFiles1, which the list and outputTF still show. Backslashes in the registry
     * paths become forward slashes, for example "C:\r\query.xml" becomes "C:/r/query.xml".
     */
    void update() {
        outputFiles = (Vector) outputFiles1.clone();
        queryFile = queryTF.getText().replace('\\', '/');
        datasourceFile = datasourceTF.getText().replace('\\', '/');
        datasourcePrefix = datasourcePrefixTF.getText();
        queryPrefix = queryPrefixTF.getText();
        subreportSuffix = subreportSuffixTF.getText();
        discardUnsupported = discardUnsupportedB.isSelected();
        logFile = logTF.getText();
    }

    /**
     * Runs its checks in order and stops at the first failure, showing a message and returning
     * false so that the window stays open: at least one input, then non-empty query and datasource
     * registries, then each target. The registry paths are stored in ReportEnv before the targets
     * are checked, so they are stored even if an overwrite prompt is later cancelled.
     */
    public boolean checkValid() {
        if (inputMD.size() <= 0) {
            JOptionPane.showMessageDialog(this, msgInput);
            return false;
        }
        update();
        if (queryFile.length() == 0) {
            JOptionPane.showMessageDialog(this, msgQuery);
            return false;
        }
        if (datasourceFile.length() == 0) {
            JOptionPane.showMessageDialog(this, msgDatasource);
            return false;
        }
        ReportEnv.setProperty("migrator.query", queryFile);
        ReportEnv.setProperty("migrator.datasource", datasourceFile);

        // Overwrite mode for the remaining targets: 0 asks for each existing file, 1 keeps every
        // later one without asking, and 2 blanks every later one so that it is skipped.
        int confirm = 0;
        for (int i = 0; i < outputFiles.size(); i++) {
            File outFile = new File((String) outputFiles.elementAt(i));
            if (outFile.isDirectory()) {
                JOptionPane.showMessageDialog(this, msgOutput2);
                return false;
            }
            if (outFile.exists()) {
                switch (confirm) {
                    case 0:
                        // Generate warning
                        ConfirmDialogEx d = new ConfirmDialogEx(this,
                            Catalog.getString("Overwrite"),
                            outFile.getPath() + ": " +
                            msgOutput,
                            7);
                        d.pack();
                        Dimension screenSize =
                            Toolkit.getDefaultToolkit().getScreenSize();
                        Dimension frameSize = d.getPreferredSize();
                        // Centers the prompt on the screen; for example, a 1280-pixel-wide screen
                        // and a 400-pixel-wide dialog give x = 440.
                        d.setLocation(
                            (screenSize.width - frameSize.width)/2,
                            (screenSize.height - frameSize.height)/2);
                        d.show();
                        // 2 blanks this entry; 3 keeps it and switches to mode 1; 4 blanks it and
                        // switches to mode 2; 5 aborts the whole check. Any other value falls
                        // through into case 1 and keeps this entry while the mode stays 0. Each
                        // continue here moves on to the next file in the for loop.
                        switch (d.value) {
                        case 2:
                            outputFiles.setElementAt("", i);
                            continue;
                        case 3:
                            confirm = 1;
                            continue;
                        case 4:
                            confirm = 2;
                            outputFiles.setElementAt("", i);
                            continue;
                        case 5:
                            return false;
                        }
                    case 1:
                        continue;
                    case 2:
                        outputFiles.setElementAt("", i);
                        continue;
                }
            }
        }

        return true;
    }

    // change file's name's extension from oldext to ext
    String formatExtension(String path, String ext, String oldext) {
        // Leaves the path unchanged when the path or ext is null or empty. The old extension is
        // matched without regard to case: "a.RPT" with oldext "rpt" becomes "a.srt", "a.txt"
        // becomes "a.txt.srt", and "a.srt" stays as it is. With an empty oldext, as the registry
        // choosers pass, "q" becomes "q.xml" and "q.XML" is kept.
        if (path != null && path.length() > 0) {
            if (ext != null && ext.length() > 0) {
                if (oldext != null && oldext.length() > 0 &&
                    path.toLowerCase().endsWith("." + oldext)) {
                    path = path.substring(0, path.length()-oldext.length()-1) + "." + ext;
                }
                else {
                    if (!path.toLowerCase().endsWith("." + ext)) {
                        path = path + "." + ext;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Mirrors the selected row's target into outputTF. No selection (index -1) clears the field.
     */
    ListSelectionListener inputSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            int i = inputLT.getSelectedIndex();
            if (i >= 0 && i < inputMD.size()) {
                outputTF.setText((String) outputFiles1.elementAt(i));
            }
            else {
                outputTF.setText("");
            }
        }
    };

    FocusListener outputFocusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
        }

        // Writes the edited text back to the selected row. With nothing selected the edit is
        // dropped.
        public void focusLost(FocusEvent e) {
            int i = inputLT.getSelectedIndex();
            if (i >= 0 && i < inputMD.size()) {
                outputFiles1.setElementAt(outputTF.getText(), i);
            }
        }
    };

    /**
     * The chooser opens at the selected input, otherwise at the first input, otherwise at
     * user.dir. Inputs are compared by absolute path, so a file that is already listed is not
     * added twice.
     */
    ActionListener addInputListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(Catalog.getString("Input Crystal Report"));
            String dir = null;
            int index = inputLT.getSelectedIndex();
            if (index >= 0 && index < inputMD.size()) {
                dir = (String) inputMD.elementAt(index);
            }
            else {
                if (inputMD.size() > 0) {
                    dir = (String) inputMD.elementAt(0);
                }
                else
                    dir = System.getProperty("user.dir");
            }
            if (dir != null && dir.length() > 0) {
                File f0 = new File(dir);
                chooser.setSelectedFile(f0);
            }

            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setMultiSelectionEnabled(true);
            chooser.addChoosableFileFilter(new CrystalFilter());
            if (chooser.showOpenDialog(MigratorWin.this) == JFileChooser.APPROVE_OPTION) {
                File[] fs = chooser.getSelectedFiles();
                // When getSelectedFiles returns nothing, the single getSelectedFile is used
                // instead. In this branch a duplicate returns early; in the loop below it only
                // skips that file.
                if (fs.length == 0) {
                    File f = chooser.getSelectedFile();
                    if (f != null) {
                        if (inputMD.indexOf(f.getAbsolutePath()) >= 0)
                            return;
                        inputMD.addElement(f.getAbsolutePath());
                        if (outputFiles1.size() == 0 || outputPath.length() == 0) {
                            // Only the first file added, or one added while outputPath is empty,
                            // sets outputPath, to its parent directory.
                            // For example, "/r/a.rpt" (length 8) minus "a.rpt" (5) minus the
                            // separator (1) leaves the first 2 characters, "/r".
                            outputPath = f.getAbsolutePath().substring(0,
                                           f.getAbsolutePath().length() - f.getName().length() - File.separator.length());
                        }
                        outputFiles1.addElement(formatExtension(
                            outputPath + File.separator + f.getName(), "srt", "rpt"));
                    }
                }
                else {
                    // The output path is taken from the first file only while the list is empty or
                    // outputPath is blank, so every later file in the batch reuses that directory.
                    for (int i = 0; i < fs.length; i++) {
                        if (inputMD.indexOf(fs[i].getAbsolutePath()) >= 0)
                            continue;
                        inputMD.addElement(fs[i].getAbsolutePath());
                        if (outputFiles1.size() == 0 || outputPath.length() == 0) {
                            outputPath = fs[i].getAbsolutePath().substring(0,
                                           fs[i].getAbsolutePath().length() - fs[i].getName().length() - File.separator.length());
                        }
                        outputFiles1.addElement(formatExtension(outputPath + File.separator + fs[i].getName(), "srt", "rpt"));
                    }
                }
            }
        }
    };

    /**
     * Removes the same index from both lists to keep them aligned. outputTF then shows the row
     * that moved into that index, or is cleared when the last row was removed.
     */
    ActionListener removeInputListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            int index = inputLT.getSelectedIndex();
            if (index >= 0 && index < inputMD.size()) {
                inputMD.removeElementAt(index);
                outputFiles1.removeElementAt(index);

                // update outputTF
                if (index >= 0 && index < inputMD.size()) {
                    outputTF.setText((String) outputFiles1.elementAt(index));
                }
                else {
                    outputTF.setText("");
                }
            }
        }
    };

    /**
     * Moves every existing target into the chosen directory and keeps its file name; for example,
     * with "/out" chosen, "/in/a.srt" becomes "/out/a.srt". Inputs added later also use the new
     * outputPath.
     */
    ActionListener outputListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(Catalog.getString("Output Crystal Report"));

            File f0 = new File(outputPath);
            chooser.setSelectedFile(f0);

            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showSaveDialog(MigratorWin.this) == JFileChooser.APPROVE_OPTION) {
                outputPath = chooser.getSelectedFile().toString();
                for (int i = 0; i < outputFiles1.size(); i++) {
                    File outputFile = new File((String) outputFiles1.elementAt(i));
                    outputFiles1.setElementAt(outputPath + File.separator + outputFile.getName(), i);
                }
                int index = inputLT.getSelectedIndex();
                if (index >= 0 && index < inputMD.size()) {
                    outputTF.setText((String) outputFiles1.elementAt(index));
                }
            }
        }
    };

    /**
     * logFile is set here, but update reads logTF again before migrating, so text typed into the
     * field afterwards still wins.
     */
    ActionListener logListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(Catalog.getString("Migrating log"));

            File f0 = new File(logTF.getText());
            chooser.setSelectedFile(f0);

            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (chooser.showSaveDialog(MigratorWin.this) == JFileChooser.APPROVE_OPTION) {
                logFile = chooser.getSelectedFile().toString();
                logTF.setText(logFile);
            }
        }
    };

    /**
     * The chosen file gets ".xml" appended unless it already ends with it, and queryFile stores
     * the forward-slash form.
     */
    ActionListener queryListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(Catalog.getString("Query Registry"));
            String dir = queryTF.getText();
            if (dir != null && dir.length() > 0) {
                File f0 = new File(dir);
                chooser.setSelectedFile(f0);
            }
            else {
                chooser.setSelectedFile(new File(System.getProperty("user.dir")));
            }

            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.addChoosableFileFilter(new XMLFilter());
            if (chooser.showOpenDialog(MigratorWin.this) == JFileChooser.APPROVE_OPTION) {
                dir = formatExtension(chooser.getSelectedFile().toString(), "xml", "");
                queryTF.setText(dir);
                queryFile = queryTF.getText().replace('\\', '/');
            }
        }
    };

    ActionListener datasourceListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(Catalog.getString("Datasource Registry"));
            String dir = datasourceTF.getText();
            if (dir != null && dir.length() > 0) {
                File f0 = new File(dir);
                chooser.setSelectedFile(f0);
            }
            else {
                chooser.setSelectedFile(new File(System.getProperty("user.dir")));
            }

            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.addChoosableFileFilter(new XMLFilter());
            if (chooser.showOpenDialog(MigratorWin.this) == JFileChooser.APPROVE_OPTION) {
                dir = formatExtension(chooser.getSelectedFile().toString(), "xml", "");
                datasourceTF.setText(dir);
                datasourceFile = datasourceTF.getText().replace('\\', '/');
            }
        }
    };

    /**
     * The chooser starts from the query field's text. Both registry fields are filled with
     * backslash-joined names while the fields store forward-slash paths; for example, "/reg" gives
     * queryTF "/reg\query.xml" and queryFile "/reg/query.xml".
     */
    ActionListener dirListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(Catalog.getString("Registry Directory"));
            String dir = queryTF.getText();
            if (dir != null && dir.length() > 0) {
                File f0 = new File(dir);
                chooser.setSelectedFile(f0);
            }
            else {
                chooser.setSelectedFile(new File(System.getProperty("user.dir")));
            }

            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(MigratorWin.this) == JFileChooser.APPROVE_OPTION) {
                dir = chooser.getSelectedFile().toString();
                queryTF.setText(dir + "\\query.xml");
                datasourceTF.setText(dir + "\\datasource.xml");
                queryFile = queryTF.getText().replace('\\', '/');
                datasourceFile = datasourceTF.getText().replace('\\', '/');
            }
        }
    };

    /**
     * Built during field initialization with this window; OkListener later reads the window's
     * lists, settings and progress bar through it.
     */
    ActionListener okListener = new OkListener(this);

    /**
     * Closes the window without migrating, and ends the JVM only in standalone mode.
     */
    ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            dispose();
            if (exitAfterMigrate) {
                System.exit(0);
            }
        }
    };

    /**
     *  Dialog for migrating
     */
    static class MigratingDialog extends JDialog {
        /**
         * The progress dialog whose fields are shared by three parties: MigrateThread writes the
         * counts and lbl, DialogShowThread repaints it, and MigratingButtonListener reads or sets
         * stopMigrating.
         */
        public MigratingDialog(MigratorWin win, Frame f) {
            super(f);
            this.win = win;
            warnings = 0;
            success = 0;
            fails = 0;
            stopMigrating = false;
            migratingB = new JButton(Catalog.getString("Cancel"));
            lbl = new JLabel(Catalog.getString("Loading Resource") + "...");
            actListener = new MigratingButtonListener(this);

            // The window's close button is ignored, so the dialog closes only through migratingB
            // or through the summary shown in repaint.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            setTitle(Catalog.getString("Migrating Crystal Files"));
            // Reuses the window's progress bar, whose maximum OkListener has set, and widens it to
            // 300 pixels while keeping its preferred height.
            Dimension size = win.progress.getPreferredSize();
            size.width = 300;
            win.progress.setPreferredSize(size);
            JPanel lp = new JPanel();
            lp.add(lbl);
            getContentPane().add(lp, BorderLayout.NORTH);
            JPanel pp = new JPanel();
            pp.add(win.progress);
            getContentPane().add(pp, BorderLayout.CENTER);
            JPanel bp = new JPanel();
            bp.add(migratingB);
            getContentPane().add(bp, BorderLayout.SOUTH);

            migratingB.addActionListener(actListener);
        }

        /**
         * Called every REPAINT_INTERVAL by DialogShowThread. success and fails are assigned only
         * when MigrateThread finishes, so the summary appears at the end. For example, 3
         * successes, 1 failure and 2 warnings give "3 files migrated successfully with 2
         * warnings.1 failed.". If every file was skipped (0 + 0), no summary is shown and the
         * Finished button closes the dialog. The modal message blocks the calling thread until it
         * is dismissed.
         */
        public void repaint() {
            super.repaint();

            if (success + fails > 0) {
                String string = "" +
                    success + " " + Catalog.getString("files migrated successfully with") +
                    " " + warnings + " " + Catalog.getString("warnings") + "." +
                    ((fails > 0) ? (fails + " " + Catalog.getString("failed") + ".") : "") +
                    "\n" + Catalog.getString("See the log for details.") +
                    "\n" + Catalog.getString("NOTE") + ": " +
                    Catalog.getString("Generated reports may be required to modify in the Style Report Designer before it can be properly previewed") +
                    ".";
                JOptionPane.showMessageDialog(this, string, Catalog.getString("Migrating Finished"), JOptionPane.INFORMATION_MESSAGE);
                dispose();
                if (win.exitAfterMigrate) {
                    System.exit(0);
                }
            }
        }

        ActionListener actListener;
        public int warnings;
        public int success;
        public int fails;
        /**
         * Set by MigratingButtonListener to request cancellation, and by MigrateThread when it
         * finishes; DialogShowThread stops repainting once it is true.
         */
        public boolean stopMigrating;
        JButton migratingB;
        JLabel lbl;
        final MigratorWin win;
    }

    public void setExitAfterMigrate(boolean e) {
        exitAfterMigrate = e;
    }

    public boolean isExitAfterMigrate() {
        return exitAfterMigrate;
    }

    /**
     * When true, the cancel, finish and summary paths call System.exit(0) after disposing their
     * window.
     */
    boolean exitAfterMigrate = false;

    JProgressBar progress = new JProgressBar();

    DefaultListModel inputMD = new DefaultListModel();
    JList inputLT = new JList(inputMD);
    JTextField outputTF = new JTextField2(20);
    JTextField datasourceTF = new JTextField2(20);
    JTextField queryTF = new JTextField2(20);
    JButton addInputB = new JButton(Catalog.getString("Add") + "...");
    JButton removeInputB = new JButton(Catalog.getString("Remove"));
    JButton outputB = new JButton(Catalog.getString("Output Path"));
    JButton datasourceB = new JButton("...");
    JButton queryB = new JButton("...");
    JButton dirB = new JButton(Catalog.getString("Select Registry Directory"));
    JTextField datasourcePrefixTF = new JTextField2(5);
    JTextField queryPrefixTF = new JTextField2(5);
    JTextField subreportSuffixTF = new JTextField2(5);
    JRadioButton boxUnsupportedB = new JRadioButton(Catalog.getString("Leave a TextBox at the same location"));
    JRadioButton discardUnsupportedB = new JRadioButton(Catalog.getString("Discard the object"));
    JCheckBox mergeB = new JCheckBox(Catalog.getString("Merge Equal Datasources or Queries"), false);
    JTextField logTF = new JTextField2(20);
    JButton logB = new JButton("...");

    JButton okB = new JButton(Catalog.getString("OK"));
    JButton cancelB = new JButton(Catalog.getString("Cancel"));

    /**
     * Delay in milliseconds between DialogShowThread's repaints of the migrating dialog.
     */
    static long REPAINT_INTERVAL = 200;

    static String BOX_UNSUPPORTED = "boxUnsupported";
    static String DISCARD_UNSUPPORTED = "discardUnsupported";

    String msgInput = Catalog.getString("Input files must exists!");

    String msgOutput = Catalog.getString("Output file already exists, overwrite it?");
    String msgOutput2 = Catalog.getString("Can't select a directory as Output file!");
    String titleOutput = Catalog.getString("Overwrite");

    static final String msgQuery =
        Catalog.getString("Query registry file must be specified!");
    static final String msgDatasource =
        Catalog.getString("Datasource registry file must be specified!");

    /**
     * Working target list, kept index-aligned with inputMD. outputFiles below is the snapshot made
     * by update, where an empty string marks a file to skip.
     */
    Vector outputFiles1 = new Vector();

    public Vector outputFiles = new Vector();
    /**
     * Empty means that targets are placed beside their sources.
     */
    public String outputPath = "";
    /**
     * These settings are overwritten by update from the form before MigrateThread reads them.
     */
    public String datasourceFile = "datasource.xml";
    public String queryFile = "query.xml";

    public String datasourcePrefix = "CR_";
    public String queryPrefix = "CR_";
    public String subreportSuffix = "_SUB";
    public boolean discardUnsupported = false;
    public String logFile = "migrator.log";

}
