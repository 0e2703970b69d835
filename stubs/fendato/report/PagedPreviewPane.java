package fendato.report;

import fendato.report.event.SelectionEvent;
import fendato.report.event.SelectionListener;
import fendato.report.io.Builder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stand-in for the painting engine's paged preview: it lays the report out with the stand-in
 * layout, hands each page to addStylePage (the subclass keeps them), and shows the pages one
 * under the other with a zoom toolbar. A click on a page tells the selection listeners the
 * element clicked.
 */
public abstract class PagedPreviewPane extends PreviewPane {
   public PagedPreviewPane() {
      pagesPane.setLayout(new java.awt.GridBagLayout());
      pagesPane.setBackground(Color.gray);
      add(new JScrollPane(pagesPane), BorderLayout.CENTER);

      JButton in = new JButton("+");
      JButton out = new JButton("-");
      in.addActionListener(e -> zoom(getZoom() * 1.25));
      out.addActionListener(e -> zoom(getZoom() / 1.25));
      toolbar.add(out);
      toolbar.add(in);
      toolbar.add(pageLabel);
   }

   /**
    * Lay the report out and show its pages.
    */
   public void print(ReportSheet sheet) {
      report = sheet;
      removeAllStylePages();
      completed = false;
      cancelled = false;
      Vector pages = layout(sheet);

      for(int i = 0; i < pages.size() && !isCancelled(); i++) {
         addStylePage((StylePage) pages.elementAt(i));
      }

      setCompleted(true);
      showPages();
   }

   private void showPages() {
      pagesPane.removeAll();

      for(int i = 0; i < getPageCount(); i++) {
         final PreviewPage page = new PreviewPage(getStylePage(i), getZoom());
         page.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               select(page.getStylePage(), (int) (e.getX() / getZoom()),
                      (int) (e.getY() / getZoom()));
            }
         });
         java.awt.GridBagConstraints cons = new java.awt.GridBagConstraints();
         cons.gridx = 0;
         cons.gridy = i;
         cons.insets = new java.awt.Insets(4, 4, 4, 4);
         pagesPane.add(page, cons);
      }

      pageLabel.setText(" " + getPageCount() + " " + fendato.util.Catalog.getString("pages"));
      pagesPane.revalidate();
      repaint();
   }

   private void select(StylePage page, int x, int y) {
      for(int i = page.getPaintableCount() - 1; i >= 0; i--) {
         Paintable pt = page.getPaintable(i);

         if(pt.getElement() != null && pt.getBounds().contains(x, y)) {
            SelectionEvent evt = new SelectionEvent(this, pt.getElement(), null);

            for(int j = 0; j < listeners.size(); j++) {
               ((SelectionListener) listeners.elementAt(j)).valueChanged(evt);
            }

            return;
         }
      }
   }

   /**
    * Keep a laid-out page.
    */
   protected abstract void addStylePage(StylePage page);

   /**
    * Drop the pages kept.
    */
   protected abstract void removeAllStylePages();

   public abstract int getPageCount();

   public abstract StylePage getStylePage(int idx);

   public abstract Enumeration getStylePages();

   /**
    * The page shown at an index.
    */
   public PreviewPage getPage(int idx) {
      return new PreviewPage(getStylePage(idx), getZoom());
   }

   public void zoom(double scale) {
      super.zoom(scale);

      if(report != null) {
         showPages();
      }
   }

   public Component getToolbar() {
      return toolbar;
   }

   public void setCompleted(boolean completed) {
      this.completed = completed;
   }

   public boolean isCompleted() {
      return completed;
   }

   public void cancel() {
      cancelled = true;
   }

   public boolean isCancelled() {
      return cancelled;
   }

   /**
    * Write the report shown as a template.
    */
   public void writeReport(OutputStream out) {
      try {
         Builder.getBuilder(Builder.TEMPLATE, out).write(report);
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }
   }

   public void addSelectionListener(SelectionListener listener) {
      listeners.addElement(listener);
   }

   public void removeSelectionListener(SelectionListener listener) {
      listeners.removeElement(listener);
   }

   private JPanel pagesPane = new JPanel();
   private JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
   private JLabel pageLabel = new JLabel();
   private Vector listeners = new Vector();
   private volatile boolean completed = false;
   private volatile boolean cancelled = false;
}
