package fendato.report.design.ide;

import fendato.report.BeanSheet;
import fendato.report.PageLayout;
import fendato.report.PreviewPane;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleSheet;
import fendato.report.design.BeanDesignPane;
import fendato.report.design.BeanDesignView;
import fendato.report.design.DesignPane;
import fendato.report.design.DesignRuntime;
import fendato.report.design.DesignView;
import fendato.report.design.StyleDesignPane;
import fendato.report.design.StyleDesignView;
import fendato.report.design.TabularDesignPane;
import fendato.report.design.UndoMgr;
import fendato.report.design.action.DesignAction;
import fendato.report.design.action.FontToolAction;
import fendato.report.design.action.LayoutViewAction;
import fendato.report.internal.DesignSession;
import fendato.report.ReportLog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Design view with an element palette above the design pane.
 */
public class IDEDesignView extends JPanel implements DesignView, ItemListener,
	ActionListener, FocusListener, StyleDesignView, BeanDesignView
{
    /**
     * Construct a default instance of IDEDesignView.
     * @param report report.
     */
    public IDEDesignView(ReportSheet report) {
        // A null pane makes the main constructor pick one that matches the report type.
        this(report, null);
    }

    /**
     * Construct an instance of IDEDesignView.
     * @param report report.
     * @param designer design pane.
     */
    public IDEDesignView(ReportSheet report, DesignPane designer) {
        this.report = report;
        this.designer = designer;

        // Enterprise elements are offered only if the Replet class can be loaded. When it cannot,
        // prevB, nextB and eeTB stay null and no ENTERPRISE card is added.
        boolean replet = false;

        try {
            Class.forName("fendato.sree.Replet");
            replet = true;
        }
        catch(Exception e) {
            // replet classes not available
        }

        if(replet) {
            prevB = new JButton(new ImageIcon(
               getClass().getResource("/fendato/report/design/images/" +
               "prevTB.gif")));
            prevB.setActionCommand("previous");
            prevB.setToolTipText("Report Elements");
            prevB.addActionListener(this);

            nextB = new JButton(new ImageIcon(
               getClass().getResource("/fendato/report/design/images/" +
               "nextTB.gif")));
            nextB.setActionCommand("next");
            nextB.setToolTipText("Enterprise Elements");
            nextB.addActionListener(this);
        }

        palette = new JPanel();
        tbLayout = new CardLayout();
        palette.setLayout(tbLayout);

        coreTB = new JToolBar();

        try {
            // Each entry loads its action class once and caches the Class in a static field, so
            // later views reuse it. loadClass throws NoClassDefFoundError, which is an Error. The
            // catch (Exception) below does not stop it, so a missing action class ends
            // construction.
            DesignAction[] actions = {
               DesignAction.findAction(tableWizardActionClass == null ?
                  (tableWizardActionClass = loadClass("fendato.report." +
                  "design.action.TableWizardAction")) :
                  tableWizardActionClass),
               DesignAction.findAction(tableToolActionClass == null ?
                  (tableToolActionClass = loadClass("fendato.report." +
                  "design.action.TableToolAction")) :
                  tableToolActionClass),
               DesignAction.findAction(textActionClass == null ?
                  (textActionClass = loadClass("fendato.report.design." +
                  "action.TextAction")) :
                  textActionClass),
               DesignAction.findAction(textBoxActionClass == null ?
                  (textBoxActionClass = loadClass("fendato.report.design." +
                  "action.TextBoxAction")) :
                  textBoxActionClass),
               DesignAction.findAction(sectionWizardActionClass == null ?
                  (sectionWizardActionClass = loadClass("fendato.report." +
                  "design.action.SectionWizardAction")) :
                  sectionWizardActionClass),
               DesignAction.findAction(sectionActionClass == null ?
                  (sectionActionClass = loadClass("fendato.report.design." +
                  "action.SectionAction")) :
                  sectionActionClass),
               DesignAction.findAction(chartToolActionClass == null ?
                  (chartToolActionClass = loadClass("fendato.report.design." +
                  "action.ChartToolAction")) :
                  chartToolActionClass),
               DesignAction.findAction(formToolActionClass == null ?
                  (formToolActionClass = loadClass("fendato.report.design." +
                  "action.FormToolAction")) :
                  formToolActionClass),
               DesignAction.findAction(imageActionClass == null ?
                  (imageActionClass = loadClass("fendato.report.design." +
                  "action.ImageAction")) :
                  imageActionClass),
               DesignAction.findAction(painterActionClass == null ?
                  (painterActionClass = loadClass("fendato.report.design." +
                  "action.PainterAction")) :
                  painterActionClass),
               DesignAction.findAction(separatorActionClass == null ?
                  (separatorActionClass = loadClass("fendato.report." +
                  "design.action.SeparatorAction")) :
                  separatorActionClass),
               DesignAction.findAction(bulletActionClass == null ?
                  (bulletActionClass = loadClass("fendato.report.design." +
                  "action.BulletAction")) :
                  bulletActionClass),
               DesignAction.findAction(beanActionClass == null ?
                  (beanActionClass = loadClass("fendato.report.design." +
                  "action.BeanAction")) :
                  beanActionClass),
               DesignAction.findAction(tocActionClass == null ?
                  (tocActionClass = loadClass("fendato.report.design." +
                  "action.TOCAction")) :
                  tocActionClass),
               DesignAction.findAction(headingToolActionClass == null ?
                  (headingToolActionClass = loadClass("fendato.report." +
                  "design.action.HeadingToolAction")) :
                  headingToolActionClass),
               DesignAction.findAction(runningTotalActionClass == null ?
                  (runningTotalActionClass = loadClass("fendato.report." +
                  "design.action.RunningTotalAction")) :
                  runningTotalActionClass),
               DesignAction.findAction(containerActionClass == null ?
                  (containerActionClass =
                   loadClass("fendato.report.design.action.ContainerAction")) :
                  containerActionClass),
               DesignAction.findAction(tabActionClass == null ?
                  (tabActionClass = loadClass("fendato.report." +
                  "design.action.TabAction")) :
                  tabActionClass),
               DesignAction.findAction(newlineActionClass == null ?
                  (newlineActionClass = loadClass("fendato.report." +
                  "design.action.NewlineAction")) :
                  newlineActionClass),
               DesignAction.findAction(spaceActionClass == null ?
                  (spaceActionClass =
                   loadClass("fendato.report.design.action.SpaceAction")) :
                  spaceActionClass)
            };

            // An Exception from findAction or initToolbar is logged and construction goes on. If
            // it happens during the loop, the toolbar keeps the buttons added before the failure.
            // If it happens while the array is built, the toolbar stays empty.
            initToolbar(coreTB, actions);
        }
        catch(Exception e) {
            ReportLog.print(e);
        }

        if(replet) {
            // nextB goes in after the core actions so it sits at the end of the core palette.
            // prevB is added first on the enterprise palette.
            coreTB.add(nextB);
        }

        // The card names given here ("CORE", "ENTERPRISE", "SHAPES") must match the strings passed
        // to tbLayout.show and stored in currentTBName.
        palette.add(coreTB, "CORE");

        if(replet) {
            eeTB = new JToolBar();

            eeTB.add(prevB);

            try {
                DesignAction[] actions = {
                   DesignAction.findAction(buttonActionClass == null ?
                      (buttonActionClass = loadClass("fendato.report.design." +
                      "action.ButtonAction")) :
                      buttonActionClass),
                   DesignAction.findAction(imageButtonActionClass == null ?
                      (imageButtonActionClass = loadClass("fendato.report." +
                      "design.action.ImageButtonAction")) :
                      imageButtonActionClass),
                   DesignAction.findAction(radioActionClass == null ?
                      (radioActionClass = loadClass("fendato.report.design." +
                      "action.RadioAction")) :
                      radioActionClass),
                   DesignAction.findAction(checkBoxActionClass == null ?
                      (checkBoxActionClass = loadClass("fendato.report." +
                      "design.action.CheckBoxAction")) :
                      checkBoxActionClass),
                   DesignAction.findAction(choiceActionClass == null ?
                      (choiceActionClass = loadClass("fendato.report.design." +
                      "action.ChoiceAction")) :
                      choiceActionClass),
                   DesignAction.findAction(textFieldActionClass == null ?
                      (textFieldActionClass = loadClass("fendato.report." +
                      "design.action.TextFieldAction")) :
                      textFieldActionClass),
                   DesignAction.findAction(textAreaActionClass == null ?
                      (textAreaActionClass = loadClass("fendato.report." +
                      "design.action.TextAreaAction")) :
                      textAreaActionClass)
                };

                initToolbar(eeTB, actions);
            }
            catch(Exception e) {
                ReportLog.print(e);
            }

            palette.add(eeTB, "ENTERPRISE");
        }

        shapeTB = new JToolBar();

        try {
            DesignAction[] actions = {
               DesignAction.findAction(drawRectangleActionClass == null ?
                  (drawRectangleActionClass = loadClass("fendato.report." +
                  "design.action.DrawRectangleAction")) :
                  drawRectangleActionClass),
               DesignAction.findAction(drawLineActionClass == null ?
                  (drawLineActionClass = loadClass("fendato.report." +
                  "design.action.DrawLineAction")) :
                  drawLineActionClass),
               DesignAction.findAction(drawOvalActionClass == null ?
                  (drawOvalActionClass = loadClass("fendato.report." +
                  "design.action.DrawOvalAction")) :
                  drawOvalActionClass)
            };

            initToolbar(shapeTB, actions);
        }
        catch(Exception e) {
            ReportLog.print(e);
        }

        palette.add(shapeTB, "SHAPES");

        // The core palette is shown first, and currentTBName is set to the same card.
        tbLayout.layoutContainer(palette);
        tbLayout.show(palette, "CORE");

        currentTBName = "CORE";

        // With no pane supplied, the pane type follows the report type. The tests run in this
        // order and the first match wins. Any other sheet gets a tabular pane.
        if(designer == null) {
            if(report instanceof BeanSheet) {
                this.designer = new BeanDesignPane();
            }
            else if(report instanceof StyleSheet) {
                this.designer = new StyleDesignPane();
            }
            else {
                this.designer = new TabularDesignPane();
            }
        }

        // The runtime's session manager is cast to DesignSession. A manager of another type throws
        // ClassCastException here.
        this.designer.setDesignSession(
              (DesignSession) DesignRuntime.getRuntime().getSessionManager());

        // Selection changes in the pane call itemStateChanged. That keeps the palette's enabled
        // states and the font tool in step with the current element.
        this.designer.addItemListener(this);

        setLayout(new BorderLayout());
        add(palette, BorderLayout.NORTH);
        add(this.designer, BorderLayout.CENTER);

        ((AbstractButton) DesignAction.findAction(layoutToolActionClass == null
           ? (layoutToolActionClass = loadClass("fendato.report.design.action." +
              "LayoutToolAction")) : layoutToolActionClass)
              .getToolbarComponent()).addActionListener(layoutListener);
        ((LayoutViewAction) DesignAction.findAction(layoutViewActionClass == null
           ? (layoutViewActionClass = loadClass("fendato.report.design.action." +
              "LayoutViewAction")) : layoutViewActionClass)).
              addActionListener(layoutListener);
    }

    /**
     * Only prevB and nextB register this listener. Any command other than "previous" is treated as
     * "next" and shows the ENTERPRISE card. Those buttons exist only when the Replet class loaded,
     * so the ENTERPRISE card is always present when this runs.
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getActionCommand().equals("previous")) {
            currentTBName = "CORE";
        }
        else {
            currentTBName = "ENTERPRISE";
        }

        tbLayout.show(palette, currentTBName);
    }

    /**
     * Refreshes the button states, then shows the font of the current element in the font tool.
     * With nothing selected it shows the report's current font instead.
     */
    public void itemStateChanged(ItemEvent evt) {
        updateButtons();

        FontToolAction fta = (FontToolAction) DesignAction.findAction(
              fontToolActionClass == null ? (fontToolActionClass = loadClass(
              "fendato.report.design.action.FontToolAction")) :
              fontToolActionClass);
        ReportElement elem = getCurrent();

        fta.setFont(elem == null ? getReport().getCurrentFont() : elem.getFont());
    }

    /**
     * While this view has focus, all design actions act on its pane. Losing focus clears that, so
     * actions do not act on a view that is not focused.
     */
    public void focusGained(FocusEvent evt) {
        DesignAction.setActiveAll(designer);
        updateButtons();
    }

    public void focusLost(FocusEvent evt) {
        DesignAction.setActiveAll(null);
    }

    public DesignPane getDesigner() {
        return designer;
    }

    public ReportSheet getReport() {
        return report;
    }

    /**
     * All page, orientation, resolution, ruler and zoom calls cast the pane to PreviewPane. A pane
     * that is not a PreviewPane throws ClassCastException on these calls.
     */
    public void setPageWidth(double width) {
        ((PreviewPane)designer).setPageWidth(width);
    }

    public double getPageWidth() {
        return ((PreviewPane)designer).getPageWidth();
    }

    public void setPageHeight(double height) {
        ((PreviewPane)designer).setPageHeight(height);
    }

    public double getPageHeight() {
        return ((PreviewPane)designer).getPageHeight();
    }

    public void setPageSize(Size size) {
        ((PreviewPane)designer).setPageSize(size);
    }

    public void setOrientation(int orientation) {
        ((PreviewPane)designer).setOrientation(orientation);
    }

    public int getOrientation() {
        return ((PreviewPane)designer).getOrientation();
    }

    public void setPageResolution(int resolution) {
        ((PreviewPane)designer).setPageResolution(resolution);
    }

    public int getPageResolution() {
        return ((PreviewPane)designer).getPageResolution();
    }

    public void setShowGrid(boolean grid) {
        designer.setShowGrid(grid);
    }

    /**
     * Set parameter to true to snap to grid.
     * @param snap whether to snap to grid.
     */
    public void setSnapToGrid(boolean snap) {
        designer.setSnapToGrid(snap);
    }

    /**
     * Check if is snap to grid.
     * @return true if snap to grid.
     */
    public boolean isSnapToGrid() {
        return designer.isSnapToGrid();
    }

    /**
     * Check if show grid.
     * @return true if show grid.
     */
    public boolean isShowGrid() {
        return designer.isShowGrid();
    }

    /**
     * Set whether to show ruler.
     * @param ruler true to show ruler.
     */
    public void setShowRuler(boolean ruler) {
        ((PreviewPane) designer).setShowRuler(ruler);
    }

    /**
     * Check if show ruler.
     * @return true if show ruler.
     */
    public boolean isShowRuler() {
        return ((PreviewPane) designer).isShowRuler();
    }

    /**
     * Set current font.
     * @param font current font.
     */
    public void setCurrentFont(Font font) {
        designer.setCurrentFont(font);
    }

    /**
     * Set current alignment.
     * @param alignment align value.
     */
    public void setCurrentAlignment(int alignment) {
        designer.setCurrentAlignment(alignment);
    }

    /**
     * Set current justify.
     * @param justify whether to justify.
     */
    public void setCurrentJustify(boolean justify) {
        designer.setCurrentJustify(justify);
    }

    /**
     * Aligns the selection.
     * @param align alignment.
     */
    public void align(int align) {
        designer.align(align);
    }

    /**
     * Spread out selected elements in the specified direction.
     * @param type space spread direction.
     */
    public void distribute(int type) {
        designer.distribute(type);
    }

    /**
     * Change the sizes of the selected elements.
     */
    public void changeSizes(int type, int newtype) {
        designer.changeSizes(type, newtype);
    }

    /**
     * Change design pane edit mode.
     */
    public void setTextMode(boolean mode) {
        designer.setTextMode(mode);
    }

    /**
     * Check if it is text mode.
     */
    public boolean isTextMode() {
        return designer.isTextMode();
    }

    /**
     * Return the number of undoable operations.
     */
    public int getUndoCount() {
        return designer.getUndoCount();
    }

    /**
     * Undo last operation.
     */
    public void undo() {
        designer.undo();
    }

    /**
     * Change design pane edit mode.
     * @param editLayout true to change to shape edit mode.
     */
    public void setEditLayout(boolean editLayout) {
        designer.setEditLayout(editLayout);

        // Showing SHAPES deliberately leaves currentTBName untouched. Leaving layout mode can then
        // restore the palette card that was active before.
        String name = editLayout ? "SHAPES" : currentTBName;

        tbLayout.show(palette, name);
    }

    /**
     * Test if it is shape edit mode currently.
     */
    public boolean isEditLayout() {
        return designer.isEditLayout();
    }

    /**
     * Set insert mode to insert into a certain target.
     */
    public void setTarget(int target) {
        designer.setTarget(target);
    }

    /**
     * Get the insert target.
     */
    public int getTarget() {
        return designer.getTarget();
    }

    /**
     * Print the report.
     */
    public void print(ReportSheet sheet) {
        designer.print(sheet);
        // Printing can change what the pane shows, so the layout is marked invalid afterwards.
        invalidate();
    }

    /**
     * Check if the report is changed.
     */
    public boolean isChanged() {
        return designer.isChanged();
    }

    /**
     * Set report changed.
     */
    public void setChanged(boolean changed) {
        designer.setChanged(changed);
    }

    /**
     * Get the undo manager of this report.
     */
    public UndoMgr getUndoMgr() {
        return designer.getUndoMgr();
    }

    /**
     * Check if the target is a section.
     * @return true if section target.
     */
    public boolean isSectionTarget() {
        return designer.isSectionTarget();
    }

    /**
     * Insert a table into design view.
     */
    public String insertTable(int r, int c, boolean append) {
        return designer.insertTable(r, c, append);
    }

    /**
     * Insert a text into design view.
     */
    public String insertText(boolean append) {
        return designer.insertText(append);
    }

    /**
     * Insert a text box into design view.
     */
    public String insertTextBox(boolean append) {
        return designer.insertTextBox(append);
    }

    /**
     * Insert a section into design view.
     */
    public String insertSection(boolean append) {
        return designer.insertSection(append);
    }

    /**
     * Insert a chart into design view.
     */
    public String insertChart(int type, boolean append) {
        return designer.insertChart(type, append);
    }

    /**
     * Insert a form into design view.
     */
    public String insertForm(int r, int c, boolean append) {
        return designer.insertForm(r, c, append);
    }

    /**
     * Insert an image into design view.
     */
    public String insertImage(boolean append) {
        return designer.insertImage(append);
    }

    /**
     * Insert a painter into design view.
     */
    public String insertPainter(boolean append) {
        return designer.insertPainter(append);
    }

    /**
     * Insert a container into design view.
     */
    public String insertContainer(boolean append) {
        return designer.insertContainer(append);
    }

    /**
     * Insert a table of contents into design view.
     */
    public String insertTOC(boolean append) {
        return designer.insertTOC(append);
    }

    /**
     * Insert a heading into design view.
     */
    public String insertHeading(int level, boolean append) {
        return designer.insertHeading(level, append);
    }

    /**
     * Insert a separator into design view.
     */
    public String insertSeparator(boolean append) {
        return designer.insertSeparator(append);
    }

    /**
     * Insert a bullet into design view.
     */
    public String insertBullet(boolean append) {
        return designer.insertBullet(append);
    }

    /**
     * Insert a tab into design view.
     */
    public String insertTab(boolean append) {
        return designer.insertTab(append);
    }

    /**
     * Insert an linefeed into design view.
     */
    public String insertLinefeed(boolean append) {
        return designer.insertLinefeed(append);
    }

    /**
     * Insert a break into current target.
     */
    public String insertBreak(boolean append) {
        return designer.insertBreak(append);
    }

    /**
     * Insert a space into design view.
     */
    public String insertSpace(boolean append) {
        return designer.insertSpace(append);
    }

    /**
     * Insert a page break into design view.
     */
    public String insertPageBreak(boolean append) {
        return designer.insertPageBreak(append);
    }

    /**
     * Insert a conditional page break into design view.
     */
    public String insertCondPageBreak(boolean append) {
        return designer.insertCondPageBreak(append);
    }

    /**
     * Insert an area break into design view.
     */
    public String insertAreaBreak(boolean append) {
        return designer.insertAreaBreak(append);
    }

    /**
     * Insert an area into current page.
     */
    public void insertArea(boolean append) {
        designer.insertArea(append);
    }

    /**
     * Insert sub report into design view.
     */
    public String insertSubreport() {
        return designer.insertSubreport();
    }

    /**
     * Insert a button into design view.
     */
    public String insertButton(boolean append) {
        return designer.insertButton(append);
    }

    /**
     * Insert a image button into design view.
     */
    public String insertImageButton(boolean append) {
        return designer.insertImageButton(append);
    }

    /**
     * Insert a check box into design view.
     */
    public String insertCheckBox(boolean append) {
        return designer.insertCheckBox(append);
    }

    /**
     * Insert a radio button into design view.
     */
    public String insertRadioButton(boolean append) {
        return designer.insertRadioButton(append);
    }

    /**
     * Insert a choice into design view.
     */
    public String insertChoice(boolean append) {
        return designer.insertChoice(append);
    }

    /**
     * Insert a date combo into design view.
     */
    public String insertDateCombo(boolean append) {
        return designer.insertDateCombo(append);
    }

    /**
     * Insert a text field into design view.
     */
    public String insertTextField(boolean append) {
        return designer.insertTextField(append);
    }

    /**
     * Insert a text area into design view.
     */
    public String insertTextArea(boolean append) {
        return designer.insertTextArea(append);
    }

    /**
     * Insert a running total into design view.
     */
    public String insertRunningTotal(boolean append) {
        return designer.insertRunningTotal(append);
    }

    /**
     * Insert a bean into design view.
     */
    public String insertBean(boolean append) {
        return designer.insertBean(append);
    }

    public String insertCube(boolean append) {
        return designer.insertCube(append);
    }

    /**
     * Insert an element into design view.
     */
    public void insert(ReportElement elem, boolean append) {
        designer.insert(elem, append);
    }

    /**
     * Draw a shape into the design view.
     */
    public void drawShape(PageLayout.Shape shape, boolean append) {
        designer.drawShape(shape, append);
    }

    /**
     * Copy current selected elements.
     */
    public void copy() {
        designer.copy();
    }

    /**
     * Cut current selected elements.
     */
    public void cut() {
        designer.cut();
    }

    /**
     * Paste the copied/cut elements.
     */
    public void paste(boolean append) {
        designer.paste(append);
    }

    /**
     * Check if the target is pasteable now.
     */
    public boolean isPasteable() {
        return designer.isPasteable();
    }

    /**
     * Get the current element.
     */
    public ReportElement getCurrent() {
        return designer.getCurrent();
    }

    /**
     * Get the selected elements.
     */
    public ReportElement[] getSelectedElements() {
        return designer.getSelectedElements();
    }

    /**
     * Set the selected elements.
     */
    public void setSelectedElements(ReportElement[] elems) {
        designer.setSelectedElements(elems);
    }

    /**
     * Check if it is alignable.
     */
    public boolean isAlignable() {
        return designer.isAlignable();
    }

    /**
     * Check if it is distributable.
     */
    public boolean isDistributable() {
        return designer.isDistributable();
    }

    /**
     * Get the current selected page.
     */
    public DesignPane.DesignPage getCurrentPage() {
        return designer.getCurrentPage();
    }

    /**
     * Get the current selected shape.
     */
    public PageLayout.Shape getCurrentShape() {
        return designer.getCurrentShape();
    }

    // contextual popup menu
    public JPopupMenu getPopupMenu(Point loc) {
        return designer.getPopupMenu(loc);
    }

    // show the property window
    public void showProperty() {
        designer.showProperty();
    }

    /**
     * Display current page number.
     */
    public void showPageNumber(int page) {
        designer.showPageNumber(page);
    }

    /**
     * Display current page size.
     */
    public void showPageSize(Size size) {
        designer.showPageSize(size);
    }

    /**
     * Show a status message.
     */
    public void showStatus(String msg) {
        designer.showStatus(msg);
    }

    /**
     * The pages the pane shows.
     */
    public Enumeration getStylePages() {
        return designer.getStylePages();
    }

    public int getRedoCount() {
        return designer.getRedoCount();
    }

    public void redo() {
        designer.redo();
    }

    /**
     * Delete the selected elements.
     */
    public void delete() {
        designer.delete();
    }

    public boolean isDrawingArea() {
        return designer.isDrawingArea();
    }

    public boolean isOrderingArea() {
        return designer.isOrderingArea();
    }

    /**
     * The selected table cells (or their data cells).
     */
    public java.awt.Rectangle getSelectedRegion(boolean data) {
        return designer.getSelectedRegion(data);
    }

    /**
     * What kind of table cells are selected in the pane.
     */
    public int getSelectionType() {
        return designer.getSelectionType();
    }

    /**
     * Tell the pane's action listeners of a command.
     */
    public void fireActionEvent(String cmd) {
        designer.fireActionEvent(cmd);
    }

    /**
     * Re-print an element to show new properties.
     * @param elem report element
     */
    public void reprint(ReportElement elem) {
        designer.reprint(elem);
    }

    /**
     * Get the count of pages.
     */
    public int getPageCount() {
        return designer.getPageCount();
    }

    /**
     * Get the element with the specified name.
     * @param name the name of the element.
     */
    public ReportElement getElement(String name) {
        return designer.getElement(name);
    }

    // refresh current page
    public void refresh() throws Exception {
        designer.refresh();
    }

    /**
     * Edit the script.
     */
    public void editScript() {
        designer.editScript();
    }

    /**
     * Add an action listener.
     */
    public void addActionListener(ActionListener listener) {
        designer.addActionListener(listener);
    }

    /**
     * Remove an action listener.
     */
    public void removeActionListener(ActionListener listener) {
        designer.removeActionListener(listener);
    }

    /**
     * Add an item listener.
     */
    public void addItemListener(ItemListener listener) {
        designer.addItemListener(listener);
    }

    /**
     * Remove an item listener.
     */
    public void removeItemListener(ItemListener listener) {
        designer.removeItemListener(listener);
    }

    /**
     * Implements the DesignView interface.
     */
    public void zoom(double scale) {
        ((PreviewPane) designer).zoom(scale);
    }

    /**
     * Get zoom scaling.
     * @return zoom scaling of designer.
     */
    public double getZoom() {
        return designer.getZoom();
    }

    public void setFileName(String path) {
        designer.setFileName(path);
    }

    public String save() {
        // Bean panes are saved through BeanDesignPane's own save. Every other pane uses the
        // DesignPane save.
        if(designer instanceof BeanDesignPane) {
          Object key = null;

          if(report != null) {
             key = report.getProperty("ReportKey");
          }

          return ((BeanDesignPane) designer).save();
        }
        else {
          return designer.save();
        }
    }

    public String saveAs() {
        return designer.saveAs();
    }

    /**
     * Implements the StyleDesignView interface.
     * Change design view edit mode.
     */
    public void setEditLayout(String layout) {
        // The StyleDesignView methods only take effect on a StyleDesignPane. For any other pane
        // they do nothing.
        if(designer instanceof StyleDesignPane) {
            ((StyleDesignPane) designer).setEditLayout(layout);
        }
    }

    /**
     * Implements the StyleDesignView interface.
     * Set whether to order the areas.
     * @param order true to order the areas.
     */
    public void orderAreas(boolean order) {
        if(designer instanceof StyleDesignPane) {
            ((StyleDesignPane) designer).orderAreas(order);
        }
    }

    /**
     * Implements the StyleDesignView interface.
     * Set number of columns per page in order-areas mode.
     * @param cnt number of columns.
     */
    public void setColumns(int cnt) {
        if(designer instanceof StyleDesignPane) {
            ((StyleDesignPane) designer).setColumns(cnt);
        }
    }

    /**
     * Get current selected frame if current is in edit-layout mode.
     * @return current frame.
     */
    public int getCurrentFrame() {
        // Frames exist only in a style pane. Any other pane reports frame 0.
        if(designer instanceof StyleDesignPane) {
            return ((StyleDesignPane) designer).getCurrentFrame();
        }

        return 0;
    }

    /**
     * These fields are package-private so layoutListener and other code in this package can reach
     * them. The pane is set once in the constructor and never replaced.
     */
    DesignPane designer;
    /**
     * Holds only "CORE" or "ENTERPRISE", never "SHAPES". It records the element palette to go back
     * to after layout editing.
     */
    String currentTBName;
    ReportSheet report;

    /**
     * Switches the palette when layout editing is toggled from either the layout tool button or
     * the layout view action. A null event counts as "selected" and shows SHAPES. Otherwise the
     * event source must be an AbstractButton, or the cast throws. Turning the button off returns
     * to currentTBName, so the user gets back whichever of CORE or ENTERPRISE they had open.
     */
    private ActionListener layoutListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            // The null check must come before the cast, because the short-circuit keeps
            // getSource() from being called on a null event.
            String tbName = (evt == null || (((AbstractButton) evt.getSource())
                             .isSelected())) ? "SHAPES" : currentTBName;

            tbLayout.show(palette, tbName);
        }
    };

    JPanel palette;
    CardLayout tbLayout;

    JToolBar coreTB;
    JToolBar eeTB;
    JToolBar shapeTB;
    JButton prevB;
    JButton nextB;

    /**
     * Maps each palette component to its DesignAction, across the core, enterprise and shape
     * toolbars. updateButtons reads it to set each component's enabled state.
     */
    Hashtable actionMap = new Hashtable();

    /**
     * Copies each action's enabled state to its palette component. Components without a mapped
     * action, such as prevB and nextB, are not touched and stay enabled.
     */
    public void updateButtons() {
        Enumeration comps = actionMap.keys();

        while(comps.hasMoreElements()) {
            Component comp = (Component) comps.nextElement();
            DesignAction action = (DesignAction) actionMap.get(comp);

            comp.setEnabled(action.isEnabled());
        }
    }

    /**
     * Adds one component per action. The action's own toolbar component is used when it has one.
     * Otherwise a plain JButton is made from the action's icon, with the label as tooltip. Every
     * component is put in actionMap, including ones that are not buttons.
     */
    private void initToolbar(JToolBar toolbar, DesignAction[] actions) {
        Component comp = null;

        for(int i = 0; i < actions.length; i++) {
            if((comp = actions[i].getToolbarComponent()) == null) {
                comp = new JButton(actions[i].getIcon());
                ((JButton) comp).setToolTipText(actions[i].getLabel());
            }

            // Only buttons can fire the action, so only AbstractButtons get the action as a
            // listener. The margin is set to zero to keep the palette compact.
            if(comp instanceof AbstractButton) {
                AbstractButton ab = (AbstractButton) comp;

                ab.addActionListener(actions[i]);

                ab.setMargin(new Insets(0, 0, 0, 0));
            }

            toolbar.add(comp);

            actionMap.put(comp, actions[i]);
        }

        // Rollover look, no dragging off, no border and the default margin give all three cards
        // the same flat appearance.
        toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        toolbar.setFloatable(false);
        toolbar.setBorderPainted(false);
        toolbar.setMargin(null);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError. That lets
     * the lookup sit inside the array initializers and ternaries above. Being an Error, it also
     * gets past their catch (Exception) blocks.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Class objects are cached here, shared by all views, and filled on first use by the ternaries
     * above. A null field means the class has not been looked up yet.
     */
    static Class tableWizardActionClass;
    static Class tableToolActionClass;
    static Class textActionClass;
    static Class textBoxActionClass;
    static Class sectionWizardActionClass;
    static Class sectionActionClass;
    static Class chartToolActionClass;
    static Class formToolActionClass;
    static Class imageActionClass;
    static Class painterActionClass;
    static Class separatorActionClass;
    static Class bulletActionClass;
    static Class beanActionClass;
    static Class tocActionClass;
    static Class headingToolActionClass;
    static Class runningTotalActionClass;
    static Class containerActionClass;
    static Class tabActionClass;
    static Class newlineActionClass;
    static Class spaceActionClass;
    static Class buttonActionClass;
    static Class imageButtonActionClass;
    static Class radioActionClass;
    static Class checkBoxActionClass;
    static Class choiceActionClass;
    static Class textFieldActionClass;
    static Class textAreaActionClass;
    static Class drawRectangleActionClass;
    static Class drawLineActionClass;
    static Class drawOvalActionClass;
    static Class layoutToolActionClass;
    static Class layoutViewActionClass;
    static Class fontToolActionClass;
}
