package fendato.uql.erm.gui;

import fendato.uql.XFactory;
import fendato.uql.builder.BuilderUtil;
import fendato.uql.erm.XLogicalModel;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

/**
 * Wizard for creating a new Logical Model.
 */
public class LogicalModelWizard extends AbstractModelWizard {
   /**
    * Create a new instance of LogicalModelWizard.
    */
   public LogicalModelWizard() throws Exception {
      // Follow-on wizard steps are named by class name in dialogs.
      super(Catalog.getCatalog().getString("Logical Model Wizard"), dialogs);
   }

   /**
    * Get the logical model which is being edited by this wizard.
    *
    * @return the new logical model
    */
   public XLogicalModel getLogicalModel() {
      return model;
   }

   /**
    * Set the logical model to edit.
    */
   public void setLogicalModel(XLogicalModel model) {
      // Edits go to a clone, so the original stays unchanged until saveChanges; the model must not
      // be null.
      this.origModel = model;
      this.model = (XLogicalModel) model.clone();
      populate();
   }

   /**
    * Get description of the current object.
    */
   protected String getObjectDescription() {
      return model.getDescription();
   }

   /**
    * Get name of the current object.
    */
   protected String getObjectName() {
      return model.getName();
   }

   /**
    * Set description of the current object.
    */
   protected void setObjectDescription(String description) {
      model.setDescription(description);
   }

   /**
    * Set name of the current object.
    */
   protected void setObjectName(String name) {
      model.setName(name);
   }

   /**
    * Verify to see if the data is valid.
    */
   public boolean verify(boolean interactive) {
      // verify name
      String oldName = getNameFieldText();

      // A null or blank name is rejected before any other check.
      if(oldName == null || oldName.trim().length() == 0) {
         if(interactive) {
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString(
               "designer.qb.common.logicalModel.enterName"));
         }
         return false;
      }

      String name = oldName.trim();

      // validity of name
      String result = BuilderUtil.isNameValid(name);

      // isNameValid returns "Valid" on success; any other value is the message to show.
      if(!"Valid".equals(result)) {
         if(interactive) {
            GuiTool.showMessageDialog(this, result);
         }
         return false;
      }

      // Names with a forward or back slash are rejected.
      if(name.indexOf("/") >= 0 || name.indexOf("\\") >= 0) {
         if(interactive) {
            GuiTool.showMessageDialog(this, Catalog.getCatalog().getString(
               "designer.qb.logicalModelWizard.nameWithSlash"));
         }

         return false;
      }

      // no name conflict with logical model
      if(model.getName() == null || !model.getName().equals(name)) {
         // Skipped when the name is unchanged, so an existing model can keep its own name; the
         // partition and private-model checks below always apply.
         if(getDataModel().getLogicalModel(name) != null) {
            if(interactive) {
               GuiTool.showMessageDialog(this, Catalog.getCatalog().getString(
                  "designer.qb.common.wizard.logicalNameExists"));
            }
            return false;
         }
      }

      // no name conflict with physical model
      if(getDataModel().getPartition(name) != null) {
         if(interactive) {
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString(
               "designer.qb.common.wizard.physicalNameExists"));
         }
         return false;
      }

      // no name conflict with virtual private model
      if(getDataModel().getVirtualPrivateModel(name) != null) {
         if(interactive) {
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString(
               "designer.qb.common.wizard.vpmNameExists"));
         }
         return false;
      }

      // no name conflict with query
      try {
         // Any repository failure rejects the name, since a clash cannot be ruled out.
         if(XFactory.getRepository().getQuery(name) != null) {
            if(interactive) {
               GuiTool.showMessageDialog(this,
                  Catalog.getCatalog().getString(
                  "designer.qb.common.queryNameExist"));
            }
            return false;
         }
      }
      catch(Exception exc) {
         if(interactive) {
            GuiTool.showMessageDialog(this, exc.toString());
         }
         return false;
      }

      // The name is stored only on the working copy, and only after every check has passed.
      setObjectName(name);

      // The description is stored untrimmed here, unlike in the base class.
      if(getDescriptionFieldText().length() > 0) {
         setObjectDescription(getDescriptionFieldText());
      }
      else {
         setObjectDescription("");
      }

      return true;
   }

   /**
    * Apply the edited name and description to the original model.
    */
   public void saveChanges() {
      // Only the name and description are copied back; other edits made on the clone are dropped.
      origModel.setName(getObjectName());
      origModel.setDescription(getObjectDescription());
      // From now on getLogicalModel returns the original model.
      model = origModel;
   }

   /**
    * Without setLogicalModel, model and origModel are the same new model with an empty name.
    */
   private XLogicalModel model = new XLogicalModel("");
   private XLogicalModel origModel = model;
   private static final String[] dialogs = { "fendato.uql.erm.gui.SelectPartitionWizard" };
}
