package fendato.report.design;

import fendato.report.CubeElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.TableDataPath;
import fendato.report.internal.BaseElement;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.util.Enumeration;
import javax.swing.JOptionPane;

/**
 * ScriptPropertyView, a gui component used to edit script.
 */
public class ScriptPropertyView extends AbstractPropertyView {
   /**
    * Create a script property view.
    */
   public ScriptPropertyView() {
      super();

      setLayout(new BorderLayout());
      add(pane = new ReportScriptPanel(false, false, false), BorderLayout.CENTER);
   }

   /**
    * Create a script property view.
    */
   public ScriptPropertyView(String title) {
      super();

      setLayout(new BorderLayout());
      add(pane = new ReportScriptPanel(false, false, false, title),
          BorderLayout.CENTER);
   }

   /**
    * Set the title of this panel.
    */
   public void setTitle(String title) {
      pane.setTitle(title);
   }

   /**
    * Get the title of this panel.
    */
   public String getTitle() {
      return pane.getTitle();
   }

   /**
    * Populate the content of this panel.
    */
   public void populate() {
      super.populate();

      // The element is cached so that update() and removeProperty() write to the element shown by
      // the last populate().
      elem = getSelectedElement();
      String script = getScript(elem);
      
      if(script != null) {
         pane.setText(script);
      }
      else {
         pane.setText("");
      }

      if(context != null && context.getReport() != null) {
         long lmod = context.getLastModified();

         // The script environment is handed to the pane only when the report differs from the
         // last one or was modified since, not on every populate; the element on every populate.
         if(lastReport != context.getReport() || lastModified < lmod) {
            ReportSheet report = context.getReport();
            
            pane.setScriptEnv(report.getScriptEnv());
            lastReport = report;
            lastModified = lmod;
         }

         pane.setElement(elem);
      }
   }

   public Enumeration getPropertyDataPaths(){
      return null;
   }

   /**
    * Remove the property and reset this panel.
    * @param dpath the path of the property.
    */
   public void removeProperty(TableDataPath dpath) {
      // The data path is ignored; the whole script of the cached element is cleared.
      setScript(elem, null);
      pane.setText("");
      // Reset so a following update() sees no pending edit and returns early.
      pane.setChanged(false);

      if(context != null) {
         context.setChanged(true);
      }
   }

   /**
    * Enable or disable this panel.
    */
   public void setEnabled(boolean enabled) {
      pane.setEnabled(enabled);
      super.setEnabled(enabled);
   }

   public boolean supportsEditing() {
      return getSelectedElement() != null;
   }

   @Override
   public boolean hideIfDisabled() {
      return true;
   }

   /**
    * Check whether the property is defined.
    * @return <tt>true</tt> if defined, <tt>false</tt> otherwise.
    */
   public boolean isPropertyDefined() {
      // Whitespace-only text counts as undefined, matching update(), which stores it as null.
      return pane.getText().trim().length() > 0;
   }

   /**
    * Commit the changed properties to the object.
    * @return <tt>true</tt> if successed, <tt>false</tt> otherwise.
    */
   public boolean update() {
      // An unedited pane is treated as a successful commit without running check().
      if(!pane.isChanged()) {
         return true;
      }

      if(!check()) {
         return false;
      }

      String text = pane.getText();

      // Blank text is stored as null, so clearing the editor removes the script.
      setScript(elem, (text.trim().length() == 0) ? null : text);

      if(context != null) {
         context.setChanged(true);
      }

      return true;
   }

   /**
    * Check the Script Text is legal or not.
    */
   public boolean check() {
      String title = pane.getTitle();

      try {
         // A failed check lets the user keep the script anyway; only a YES answer returns true.
         pane.check();
      }
      catch(Exception ex) {
         return GuiTool.showConfirmDialog(this, ex.toString() + 
            "\nContinue to apply the script?", title, JOptionPane.YES_NO_OPTION,
               JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION;
      }

      return true;
   }

   /**
    * Set the script of this element.
    */
   protected void setScript(ReportElement elem, String script) {
      // A null element is ignored. Otherwise it must be a BaseElement, or the cast throws.
      if(elem != null) {
         // for a sub table, the script is set on the parent
         if(((BaseElement) elem).getParent() instanceof CubeElement) {
            elem = (ReportElement) ((BaseElement) elem).getParent();
         }

          elem.setScript(script);
      }
   }

   /**
    * Get the script of this element.
    */
   protected String getScript(ReportElement elem) {
      if(elem != null) {
         // for a sub table, the script is taken from the parent
         if(((BaseElement) elem).getParent() instanceof CubeElement) {
            elem = (ReportElement) ((BaseElement) elem).getParent();
         }

         return elem.getScript();
      }

      // A null element reads as an empty script, so populate() clears the editor.
      return "";
   }

   private long lastModified = 0L;
   private ReportSheet lastReport = null; // last script env report
   private ReportElement elem;
   private ReportScriptPanel pane;
}
