package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * The dialog that edits the element targets of a toolbar menu (element headers, footers and
 * layouts): an element made a target gets its own header (footer, layout) on the pages where
 * it is printed. The report's elements are on the left, the targets on the right; on OK the
 * targets taken off are removed and the new ones added.
 */
public class HeaderDialog extends JDialog {
   /**
    * @param report the report whose elements can be targets.
    * @param elements the names of the existing targets.
    */
   public HeaderDialog(Frame owner, ReportSheet report, Enumeration elements) {
      super(owner, true);
      this.report = report;

      while(elements != null && elements.hasMoreElements()) {
         String name = (String) elements.nextElement();
         initial.addElement(name);
         targetModel.addElement(name);
      }

      JPanel lists = new JPanel(new GridLayout(1, 2, 5, 0));
      lists.add(titled(new JScrollPane(elemList), "Elements"));
      lists.add(titled(new JScrollPane(targetList), "Targets"));

      JPanel mid = new JPanel();
      mid.setLayout(new BoxLayout(mid, BoxLayout.Y_AXIS));
      mid.add(Box.createVerticalGlue());
      mid.add(addB);
      mid.add(removeB);
      mid.add(Box.createVerticalGlue());

      JPanel center = new JPanel(new BorderLayout(5, 5));
      center.add(lists, BorderLayout.CENTER);
      center.add(mid, BorderLayout.EAST);
      center.add(checkBox, BorderLayout.SOUTH);
      center.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(okB);
      buttons.add(cancelB);

      getContentPane().add(center, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);

      addB.addActionListener(e -> {
         for(Object name : elemList.getSelectedValuesList()) {
            if(!targetModel.contains(name)) {
               targetModel.addElement(name);
            }
         }
      });
      removeB.addActionListener(e -> {
         for(Object name : targetList.getSelectedValuesList()) {
            targetModel.removeElement(name);
         }
      });
      checkBox.addActionListener(e -> populate());
      okB.addActionListener(e -> {
         apply();
         dispose();
      });
      cancelB.addActionListener(e -> dispose());

      populate();
      setSize(460, 340);
   }

   /**
    * Set the menu of targets the dialog edits.
    */
   public void setMenu(JPopupMenu menu) {
      this.menu = menu;
   }

   public JPopupMenu getMenu() {
      return menu;
   }

   /**
    * Show or hide the check box that lists the elements inside sections too.
    */
   public void setCheckBoxVisible(boolean visible) {
      checkBox.setVisible(visible);

      if(!visible && checkBox.isSelected()) {
         checkBox.setSelected(false);
         populate();
      }
   }

   /**
    * Take the targets off that were removed in the dialog, and add the new ones.
    */
   public void apply() {
      Vector added = new Vector();

      for(int i = 0; i < initial.size(); i++) {
         if(!targetModel.contains(initial.elementAt(i))) {
            remove((String) initial.elementAt(i));
         }
      }

      for(int i = 0; i < targetModel.size(); i++) {
         if(!initial.contains(targetModel.get(i))) {
            added.addElement(targetModel.get(i));
         }
      }

      update(added.elements());
   }

   /**
    * Add new targets.
    */
   public void update(Enumeration elements) {
      while(elements.hasMoreElements()) {
         add((String) elements.nextElement());
      }
   }

   /**
    * Add a target.
    */
   public void add(String name) {
   }

   /**
    * Remove a target.
    */
   public void remove(String name) {
   }

   /**
    * The elements that can be targets.
    */
   protected List getAllElements(ReportSheet report) {
      return report.getAllElements();
   }

   /**
    * Fill the list of elements (with the check box, the elements in sections too).
    */
   private void populate() {
      elemModel.removeAllElements();

      if(report == null) {
         return;
      }

      List elems = getAllElements(report);

      for(int i = 0; i < elems.size(); i++) {
         addElement((ReportElement) elems.get(i));
      }
   }

   private void addElement(ReportElement elem) {
      if(elem.getID() != null && !elemModel.contains(elem.getID())) {
         elemModel.addElement(elem.getID());
      }

      if(checkBox.isSelected() && elem instanceof SectionElement &&
         ((SectionElement) elem).getSection() != null &&
         ((SectionElement) elem).getSection().getSectionContent() instanceof SectionBand[])
      {
         SectionBand[] bands =
            (SectionBand[]) ((SectionElement) elem).getSection().getSectionContent();

         for(int i = 0; i < bands.length; i++) {
            for(int j = 0; j < bands[i].getElementCount(); j++) {
               addElement(bands[i].getElement(j));
            }
         }
      }
   }

   private static JPanel titled(java.awt.Component comp, String title) {
      JPanel pane = new JPanel(new BorderLayout());
      pane.setBorder(BorderFactory.createTitledBorder(Catalog.getString(title)));
      pane.add(comp, BorderLayout.CENTER);
      return pane;
   }

   private ReportSheet report;
   private JPopupMenu menu;
   private Vector initial = new Vector();
   private DefaultListModel elemModel = new DefaultListModel();
   private DefaultListModel targetModel = new DefaultListModel();
   private JList elemList = new JList(elemModel);
   private JList targetList = new JList(targetModel);
   private JButton addB = new JButton(Catalog.getString("Add") + " >>");
   private JButton removeB = new JButton("<< " + Catalog.getString("Remove"));
   private JButton okB = new JButton(Catalog.getString("OK"));
   private JButton cancelB = new JButton(Catalog.getString("Cancel"));
   private JCheckBox checkBox = new JCheckBox(Catalog.getString("Show Section Elements"));
}
