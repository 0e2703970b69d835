/*
 * Shows a non-modal list of report elements so the user can rebind them one at a time. Each list
 * entry is an Object[] holding the element, its column selection and its source attribute, and the
 * three getCurrent methods read those slots for the selected row. The binding button runs the
 * binding action on a table or section. The generate button writes the entry's column selection
 * into the element, then syncs and reprints the report and, for a section, also generates its
 * fields. Elements that belong to another report are drawn in italics and cannot be edited here,
 * and closing refreshes the design pane.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.SectionElement;
import fendato.report.TableElement;
import fendato.report.design.action.BindingAction;
import fendato.report.design.action.DesignAction;
import fendato.report.design.action.SectionGenerateAction;
import fendato.report.internal.BaseElement;
import fendato.report.internal.BindableElement;
import fendato.report.internal.DesignSession;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.ColumnSelection;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RebindingDialog extends JDialog {
        /**
         * Show RebindingDialog.
         */
        public static void show(DesignPane pane, Object[] elems) {
                RebindingDialog dialog = new RebindingDialog(pane, elems);
                Tool.show(dialog);
        }

        private RebindingDialog(DesignPane pane, Object[] elems) {
                super(Common2D.findFrame(pane));
                Catalog catalog = Catalog.getCatalog();

                msg =   catalog.getString("designer.design.rebinding.msg0") + "\n" +
                        catalog.getString("designer.design.rebinding.msg1") + "\n" +
                        catalog.getString("designer.design.rebinding.msg2");
                gfields = catalog.getString("Generate Fields");
                aupdate = catalog.getString("Update Fields");
                editbindingB = new JButton(catalog.getString("Binding Data"));
                generatefieldsB = new JButton(gfields);
                closeB = new JButton(catalog.getString("Close"));

                this.pane = pane;
                this.listModel = new DefaultListModel();

                // Each element of elems must be an Object[] of at least three slots, element
                // first, because the renderer and the getCurrent methods cast them that way.
                for(int i = 0; i < elems.length; i++)
                        listModel.addElement(elems[i]);

                this.list = new JList(listModel);
                this.list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                this.list.setCellRenderer(new DefaultListCellRenderer() {
                        public Component getListCellRendererComponent(JList list, Object value,
                                int index, boolean isSelected, boolean cellHasFocus)
                        {
                                JLabel l = (JLabel)super.getListCellRendererComponent(list, value,
                                        index, isSelected, cellHasFocus);
                                // The row shows the element's ID rather than the array's string
                                // form.
                                ReportElement elem = (ReportElement)((Object[])value)[0];

                                l.setText(elem.getID());

                                // Elements not owned by the pane's report are shown in italics,
                                // matching the buttons that are disabled for them.
                                if(!isDirectElement(elem)) {
                                        Font f = l.getFont();
                                        l.setFont(new Font(f.getName(), Font.ITALIC, f.getSize()));
                                }

                                return l;
                        }
                });
                list.addListSelectionListener(listListener);

                getRootPane().setDefaultButton(closeB);
                setTitle(Catalog.getCatalog().getString("designer.editSomeBinding"));
                setModal(false);
                getContentPane().setLayout(new BorderLayout(10, 10));

                JPanel pnl = new JPanel();

                // An empty panel 10 pixels high gives the dialog a top margin.
                pnl.setPreferredSize(new Dimension(100, 10));
                getContentPane().add(pnl, BorderLayout.NORTH);

                pnl = new JPanel();
                pnl.setLayout(new BorderLayout(10, 10));
                JScrollPane jsp = new JScrollPane(list);

                jsp.setPreferredSize(new Dimension(160, 200));
                pnl.add(jsp, BorderLayout.CENTER);
                getContentPane().add(pnl, BorderLayout.CENTER);

                CommandPanel cmdPnl = new CommandPanel(true);

                cmdPnl.add(editbindingB);
                cmdPnl.add(generatefieldsB);
                // Two blank labels leave space between the edit buttons and Close.
                cmdPnl.add(new JLabel(""));
                cmdPnl.add(new JLabel(""));
                cmdPnl.add(closeB);
                getContentPane().add(cmdPnl, BorderLayout.EAST);

                pnl = new JPanel();

                JTextArea txt = new JTextArea(msg);
                txt.setBackground(getBackground());
                txt.setEditable(false);
                pnl.add(txt);
                getContentPane().add(pnl, BorderLayout.SOUTH);
                // Nothing is selected yet, so both edit buttons start disabled and show the Update
                // Fields label.
                setEnabled();

                editbindingB.addActionListener(bindListener);
                generatefieldsB.addActionListener(genListener);
                closeB.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                try {
                                        // Refresh failures are logged and shown, but the dialog is
                                        // disposed either way.
                                        RebindingDialog.this.pane.refresh();
                                }
                                catch(Exception ex) {
                                        ReportLog.print(ex, ReportLog.ERROR);
                                        GuiTool.showMessageDialog(RebindingDialog.this, ex.toString());
                                }

                                RebindingDialog.this.dispose();
                        }
                });
        }

        ActionListener bindListener = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                        BindableElement elem = getCurrentElement();

                        // Only tables and sections get a binding action; with no selection elem is
                        // null and nothing happens.
                        if((elem instanceof TableElement) || (elem instanceof SectionElement)) {
                                action(new BindingAction(), elem, evt);
                        }
                }
        };

        ActionListener genListener = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
			BindableElement elem = getCurrentElement();

			// The column selection is stored before the report is synced and reprinted, so the
			// reprint uses the new columns.
			updateColumns(elem);
			DesignSession.syncReport(pane.getReport());

			try {
				pane.reprint(elem);
			}
			catch(Exception ex) {
				// A reprint error is reported but does not stop the section field generation
				// below.
				ReportLog.print(ex, ReportLog.ERROR);
				GuiTool.showMessageDialog(RebindingDialog.this, ex.toString());
			}

			if(elem instanceof SectionElement)
				action(new SectionGenerateAction(), elem, evt);
                }
        };

        private void action(DesignAction action, ReportElement elem, ActionEvent evt) {
                // Making the element current first lets the action, once activated on this pane,
                // work on it.
                pane.setCurrent(elem, null);
                action.setActive(pane);
                action.actionPerformed(evt);
        }

	private void updateColumns(BindableElement elem) {
		if(elem instanceof TableElement || elem instanceof SectionElement) {
			ColumnSelectionAttr cattr =
				elem.getBindingAttr().getColumnSelectionAttr();
			ColumnSelection cselection = getCurrentColumnSelection();

			// Merges the entry's column selection into the element using the source type, then
			// also stores it as the query column selection; elements other than tables and
			// sections are left alone.
			cattr.updateColumnSelection(cselection,
				getCurrentSourceAttr().getType(), false);
			cattr.setQueryColumnSelection(cselection);
		}
	}

        private BindableElement getCurrentElement() {
                int order = this.list.getSelectedIndex();

                // getSelectedIndex returns -1 when nothing is selected, which gives null here and
                // in the two getters below.
                return order >= 0 ?
                        ((BindableElement)((Object[])listModel.get(order))[0]) : null;
        }

        private ColumnSelection getCurrentColumnSelection() {
                int order = this.list.getSelectedIndex();

                return order >= 0 ?
                        ((ColumnSelection)((Object[])listModel.get(order))[1]) : null;
        }

        private SourceAttr getCurrentSourceAttr() {
                int order = this.list.getSelectedIndex();

                return order >= 0 ?
                        ((SourceAttr)((Object[])listModel.get(order))[2]) : null;
        }

        private void setEnabled() {
                int order = this.list.getSelectedIndex();
                boolean isEnabled = order >= 0;
                boolean isSection = false;

                if(order >= 0) {
                        Object[] objs = (Object[])listModel.get(order);
                        isSection = objs[0] instanceof SectionElement;
                        // Both buttons are enabled only for a selected element owned by this
                        // report. The label reads Generate Fields for sections and Update Fields
                        // otherwise, including when nothing is selected.
                        isEnabled &= isDirectElement(objs[0]);
                }

                editbindingB.setEnabled(isEnabled);
                generatefieldsB.setEnabled(isEnabled);
                generatefieldsB.setLabel(isSection ? gfields : aupdate);
        }

        private boolean isDirectElement(Object elem) {
                if(!(elem instanceof BaseElement)) {
                        return false;
                }

                // Identity comparison: an element whose report is a different object, even an
                // equal one, counts as indirect, as does any non-BaseElement.
                return ((BaseElement)elem).getReport() == pane.getReport();
        }

        private ListSelectionListener listListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent evt) {
                        // Button states and the generate label are recomputed on every selection
                        // change.
                        setEnabled();
                }
        };

        /**
         * Three catalog messages joined by newlines, shown read-only below the list.
         */
        final String msg;
        JButton editbindingB;
        JButton generatefieldsB;
        JButton closeB;
        JList list;
        DefaultListModel listModel;
        final String gfields;
        final String aupdate;
        DesignPane pane;
}
