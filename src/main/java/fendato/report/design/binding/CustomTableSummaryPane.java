/*
 * Binds an element to one column view of a data view, plus one grouping and one summarization of
 * that view, and shows the descriptions of the three choices as HTML. populate syncs the attribute
 * with the view, fills the column-view box and restores the attribute's saved names.
 * populateColumnView refills the grouping and summarization boxes from the selected column view
 * whenever that selection changes. Item listeners rebuild the description after a selection
 * change, and update writes the three selected names back to the attribute, cloning the view's
 * column selection when the column view changes.
 */
package fendato.report.design.binding;

import fendato.report.internal.BindableElement;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.dataview.AbstractView;
import fendato.report.internal.dataview.AggregateFieldsView;
import fendato.report.internal.dataview.ColumnView;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.internal.dataview.SummaryView;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Custom binding dialog table summary page.
 */
public class CustomTableSummaryPane extends DataViewAttrPane {

    /**
     * Default constructor.
     */
    protected CustomTableSummaryPane() {
        super();
        setLayout(new BorderLayout(0, 8));
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            Catalog.getCatalog().getString("Data Wizard")));
        JPanel northPane = new JPanel();
        add(northPane, BorderLayout.NORTH);

        GridBagLayout gbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        northPane.setLayout(gbag);

        // Each of rows 0 to 2 pairs a right-aligned label in column 0 with a combo box in column 1
        // of weight 1.0, so only the boxes widen; the empty labels fill column 2 of rows 1 and 2
        // with weight 0.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        JLabel columnViewLabel = new JLabel(Catalog.getCatalog().getString("Select view") + ":");
        columnViewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0D;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbag.setConstraints(columnViewLabel, gbc);
        northPane.add(columnViewLabel);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0D;
        gbc.insets = new Insets(4, 5, 4, 3);
        gbag.setConstraints(columnViewComboBox, gbc);
        northPane.add(columnViewComboBox);
        columnViewComboBox.setRenderer(nameDescriptionRenderer);
        JLabel summaryLabel = new JLabel(Catalog.getCatalog().getString("Select grouping") + ":");
        summaryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.0D;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbag.setConstraints(summaryLabel, gbc);
        northPane.add(summaryLabel);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0D;
        gbc.insets = new Insets(4, 5, 4, 3);
        gbag.setConstraints(summaryComboBox, gbc);
        northPane.add(summaryComboBox);
        summaryComboBox.setRenderer(nameDescriptionRenderer);
        // Grouping and summarization changes only redraw the description; column view changes go
        // through columnViewItemListener, which populate attaches.
        summaryComboBox.addItemListener(produceDescriptionItemListener);
        JLabel summarylabel = new JLabel("");
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.weightx = 0.0D;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbag.setConstraints(summarylabel, gbc);
        northPane.add(summarylabel);

        JLabel aggregateLabel = new JLabel(
            Catalog.getCatalog().getString("Select summarization") + ":");
        aggregateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0.0D;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbag.setConstraints(aggregateLabel, gbc);
        northPane.add(aggregateLabel);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1.0D;
        gbc.insets = new Insets(4, 5, 4, 3);
        gbag.setConstraints(aggregateComboBox, gbc);
        northPane.add(aggregateComboBox);
        aggregateComboBox.setRenderer(nameDescriptionRenderer);
        aggregateComboBox.addItemListener(produceDescriptionItemListener);
        JLabel aggregatelabel = new JLabel("");
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.weightx = 0.0D;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbag.setConstraints(aggregatelabel, gbc);
        northPane.add(aggregatelabel);

        JPanel centerPanel = new JPanel();
        add(centerPanel, BorderLayout.CENTER);
        centerPanel.setLayout(new BorderLayout());
        TitledBorder titledBorder = BorderFactory
            .createTitledBorder(Catalog.getCatalog().getString("Description"));
        centerPanel.setBorder(titledBorder);
        // The HTML content type lets produceDescription use bold labels and paragraph breaks.
        descriptionTextArea.setContentType("text/html");
        descriptionTextArea.setEditable(false);
        centerPanel.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
    }

    /**
     * Get the title of the page.
     */
    @Override
    public String getName() {
        return Catalog.getCatalog().getString("Data Wizard");
    }

    /**
     * Set the pane enability.
     */
    public void setEnabled(boolean b) {
        columnViewComboBox.setEnabled(b);
        summaryComboBox.setEnabled(b);
        aggregateComboBox.setEnabled(b);
        descriptionTextArea.setEnabled(b);
    }

    /**
     * Builds an HTML page with bold View, Group and Summary labels, each followed by the
     * description of that box's selection, or by nothing when the box has none. The casts need
     * each box to hold only its own view type, as populate and populateColumnView fill them.
     */
    private void produceDescription() {
        StringBuffer buf = new StringBuffer();
        buf.append("<html><body>");
        buf.append("<b>");
        buf.append(Catalog.getCatalog().getString("View") + ": </b>");
        Object selectedObj = columnViewComboBox.getSelectedItem();
        if (selectedObj != null) {
            buf.append(((ColumnView) selectedObj).getDescription());
        }
        buf.append("<p><b>");
        buf.append(Catalog.getCatalog().getString("Group") + ": </b>");
        selectedObj = summaryComboBox.getSelectedItem();
        if (selectedObj != null) {
            buf.append(((SummaryView) selectedObj).getDescription());
        }
        buf.append("<p><b>");
        buf.append(Catalog.getCatalog().getString("Summary") + ": </b>");
        selectedObj = aggregateComboBox.getSelectedItem();
        if (selectedObj != null) {
            buf.append(((AggregateFieldsView) selectedObj).getDescription());
        }
        buf.append("</body></html>");
        descriptionTextArea.setText(buf.toString());
    }

    /**
     * Returns the chosen column view, or null when the box is empty or holds another type.
     */
    public ColumnView getSelectedColumnView() {
        Object obj = columnViewComboBox.getSelectedItem();
        if (obj != null && (obj instanceof ColumnView)) {
            return (ColumnView) obj;
        }
        return null;
    }

    /**
     * Sync with the specified data view and attribute.
     */
    @Override
    protected void sync(DataViewAttr attr, DataView view) {
        attr.sync(view);
    }

    /**
     * Populate the GUI with values.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void populate() {
        DataView view = getDataView();
        DataViewAttr attr = getDataViewAttr();
        sync(attr, view);
        DefaultComboBoxModel dcbm1 = (DefaultComboBoxModel) columnViewComboBox.getModel();
        dcbm1.removeAllElements();
        DefaultComboBoxModel dcbm2 = (DefaultComboBoxModel) summaryComboBox.getModel();
        dcbm2.removeAllElements();
        DefaultComboBoxModel dcbm3 = (DefaultComboBoxModel) aggregateComboBox.getModel();
        dcbm3.removeAllElements();
        descriptionTextArea.setText("");
        // Removing the listener before adding it keeps exactly one registration, however often
        // populate runs.
        columnViewComboBox.removeItemListener(columnViewItemListener);
        columnViewComboBox.addItemListener(columnViewItemListener);
        if (view == null) {
            setEnabled(false);
        } else {
            setEnabled(true);
            // Adding the first element to an empty DefaultComboBoxModel selects it, so the box has
            // a selection even when no saved name matches below.
            for (int i = 0; i < view.getColumnViewCount(); i++) {
                dcbm1.addElement(view.getColumnView(i));
            }
            // Saved names are restored in dependency order: the column view first, then
            // populateColumnView rebuilds the other two boxes from it, and only then are the saved
            // grouping and summarization names matched. A name that matches nothing leaves the
            // current selection as it is. populateColumnView is called directly because
            // setSelectedIndex on an item that is already selected fires no item event.
            if (attr != null) {
                for (int i = 0; i < dcbm1.getSize(); i++) {
                    if (((ColumnView) dcbm1.getElementAt(i)).getName()
                            .equals(attr.getColumnViewName())) {
                        columnViewComboBox.setSelectedIndex(i);
                        break;
                    }
                }
                populateColumnView();
                for (int i = 0; i < dcbm2.getSize(); i++) {
                    if (((SummaryView) dcbm2.getElementAt(i)).getName()
                            .equals(attr.getColumnViewSummaryName())) {
                        summaryComboBox.setSelectedIndex(i);
                        break;
                    }
                }
                for (int i = 0; i < dcbm3.getSize(); i++) {
                    if (((AggregateFieldsView) dcbm3.getElementAt(i)).getName()
                            .equals(attr.getColumnViewAggregateName())) {
                        aggregateComboBox.setSelectedIndex(i);
                        break;
                    }
                }
            } else {
                // Without an attribute, the boxes are filled for the preselected column view and
                // nothing is restored.
                populateColumnView();
            }
        }
    }

    /**
     * Apply GUI values to the attribute.
     */
    @Override
    public boolean update() {
        DataViewAttr attr = getDataViewAttr();
        DataView view = getDataView();
        Object selectedObj = columnViewComboBox.getSelectedItem();
        // The column selection object is fetched before the name changes; it is the one cleared
        // when the new name is not found in the view or there is no view.
        ColumnSelectionAttr csAttr = attr.getColumnSelectionAttr();
        String columnViewName = null;
        if (selectedObj != null) {
            columnViewName = ((ColumnView) selectedObj).getName();
        }
        // The column selection is replaced only when the chosen column view differs from the saved
        // one, so an update with the same view keeps the existing column selection. On a change it
        // becomes a clone of the new view's column selection.
        if (columnViewName != null && !columnViewName.equals(attr.getColumnViewName())) {
            attr.setColumnViewName(columnViewName);
            if (view != null) {
                ColumnView cv = view.getColumnView(columnViewName);
                if (cv != null) {
                    attr.setColumnSelectionAttr(
                        (ColumnSelectionAttr) cv.getColumnSelectionAttr().clone());
                } else {
                    csAttr.clear();
                }
            } else {
                csAttr.clear();
            }
        } else if (columnViewName == null) {
            // An empty column view box stores an empty name and clears the column selection.
            attr.setColumnViewName("");
            csAttr.clear();
        }
        // Choosing the blank first entry stores that entry's name: the blank grouping stores its
        // two-space name and the blank summarization stores an empty name. An empty box stores an
        // empty string.
        selectedObj = summaryComboBox.getSelectedItem();
        if (selectedObj != null) {
            attr.setColumnViewSummaryName(((SummaryView) selectedObj).getName());
        } else {
            attr.setColumnViewSummaryName("");
        }
        selectedObj = aggregateComboBox.getSelectedItem();
        if (selectedObj != null) {
            attr.setColumnViewAggregateName(((AggregateFieldsView) selectedObj).getName());
        } else {
            attr.setColumnViewAggregateName("");
        }
        return true;
    }

    /**
     * Rebuilds the dependent boxes whenever the column view selection changes; a combo box fires
     * an item event for both the deselected and the selected item, so the rebuild can run twice
     * per change.
     */
    ItemListener columnViewItemListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            populateColumnView();
        }
    };

    @SuppressWarnings("unchecked")
    private void populateColumnView() {
        // With no column view selected, the method returns early and the other boxes keep their
        // old entries.
        Object obj = columnViewComboBox.getSelectedItem();
        if (obj == null || !(obj instanceof ColumnView)) {
            return;
        }
        ColumnView view = (ColumnView) obj;
        DefaultComboBoxModel dcb = (DefaultComboBoxModel) summaryComboBox.getModel();
        dcb.removeAllElements();
        // The blank entry at index 0 stands for no grouping, and as the first element added it
        // becomes the box's selection.
        dcb.addElement(new SummaryView("  "));
        BindableElement elem = context.getReportElement();
        // only offer the summary types that suit the bound element
        for (int i = 0; i < view.getSummaryViewCount(); i++) {
            SummaryView sumView = view.getSummaryView(i);
            int sumType = sumView.getType();
            // Table elements take groupings and crosstabs, sections take groupings, and charts take
            // type 3. Any other element gets only the blank entry.
            if (elem instanceof TableElementDef) {
                if (sumType == SummaryView.GROUP || sumType == SummaryView.CROSSTAB) {
                    dcb.addElement(sumView);
                }
            } else if (elem instanceof SectionElementDef) {
                if (sumType == SummaryView.GROUP) {
                    dcb.addElement(sumView);
                }
            } else if (elem instanceof ChartElementDef) {
                if (sumType == 3) {
                    dcb.addElement(sumView);
                }
            }
        }
        // Summarizations are not filtered by element kind; every one the column view offers is
        // listed after the blank entry.
        dcb = (DefaultComboBoxModel) aggregateComboBox.getModel();
        dcb.removeAllElements();
        dcb.addElement(new AggregateFieldsView(""));
        for (int i = 0; i < view.getAggregateFieldsViewCount(); i++) {
            dcb.addElement(view.getAggregateFieldsView(i));
        }
        // The description is rebuilt after both boxes are refilled, so it reflects their new
        // selections.
        produceDescription();
    }

    ItemListener produceDescriptionItemListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            produceDescription();
        }
    };

    /**
     * Used by all three combo boxes: any AbstractView is shown by name, and an empty text becomes
     * a single space so that a blank entry keeps the height of a normal row instead of collapsing.
     */
    DefaultListCellRenderer nameDescriptionRenderer = new DefaultListCellRenderer() {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof AbstractView) {
                this.setText(((AbstractView) value).getName());
            }
            if (getText().equals("")) {
                this.setText(" ");
            }
            return this;
        }
    };

    /**
     * All three boxes use DefaultComboBoxModel, which populate and populateColumnView cast to when
     * refilling them.
     */
    private JComboBox columnViewComboBox = new JComboBox(new DefaultComboBoxModel());
    private JComboBox summaryComboBox = new JComboBox(new DefaultComboBoxModel());
    private JComboBox aggregateComboBox = new JComboBox(new DefaultComboBoxModel());
    /**
     * A JTextPane rather than a plain text area, so it can render the HTML from
     * produceDescription.
     */
    private JTextPane descriptionTextArea = new JTextPane();
}
