/*
 * Lists a report's running totals by name in a modal dialog and lets the user add, edit and delete
 * them, returning the chosen name. show builds the dialog around a RunningTotalPane, and populate
 * binds the pane to a ReportSheet. The list model reads the count and names straight from that
 * sheet, so the sheet is the only store of totals. New and Edit open RunningTotalProperty on a
 * RunningTotalAttr and, on OK, notify the model and mark the DesignView changed; Delete removes
 * the total from the sheet through the model. The selection is captured by update only when OK is
 * pressed.
 */
package fendato.report.design;

import fendato.report.ReportSheet;
import fendato.report.RunningTotal;
import fendato.report.internal.RunningTotalAttr;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Common RunningTotal Dialog.
 *
 */
public class RunningTotalPane extends JPanel {
   /**
    * Show the running total design dialog.
    *
    * @param parent the specified parent component.
    *
    * @return the selected running total name, <tt>null</tt> if not
    * selected.
    */
   public static String show(DesignView parent, ReportSheet report) {
      // Delegates with closeOnly false, so the dialog offers OK as well as Close.
      return show(parent, report, false);
   }

   /**
    * Show the running total dialog.
    *
    * @param parent component that owns the dialog.
    *
    * @param closeOnly <tt>true</tt> if only close button is added.
    */
   public static String show(DesignView parent, ReportSheet report,
                             boolean closeOnly)
   {
      Frame frame = Common2D.findFrame(parent);
      JDialog win = new JDialog(frame);

      win.setTitle(Catalog.getCatalog().getString("Running Total"));
      win.setName("Running Total Dialog");
      // Modal, so user input goes to this dialog until a button disposes it.
      win.setModal(true);

      RunningTotalPane pane = new RunningTotalPane(parent);
      // populate must run before the buttons are used, because the New, Edit and Delete listeners
      // rely on the report and model it sets.
      pane.populate(report);
      win.getContentPane().setLayout(new BorderLayout(5, 5));
      win.getContentPane().add(pane, BorderLayout.CENTER);

      // Without an OK button, update is never called, so selected stays null and show returns
      // null.
      if(!closeOnly) {
         JButton ok = new JButton(Catalog.getCatalog().getString("OK"));
         pane.cmdPnl.add(ok);
         ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               // Captures the selected name before disposing; Close skips this, so closing returns
               // null even when a row is selected.
               pane.update();
               win.dispose();
            }
         });
      }

      JButton close = new JButton(Catalog.getCatalog().getString("Close"));
      pane.cmdPnl.add(close);
      close.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            win.dispose();
         }
      });

      Tool.show(win);

      // Null if no row was selected when OK was pressed, or if Close was used.
      return pane.getSelectedRunningTotal();
   }

   /**
    * Constructor.
    */
   public RunningTotalPane(DesignView view) {
      super();

      Catalog catalog = Catalog.getCatalog();
      newB = new JButton(catalog.getString("New"));
      editB = new JButton(catalog.getString("Edit"));
      deleteB = new JButton(catalog.getString("Delete"));
      this.view = view;
      setLayout(new BorderLayout());

      JScrollPane pane = new JScrollPane(colLT);
      pane.setPreferredSize(new Dimension(200, 180));
      add(pane, BorderLayout.CENTER);
      add(new JLabel(" " + Catalog.getCatalog().getString("Running Total") +
         ":"), BorderLayout.NORTH);
      add(cmdPnl, BorderLayout.EAST);

      cmdPnl.add(newB);
      cmdPnl.add(editB);
      cmdPnl.add(deleteB);
      newB.addActionListener(newListener);
      editB.addActionListener(editListener);
      deleteB.addActionListener(deleteListener);
      colLT.addListSelectionListener(listListener);

      Common2D.setDeleteListener(colLT, deleteListener);

      // Draws every row with the shared total icon while keeping the default text, which is the
      // running total's name.
      colLT.setCellRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object value, int index,
                                                       boolean isSelected, boolean cellHasFocus)
         {
            JLabel c = (JLabel) super.getListCellRendererComponent(
                                list, value, index, isSelected, cellHasFocus);

            c.setIcon(totalIcon);

            return c;
         }
      });

      // Nothing is selected yet, so this starts Edit and Delete disabled.
      setEnabled();
   }

   /**
    * Populate the list with the running totals of a report.
    */
   public void populate(ReportSheet report) {
      this.report = report;
      // A fresh model is installed so the list shows this sheet's totals; the model holds no copy
      // and reads the sheet on every call.
      colLT.setModel(colMD = new RunningTotalModel());
   }

   /**
    * Store the selected running total.
    */
   public void update() {
      // Null when nothing is selected.
      selected = (String) colLT.getSelectedValue();
   }

   /**
    * Get selected running total.
    */
   public String getSelectedRunningTotal() {
      return selected;
   }

   public void setEnabled() {
      // Edit and Delete act on the selected index, so they are enabled only while a row is
      // selected.
      boolean e = colLT.getSelectedIndex() >= 0;

      editB.setEnabled(e);
      deleteB.setEnabled(e);
   }

   /**
    * The data model for the running total list.
    */
   class RunningTotalModel extends AbstractListModel {
      public int getSize() {
         return report.getRunningTotalCount();
      }

      public Object getElementAt(int i) {
         return report.getRunningTotal(i).getName();
      }

      public void add(RunningTotal rt) {
         // The old count is the index the new total lands at: with 3 totals, the new one becomes
         // row 3, so the list is told that row 3 was inserted.
         int idx = report.getRunningTotalCount();
         report.addRunningTotal(rt);
         fireIntervalAdded(this, idx, idx);
      }

      public void remove(int idx) {
         // The sheet is changed first so that the list, when notified, already sees the shorter
         // sheet.
         report.removeRunningTotal(idx);
         fireIntervalRemoved(this, idx, idx);
      }

      public void update(int idx) {
         // Edits happen in place on the sheet's own object, so only that row needs repainting.
         fireContentsChanged(this, idx, idx);
      }
   };

   ActionListener newListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // The fresh attribute is added to the sheet only if the property dialog returns true,
         // meaning its OK validation passed.
         RunningTotalAttr attr = new RunningTotalAttr();

         if(RunningTotalProperty.show(Common2D.findFrame(
                                         RunningTotalPane.this), attr, report))
         {
            colMD.add(attr);
            view.setChanged(true);
         }
      }
   };

   ActionListener editListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         int idx = colLT.getSelectedIndex();

         if(idx >= 0) {
            // The sheet's own object is handed to the dialog, which writes into it directly on OK.
            RunningTotalAttr rt =
               (RunningTotalAttr) report.getRunningTotal(idx);

            if(RunningTotalProperty.show(Common2D.findFrame(
                                            RunningTotalPane.this), rt, report))
            {
               colMD.update(idx);
               view.setChanged(true);
            }
         }
      }
   };

   ActionListener deleteListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         int idx = colLT.getSelectedIndex();

         if(idx >= 0) {
            // Removes the total from the sheet and the list row together, then marks the view
            // changed.
            colMD.remove(idx);
            view.setChanged(true);
         }
      }
   };

   ListSelectionListener listListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent event) {
         setEnabled();
      }
   };

   /**
    * Shared by all panes and loaded from a resource beside this class.
    */
   static ImageIcon totalIcon =
      new ImageIcon(RunningTotalPane.class.getResource("images/total.gif"));
   private JList colLT = new JList();
   private RunningTotalModel colMD;
   private JPanel cmdPnl = new CommandPanel(true);
   private ReportSheet report;
   private DesignView view;
   private String selected = null;
   private JButton newB, editB, deleteB;
}
