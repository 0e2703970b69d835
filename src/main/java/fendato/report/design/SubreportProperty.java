/*
 * Edits a subreport element's template reference, its page-numbering option and its parameter
 * links in a two-tab property dialog. setElement copies the element's resource, bean flag and
 * shared-numbering flag into the controls. It then fills the link choices from the parent band and
 * builds one row per parameter of the subreport. Switching to the Links tab reloads the parameters
 * from the named template or bean. populateElement writes the fields back, then replaces all
 * parameter links with the current selections. The Edit button opens the named template or bean in
 * the designer and then runs the OK handling.
 */
package fendato.report.design;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SubreportElement;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.XSessionManager;
import fendato.report.internal.SubreportElementDef;
import fendato.report.io.Builder;
import fendato.uql.schema.UserVariable;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.Property2Panel;
import fendato.util.gui.ReportFileFilter;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * SubreportProperty, defines the property dialog for subreport element.
 */
class SubreportProperty extends PropertyDialog {
   
   /**
    * Browse button that, while the bean checkbox is ticked, picks a bean name from a list instead
    * of browsing for a file.
    */
   class BrowseButton2 extends BrowseButton {
      public BrowseButton2(String title, String message,
                           ReportFileFilter filter) {
         super(title, message, filter);
      }

      public void actionPerformed(ActionEvent evt) {
         if(frombeanCB.isSelected()) {
            String[] ret = BeanSelectionPane.show(Common2D.findFrame(SubreportProperty.this), 
                                                  resourceTF.getText(), true);

            // Only the first selected name is used; an empty selection leaves the text field as it
            // was.
            if(ret.length > 0) {
               resourceTF.setText(ret[0]);
            }
         }
         else {
            super.actionPerformed(evt);
         }
      }
   }

   /**
    * Links tab content: one row per subreport parameter, each with a combo box of this report's
    * fields that can feed it.
    */
   class ParameterPane extends JPanel {
      /**
       * Constructor.
       */
      public ParameterPane() {
         setLayout(new BorderLayout());
         setBorder(new TitledBorder(catalog.getString("Parameter Links")));

         JPanel printPane = new JPanel();

         printPane.setLayout(new BorderLayout());
         // Placing the grid at NORTH keeps the rows packed at the top of the scrolled area instead
         // of stretched to its height.
         printPane.add(pane, BorderLayout.NORTH);

         JScrollPane scrollPane = new JScrollPane(printPane,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

         pane.setLayout(layout);
         scrollPane.setPreferredSize(new Dimension(360, 250));
         add(scrollPane, BorderLayout.NORTH);
      }

      /**
       * Set the fields that are avaiable for linking.
       * @param sec the band from which the fields of element are got.
       */
      public void setFields(SectionBand sec) {
         // get available fields
         Enumeration fields = sec.getFields();
         // The list holds the band's fields plus the IDs of the band's unbound text and text box
         // elements, leaving out the subreport element itself.
         Vector v = new Vector();

         while(fields.hasMoreElements()) {
            v.addElement(fields.nextElement());
         }

         for(int i = 0; i < sec.getElementCount(); i++) {
            ReportElement elem = sec.getElement(i);

            if(elem == SubreportProperty.this.elem) {
               continue;
            }

            if(sec.getBinding(elem.getID()) == null &&
                (elem instanceof TextElement ||
                elem instanceof TextBoxElement))
            {
               v.addElement(elem.getID());
            }
         }

         // Sorting happens before the blank entry is added, so the blank always stays first;
         // fields "qty" and "name" plus text element "total" give " ", "name", "qty", "total".
         Collections.sort(v);
         v.insertElementAt(NONE, 0);
         // populateParameters builds its combo boxes from this list, so setFields must run before
         // the parameters are set, as setElement does.
         model = v;
      }

      /**
       * Get parameters of the specified report.
       */
      private String[] getParameters(ReportSheet report) throws IOException {
         // Parameter names come from the report's query parameters; a null result means none and
         // gives an empty array.
         XSessionManager session = XSessionManager.getSessionManager();
         UserVariable[] pnames = session.getQueryParameters(report,
            false);

         if(pnames == null) {
            return new String[0];
         }

         String[] params = new String[pnames.length];

         for(int i = 0; i < params.length; i++) {
            params[i] = pnames[i].getName();
         }

         return params;
      }

      private void populateParameters(SubreportElement selem,
                                      String[] nparams)
      {
         JLabel lb0 = new JLabel(catalog.getString("Parameters"));
         lb0.setFont(lblFont);
         // Row 0 holds the two column headings; parameter i goes in row i + 1.
         pane.add(lb0, layout.at(0, 0, 1, 1, 2, new Insets(1, 5, 6, 1)));

         JLabel l2 = new JLabel(catalog.getString("Available Fields"));
         l2.setFont(lblFont);
         pane.add(l2, layout.at(0, 1, 1, 1, 2, new Insets(1, 5, 6, 1)));

         if(nparams != null) {
            params = nparams;
            fieldCBs = new JComboBox[params.length];

            for(int i = 0; i < params.length; i++) {
               fieldCBs[i] = new JComboBox(model);
               pane.add(new JLabel(params[i]), layout.at(i + 1, 0, 1, 1,
                                                    2));
               pane.add(fieldCBs[i], layout.at(i + 1, 1, 1, 1,
                                          2));

               String link = selem.getParameterLink(params[i]);

               // With no stored link the blank first entry is chosen, which update later writes
               // back as null.
               if (link == null) {
                  fieldCBs[i].setSelectedIndex(0);
               } else {
                  fieldCBs[i].setSelectedItem(link);

                  // The identity test works because the blank entry is the NONE object itself,
                  // which stays selected when the link is not an exact entry. The loop then takes
                  // the first entry ending in "." plus the link, so link "price" selects
                  // "orders.price".
                  if (fieldCBs[i].getSelectedItem() == NONE) {
                     for (int j = 0; j < fieldCBs[i].getItemCount(); j++) {
                        if (fieldCBs[i].getItemAt(j).toString().endsWith("." + link))
                        {
                           fieldCBs[i].setSelectedIndex(j);
                           break;
                        }
                     }
                  }
               }
            }
         } else {
            // A null list clears params, so update writes no links.
            params = new String[0];
         }
      }

      /*
       * Set parameters of the subreport element.
       * @param selem the subreport element.
       * @param res the resource name/path to the subreport template.
       * @param report the subreport sheet.
       * @param def if true, reset the pane even when the parameters are unchanged.
       */
      private void setParameters(SubreportElement selem, String res,
         ReportSheet report, boolean def)
          throws IOException
      {
         // With def false and the same parameter names already shown, the rows and their current
         // selections are kept; otherwise the pane is rebuilt from the element's stored links.
         if(!def && Tool.equals(getParameters(report), params)) {
            return;
         }

         setParameters(selem, res, report);
      }

      /*
       * Set parameters of the subreport element.
       * @param selem the subreport element.
       * @param res the resource name/path to the subreport template.
       * @param report the subreport sheet.
       */
      private void setParameters(SubreportElement selem, String res,
         ReportSheet report)
          throws IOException
      {
         // The pane is cleared first, so each early return below leaves the tab with no rows.
         resetPane();

         // When resource is set and differs from res, no rows are built.
         if(resource != null && res != null && !resource.equals(res)) {
            return;
         }

         // A missing subreport, such as an unknown bean, leaves the tab empty.
         if(report == null) {
            return;
         }

         String[] nparams = getParameters(report);

         populateParameters(selem, nparams);
      }

      /**
       * Reset the parameter pane.
       */
      private void resetPane() {
         // Emptying params together with the components keeps update from reading combo boxes that
         // are no longer shown.
         params = new String[0];

         while(pane.getComponentCount() > 0) {
            pane.remove(0);
         }
      }

      /**
       * Set the editable properties back to the element.
       */
      public void update(SubreportElement selem) {
         // All links are removed first, so links for parameters no longer listed are dropped; a
         // blank choice is stored as null.
         selem.removeAllParameterLinks();

         // params and fieldCBs are parallel: entry i of one belongs to entry i of the other.
         for(int i = 0; i < params.length; i++) {
            String link = (String) fieldCBs[i].getSelectedItem();
            selem.setParameterLink(params[i], NONE.equals(link) ?
                                   null : link);
         }
      }

      JPanel pane = new JPanel();
      Grid2Layout layout = new Grid2Layout(new Insets(1, 5, 1, 5));
      /**
       * Names of the parameters shown, in row order; fieldCBs holds the matching combo boxes.
       */
      String[] params = new String[0];
      JComboBox[] fieldCBs = new JComboBox[0];
      /**
       * Choice list from setFields, with NONE at index 0.
       */
      Vector model;
   }

   /**
    * Constructor.
    */
   public SubreportProperty(DesignView view) {
      super(view);
      catalog = Catalog.getCatalog();
      // Bean mode starts off and shared page numbering starts on until setElement copies the
      // element's own values.
      frombeanCB = new JCheckBox(catalog.getString("Select report from bean list"), false);
      browseB = new BrowseButton2(catalog.getString("Browse"),
         catalog.getString("designer.subreportProp.browseCreateNew"),
         new ReportFileFilter("srt",
            catalog.getString("Style Report File")));
      sharedPnCB = new JCheckBox(catalog.getString("Share Page Numbering"), true);
      editB = new JButton(catalog.getString("Edit"));
      not_found_msg = catalog.getString("designer.subreport.notFoundMsg0") +
         catalog.getString("designer.subreport.notFoundMsg1") +
         catalog.getString("designer.subreport.notFoundMsg2") +
         catalog.getString("designer.subreport.notFoundMsg3") +
         catalog.getString("designer.subreport.notFoundMsg4");
      this.catalog = Catalog.getCatalog();
      setTitle(this.catalog.getString("Subreport Properties"));

      JComponent p1 = new TemplatePane();

      // Tab order matters: index 1 is the Links tab that folderListener refreshes when it is
      // selected.
      folder.addTab(this.catalog.getString("Subreport"), null, p1,
          this.catalog.getString("Subreport"));
      folder.addTab(this.catalog.getString("Links"), null,
          paramPane, this.catalog.getString("Links"));
      folder.addChangeListener(folderListener);
      frombeanCB.addActionListener(frombeanListener);
      // The browse button writes its choice into resourceTF.
      browseB.setDirectoryProperty("resource.dir");
      browseB.setTextField(resourceTF);
      browseB.setBrowseResource(true);
      editB.addActionListener(editListener);
      // Every edit of the resource text re-evaluates whether Edit is enabled; setEnable runs once
      // here for the initial empty text.
      resourceTF.getDocument().addDocumentListener(resourceListener);
      setEnable();

      // The help ID is registered only when the designer has a context help listener.
      if(Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(resourceTF, "popup.subreport.resource");
      }
   }

   /**
    * Set the element whose properties are to be modified.
    * @param elem the specified element.
    */
   public void setElement(ReportElement elem) {
      // The cast means only SubreportElementDef instances can be edited here; other element types
      // raise ClassCastException.
      this.elem = (SubreportElementDef) elem;
      super.setElement(this.elem);

      if(this.elem.getResource() != null) {
         resourceTF.setText(this.elem.getResource());
      }
      else {
         // A null resource shows as empty text, which also disables Edit through the document
         // listener.
         resourceTF.setText("");
      }

      frombeanCB.setSelected(this.elem.isFromBean());
      sharedPnCB.setSelected(this.elem.isSharedPageNumber());

      SectionBand sec = (SectionBand) this.elem.getParent();
      String res = this.elem.getResource();
      ReportSheet report = this.elem.getSubreport();

      // Fields must be loaded before the parameters, since the parameter rows use that list.
      paramPane.setFields(sec);

      // Errors while loading the parameters are logged and shown as a warning, and the dialog
      // stays open.
      try {
         paramPane.setParameters(this.elem, res, report);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
         GuiTool.showMessageDialog(this, ex.toString(),
            catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
      }
   }

   /**
    * Set the editable properties back to the element.
    */
   public boolean populateElement() {
      // If the base class rejects the input, nothing is written and false is returned.
      if(!super.populateElement()) {
         return false;
      }

      try {
         String resource = resourceTF.getText();
         // Empty text clears the resource; a failure here is logged and shown, yet the remaining
         // properties are still written and true is returned.
         elem.setResource((resource.length() == 0) ? null : resource,
                          frombeanCB.isSelected());
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
         GuiTool.showMessageDialog(this, ex.toString(),
             catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
      }

      elem.setSharedPageNumber(sharedPnCB.isSelected());
      paramPane.update(elem);
      return true;
   }

   private void setEnable() {
      // Edit is enabled only when the resource text has non-blank content.
      editB.setEnabled(resourceTF.getText().trim().length() != 0);
   }

   ChangeListener folderListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
         // when link tab is clicked, ensure parameters are up-to-date
         if(folder.getSelectedIndex() == 1) {
            if(frombeanCB.isSelected()) {
               readBean();
            }
            else {
               readTemplate();
            }
         }
      }

      private void readTemplate() {
         // read in template to get parameters
         String res = resourceTF.getText();

         // Nothing is reloaded for empty text or when the text matches resource.
         if(res.length() > 0 &&
            (resource == null || !resource.equals(res)))
         {
            try {
               // The name is first looked up as a class-path resource, then as a file path; if
               // neither exists a not-found warning is shown.
               InputStream fin = getClass().getResourceAsStream(res);

               if(fin == null) {
                  File file = new File(res);

                  if(file.exists()) {
                     fin = new FileInputStream(file);
                  }
               }

               if(fin != null) {
                  try {
                     // The template is parsed with "." as the base directory, and def false keeps
                     // the current link selections when the parameter names are unchanged.
                     Builder builder = Builder.getBuilder(Builder.TEMPLATE, fin);
                     ReportSheet report = builder.read(".");

                     paramPane.setParameters(elem, res, report, false);
                  }
                  finally {
                     // The stream is closed even when parsing fails; the failure then reaches the
                     // catch below and is shown as a warning.
                     fin.close();
                  }
               }
               else {
                  GuiTool.showMessageDialog(SubreportProperty.this, not_found_msg,
                      catalog.getString("Warning"),
                      JOptionPane.WARNING_MESSAGE);
               }
            }
            catch(Exception ex) {
               GuiTool.showMessageDialog(SubreportProperty.this, ex.toString(),
                   catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
            }
         }
      }

      private void readBean() {
         String res = resourceTF.getText();

         if(res.length() > 0 &&
            (resource == null || !resource.equals(res)))
         {
            try {
               // The bean is fetched by name; a null result reaches setParameters and leaves the
               // tab with no rows.
               BeanSheet lib = LibManager.getManager().getBean(res);
               paramPane.setParameters(elem, res, lib, false);
            }
            catch(IOException ex) {
               GuiTool.showMessageDialog(SubreportProperty.this, ex.toString(),
                   catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
            }
         }
      }
   };

   ActionListener editListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         Designer designer = Designer.getDesigner();

         try {
            String res = resourceTF.getText();

            // In bean mode the bean must exist before it is opened under the bean prefix;
            // otherwise the name is searched on the class path and the file found is opened.
            if(frombeanCB.isSelected()) {
               if(LibManager.getManager().getBean(res) == null) {
                  GuiTool.showMessageDialog(designer,
                      catalog.getString("designer.designPane.reportNotFound"),
                      catalog.getString("Error"),
                      JOptionPane.ERROR_MESSAGE);
                  return;
               }

               designer.open(Designer.BEAN_PREFIX + res);
            }
            else {
               String path = Tool.findFileInClasspath(res);

               if(path == null) {
                  GuiTool.showMessageDialog(designer,
                      catalog.getString("designer.designPane.reportNotFound"),
                      catalog.getString("Error"),
                      JOptionPane.ERROR_MESSAGE);
                  return;
               }

               designer.open(new File(path));
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
            GuiTool.showMessageDialog(designer, ex.toString(),
                catalog.getString("Error"),
                JOptionPane.ERROR_MESSAGE);
            // Any failure to open shows an error and leaves this dialog open.
            return;
         }

         // Once opening succeeds, the dialog's OK handler runs with the same event.
         okListener.actionPerformed(e);
      }
   };

   ActionListener frombeanListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // setEnable looks only at the resource text, so toggling the checkbox leaves Edit's state
         // as the text dictates.
         setEnable();
      }
   };

   DocumentListener resourceListener = new DocumentListener() {
      // All three document events lead to setEnable through this method.
      public void insertUpdate(DocumentEvent e) {
         setEnable();
      }

      public void removeUpdate(DocumentEvent e) {
         this.insertUpdate(e);
      }

      public void changedUpdate(DocumentEvent e) {
         this.insertUpdate(e);
      }
   };

   class TemplatePane extends JPanel {
      /**
       * Constructor.
       */
      public TemplatePane() {
         super();
         setLayout(new BorderLayout());

         Property2Panel folder = new Property2Panel();

         // Template group of two rows: the resource field with Browse, then the bean checkbox with
         // Edit, with NONE in place of a label.
         folder.add(catalog.getString("Template"), new Object[][] {
            {catalog.getString("Subreport") + ":", resourceTF, browseB},
            {NONE, frombeanCB, editB}
         });

         folder.add(catalog.getString("Printing"), new Object[][] {
            {NONE, sharedPnCB}
         });
         add(folder, BorderLayout.CENTER);
      }
   }

   /**
    * Single space used as the blank choice in the link lists; populateParameters compares against
    * this exact object, and update turns it into a null link.
    */
   private static final String NONE = " ";
   /**
    * Bold font of the two column headings in the Links tab.
    */
   private static final Font lblFont = new Font("Dialog", Font.BOLD, 11);
   private SubreportElementDef elem;
   /**
    * Starts null; while null, every non-empty resource text triggers a reload when the Links tab
    * is chosen.
    */
   private String resource = null;
   private JTextField resourceTF = new JTextField2(20);
   private ParameterPane paramPane = new ParameterPane();
   private JCheckBox frombeanCB, sharedPnCB;
   private BrowseButton browseB;
   private JButton editB;
   /**
    * Warning shown when a template is found neither as a resource nor as a file; it is built from
    * five catalog entries.
    */
   private final String not_found_msg;
}
