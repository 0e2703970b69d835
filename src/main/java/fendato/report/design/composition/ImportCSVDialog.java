/*
 * A modal dialog that collects CSV import settings into a CSVInfo and fires an ImportCSVOverEvent,
 * passing itself as the observer for replies. The settings are the file, encoding, delimiter or
 * tab, header row and quote removal. Select File copies the chosen file into a cache file, reads
 * its lines, and uses CSVInfo.getCSVInfo to detect settings, which populate copies into the
 * controls. Upload validates the controls, writes them into csvInfo through update, and fires the
 * event. The context answers through notify with a "__level__" value. csvInfo is shared state:
 * each file selection replaces it and update changes it.
 */
package fendato.report.design.composition;

import fendato.report.ReportLog;
import fendato.report.composition.CSVInfo;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.ImportCSVOverEvent;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.util.gui.ReportFileFilter;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ImportCSVDialog, provides methods to import CSV file as table data.
 * 
 */
public class ImportCSVDialog extends JDialog implements WSObserver {

  public ImportCSVDialog(String tableName, WSContext context) {
    // The analyzer context becomes the dialog's owner, so it must be a Frame.
    super((Frame) context.getAnalyzerContext());

    setModal(true);
    setTitle(catalog.getString("Import CSV Data"));
    this.tableName = tableName;
    this.context = context;
    // initLayout also creates the initial csvInfo, so Upload has an object to fill even without
    // file detection.
    initLayout();
  }

  /**
   * Receive notifications about the fired import event.
   */
  public void notify(String name, Object value) {
    if (name.equals("__level__")) {
      // The value must be a String holding an integer, or parseInt throws; levels other than 0 and
      // 5 are ignored.
      int level = Integer.parseInt((String) value);
      // level 0 closes the dialog, level 5 reports bad content
      if (level == 0) {
        dispose();
      }

      if(level == 5) {
        GuiTool.showMessageDialog(this, catalog.getString("Please check the csv file content"));
      }
    }
  }

  /**
   * Initialize the layout of the dialog window.
   */
  public void initLayout() {
    getContentPane().setLayout(new BorderLayout());
    initListerner();
    encodeCB.setEditable(true);
    fileName.setEnabled(false);
    // These are the defaults: header row and quote removal on, comma delimiter. populate can only
    // clear the two boxes, never tick them again.
    firstRow.setSelected(true);
    quotationMarks.setSelected(true);
    delimiter.setText(",");
    csvInfo = new CSVInfo();

    JPanel panel1=new CommandPanel();
    panel1.add(upLoad);
    panel1.add(cancelBtn);
    getContentPane().add(panel1, BorderLayout.SOUTH);

    Grid2Layout grid2 = new Grid2Layout(new Insets(3, 3, 3, 3));
    JPanel panel = new JPanel(grid2);
    getContentPane().add(panel, BorderLayout.CENTER);

    panel.setBorder(BorderFactory.createCompoundBorder(
                   BorderFactory.createTitledBorder(catalog.getString("Import Settings")),
                   BorderFactory.createEmptyBorder(1,1,1,1)));
    panel.add(fileLabel, grid2.at(0, 0, 1, 1, 12));
    panel.add(fileName, grid2.at(0, 1, 1, 1, 72));
    panel.add(fileButton, grid2.at(0, 2, 1, 1, 9));
    panel.add(encodeLabel, grid2.at(1, 0, 1, 1, 12));
    panel.add(encodeCB, grid2.at(1, 1, 1, 2, 72));
    panel.add(delimiterLabel, grid2.at(2, 0, 1, 1, 12));
    panel.add(delimiter, grid2.at(2, 1, 1, 1, 72));
    panel.add(tab, grid2.at(2, 2, 1, 1, 9));

    grid2.setGaps(new Insets(0, 0, 0, 0));
    JPanel pp=new JPanel();
    pp.setLayout(new GridLayout(1,2));
    pp.add(firstRow);
    pp.add(quotationMarks);
    panel.add(pp, grid2.at(3, 0, 1, 3, 72));
    // The preferred size is derived from the encoding combo: its width four times plus the label
    // width, and its height nine times.
    panel.setPreferredSize(new Dimension(encodeLabel.getPreferredSize().width + encodeCB.getPreferredSize().width * 4,encodeCB.getPreferredSize().height * 9));
  }

  /**
   * Initialize the listener of the dialog window.
   */
  private void initListerner() {
    upLoad.addActionListener(upLoadListener);
    cancelBtn.addActionListener(cancelListener);
    fileButton.addActionListener(importListener);
    tab.addItemListener(tabListener);
  }

  ActionListener upLoadListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if (!checkUI()) {
        return;
      }

      update();
      // Passing the dialog as observer routes the import's progress levels back to notify.
      context.fireAssetEvent(new ImportCSVOverEvent(tableName, context.getID(), csvInfo), ImportCSVDialog.this);
    }
  };

  ActionListener cancelListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      dispose();
    }
  };

  ItemListener tabListener = new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
      // This toggles rather than reading the box, so the field stays enabled exactly when tab is
      // unchecked only while the two start in step.
      delimiter.setEnabled(!delimiter.isEnabled());
    }
  };

  ActionListener importListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // This is null when the chooser is cancelled or the file cannot be opened; the stream is
      // kept in the input field.
      input = getFileInputStream();
      BufferedReader in = null;

      try {
        if (input == null) {
          return;
        }

        if (!checkUI()) {
          input.close();
          return;
        }

        File file = null;
        FileOutputStream out = null;
        // The cache file is named from the context ID, with '/' turned into '_' and "_csv"
        // appended; for example "ws/sales" becomes "ws_sales_csv". Any existing copy is
        // overwritten.
        String directory = Tool.getCacheDirectory();
        String name = context.getID();
        name = name.replace('/', '_');
        name += "_csv";
        file = new File(directory, name);
        out = new FileOutputStream(file, false);
        byte buf[] = new byte[input.available()];
        input.read(buf);
        out.write(buf);
        out.close();
        input.close();
        in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

        String temp = "";
        Vector v = new Vector();

        while ((temp = in.readLine()) != null) {
          v.add(temp);
        }

        String[] array = new String[v.size()];
        v.toArray(array);
        // The cache copy is removed only when the JVM exits.
        file.deleteOnExit();
        in.close();

        csvInfo = CSVInfo.getCSVInfo(array);
        // A null from detection is replaced by a default CSVInfo, so populate's null branch is not
        // reached from here.
        csvInfo = (csvInfo == null) ? new CSVInfo() : csvInfo;
        populate(csvInfo);
      }
      catch(IOException ex) {
         // An I/O failure is only logged, and the controls keep their previous values.
         ReportLog.print(ex, ReportLog.DEBUG);
      }
    }
  };

  /**
   * update, get date through the components and actualize assembly.
   */
  private void update() {
    char delimiter = ',';

    // Tab takes precedence over the text field. Otherwise only the first character is used, so
    // ";;" gives ';'. checkUI guarantees the text is not empty when tab is unchecked.
    if (tab.isSelected()) {
      delimiter = '\t';
    }
    else {
      delimiter = this.delimiter.getText().charAt(0);
    }

    // The combo is editable, so the item may be typed text rather than one of the presets.
    csvInfo.setEncode(encodeCB.getSelectedItem().toString());
    csvInfo.setDelimiter(delimiter);
    csvInfo.setFirstRowAsHeader(firstRow.isSelected());
    csvInfo.setRemoveQuotationMark(quotationMarks.isSelected());
  }

  /**
   * checkUI, check the validity of components.
   */
  private boolean checkUI() {
    // Checks run in the order delimiter, encoding, file; the first failure shows its message and
    // stops.
    if ("".equals(delimiter.getText()) && !tab.isSelected()) {
      GuiTool.showMessageDialog(this, catalog.getString("Please set the delimiter"));
      return false;
    }

    // Appending "" turns the item into a String so that a typed blank is also rejected.
    if (encodeCB.getSelectedItem() == null || "".equals((encodeCB.getSelectedItem() + "").trim())) {
      GuiTool.showMessageDialog(this, catalog.getString("Please set the encode"));
      return false;
    }

    if ("".equals(fileName.getText().trim())) {
      GuiTool.showMessageDialog(this, catalog.getString("Please select a file"));
      return false;
    }

    return true;
  }

  /**
   * populate, get file informations and populate components.
   */
  private void populate(CSVInfo info) {
    if (info == null) {
      GuiTool.showMessageDialog(this, catalog.getString("Please check the csv file content"));
      return;
    }
    
    // A delimiter of 0 or a comma leaves the controls unchanged. A tab character ticks the tab box
    // and disables the field. Any other character, for example ';', unticks tab and puts ";" into
    // an enabled field.
    if (info.getDelimiter() == 0 || info.getDelimiter() == ',' || info.getDelimiter() == '\t') {
      if (info.getDelimiter() == '\t') {
        tab.setSelected(true);
        // Setting tab fires tabListener's toggle, so setting the field's state explicitly
        // afterwards pins it no matter what the toggle did.
        delimiter.setEnabled(false);
      }
    }
    else {
      tab.setSelected(false);
      delimiter.setText(info.getDelimiter() + "");
      // As with the tab case, this explicit call overrides whatever the toggle fired by
      // setSelected left behind.
      delimiter.setEnabled(true);
    }

    if (!info.isFirstRowAsHeader()) {
      firstRow.setSelected(false);
    }

    if (!info.isRemoveQuotationMark()) {
      quotationMarks.setSelected(false);
    }

    if (info.getEncode() != null) {
      String temp = info.getEncode();

      // A known encoding is selected in place. If the loop reaches the last item without a match,
      // the encoding is appended and selected; for example "ISO-8859-1" would become the fourth
      // entry.
      for (int i = 0; i < encodeCB.getItemCount(); i++) {
        if (temp.equals(encodeCB.getItemAt(i))) {
          encodeCB.setSelectedIndex(i);
          break;
        }

        if (i == encodeCB.getItemCount() - 1) {
          encodeCB.addItem(temp);
          encodeCB.setSelectedIndex(encodeCB.getItemCount() - 1);
          return;
        }
      }
    }
  }

  /**
   * get the CSV file input stream.
   */
  private InputStream getFileInputStream() {
    // The chooser starts in the working directory and accepts .csv and .txt files.
    JFileChooser fileDlg = new JFileChooser();
    ReportFileFilter filter= new ReportFileFilter("csv", "CSV File");
    filter.addExtension("txt");
    fileDlg.setFileFilter(filter);
    fileDlg.setCurrentDirectory(new File("."));

    if (fileDlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      try {
        if (fileDlg.getSelectedFile() != null && fileDlg.getSelectedFile().getName() != null) {
          // Only the file name is shown, not its path, and checkUI requires this field to be set.
          fileName.setText(fileDlg.getSelectedFile().getName());
        }

        // The stream is returned open; importListener is responsible for closing it.
        return new FileInputStream(fileDlg.getSelectedFile());
      }
      catch (FileNotFoundException fe) {
        GuiTool.showMessageDialog(this, catalog.getString("File not found"));
      }
      catch (Exception ex) {
        ReportLog.print(ex, ReportLog.ERROR);
      }
    }

    return null;
  }

  private Catalog catalog = Catalog.getCatalog();
  // ui
  private JButton upLoad = new JButton(catalog.getString("Upload"));
  private JButton cancelBtn = new JButton(catalog.getString("Cancel"));
  private JButton fileButton = new JButton(catalog.getString("Select File"));
  private JLabel fileLabel = new JLabel(catalog.getString("Selected File")+":");
  private JLabel encodeLabel = new JLabel(catalog.getString("Request Encode")+":");
  private JLabel delimiterLabel = new JLabel(catalog.getString("Delimiter")+":");
  /**
   * These presets are shared by every dialog and fill the editable encoding combo.
   */
  static String[] encodes = {"UTF-8","GBK","Unicode"};
  private JTextField delimiter = new JTextField(5);
  private JTextField fileName = new JTextField(15);
  private JComboBox encodeCB = new JComboBox<>(encodes);
  private JCheckBox tab = new JCheckBox(catalog.getString("Tab"));
  private JCheckBox firstRow = new JCheckBox(catalog.getString("First Row as Header"));
  private JCheckBox quotationMarks = new JCheckBox(catalog.getString("Remove Quotation Marks"));
  private InputStream input;
  private String tableName;
  private WSContext context;
  private CSVInfo csvInfo;
}
