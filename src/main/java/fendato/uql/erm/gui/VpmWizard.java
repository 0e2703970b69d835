package fendato.uql.erm.gui;

import fendato.uql.builder.BuilderUtil;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XDataModel;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;

/**
 * VpmWizard is used to create a new virtual private model.
 *
 */
public class VpmWizard extends NameDescriptionWizard {
   /**
    * Constructor.
    */
   public VpmWizard() throws Exception {
      super(Catalog.getCatalog().getString("designer.qb.vpmwizard.vpModelWizard"), new String[0]);
      // Starts with a new model; setVirtualPrivateModel swaps in an existing one for editing.
      model = new VirtualPrivateModel();
   }

   /**
    * Checks run in order and stop at the first failure, showing a message only when prompt is
    * true. A name equal to the model's current name passes the duplicate check, so an existing
    * model can keep its name. On success, the trimmed name and the description are written into
    * the model.
    */
   @Override
   public boolean verify(boolean prompt) {
	  String name = getNameFieldText();
	  Catalog catalog = Catalog.getCatalog();

      //checking name
      if(name == null || name.trim().length() == 0) {
         if(prompt) {
            GuiTool.showMessageDialog(this,
                  catalog.getString("designer.qb.wizard.virtualPrivateName"));
         }

         return false;
      }

      name = name.trim();

      // Returns the literal "Valid" on success, otherwise the message to show.
      String valid = BuilderUtil.isNameValid(name);

      if(!"Valid".equals(valid)) {
         if(prompt) {
            GuiTool.showMessageDialog(this, valid);
         }

         return false;
      }

      // if creating, a model with same name, don't create
      if(!Tool.equals(model.getName(), name) &&
             dmodel.getVirtualPrivateModel(name) != null) {
         if(prompt) {
            GuiTool.showMessageDialog(this,
               catalog.getString("designer.qb.wizard.modelNameExists"));
         }

         return false;
      }

      // The name is also rejected if it equals a logical model or a partition name in the data
      // model.
      if(getDataModel().getLogicalModel(name) != null) {
         if(prompt) {
            GuiTool.showMessageDialog(this,
               catalog.getString("designer.qb.common.wizard.logicalNameExists"));
         }

         return false;
      }

      if(getDataModel().getPartition(name) != null) {
         if(prompt) {
            GuiTool.showMessageDialog(this,
               catalog.getString("designer.qb.common.wizard.physicalNameExists"));
         }

         return false;
      }

      setObjectName(name);

      // The description is stored untrimmed.
      if(getDescriptionFieldText().length() > 0) {
         setObjectDescription(getDescriptionFieldText());
      }
      else {
         setObjectDescription("");
      }

      return true;
   }

   /**
    * Get the virtual private model.
    * @return the virtual private model.
    */
   public VirtualPrivateModel getVirtualPrivateModel() {
      return model;
   }

   /**
    * Set the virtual private model.
    * @param model the virtual private model.
    */
   public void setVirtualPrivateModel(VirtualPrivateModel model) {
      this.model = model;
      populate();
   }

   /**
    * Get the data model.
    * @return the data model.
    */
   public XDataModel getDataModel() {
      return dmodel;
   }

   /**
    * Set the data model.
    * @param dmodel the data model.
    */
   public void setDataModel(XDataModel dmodel) {
      this.dmodel = dmodel;
   }

   /**
    * Get the name of virtual private model.
    * @return the name of virtual private model.
    */
   public String getObjectName() {
      return model.getName();
   }

   /**
    * Set the name of virtual private model.
    * @param name the name of virtual private model.
    */
   public void setObjectName(String name) {
      model.setName(name);
   }

   /**
    * Get the description of virtual private model.
    * @return the description of virtual private model.
    */
   public String getObjectDescription() {
      return model.getDescription();
   }

   /**
    * Set the description of virtual private model.
    * @param description the description of virtual private model.
    */
   public void setObjectDescription(String description) {
      model.setDescription(description);
   }

   /**
    * Save changes when OK button is pressed.
    */
   public void saveChanges() {
   }

   /**
    * Must be set before verify, which uses it for the name clash checks.
    */
   private XDataModel dmodel = null;
   private VirtualPrivateModel model = null;
}
