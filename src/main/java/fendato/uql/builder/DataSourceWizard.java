package fendato.uql.builder;

import fendato.uql.XDataSource;

/**
 * A wizard that makes a data source of a kind; its steps hand the data source on.
 */
public abstract class DataSourceWizard extends WizardDialog {
   public DataSourceWizard() {
   }

   public DataSourceWizard(String[] dialogs) {
      super(dialogs);
   }

   /**
    * The data source the wizard makes.
    */
   public XDataSource getDataSource() {
      return ds;
   }

   /**
    * Set the data source the step edits (the first step makes one of its own).
    */
   public void setDataSource(XDataSource ds) {
      this.ds = ds;
   }

   private XDataSource ds;

   protected void prepareNext(WizardDialog next) {
      if(next instanceof DataSourceWizard) {
         ((DataSourceWizard) next).setDataSource(getDataSource());
      }
   }
}
