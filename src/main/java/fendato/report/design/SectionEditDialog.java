/*
 * A modal Swing dialog that shows a section element's nested section lenses as a tree and lets the
 * user add or remove bands and grouping levels. The constructor lays out the tree and the buttons
 * and wires up the listeners. setSection binds an element, and each change of tree selection
 * recomputes which buttons are enabled. The edit listeners map the selected node's depth to a
 * nesting level with findLevel and rewrite band arrays or lens content through DefaultSectionLens
 * setters. After an edit they rebuild the tree, mark the design view changed and reprint the
 * element.
 */
package fendato.report.design;

import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.TableLens;
import fendato.report.internal.BaseElement;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.Util;
import fendato.report.lens.DefaultSectionLens;
import fendato.util.Catalog;
import fendato.widget.STree;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;

/**
 * SectionEditDialog is a dialog for editing section elements.
 */
public class SectionEditDialog extends JDialog {
   /**
    * Constructor.
    */
   public SectionEditDialog(Frame frame, DesignView view) {
      super(frame);
      // Field initializers for the tree, buttons and listener fields have already run after super
      // returns, so every component and listener used below is non-null.
      setModal(true);
      this.view = view;
      setTitle(Catalog.getCatalog().getString("Edit Section"));
      getContentPane().setLayout(new BorderLayout(5, 5));
      // center
      JScrollPane tscp = new JScrollPane(tree);
      tscp.setPreferredSize(new Dimension(250, 300));
      getContentPane().add(tscp, BorderLayout.CENTER);
      // east
      JPanel east = new JPanel();
      east.setLayout(new VFlowLayout(8, 5, 12));
      // Empty labels act as spacers, one above the edit buttons and one between them and Close.
      east.add(new JLabel(""));
      east.add(insertBandB);
      east.add(deleteBandB);
      east.add(insertGroupB);
      east.add(deleteGroupB);
      east.add(new JLabel(""));
      east.add(closeB);
      getContentPane().add(east, BorderLayout.EAST);
      // listeners
      insertBandB.addActionListener(insertBandListener);
      deleteBandB.addActionListener(deleteBandListener);
      insertGroupB.addActionListener(insertGroupListener);
      deleteGroupB.addActionListener(deleteGroupListener);

      closeB.addActionListener(closeListener);
      
      tree.addTreeSelectionListener(new TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent evt) {
            setEnabled();
         }
      });
      // adjust sizes
      insertBandB.setPreferredSize(deleteGroupB.getPreferredSize());
      deleteBandB.setPreferredSize(deleteGroupB.getPreferredSize());
      insertGroupB.setPreferredSize(deleteGroupB.getPreferredSize());
      closeB.setPreferredSize(deleteGroupB.getPreferredSize());
      // initialize component state
      setEnabled();
   }

   /**
    * Set the edited section element to display in the tree.
    */
   public void setSection(SectionElement elem) {
      // The tree is rebuilt for the new element and the buttons are refreshed, since the old
      // selection and table may no longer apply.
      this.elem = elem;
      tree.setSection(elem);
      setEnabled();
   }

   /**
    * Controls the enabled states of buttons.
    */
   private void setEnabled() {
      // The group buttons need both a selected node and a table from the bound element. With no
      // element bound, table stays null and both group buttons are off. Delete Group also needs
      // findLevel above zero, meaning a node with at least three ancestors.
      STree.Node node = tree.getSelectedNode();

      TableLens table = null;

      if(elem != null) {
        table = elem.getTable();
      }

      insertGroupB.setEnabled(node != null && table != null);
      deleteGroupB.setEnabled(findLevel(node) > 0 && table != null);
      insertBandB.setEnabled(node != null);
      if(node != null) {
         String label = node.getLabel();
         // Delete Band is allowed only for labels longer than three characters whose next-to-last
         // character is a space: "abcd 2" passes, while "abcd2" and "a 2" do not.
         deleteBandB.setEnabled(label.length() > 3 &&
            label.charAt(label.length() - 2) == ' ');
      }
      else {
         deleteBandB.setEnabled(false);
      }
   }

   /**
    * Find the level of the object that the tree node refers to.
    */
   private int findLevel(TreeNode node) {
      // A null node yields 0, the same result as a node with exactly two ancestors.
      if(node == null) {
         return 0;
      }

      int level = 0;
      TreeNode root = node.getParent();

      while(root != null) {
         level++;
         root = root.getParent();
      }

      // Ancestors are counted and two is subtracted. A node under p1, under p2, under the root has
      // three ancestors and gives 1, while a direct child of the root gives -1.
      return level - 2;
   }

   /**
    * Add or remove a band.
    * @param band the specified SectionBand.
    * @param insert insert or remove.
    */
   private void editBand(SectionLens lens, SectionBand band, boolean insert) {
      // Bands are matched by identity, checking the header first, then the content only when it is
      // a band array, then the footer. The first match is replaced with an edited copy and the
      // method returns. A band found nowhere leaves the lens unchanged.
      SectionBand[] header = lens.getSectionHeader();

      for(int i = 0; i < header.length; i++) {
         if(header[i] == band) {
            ((DefaultSectionLens) lens).setSectionHeader(
               editBands(header, i, insert));
            return;
         }
      }

      Object obj = lens.getSectionContent();

      if(obj instanceof SectionBand[]) {
         SectionBand[] bands = (SectionBand[]) obj;

         for(int i = 0; i < bands.length; i++) {
            if(bands[i] == band) {
               ((DefaultSectionLens) lens).setSectionContent(
                  editBands(bands, i, insert));
               return;
            }
         }
      }

      SectionBand[] footer = lens.getSectionFooter();

      for(int i = 0; i < footer.length; i++) {
         if(footer[i] == band) {
            ((DefaultSectionLens) lens).setSectionFooter(
               editBands(footer, i, insert));
            return;
         }
      }
   }

   /**
    * Edit an array of bands.
    */
   private SectionBand[] editBands(SectionBand[] bands, int idx, boolean ins) {
      // Insert places a new band right after idx. For [A,B,C] with idx 1, A and B are copied, N
      // goes at 2 and C moves to 3, giving [A,B,N,C].
      if(ins) {
        ReportSheet rpt = ((BaseElement) elem).getReport();
         SectionBand band = new SectionBand(rpt);
         SectionBand[] newarr = new SectionBand[bands.length + 1];
         System.arraycopy(bands, 0, newarr, 0, idx + 1);
         newarr[idx + 1] = band;
         System.arraycopy(bands, idx + 1, newarr, idx + 2,
            bands.length - idx - 1);
         return newarr;
      }
      else {
         // Delete skips idx. For [A,B,C] with idx 1, A is copied and C shifts down, giving [A,C].
         SectionBand[] newarr = new SectionBand[bands.length - 1];
         System.arraycopy(bands, 0, newarr, 0, idx);
         System.arraycopy(bands, idx + 1, newarr, idx,
            bands.length - idx - 1);
         return newarr;
      }
   }

   /**
    * Listener of insert group button.
    */
   ActionListener insertGroupListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         STree.Node node = tree.getSelectedNode();
         int targetIdx = findLevel(node);
         SectionLens lens = elem.getSection();
         // The walk descends targetIdx levels of nested lenses from the element's top lens. When
         // idx reaches targetIdx, or at once if targetIdx is zero or negative, the current content
         // is wrapped in a new lens.
         int idx = 0;
         Object obj = lens.getSectionContent();

         while(obj != null) {
            if(idx < targetIdx) {
               lens = (SectionLens) obj;
               obj = ((SectionLens) obj).getSectionContent();
               idx++;
            }
            else {
               ReportSheet rpt = ((BaseElement) elem).getReport();
               SectionBand band = new SectionBand(rpt);
               // The null is cast to SectionBand to select a constructor overload, and the first
               // band is set to repeat its header.
               DefaultSectionLens newlens = new DefaultSectionLens(
                  band, (SectionBand) null, new SectionBand(rpt));
               band.setRepeatHeader(true);

               // The wrapped content keeps its original type, band array or nested lens. The new
               // lens then replaces it in the parent lens, adding one grouping level.
               if(obj instanceof SectionBand[]) {
                  newlens.setSectionContent((SectionBand[]) obj);
               }
               else {
                  newlens.setSectionContent((SectionLens) obj);
               }

               ((DefaultSectionLens) lens).setSectionContent(newlens);
               break;
            }
         }

         // The tree is rebuilt from the changed structure, the element's filter is reset, and the
         // view is marked changed and redrawn.
         tree.setSection(elem);
         ((SectionElementDef) elem).resetFilter();
         view.setChanged(true);
         view.reprint(elem);
      }
   };

   /**
    * Listener of delete group button.
    */
   ActionListener deleteGroupListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         STree.Node node = tree.getSelectedNode();
         int targetIdx = findLevel(node);
         SectionLens lens = elem.getSection();
         // Because idx starts at 1, this walk descends one level less than the insert walk. For
         // targetIdx 1 it works on the top lens's content directly.
         int idx = 1;
         Object obj = lens.getSectionContent();

         while(obj != null) {
            if(idx < targetIdx) {
               lens = (SectionLens) obj;
               obj = ((SectionLens) obj).getSectionContent();
               idx++;
            }
            else {
               // Only a nested lens can be removed: its content is lifted into the parent lens,
               // dropping the nested lens together with its own bands. A band array at this point
               // leaves the structure unchanged.
               if(obj instanceof SectionLens) {
                  Object cobj = ((SectionLens) obj).getSectionContent();

                  if(cobj instanceof SectionBand[]) {
                     ((DefaultSectionLens) lens).setSectionContent((SectionBand[]) cobj);
                  }
                  else {
                     ((DefaultSectionLens) lens).setSectionContent((SectionLens) cobj);
                  }
               }

               break;
            }
         }

         tree.setSection(elem);
         ((SectionElementDef) elem).resetFilter();
         view.setChanged(true);
         view.reprint(elem);
      }
   };

   /**
    * Listener of insert band button.
    */
   ActionListener insertBandListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         STree.Node node = tree.getSelectedNode();
         // The selected node's user data is cast to the band to act on. Its findLevel depth picks
         // the owning lens through Util.getSection.
         SectionBand band = (SectionBand) node.getUserData();
         int idx = findLevel(node);
         SectionLens lens = Util.getSection(elem.getSection(), idx);

         // When no lens is found, nothing changes and neither the tree nor the view is refreshed.
         if(lens != null) {
            editBand(lens, band, true);

            tree.setSection(elem);
            view.setChanged(true);
            view.reprint(elem);
         }
      }
   };

   /**
    * Listener of delete band button.
    */
   ActionListener deleteBandListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         STree.Node node = tree.getSelectedNode();
         SectionBand band = (SectionBand) node.getUserData();
         int idx = findLevel(node);
         SectionLens lens = Util.getSection(elem.getSection(), idx);

         if(lens != null) {
            // The selected band is removed from whichever header, content or footer array holds
            // it.
            editBand(lens, band, false);

            tree.setSection(elem);
            view.setChanged(true);
            view.reprint(elem);
         }
      }
   };

   /**
    * Listener of close button.
    */
   ActionListener closeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Disposing hides the modal dialog, which returns control to the code that showed it.
         dispose();
      }
   };

   /**
    * This stays null until setSection is called. The edit listeners dereference it, while
    * setEnabled tolerates null.
    */
   SectionElement elem = null;
   SectionTree tree = new SectionTree();
   JButton insertGroupB = new JButton(Catalog.getCatalog().getString("Insert Group"));
   JButton deleteGroupB = new JButton(Catalog.getCatalog().getString("Delete Group"));
   JButton insertBandB = new JButton(Catalog.getCatalog().getString("Insert Band"));
   JButton deleteBandB = new JButton(Catalog.getCatalog().getString("Delete Band"));
   JButton closeB = new JButton(Catalog.getCatalog().getString("Close"));
   /**
    * The design view is set once by the constructor; it is marked changed and asked to reprint the
    * element after each edit.
    */
   DesignView view;
}
