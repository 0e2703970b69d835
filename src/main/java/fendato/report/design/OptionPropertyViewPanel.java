/*
 * Adds Clear and Property List actions to the property view panel, for a view that can hold
 * properties on several data paths. processActionCommand handles "clear" by removing the property
 * at the view's current data path, and handles "list" by calling update and then filling a dialog,
 * created on first use, from the current view. Every other command goes to the superclass. The
 * dialog lists the view's data paths, makes the selected row the view's current data path, and
 * deletes the selected paths. updateProperties refreshes the dialog only while it is visible.
 */
package fendato.report.design;

import fendato.report.TableDataPath;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel to edit the property view of an option, which can contain
 * more than one data path.
 */
public class OptionPropertyViewPanel extends PropertyViewPanel {
   public OptionPropertyViewPanel() {
      super(1);
   }

   /**
    * Get the current data path.
    * @return current data path.
    */
   public TableDataPath getDataPath() {
      PropertyView view = getCurrentPropertyView();
      // Yields null when no property view is current; otherwise it yields the path that the list
      // dialog's selection may have set.
      return view != null ? view.getCurrentDataPath() : null;
   }

   /**
    * Perform property update.
    */
   protected void updateProperties() {
      // Refreshes only an existing, shown dialog, so a property update never creates the dialog or
      // pops it up.
      if(listWin != null && listWin.isVisible()) {
         listWin.show(getCurrentPropertyView());
      }
   }

   /**
    * Process command.
    */
   protected void processActionCommand(String command) {
      if("clear".equals(command)) {
         PropertyView view = getCurrentPropertyView();

         if(view != null) {
            view.removeProperty(view.getCurrentDataPath());
         }
      }
      else if("list".equals(command)) {
         // update() runs before the dialog is filled, so the list is built from the view as update
         // leaves it.
         update();

         // The dialog is built once and kept in listWin; later "list" commands reuse it with
         // whatever view is current.
         if(listWin == null) {
            listWin = new PropertyListDialog();
         }

         listWin.show(getCurrentPropertyView());
      }
      else {
         super.processActionCommand(command);
      }
   }

   protected PropertyViewAction[] createActions() {
      // Every panel gets the same shared static array, in the order Clear, Property List, Apply,
      // Collapse.
      return ACTIONS;
   }

   class PropertyListDialog extends JDialog {
      public PropertyListDialog() {
         // The dialog's owner is the frame that holds this panel, as found by Common2D.findFrame.
         super(Common2D.findFrame(OptionPropertyViewPanel.this));
         setTitle(Catalog.getCatalog().getString("Property Data Paths"));
         getContentPane().setLayout(new BorderLayout(5, 5));
         ((JComponent) getContentPane()).setBorder(
            new EmptyBorder(2, 2, 2, 2));

         JScrollPane pane = new JScrollPane(list);
         pane.setPreferredSize(new Dimension(350, 300));

         getContentPane().add(new JLabel(
            Catalog.getCatalog().getString("Property Data Paths") + ":"), BorderLayout.NORTH);
         getContentPane().add(pane, BorderLayout.CENTER);

         JPanel btns = new JPanel();
         JButton deleteB = new JButton(Catalog.getCatalog().getString("Delete"));
         JButton closeB = new JButton(Catalog.getCatalog().getString("Close"));

         btns.setLayout(new VFlowLayout(8, 5, 10));
         btns.add(deleteB);
         btns.add(closeB);
         // Sizes Close to Delete's preferred size so the two stacked buttons match.
         closeB.setPreferredSize(deleteB.getPreferredSize());

         getContentPane().add(btns, BorderLayout.EAST);

         list.addListSelectionListener(listListener);
         deleteB.addActionListener(deleteListener);
         closeB.addActionListener(closeListener);
         addWindowListener(windowListener);
         Common2D.setDeleteListener(list, deleteListener);

         deleteB.setName("deleteB");
         closeB.setName("closeB");
         list.setName("list");
      }

      /**
       * Show the path list of the specified property view.
       * @param view the specified property view.
       */
      public void show(PropertyView view) {
         // The previously shown view loses its current data path before the switch, even when the
         // same view is shown again.
         if(this.view != null) {
            this.view.setCurrentDataPath(null);
         }

         this.view = view;

         // The model is rebuilt from scratch on each call; a null view or a null enumeration
         // leaves the list empty.
         listMD.removeAllElements();

         if(view != null) {
            Enumeration paths = view.getPropertyDataPaths();

            if(paths != null) {
               while(paths.hasMoreElements()) {
                  listMD.addElement(paths.nextElement());
               }
            }
         }

         // The first call shows the dialog through Tool.show; later calls only make a hidden
         // dialog visible, so an open one is refilled in place.
         if(first) {
            Tool.show(this);
            first = false;
         }
         else if(!isVisible()) {
            this.setVisible(true);
         }
      }

      /**
       * Delete the selected data paths.
       */
      ActionListener deleteListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if(view == null) {
               return;
            }

            final PropertyView view = PropertyListDialog.this.view;
            final int[] indexes = list.getSelectedIndices();
            // Paths are read from the model before any removal, so each lookup uses the indexes as
            // they were selected.
            final TableDataPath[] paths = new TableDataPath[indexes.length];

            for(int i = 0; i < paths.length; i++) {
               paths[i] = (TableDataPath) listMD.get(indexes[i]);
            }

            for(int i = paths.length - 1; i >= 0; i--) {
               view.removeProperty(paths[i]);
            }

            // Reselects the last deleted index if it still exists, or else the last row. For
            // example, with rows 0 to 4 and rows 1 and 3 deleted, a list that then has 3 rows
            // selects row 2. An empty list gets no selection.
            if(indexes.length > 0 &&
               indexes[indexes.length - 1] < listMD.size()) {
               list.setSelectedIndex(indexes[indexes.length - 1]);
            }
            else if(listMD.size() > 0) {
               list.setSelectedIndex(listMD.size() - 1);
            }
         }
      };

      ActionListener closeListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setVisible(false);
         }
      };

      WindowListener windowListener = new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            // Closing the window takes the same path as the Close button, so the dialog is hidden
            // and kept for reuse; the null event is never read.
            closeListener.actionPerformed(null);
         }
      };

      ListSelectionListener listListener = new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // getSelectedIndex gives the lowest selected row, or -1 when there is no selection; -1
            // leaves the view's current path unchanged.
            int row = list.getSelectedIndex();

            if(view != null && row >= 0) {
               view.setCurrentDataPath((TableDataPath) listMD.get(row));
            }
         }
      };

      PropertyView view;
      boolean first = true;
      /**
       * Holds the TableDataPath objects from the view's enumeration; the listeners cast them back.
       */
      DefaultListModel listMD = new DefaultListModel();
      JList list = new JList(listMD);
   }

   /**
    * Both images are assigned in the static block, which precedes ACTIONS in the source, so they
    * are set before the action array uses them.
    */
   static final Image listImg;
   static final Image clearImg;

   static {
      listImg = Tool.getImage(PropertyViewPanel.class, "images/proplist.gif");
      clearImg = Tool.getImage(PropertyViewPanel.class, "images/clear.gif");

      Tool.waitForImage(listImg);
      Tool.waitForImage(clearImg);
   }

   /**
    * The "apply" and "collapse" commands are not handled here and fall through to the superclass,
    * which also supplies applyImg and collapseImg.
    */
   private static final PropertyViewAction[] ACTIONS = new PropertyViewAction[] {
      new PropertyViewAction(Catalog.getCatalog().getString("Clear"), "clear", clearImg),
      new PropertyViewAction(Catalog.getCatalog().getString("Property List"), "list", listImg),
      new PropertyViewAction(Catalog.getCatalog().getString("Apply"), "apply", applyImg),
      new PropertyViewAction(Catalog.getCatalog().getString("Collapse"), "collapse", collapseImg)
   };

   /**
    * Stays null until the first "list" command creates it.
    */
   private PropertyListDialog listWin;
}
