package fendato.uql.builder;

import fendato.uql.XDataSource;

/**
 * A wizard that makes a data source of a kind; its steps hand the data source on.
 */
public abstract class DataSourceWizard extends WizardDialog {
   public DataSourceWizard(String[] dialogs) throws Exception {
      super(dialogs);
   }

   public abstract XDataSource getDataSource();

   /**
    * Set the data source the step edits (the first step makes one of its own).
    */
   public void setDataSource(XDataSource ds) {
   }

   protected void prepareNext(WizardDialog next) {
      if(next instanceof DataSourceWizard) {
         ((DataSourceWizard) next).setDataSource(getDataSource());
      }
   }
}
