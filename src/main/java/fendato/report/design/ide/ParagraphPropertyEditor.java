/*
 * Edits a free-text paragraph property through a multi-line text area wrapped in an inner panel.
 * The text area itself is the stored value: setValue writes into it and getValue reads from it.
 * The editor registers itself as an ActionListener on the inner panel, which keeps its own
 * listener list.
 */
package fendato.report.design.ide;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A PropertyEditor that allows for setting paragraphs. 
 */
public class ParagraphPropertyEditor extends BaseCustomPropertyEditor {
   /**
    * Construct the ParagraphPropertyEditor.
    */
   public ParagraphPropertyEditor() {
      setLayout(new BorderLayout());
      add(pane, BorderLayout.CENTER);

      // Adds this editor to the panel's listener vector. Any ActionEvent the panel fires reaches
      // each registered listener in the order they were added.
      pane.addActionListener(this);
   }

   /**
    * Set the value.
    */
   public void setValue(Object val) { 
      // A null value leaves whatever text is already in the area. A change is still fired below.
      if(val != null) {
         pane.setText(val.toString()); 
      }
      firePropertyChange();
   }

   /**
    * Get the value.
    */
   public Object getValue() { 
      // Reads the live text area, so typed edits are returned without any separate synchronisation
      // step.
      return pane.getText(); 
   }

   class ParagraphDialog extends JPanel {
      public ParagraphDialog() {
         setLayout(new BorderLayout(2, 2));

         JScrollPane sc = new JScrollPane(area);
         // Sizes the scroll pane to the area's preferred size, which comes from its 8 rows by 30
         // columns, so the pane opens large enough to show that much text.
         sc.setPreferredSize(area.getPreferredSize());
         add(sc, BorderLayout.CENTER);

         JPanel tmp = new JPanel();
         tmp.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));
         add(tmp, BorderLayout.SOUTH);
      }

      public void setText(String str) {
         area.setText(str);
      }

      public String getText() {
         return area.getText();
      }

      public void addActionListener(ActionListener l) {
         listeners.addElement(l);
      }

      private void fireActionEvent(ActionEvent ev) {
         for(int i=0; i<listeners.size(); i++) {
            ActionListener l = (ActionListener)listeners.elementAt(i);
            l.actionPerformed(ev);
         }
      }

      JTextArea area = new JTextArea(8, 30);
      JPanel pnl = new JPanel();
      private Vector listeners = new Vector();
   }

   private ParagraphDialog pane = new ParagraphDialog();
}
