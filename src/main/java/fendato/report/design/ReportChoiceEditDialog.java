/*
 * Edits a report element's choice options either as a fixed list or as a query binding, shown as
 * two tabs of the inherited dialog. The constructor clones the element and binding, fills both
 * panes, then picks the starting tab from whether the binding already has a source. The list
 * pane's merge checkbox writes the merged flag to the cloned element, and both panes count as
 * empty while that flag is set. The query pane hosts its own tabbed set of binding panes and
 * vetoes tab changes that fail validation. On finish each pane commits, and the query pane keeps a
 * binding only when it has both a source and a column selection.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.design.binding.BindingPane;
import fendato.report.design.binding.BindingPaneHolder;
import fendato.report.design.binding.ConditionFilterPane;
import fendato.report.design.binding.SourcePane;
import fendato.report.internal.BindableElement;
import fendato.report.internal.BindableFieldElementDef;
import fendato.report.internal.DesignSession;
import fendato.report.internal.binding.BindingAttr;
import fendato.uql.XRepository;
import fendato.uql.util.gui.ChoiceEditDialog;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ReportChoiceEditDialog extends ChoiceEditDialog {
   public ReportChoiceEditDialog(Component c, DesignView view,
                                 XRepository repository,
                                 Enumeration queries,
                                 Object[] items, Object[] values, String title,
                                 BindingAttr battr, ReportElement elem, 
                                 boolean numeric) {
      this(c, view, repository, queries, Tool.toVector(items), Tool.toVector(values), 
         title, battr, elem, numeric);
   }

   public ReportChoiceEditDialog(Component c, DesignView view,
                                 XRepository rep, Enumeration queries, 
                                 Vector items, Vector values, String title, 
                                 BindingAttr battr, ReportElement elem,
                                 boolean numeric) {
      super(c, rep, queries, items, values, title, numeric);
      // The inherited tab listener stays detached until the end of the constructor, so the
      // setSelectedIndex calls below do not trigger it.
      folder.removeChangeListener(folderListener);
      this.view = view;
      // Cloned so that toggling the merged flag or installing a binding never changes the caller's
      // element before the dialog is accepted.
      this.elem = (ReportElement) elem.clone();

      // A null binding becomes a fresh empty BindingAttr, so later code can read binding without a
      // null check.
      binding = (battr == null) ? new BindingAttr() : (BindingAttr) battr.clone();
      // The query pane is populated only after binding is set, because populate installs that
      // binding into the cloned element.
      if(qpane != null) {
         qpane.populate();
      }

      if(lpane != null) {
         lpane.populate();
      }

      // Copies whatever the enumeration still yields into this dialog's own queries vector.
      for(Enumeration e = queries; e.hasMoreElements();) {
         this.queries.add(e.nextElement());
      }

      // With no source the list tab (0) opens; with a source the query tab (1) opens only when a
      // repository exists, otherwise the inherited selection stays.
      if(battr == null || battr.getSourceAttr().isBlank()) {
         folder.setSelectedIndex(0);
      }
      else if(rep != null) {
         folder.setSelectedIndex(1);
      }

      clearB.addActionListener(clearListener);
      folder.addChangeListener(folderListener);

      // dispose when the dialog is forced to close
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e){
            dispose();
         }
      });
   }

   /**
    * Tab order is list then query, matching getTitles; switchFolder assumes exactly these two tabs
    * at indices 0 and 1.
    */
   protected ChoiceEditDialog.SelectionPane[] getPanes() {
      lpane = new ReportListPane();
      qpane = new ReportQueryPane();

      return new ChoiceEditDialog.SelectionPane[] {lpane, qpane};
   }

   protected String[] getTitles() {
      return new String[] {
         catalog.getString("List"),
         catalog.getString("Query")
      };
   }

   public void resetBindingAttr() {
      binding = new BindingAttr();
   }

   public BindingAttr getBindingAttr() {
      return binding;
   }

   /**
    * Throws ClassCastException if the edited element is not a BindableFieldElementDef.
    */
   public boolean isMerged() {
      return ((BindableFieldElementDef)elem).isMerged();
   }

   /**
    * Lets the query pane detach its tab listener and drop its binding panes before the window goes
    * away.
    */
   public void dispose() {
      if(qpane != null) {
         qpane.dispose();
      }

      super.dispose();
   }

   /**
    * Every tab of the outer folder must be a SelectionPane, or the cast fails.
    */
   protected void finish() {
      for(int i = 0; i < folder.getComponentCount(); i++) {
         ((ReportChoiceEditDialog.SelectionPane)
                 folder.getComponent(i)).finish();
      }
   }

   /**
    * Checks the pane being left, not the one chosen: with tab 1 selected, pane 0 is tested. Yes
    * clears both panes, No turns on merging, and any other answer leaves things unchanged. A
    * merged list pane reports itself empty, so no prompt appears once merging is on.
    */
   protected void switchFolder() {
      int index2 = ((folder.getSelectedIndex()==0) ? 1 : 0);
      SelectionPane pane2 = (ChoiceEditDialog.SelectionPane) folder.getComponent(index2);

      if(!pane2.isEmpty() && !lpane.isMerged())  {
         int result = GuiTool.showConfirmDialog(
            this, catalog.getString("designer.qb.clearSelectionList"),
               catalog.getString("Confirm"),
            JOptionPane.YES_NO_OPTION);

         if(result == JOptionPane.YES_OPTION) {
            clearListener.actionPerformed(null);
         }
         else if(result==JOptionPane.NO_OPTION) {
            lpane.setMerged(true);
         }
      }
   }

   /**
    * Empties the list's item and value vectors, and resets the query pane to an empty binding by
    * rebuilding its binding tabs.
    */
   ActionListener clearListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         items.removeAllElements();
         values.removeAllElements();
         lpane.clear();
         qpane.clear();
      }
   };

   /**
    * List tab extended with a merge checkbox tied to the element's merged flag.
    */
   class ReportListPane extends ChoiceEditDialog.ListPane {
      public ReportListPane() {
         super();
         add(merge, BorderLayout.SOUTH);
         merge.addActionListener(checkListener);

         // When an existing binding has a source, the static list is emptied so the two kinds of
         // options are not both kept.
         if(binding != null && !binding.getSourceAttr().isBlank()) {
            items.removeAllElements();
            values.removeAllElements();
         }
      }

      /**
       * A merged element counts as empty, so switchFolder never prompts to clear it.
       */
      public boolean isEmpty() {
         if (((BindableFieldElementDef) elem).isMerged()) {
            return true;
         }

         return super.isEmpty();
      }

      /**
       * Only syncs the checkbox; the list contents themselves come from the inherited pane.
       */
      public void populate() {
         merge.setSelected(((BindableFieldElementDef) elem).isMerged());
      }

      public void finish() {
         super.finish();
      }

      /**
       * setSelected does not fire an action event, so the listener is called by hand to copy the
       * state into the element.
       */
      public void setMerged(boolean val) {
         merge.setSelected(val);
         checkListener.actionPerformed(null);
      }

      public boolean isMerged() {
         return merge.isSelected();
      }

      ActionListener checkListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            ((BindableFieldElementDef) elem).setMerged(merge.isSelected());
         }
      };

      private JCheckBox merge =
         new JCheckBox("Merge into query");
   }

   /**
    * The query tab, holding its own bottom-aligned tab set of binding panes; its folder field
    * hides the dialog's folder inside this class.
    */
   class ReportQueryPane extends ChoiceEditDialog.SelectionPane {
      public ReportQueryPane() {
         super();
         setLayout(new BorderLayout());
         add(folder, BorderLayout.CENTER);
      }

      /**
       * The listener is detached while tabs are rebuilt so the removals and additions do not run
       * the veto logic. The binding is installed into the element first, so the filter context is
       * built against it. Each pane is added hidden, titled by its component name, and
       * previousIndex restarts at 0.
       */
      public void populate() {
         folder.removeChangeListener(folderListener);

         ((BindableElement)elem).setBindingAttr(binding);
         DesignRuntime rt = DesignRuntime.getRuntime();
         DesignSession session = (DesignSession) rt.getSessionManager();
         DesignFilterContext fc = new DesignFilterContext(session,
            rt.getBuilder(), elem, view);
         // binding modes offered by the pane holder
         int modes = 7;

         while(folder.getComponentCount() > 0) {
            folder.remove(0);
         }

         panes = new BindingPaneHolder(fc, modes);

         for(int i = 0; i < panes.size(); i++) {
            Component comp = panes.getBindingPane(i);
            comp.setVisible(false);
            folder.add(comp, comp.getName());
         }

         previousIndex = 0;

         folder.revalidate();
         folder.repaint();
         folder.addChangeListener(folderListener);
      }

      /**
       * A null or non-BindingAttr model counts as empty, just like a BindingAttr with a blank
       * source.
       */
      public boolean isEmpty() {
         if(((BindableFieldElementDef)elem).isMerged()) {
            return true;
         }

         Object model = panes.getBindingModel();
         return !(model instanceof BindingAttr) ||
            ((BindingAttr)model).getSourceAttr().isBlank();
      }

      /**
       * Rebuilds the binding tabs around a fresh empty binding.
       */
      public void clear() {
         resetBindingAttr();
         populate();
      }

      public void dispose() {
         folder.removeChangeListener(folderListener);
         folder.removeAll();
         removeAll();
      }

      /**
       * The binding is reset first, so if verification fails or the model lacks a source or column
       * selection, getBindingAttr returns an empty binding instead of the old one.
       */
      public void finish() {
         resetBindingAttr();

         if(!panes.getBindingPane(previousIndex).verify(true) || !panes.isValid()) {
            return;
         }

         Object model = panes.getBindingModel();

         if(model instanceof BindingAttr &&
            !((BindingAttr)model).getSourceAttr().isBlank() && 
            !((BindingAttr)model).getColumnSelectionAttr().isNullSelection()) 
         { 
            binding = (BindingAttr)model;
         }
      }

      /**
       * For a condition pane with unsaved edits, Yes returns the save result, No proceeds, Cancel
       * blocks, and any other answer falls through to proceed. A source pane with no data selected
       * blocks unless qdebug is set.
       */
      private boolean continueAction(boolean qdebug) {
         Component pane = folder.getComponentAt(previousIndex);

         if(pane instanceof ConditionFilterPane) {
            ConditionFilterPane cb = (ConditionFilterPane) pane;

            if(cb.isChanged()) {
               int result = GuiTool.showConfirmDialog(this, catalog.getString("designer.common.design.saveChangesOnCondition"),
                  catalog.getString("Confirm"), JOptionPane.YES_NO_CANCEL_OPTION);

               if(result == JOptionPane.YES_OPTION) {
                  return cb.saveConditionChange();
               }
               else if(result == JOptionPane.NO_OPTION) {
                  return true;
               }
               else if(result == JOptionPane.CANCEL_OPTION) {
                  return false;
               }
            }
         }
         else if(pane instanceof SourcePane && !qdebug &&
            ((SourcePane) pane).getSelectedData() == null)
         {
            GuiTool.showMessageDialog(
               this, catalog.getString("designer.binding.noDataSeleted"));

            return false;
         }

         return true;
      }

      /**
       * Detaching itself stops setSelectedIndex inside this handler from re-entering it. The pane
       * at previousIndex is checked before the new tab is accepted, and on refusal the old tab is
       * reselected.
       */
      ChangeListener folderListener = new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            folder.removeChangeListener(this);

            if(!panes.getBindingPane(previousIndex).verify(true) ||
               !continueAction(false))
            {
               // cancel pane change
               folder.setSelectedIndex(previousIndex);
               folder.addChangeListener(this);
               return;
            }

            // currentPane still points to the tab being left, because setCurrent has not run yet.
            BindingPane pane = panes.currentPane();

            if(pane instanceof ConditionFilterPane) {
               ((ConditionFilterPane) pane).popdown();
            }

            for(int i = 0; i < panes.size(); i++) {
                panes.getBindingPane(i).setVisible(false);
            }

            int idx = folder.getSelectedIndex();
            panes.setCurrent(idx);
            // The holder may settle on a different index than the one clicked, so the folder is
            // reselected to match it before previousIndex is recorded.
            folder.setSelectedIndex(panes.getCurrent());
            previousIndex = folder.getSelectedIndex();
            panes.currentPane().setVisible(true);
            folder.revalidate();
            folder.repaint();
            folder.addChangeListener(this);
         }
      };

      /**
       * Index of the last accepted tab; it is validated before any switch away from it.
       */
      private int previousIndex;
      private JTabbedPane folder = new JTabbedPane(JTabbedPane.BOTTOM);
      private BindingPaneHolder panes;
   }

   private Vector queries = new Vector();
   private ReportElement elem;
   private ReportListPane lpane;
   private ReportQueryPane qpane;
   private DesignView view;
   private BindingAttr binding;
}
