/*
 * Provides a "page N of M" navigator for the preview table named at construction.
 * createDefaultComponent builds a panel holding a text field and a count label, and registers this
 * action as the field's listener, so pressing Enter in the field runs actionPerformed. Typed
 * numbers are 1-based and are turned into the table's 0-based page before the page is set and a
 * PreviewPageEvent is fired. setPageInfo does the reverse, so it has no effect until
 * createDefaultComponent has created the field and label.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.PreviewPageEvent;
import fendato.report.design.composition.WSPreviewTable;
import fendato.util.Catalog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The action of setting page number of embedded table.
 */
public class InputPageAction extends AnalyzerAction {
   /**
    * Construct a Input Page action.
    */
   public InputPageAction(WSContext context, String name) {
      super("Page Number", "", ' ');

      this.context = context;
      this.name = name;
   }

   /**
    * Create a default component for this action.
    */
   @Override
   public JComponent createDefaultComponent() {
      // Each call builds a new panel and replaces the fields, so setPageInfo only updates the most
      // recently created widgets.
      pagePane = new JPanel();
      pagePane.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
      pagePane.setOpaque(false);
      int textCols = 20;
      int maxTextCols = 10;
      int borderWidth = 3;
      int insetWidth = 0;

      // The field is five columns wide. Its tooltip is the catalog text of the action label, and
      // registering this action as listener is what routes Enter presses to actionPerformed.
      pageTF = new JTextField(5);
      pageTF.setToolTipText(catalog.getString(getLabel()));
      pageTF.addActionListener(this);

      pageCountL = new JLabel();

      // The panel is assembled left to right from the begin text, the field, the middle text, the
      // count label and the end text, giving a localized "page [field] of [count]".
      JLabel tmpL0 = new JLabel(catalog.getString("common.pageOf.begin") + " ");

      pagePane.add(tmpL0);
      pagePane.add(pageTF);

      JLabel tmpL1 = new JLabel(" " + catalog.getString("common.pageOf.middle") +
                                " ");

      pagePane.add(tmpL1);
      // The count label has a fixed width of 40 pixels and takes its height from the field's
      // preferred height.
      pageCountL.setPreferredSize(new Dimension(40, pageTF.getPreferredSize().height));
      pagePane.add(pageCountL);

      JLabel tmpL2 = new JLabel(" " + catalog.getString("common.pageOf.end"));

      pagePane.add(tmpL2);
      addComponent(pagePane);
      return pagePane;
   }

   /**
    * Perform the action.
    * @param evt the specified action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      Object src = evt.getSource();

      // Only events coming from a text field are handled, and events from any other source are
      // ignored.
      if(src instanceof JTextField) {
         JTextField field = (JTextField) src;

         try {
            int num = Integer.parseInt(field.getText());
            WSPreviewTable etable = (WSPreviewTable) context.getObject(name);

            // For example with getMaxPage 7, typing "3" sets page 2 and fires the event with 2.
            // Typing "0" or "8" changes nothing.
            if(num >= 1 && num <= etable.getMaxPage()) {
               etable.setCurrentPage(num - 1);
               context.fireAssetEvent(new PreviewPageEvent(name, num - 1));
            }
         }
         catch(Exception e) {}
      }
   }

   /**
    * Set page information.
    */
   public void setPageInfo(int page, int count, boolean complete) {
      // Both widgets stay null until createDefaultComponent runs, and calls made before that are
      // dropped.
      if(pageTF != null && pageCountL != null) {
         // For example page 0 with count 12 and complete false shows "1" in the field and "12*" in
         // the label. The asterisk marks an incomplete count.
         pageTF.setText((page + 1) + "");
         pageCountL.setText(count + (complete ? "" : "*"));
      }
   }


   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return true;
   }

   private Catalog catalog = Catalog.getCatalog();
   private WSContext context = null;
   private String name = null;
   private JTextField pageTF = null;
   private JLabel pageCountL = null;
   private JPanel pagePane = null;
}
