package fendato.report;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Stand-in for the layout engine's preview window: a frame that shows the pages of a report in
 * the preview pane stand-in.
 */
public class Previewer extends JFrame implements PreviewView {
   /**
    * A preview window that is disposed when closed.
    */
   public static PreviewView createPreviewer() {
      Previewer previewer = new Previewer(fendato.util.Catalog.getString("Preview"));
      previewer.setExitOnClose(false);
      return previewer;
   }

   public Previewer(String title) {
      super(title);
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      getContentPane().add(new JScrollPane(pane));
      setSize(700, 600);
   }

   /**
    * Whether closing the window ends the program, else only disposes it.
    */
   public void setExitOnClose(boolean exit) {
      setDefaultCloseOperation(exit ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
   }

   public void print(ReportSheet report) {
      pane.print(report);
   }

   public ReportSheet getReport() {
      return pane.getReport();
   }

   public java.util.Enumeration getStylePages() {
      return pane.getStylePages();
   }

   public void zoom(double factor) {
      pane.zoom(factor);
   }

   public double getZoom() {
      return pane.getZoom();
   }

   private PreviewPane pane = new PreviewPane();
}
