package fendato.report.io;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.event.ProgressEvent;
import fendato.report.event.ProgressListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The base of the writers that export a report's elements (not its laid-out pages) to a file
 * format, one element after another.
 */
public abstract class Formatter {
   protected Formatter(OutputStream output) {
      this.output = output;
   }

   public void addProgressListener(ProgressListener listener) {
      listeners.addElement(listener);
   }

   public void removeProgressListener(ProgressListener listener) {
      listeners.removeElement(listener);
   }

   /**
    * Write the body elements of a report.
    */
   public void write(ReportSheet report) throws IOException {
      Vector elems = Generator.getElements(report);
      startDocument(report);

      for(int i = 0; i < elems.size(); i++) {
         ProgressEvent evt = new ProgressEvent(this, i);

         for(int j = 0; j < listeners.size(); j++) {
            ((ProgressListener) listeners.elementAt(j)).valueChanged(evt);
         }

         writeElement((ReportElement) elems.elementAt(i));
      }

      endDocument();
      output.flush();
   }

   protected void startDocument(ReportSheet report) throws IOException {
   }

   protected abstract void writeElement(ReportElement elem) throws IOException;

   protected void endDocument() throws IOException {
   }

   protected OutputStream output;
   private Vector listeners = new Vector();
}
