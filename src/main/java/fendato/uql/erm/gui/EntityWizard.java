/*
 * Adapts the name-and-description wizard to an XEntity: setEntity stores the entity and calls
 * populate, the four protected accessors read and write the entity's name and description, and
 * verify writes the trimmed field texts back only after the name passes Tool.isValidName.
 */
package fendato.uql.erm.gui;

import fendato.uql.erm.XEntity;
import fendato.util.Catalog;
import fendato.util.Tool;

/**
 * Wizard for editing the name and description of an entity.
 */
public class EntityWizard extends NameDescriptionWizard {
   public EntityWizard() throws Exception {
      super(Catalog.getCatalog().getString("Entity Wizard"), null);
   }

   public XEntity getEntity() {
      return entity;
   }

   public void setEntity(XEntity entity) {
      this.entity = entity;
      populate();
   }

   protected String getObjectDescription() {
      return entity.getDescription();
   }

   protected String getObjectName() {
      return entity.getName();
   }

   protected void setObjectDescription(String id) {
      entity.setDescription(id);
   }

   protected void setObjectName(String name) {
      entity.setName(name);
   }

   /**
    * Verify the fields.
    */
   public boolean verify(boolean doApply) {
      boolean sc = true;

      // When applying, the dialog itself is also passed to the name check; otherwise the
      // one-argument form is used. A rejected name returns early, so the entity is left unchanged.
      if(doApply) {
	 sc = Tool.isValidName(getNameFieldText(), this);
      }
      else {
	 sc = Tool.isValidName(getNameFieldText());
      }

      if(sc == false) {
	 return sc;
      }

      setObjectName(getNameFieldText().trim());
      setObjectDescription(getDescriptionFieldText().trim());
      return true;
   }

   public void saveChanges() {
   }

   private XEntity entity = new XEntity("");
}
