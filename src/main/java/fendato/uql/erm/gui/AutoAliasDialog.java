/*
 * Modal dialog that edits the auto-alias settings of one table in a partition. A checkbox turns
 * auto aliasing on, and one row per table linked to it by a relationship lets the user select that
 * source table, name an alias, keep outgoing links and give a prefix. populate must run before the
 * dialog is shown: it collects the linked tables, presets rows from the table's existing
 * AutoAlias, and may refuse the table. OK runs verify and then update, which writes a new
 * AutoAlias, or null when the checkbox is off, back into the partition; Cancel closes without
 * writing. The parent component sits in a static field that the static row class reads to reach
 * the PartitionGraph during verification.
 */
package fendato.uql.erm.gui;

import fendato.uql.XNode;
import fendato.uql.erm.AutoAlias;
import fendato.uql.erm.AutoAlias.IncomingJoin;
import fendato.uql.erm.XPartition;
import fendato.uql.erm.XRelationship;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.widget.Grid2Layout;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This dialog allows users to specify auto aliase links.
 */
class AutoAliasDialog extends JDialog {
    /**
     * Create an instance of AutoAliasDialog.
     * @param parent parent component.
     */
    public AutoAliasDialog(Component parent) {
        super(Common2D.findFrame(parent));
        // The field is static so that IncomingJoinPane, a static class, can read it; each new
        // dialog replaces the value for every row.
        this.parent = parent;
        setModal(true);
        setTitle(catalog.getString("Properties"));
        getContentPane().setLayout(new BorderLayout(5, 2));

        // create list pane
        JScrollPane jscroller = new JScrollPane(listPane);
        listPane.setLayout(new VFlowLayout(8, 2, 2));
        jscroller.setPreferredSize(new Dimension(500, 320));
        jscroller.setBorder(new TitledBorder(
            catalog.getString("Incoming Joins")));
        getContentPane().add(autoAliasCB, BorderLayout.NORTH);
        getContentPane().add(jscroller, BorderLayout.CENTER);

        CommandPanel cmdPanel = new CommandPanel();

        cmdPanel.add(okB);
        cmdPanel.add(cancelB);
        getContentPane().add(cmdPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okB);

        // install listener
        okB.addActionListener(okListener);
        cancelB.addActionListener(cancelListener);

        // Toggling the main checkbox enables or disables every row.
        autoAliasCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setEnabled();
            }
        });
    }

    /**
     * Populate from a XPartition and table.
     * @param partition current partition.
     * @param table table name.
     * @return false if populating is not successful.
     */
    public boolean populate(XPartition partition, String table) {
        if(partition == null || table == null) {
            // With nothing to load, no rows are built, yet the call still reports success.
            return true;
        }

        this.partition = partition;
        this.table = table;

        // get all source of incoming joins
        Enumeration relationships = partition.getRelationships();
        Hashtable sourceTables = new Hashtable();

        // For each relationship that touches table, the other end becomes the source table, and
        // col is the column on table's side of the link.
        while(relationships.hasMoreElements()) {
            XRelationship relationship =
                (XRelationship) relationships.nextElement();
            String srcTable = null;
            String col = null;

            if(relationship.getDependentTable().equals(table)) {
                srcTable = relationship.getIndependentTable();
                col = relationship.getDependentColumn();
            }
            else if(relationship.getIndependentTable().equals(table)) {
                srcTable = relationship.getDependentTable();
                col = relationship.getIndependentColumn();
            }

            if(srcTable != null && col != null) {
                // sourceTables maps each source table to the set of table's columns that it links
                // to.
                Set columns = (Set) sourceTables.get(srcTable);

                if(columns == null) {
                    Set newColumns = new HashSet();
                    newColumns.add(col);
                    sourceTables.put(srcTable, newColumns);
                }
                else if(columns.contains(col)) {
                    GuiTool.showMessageDialog(AutoAliasDialog.this, 
                        catalog.getString(
                            "designer.qb.autoAliasMultiLinks", 
                            new String[] { srcTable, col }));
                    return false;
                }
                else {
                    columns.add(col);
                }
            }
        }

        // set up incoming join pane
        AutoAlias autoAlias = partition.getAutoAlias(table);
        Hashtable joinMap = new Hashtable();
        Iterator it = sourceTables.keySet().iterator();

        // The checkbox starts on only when an existing AutoAlias has at least one incoming join.
        autoAliasCB.setSelected(autoAlias != null && 
            autoAlias.getIncomingJoinCount() > 0);

        // map from table to join
        if(autoAlias != null) {
            for(int i = 0; i < autoAlias.getIncomingJoinCount(); i++) {
                IncomingJoin join = autoAlias.getIncomingJoin(i);
                // Existing joins are keyed by source table so each row can be preset. A join whose
                // source table has no relationship with table gets no row, so the next update
                // drops it.
                joinMap.put(join.getSourceTable(), join);
            }
        }

        // set up incoming pane
        while(it.hasNext()) {
            String srcTable = (String) it.next();
            IncomingJoin join = (IncomingJoin) joinMap.get(srcTable);
            // One row is added per source table, in the Hashtable's key order; a row with no
            // matching join starts blank.
            IncomingJoinPane joinPane =new IncomingJoinPane(srcTable, join);

            listPane.add(joinPane);
        }

        // Applies the checkbox state to the new rows.
        setEnabled();

        return true;
    }

    /**
     * Update the auto alias links.
     */
    public void update() {
        // changed is set on every OK that passes verify, even when no setting differs.
        changed = true;

        if(!autoAliasCB.isSelected()) {
            // Unchecking removes the table's auto alias by storing null.
            partition.setAutoAlias(table, null);
            return;
        }

        AutoAlias autoAlias = new AutoAlias();

        for(int i = 0; i < listPane.getComponentCount(); i++) {
            IncomingJoinPane joinPane =
                (IncomingJoinPane) listPane.getComponent(i);
            IncomingJoin join = joinPane.getIncomingJoin();

            // Rows whose source checkbox is clear add nothing.
            if(join != null) {
                autoAlias.addIncomingJoin(join);
            }
        }

        partition.setAutoAlias(table, autoAlias);
    }

    /**
     * Check if changed.
     */
    public boolean isChanged() {
        // Lets the caller tell an applied OK from Cancel after the modal dialog closes.
        return changed;
    }

    /**
     * Verify aliases.
     * @return false if verification failed.
     */
    public boolean verify() {
        // With auto aliasing off there is nothing to check.
        if(!autoAliasCB.isSelected()) {
            return true;
        }

        boolean empty = true;
        Set aliases = new HashSet();

        for(int i = 0; i < listPane.getComponentCount(); i++) {
            IncomingJoinPane joinPane =
                (IncomingJoinPane) listPane.getComponent(i);

            // Each row first checks its own alias, and the first failing row stops the scan.
            if(!joinPane.verify()) {
                return false;
            }

            IncomingJoin join = joinPane.getIncomingJoin();
            empty = empty && join == null;

            // Set.add returns false on a repeat, so two rows both using alias "a1" are rejected.
            if(join != null && !aliases.add(join.getAlias())) {
                GuiTool.showMessageDialog(AutoAliasDialog.this,
                    catalog.getString("designer.qb.aliasExists"));
                return false;
            }
        }

        // Aliases must also be unique against the auto aliases of the partition's other tables;
        // this table's own stored aliases are skipped because update replaces them.
        Enumeration e = partition.getTables();

        while(e.hasMoreElements()) {
            String tname = (String) e.nextElement();

            if(tname.equals(table)) {
                continue;
            }

            AutoAlias al = partition.getAutoAlias(tname);

            if(al != null) {
                for(int i = 0; i < al.getIncomingJoinCount(); i++) {
                    if(aliases.contains(al.getIncomingJoin(i).getAlias())) {
                        GuiTool.showMessageDialog(AutoAliasDialog.this,
                            catalog.getString("designer.qb.aliasExists"));
                        return false;
                    }
                }
            }
        }

        // Turning the checkbox on with no row selected is refused.
        if(empty) {
            GuiTool.showMessageDialog(AutoAliasDialog.this,
                catalog.getString("designer.qb.autoAliasEmptyIncoming"));
            return false;
        }

        return !empty;
    }

    /**
     * Pushes the main checkbox state into every row, and each row then sets its own controls.
     */
    private void setEnabled() {
        for(int i = 0; i < listPane.getComponentCount(); i++) {
            IncomingJoinPane joinPane =
                (IncomingJoinPane) listPane.getComponent(i);

            joinPane.setEnabled(autoAliasCB.isSelected());
        }
    }

    /**
     * Incoming join pane.
     */
    static class IncomingJoinPane extends JPanel {
        /**
         * Create a IncomingJoinPane.
         * @param join incoming join.
         */
        public IncomingJoinPane(String srcTable, IncomingJoin join) {
            Grid2Layout layout = new Grid2Layout(new Insets(1, 1, 1, 1));
            setLayout(layout);
            sourceCB = new JCheckBox(srcTable);
            aliasLB = new JLabel(catalog.getString("Table Alias") + ":");
            prefixLB = new JLabel(catalog.getString("Table Prefix") + ":");

            Insets ins = new Insets(1, 8, 1, 1);
            // Row 0 holds the source checkbox across four columns, row 1 the alias label and
            // field, and row 2 the keep-outgoing checkbox and the prefix; rows 1 and 2 are
            // indented by a blank label in column 0.
            add(sourceCB, layout.at(0, 0, 1, 4));
           
            add(new JLabel("   "), layout.at(1, 0));
            add(aliasLB, layout.at(1, 1, 1, 1, 
                1, new Insets(1, 5, 1, 1)));
            add(aliasTF, layout.at(1, 2, 1, 3).setWeightX(100));
            add(new JLabel("   "), layout.at(2, 0));
            add(outgoingCB, layout.at(2, 1, 1, 2));
            add(prefixLB, layout.at(2, 3, 1, 1, 4, ins));
            add(prefixTF, layout.at(2, 4, 1, 1, 1));

            // A row starts selected only when an existing join was passed in.
            sourceCB.setSelected(join != null);

            if(join != null) {
                outgoingCB.setSelected(join.isKeepOutgoing());

                if(join.getAlias() != null) {
                    aliasTF.setText(join.getAlias());
                }

                if(join.getPrefix() != null) {
                    prefixTF.setText(join.getPrefix());
                }
            }

            // Any change recomputes the enabled states; the text fields fire only when Enter is
            // pressed.
            sourceCB.addActionListener(changeListener);
            outgoingCB.addActionListener(changeListener);
            aliasTF.addActionListener(changeListener);
            prefixTF.addActionListener(changeListener);
            // Sets the first enabled states before the dialog enables or disables the whole row.
            setEnabled();
        }

        /**
         * Get the incoming join from this pane.
         * @return incoming join.
         */
        public IncomingJoin getIncomingJoin() {
            // An unselected row yields null, which update skips and verify counts toward an empty
            // selection.
            if(!sourceCB.isSelected()) {
                return null;
            }

            IncomingJoin join = new IncomingJoin();
            join.setSourceTable(sourceCB.getText());
            join.setKeepOutgoing(outgoingCB.isSelected());
            // An empty field is stored as null; the text is not trimmed here.
            join.setAlias(aliasTF.getText().length() == 0 ? 
                null : aliasTF.getText());
            join.setPrefix(prefixTF.getText().length() == 0 ? 
                null : prefixTF.getText());

            return join;
        }

        /**
         * Verify the incoming join.
         */
        public boolean verify() {
            // nothing to validate
            if(!sourceCB.isSelected()) {
                return true;
            }

            // The alias is trimmed for these checks, so "  " counts as empty.
            String alias = aliasTF.getText().trim();
            boolean exists = false;

            if(alias.length() == 0) {
                GuiTool.showMessageDialog(IncomingJoinPane.this,
                    catalog.getString("designer.qb.emptyAlias"));
                return false;
            }
            else if(!Tool.isValidIdentifier(alias, this, false)) {
                return false;
            }
            else if(alias.indexOf(".") != -1) {
                GuiTool.showMessageDialog(IncomingJoinPane.this,
                    catalog.getString("designer.qb.aliasWithDot"));
                return false;
            }
            else {
                // Reads the static parent, so the dialog's parent must be a PartitionGraph.
                PartitionGraph partitionGraph = (PartitionGraph) parent;

                exists = partitionGraph.getPartition().
                    containsTable(alias, false);
                // The alias collides if it is a table or an alias already in the partition, or
                // else if it exactly matches the name of a table listed by the metadata provider.
                exists = exists || partitionGraph.getPartition().isAlias(alias);

                // alias cannot be existing table name
                if(!exists) {
                    XNode[] tables = partitionGraph.getMetaDataProvider().
                        getTables();

                    for(int i = 0; i < tables.length; i++) {
                        if(tables[i].getName().equals(alias)) {
                            exists = true;
                            break;
                        }
                    }
                }
            }

            if(exists) {
                GuiTool.showMessageDialog(IncomingJoinPane.this,
                    Catalog.getCatalog().getString("designer.qb.aliasExists"));
                return false;
            }

            return true;
        }

        /**
         * Set enabled state.
         * @param enabled true if to be enabled.
         */
        public void setEnabled(boolean enabled) {
            // Overridden so that enabling the row also reapplies the rules for each control.
            super.setEnabled(enabled);
            setEnabled();
        }

        /**
         * Set enabled states of components.
         */
        public void setEnabled() {
            // A disabled row greys out every control. In an enabled row the source checkbox is
            // always on, the alias and keep-outgoing controls follow the source checkbox, and the
            // prefix needs both the source and keep-outgoing checkboxes selected.
            if(!isEnabled()) {
                sourceCB.setEnabled(false);
                aliasTF.setEnabled(false);
                outgoingCB.setEnabled(false);
                prefixTF.setEnabled(false);
                aliasLB.setEnabled(false);
                prefixLB.setEnabled(false);
            }
            else {
                sourceCB.setEnabled(true);
                aliasTF.setEnabled(sourceCB.isSelected());
                outgoingCB.setEnabled(sourceCB.isSelected());
                prefixTF.setEnabled(sourceCB.isSelected() &&
                    outgoingCB.isSelected());
                aliasLB.setEnabled(aliasTF.isEnabled());
                prefixLB.setEnabled(prefixTF.isEnabled());
            }
        }

        ActionListener changeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setEnabled();
            }
        };

        private Catalog catalog = Catalog.getCatalog();
        private IncomingJoin join;
        private JCheckBox sourceCB;
        private JCheckBox outgoingCB =
            new JCheckBox(catalog.getString("Keep Outgoing Links"));
        private JTextField aliasTF = new JTextField(20);
        private JTextField prefixTF = new JTextField(20);
        private JLabel prefixLB, aliasLB;
    }

    ActionListener okListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Nothing is written unless verify passes; update then sets changed.
            if(verify()) {
                update();
                dispose();
            }
        }
    };

    ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Cancel leaves both the partition and changed untouched.
            dispose();
        }
    };

    private static Component parent = null;
    private Catalog catalog = Catalog.getCatalog();
    private JCheckBox autoAliasCB =
        new JCheckBox(catalog.getString("Enable Auto Aliasing"));
    private JPanel listPane = new JPanel();
    private JButton okB = new JButton(catalog.getString("OK"));
    private JButton cancelB = new JButton(catalog.getString("Cancel"));
    private XPartition partition;
    private String table;
    private boolean changed = false;
}
