/*
 * Swing panel for editing a report element's hyperlink. The user picks a report link, a web URL or
 * no link, and when the "Server" component is available also sets a target frame and a tool tip.
 * Report fields are mapped to parameter names through two list models that are changed together,
 * row by row. setHyperlink loads an existing Hyperlink into the controls, and getHyperlink builds
 * a new one from them. Edits re-run the private setEnabled, which recomputes which controls are
 * usable, and fire ActionEvents to listeners added with addActionListener.
 */
package fendato.report.design;

import fendato.report.Hyperlink;
import fendato.report.ParameterFormat;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.internal.binding.Field;
import fendato.sree.ViewsheetEntry;
import fendato.util.Catalog;
import fendato.util.GroupedThread;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.widget.Grid2Layout;
import fendato.widget.TreeComboBase;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class LinkPane extends JPanel {
   /**
    * Builds the panel with no report and with the link controls placed to the west of the
    * parameter area.
    */
   public LinkPane() {
      this(null);
   }

   /**
    * The flag chooses the layout as in the two-argument constructor; no report is attached.
    */
   public LinkPane(boolean flag) {
      this(null, flag);
   }

   public LinkPane(ReportSheet report) {
      this(report, false);
   }

   /**
    * When lower is true the link controls sit above the parameter area (NORTH), otherwise beside
    * it (WEST). Field initializers at the end of the class run before this body, so linkTF, the
    * list models, the check boxes and listener fields such as treeListener already exist here.
    * itemListener is the exception and stays null until it is assigned below.
    */
   public LinkPane(ReportSheet report, boolean lower) {
      this.report = report;
      setLayout(new BorderLayout(5, 5));
      Grid2Layout glayout = new Grid2Layout(new Insets(2, 2, 2, 2)); // main layout
      int row = 0; // current layout row

      JPanel linkPane = new JPanel(); // link panel
      linkPane.setLayout(glayout);
      urlB = new JRadioButton(catalog.getString("Web Link"));
      reportB = new JRadioButton(catalog.getString("Report Link"));
      noneB = new JRadioButton(catalog.getString("None"));
      // The group makes the three radio buttons mutually exclusive, so at most one link kind is
      // selected.
      ButtonGroup group = new ButtonGroup();
      group.add(reportB);
      group.add(urlB);
      group.add(noneB);
      JPanel radioP = new JPanel(); // radio button panel
      radioP.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 1));
      radioP.add(reportB);
      radioP.add(Box.createHorizontalStrut(10));
      radioP.add(urlB);
      radioP.add(Box.createHorizontalStrut(10));
      radioP.add(noneB);
      linkPane.add(radioP, glayout.at(row++, 1));
      linkPane.add(new JLabel(catalog.getString("Link") + ":"),
         glayout.at(row, 0, 1, 1, 4,
                    new Insets(0, 0, 0, 3)));

      linkPanel = new JPanel();
      // This check decides the whole layout. Later methods repeat it and use linkCB without a null
      // check when it is true, so the component must report the same answer each time.
      boolean serverAvail = Tool.isComponentAvailable("Server");

      if(serverAvail) {
         linkCB = new TreeComboBase();
         linkCB.setEditable(true);
         linkCB.setMultiSelect(false);
         linkCB.getTree().setCellRenderer(new RepositoryTreeRenderer());
         linkCB.getTree().addTreeSelectionListener(treeListener);

         // Cards are named "url" and "report", the same names displayPanel passes to show().
         cardLayout = new CardLayout();
         linkPanel.setLayout(cardLayout);

         // Fixes the combo width at 275 pixels and keeps its natural height.
         linkCB.setPreferredSize(new Dimension(275, linkCB.getPreferredSize().height));
         linkPanel.add(linkTF, "url");
         linkPanel.add(linkCB, "report");

         // Loads the report tree off the constructing thread. The daemon flag keeps the thread
         // from holding the JVM open, and refreshReportList synchronizes on lock.
         GroupedThread thread = new GroupedThread() {
            public void run() {
               refreshReportList();
            }
         };

         thread.setDaemon(true);
         thread.start();
         // itemListener is not attached yet, so selecting report here triggers nothing, and the
         // report card is shown directly.
         reportB.setSelected(true);
         cardLayout.show(linkPanel, "report");

         linkPane.add(linkPanel, glayout.at(row++, 1, 1, 2, 1));

         // target frame and tip
         targetFrameTF.getDocument().addDocumentListener(linkListener);
         // Toggling Self re-runs setEnabled, which enables the target frame field only while Self
         // is unchecked.
         selfCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
               setEnabled();
            }
         });

         linkPane.add(new JLabel(catalog.getString("Target Frame") + ":"),
            glayout.at(row, 0, 1, 1, 4,
                       new Insets(0, 0, 0, 3)));
         linkPane.add(targetFrameTF, glayout.at(row, 1, 1, 1, 1));
         linkPane.add(selfCB, glayout.at(row++, 2));

         linkPane.add(new JLabel(catalog.getString("Tool Tip") + ":"),
            glayout.at(row, 0, 1, 1, 4,
                       new Insets(0, 0, 0, 3)));
         linkPane.add(tipTF, glayout.at(row++, 1, 1, 2));
      }
      else {
         // Without the server only a web link can be typed. URL is preselected, and setEnabled
         // later keeps all three radio buttons disabled in this mode.
         urlB.setSelected(true);
         urlB.setEnabled(false);
         reportB.setEnabled(false);
         linkTF.setPreferredSize(new Dimension(275, linkTF.getPreferredSize().height));
         linkPane.add(linkTF, glayout.at(row++, 1, 1, 2, 1));
      }

      // Maps the selected radio button to a card. displayPanel detaches this listener while it
      // changes selections, so its own setSelected calls do not come back here.
      itemListener = new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            if(urlB.isSelected()) {
               displayPanel("url");
            }
            else if(reportB.isSelected()) {
               displayPanel("report");
            }
            else if(noneB.isSelected()) {
               displayPanel("none");
            }
         }
      };

      urlB.addItemListener(itemListener);
      reportB.addItemListener(itemListener);
      noneB.addItemListener(itemListener);

      // Both check boxes are added whether or not the server is available.
      linkPane.add(passCB, glayout.at(row++, 1));
      linkPane.add(nopromptCB, glayout.at(row++, 1));

      JPanel northP = new JPanel();
      northP.setLayout(new BorderLayout());
      northP.add(linkPane, BorderLayout.NORTH);

      if(lower) {
         add(northP, BorderLayout.NORTH);
      }
      else {
         add(northP, BorderLayout.WEST);
      }

      // parameters
      JPanel parameterPane = new JPanel();
      Grid2Layout glayout2 = new Grid2Layout(new Insets(2, 5, 2, 5));
      parameterPane.setLayout(glayout2);

      // The arrow icons are resources looked up relative to this class; a failure is logged at
      // error level.
      try {
         leftB = new JButton(new ImageIcon(getClass().getResource("images/leftarrow.gif")));
         rightB = new JButton(new ImageIcon(getClass().getResource("images/rightarrow.gif")));
         leftB.setToolTipText(catalog.getString("Add Parameter"));
         rightB.setToolTipText(catalog.getString("Delete Parameter"));
         leftB.setPreferredSize(new Dimension(24, 24));
         rightB.setPreferredSize(new Dimension(24, 24));
         leftB.setMinimumSize(new Dimension(24, 24));
         rightB.setMinimumSize(new Dimension(24, 24));
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
      }

      JScrollPane nameSCP = new JScrollPane(nameLT);
      JScrollPane fieldSCP = new JScrollPane(fieldLT);
      // Localizes qualified field names one part at a time. For "Orders.Total", idx is 6, so the
      // label is the catalog text of "Orders", a dot, then the catalog text of "Total". Because
      // idx must be above 0, a name starting with a dot is translated whole.
      fieldLT.setCellRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object value,
                                                       int index,
                                                       boolean isSelected,
                                                       boolean cellHasFocus)
         {
            JLabel label = (JLabel) super.getListCellRendererComponent(
               list, value, index, isSelected, cellHasFocus);

            if(value != null) {
               String name = value.toString();
               int idx = name.lastIndexOf(".");
               Catalog catalog = Catalog.getCatalog(null, Catalog.REPORT);
               String name2 = idx > 0 ?
                  catalog.getString(name.substring(0, idx)) + "." + catalog.getString(name.substring(idx + 1)) :
                  catalog.getString(name);
               label.setText(name2);
            }

            return label;
         }
      });

      nameSCP.setPreferredSize(new Dimension(150, 100));
      fieldSCP.setPreferredSize(new Dimension(150, 100));
      nameLT.setToolTipText(catalog.getString("Parameter Names"));
      fieldLT.setToolTipText(catalog.getString("Available Fields"));

      // Names sit in column 0, the add and remove arrows in column 1 and the fields in column 2.
      // The empty labels pad the arrow column above, between and below the buttons.
      parameterPane.setBorder(new TitledBorder(catalog.getString("Parameters") + ":"));
      parameterPane.add(new JLabel(catalog.getString("Name") + ":"),
         glayout2.at(1, 0).setWeightY(0));
      parameterPane.add(new JLabel(catalog.getString("Value") + ":"),
         glayout2.at(1, 2).setWeightY(0));
      parameterPane.add(nameSCP, glayout2.at(2, 0, 5, 1));
      parameterPane.add(fieldSCP, glayout2.at(2, 2, 5, 1));
      parameterPane.add(new JLabel(""), glayout2.at(2, 1).setWeightX(0));
      parameterPane.add(leftB,
         glayout2.at(3, 1, 1, 1, 2).
         setWeightX(0).setWeightY(0));
      parameterPane.add(new JLabel(""), glayout2.at(4, 1).setWeightX(0));
      parameterPane.add(rightB,
         glayout2.at(5, 1, 1, 1, 2).
         setWeightX(0).setWeightY(0));
      parameterPane.add(new JLabel(""), glayout2.at(6, 1).setWeightX(0));
      add(parameterPane, BorderLayout.CENTER);

      // leftB names the selected fields and rightB clears selected names. A double click on the
      // field list acts as leftB.
      leftB.addActionListener(leftListener);
      rightB.addActionListener(rightListener);
      nameLT.addListSelectionListener(listListener);
      fieldLT.addListSelectionListener(listListener);
      fieldLT.addMouseListener(left2Listener);
      // Edits to the link text re-run setEnabled, because a leading '#' disables the parameter
      // lists, and notify listeners.
      linkTF.getDocument().addDocumentListener(linkListener);

      // Sets the initial enabled state before the panel is shown.
      setEnabled();

      // Help IDs are assigned only when a context-help listener is registered.
      if (Designer.getCSHelpListener() != null) {
         if (serverAvail) {
            CSH.setHelpIDString(linkCB, "popup.hyperlink.type_report");
         }

         CSH.setHelpIDString(linkTF, "popup.hyperlink.link");
         CSH.setHelpIDString(urlB, "popup.hyperlink.type_url");
         CSH.setHelpIDString(reportB, "popup.hyperlink.type_report");
         CSH.setHelpIDString(noneB, "popup.hyperlink.type_none");
         CSH.setHelpIDString(targetFrameTF, "popup.hyperlink.targetframe");
         CSH.setHelpIDString(selfCB, "popup.hyperlink.selftarget");
         CSH.setHelpIDString(tipTF, "popup.hyperlink.tip");
         CSH.setHelpIDString(nameSCP, "popup.hyperlink.name");
         CSH.setHelpIDString(fieldSCP, "popup.hyperlink.value");
         CSH.setHelpIDString(passCB, "popup.hyperlink.sendparams");
         CSH.setHelpIDString(leftB, "popup.hyperlink.addparam");
         CSH.setHelpIDString(rightB, "popup.hyperlink.removeparam");
         CSH.setHelpIDString(nopromptCB, "popup.hyperlink.disableparams");
      }
   }

   /**
    * Replaces both list models so that each field gets one row with the NONE name; any earlier
    * names are dropped. setHyperlink matches parameters against these rows, so fields must be set
    * before a link is loaded.
    */
   public void setFields(String[] fields) {
      fieldMD.clear();
      nameMD.clear();

      for(int i = 0; i < fields.length; i++) {
         fieldMD.addElement(fields[i]);
         nameMD.addElement(NONE);
      }

      setEnabled();
   }

   /**
    * Same as the string version, using each Field's name as the list entry.
    */
   public void setFields(Field[] fields) {
      fieldMD.clear();
      nameMD.clear();

      for(int i = 0; i < fields.length; i++) {
         fieldMD.addElement(fields[i].getName());
         nameMD.addElement(NONE);
      }

      setEnabled();
   }

   /**
    * Offer the columns of a table (by their headers) as the fields to pass.
    */
   public void setFields(fendato.report.TableLens table) {
      setFields(fendato.report.internal.table.TableHyperlinkAttr.getAvailableParameters(
         table, -1, -1));
   }

   /**
    * Elements are added as they come, but getHyperlink casts each field entry to String, so the
    * enumeration must yield strings.
    */
   public void setFields(Enumeration e) {
      fieldMD.clear();
      nameMD.clear();

      while(e.hasMoreElements()) {
         fieldMD.addElement(e.nextElement());
         nameMD.addElement(NONE);
      }

      setEnabled();
   }

   /**
    * Loads link into the controls; a null link resets them through clear(). Each parameter is
    * attached to the first row whose field equals the parameter's field. A parameter whose field
    * is not in the list is not shown.
    */
   public void setHyperlink(Hyperlink link) {
      if(Tool.isComponentAvailable("Server")) {
         new GroupedThread() {
            public void run() {
               refreshReportList();
            }
         };
      }

      // do not clear combo box here
      linkTF.setText("");

      if(link == null) {
         clear();
         return;
      }

      if(Tool.isComponentAvailable("Server")) {
         // Types 0 and 8 are shown in the report tree. The model resolves a tree path from the URL
         // and type, and selecting that path fires treeListener, which copies a leaf's path into
         // the combo text. Any type other than 0, 1 and 8 leaves the radio choice unchanged.
         if(link.getLinkType() == 0 ||
            link.getLinkType() == 8)
         {
            String url = link.getLink();
            TreeModel model = linkCB.getTreeModel();

            if(model instanceof TreeModel2) {
               TreePath path =
                  ((TreeModel2) model).getTreePath(url, link.getLinkType());
               linkCB.getTree().addSelectionPath(path);
            }

            displayPanel("report");
         }
         else if(link.getLinkType() == 1) {
            linkTF.setText(link.getLink());
            displayPanel("url");
         }

         String frame = link.getTargetFrame();

         // A null, empty or "SELF" frame all mean the link opens in its own frame.
         if(frame == null || frame.equals("") || frame.equals("SELF")) {
            selfCB.setSelected(true);
         }
         else {
            selfCB.setSelected(false);
            targetFrameTF.setText(link.getTargetFrame());
         }

         if(link.getToolTip() != null) {
            tipTF.setText(link.getToolTip());
         }
         else {
            tipTF.setText("");
         }

         passCB.setSelected(link.isSendReportParameters());
         nopromptCB.setSelected(link.isDisablePrompting());

         // Keys may carry a "[n]" suffix, as made by getNextName for repeated names; "id[1]"
         // becomes "id". If the matching row already has a name, a new row with the same field is
         // inserted above it, so each name keeps its own row.
         for(Enumeration e = link.getParameterNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String field = link.getParameterField(key);
            int idx = key.lastIndexOf("[");
            String name = idx >= 0 ? key.substring(0, idx) : key;

            for(int i = 0; i < fieldMD.size(); i++) {
               if(fieldMD.get(i).equals(field)) {
                  if(nameMD.elementAt(i).equals(NONE)) {
                     nameMD.setElementAt(name, i);
                  }
                  else {
                     nameMD.insertElementAt(name, i);
                     fieldMD.insertElementAt(fieldMD.get(i), i);
                  }

                  break;
               }
            }
         }
      }
      else {
         // Without the server the link text goes straight into linkTF. Type 0 selects the report
         // button and every other type selects URL. Parameter keys are used as stored, with no
         // suffix removed.
         linkTF.setText(link.getLink());
         if(link.getLinkType() == 0) {
            reportB.setSelected(true);
         }
         else {
            urlB.setSelected(true);
         }

         passCB.setSelected(link.isSendReportParameters());
         nopromptCB.setSelected(link.isDisablePrompting());

         for(Enumeration e = link.getParameterNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            String field = link.getParameterField(name);

            for(int i = 0; i < fieldMD.size(); i++) {
               if(fieldMD.get(i).equals(field)) {
                  if(nameMD.elementAt(i).equals(NONE)) {
                     nameMD.setElementAt(name, i);
                  }
                  else {
                     nameMD.insertElementAt(name, i);
                     fieldMD.insertElementAt(fieldMD.get(i), i);
                  }

                  break;
               }
            }
         }
      }

      setEnabled();
   }

   /**
    * Builds a new Hyperlink on each call. It returns null when None is selected or when the
    * resolved link text is empty.
    */
   public Hyperlink getHyperlink() {
      if(noneB.isSelected()) {
         return null;
      }

      String link = null;
      String frame = null;
      String tip = "";

      // model is null when there is no combo or when its tree model is not a TreeModel2.
      TreeModel2 model = linkCB != null ? getTreeModel(linkCB.getTree()) : null;

      if(Tool.isComponentAvailable("Server")) {
         // linkType is the last card chosen through displayPanel. When it is "url" the text field
         // is read, otherwise the combo is read.
         if(linkType != null && linkType.equals("url")) {
            link = linkTF.getText();
         }
         else {
            // A selected viewsheet entry is linked by its identifier rather than by its tree path.
            Object obj = linkCB.getSelectedObject();
            String path = model != null ? model.getPath(obj) : null;
            link = path;

            if(obj instanceof ViewsheetEntry) {
               link = ((ViewsheetEntry) obj).getIdentifier();
            }

            // if edited link text, set link to typed text
            String edited = linkCB.getText();

            // If the user typed text that differs from the selected node's path, the typed text
            // wins. The selection is cleared so the combo shows only that text.
            if(!Tool.equals(path, edited) && edited != null) {
               link = edited;
               linkCB.clearSelection();
               linkCB.setText(link);
            }
         }

         // The "SELF" marker is the same value setHyperlink reads back as a self target.
         if(selfCB.isSelected()) {
            frame = "SELF";
         }
         else {
            frame = targetFrameTF.getText();
         }

         tip = tipTF.getText();

         // An empty tip is stored as null, so the link carries no tool tip.
         if(tip.length() == 0) {
            tip = null;
         }
      }
      else {
         link = linkTF.getText();
      }

      if(link == null || link.length() == 0) {
         return null;
      }

      // Formats the tip with an empty parameter map only to check it. A RuntimeException shows a
      // message, but the link is still built and returned.
      try {
         new ParameterFormat().formatObj(tip, new HashMap());
      }
      catch(RuntimeException exc) {
         GuiTool.showMessageDialog(this,
            catalog.getString("designer.autodrill.invalidTip",
            catalog.getString("this hyperlink")));
      }

      Hyperlink nlink = new Hyperlink();
      nlink.setLink(link);
      nlink.setTargetFrame(frame);
      nlink.setToolTip(tip);
      // A web link is type 0 or 1 from the button alone. For a report link the model decides from
      // the selected object, and a result of -1 or a missing model gives 0.
      int linkType = reportB.isSelected() ? 0 : 1;

      if(reportB.isSelected()) {
         linkType = model != null ?
            model.getLinkType(linkCB.getSelectedObject()) : 0;

         if(linkType == -1) {
            linkType = 0;
         }
      }

      nlink.setLinkType(linkType);

      nlink.setSendReportParameters(passCB.isSelected());
      nlink.setDisablePrompting(nopromptCB.isSelected());

      // Rows still holding NONE are skipped. Repeated names get suffixes: two rows named "id"
      // become "id" and "id[1]".
      for(int i = 0; i < nameMD.size(); i++) {
         String name = (String) nameMD.get(i);
         String field = (String) fieldMD.get(i);

         if(!name.equals(NONE)) {
            nlink.setParameterField(getNextName(nlink, name), field);
         }
      }

      return nlink;
   }

   public void setReport(ReportSheet report) {
      this.report = report;
   }

   /**
    * Re-runs the private setEnabled so child controls follow the panel's new state.
    */
   public void setEnabled(boolean val) {
      super.setEnabled(val);
      setEnabled();
   }

   /**
    * Reports false while None is selected. The private setEnabled uses this for the link and
    * parameter controls, but uses super.isEnabled for the radio buttons so the user can still
    * switch away from None.
    */
   public boolean isEnabled() {
      if(!super.isEnabled()) {
         return false;
      }

      return !noneB.isSelected();
   }

   /**
    * Shows None and resets frame, tip, Self and no-prompt. Names go back to NONE, but fields and
    * any duplicate rows stay, because compact is not called here. Send parameters is checked only
    * in the no-server mode, and the link text field is not cleared.
    */
   public void clear() {
      displayPanel("none");

      if(Tool.isComponentAvailable("Server")) {
         linkCB.clearSelection();
      }
      else {
         passCB.setSelected(true);
      }

      tipTF.setText("");
      targetFrameTF.setText("");
      selfCB.setSelected(true);
      nopromptCB.setSelected(false);

      for(int i = 0; i < nameMD.size(); i++) {
         nameMD.setElementAt(NONE, i);
      }
   }

   /**
    * Verify input value.
    */
   public boolean verify() {
      // Spaces are checked only when a named target frame is used. Every dialog answer returns
      // false; a Yes answer also removes the spaces from the field first.
      if(!selfCB.isSelected()) {
         String val = targetFrameTF.getText();
         String msg = catalog.getString("designer.common.design.linkTarget");

         if(val != null && val.indexOf(' ') >= 0) {
            switch(GuiTool.showConfirmDialog(this, msg)) {
            case JOptionPane.YES_OPTION:
               // Joining the space-separated tokens removes every space, so "main frame" becomes
               // "mainframe".
               StringTokenizer tokens = new StringTokenizer(val, " ");
               StringBuffer buff = new StringBuffer();

               while(tokens.hasMoreTokens()) {
                  buff.append(tokens.nextToken());
               }

               targetFrameTF.setText(buff.toString());
            default:
               return false;
            }
         }
      }

      // A self target, or a named frame with no spaces, passes.
      return true;
   }

   /**
    * Detaches itemListener while it changes radio selections, so setSelected does not call back
    * into this method. It records linkType for getHyperlink, switches cards when a card layout
    * exists, and treats an unknown value as "url". setEnabled runs before the listeners are
    * reattached.
    */
   private void displayPanel(String val) {
      urlB.removeItemListener(itemListener);
      reportB.removeItemListener(itemListener);
      noneB.removeItemListener(itemListener);

      if(val.equals("url")) {
         linkType = "url";

         if(!urlB.isSelected()) {
            urlB.setSelected(true);
         }

         if(cardLayout != null) {
            cardLayout.show(linkPanel, "url");
         }
      }
      else if(val.equals("report")) {
         linkType = "report";

         if(!reportB.isSelected()) {
            reportB.setSelected(true);
         }

         if(cardLayout != null) {
            cardLayout.show(linkPanel, "report");
         }
      }
      else if(val.equals("none")) {
         // None changes neither the card nor linkType, so getHyperlink still knows the last chosen
         // kind if the user switches back.
         if(!noneB.isSelected()) {
            noneB.setSelected(true);
         }
      }
      else {
         displayPanel("url");
      }

      setEnabled();
      urlB.addItemListener(itemListener);
      reportB.addItemListener(itemListener);
      noneB.addItemListener(itemListener);
   }

   /**
    * Runs on the background thread started by the constructor. Holding lock keeps two refreshes
    * from running together. The combo is emptied first and keeps no model when the runtime or its
    * link model is null.
    */
   private void refreshReportList() {
      synchronized(lock) {
         linkCB.removeAll();
         TreeModel model = null;

         designRuntime = DesignRuntime.getRuntime();

         if(designRuntime != null) {
            designRuntime.restartRegistry();
            model = designRuntime.getLinkModel(report);
         }

         if(model != null) {
            linkCB.setTreeModel(model);
         }
      }
   }

   /**
    * Listeners are kept in insertion order and all are called by fireEvent.
    */
   public void addActionListener(ActionListener l) {
      listeners.addElement(l);
   }

   public void removeActionListener(ActionListener l) {
      listeners.removeElement(l);
   }

   /**
    * A named target frame containing a single quote, a double quote or a backslash shows a
    * message, and no event is sent. The document listener calls this on every edit, so the message
    * reappears while such a character remains. The event's command string is the current link
    * text.
    */
   private void fireEvent() {
      String frame = targetFrameTF.getText();

      if(!selfCB.isSelected() && frame != null &&
         (frame.indexOf("'") != -1 || frame.indexOf("\\") != -1 ||
          frame.indexOf("\"") != -1))
      {
         GuiTool.showMessageDialog(this, catalog.getString("common.invalidCharacter"));
         return;
      }

      ActionEvent evt = new ActionEvent(this, 0,
         linkTF.getText());

      for(int i = 0; i < listeners.size(); i++) {
         ((ActionListener) listeners.elementAt(i)).actionPerformed(evt);
      }
   }

   /**
    * The radio buttons depend only on super.isEnabled and the server check. Every other control
    * uses isEnabled, so all of them go dark while None is selected. A link starting with '#', such
    * as "#top", disables both parameter lists. Add needs a selected field, and remove needs a
    * selected row whose name is not NONE.
    */
   private void setEnabled() {
      boolean serverAvail = Tool.isComponentAvailable("Server");
      reportB.setEnabled(super.isEnabled() && serverAvail);
      urlB.setEnabled(super.isEnabled() && serverAvail);
      noneB.setEnabled(super.isEnabled() && serverAvail);

      passCB.setEnabled(isEnabled());
      nopromptCB.setEnabled(isEnabled());

      if(linkCB != null) {
         linkCB.setEnabled(isEnabled());
      }

      linkTF.setEnabled(isEnabled());
      targetFrameTF.setEnabled(isEnabled() && !selfCB.isSelected());
      selfCB.setEnabled(isEnabled());
      tipTF.setEnabled(isEnabled());

      boolean idlink = linkTF.getText().startsWith("#");
      nameLT.setEnabled(isEnabled() && !idlink && nameMD.size() > 0);
      fieldLT.setEnabled(isEnabled() && !idlink && fieldMD.size() > 0);
      leftB.setEnabled(isEnabled() && fieldLT.isEnabled() && fieldLT.getSelectedIndex() >= 0);
      rightB.setEnabled(isEnabled() && nameLT.isEnabled() && nameLT.getSelectedIndex() >= 0 &&
         !NONE.equals(nameLT.getSelectedValue() + ""));
   }

   /**
    * Deletes unnamed rows whose field equals the field of an adjacent row, walking backward so
    * that removals never shift indices still to be visited. For rows (id,A), (NONE,A), (x,B), the
    * middle row goes. A removal needs an equal neighbor that remains, so a run of equal fields
    * never loses its last row.
    */
   private void compact() {
      for(int i = fieldMD.size() - 1; i >= 0; i--) {
         if(nameMD.elementAt(i).equals(NONE) && ((
            i < fieldMD.size() - 1 && fieldMD.elementAt(i).equals(fieldMD.elementAt(i + 1))) ||
            (i > 0 && fieldMD.elementAt(i).equals(fieldMD.elementAt(i - 1)))))
         {
            fieldMD.removeElementAt(i);
            nameMD.removeElementAt(i);
         }
      }
   }

   /**
    * Returns name if it is unused, otherwise the first free suffixed form: with "id" and "id[1]"
    * taken, the result is "id[2]".
    */
   private String getNextName(Hyperlink link, String name) {
      if(link.getParameterField(name) == null) {
         return name;
      }

      int i = 1;

      while(link.getParameterField(name + "[" + i + "]") != null) {
         i++;
      }

      return name + "[" + i + "]";
   }

   /**
    * Returns null unless the tree uses a TreeModel2, so callers must check before using the
    * model's lookups.
    */
   private TreeModel2 getTreeModel(JTree tree) {
      TreeModel model = tree.getModel();
      return model instanceof TreeModel2 ? (TreeModel2) model : null;
   }

   /**
    * Renderer shows labels, icons and tool tips for tree nodes.
    */
   private class RepositoryTreeRenderer extends DefaultTreeCellRenderer {
      /**
       * Starts from the default rendering and overrides icon, tool tip and text only where the
       * model supplies a non-null value for the node.
       */
      public Component getTreeCellRendererComponent(
              JTree tree, Object value, boolean sel, boolean expanded,
              boolean leaf, int row, boolean hasFocus) {
         JLabel label = (JLabel)
            super.getTreeCellRendererComponent(tree, value, sel, expanded,
               leaf, row, hasFocus);
         TreeModel2 model = getTreeModel(tree);

         if(value != null && model != null) {
            String iconPath = model.getIconPath(value);
            String description = model.getDescription(value);
            String newLabel = model.getLabel(value);

            if(iconPath != null) {
               label.setIcon(new ImageIcon(getClass().getResource(iconPath)));
            }

            if(description != null) {
               label.setToolTipText(description);
            }

            if(newLabel != null) {
               label.setText(newLabel);
            }
         }

         return label;
      }
   }

   /**
    * Removes itself while handling the change and re-adds itself at the end, so the setText and
    * popdown calls cannot re-enter this handler. Only a leaf with a non-null path fills the combo
    * text and closes the popup.
    */
   TreeSelectionListener treeListener = new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent evt) {
         JTree tree = linkCB.getTree();
         tree.removeTreeSelectionListener(this);
         TreePath path = evt.getPath();
         Object obj = path.getLastPathComponent();
         TreeModel2 model = getTreeModel(tree);

         if(model != null && model.isLeaf(obj)) {
            String npath = model.getPath(obj);

            if(npath != null) {
               linkCB.setText(npath);
               linkCB.popdown();
            }
         }

         tree.addTreeSelectionListener(this);
      }
   };

   /**
    * A double click adds a parameter like the left arrow; the event argument is null because
    * leftListener does not read it.
    */
   MouseListener left2Listener = new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
         if(evt.getClickCount() == 2) {
            leftListener.actionPerformed(null);
         }
      }
   };

   /**
    * Asks for one name per selected field, from the last selection to the first, so that rows
    * inserted at higher indices do not shift lower indices still waiting. Cancel stops the
    * remaining prompts. An empty answer re-asks for the same field, because i++ cancels the loop's
    * decrement. A named row gets a new row with the same field inserted above it, and compact then
    * merges leftover blank duplicates.
    */
   ActionListener leftListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         int[] selected = fieldLT.getSelectedIndices(); // field index
         String name = "";

         for(int i = selected.length - 1; i >= 0; i--) {
            name = GuiTool.showInputDialog(LinkPane.this,
               catalog.getString("Parameter Name") + ":");
            if(name == null) {
               break;
            }
            else if(name.length() == 0) {
               i++;
               continue;
            }

            if(nameMD.elementAt(selected[i]).equals(NONE)) {
               nameMD.setElementAt(name, selected[i]);
            }
            else {
               nameMD.insertElementAt(name, selected[i]);
               fieldMD.insertElementAt(fieldMD.elementAt(selected[i]),
                                       selected[i]);
            }
         }

         rightB.setEnabled(nameLT.isEnabled() && nameLT.getSelectedIndex() >= 0 &&
            !NONE.equals(nameLT.getSelectedValue() + ""));

         compact();
         fireEvent();
      }
   };

   /**
    * Clearing a name leaves an unnamed row; compact drops it when an adjacent row has the same
    * field.
    */
   ActionListener rightListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         int[] selected = nameLT.getSelectedIndices(); // name index

         for(int i = 0; i < selected.length; i++) {
            nameMD.setElementAt(NONE, selected[i]);
         }

         rightB.setEnabled(nameLT.isEnabled() && nameLT.getSelectedIndex() >= 0 &&
            !NONE.equals(nameLT.getSelectedValue() + "")); 

         compact();
         fireEvent();
      }
   };

   /**
    * Keeps both lists selecting the same row index. The inequality checks stop the two selection
    * updates from bouncing back and forth.
    */
   ListSelectionListener listListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent evt) {
         if(evt.getSource() == nameLT) {
            if(fieldLT.getSelectedIndex() !=
               nameLT.getSelectedIndex()) {
               fieldLT.setSelectedIndex(nameLT.getSelectedIndex());
            }
         }
         else if(evt.getSource() == fieldLT) {
            if(nameLT.getSelectedIndex() !=
               fieldLT.getSelectedIndex()) {
               nameLT.setSelectedIndex(fieldLT.getSelectedIndex());
            }
         }

         setEnabled();
      }
   };

   /**
    * Shared by linkTF and targetFrameTF. Insert, remove and attribute changes are all handled the
    * same way.
    */
   DocumentListener linkListener = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
         setEnabled();
         fireEvent();
      }

      public void removeUpdate(DocumentEvent e) {
         insertUpdate(e);
      }

      public void changedUpdate(DocumentEvent e) {
         insertUpdate(e);
      }
   };

   /**
    * A single space marks a row with no parameter name. Rows are compared to it with equals, and
    * it is never sent as a parameter.
    */
   static final String NONE = " ";
   ItemListener itemListener = null;

   private Catalog catalog = Catalog.getCatalog();
   private JPanel linkPanel = null;
   /**
    * linkCB stays null when the server component is unavailable, as does cardLayout; displayPanel
    * checks cardLayout before use.
    */
   private TreeComboBase linkCB = null;
   private CardLayout cardLayout = null;

   private JRadioButton urlB = null;
   private JRadioButton reportB = null;
   private JRadioButton noneB = null;

   private JTextField linkTF = new JTextField2(); // url
   private JTextField targetFrameTF = new JTextField2(18);
   private JTextField tipTF = new JTextField2(20); // tip

   /**
    * nameMD and fieldMD are the same size, and row i pairs a parameter name, or NONE, with a
    * field. Every insert or remove in one model must be made in the other at the same index.
    */
   private DefaultListModel nameMD = new DefaultListModel(); // name list data
   private DefaultListModel fieldMD = new DefaultListModel(); // field list data
   private JList nameLT = new JList(nameMD);
   private JList fieldLT = new JList(fieldMD);

   private JCheckBox passCB = new JCheckBox(catalog.getString("Send report parameters"));
   private JCheckBox nopromptCB = new JCheckBox(catalog.getString("Disable parameter prompt"));
   private JButton leftB, rightB;

   private JCheckBox selfCB = new JCheckBox(catalog.getString("Self"));
   private Vector listeners = new Vector();

   private DesignRuntime designRuntime;
   /**
    * Set to "url" or "report" by displayPanel and read by getHyperlink; it starts as "report".
    */
   private String linkType = "report";
   private ReportSheet report = null;
   /**
    * Zero-length array used only as the monitor for refreshReportList.
    */
   private byte[] lock = new byte[0];
}
