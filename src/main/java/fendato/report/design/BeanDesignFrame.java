package fendato.report.design;

/**
 * BeanDesignFrame, a base frame for report bean design.
 */
public class BeanDesignFrame extends DesignFrame implements BeanDesignView
{
   /**
    * Create a new bean design frame.
    */
   protected BeanDesignFrame() {
   }

   protected String getLockType() {
      return "bean";
   }

   /**
    * Create a design pane.
    * @return a design pane object.
    */
   protected DesignPane createDesignPane() {
      return pane = new BeanDesignPane();
   }

   /**
    * Set the bean name.
    */
   public void setFileName(String fname) {
      // Strips the 6-character "Bean: " prefix, so "Bean: Sales" becomes "Sales".
      if(fname != null && fname.startsWith("Bean: ")) {
         fname = fname.substring(6);
      }

      pane.setFileName(fname);
      // A null name leaves the title empty.
      setTitle(fname == null ? "" : fname);
   }

   /**
    * Save active file.
    */
   public String save() {
      String fname = pane.save();
      setTitle(fname == null ? "" : fname);
      return fname;
   }

   /**
    * Save active file with another name.
    */
   public String saveAs() {
      String fname = pane.saveAs();
      setTitle(fname == null ? "" : fname);
      return fname;
   }
}
