/*
 * Lets the user pick, from a combo box of the data model's partition names, which partition the
 * root wizard's logical model is based on. Both models are reached through the root wizard, which
 * is cast to LogicalModelWizard. populate fills and preselects the combo, verify checks the choice
 * and may ask for confirmation, and saveChanges applies it. Switching to a different partition
 * clears the logical model's entities, dimensions and measures before the new name is stored.
 */
package fendato.uql.erm.gui;

import fendato.uql.XCubeMember;
import fendato.uql.XDimension;
import fendato.uql.builder.WizardDialog;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.Property2Panel;

import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * SelectPartitionWizard selects the physical view of a logical model.
 */
public class SelectPartitionWizard extends WizardDialog {
   /**
    * Creates an new SelectPartitionWizard.
    */
   public SelectPartitionWizard() {
      super();
      // Builds the combo box, so populate, verify and saveChanges all rely on this call having
      // run.
      initComponents();
   }

   /**
    * Verifies the dialog's state.
    */
   public boolean verify(boolean p) {
      // p decides whether messages and the confirmation dialog are shown; with p false, a change
      // of partition is accepted without asking.
      String name = (String) combo.getSelectedItem();
      
      if(name == null || name.length() == 0) {
	 if(p) {
	    GuiTool.showMessageDialog(this, 
               Catalog.getCatalog().getString("designer.qb.common.selectPartition.selectPhyName"));
	 }

	 return false;
      }

      XLogicalModel olmodel = getLogicalModel();

      // Confirmation is asked only when an existing partition would be replaced by a different
      // one, because saveChanges then discards the model's entities, dimensions and measures.
      if(olmodel.getPartition() != null && 
         !olmodel.getPartition().equals(name) && p) {
	 if(GuiTool.showConfirmDialog(this, 
            Catalog.getCatalog().getString("designer.qb.selectPartition.confirmMsg"),
            Catalog.getCatalog().getString("Select Physical View"), 
            JOptionPane.YES_NO_OPTION, 
            JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) 
	 {
	    return false;
	 }
      }

      return true;
   }

   /**
    * Populates the combo box with the names of the partitions.
    */
   public void populate() {
      DefaultComboBoxModel model = (DefaultComboBoxModel) combo.getModel();
      // Clears earlier entries so repeated calls do not duplicate names.
      model.removeAllElements();
      Enumeration parts = getDataModel().getPartitions();

      while(parts.hasMoreElements()) {
	 XPartition partition = (XPartition) parts.nextElement();
	 model.addElement(partition.getName());
      }

      // Preselects the current partition; when it is null, the first name added stays selected, as
      // DefaultComboBoxModel selects its first element when nothing is selected.
      if(getLogicalModel().getPartition() != null) {
	 combo.setSelectedItem(getLogicalModel().getPartition());
      }
   }

   /**
    * Gets the data model for this wizard.
    * @return data model in the root of the wizard.
    */
   public XDataModel getDataModel() {
      // The cast throws ClassCastException if the root wizard is not a LogicalModelWizard.
      LogicalModelWizard root = (LogicalModelWizard) findRoot();
   
      return root.getDataModel();
   }

   /**
    * Gets the logical model in the root of the wizard.
    * @return logical model used by this wizard if any.
    */
   public XLogicalModel getLogicalModel() {
      LogicalModelWizard root = (LogicalModelWizard) findRoot();
      return root.getLogicalModel();
   }

   private void initComponents() {
      Catalog catalog = Catalog.getCatalog();
      setTitle(catalog.getString("Logical Model Wizard"));

      Property2Panel panel = new Property2Panel();
      combo = new JComboBox(new DefaultComboBoxModel());
      Object[][] items = {{catalog.getString("designer.qb.selectPartition.phyView"), combo}};
      panel.add(catalog.getString("Select Physical View"), items);
      panel.setPreferredSize(new Dimension(300, 100));

      getMainPane().add(panel, "Center");
   }

   public void saveChanges() {
      String name = (String) combo.getSelectedItem();
      XLogicalModel olmodel = ((LogicalModelWizard) findRoot()).getLogicalModel();

      // Nothing changes when the selected name equals the current partition; a null current
      // partition or a different name triggers the reset.
      if(olmodel.getPartition() == null || 
         (olmodel.getPartition() != null && 
         !olmodel.getPartition().equals(name))) {
	 // remove the entities, dimensions and measures of the former
	 // partition
	 Enumeration ents = olmodel.getEntities();
	 // Names are copied into an array first and removed afterwards, so no removal happens while
	 // the enumeration is still being walked; the same pattern is used for dimensions and
	 // measures.
	 String[] entNames = new String[olmodel.getEntityCount()];
	 int k = 0;

	 while(ents.hasMoreElements()) {
	    XEntity ent = (XEntity) ents.nextElement();
	    entNames[k++] = ent.getName();
	 }

	 for(int i = 0; i < entNames.length; i++) {
	    olmodel.removeEntity(entNames[i]);
	 }

	 Enumeration dims = olmodel.getDimensions();
	 String[] dimNames = new String[olmodel.getDimensionCount()];
	 k = 0;

	 while(dims.hasMoreElements()) {
	    XDimension dimen = (XDimension) dims.nextElement();
	    dimNames[k++] = dimen.getName();
	 }

	 for(int i = 0; i < dimNames.length; i++) {
	    olmodel.removeDimension(dimNames[i]);
	 }

	 Enumeration mesas = olmodel.getMeasures();
	 String[] mesaNames = new String[olmodel.getMeasureCount()];
	 k = 0;

	 while(mesas.hasMoreElements()) {
	    XCubeMember measure = (XCubeMember) mesas.nextElement();
	    mesaNames[k++] = measure.getName();
	 }

	 for(int i = 0; i < mesaNames.length; i++) {
	    olmodel.removeMeasure(mesaNames[i]);
	 }

	 // set new partition
	 olmodel.setPartition(name);
      }
   }

   /**
    * Holds partition names as Strings, which is why getSelectedItem is cast to String.
    */
   private JComboBox combo;
}
