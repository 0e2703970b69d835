/*
 * Offers the report types as mutually exclusive toggle buttons, with a description area, an "Edit
 * Layout" check box and OK/Cancel buttons, and creates the chosen kind of ReportSheet. OK, or a
 * double-click on a type button, stores the new sheet in report and disposes the owning window;
 * Cancel only disposes it. Callers read the result through getReport once the window has closed.
 * The Edit Layout choice applies only to tabular reports and is remembered in the
 * design-environment property "edit.layout".
 */
package fendato.report.design;

import fendato.report.BeanSheet;
import fendato.report.ParameterSheet;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.TabularSheet;
import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.Common2D;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * ReportTypePane is used for selecting the type of a new report.
 *
 */
public class ReportTypePane extends JPanel {
   public ReportTypePane(Window win) {
      super();

      // Kept so every exit path can dispose the same window.
      this.win = win;
      initComponents();

      // All four buttons share typeListener, which refreshes the description and the check box
      // whenever the selection changes.
      styleRB.addItemListener(typeListener);
      tabularRB.addItemListener(typeListener);
      beanRB.addItemListener(typeListener);
      parameterRB.addItemListener(typeListener);

      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);

      ButtonGroup bg = new ButtonGroup();
      bg.add(styleRB);
      bg.add(tabularRB);
      bg.add(beanRB);
      bg.add(parameterRB);

      // The stored setting defaults to "false" and is compared case-insensitively, so only "true",
      // in any case, checks the box.
      String editLayout = DesignEnv.getProperty("edit.layout", "false");
      layoutCB.setSelected(editLayout.equalsIgnoreCase("true"));
      // Called directly to show the description for the preselected Tabular button and to set the
      // check box state; the listener never reads its event, so null is accepted. It runs after
      // the check box is restored, and since Tabular keeps the box enabled, the stored value
      // survives.
      typeListener.itemStateChanged(null);

      // double-clicking a type creates the report right away
      styleRB.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            // Two or more clicks count. The sheet is built here directly, and this path does not
            // run the script-language step that okListener performs after disposing.
            if(e.getClickCount() >= 2) {
               report = new StyleSheet();
               win.dispose();
            }
         }
      });
      tabularRB.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if(e.getClickCount() >= 2) {
               // Mirrors okListener's tabular branch: the same setMinRowHeight(0, 300) call, and
               // the check box state written to the sheet's "edit.layout" property and to the
               // design environment.
               report = new TabularSheet();
               ((TabularSheet) report).setMinRowHeight(0, 300);
               report.setProperty("edit.layout",
                                  layoutCB.isSelected() + "");
               DesignEnv.setProperty("edit.layout",
                                     layoutCB.isSelected() + "");
               win.dispose();
            }
         }
      });
      beanRB.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if(e.getClickCount() >= 2) {
               report = new BeanSheet();
               win.dispose();
            }
         }
      });
      parameterRB.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if(e.getClickCount() >= 2) {
               // Mirrors okListener's parameter branch: setMinRowHeight(0, 320) through a
               // TabularSheet cast and a fixed "8.5x8.5" page size.
               report = new ParameterSheet();
               ((TabularSheet) report).setMinRowHeight(0, 320);
               report.setProperty("PageSize", "8.5x8.5");
               win.dispose();
            }
         }
      });
   }

   /**
    * Creates all components before laying them out. The pane is a three-row grid: row 0 holds the
    * type buttons with the OK/Cancel column to their right, row 1 the description, which takes all
    * extra space, and row 2 the check box.
    */
   private void initComponents() {
      typePanel = new JPanel();
      tabularRB = new JToggleButton();
      styleRB = new JToggleButton();
      beanRB = new JToggleButton();
      parameterRB = new JToggleButton();
      cmdPanel = new JPanel();
      okB = new JButton();
      cancelB = new JButton();
      descTF = new JTextArea();
      descScroll = new JScrollPane();
      layoutCB = new JCheckBox();
      topPanel = new JPanel();

      // Under isSree the type buttons get explicit margins: 3 pixels on the sides for the
      // parameter and tabular buttons, 5 for the bean and flow buttons.
      if(Designer.isSree()) {
         parameterRB.setMargin(new Insets(5, 3, 5, 3));
         tabularRB.setMargin(new Insets(5, 3, 5, 3));
         beanRB.setMargin(new Insets(5, 5, 5, 5));
         styleRB.setMargin(new Insets(5, 5, 5, 5));
      }

      setLayout(new GridBagLayout());
      setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

      topPanel.setLayout(new GridBagLayout());

      typePanel.setLayout(new GridBagLayout());
      typePanel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 6)));

      // Icons are loaded from the classpath under /fendato/report/design/images.
      tabularRB.setIcon(new ImageIcon(getClass().getResource("/fendato/report/design/images/TabularSheet.gif")));
      tabularRB.setText(Catalog.getString("Tabular"));
      // Tabular starts selected; the constructor's direct call to typeListener relies on this for
      // the initial description and check box state.
      tabularRB.setSelected(true);

      GridBagConstraints gridBagConstraintsTabularRB = new GridBagConstraints();
      gridBagConstraintsTabularRB.gridx = 0;
      gridBagConstraintsTabularRB.gridy = 0;
      gridBagConstraintsTabularRB.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraintsTabularRB.insets = new Insets(0, 0, 0, 2);
      // Equal weightx on every type button shares extra width evenly among them.
      gridBagConstraintsTabularRB.weightx = 1.0;
      typePanel.add(tabularRB, gridBagConstraintsTabularRB);

      styleRB.setIcon(new ImageIcon(getClass().getResource("/fendato/report/design/images/StyleSheet.gif")));
      styleRB.setText(Catalog.getString("Flow"));
      styleRB.setSelected(false);

      GridBagConstraints gridBagConstraintsStyleRB = new GridBagConstraints();
      gridBagConstraintsStyleRB.gridx = 1;
      gridBagConstraintsStyleRB.gridy = 0;
      gridBagConstraintsStyleRB.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraintsStyleRB.insets = new Insets(0, 2, 0, 2);
      gridBagConstraintsStyleRB.weightx = 1.0;
      typePanel.add(styleRB, gridBagConstraintsStyleRB);

      beanRB.setIcon(new ImageIcon(getClass().getResource("/fendato/report/design/images/BeanSheet.gif")));
      beanRB.setText(Catalog.getString("Bean"));
      beanRB.setSelected(false);

      GridBagConstraints gridBagConstraintsBeanRB = new GridBagConstraints();
      gridBagConstraintsBeanRB.gridx = 2;
      gridBagConstraintsBeanRB.gridy = 0;
      gridBagConstraintsBeanRB.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraintsBeanRB.insets = new Insets(0, 2, 0, 0);
      gridBagConstraintsBeanRB.weightx = 1.0;
      typePanel.add(beanRB, gridBagConstraintsBeanRB);

      // The parameter button is placed on the panel only under isSree. Otherwise it still exists,
      // belongs to the group and has its listeners, but it is never shown, so the user cannot
      // select it.
      if(Designer.isSree()) {
         parameterRB.setIcon(new ImageIcon(getClass().getResource("/fendato/report/design/images/ParameterSheet.gif")));
         parameterRB.setText(Catalog.getString("Parameter"));
         parameterRB.setSelected(false);

         GridBagConstraints gridBagConstraintsParameterRB = new GridBagConstraints();
         gridBagConstraintsParameterRB.gridx = 3;
         gridBagConstraintsParameterRB.gridy = 0;
         gridBagConstraintsParameterRB.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraintsParameterRB.insets = new Insets(0, 2, 0, 0);
         gridBagConstraintsParameterRB.weightx = 1.0;
         typePanel.add(parameterRB, gridBagConstraintsParameterRB);
      }

      // typePanel has no fill, so it keeps its preferred size and sits at the left of the top row.
      GridBagConstraints gridBagConstraintsTypePanel = new GridBagConstraints();
      gridBagConstraintsTypePanel.gridx = 0;
      gridBagConstraintsTypePanel.gridy = 0;
      gridBagConstraintsTypePanel.anchor = GridBagConstraints.WEST;
      topPanel.add(typePanel, gridBagConstraintsTypePanel);

      cmdPanel.setLayout(new GridBagLayout());

      okB.setText(Catalog.getString("OK"));

      // OK and Cancel stack in one column, filled to the same width, with 3 pixels on each side of
      // the gap between them.
      GridBagConstraints gridBagConstraintsOkButton = new GridBagConstraints();
      gridBagConstraintsOkButton.gridx = 0;
      gridBagConstraintsOkButton.gridy = 0;
      gridBagConstraintsOkButton.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraintsOkButton.insets = new Insets(0, 0, 3, 0);
      gridBagConstraintsOkButton.weightx = 1.0;
      cmdPanel.add(okB, gridBagConstraintsOkButton);

      cancelB.setText(Catalog.getString("Cancel"));

      GridBagConstraints gridBagConstraintsCancelButton = new GridBagConstraints();
      gridBagConstraintsCancelButton.gridx = 0;
      gridBagConstraintsCancelButton.gridy = 1;
      gridBagConstraintsCancelButton.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraintsCancelButton.insets = new Insets(3, 0, 0, 0);
      gridBagConstraintsCancelButton.weightx = 1.0;
      cmdPanel.add(cancelB, gridBagConstraintsCancelButton);

      // The 10-pixel left inset separates the command column from the type buttons.
      GridBagConstraints gridBagConstraintsCmdPanel = new GridBagConstraints();
      gridBagConstraintsCmdPanel.gridx = 1;
      gridBagConstraintsCmdPanel.gridy = 0;
      gridBagConstraintsCmdPanel.insets = new Insets(0, 10, 0, 0);
      gridBagConstraintsCmdPanel.anchor = GridBagConstraints.WEST;
      topPanel.add(cmdPanel, gridBagConstraintsCmdPanel);

      GridBagConstraints gridBagConstraintsTopPanel = new GridBagConstraints();
      gridBagConstraintsTopPanel.gridx = 0;
      gridBagConstraintsTopPanel.gridy = 0;
      gridBagConstraintsTopPanel.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraintsTopPanel.anchor = GridBagConstraints.WEST;
      gridBagConstraintsTopPanel.weightx = 1.0;
      add(topPanel, gridBagConstraintsTopPanel);

      descTF.setWrapStyleWord(true);
      descTF.setLineWrap(true);
      descTF.setEditable(false);
      descTF.setMargin(new Insets(2, 2, 2, 2));
      // Nine rows set the area's preferred height; the vertical scroll bar appears only for longer
      // descriptions.
      descTF.setRows(9);
      // Line wrap makes horizontal scrolling unnecessary.
      descScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      descScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      descScroll.setViewportView(descTF);

      GridBagConstraints gridBagConstraintsDescScroll = new GridBagConstraints();
      gridBagConstraintsDescScroll.gridx = 0;
      gridBagConstraintsDescScroll.gridy = 1;
      // weighty 1.0 makes the description absorb any extra height when the window grows.
      gridBagConstraintsDescScroll.fill = GridBagConstraints.BOTH;
      gridBagConstraintsDescScroll.insets = new Insets(10, 0, 10, 0);
      gridBagConstraintsDescScroll.weightx = 1.0;
      gridBagConstraintsDescScroll.weighty = 1.0;
      add(descScroll, gridBagConstraintsDescScroll);

      layoutCB.setText(Catalog.getString("Edit Layout"));

      // Not filled, so the check box keeps its preferred width at the left edge.
      GridBagConstraints gridBagConstraintsLayoutCB = new GridBagConstraints();
      gridBagConstraintsLayoutCB.gridx = 0;
      gridBagConstraintsLayoutCB.gridy = 2;
      gridBagConstraintsLayoutCB.anchor = GridBagConstraints.WEST;
      add(layoutCB, gridBagConstraintsLayoutCB);
   }

   /**
    * Get the report created for the selected report type.
    */
    public ReportSheet getReport() {
      // Null until OK or a double-click has created a sheet; Cancel leaves it null. If a later
      // setup call throws inside okListener, it holds the sheet that branch had already assigned.
      return report;
   }

   /**
    * Picks the description for the selected type; with no type selected the text is left as it
    * was. The check box is usable only for Tabular, and disabling it also clears it. So switching
    * away from Tabular and back leaves it unchecked, even when the stored setting was true.
    */
   ItemListener typeListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         if(styleRB.isSelected()) {
            descTF.setText(styleTxt);
         }
         else if(tabularRB.isSelected()) {
            descTF.setText(tabularTxt);
         }
         else if(beanRB.isSelected()) {
            descTF.setText(beanTxt);
         }
         else if(parameterRB.isSelected()) {
            descTF.setText(parameterTxt);
         }

         layoutCB.setEnabled(tabularRB.isSelected());

         if(!layoutCB.isEnabled()) {
            layoutCB.setSelected(false);
         }
      }
   };

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Failures while building the sheet are logged instead of propagated, and the window is
         // disposed either way.
         try {
            if(styleRB.isSelected()) {
               report = new StyleSheet();
            }
            else if(beanRB.isSelected()) {
               report = new BeanSheet();
            }
            else if(parameterRB.isSelected()) {
               report = new ParameterSheet();
               ((TabularSheet) report).setMinRowHeight(0, 320);
               report.setProperty("PageSize", "8.5x8.5");
            }
            else if(tabularRB.isSelected()) {
               // Only this branch reads layoutCB, and writing "edit.layout" to the design
               // environment is what the constructor reads to seed the check box next time.
               TabularSheet sheet = new TabularSheet();
               report = sheet;
               sheet.setMinRowHeight(0, 300);
               sheet.setProperty("edit.layout", layoutCB.isSelected() + "");
               DesignEnv.setProperty("edit.layout", layoutCB.isSelected() + "");
            }
         }
         catch(Throwable ex) {
            ReportLog.print(ex);
         }

         // Disposing happens first, so the properties dialog below is shown after this window has
         // closed.
         win.dispose();

         // Without a "script.language" setting, the new report's properties dialog is shown.
         // Otherwise the setting is parsed and applied, so it must hold a decimal integer, or
         // Integer.parseInt throws NumberFormatException.
         String lang = DesignEnv.getProperty("script.language");

         if(lang == null) {
            ReportProperty.showDialog(Common2D.findFrame(ReportTypePane.this),
               report);
         }
         else {
            report.setScriptLanguage(Integer.parseInt(lang));
         }
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         win.dispose();
      }
   };

   /**
    * Descriptions that typeListener shows, one per type; each English text is passed through
    * Catalog.getString.
    */
   public static final String styleTxt = Catalog.getString(
      "Purely flow based layout. It is best suited for reports with very " +
      "dynamic layout. The layout is managed similar to a document in a " +
      "word processor. A report can be composed of one flow across entire " +
      "page, or a page can be divided into areas, and the flow uses each " +
      "consecutive area on a page.");
   public static final String tabularTxt = Catalog.getString(
      "A report with a tabular layout. It is best suited for reports where " +
      "pages are divided into sections, and contents are placed in a grid " +
      "like layout. The layout grid is dynamically extended across pages. " +
      "The contents inside a grid cell does not overflow to other cells.\n\n" +
      "Layout grid can be changed in the master layout mode. Select " +
      "the Master Layout tool button or use menu View->Master Layout to " + 
      "switch to master layout.");
   public static final String beanTxt = Catalog.getString(
      "A report bean is a report component. A bean contains a collection of " +
      "elements, and can be used in other reports. Beans are saved in a " +
      "bean library and shared by reports. Any change to the bean are " +
      "automatically reflected in reports using it.\n\n" +
      "Beans are not used as standalone reports. They are used to " +
      "encapsulate components in reports. Beans can be reused across " +
      "reports and provide a higher level of abstraction for building " +
      "reports.");
   public static final String parameterTxt = Catalog.getString(
      "A parameter sheet for parameter prompting. A parameter sheet is " +
      "a report with exactly one form. The sheet can be selected to be " +
      "used for prompting of report parameter values. Parameter sheets can " +
      "be chained to provide multi-level parameter prompting. The fields " +
      "on the form must match the parameters for the report that this " +
      "parameter sheet is used. The name of the form fields are used as " +
      "the parameter names.");
   JToggleButton styleRB;
   JToggleButton tabularRB;
   JToggleButton beanRB;
   JToggleButton parameterRB;
   JButton okB;
   JButton cancelB;
   JTextArea descTF;
   JScrollPane descScroll;
   JCheckBox layoutCB;

   JPanel typePanel;
   JPanel cmdPanel;
   JPanel topPanel;

   /**
    * Result read through getReport; null until a creation path has run.
    */
   ReportSheet report;
   /**
    * Owning window, disposed by every OK, Cancel and double-click path.
    */
   Window win;
}
