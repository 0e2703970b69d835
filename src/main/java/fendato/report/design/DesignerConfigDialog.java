package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.ConfigDialog;
import fendato.util.gui.DesignEnv;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

public class DesignerConfigDialog extends ConfigDialog {
   /** Creates new DesignerConfigDialog */
   public DesignerConfigDialog(Component c) {
      super(c);
   }

   /**
    * Display the DesignerConfigDialog.
    * @return <CODE>true</CODE> if ok clicked.
    */
   public static boolean show(Component c) {
      final ConfigDialog win = new DesignerConfigDialog(c);
      win.setActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            DesignEnv.save();

            // restart the runtime when the registry settings changed
            if((win.getChanged() & 2) != 0) {
               DesignRuntime.getRuntime().restart();
            }
         }
      });

      Tool.show(win);
      return win.isOK();
   }

   /**
    * Display the DesignerConfigDialog.
    * @return <CODE>true</CODE> if ok clicked.
    */
   public static boolean showAtFront(Component c, int index,
      final String model) {
      ConfigDialog win = new DesignerConfigDialog(c);
      win.bringToFront(index, model);
      // Unlike show(), this listener only saves and never restarts the runtime.
      win.setActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            DesignEnv.save();
         }
      });

      Tool.show(win);
      return win.isOK();
   }

   @Override
   public String getName() {
      return Catalog.getCatalog().getString("Designer");
   }

   /**
    * Check if need to show help.
    */
   public boolean isShowHelp() {
      return Designer.getCSHelpListener() != null;
   }

   /**
    * Get the properties for this configuration.
    */
   @Override
   protected Properties getProperties() {
      Properties p = super.getProperties();
      // The classpath is only added when the system property is set, so p keeps its own value
      // otherwise.
      String classpath = System.getProperty("report.designer.classpath");

      if(classpath != null) {
         p.put("fendato.classpath", classpath);
      }

      return p;
   }

   /**
    * Set the properties for this configuration.
    */
   @Override
   protected void setProperties(Properties p) {
      super.setProperties(p);

      // The dialog's "fendato.classpath" key is carried over to the "report.designer.classpath"
      // system property. If the key is absent, the existing system property stays as it is.
      String classpath = (String) p.get("fendato.classpath");

      if(classpath != null) {
         System.setProperty("report.designer.classpath", classpath);
      }
   }

   public String getLaxFile() {
      return "designer.lax";
   }

   public Object[][] getPanes() {
      // Each pane's Integer is a distinct bit (1, 2, 4, 8), so getChanged() can combine them;
      // show() tests 2, the Registry pane's bit.
      return new Object[][] {
         { "General", new GeneralPane(this), new Integer(1) },
         { "Registry", new RegistryPane(this), new Integer(2) },
         { "License", new DesignerLicenseKeyPane(), new Integer(4) },
         { "Classpath", new ClasspathPane(this), new Integer(8) },
      };
   }

   protected class DesignerLicenseKeyPane extends LicenseKeyPane {
      public DesignerLicenseKeyPane() {
         super(DesignerConfigDialog.this);

         // msg_l is already set here: field initializers run after super() returns, so the super
         // constructor would still see it as null.
         setUserMessage(msg_l);
      }

      protected String msg_l = 
         Catalog.getCatalog().getString("common.licenseDesc0") +
         Catalog.getCatalog().getString("common.licenseDesc1") +
         Catalog.getCatalog().getString("common.licenseDesc2");
   }
}
