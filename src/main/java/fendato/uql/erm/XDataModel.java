/*
 * Holds three name-keyed maps in insertion order for physical views, logical models and virtual
 * private models, and pushes the data source name down to each logical model. Renames remove and
 * re-add entries, so lookups stay keyed by the new name. writeXML writes the maps in that order,
 * and parseXML reads them back through the same add methods. The older entity methods read only
 * the first logical model.
 */
package fendato.uql.erm;

import fendato.uql.*;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.*;
import org.w3c.dom.Element;

/**
 * The data model of a data source: its physical views (partitions), logical models and
 * virtual private models. It is named by its data source.
 */
public class XDataModel implements Cloneable, Serializable {
   public XDataModel() {
   }

   public XDataModel(String dataSource) {
      this.dataSource = dataSource;
   }

   /**
    * The name of the model: the name of its data source.
    */
   public String getName() {
      return dataSource;
   }

   public void setName(String name) {
      setDataSource(name);
   }

   public String getDataSource() {
      return dataSource;
   }

   public void setDataSource(String dataSource) {
      this.dataSource = dataSource;

      // Logical models carry the data source too, so each one is updated here to stay in step.
      for(XLogicalModel lm : lmodels.values()) {
         lm.setDataSource(dataSource);
      }
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * The cubes of the model: the logical models with dimensions or measures.
    */
   public XDomain getDomain() {
      XDomain domain = new XDomain(dataSource);

      for(XLogicalModel lm : lmodels.values()) {
         // Only models with at least one dimension or measure become cubes; an empty domain comes
         // back when none qualify.
         if(lm.getDimensionCount() > 0 || lm.getMeasureCount() > 0) {
            domain.addCube(lm);
         }
      }

      return domain;
   }

   // physical views

   public XPartition addPartition(String name) {
      XPartition partition = new XPartition(name);
      addPartition(partition);
      return partition;
   }

   public void addPartition(XPartition partition) {
      // A view with the same name replaces the earlier one.
      partitions.put(partition.getName(), partition);
   }

   public XPartition getPartition(String name) {
      return name == null ? null : partitions.get(name);
   }

   public Enumeration<XPartition> getPartitions() {
      return Collections.enumeration(new ArrayList<>(partitions.values()));
   }

   public int getPartitionCount() {
      return partitions.size();
   }

   public void removePartition(String name) {
      partitions.remove(name);
   }

   /**
    * Rename a physical view; the logical models on it follow.
    */
   public void renamePartition(String from, String to) {
      // Removing and re-adding moves the view to the end of the order, and any view already named
      // to is replaced.
      XPartition p = partitions.remove(from);

      if(p != null) {
         p.setName(to);
         partitions.put(to, p);
      }

      // Logical models point at their view by name, so each one that named the old view is moved
      // to the new name, even when no view named from existed.
      for(XLogicalModel lm : lmodels.values()) {
         if(from.equals(lm.getPartition())) {
            lm.setPartition(to);
         }
      }
   }

   // logical models

   public void addLogicalModel(XLogicalModel lm) {
      // Adding sets the model's data source to this one's, so a model moved from another data
      // model follows this one.
      lm.setDataSource(dataSource);
      lmodels.put(lm.getName(), lm);
   }

   public XLogicalModel getLogicalModel(String name) {
      return name == null ? null : lmodels.get(name);
   }

   public Enumeration<String> getLogicalModelNames() {
      return Collections.enumeration(new ArrayList<>(lmodels.keySet()));
   }

   public int getLogicalModelCount() {
      return lmodels.size();
   }

   public void removeLogicalModel(String name) {
      lmodels.remove(name);
   }

   public void renameLogicalModel(String from, String to) {
      XLogicalModel lm = lmodels.remove(from);

      // As with views, a rename moves the model to the end and replaces any model already named
      // to.
      if(lm != null) {
         lm.setName(to);
         lmodels.put(to, lm);
      }
   }

   /**
    * Replace the logical model of the same name.
    */
   public void updateLogicalModel(XLogicalModel lm) {
      // The map put replaces the model by name, and a new name simply adds one.
      addLogicalModel(lm);
   }

   /**
    * The entities of the first logical model (the older form, where the model held its
    * entities itself).
    */
   public Iterator<XEntity> getEntities() {
      // Reads the first model in insertion order; with no models, this gives an empty iterator and
      // a count of zero.
      return lmodels.isEmpty() ? Collections.emptyIterator() :
         lmodels.values().iterator().next().getEntities().asIterator();
   }

   public int getEntityCount() {
      return lmodels.isEmpty() ? 0 : lmodels.values().iterator().next().getEntityCount();
   }

   // virtual private models

   public void addVirtualPrivateModel(VirtualPrivateModel vpm) {
      vpms.put(vpm.getName(), vpm);
   }

   public VirtualPrivateModel getVirtualPrivateModel(String name) {
      return name == null ? null : vpms.get(name);
   }

   public Enumeration<VirtualPrivateModel> getVirtualPrivateModels() {
      return Collections.enumeration(new ArrayList<>(vpms.values()));
   }

   public void removeVirtualPrivateModel(String name) {
      vpms.remove(name);
   }

   public void removeVirtualPrivateModel(VirtualPrivateModel vpm) {
      // Removes the first map value equal to vpm. VirtualPrivateModel does not override equals, so
      // that means the same object.
      vpms.values().remove(vpm);
   }

   public void writeXML(PrintWriter writer) {
      writer.println("<datamodel datasource=\"" + XMLUtil.encode(dataSource) + "\">");

      if(description != null) {
         writer.println("<description>" + XMLUtil.encode(description) + "</description>");
      }

      for(XPartition p : partitions.values()) {
         p.writeXML(writer);
      }

      for(XLogicalModel lm : lmodels.values()) {
         lm.writeXML(writer);
      }

      for(VirtualPrivateModel vpm : vpms.values()) {
         vpm.writeXML(writer);
      }

      writer.println("</datamodel>");
   }

   public void parseXML(Element elem) throws Exception {
      // Parsed entries are added on top of what the model already holds, and an entry with an
      // existing name replaces the old one.
      dataSource = elem.getAttribute("datasource");
      description = XMLUtil.getChildText(elem, "description");

      for(Element p : XMLUtil.getChildren(elem, "partition")) {
         addPartition(XPartition.parse(p));
      }

      for(Element lm : XMLUtil.getChildren(elem, "logicalmodel")) {
         addLogicalModel(XLogicalModel.parse(lm));
      }

      for(Element vpm : XMLUtil.getChildren(elem, "vpm")) {
         addVirtualPrivateModel(VirtualPrivateModel.parse(vpm));
      }
   }

   public Object clone() {
      try {
         XDataModel dm = (XDataModel) super.clone();
         // The clone gets new maps filled with cloned entries, and addLogicalModel sets each
         // copied model to the data source that super.clone copied.
         dm.partitions = new LinkedHashMap<>();
         dm.lmodels = new LinkedHashMap<>();
         dm.vpms = new LinkedHashMap<>();

         for(XPartition p : partitions.values()) {
            dm.addPartition((XPartition) p.clone());
         }

         for(XLogicalModel lm : lmodels.values()) {
            dm.addLogicalModel((XLogicalModel) lm.clone());
         }

         for(VirtualPrivateModel vpm : vpms.values()) {
            dm.addVirtualPrivateModel((VirtualPrivateModel) vpm.clone());
         }

         return dm;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return dataSource;
   }

   private String dataSource;
   private String description;
   private LinkedHashMap<String, XPartition> partitions = new LinkedHashMap<>();
   private LinkedHashMap<String, XLogicalModel> lmodels = new LinkedHashMap<>();
   private LinkedHashMap<String, VirtualPrivateModel> vpms = new LinkedHashMap<>();
}
