/*
 * Edits a report's document information, viewing options, default date, date-time and time formats
 * and, when the "Server" component is available, its list of viewer action classes, in a modal
 * tabbed dialog. showDialog builds the dialog, has populate copy the report's properties into the
 * controls, shows it and returns whether anything was edited. The edit listeners set the shared
 * changed flag; populate clears it after filling the controls, and Cancel clears it again. OK
 * calls update, which writes the controls back into the same ReportSheet as string properties, a
 * CSS location, a page limit and per-class date formats. populate must run before update, because
 * update writes through the report field that populate stores.
 */
package fendato.report.design;

import fendato.report.ReportSheet;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.Property2Panel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class shows the report property in a dialog.
 */
public class ReportProperty extends JDialog {
   /**
    * Show the report property dialog.
    */
   public static boolean showDialog(Frame parent, ReportSheet report) {
      // A new dialog is built for each call, so the viewer action list and the text fields start
      // empty and only hold what populate loads from this report.
      ReportProperty prop = new ReportProperty(parent);

      // populate runs before the dialog is shown so that the change flag it resets covers only
      // edits the user makes afterwards.
      prop.populate(report);
      Tool.show(prop);

      // The result is the changed flag: OK leaves it as the edits set it, Cancel forces it to
      // false, so false means the report was either untouched or the edits were discarded.
      return prop.changed;
   }

   /**
    * Lays out three tabs (Options, Document Info, Settings) plus an optional Viewer Actions tab,
    * wires every editable control to a listener that marks the dialog changed, and groups the
    * format radio buttons. Field initializers have already run when this body starts, so okB and
    * the other controls exist here.
    */
   private ReportProperty(Frame parent) {
      super(parent);

      getRootPane().setDefaultButton(okB);
      setTitle(catalog.getString("Report Properties"));

      // The dialog is set modal, so the user can only interact with it until OK or Cancel disposes
      // it.
      setModal(true);
      getContentPane().setLayout(new BorderLayout(5, 8));

      JPanel docPanel = new JPanel();
      // nrow is advanced only when a value component is added, so each label and its value share
      // one grid row. For example, Title and titleTF go in row 0, and Subject and subjectTF in row
      // 1.
      int nrow = 0;
      Grid2Layout layout = new Grid2Layout();
      docPanel.setLayout(layout);
      int anchor = 17;
      Insets minset = new Insets(2,2,2,2);

      docPanel.add(new JLabel(catalog.getString("Title") + ":"), layout.at(nrow, 0, 1, 1, anchor, minset));
      docPanel.add(titleTF, layout.at(nrow++, 1, 1, 1, anchor, minset));
      docPanel.add(new JLabel(catalog.getString("Subject") + ":"), layout.at(nrow, 0, 1, 1, anchor, minset));
      docPanel.add(subjectTF, layout.at(nrow++, 1, 1, 1, anchor, minset));
      docPanel.add(new JLabel(catalog.getString("Author") + ":"), layout.at(nrow, 0, 1, 1, anchor, minset));
      docPanel.add(authorTF, layout.at(nrow++, 1, 1, 1, anchor, minset));
      docPanel.add(new JLabel(catalog.getString("Keywords") + ":"), layout.at(nrow, 0, 1, 1, anchor, minset));
      docPanel.add(keywordsTF, layout.at(nrow++, 1, 1, 1, anchor, minset));
      docPanel.add(new JLabel(catalog.getString("Comments") + ":"), layout.at(nrow, 0, 1, 1, anchor, minset));
      // The comments area is added through its scroll pane, not the text area itself, so long text
      // scrolls inside the grid cell.
      docPanel.add(commentsSP, layout.at(nrow++, 1, 1, 1, anchor, minset));
      docPanel.add(new JLabel(catalog.getString("Created") + ":"), layout.at(nrow, 0, 1, 1, anchor, minset));
      docPanel.add(creationLB, layout.at(nrow++, 1, 1, 1, anchor, minset));
      docPanel.add(new JLabel(catalog.getString("Modified") + ":"), layout.at(nrow, 0, 1, 1, anchor, minset));
      docPanel.add(modifiedLB, layout.at(nrow++, 1, 1, 1, anchor, minset));
      docPanel.add(new JLabel(catalog.getString("Last Modified By") + ":"), layout.at(nrow, 0, 1, 1, anchor, minset));
      docPanel.add(lmodifiedLB, layout.at(nrow++, 1, 1, 1, anchor, minset));

      // Horizontal scrolling is turned off and line wrapping by word is turned on below, so long
      // comments wrap within the field width instead of widening the dialog.
      commentsSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      commentsSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      // The comments box is given the title field's preferred width, so it lines up with the
      // 35-column text fields above it while keeping its own height.
      commentsSP.setPreferredSize(new Dimension(titleTF.getPreferredSize().width,
                                                commentsSP.getPreferredSize().height));
      commentsTF.setWrapStyleWord(true);
      commentsTF.setLineWrap(true);

      // Placing the grid at the north of a BorderLayout keeps the rows at their preferred height
      // at the top of the tab instead of stretching them to fill the tab.
      JPanel docPanel2 = new JPanel();
      docPanel2.setLayout(new BorderLayout());
      docPanel2.add(docPanel, BorderLayout.NORTH);

      Property2Panel viewPanel = new Property2Panel();
      viewPanel.add(catalog.getString("Formatting"),
         new Object[][] {{catalog.getString("CSS Location") + ":", cssTF}});
      cssTF.setToolTipText(catalog.getString("designer.reportProp.cssAbsolutePath"));
      // The first entry of this group is itself a row array pairing the page-limit label with its
      // field; the remaining rows place the check boxes one or two per line.
      viewPanel.add(catalog.getString("Viewing Options"),
                    new Object[][] {new Object[][] {{catalog.getString("Max Number of Pages") + ": ", maxPages}},
                                    {saveParams, singlePage},
                                    {autoWidth},
                                    {sortOnHeader, displayWarning}});
      viewPanel.add(catalog.getString("Calc Table Expansion Options"),
         new Object[][] {{ calcAutoExpand }});
      // Each format group pairs an editable pattern combo with six radio buttons. Only the Custom
      // choice enables the combo, through the item listeners registered below.
      Property2Panel dateFormatPanel = new Property2Panel();
      dateFormatPanel.add(catalog.getString("Default Date Format"),
                          new Object[][] {{catalog.getString("Format") + ":", dateTF},
                                          {dateFullCB, dateLongCB, dateMediumCB, dateShortCB, dateCustomCB, dateNoneCB}});
      dateFormatPanel.add(catalog.getString("Default Date Time Format"),
                          new Object[][] {{catalog.getString("Format") + ":", dateTimeTF},
                                          {dateTimeFullCB, dateTimeLongCB, dateTimeMediumCB, dateTimeShortCB, dateTimeCustomCB, dateTimeNoneCB}});
      dateFormatPanel.add(catalog.getString("Default Time Format"),
                          new Object[][] {{catalog.getString("Format") + ":", timeTF},
                                          {timeFullCB, timeLongCB, timeMediumCB, timeShortCB, timeCustomCB, timeNoneCB}});
      dateFormatPanel.add(catalog.getString("Text Wrapping"),
                          new Object[][] {{horFlowCB}});

      folder.add(viewPanel, catalog.getString("Options"));
      folder.add(docPanel2, catalog.getString("Document Info"));
      folder.add(dateFormatPanel, catalog.getString("Settings"));

      // The Viewer Actions tab exists only when this check passes. populate and update repeat the
      // same check before touching viewerActionsPanel, which otherwise stays null.
      if (Tool.isComponentAvailable("Server")) {
         viewerActionsPanel = new ViewerActionsPanel();
         folder.add(viewerActionsPanel, catalog.getString("Viewer Actions"));
      }

      JPanel cmdPanel = new CommandPanel();
      cmdPanel.add(okB);
      cmdPanel.add(cancelB);

      getContentPane().add(folder, BorderLayout.CENTER);
      getContentPane().add(cmdPanel, BorderLayout.SOUTH);

      // The item listeners are attached before the button groups are built and the None buttons
      // preselected. That preselection therefore already fires them and disables the three pattern
      // combos until Custom is chosen.
      dateCustomCB.addItemListener(dateListener);
      dateFullCB.addItemListener(dateListener);
      dateLongCB.addItemListener(dateListener);
      dateMediumCB.addItemListener(dateListener);
      dateShortCB.addItemListener(dateListener);
      dateNoneCB.addItemListener(dateListener);
      dateTimeCustomCB.addItemListener(dateTimeListener);
      dateTimeFullCB.addItemListener(dateTimeListener);
      dateTimeLongCB.addItemListener(dateTimeListener);
      dateTimeMediumCB.addItemListener(dateTimeListener);
      dateTimeShortCB.addItemListener(dateTimeListener);
      dateTimeNoneCB.addItemListener(dateTimeListener);
      timeCustomCB.addItemListener(timeListener);
      timeFullCB.addItemListener(timeListener);
      timeLongCB.addItemListener(timeListener);
      timeMediumCB.addItemListener(timeListener);
      timeShortCB.addItemListener(timeListener);
      timeNoneCB.addItemListener(timeListener);
      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);
      horFlowCB.addActionListener(change2Listener);
      // Document listeners fire on every keystroke, so any typed change to these text fields marks
      // the dialog as changed.
      titleTF.getDocument().addDocumentListener(changeListener);
      subjectTF.getDocument().addDocumentListener(changeListener);
      authorTF.getDocument().addDocumentListener(changeListener);
      keywordsTF.getDocument().addDocumentListener(changeListener);
      commentsTF.getDocument().addDocumentListener(changeListener);
      cssTF.getDocument().addDocumentListener(changeListener);
      // Both the combo's editor and the combo itself report actions, so a pattern typed and
      // confirmed with Enter and a pattern picked from the list each mark the dialog changed.
      dateTF.getEditor().addActionListener(change2Listener);
      dateTF.addActionListener(change2Listener);
      dateTimeTF.getEditor().addActionListener(change2Listener);
      dateTimeTF.addActionListener(change2Listener);
      timeTF.getEditor().addActionListener(change2Listener);
      timeTF.addActionListener(change2Listener);
      sortOnHeader.addActionListener(change2Listener);
      singlePage.addActionListener(change2Listener);
      autoWidth.addActionListener(change2Listener);
      displayWarning.addActionListener(change2Listener);
      maxPages.getDocument().addDocumentListener(changeListener);
      saveParams.addActionListener(change2Listener);
      calcAutoExpand.addActionListener(change2Listener);

      // Context help is added only when the designer supplies a help listener. Without one, there
      // is no Help button and no help IDs are set.
      if(Designer.getCSHelpListener() != null) {
         JButton helpB = new JButton(catalog.getString("Help"));
         helpB.addActionListener(Designer.getCSHelpListener());

         ((CommandPanel) cmdPanel).setHelpButton(helpB);

         CSH.setHelpIDString(titleTF, "popup.report.title");
         CSH.setHelpIDString(subjectTF, "popup.report.subject");
         CSH.setHelpIDString(authorTF, "popup.report.author");
         CSH.setHelpIDString(keywordsTF, "popup.report.keywords");
         CSH.setHelpIDString(commentsTF, "popup.report.comments");
         CSH.setHelpIDString(creationLB, "popup.report.creation");
         CSH.setHelpIDString(modifiedLB, "popup.report.modified");
         CSH.setHelpIDString(lmodifiedLB, "popup.report.modifiedUser");
         CSH.setHelpIDString(dateTF, "popup.report.date");
         CSH.setHelpIDString(dateFullCB, "popup.report.datefull");
         CSH.setHelpIDString(dateLongCB, "popup.report.datelong");
         CSH.setHelpIDString(dateMediumCB, "popup.report.datemedium");
         CSH.setHelpIDString(dateShortCB, "popup.report.dateshort");
         CSH.setHelpIDString(dateCustomCB, "popup.report.datecustom");
         CSH.setHelpIDString(dateNoneCB, "popup.report.datenone");
         // The date-time and time controls reuse the date help IDs, so all three format groups
         // open the same help topics.
         CSH.setHelpIDString(dateTimeTF, "popup.report.date");
         CSH.setHelpIDString(dateTimeFullCB, "popup.report.datefull");
         CSH.setHelpIDString(dateTimeLongCB, "popup.report.datelong");
         CSH.setHelpIDString(dateTimeMediumCB, "popup.report.datemedium");
         CSH.setHelpIDString(dateTimeShortCB, "popup.report.dateshort");
         CSH.setHelpIDString(dateTimeCustomCB, "popup.report.datecustom");
         CSH.setHelpIDString(dateTimeNoneCB, "popup.report.datenone");
         CSH.setHelpIDString(timeTF, "popup.report.date");
         CSH.setHelpIDString(timeFullCB, "popup.report.datefull");
         CSH.setHelpIDString(timeLongCB, "popup.report.datelong");
         CSH.setHelpIDString(timeMediumCB, "popup.report.datemedium");
         CSH.setHelpIDString(timeShortCB, "popup.report.dateshort");
         CSH.setHelpIDString(timeCustomCB, "popup.report.datecustom");
         CSH.setHelpIDString(timeNoneCB, "popup.report.datenone");
         CSH.setHelpIDString(sortOnHeader, "popup.report.sortonheader");
         CSH.setHelpIDString(saveParams, "popup.report.saveparams");
         CSH.setHelpIDString(singlePage, "popup.report.singlepage");
         CSH.setHelpIDString(autoWidth, "popup.report.autoWidth");
         CSH.setHelpIDString(displayWarning, "popup.report.displaywarning");
         CSH.setHelpIDString(maxPages, "popup.report.maxpages");
         CSH.setHelpIDString(cssTF, "popup.report.css");
         CSH.setHelpIDString(horFlowCB, "popup.report.horflow");
         CSH.setHelpIDString(calcAutoExpand, "popup.report.calcexpand");
      }

      // Each ButtonGroup makes its six radio buttons mutually exclusive, so exactly one format
      // choice per group is selected and update's if-else chain always finds one.
      ButtonGroup dateGroup = new ButtonGroup();
      dateGroup.add(dateFullCB);
      dateGroup.add(dateLongCB);
      dateGroup.add(dateMediumCB);
      dateGroup.add(dateShortCB);
      dateGroup.add(dateCustomCB);
      dateGroup.add(dateNoneCB);
      dateNoneCB.setSelected(true);
      ButtonGroup dateTimeGroup = new ButtonGroup();
      dateTimeGroup.add(dateTimeFullCB);
      dateTimeGroup.add(dateTimeLongCB);
      dateTimeGroup.add(dateTimeMediumCB);
      dateTimeGroup.add(dateTimeShortCB);
      dateTimeGroup.add(dateTimeCustomCB);
      dateTimeGroup.add(dateTimeNoneCB);
      dateTimeNoneCB.setSelected(true);
      ButtonGroup timeGroup = new ButtonGroup();
      timeGroup.add(timeFullCB);
      timeGroup.add(timeLongCB);
      timeGroup.add(timeMediumCB);
      timeGroup.add(timeShortCB);
      timeGroup.add(timeCustomCB);
      timeGroup.add(timeNoneCB);
      timeNoneCB.setSelected(true);
   }

   /**
    * Copies the report's properties into the controls and remembers the report for update.
    * Properties that are absent leave the control at its initial state: empty text, unchecked box
    * or None format.
    */
   public void populate(ReportSheet report) {
      this.report = report;
      String str;

      if((str = report.getProperty("report.title")) != null)
         titleTF.setText(str);

      if((str = report.getProperty("report.subject")) != null)
         subjectTF.setText(str);

      if((str = report.getProperty("report.author")) != null)
         authorTF.setText(str);

      if((str = report.getProperty("report.keywords")) != null)
         keywordsTF.setText(str);

      if((str = report.getProperty("report.comments")) != null)
         commentsTF.setText(str);

      // The created, modified and modified-by values are shown in labels, not fields, and update
      // never writes them back.
      if((str = report.getProperty("report.created")) != null)
         creationLB.setText(str);

      if((str = report.getProperty("report.modified")) != null)
         modifiedLB.setText(str);

      if((str = report.getProperty("report.modifiedUser")) != null)
         lmodifiedLB.setText(str);

      // Only a value equal to "true" ignoring case checks these boxes. Any other present value
      // unchecks them, and an absent value leaves them unchecked.
      if((str = report.getProperty("sortOnHeader")) != null)
         sortOnHeader.setSelected(str.equalsIgnoreCase("true"));

      if((str = report.getProperty("singlePage")) != null)
         singlePage.setSelected(str.equalsIgnoreCase("true"));

      if((str = report.getProperty("autoWidth")) != null)
         autoWidth.setSelected(str.equalsIgnoreCase("true"));

      // The warning box defaults to checked. Only "false", in any case, unchecks it, so a missing
      // property gives a checked box.
      str = report.getProperty("display.warning");
      displayWarning.setSelected(!"false".equalsIgnoreCase(str));

      if((str = report.getProperty("saveParameters")) != null)
         saveParams.setSelected(str.equalsIgnoreCase("true"));

      // A limit of zero or below is shown as an empty field. update maps an empty field back to 0,
      // so for example a report with maxp -1 becomes 0 after OK.
      int maxp = report.getMaxPages();

      if(maxp > 0) {
         maxPages.setText(maxp + "");
      }
      else {
         maxPages.setText("");
      }

      // Unlike the boxes above, this comparison is case-sensitive. A missing value or "FALSE"
      // leaves the box checked; only the exact string "false" unchecks it.
      calcAutoExpand.setSelected(!"false".equals(
         report.getProperty("calcAutoExpand")));

      // When the report has no CSS location, the field keeps its empty initial text, which update
      // then turns back into a null location.
      if(report.getCSSLocation() != null) {
         cssTF.setText(report.getCSSLocation());
      }

      // The stored format is either empty, one of the four style names (matched exactly and
      // case-sensitively) or a pattern. For example, "yyyy-MM-dd" falls through to Custom, and
      // "full" in lower case is also treated as a custom pattern.
      String format = report.getProperty("date.format");

      if(format == null || format.equals("")) {
         dateNoneCB.setSelected(true);
      }
      else if(format.equals("FULL")) {
         dateFullCB.setSelected(true);
      }
      else if(format.equals("LONG")) {
         dateLongCB.setSelected(true);
      }
      else if(format.equals("MEDIUM")) {
         dateMediumCB.setSelected(true);
      }
      else if(format.equals("SHORT")) {
         dateShortCB.setSelected(true);
      }
      else {
         dateCustomCB.setSelected(true);
      }

      // Only a custom pattern is copied into the combo's editor; for the style names the combo
      // keeps its initial content.
      if(format != null && dateCustomCB.isSelected()) {
         dateTF.getEditor().setItem(format);
      }

      // The same five-way choice is repeated for the combined date-time format, stored under its
      // own property.
      format = report.getProperty("date.time.format");

      if(format == null || format.equals("")) {
         dateTimeNoneCB.setSelected(true);
      }
      else if(format.equals("FULL")) {
         dateTimeFullCB.setSelected(true);
      }
      else if(format.equals("LONG")) {
         dateTimeLongCB.setSelected(true);
      }
      else if(format.equals("MEDIUM")) {
         dateTimeMediumCB.setSelected(true);
      }
      else if(format.equals("SHORT")) {
         dateTimeShortCB.setSelected(true);
      }
      else {
         dateTimeCustomCB.setSelected(true);
      }

      if(format != null && dateTimeCustomCB.isSelected()) {
         dateTimeTF.getEditor().setItem(format);
      }

      // The same choice is repeated for the time-only format.
      format = report.getProperty("time.format");

      if(format == null || format.equals("")) {
         timeNoneCB.setSelected(true);
      }
      else if(format.equals("FULL")) {
         timeFullCB.setSelected(true);
      }
      else if(format.equals("LONG")) {
         timeLongCB.setSelected(true);
      }
      else if(format.equals("MEDIUM")) {
         timeMediumCB.setSelected(true);
      }
      else if(format.equals("SHORT")) {
         timeShortCB.setSelected(true);
      }
      else {
         timeCustomCB.setSelected(true);
      }

      if(format != null && timeCustomCB.isSelected()) {
         timeTF.getEditor().setItem(format);
      }

      horFlowCB.setSelected(report.isHorizontalWrap());
      setEnabled();
      // Setting text and selections above fires the document and item listeners, which set
      // changed. Resetting it here makes the flag reflect only the user's later edits.
      changed = false;

      // The viewer action list loads after the reset, but its list model additions do not touch
      // changed; only the panel's add and remove listeners do.
      if(Tool.isComponentAvailable("Server")) {
         viewerActionsPanel.populate(report);
      }
   }

   /**
    * Writes every control back into the report stored by populate, so populate must have run
    * first. Problems such as a non-numeric page limit or a rejected pattern show a message but do
    * not stop the remaining properties from being written.
    */
   public void update() {
      report.setProperty("report.title", titleTF.getText());
      report.setProperty("report.subject", subjectTF.getText());
      report.setProperty("report.author", authorTF.getText());
      report.setProperty("report.keywords", keywordsTF.getText());
      report.setProperty("report.comments", commentsTF.getText());
      // Booleans are stored as the strings "true" or "false", which populate reads back with
      // case-insensitive comparisons.
      report.setProperty("sortOnHeader", sortOnHeader.isSelected() + "");
      report.setProperty("singlePage", singlePage.isSelected() + "");
      report.setProperty("autoWidth", autoWidth.isSelected() + "");
      report.setProperty("display.warning", displayWarning.isSelected() + "");
      report.setProperty("saveParameters", saveParams.isSelected() + "");
      report.setProperty("calcAutoExpand", calcAutoExpand.isSelected() + "");

      // An empty CSS field clears the location to null rather than storing an empty path.
      if(!cssTF.getText().equals("")) {
         report.setCSSLocation(cssTF.getText());
      }
      else {
         report.setCSSLocation(null);
      }

      // A blank field stores 0. Text such as "abc" makes parseInt throw, so a message is shown and
      // the report's previous page limit is left unchanged.
      try {
         String maxp = maxPages.getText().trim();

         if(maxp.length() == 0) {
            report.setMaxPages(0);
         }
         else {
            report.setMaxPages(Integer.parseInt(maxp));
         }
      }
      catch(Exception exc) {
         GuiTool.showMessageDialog(this, catalog.getString("designer.common.invalidMaxPage", exc.toString()));
      }

      // format is what gets stored as the property, and dateFmt is the formatter registered for
      // the value class. Both stay null for None, for an empty custom pattern, or for a rejected
      // pattern.
      String format = null;
      DateFormat dateFmt = null;
      // A report without a locale of its own formats in the default locale.
      Locale locale = report.getLocale() == null ? Locale.getDefault() : report.getLocale();

      // The four style choices store their style name and build a locale-sized DateFormat for that
      // style; Custom stores the pattern text itself.
      if(dateFullCB.isSelected()) {
         dateFmt = DateFormat.getDateInstance(DateFormat.FULL, locale);
         format = "FULL";
      }
      else if(dateLongCB.isSelected()) {
         dateFmt = DateFormat.getDateInstance(DateFormat.LONG, locale);
         format = "LONG";
      }
      else if(dateMediumCB.isSelected()) {
         dateFmt = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
         format = "MEDIUM";
      }
      else if(dateShortCB.isSelected()) {
         dateFmt = DateFormat.getDateInstance(DateFormat.SHORT, locale);
         format = "SHORT";
      }
      else if(dateCustomCB.isSelected()) {
         // A custom pattern is built with the report's own locale, passed to the tool as it is,
         // without the default-locale fallback used for the style choices.
         try {
            String str = (String) dateTF.getEditor().getItem();
            
            if (str != null && !str.equals("")) {
               dateFmt = Tool.createDateFormat(str, report.getLocale());
               format = str;
            }
         }
         catch(IllegalArgumentException ex) {
            // When the pattern is rejected, format and dateFmt stay null, so the property is
            // cleared and the date class formatter is removed below.
            GuiTool.showMessageDialog(this, catalog.getString("designer.common.invalidFormatString", ex.toString()));
         }
      }

      // The date-only format is registered for java.sql.Date values. When no formatter was built,
      // the class's format is removed rather than left at its old value.
      report.setProperty("date.format", format);

      if(dateFmt != null) {
         report.addFormat(java.sql.Date.class, dateFmt);
      }
      else {
         report.removeFormat(java.sql.Date.class);
      }

      format = null;
      dateFmt = null;

      // The date-time styles apply the same style to both the date part and the time part; for
      // example, Medium yields a medium date followed by a medium time.
      if(dateTimeFullCB.isSelected()) {
         dateFmt = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
         format = "FULL";
      }
      else if(dateTimeLongCB.isSelected()) {
         dateFmt = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
         format = "LONG";
      }
      else if(dateTimeMediumCB.isSelected()) {
         dateFmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
         format = "MEDIUM";
      }
      else if(dateTimeShortCB.isSelected()) {
         dateFmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
         format = "SHORT";
      }
      else if(dateTimeCustomCB.isSelected()) {
         try {
            String str = (String) dateTimeTF.getEditor().getItem();

            if(str != null && !str.equals("")) {
               dateFmt = Tool.createDateFormat(str, report.getLocale());
               format = str;
            }
         }
         catch(IllegalArgumentException ex) {
            GuiTool.showMessageDialog(this, catalog.getString("designer.common.invalidFormatString", ex.toString()));
         }
      }

      report.setProperty("date.time.format", format);

      // One date-time formatter is registered for both java.util.Date and Timestamp, and both are
      // removed together when None is chosen.
      if(dateFmt != null) {
         report.addFormat(java.util.Date.class, dateFmt);
         report.addFormat(Timestamp.class, dateFmt);
      }
      else {
         report.removeFormat(java.util.Date.class);
         report.removeFormat(Timestamp.class);
      }

      format = null;
      dateFmt = null;

      // The time-only formats follow the same pattern as the date-only ones, keyed to
      // java.sql.Time.
      if(timeFullCB.isSelected()) {
         dateFmt = DateFormat.getTimeInstance(DateFormat.FULL, locale);
         format = "FULL";
      }
      else if(timeLongCB.isSelected()) {
         dateFmt = DateFormat.getTimeInstance(DateFormat.LONG, locale);
         format = "LONG";
      }
      else if(timeMediumCB.isSelected()) {
         dateFmt = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
         format = "MEDIUM";
      }
      else if(timeShortCB.isSelected()) {
         dateFmt = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
         format = "SHORT";
      }
      else if(timeCustomCB.isSelected()) {
         try {
            String str = (String) timeTF.getEditor().getItem();
            
            if (str != null && !str.equals("")) {
               dateFmt = Tool.createDateFormat(str, report.getLocale());
               format = str;
            }
         }
         catch(IllegalArgumentException ex) {
            GuiTool.showMessageDialog(this, catalog.getString("designer.common.invalidFormatString", ex.toString()));
         }
      }

      report.setProperty("time.format", format);

      if(dateFmt != null) {
         report.addFormat(java.sql.Time.class, dateFmt);
      }
      else {
         report.removeFormat(java.sql.Time.class);
      }

      report.setHorizontalWrap(horFlowCB.isSelected());

      // Same availability check as in the constructor, so the panel is only updated when it was
      // created.
      if(Tool.isComponentAvailable("Server")) {
         viewerActionsPanel.update();
      }
   }

   private void setEnabled() {
   }

   /**
    * Listener for ok button.
    */
   ActionListener okListener = new ActionListener() {
      // OK applies the edits before closing; the changed flag is left as the listeners set it, and
      // showDialog returns it.
      public void actionPerformed(ActionEvent e) {
         update();
         dispose();
      }
   };

   /**
    * Listener for cancel button.
    */
   ActionListener cancelListener = new ActionListener() {
      // Cancel discards the edits by skipping update, and clears the flag so that showDialog
      // reports no change.
      public void actionPerformed(ActionEvent e) {
         changed = false;
         dispose();
      }
   };

   /**
    * Listener for text change.
    */
   DocumentListener changeListener = new DocumentListener() {
      // All three document events mark the dialog changed, since text insertions, removals and
      // attribute changes are each treated as edits.
      public void insertUpdate(DocumentEvent e) {
         setEnabled();
         changed = true;
      }
      public void removeUpdate(DocumentEvent e) {
         setEnabled();
         changed = true;
      }
      public void changedUpdate(DocumentEvent e) {
         setEnabled();
         changed = true;
      }
   };

   /**
    * Set changed to true.
    */
   ActionListener change2Listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         setEnabled();
         changed = true;
      }
   };

   /**
    * Listener for date format choice.
    */
   ItemListener dateListener = new ItemListener() {
         // Both the deselect and the select event reach this listener when the choice switches. It
         // reads the Custom button's current state each time, so the combo ends up enabled only
         // while Custom is selected.
         public void itemStateChanged(ItemEvent e) {
            dateTF.setEnabled(dateCustomCB.isSelected());
            changed = true;
         }
   };

   /**
    * Listener for dateTime format choice.
    */
   ItemListener dateTimeListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         dateTimeTF.setEnabled(dateTimeCustomCB.isSelected());
         changed = true;
      }
   };

   /**
    * Listener for time format choice.
    */
   ItemListener timeListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            timeTF.setEnabled(timeCustomCB.isSelected());
            changed = true;
         }
   };

   final static long HOUR = 3600000L;
   final static long DAY = 86400000L;

   /**
    * Edits the report's viewer action class list, stored as one comma-separated property. The text
    * field and Add button append a class, and the Delete button removes the selected entry. It
    * uses the outer dialog's report and changed fields.
    */
   private class ViewerActionsPanel extends JPanel {
      public ViewerActionsPanel() {
         setLayout(new BorderLayout(2,2));

         // The list is built here over the shared model, so viewerActionsList stays null until
         // this constructor runs.
         viewerActionsList = new JList(viewerActionsMD);

         JScrollPane scroller = new JScrollPane(viewerActionsList);
         JPanel centerP = new JPanel();
         centerP.setLayout(new BorderLayout(2,2));
         centerP.add(classTF, BorderLayout.NORTH);
         centerP.add(scroller, BorderLayout.CENTER);
         add(centerP, BorderLayout.CENTER);
         JPanel cmdp = new CommandPanel(true);
         cmdp.add(addB);
         cmdp.add(removeB);
         add(cmdp, BorderLayout.EAST);

         setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
            catalog.getString("Viewer Actions")));

         // Pressing Enter in the class field and clicking Add both go through the same listener
         // and the same verify check.
         classTF.addActionListener(addListener);
         addB.addActionListener(addListener);
         removeB.addActionListener(removeListener);
         classTF.getDocument().addDocumentListener(classListener);
         viewerActionsList.addListSelectionListener(listListener);
         // The remove listener is also registered with the list through Common2D, and the initial
         // setEnabled disables both buttons while the field is empty and nothing is selected.
         Common2D.setDeleteListener(viewerActionsList, removeListener);
         setEnabled();
      }

      /**
       * Splits the stored property on commas and appends each non-blank piece to the model. For
       * example, "a.B,,c.D," yields two entries, "a.B" and "c.D". A null or blank property leaves
       * the list empty.
       */
      public void populate(ReportSheet report) {
         String actionClasses = report.getProperty("report.viewer.actions");

         if(actionClasses == null || actionClasses.trim().length() == 0) {
            return;
         }

         StringTokenizer cls = new StringTokenizer(actionClasses, ",");
         String actionClass;

         while(cls.hasMoreTokens()) {
            actionClass = cls.nextToken();

            if(actionClass != null && actionClass.trim().length() != 0) {
               viewerActionsMD.addElement(actionClass);
            }
         }
      }

      /**
       * Joins every list entry with a comma after each one. For example, entries "a.B" and "c.D"
       * are written as "a.B,c.D,", which populate reads back to the same two entries. An empty
       * list writes an empty string.
       */
      public void update() {
         Enumeration enm = viewerActionsMD.elements();
         StringBuffer sb = new StringBuffer();

         while(enm.hasMoreElements()) {
            sb.append(enm.nextElement().toString());
            sb.append(",");
         }

         report.setProperty("report.viewer.actions", sb.toString());
      }

      /**
       * Rejects blank input and any string already in the list. The duplicate test is an exact
       * equals match on the model entries, so differently spaced or cased names count as distinct.
       */
      private boolean verify(String cls) {
         if(cls == null || cls.trim().length() == 0) {
            return false;
         }

         //check if exist
         if(viewerActionsMD.contains(cls)) {
            return false;
         }

         return true;
      }

      /**
       * Add is enabled for any non-empty field text, even whitespace, which verify then rejects;
       * Remove is enabled only while a list row is selected.
       */
      private void setEnabled() {
         addB.setEnabled(classTF.getText().length() > 0);
         removeB.setEnabled(viewerActionsList.getSelectedIndex() >= 0);
      }

      ActionListener addListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            String cls = classTF.getText();

            // The text as typed, without trimming, is what is appended, and only an accepted entry
            // marks the outer dialog changed.
            if(verify(cls)) {
               viewerActionsMD.addElement(cls);
               changed = true;
            }
         }
      };

      ActionListener removeListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            int idx = viewerActionsList.getSelectedIndex();

            // An index of -1 means no selection, so the remove does nothing and changed is left
            // untouched.
            if(idx >= 0) {
               viewerActionsMD.remove(idx);
               changed = true;
            }
         }
      };

      /**
       * Typing in the class field only refreshes the button states; it does not mark the dialog
       * changed until an entry is actually added.
       */
      DocumentListener classListener = new DocumentListener() {
         public void insertUpdate(DocumentEvent e) {
            setEnabled();
         }
         public void removeUpdate(DocumentEvent e) {
            setEnabled();
         }
         public void changedUpdate(DocumentEvent e) {
            setEnabled();
         }
      };

      ListSelectionListener listListener = new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            setEnabled();
         }
      };

      JTextField2 classTF = new JTextField2();
      JButton addB = new JButton(catalog.getString("Add"));
      JButton removeB = new JButton(catalog.getString("Delete"));

      /**
       * The model is the single source of the class list: populate fills it, the listeners edit
       * it, and update serializes it.
       */
      DefaultListModel viewerActionsMD = new DefaultListModel();
      JList viewerActionsList = null;
   }

   /**
    * The catalog must be initialized before the fields below, which use it for their labels; field
    * initializers run in textual order.
    */
   private Catalog catalog = Catalog.getCatalog();
   JButton okB = new JButton(catalog.getString("OK"));
   JButton cancelB = new JButton(catalog.getString("Cancel"));
   JTextField titleTF = new JTextField2(35);
   JTextField subjectTF = new JTextField2(35);
   JTextField authorTF = new JTextField2(35);
   JTextField keywordsTF = new JTextField2(35);
   /**
    * The three format combos are editable pattern choosers; their editors hold the custom pattern
    * text that populate writes and update reads.
    */
   JComboBox dateTF = new FormatsPane.DateFormatCombo();
   JComboBox dateTimeTF = new FormatsPane.DateFormatCombo();
   JComboBox timeTF = new FormatsPane.DateFormatCombo();
   JTextArea commentsTF = new JTextArea(5, 35);
   JScrollPane commentsSP = new JScrollPane(commentsTF);
   /**
    * These labels start empty and stay empty when the report lacks the matching property.
    */
   JLabel creationLB = new JLabel("");
   JLabel modifiedLB = new JLabel("");
   JLabel lmodifiedLB = new JLabel("");
   private JRadioButton dateNoneCB =
      new JRadioButton(catalog.getString("None"));
   private JRadioButton dateFullCB =
      new JRadioButton(catalog.getString("Full"));
   private JRadioButton dateLongCB =
      new JRadioButton(catalog.getString("Long"));
   private JRadioButton dateMediumCB =
      new JRadioButton(catalog.getString("Medium"));
   private JRadioButton dateShortCB =
      new JRadioButton(catalog.getString("Short"));
   private JRadioButton dateCustomCB =
      new JRadioButton(catalog.getString("Custom"));
   private JRadioButton dateTimeNoneCB =
      new JRadioButton(catalog.getString("None"));
   private JRadioButton dateTimeFullCB =
      new JRadioButton(catalog.getString("Full"));
   private JRadioButton dateTimeLongCB =
      new JRadioButton(catalog.getString("Long"));
   private JRadioButton dateTimeMediumCB =
      new JRadioButton(catalog.getString("Medium"));
   private JRadioButton dateTimeShortCB =
      new JRadioButton(catalog.getString("Short"));
   private JRadioButton dateTimeCustomCB =
      new JRadioButton(catalog.getString("Custom"));
   private JRadioButton timeNoneCB =
      new JRadioButton(catalog.getString("None"));
   private JRadioButton timeFullCB =
      new JRadioButton(catalog.getString("Full"));
   private JRadioButton timeLongCB =
      new JRadioButton(catalog.getString("Long"));
   private JRadioButton timeMediumCB =
      new JRadioButton(catalog.getString("Medium"));
   private JRadioButton timeShortCB =
      new JRadioButton(catalog.getString("Short"));
   private JRadioButton timeCustomCB =
      new JRadioButton(catalog.getString("Custom"));
   private JCheckBox sortOnHeader =
      new JCheckBox(catalog.getString("Sort On Header"));
   private JCheckBox saveParams =
      new JCheckBox(catalog.getString("Save Parameter Values"));
   private JCheckBox singlePage =
      new JCheckBox(catalog.getString("View as Single Page"));
   private JCheckBox autoWidth =
         new JCheckBox(catalog.getString("Auto Page Width"));
   private JCheckBox displayWarning =
         new JCheckBox(catalog.getString("Display Warning Information"));
   /**
    * The page-limit field takes free text; update trims it and parses it as an integer, with blank
    * meaning 0.
    */
   private JTextField maxPages = new JTextField2(5);
   private JCheckBox calcAutoExpand = new JCheckBox(catalog.getString("designer.reportProp.calcExpand"));
   private JTextField cssTF = new JTextField2(25);
   private JCheckBox horFlowCB = new JCheckBox(catalog.getString("designer.reportProp.horizontallyWrappingImages"));
   private JTabbedPane folder = new JTabbedPane();
   /**
    * Set by populate, then read by update and by the viewer action panel's update.
    */
   ReportSheet report;
   /**
    * True once the user edits anything after populate; cleared by populate and Cancel, and
    * returned by showDialog.
    */
   boolean changed = false;
   /**
    * Created only when the "Server" component is available; otherwise null, and every use is
    * guarded by the same check.
    */
   ViewerActionsPanel viewerActionsPanel = null;
}
