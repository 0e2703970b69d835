/*
 * A modal preferences dialog that shows the designer's default settings in tabbed panels, lets the
 * user edit them, and writes them back to DesignEnv, with a few query options also written to
 * ReportEnv. The constructor lays out every panel, wires the controls together and calls
 * setProperties(false), which fills each control from DesignEnv or falls back to a built-in
 * default. The Reset button calls setProperties(true) to show only the built-in defaults, without
 * saving anything. OK runs populateProperties, which checks every margin, padding and
 * trailing-space field against ranges read from DesignEnv, then saves all settings and restarts
 * the design runtime. The dialog closes only when that save returns true, and five shared document
 * listeners warn as soon as a typed number leaves its range.
 */
package fendato.report.design;

import fendato.report.HeadingFormat;
import fendato.report.ReportEnv;
import fendato.report.StyleConstants;
import fendato.report.StyleFont;
import fendato.report.XSessionManager;
import fendato.report.internal.PaperSize;
import fendato.report.internal.Util;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Design property dialog.
 */
public class DefaultProperty extends JDialog {
   /**
    * Constructor.
    */
   public DefaultProperty(Frame frame) {
      // The second argument makes the dialog modal, so the owner frame stays blocked until OK,
      // Cancel or the window close disposes it.
      super(frame, true);

      setTitle(catalog.getString("Preferences"));
      // Closing the window disposes the dialog without calling populateProperties, so edits are
      // discarded just as with Cancel.
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      getContentPane().setLayout(new BorderLayout());
      // Tabs appear in the order they are added below: Attributes, Spacing, Tab Stops, Section,
      // Format, Misc and Components.
      getContentPane().add(folder, "Center");

      Property2Panel textpanel = new Property2Panel();

      textpanel.add(catalog.getString("Default Font"), new Object[][] {
         { font }
      });
      textpanel.add(catalog.getString("Text Box"), new Object[][] {
         { catalog.getString("Border") + ":", tbBorder,
           catalog.getString("Alignment H") + ":", tbHalign },
         { "", "",
           catalog.getString("Alignment V") + ":", tbValign }
      });
      textpanel.add(catalog.getString("Text"), new Object[][] {
                    { txtJustify, txtOrphan } });
      textpanel.add(catalog.getString("Separator"), new Object[][] {
         { catalog.getString("Style") + ":", sepStyle }
      });

      folder.add(textpanel, catalog.getString("Attributes"));

      Property2Panel otherpanel = new Property2Panel();

      otherpanel.add(catalog.getString("Margins and Padding"), new Object[][] {
        {catalog.getString("Chart and Image Margins") + ":"},
        { catalog.getString("Top") + ":", marginTop,
          catalog.getString("Left") + ":", marginLeft,
          catalog.getString("Bottom") + ":", marginBottom,
          catalog.getString("Right") + ":", marginRight},
        {catalog.getString("Table Cell Padding") + ":"},
        { catalog.getString("Top") + ":", tblTop,
          catalog.getString("Left") + ":", tblLeft,
          catalog.getString("Bottom") + ":", tblBottom,
          catalog.getString("Right") + ":", tblRight},
        {catalog.getString("Text Box Padding") + ":"},
        { catalog.getString("Top") + ":", tbTop,
          catalog.getString("Left") + ":", tbLeft,
          catalog.getString("Bottom") + ":", tbBottom,
          catalog.getString("Right") + ":", tbRight}
      });
      otherpanel.add(catalog.getString("Trailing Space"), new Object[][] {
        { catalog.getString("Table") + ":", tableAdv,
          catalog.getString("Separator") + ":", sepAdv,
          catalog.getString("Text") + ":", txtAdv }
      });

      folder.add(otherpanel, catalog.getString("Spacing"));
      folder.add(tabstops, catalog.getString("Tab Stops"));

      // add support for overriding default section properties
      folder.add(sectionpane, catalog.getString("Section"));

      // Each side has one listener shared by its chart/image margin, table cell padding and text
      // box padding fields. All three fields of a side are therefore checked against the same
      // padding.<side>.min/max range that populateProperties enforces on OK.
      marginTop.getDocument().addDocumentListener(topListener);
      tblTop.getDocument().addDocumentListener(topListener);
      tbTop.getDocument().addDocumentListener(topListener);

      marginLeft.getDocument().addDocumentListener(leftListener);
      tblLeft.getDocument().addDocumentListener(leftListener);
      tbLeft.getDocument().addDocumentListener(leftListener);

      marginRight.getDocument().addDocumentListener(rightListener);
      tblRight.getDocument().addDocumentListener(rightListener);
      tbRight.getDocument().addDocumentListener(rightListener);

      marginBottom.getDocument().addDocumentListener(bottomListener);
      tblBottom.getDocument().addDocumentListener(bottomListener);
      tbBottom.getDocument().addDocumentListener(bottomListener);
      
      // The three trailing-space fields share trailingListener and its preference.trail.min/max
      // range.
      tableAdv.getDocument().addDocumentListener(trailingListener);
      sepAdv.getDocument().addDocumentListener(trailingListener);
      txtAdv.getDocument().addDocumentListener(trailingListener);

      Property2Panel pagepanel = new Property2Panel();

      pagepanel.add(paperPane);
      pagepanel.add(catalog.getString("Orientation"), new Object[][] {
         { portrait, landscape }
      });
      pagepanel.add(formatPane);
      
      // Grouping the two radio buttons makes portrait and landscape exclusive. setProperties
      // selects exactly one of them on every path.
      ButtonGroup bg = new ButtonGroup();
      bg.add(portrait);
      bg.add(landscape);

      folder.add(pagepanel, catalog.getString("Format"));

      Property2Panel miscpanel = new Property2Panel();

      miscpanel.add(catalog.getString("Grid"), new Object[][] {
         {catalog.getString("Grid Size") + ":", gridSize}
      });
      miscpanel.add(catalog.getString("Unit of Measurement"), new Object[][] {
         { british, metric }
      });
      miscpanel.add(catalog.getString("Preview"),new Object[][] {
      	{previewSvr, varUniq},
        {previewSec, saveSecurity}
      });
      miscpanel.add(catalog.getString("Live Edit"),new Object[][] {
        {catalog.getString("Query Max Row") + ":", pquerymax,
         catalog.getString("Query Timeout") + ":", pqtimeout}
      });
      miscpanel.add(catalog.getString("External Script Editor"), new Object[][] {
         { editorTF, editorB }
      });
      // editorB is given the bin.dir directory property and linked to editorTF, the field whose
      // text populateProperties saves as script.ext.editor.
      editorB.setDirectoryProperty("bin.dir");
      editorB.setTextField(editorTF);

      // previewSec is enabled only while previewSvr is enabled and checked, and saveSecurity only
      // while previewSec is enabled and checked, so unchecking the server box disables both boxes
      // below it. The previewSec line must run first because the saveSecurity test reads
      // previewSec's new enabled state.
      previewSvr.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            previewSec.setEnabled(previewSvr.isEnabled() &&
               previewSvr.isSelected());
            saveSecurity.setEnabled(previewSec.isEnabled() &&
               previewSec.isSelected());
         }
      });

      // Only saveSecurity depends on previewSec. Its checked state survives being disabled and is
      // still read and saved by populateProperties.
      previewSec.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            saveSecurity.setEnabled(previewSec.isEnabled() &&
               previewSec.isSelected());
         }
      });

      // Selecting British here is only an initial state; setProperties(false) at the end of the
      // constructor picks the stored unit.
      unitgroup.add(british);
      unitgroup.add(metric);
      british.setSelected(true);

      folder.add(miscpanel, catalog.getString("Misc"));

      // add UI for editing custom components
      folder.add(componentPane, catalog.getString("Components"));

      // The cast to CommandPanel when the help button is set relies on cpanel being created as a
      // CommandPanel here.
      JPanel cpanel = new CommandPanel();

      JButton jbReset;
      cpanel.add(jbReset = new JButton(catalog.getString("Reset")));
      // Reset only refills the controls with built-in defaults. Nothing reaches DesignEnv until OK
      // succeeds, so Cancel after Reset keeps the stored settings.
      jbReset.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            setProperties(true);
         }
      });

      JButton jbOK;
      cpanel.add(jbOK = new JButton(catalog.getString("OK")));
      // The dialog stays open when populateProperties returns false. That happens after a failed
      // integer or range check, a null heading format, or an empty tab-stop list.
      jbOK.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            if(populateProperties()) {
               dispose();
            }
         }
      });

      // With OK as the default button, pressing Enter in a field runs the same validation and
      // save.
      getRootPane().setDefaultButton(jbOK);

      JButton jbCancel;
      cpanel.add(jbCancel = new JButton(catalog.getString("Cancel")));
      jbCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            dispose();
         }
      });
      // A Help button is added only when the designer provides a context-sensitive help listener;
      // the same test guards the help ID registration below.
      if(Designer.getCSHelpListener() != null) {
         JButton help = new JButton(Catalog.getCatalog().getString("Help"));
         help.addActionListener(Designer.getCSHelpListener());

         ((CommandPanel) cpanel).setHelpButton(help);
      }

      getContentPane().add(cpanel, "South");
      // This runs only after every control has been created and placed, because it writes values
      // into all of them, including the section and component panes.
      setProperties(false);

      // Each help ID ties a control to a help topic for the context help listener. editorTF is
      // registered twice with the same ID.
      if(Designer.getCSHelpListener() != null) {
         // Text Properties
         CSH.setHelpIDString(font, "popup.default.font");
         CSH.setHelpIDString(marginTop, "popup.default.topmargin");
         CSH.setHelpIDString(marginLeft, "popup.default.leftmargin");
         CSH.setHelpIDString(marginBottom, "popup.default.bottommargin");
         CSH.setHelpIDString(marginRight, "popup.default.rightmargin");
         CSH.setHelpIDString(sepStyle, "popup.default.sepstyle");
         CSH.setHelpIDString(sepAdv, "popup.default.sepadv");
         CSH.setHelpIDString(tblTop, "popup.default.tbltop");
         CSH.setHelpIDString(tblLeft, "popup.default.tblleft");
         CSH.setHelpIDString(tblBottom, "popup.default.tblbottom");
         CSH.setHelpIDString(tblRight, "popup.default.tblright");
         CSH.setHelpIDString(tableAdv, "popup.default.tableadv");
         CSH.setHelpIDString(tbBorder, "popup.default.tbborder");
         CSH.setHelpIDString(tbTop, "popup.default.tbtop");
         CSH.setHelpIDString(tbLeft, "popup.default.tbleft");
         CSH.setHelpIDString(tbBottom, "popup.default.tbbottom");
         CSH.setHelpIDString(tbRight, "popup.default.tbright");
         CSH.setHelpIDString(tbHalign, "popup.default.tbhalign");
         CSH.setHelpIDString(tbValign, "popup.default.tbvalign");
         CSH.setHelpIDString(txtJustify, "popup.default.txtjustify");
         CSH.setHelpIDString(txtAdv, "popup.default.txtadv");
         CSH.setHelpIDString(txtOrphan, "popup.default.txtorphan");
         CSH.setHelpIDString(previewSvr, "popup.default.previewsvr");
         CSH.setHelpIDString(previewSec, "popup.default.previewsec");
         CSH.setHelpIDString(saveSecurity, "popup.default.savesecurity");
         CSH.setHelpIDString(varUniq, "popup.default.varuniq");
         CSH.setHelpIDString(pquerymax, "popup.default.pquerymax");
         CSH.setHelpIDString(pqtimeout, "popup.default.pqtimeout");
         CSH.setHelpIDString(editorTF, "popup.default.editor");
         // Page Setup Options
         CSH.setHelpIDString(portrait, "popup.page.portrait");
         CSH.setHelpIDString(landscape, "popup.page.landscape");
         // Other
         CSH.setHelpIDString(gridSize, "popup.default.gridsize");
         CSH.setHelpIDString(british, "popup.default.british");
         CSH.setHelpIDString(metric, "popup.default.metric");
         CSH.setHelpIDString(editorTF, "popup.default.editor"); 
      }
}
   /**
    * Set the layout properties in the dialog.
    */
   private void setProperties(boolean reset) {
      // Every setting below follows one pattern: the stored DesignEnv value is shown when it
      // exists and reset is false, otherwise a built-in default is shown. With reset true, the
      // stored values are still read but ignored.
      Font font = DesignEnv.getFont("report.font");

      if(font != null && !reset) {
         this.font.setDisplayFont(font);
      }
      else {
         this.font.setDisplayFont(Util.DEFAULT_FONT);
      }

      // painter.margin holds the chart and image margins as Insets; when it is missing or reset is
      // set, all four sides show 1.
      Insets insets = DesignEnv.getInsets("painter.margin");

      if(insets != null && !reset) {
         this.marginTop.setValue(insets.top);
         this.marginLeft.setValue(insets.left);
         this.marginBottom.setValue(insets.bottom);
         this.marginRight.setValue(insets.right);
      }
      else {
         this.marginTop.setValue(1);
         this.marginLeft.setValue(1);
         this.marginBottom.setValue(1);
         this.marginRight.setValue(1);
      }

      // Stored line-style codes for the separator and, below, the text box border fall back to
      // StyleConstants.THIN_LINE.
      Integer i = DesignEnv.getInt("separator.style");

      if(i != null && !reset) {
         sepStyle.setSelectedLineStyle(i.intValue());
      }
      else {
         sepStyle.setSelectedLineStyle(StyleConstants.THIN_LINE);
      }

      // Trailing-space defaults are 4 for separators, 1 for tables and 3 for text.
      i = DesignEnv.getInt("separator.advance");

      if(i != null && !reset) {
         sepAdv.setValue(i.intValue());
      }
      else {
         sepAdv.setValue(4);
      }

      // Table padding falls back to 0 at top and bottom and 1 at left and right. Text box padding
      // below uses the same four defaults.
      insets = DesignEnv.getInsets("table.padding");

      if(insets != null && !reset) {
         this.tblTop.setValue(insets.top);
         this.tblLeft.setValue(insets.left);
         this.tblBottom.setValue(insets.bottom);
         this.tblRight.setValue(insets.right);
      }
      else {
         this.tblTop.setValue(0);
         this.tblLeft.setValue(1);
         this.tblBottom.setValue(0);
         this.tblRight.setValue(1);
      }

      i = DesignEnv.getInt("table.advance");

      if(i != null && !reset) {
         tableAdv.setValue(i.intValue());
      }
      else {
         tableAdv.setValue(1);
      }

      i = DesignEnv.getInt("textbox.border");

      if(i != null && !reset) {
         tbBorder.setSelectedLineStyle(i.intValue());
      }
      else {
         tbBorder.setSelectedLineStyle(StyleConstants.THIN_LINE);
      }

      insets = DesignEnv.getInsets("textbox.padding");

      if(insets != null && !reset) {
         this.tbTop.setValue(insets.top);
         this.tbLeft.setValue(insets.left);
         this.tbBottom.setValue(insets.bottom);
         this.tbRight.setValue(insets.right);
      }
      else {
         this.tbTop.setValue(0);
         this.tbLeft.setValue(1);
         this.tbBottom.setValue(0);
         this.tbRight.setValue(1);
      }

      // Alignment falls back to StyleConstants.H_LEFT horizontally and StyleConstants.V_TOP
      // vertically.
      i = DesignEnv.getInt("textbox.halign");

      if(i != null && !reset) {
         tbHalign.selectOption(i.intValue());
      }
      else {
         tbHalign.selectOption(StyleConstants.H_LEFT);
      }

      i = DesignEnv.getInt("textbox.valign");

      if(i != null && !reset) {
         tbValign.selectOption(i.intValue());
      }
      else {
         tbValign.selectOption(StyleConstants.V_TOP);
      }

      Boolean b = DesignEnv.getBoolean("text.justify");

      if(b != null && !reset) {
         txtJustify.setSelected(b.booleanValue());
      }
      else {
         txtJustify.setSelected(false);
      }

      i = DesignEnv.getInt("text.advance");

      if(i != null && !reset) {
         txtAdv.setValue(i.intValue());
      }
      else {
         txtAdv.setValue(3);
      }

      b = DesignEnv.getBoolean("text.orphan");

      if(b != null && !reset) {
         txtOrphan.setSelected(b.booleanValue());
      }
      else {
         txtOrphan.setSelected(false);
      }

      // The preview defaults are: server features on, security off, and saving user name and
      // password on.
      b = DesignEnv.getBoolean("preview.use.server");

      if(b != null && !reset) {
         previewSvr.setSelected(b.booleanValue());
      }
      else {
         previewSvr.setSelected(true);
      }
      
      b = DesignEnv.getBoolean("preview.use.security");

      if(b != null && !reset) {
         previewSec.setSelected(b.booleanValue());
      }
      else {
         previewSec.setSelected(false);
      }
      
      // Enabled states are recomputed here because setSelected does not fire the ActionListeners
      // added in the constructor.
      previewSec.setEnabled(previewSvr.isEnabled() &&
         previewSvr.isSelected());
   
      b = DesignEnv.getBoolean("preview.save.security");

      if(b != null && !reset) {
         saveSecurity.setSelected(b.booleanValue());
      }
      else {
         saveSecurity.setSelected(true);
      }
      
      // This must follow the previewSec update so it sees previewSec's current enabled state. With
      // the defaults, previewSec is enabled but unchecked, so saveSecurity ends up checked but
      // disabled.
      saveSecurity.setEnabled(previewSec.isEnabled() &&
         previewSec.isSelected());
      
      b = DesignEnv.getBoolean("query.variable.unique");
      
         if(b != null && !reset) {
            varUniq.setSelected(b.booleanValue());
         }
         else {
            varUniq.setSelected(true);
         }
         
      // The query preview limits are handled as text, with an empty field meaning no stored value.
      // populateProperties turns empty text back into null.
      String t = DesignEnv.getProperty("query.preview.maxrow");
      
      if(t != null && !reset) {
         pquerymax.setText(t);
      }
      else {
         pquerymax.setText("");
      }
      
      t = DesignEnv.getProperty("query.preview.timeout");
      
      if(t != null && !reset) {
         pqtimeout.setText(t);
      }
      else {
         pqtimeout.setText("");
      }

      // Grid size falls back to the text "8".
      t = DesignEnv.getProperty("grid.size");

      if(t != null && !reset) {
         gridSize.setText(t);
      }
      else {
         gridSize.setText("8");
      }

      t = DesignEnv.getProperty("measurement.unit");
      // defaultTabStops holds inch positions. It is replaced by a converted copy only when the
      // stored unit is exactly "Metric" and reset is false, so the shared array itself is never
      // changed here.
      double[] defTabs = defaultTabStops;

      if(t != null && !reset && t.equals("Metric")) {
         metric.setSelected(true);
         // set default tab stops to metric unit.
         defTabs = new double[defaultTabStops.length];
         for(int j = 0; j < defaultTabStops.length; j++) {
            // Each metric default is the inch value times 2: 0.5 becomes 1.0 and 9.0 becomes 18.0.
            defTabs[j] = defaultTabStops[j] * 2;
         }
      }
      else {
         british.setSelected(true);
      }

      // Stored tab stops are in inches. This branch relies on the unit buttons having been set
      // just above, because metric.isSelected() decides whether the stops are converted.
      double[] tabs = DesignEnv.getDoubles("tab.stops");

      if(tabs != null && !reset) {
         // convert to metric unit.
         if(metric.isSelected()) {
            double[] matTabs = new double[tabs.length];

            for(int j = 0; j < tabs.length; j++) {
               // This converts inches to centimetres: a stored stop at 1.5 shows as 3.81.
               matTabs[j] = tabs[j] * 2.54;
            }

            tabstops.setTabStops(matTabs);
         }
         else {
            tabstops.setTabStops(tabs);
         }
      }
      else {
         tabstops.setTabStops(defTabs);
      }

      // heading.format names a class, which is loaded through the system class loader and created
      // with its no-argument constructor. Any exception, or an object that is not a HeadingFormat,
      // is ignored, and formatPane then keeps its current contents instead of being reset.
      t = DesignEnv.getProperty("heading.format");

      if(t != null && !reset) {
         try {
            Object obj = ClassLoader.getSystemClassLoader().
               loadClass(t).newInstance();

            if(obj instanceof HeadingFormat) {
               formatPane.populate((HeadingFormat) obj);
            }
         }
         catch(Exception exc) {
            // ignore
         }
      }
      else {
         formatPane.reset();
      }

      // When no paper is stored or reset is set, the first entry of PaperSize.getList() is shown.
      t = DesignEnv.getProperty("paper.size");

      if(t != null && !reset) {
         paperPane.setPaper(t);
      }
      else {
         paperPane.setPaper(PaperSize.getList()[0]);
      }

      // Orientation text "0" selects landscape. Any other stored text, such as the "1" written by
      // populateProperties, selects portrait.
      t = DesignEnv.getProperty("paper.orientation");
      if(t != null && !reset) {
         if(t.equals("0")) {
            landscape.setSelected(true);
         }
         else {
            portrait.setSelected(true);
         }
      }
      else {
         portrait.setSelected(true);
      }

      t = DesignEnv.getProperty("script.ext.editor");

      if(t != null && !reset) {
         editorTF.setText(t);
      }
      else {
         editorTF.setText("");
      }

      // The section and component panes load their own settings. componentPane.populate is called
      // whether or not reset is true.
      sectionpane.setProperties(reset);
      componentPane.populate();
   }

   /**
    * Save the properties to the DesignEnv.
    * @return <tt>true</tt> if successful,
    *         <tt>false</tt> otherwise.
    */
   private boolean populateProperties() {
      // Each range comes from DesignEnv, with 0 and 450 as defaults. A stored limit that is not an
      // integer makes Integer.parseInt throw NumberFormatException out of this method.
      int paddingTopMin = Integer.parseInt(DesignEnv.getProperty("padding.top.min", "0"));
      int paddingTopMax = Integer.parseInt(DesignEnv.getProperty("padding.top.max", "450"));
      // The top values of the chart margin, the table padding and the text box padding are checked
      // in that order, and the first failure stops the whole save.
      NumField[] top = {this.marginTop, this.tblTop, this.tbTop};

      for(int h = 0; h < top.length; h++) {
         // If isIntValid(true) rejects a field, the method returns false at once, before anything
         // has been written to DesignEnv.
         if(!top[h].isIntValid(true)) {
             return false;
         }

         // With the default limits, a top value of 500 exceeds 450. Its text is then selected, the
         // field takes focus, and the message names the range 0 to 450.
         if(top[h].intValue() < paddingTopMin || top[h].intValue() > paddingTopMax) {
             top[h].selectAll();
             top[h].requestFocus();
             GuiTool.showMessageDialog(null, catalog.getString("designer.common.design.topNumBetween", new Integer(paddingTopMin), new Integer(paddingTopMax)));

             return false;
         }        
      }
      
      // The left, bottom and right sides repeat the top check, each with its own
      // padding.<side>.min and max properties.
      int paddingLeftMin = Integer.parseInt(DesignEnv.getProperty("padding.left.min", "0"));
      int paddingLeftMax = Integer.parseInt(DesignEnv.getProperty("padding.left.max", "450"));
      NumField[] left = {this.marginLeft, this.tblLeft, this.tbLeft};

      for(int h = 0; h < left.length; h++) {
          if(!left[h].isIntValid(true)) {
              return false;
          }

          if(left[h].intValue() < paddingLeftMin || left[h].intValue() > paddingLeftMax) {
              left[h].selectAll();
              left[h].requestFocus();
              GuiTool.showMessageDialog(null, catalog.getString("designer.common.design.leftNumBetween", new Integer(paddingLeftMin), new Integer(paddingLeftMax)));

              return false;
          }        
      }

      int paddingBottomMin = Integer.parseInt(DesignEnv.getProperty("padding.bottom.min", "0"));
      int paddingBottomMax = Integer.parseInt(DesignEnv.getProperty("padding.bottom.max", "450"));
      NumField[] bottom = {this.marginBottom, this.tblBottom, this.tbBottom};

      for(int h = 0; h < bottom.length; h++) {
         if(!bottom[h].isIntValid(true)) {
             return false;
         }

         if(bottom[h].intValue() < paddingBottomMin || bottom[h].intValue() > paddingBottomMax) {
             bottom[h].selectAll();
             bottom[h].requestFocus();
             GuiTool.showMessageDialog(null, catalog.getString("designer.common.design.bottomNumBetween", new Integer(paddingBottomMin), new Integer(paddingBottomMax)));

             return false;
         }        
      }

      int paddingRightMin = Integer.parseInt(DesignEnv.getProperty("padding.right.min", "0"));
      int paddingRightMax = Integer.parseInt(DesignEnv.getProperty("padding.right.max", "450"));
      NumField[] right = {this.marginRight, this.tblRight, this.tbRight};

      for(int h = 0; h < right.length; h++) {
         if(!right[h].isIntValid(true)) {
             return false;
         }

         if(right[h].intValue() < paddingRightMin || right[h].intValue() > paddingRightMax) {
             right[h].selectAll();
             right[h].requestFocus();
             GuiTool.showMessageDialog(null, catalog.getString("designer.common.design.rightNumBetween", new Integer(paddingRightMin), new Integer(paddingRightMax)));

             return false;
         }        
      }
      
      // Trailing space for table, separator and text uses preference.trail.min and max, which also
      // default to 0 and 450.
      int preference_trailMin = Integer.parseInt(DesignEnv.getProperty("preference.trail.min", "0"));
      int preference_trailMax = Integer.parseInt(DesignEnv.getProperty("preference.trail.max", "450"));
      NumField[] trail = {this.tableAdv, this.sepAdv, this.txtAdv};

      for(int h = 0; h < trail.length; h++) {
         if(!trail[h].isIntValid(true)) {
             return false;
         }

         if(trail[h].intValue() < preference_trailMin || trail[h].intValue() > preference_trailMax) {
             trail[h].selectAll();
             trail[h].requestFocus();
             GuiTool.showMessageDialog(null, catalog.getString("designer.common.design.trailingSpaceBetween", new Integer(preference_trailMin), new Integer(preference_trailMax)));

             return false;
         }        
      }

      // A null format from the heading pane ends the save before any property is written.
      HeadingFormat format = formatPane.getHeadingFormat();

      if(format == null) {
         return false;
      }

      // Every write below sits inside this non-empty branch. An empty tab-stop list therefore
      // saves nothing at all and sends the user to the Tab Stops tab instead.
      double[] tabs = tabstops.getTabStops();

      if(tabs.length > 0) {
         StringBuffer buf = new StringBuffer();

         for(int i = 0; i < tabs.length; i++) {
            // make sure the tab stops are stored in inch
            if(metric.isSelected()) {
               // Tab stops are always stored in inches; in metric mode a stop at 2.54 becomes 1.0.
               // The division writes into the array that getTabStops returned.
               tabs[i] = tabs[i] / 2.54;
            }

            if(i > 0) {
               buf.append(",");
            }

            // Stops are joined with commas using Java's double text form, so stops 0.5 and 1.0
            // give "0.5,1.0".
            buf.append(tabs[i] + "");
         }

         DesignEnv.setProperty("tab.stops", buf.toString());

         Font font = this.font.getDisplayFont();

         if(font != null) {
            DesignEnv.setProperty("report.font", StyleFont.toString(font));
         }

         // Margins and padding are saved as "top,left,bottom,right", and only when all four fields
         // contain text. Otherwise the previously stored value is left as it was.
         if(marginTop.getText().length() > 0 && marginLeft.getText().length() > 0 &&
            marginBottom.getText().length() > 0 && marginRight.getText().length() > 0)
         {
            DesignEnv.setProperty("painter.margin", marginTop.intValue() + "," +
               marginLeft.intValue() + "," + marginBottom.intValue() + "," +
               marginRight.intValue());
         }

         // Line styles are saved only when the selection is 0 or more, while the two alignment
         // options below are saved only when it is greater than 0.
         int s = 0;

         if((s = sepStyle.getSelectedLineStyle()) >= 0) {
            DesignEnv.setProperty("separator.style", Integer.toString(s));
         }

         if(sepAdv.getText().length() > 0) {
            DesignEnv.setProperty("separator.advance", sepAdv.getText());
         }

         if(tblTop.getText().length() > 0 && tblLeft.getText().length() > 0 &&
            tblBottom.getText().length() > 0 && tblRight.getText().length() > 0)
         {
            DesignEnv.setProperty("table.padding",
               tblTop.intValue() + "," + tblLeft.intValue() + "," +
               tblBottom.intValue() + "," + tblRight.intValue());
         }

         if(tableAdv.getText().length() > 0) {
            DesignEnv.setProperty("table.advance", tableAdv.getText());
         }

         if((s = tbBorder.getSelectedLineStyle()) >= 0) {
            DesignEnv.setProperty("textbox.border", Integer.toString(s));
         }

         if(tbTop.getText().length() > 0 && tbLeft.getText().length() > 0 &&
            tbBottom.getText().length() > 0 && tbRight.getText().length() > 0)
         {
            DesignEnv.setProperty("textbox.padding",
               tbTop.intValue() + "," + tbLeft.intValue() + "," +
               tbBottom.intValue() + "," + tbRight.intValue());
         }

         if((s = tbHalign.getSelectedOption()) > 0) {
            DesignEnv.setProperty("textbox.halign", Integer.toString(s));
         }

         if((s = tbValign.getSelectedOption()) > 0) {
            DesignEnv.setProperty("textbox.valign", Integer.toString(s));
         }

         // Check box states are stored as "true" or "false" by appending the boolean to an empty
         // string.
         DesignEnv.setProperty("text.justify", txtJustify.isSelected() + "");

         if(txtAdv.getText().length() > 0) {
            DesignEnv.setProperty("text.advance", txtAdv.getText());
         }

         DesignEnv.setProperty("text.orphan", txtOrphan.isSelected() + "");

         DesignEnv.setProperty("preview.use.server", previewSvr.isSelected() + "");
         DesignEnv.setProperty("preview.use.security", previewSec.isSelected() + "");
         
         // Unchecking the save option also passes null for preview.security.password.
         if(saveSecurity.isSelected()) {
            DesignEnv.setProperty("preview.save.security", "true");
         }
         else {
            DesignEnv.setProperty("preview.save.security", "false");
            DesignEnv.setProperty("preview.security.password", null);
         }
         
         // The unique-parameter option and both query preview limits go to DesignEnv and ReportEnv
         // alike. An empty limit field is written as null to both.
         DesignEnv.setProperty("query.variable.unique", varUniq.isSelected() + "");
         ReportEnv.setProperty("query.variable.unique", varUniq.isSelected() + "");
         
         String pquery = pquerymax.getText().equals("") ?
            null : pquerymax.getText();
         DesignEnv.setProperty("query.preview.maxrow", pquery);
         ReportEnv.setProperty("query.preview.maxrow", pquery);
         
         pquery = pqtimeout.getText().equals("") ?
            null : pqtimeout.getText();
         DesignEnv.setProperty("query.preview.timeout", pquery);
         ReportEnv.setProperty("query.preview.timeout", pquery);
         // XSessionManager.restart() is called only after the query settings have been written to
         // both environments.
         XSessionManager.restart();

         // The section pane writes its own properties as part of the same save.
         sectionpane.populateProperties();

         if(gridSize.getText().length() > 0) {
            DesignEnv.setProperty("grid.size", gridSize.getText());
         }

         // The unit is compared with the stored value before being overwritten, so the change
         // message appears only when it differs. When no unit is stored yet, the comparison with
         // null also shows the message.
         String unit = british.isSelected() ? "British" : "Metric";

         if(!unit.equals(DesignEnv.getProperty("measurement.unit"))) {
            GuiTool.showMessageDialog(null, catalog.getString("designer.common.design.measUnitChange"));
         }

         DesignEnv.setProperty("measurement.unit", unit);

         // Only the class name of the format is stored. setProperties recreates it by reflection,
         // so the class must be loadable by the system class loader and have an accessible
         // no-argument constructor.
         DesignEnv.setProperty("heading.format", format.getClass().getName());
         DesignEnv.setProperty("paper.size", paperPane.getPaper());
         DesignEnv.setProperty("paper.orientation",
         landscape.isSelected() ? "0" : "1");

         // An empty editor path is stored as null rather than as an empty string.
         if(editorTF.getText().length() > 0) {
            DesignEnv.setProperty("script.ext.editor", editorTF.getText());
         }
         else {
            DesignEnv.setProperty("script.ext.editor", null);
         }

         // componentPane.update runs after every DesignEnv write and before the design runtime
         // restart.
         componentPane.update();

         // restart the design runtime
         DesignRuntime.getRuntime().restart();

         return true;
      }
      else {
         // The Tab Stops tab is brought to the front so the user sees the empty list the message
         // refers to.
         folder.setSelectedComponent(tabstops);
         GuiTool.showMessageDialog(folder, catalog.getString("designer.defualtProp.ontTabAtLeast"));

         return false;
      }
   }
   
   /**
    * Checks a top field on each insertion by parsing the field's whole text. If the text is an
    * integer outside padding.top.min to padding.top.max, a message appears at once; typing 500
    * with the default limits warns only on the third digit, since 5 and 50 are in range. Text that
    * does not parse as an integer returns silently.
    */
   DocumentListener topListener = new DocumentListener(){
      public void insertUpdate(DocumentEvent evt) {
         Document doc = evt.getDocument();
         int textToInt = -1;

         try {
            textToInt = Integer.parseInt(doc.getText(0, doc.getLength()));
         }
         catch(Exception ex) {
            return;
         }

         // The limits are re-read from DesignEnv on every insertion rather than cached in the
         // listener.
         int paddingTopMin = Integer.parseInt(DesignEnv.getProperty("padding.top.min", "0"));
         int paddingTopMax = Integer.parseInt(DesignEnv.getProperty("padding.top.max", "450"));
         if(textToInt < paddingTopMin || textToInt > paddingTopMax) {
            GuiTool.showMessageDialog(null, catalog.getString("designer.common.design.topNumBetween", new Integer(paddingTopMin), new Integer(paddingTopMax)));
         }
      }

      // Deletions and attribute changes are not checked, so shortening a value gives no feedback.
      // populateProperties repeats the range check when OK is pressed.
      public void removeUpdate(DocumentEvent evt) {
      }

      public void changedUpdate(DocumentEvent evt) {
      }
   };

   /**
    * This is the same insertion check for the left fields, using padding.left.min and max.
    */
   DocumentListener leftListener = new DocumentListener(){
      public void insertUpdate(DocumentEvent evt) {
         Document doc = evt.getDocument();
         int textToInt = -1;

         try {
            textToInt = Integer.parseInt(doc.getText(0, doc.getLength()));
         }
         catch(Exception ex) {
            return;
         }

         int paddingLeftMin = Integer.parseInt(DesignEnv.getProperty("padding.left.min", "0"));
         int paddingLeftMax = Integer.parseInt(DesignEnv.getProperty("padding.left.max", "450"));
         if(textToInt < paddingLeftMin || textToInt > paddingLeftMax) {
            GuiTool.showMessageDialog(null, catalog.getString("designer.common.design.leftNumBetween", new Integer(paddingLeftMin), new Integer(paddingLeftMax)));
         }
      }

      public void removeUpdate(DocumentEvent evt) {
      }

      public void changedUpdate(DocumentEvent evt) {
      }
   };

   /**
    * This is the same insertion check for the right fields, using padding.right.min and max.
    */
   DocumentListener rightListener = new DocumentListener(){
      public void insertUpdate(DocumentEvent evt) {
         Document doc = evt.getDocument();
         int textToInt = -1;

         try {
            textToInt = Integer.parseInt(doc.getText(0, doc.getLength()));
         }
         catch(Exception ex) {
            return;
         }

         int paddingRightMin = Integer.parseInt(DesignEnv.getProperty("padding.right.min", "0"));
         int paddingRightMax = Integer.parseInt(DesignEnv.getProperty("padding.right.max", "450"));
         if(textToInt < paddingRightMin || textToInt > paddingRightMax) {
            GuiTool.showMessageDialog(null, catalog.getString("designer.common.design.rightNumBetween", new Integer(paddingRightMin), new Integer(paddingRightMax)));
         }
      }

      public void removeUpdate(DocumentEvent evt) {
      }

      public void changedUpdate(DocumentEvent evt) {
      }
   };

   /**
    * This is the same insertion check for the bottom fields, using padding.bottom.min and max.
    */
   DocumentListener bottomListener = new DocumentListener(){
      public void insertUpdate(DocumentEvent evt) {
         Document doc = evt.getDocument();
         int textToInt = -1;

         try {
            textToInt = Integer.parseInt(doc.getText(0, doc.getLength()));
         }
         catch(Exception ex) {
            return;
         }

         int paddingBottomMin = Integer.parseInt(DesignEnv.getProperty("padding.bottom.min", "0"));
         int paddingBottomMax = Integer.parseInt(DesignEnv.getProperty("padding.bottom.max", "450"));
         if(textToInt < paddingBottomMin || textToInt > paddingBottomMax) {
            GuiTool.showMessageDialog(null, catalog.getString("designer.common.design.bottomNumBetween", new Integer(paddingBottomMin), new Integer(paddingBottomMax)));
         }
      }

      public void removeUpdate(DocumentEvent evt) {
      }

      public void changedUpdate(DocumentEvent evt) {
      }
   };
   
   /**
    * This is the same insertion check for the table, separator and text trailing-space fields,
    * using preference.trail.min and max.
    */
   DocumentListener trailingListener = new DocumentListener(){
      public void insertUpdate(DocumentEvent evt) {
         Document doc = evt.getDocument();
         int textToInt = -1;

         try {
            textToInt = Integer.parseInt(doc.getText(0, doc.getLength()));
         }
         catch(Exception ex) {
            return;
         }

         int preferenceTrailMin = Integer.parseInt(DesignEnv.getProperty("preference.trail.min", "0"));
         int preferenceTrailMax = Integer.parseInt(DesignEnv.getProperty("preference.trail.max", "450"));
         if(textToInt < preferenceTrailMin || textToInt > preferenceTrailMax) {
            GuiTool.showMessageDialog(null, catalog.getString("designer.common.design.trailingSpaceBetween", new Integer(preferenceTrailMin), new Integer(preferenceTrailMax)));
         }
      }

      public void removeUpdate(DocumentEvent evt) {
      }

      public void changedUpdate(DocumentEvent evt) {
      }
   };

   /**
    * catalog must stay declared before the fields whose initializers call catalog.getString. Java
    * runs field initializers in textual order, so declaring it lower would leave it null when they
    * run.
    */
   private Catalog catalog = Catalog.getCatalog();
   private JTabbedPane folder = new JTabbedPane();
   private FontCanvas font = new FontCanvas();
   /**
    * All margin, padding and trailing-space fields are checked by the shared listeners and by
    * populateProperties.
    */
   private NumField marginTop = new NumField(3, true);
   private NumField marginLeft = new NumField(3, true);
   private NumField marginBottom = new NumField(3, true);
   private NumField marginRight = new NumField(3, true);
   private LineCombo sepStyle = new LineCombo(2);
   private NumField sepAdv = new NumField(3, true);
   private NumField tblTop = new NumField(3, true);
   private NumField tblLeft = new NumField(3, true);
   private NumField tblBottom = new NumField(3, true);
   private NumField tblRight = new NumField(3, true);
   private NumField tableAdv = new NumField(3, true);
   private LineCombo tbBorder = new LineCombo(2);
   private NumField tbTop = new NumField(3, true);
   private NumField tbLeft = new NumField(3, true);
   private NumField tbBottom = new NumField(3, true);
   private NumField tbRight = new NumField(3, true);
   private AlignCombo tbHalign = new AlignCombo(1);
   private AlignCombo tbValign = new AlignCombo(2);
   private JCheckBox txtJustify = new JCheckBox(catalog.getString("Justify"));
   private NumField txtAdv = new NumField(3, true);
   private JCheckBox txtOrphan = new JCheckBox(catalog.getString("Widow/Orphan Control"));
   private TabStopsPane tabstops = new TabStopsPane();
   /**
    * Default tab stops in inches, from 0.5 to 9.0 in steps of 0.5, giving 18 positions.
    */
   private double[] defaultTabStops = new double [] {0.5, 1.0, 1.5,2.0,2.5,3.0,3.5,4.0,4.5,5.0,5.5,6.0,6.5,7.0,7.5,8.0,8.5,9.0};
   private SectionOptionPanel sectionpane = new SectionOptionPanel();
   private JRadioButton british = new JRadioButton(catalog.getString("British"));
   private JRadioButton metric = new JRadioButton(catalog.getString("Metric"));
   /**
    * unitgroup makes British and Metric exclusive once the constructor adds both buttons to it.
    */
   private ButtonGroup unitgroup = new ButtonGroup();
   private JCheckBox previewSvr = new JCheckBox(catalog.getString("Preview server features"));
   private JCheckBox previewSec = new JCheckBox(catalog.getString("Enable security"));
   private JCheckBox saveSecurity = new JCheckBox(catalog.getString("Save user name/password"));
   private JCheckBox varUniq = new JCheckBox(catalog.getString("Parameter Name Unique"));
   /**
    * pquerymax and pqtimeout are read and written as plain text, with an empty field meaning
    * unset.
    */
   private NumField pquerymax = new NumField(5, true);
   private NumField pqtimeout = new NumField(4, true);
   private NumField gridSize = new NumField(3, true);
   private HeadingFormatPane formatPane = new HeadingFormatPane();
   private PaperPane paperPane = new PaperPane();
   private JRadioButton portrait = new JRadioButton(catalog.getString("Portrait"));
   private JRadioButton landscape = new JRadioButton(catalog.getString("Landscape"));
   private CustomComponentPane componentPane = new CustomComponentPane();
   /**
    * Holds the external script editor path; the constructor links editorB to this field.
    */
   private JTextField editorTF = new JTextField(25);	
   private BrowseButton editorB = new BrowseButton(catalog.getString("Browse"), 
      catalog.getString("Editor"), null);	
}
