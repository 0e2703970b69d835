package fendato.uql.erm.gui;

import fendato.uql.XNode;
import fendato.uql.builder.BuilderUtil;
import fendato.uql.erm.XPartition;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.util.Vector;

/**
 * PartitionWizard, the wizard dialog for a physical view (partition). This
 * manages the name and description text fields along with getting and setting
 * them from and to the partition.
 */
public class PartitionWizard extends AbstractModelWizard {
   /**
    * Creates an empty new PartitionWizard.
    */
   public PartitionWizard() throws Exception {
      // Starts with no wizard page names. The partition field starts as a new, non-null
      // XPartition, so the getters work before setPartition is called.
      super("Physical View Wizard", new String[0]);
   }

   /**
    * Gets the current partition for this wizard.
    * @return current partition in the wizard.
    */
   public XPartition getPartition() {
      return partition;
   }

   /**
    * Sets the current partition for this wizard.
    * @param partition current partition.
    */
   public void setPartition(XPartition partition) {
      this.partition = partition;
      // Refills the name and description fields from the new partition.
      populate(); // put in the new table values
   }

   /**
    * Gets original name of the view.
    * @return original name of the view.
    */
   public String getOriginalName() {
      return origName;
   }

   /**
    * Sets the original name of the current object.
    * @param name original name of the view.
    */
   public void setOriginalName(String name) {
      origName = name;
   }

   /**
    * Gets the current list of tables used by possibly more than one wizard in
    * the chain of wizards.
    * @return array of tables.
    */
   public XNode[] getTables() {
      return tables;
   }

   /**
    * Sets the current list of tables used by possibly more than one wizard in
    * the chain of wizards.
    * @param tables array of tables to use.
    */
   public void setTables(XNode[] tables) {
      this.tables = tables;
   }

   /**
    * Gets the current list of view names used by possibly more than one wizard in
    * the chain of wizards.
    * @return list of names.
    */
   public Vector getCurrentViewNames() {
      return names;
   }

   /**
    * Sets the current list of view names used by possibly more than one wizard in
    * the chain of wizards.
    * @param names list of names to use.
    */
   public void setCurrentViewNames(Vector names) {
      this.names = names;
   }

   /**
    * Gets the current description of the underlying partition.
    * @return the partition's description.
    */
   protected String getObjectDescription() {
      return partition.getDescription();
   }

   /**
    * Gets the current name of the underlying partition.
    * @return the partition's name.
    */
   protected String getObjectName() {
      return partition.getName();
   }

   /**
    * Sets the description of the underlying partition.
    * @param description the partition's new description.
    */
   protected void setObjectDescription(String description) {
      partition.setDescription(description);
   }

   /**
    * Sets the name of the underlying partition.
    * @param name the partition's new name.
    */
   protected void setObjectName(String name) {
      partition.setName(name);
   }

   /**
    * Verifies the name of the partition being editted or created with this dialog.
    * @param showDialogs true to show a message when the name is not valid.
    * @return true if partition name is valid or false otherwise.
    */
   public boolean verify(boolean showDialogs) {
      // The checks run in a fixed order: blank, syntax, duplicate physical view, then logical
      // model and VPM names. The first failure returns false. The partition is left unchanged
      // unless every check passes.
      String text = getNameFieldText();

      // The text is checked blank after trimming, so whitespace alone counts as empty.
      if(text == null || text.trim().length() == 0) {
	 if(showDialogs) {
	    GuiTool.showMessageDialog(this,
            Catalog.getCatalog().getString("designer.qb.common.partition.enterPhyName"));
	 }

	 return false;
      }

      // The trimmed text is what is validated and later stored as the name.
      text = text.trim();
      String result = BuilderUtil.isNameValid(text);

      // isNameValid returns "Valid" or a message, and the message is shown as is.
      if(!"Valid".equals(result)) {
	 if (showDialogs) {
	    GuiTool.showMessageDialog(this, result);
	 }

         return false;
      }

      // A partition keeping its own current name does not count as a duplicate, so re-verifying an
      // existing view passes.
      if((partition.getName() == null || !partition.getName().equals(text)) &&
	 getDataModel().getPartition(text) != null) {
         if(showDialogs) {
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString("designer.qb.common.wizard.physicalNameExists"));
         }

         return false;
      }

      // Physical views, logical models and VPMs share one name space. These two checks have no
      // exemption for the current name.
      if(getDataModel().getLogicalModel(text) != null) {
         if(showDialogs) {
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString("designer.qb.common.wizard.logicalNameExists"));
         }

         return false;
      }
      if(getDataModel().getVirtualPrivateModel(text) != null) {
         if(showDialogs) {
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString("designer.qb.common.wizard.vpmNameExists"));
         }
         return false;
      }

      // The name and description are written into the partition only after every check passes.
      setObjectName(text);

      // A null description is stored as an empty string.
      if(getDescriptionFieldText() == null) {
	 setObjectDescription("");
      }
      else {
	 setObjectDescription(this.getDescriptionFieldText());
      }

      return true;
   }

   /**
    * Verifies the name of the partition being editted or created with this dialog.
    * @return true if partition name is valid or false otherwise.
    */
   public boolean verify() {
      return verify(true);
   }

   /**
    * Store any modified data in the wizard.
    */
   public void saveChanges() {
   }

   // members
   private XPartition partition = new XPartition("");
   /**
    * The tables and view names are shared along the chain of wizards. They stay null until set.
    */
   private XNode[] tables = null;
   private Vector names = null;
   private String origName = null;
}
