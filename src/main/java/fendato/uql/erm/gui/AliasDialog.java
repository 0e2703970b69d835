/*
 * Modal dialog that asks for a table alias and shows the table name, plus the table type when one
 * is given, in read-only fields. The static prompt builds the dialog from a PartitionGraph parent,
 * fills it, shows it and reads back the trimmed alias. OK runs verify, then update, then sets ok
 * and closes the dialog. Cancel only clears ok and closes it. update renames an alias in the
 * partition only when populate(XPartition, String) has stored both partition and table, because
 * the other populate overloads leave table unset.
 */
package fendato.uql.erm.gui;

import fendato.uql.erm.XPartition;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * This dialog allows users to specify a table alias.
 */
class AliasDialog extends JDialog {
    /**
     * Get the table alias by prompting user.
     * @param parent parent partition graph.
     * @param table table name.
     * @param type table type.
     * @return new table alias, null if cancelled.
     */
    public static String prompt(Component parent, String table, String type) {
        AliasDialog dlg = new AliasDialog(parent);

        dlg.populate(table, type);
        // The constructor makes the dialog modal, and ok and the alias text are read only after
        // this call returns.
        Tool.show(dlg);

        String alias = dlg.getName().trim();

        // Returns null when the dialog was cancelled or the trimmed alias is empty.
        return dlg.ok && alias.length() > 0 ? alias : null;
    }
    
    /**
     * Create an instance of AliasDialog.
     * @param parent parent partition graph.
     */
    public AliasDialog(Component parent) {
        super(Common2D.findFrame(parent));

        setModal(true);
        setTitle(catalog.getString("Table Alias"));
        // Both casts require parent to be a PartitionGraph; any other component throws
        // ClassCastException here.
        partition = ((PartitionGraph) parent).getPartition();
        // source is the data source name that update passes to renameAlias.
        source = ((PartitionGraph) parent).getMetaDataProvider().getDataSource().getName();
        getContentPane().setLayout(new BorderLayout(5, 2));
        tableTF.setEditable(false);
        typeTF.setEditable(false);
        // The type row stays hidden until populate(String, String) receives a usable type.
        typeTF.setVisible(false);
        typeLabel.setVisible(false);

        JPanel mainPanel = new JPanel();
        Grid2Layout layout = new Grid2Layout(new Insets(2, 2, 2, 2));

        mainPanel.setLayout(layout);
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        mainPanel.add(new JLabel(catalog.getString("Alias") + ":"), layout.at(0, 0));
        mainPanel.add(nameTF, layout.at(0, 1));
        mainPanel.add(new JLabel(catalog.getString("Table") + ":"), layout.at(1, 0));
        mainPanel.add(tableTF, layout.at(1, 1));
        mainPanel.add(typeLabel, layout.at(2, 0));
        mainPanel.add(typeTF, layout.at(2, 1));
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        CommandPanel cmdPanel = new CommandPanel();

        cmdPanel.add(okB);
        cmdPanel.add(cancelB);
        getContentPane().add(cmdPanel, BorderLayout.SOUTH);
        // Pressing Enter triggers OK, so it takes the same verify, update and close path as a
        // click.
        getRootPane().setDefaultButton(okB);

        // install listener
        okB.addActionListener(okListener);
        cancelB.addActionListener(cancelListener);
    }
    
    /**
     * Check if ok is pressed.
     */
    public boolean isOK() {
        return ok;
    }
    
    /**
     * Get the table alias.
     */
    public String getName() {
        // Surrounding spaces are dropped, so " emp " and "emp" compare equal to table in verify
        // and update.
        return nameTF.getText().trim();
    }
    
    /**
     * Populate from a XPartition and table.
     * @param partition current partition.
     * @param table table name.
     */
    public void populate(XPartition partition, String table) {
        if(partition == null || table == null) {
            return;
        }
        
        this.partition = partition;
        this.table = table;
        // The alias field starts with the current alias, and the table field shows what
        // getAliasTable returns for it.
        nameTF.setText(table);
        tableTF.setText(partition.getAliasTable(table));
    }
    
    /**
     * Populate from a table name.
     * @param table table name.
     */
    public void populate(String table) {
        if(table == null) {
            return;
        }
        
        // The alias field is cleared for a new alias; table is not stored, so update() returns at
        // once after this overload.
        nameTF.setText("");
        tableTF.setText(table);
    }

    /**
     * Populate from a table name and type.
     * @param table table name.
     * @param type table type.
     */
    public void populate(String table, String type) {
        // A type that is null, or the text "null" in any letter case, keeps the type row hidden.
        if(type != null && !"null".equalsIgnoreCase(type)) {
            typeTF.setText(type);
            typeTF.setVisible(true);
            typeLabel.setVisible(true);
        }

        populate(table);
    }
    
    /**
     * Update the alias.
     */
    public void update() {
        if(table == null || partition == null) {
            return;
        }
        
        // A rename happens only when the text differs; for example, table "emp" kept as "emp"
        // makes no call.
        if(!getName().equals(table)) {
            partition.renameAlias(source, table, getName());
        }
    }

    /**
     * Verify the alias name.
     * @return false if verification failed.
     */
    public boolean verify() {
        String name = getName();
        
        // An unchanged alias is accepted before any identifier, empty, dot or uniqueness check
        // runs.
        if(getName().equals(table)) {
            return true;
        }
        
        if(!Tool.isValidIdentifier(name, this, false)) {
            return false;
        }
        
        if(name.length() == 0) {
            GuiTool.showMessageDialog(AliasDialog.this, 
                catalog.getString("designer.qb.emptyAlias"));
            return false;
        }
        else if(name.indexOf(".") != -1) {
            GuiTool.showMessageDialog(AliasDialog.this, 
                catalog.getString("designer.qb.aliasWithDot"));
            return false;
        }
        else if(partition != null) {
            // The comparison ignores case, so alias "Orders" is rejected when the partition holds
            // "ORDERS".
            for(Enumeration e = partition.getTables(); e.hasMoreElements(); ) {
                if(e.nextElement().toString().equalsIgnoreCase(name)) {
                    GuiTool.showMessageDialog(AliasDialog.this, 
                        catalog.getString("designer.qb.aliasExists"));
                    return false;
                }
            }
        }
        
        return true;
    }

    ActionListener okListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // update runs only after verify passes, and ok is set before dispose so that prompt
            // reads true.
            if(verify()) {
                update();
                ok = true;
                dispose();
            }
        }
    };
    

    ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            ok = false;
            dispose();
        }
    };

    private Catalog catalog = Catalog.getCatalog();
    private JTextField nameTF = new JTextField(25);
    private JTextField tableTF = new JTextField(25);
    private JTextField typeTF = new JTextField(25);
    private JLabel typeLabel = new JLabel(catalog.getString("Type") + ":");
    private JButton okB = new JButton(catalog.getString("OK"));
    private JButton cancelB = new JButton(catalog.getString("Cancel"));
    private XPartition partition;
    private String source;
    private String table;
    private boolean ok = false;
}
