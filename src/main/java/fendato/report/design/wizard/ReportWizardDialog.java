/*
 * Modal dialog that lists report wizards in one tab per wizard type, as supplied by
 * ReportWizardManager, and runs the chosen wizard to produce a ReportSheet. Each tab is a
 * WizardContainer holding a grid of icon labels and a description area. Clicking a label selects
 * it, and a double click or OK calls runWizard. runWizard takes the selected wizard of the tab
 * tracked by current, stores the resulting sheet and the wizard's changed flag for getReport and
 * isValueChanged, closes the dialog, and saves the wizard's label in DesignEnv so the next dialog
 * preselects it.
 */
package fendato.report.design.wizard;

import fendato.report.ReportSheet;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.DesignEnv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Report Wizard dialog. This dialog allow you to create the report using the
 * Wizards which have been registered by ReportWizardManager.
 *
 * @see ReportWizardManager
 */
public class ReportWizardDialog extends JDialog {
   /**
    * Constructor.
    */
   public ReportWizardDialog(Frame parent) {
      super(parent, Catalog.getCatalog().getString("Create Report"), true);
      // okB is a field initializer, so it already exists here even though it is declared at the
      // end of the class.
      getRootPane().setDefaultButton(okB);
      
      ReportWizardManager manager =
         ReportWizardManager.getReportWizardManager();
      Enumeration types = manager.getTypes();
      String type = null;
      containers = new Vector();

      // Tabs are added in the order the manager returns the types, so tab index i matches
      // containers element i; getCurrentContainer relies on this match.
      while(types.hasMoreElements()) {
         type = (String)types.nextElement();
         WizardContainer container = new WizardContainer(type, (ReportWizard[])
            manager.getWizards(type).toArray(new ReportWizard[0]));
         containers.addElement(container);
         tabPane.addTab(Catalog.getCatalog().getString(type), container);
      }

      // current starts at 0, the first tab, and changes only through this listener.
      tabPane.addChangeListener(tabChangeListener);
      JPanel ctrlPanel = new CommandPanel();
      ctrlPanel.add(okB);
      ctrlPanel.add(cancelB);
      okB.addActionListener(wizardListener);
      // Cancel disposes without setting a report, so a fresh dialog keeps returning null from
      // getReport.
      cancelB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dispose();
         }
      });

      JPanel mainPane = new JPanel();
      mainPane.setLayout(new BorderLayout());
      mainPane.add(ctrlPanel, BorderLayout.SOUTH);
      mainPane.add(tabPane, BorderLayout.CENTER);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(mainPane, BorderLayout.CENTER);
   }

   /**
    * Returns the created report.
    */
   public ReportSheet getReport() {
      return report;
   }

   /**
    * Sets the created report.
    * @param report the specified report.
    */
   public void setReport(ReportSheet report) {
      this.report = report;
   }

   /**
    * Sets the flag to indicate changing of the value.
    */
   public void setValueChanged(boolean changed) {
      this.changed = changed;
   }
   
   /**
    * Returns the flag to indicate whether the value changed or not.
    */
   public boolean isValueChanged() {
      return changed;
   }
   
   /**
    * Gets current wizard.
    */
   private ReportWizard getCurrentWizard() {
      WizardContainer container = getCurrentContainer();
      return container == null ? null : container.getSelectedWizard();
   }
   
   /**
    * Gets current wizards container.
    */
   private WizardContainer getCurrentContainer() {
      // Returns null when current is out of range, for example -1, which
      // JTabbedPane.getSelectedIndex reports when no tab is selected.
      return current >= 0 && current < containers.size() ?
         (WizardContainer) containers.elementAt(current) : null;
   }
   
   private void runWizard() {
      ReportWizard wizard = getCurrentWizard();
      ReportSheet sheet = wizard.show(this);
      setReport(sheet);
      
      // A null sheet leaves the changed flag as it was; only a produced sheet copies the wizard's
      // flag.
      if(sheet != null) {
         setValueChanged(wizard.isValueChanged());
      }
      
      dispose();
      // createWizardsPane reads this property to preselect the wizard with the same label the next
      // time the dialog is built.
      DesignEnv.setProperty("report.wizard.type", wizard.getLabel());
   }

   /**
    * The wizard container panel.
    */
   private class WizardContainer extends JPanel {
      /**
       * Constructor.
       */
      public WizardContainer(String type, ReportWizard[] wizards) {
         setName(type);
         this.wizards = wizards;
         setLayout(new BorderLayout(2, 2));
         add(createWizardsPane(), BorderLayout.CENTER); 
         add(createDescriptionPane(), BorderLayout.EAST); 
      }
      
      private ReportWizard[] wizards;
      private Component createWizardsPane() {
         JPanel listPane = new JPanel();
         // Rows are length / 2 + 1 with integer division, at least 2. For example, 3 wizards give
         // 2 rows (4 cells), and 4 wizards give 3 rows (6 cells).
         int rows = wizards.length / WIZARDS_PER_ROW + 1;
         String lastType = DesignEnv.getProperty("report.wizard.type");
         JLabel[] wizardLabels = new JLabel[wizards.length];
         
         rows = rows < 2 ? 2 : rows;
         listPane.setLayout(new GridLayout(rows, WIZARDS_PER_ROW, 15, 15));
         
         for(int i = 0; i < wizards.length; i++) {
            ReportWizard wizard = wizards[i];
            String tmp = wizard.getDisplayLabel();
            // Labels longer than 25 characters are cut to their first 26 characters plus "...", so
            // a 30-character label shows as 29 characters; the tooltip keeps the full text.
            tmp = tmp.length() > 25 ? tmp.substring(0, 26) + "..." : tmp;
            JLabel label = new JLabel(tmp, wizard.getIcon(), SwingConstants.CENTER);
            wizardLabels[i] = label;
            
            // If several wizards share the saved label, the last one wins.
            if(lastType != null && wizard.getLabel().equals(lastType)) {
               currentL = label;
               index = i;
            }
            
            label.setToolTipText(wizard.getDisplayLabel());
            label.addMouseListener(new WizardItemMouseListener(i));
            label.setVerticalTextPosition(SwingConstants.BOTTOM);
            label.setHorizontalTextPosition(SwingConstants.CENTER);
            listPane.add(label);
         }
         
         // Without a saved match, the first wizard is preselected.
         if(currentL == null) {
            currentL = wizardLabels[0];
            index = 0;
         }
         
         showCurrentWizard();
         // This counts spare grid cells, not rows; each gets an empty panel to fill the grid.
         // Example: 3 wizards in a 2x2 grid get 1 filler.
         int emptyRows = (rows * WIZARDS_PER_ROW - wizards.length);
         
         for(int j = 0; j < emptyRows; j++) {
            listPane.add(new JPanel());
         }
         
         listPane.setBorder(new EmptyBorder(8, 8, 8, 8));
         JPanel northPane = new JPanel();
         northPane.setLayout(new BorderLayout());
         // Placing the grid in the NORTH of a BorderLayout keeps it at its preferred height inside
         // the scroll pane instead of stretching the cells.
         northPane.add(listPane, BorderLayout.NORTH);
         JScrollPane listSPane = new JScrollPane(northPane);
         listSPane.setVerticalScrollBarPolicy(
            javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
         listSPane.setHorizontalScrollBarPolicy(
            javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
         // Width follows the grid, and height is fixed at 300; since horizontal scrolling is
         // disabled, only a vertical bar can appear.
         listSPane.setPreferredSize(
            new Dimension(northPane.getPreferredSize().width, 300));
         
         return listSPane;
      }

      private JScrollPane createDescriptionPane() {
         JScrollPane descSPane = new JScrollPane();
         descT.setColumns(25);
         descT.setRows(15);
         descT.setEditable(false);
         descT.setWrapStyleWord(true);
         descT.setLineWrap(true);
         descT.setFont(new Font("Dialog", Font.PLAIN, 10));
         descSPane.setViewportView(descT);
         descSPane.setPreferredSize(new Dimension(240, 280));

         return descSPane;
      }

      /**
       * Gets the wizard object.
       */
      public ReportWizard getSelectedWizard() {
         // index is set only from a loop index in createWizardsPane or from a label listener's
         // idx.
         return wizards[index];
      }

      private void showCurrentWizard() {
         // setOpaque(true) is needed because a JLabel does not paint its background otherwise.
         currentL.setOpaque(true);
         currentL.setBackground(new Color(226, 224, 222));
         descT.setText(getSelectedWizard().getDescription());
      }

      class WizardItemMouseListener extends MouseAdapter {
         public WizardItemMouseListener(int idx) {
            this.idx = idx;
         }
         
         int idx = 0;
         /**
          * The previous label's highlight is cleared before the clicked one is highlighted, so one
          * label per tab stays highlighted.
          */
         public void mouseClicked(MouseEvent e) {
            if(currentL != null) {
               currentL.setOpaque(false);
               currentL.setBackground(null);
            }
            
            index = idx;
            currentL = (JLabel) e.getSource();
            showCurrentWizard();
            
            // The first click of a double click has already selected this label, so the second
            // click runs the selected wizard.
            if(e.getClickCount() == 2) {
               runWizard();
            }
         }
      }
      
      private int index = 0;
      private JTextArea descT = new JTextArea();
      private JLabel currentL;
      private static final int WIZARDS_PER_ROW = 2;
   }
   
   private ActionListener wizardListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         runWizard();
      }
   };

   private ChangeListener tabChangeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
         current = tabPane.getSelectedIndex();
      }
   };

   private ReportSheet report;
   private boolean changed;

   private JTabbedPane tabPane = new JTabbedPane();
   private int current = 0;
   private Vector containers;

   private JButton okB = new JButton(Catalog.getCatalog().getString("OK"));
   private JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
}
