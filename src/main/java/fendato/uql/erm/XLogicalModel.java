/*
 * Holds a logical model: its entities, the dimensions and measures of its cube, and the name of
 * the partition its attributes map to. Entity changes made through addEntityAt, removeEntity and
 * updateEntity are reported to registered DataModelListeners through fire; dimensions and measures
 * change without events. writeXML and parse turn the model into a logicalmodel element and back.
 * clone deep-copies entities, measures and ERM dimensions and gives the copy no listeners. Lookups
 * by name are exact and return the first match.
 */
package fendato.uql.erm;

import fendato.uql.XDimension;
import fendato.uql.XMLUtil;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.*;
import org.w3c.dom.Element;

/**
 * A logical model: entities of attributes mapped to the columns of a physical view
 * (partition), with the dimensions and measures of its cube.
 */
public class XLogicalModel implements Cloneable, Serializable {
   public XLogicalModel(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * The physical view the attributes map to.
    */
   public String getPartition() {
      return partition;
   }

   public void setPartition(String partition) {
      this.partition = partition;
   }

   /**
    * The data source of the data model the logical model is in.
    */
   public String getDataSource() {
      return dataSource;
   }

   public void setDataSource(String dataSource) {
      this.dataSource = dataSource;
   }

   /**
    * Check if the entities keep the order they were added in (else sorted by name).
    */
   public boolean getEntityOrder() {
      // This flag is only stored and saved here; nothing in this class sorts the entities by it.
      return entityOrder;
   }

   public void setEntityOrder(boolean order) {
      this.entityOrder = order;
   }

   // entities

   public void addEntity(XEntity entity) {
      // Goes through addEntityAt so an entityAdded event is fired here too.
      addEntityAt(entities.size(), entity);
   }

   public void addEntityAt(int idx, XEntity entity) {
      // The index is clamped into 0..size (for example 5 with two entities appends at 2), then
      // listeners get entityAdded with the entity's name.
      entities.add(Math.min(Math.max(idx, 0), entities.size()), entity);
      fire(0, new DataModelEvent(this, entity.getName()));
   }

   public int getEntityCount() {
      return entities.size();
   }

   public XEntity getEntity(String name) {
      int idx = getEntityIndex(name);
      return idx < 0 ? null : entities.get(idx);
   }

   public int getEntityIndex(String name) {
      for(int i = 0; i < entities.size(); i++) {
         if(entities.get(i).getName().equals(name)) {
            return i;
         }
      }

      return -1;
   }

   public Enumeration<XEntity> getEntities() {
      // Enumerates a snapshot copy, so entities can be added or removed while it is walked.
      return Collections.enumeration(new ArrayList<>(entities));
   }

   /**
    * The entities with an attribute on a column of the table.
    */
   public Enumeration<XEntity> getEntitiesForTable(String table) {
      List<XEntity> list = new ArrayList<>();

      // An entity is listed at most once, since the inner loop breaks at its first attribute on
      // the table; entities keep their list order.
      for(XEntity entity : entities) {
         for(int i = 0; i < entity.getAttributeCount(); i++) {
            if(table.equals(entity.getAttributeAt(i).getTable())) {
               list.add(entity);
               break;
            }
         }
      }

      return Collections.enumeration(list);
   }

   public void removeEntity(String name) {
      int idx = getEntityIndex(name);

      if(idx >= 0) {
         entities.remove(idx);
         // The event fires only when an entity was actually removed, and it carries the removed
         // name.
         fire(1, new DataModelEvent(this, name));
      }
   }

   /**
    * Replace the entity of the name (it may be renamed).
    */
   public void updateEntity(String name, XEntity entity) {
      int idx = getEntityIndex(name);

      if(idx < 0) {
         // An unknown name adds the entity instead, so listeners get entityAdded rather than a
         // change event.
         addEntity(entity);
         return;
      }

      entities.set(idx, entity);

      // A changed name fires entityRenamed with the old name set as the original entity, so
      // listeners can re-key; an unchanged name fires entityChanged.
      if(!name.equals(entity.getName())) {
         DataModelEvent evt = new DataModelEvent(this, entity.getName());
         evt.setOriginalEntity(name);
         fire(2, evt);
      }
      else {
         fire(3, new DataModelEvent(this, name));
      }
   }

   // cube

   public void addDimension(XDimension dim) {
      dimensions.add(dim);
   }

   public int getDimensionCount() {
      return dimensions.size();
   }

   public XDimension getDimension(String name) {
      for(XDimension dim : dimensions) {
         if(dim.getName().equals(name)) {
            return dim;
         }
      }

      return null;
   }

   public Enumeration<XDimension> getDimensions() {
      return Collections.enumeration(new ArrayList<>(dimensions));
   }

   public void removeDimension(String name) {
      // Removes every dimension of the name, whereas removeEntity removes only the first match.
      dimensions.removeIf(d -> d.getName().equals(name));
   }

   public void addMeasure(XMeasure measure) {
      measures.add(measure);
   }

   public int getMeasureCount() {
      return measures.size();
   }

   public XMeasure getMeasure(String name) {
      for(XMeasure m : measures) {
         if(m.getName().equals(name)) {
            return m;
         }
      }

      return null;
   }

   public Enumeration<XMeasure> getMeasures() {
      return Collections.enumeration(new ArrayList<>(measures));
   }

   public void removeMeasure(String name) {
      measures.removeIf(m -> m.getName().equals(name));
   }

   // listeners

   public void addDataModelListener(DataModelListener l) {
      listeners.add(l);
   }

   public void removeDataModelListener(DataModelListener l) {
      listeners.remove(l);
   }

   private void fire(int kind, DataModelEvent evt) {
      // Iterates a copy so a listener can add or remove listeners inside its callback without a
      // ConcurrentModificationException.
      for(DataModelListener l : new ArrayList<>(listeners)) {
         // Kind 0 is added, 1 removed, 2 renamed, and any other value, such as the 3 that
         // updateEntity passes, is changed.
         switch(kind) {
         case 0: l.entityAdded(evt); break;
         case 1: l.entityRemoved(evt); break;
         case 2: l.entityRenamed(evt); break;
         default: l.entityChanged(evt);
         }
      }
   }

   void writeXML(PrintWriter writer) {
      writer.println("<logicalmodel name=\"" + XMLUtil.encode(name) + "\" partition=\"" +
         XMLUtil.encode(partition) + "\" order=\"" + entityOrder + "\">");

      if(description != null) {
         writer.println("<description>" + XMLUtil.encode(description) + "</description>");
      }

      for(XEntity entity : entities) {
         entity.writeXML(writer);
      }

      for(XDimension dim : dimensions) {
         // Only ERMDimension instances are written; dimensions of other XDimension types do not
         // appear in the XML.
         if(dim instanceof ERMDimension) {
            writer.println("<dimension name=\"" + XMLUtil.encode(dim.getName()) + "\">");

            for(int i = 0; i < dim.getLevelCount(); i++) {
               // Levels of an ERM dimension must be ERMCubeMember instances, as this cast throws
               // ClassCastException otherwise.
               ERMCubeMember level = (ERMCubeMember) dim.getLevelAt(i);
               DataRef ref = level.getDataRef();
               // Entity and attribute are written only when the level has a DataRef, and parse
               // uses the attribute's presence to decide whether to rebuild one.
               writer.println("<level name=\"" + XMLUtil.encode(level.getName()) + "\"" +
                  (ref == null ? "" : " entity=\"" + XMLUtil.encode(ref.getEntity()) +
                  "\" attribute=\"" + XMLUtil.encode(ref.getAttribute()) + "\"") + "/>");
            }

            writer.println("</dimension>");
         }
      }

      for(XMeasure m : measures) {
         DataRef ref = m.getDataRef();
         writer.println("<measure name=\"" + XMLUtil.encode(m.getName()) + "\" aggregate=\"" +
            XMLUtil.encode(m.getAggregate()) + "\"" + (ref == null ? "" : " entity=\"" +
            XMLUtil.encode(ref.getEntity()) + "\" attribute=\"" +
            XMLUtil.encode(ref.getAttribute()) + "\"") + "/>");
      }

      writer.println("</logicalmodel>");
   }

   static XLogicalModel parse(Element elem) {
      XLogicalModel lm = new XLogicalModel(elem.getAttribute("name"));
      lm.partition = XMLUtil.getAttribute(elem, "partition");
      // Only the exact text "true" turns entity order on; a missing or other value leaves it
      // false.
      lm.entityOrder = "true".equals(elem.getAttribute("order"));
      lm.description = XMLUtil.getChildText(elem, "description");

      for(Element e : XMLUtil.getChildren(elem, "entity")) {
         // Entities are added to the list directly, so no events fire while parsing.
         lm.entities.add(XEntity.parse(e));
      }

      for(Element d : XMLUtil.getChildren(elem, "dimension")) {
         ERMDimension dim = new ERMDimension(d.getAttribute("name"));

         for(Element l : XMLUtil.getChildren(d, "level")) {
            ERMCubeMember level = new ERMCubeMember(l.getAttribute("name"));

            // A data ref is built only if the level has an "attribute" XML attribute; its entity
            // comes from getAttribute, which gives an empty string when absent.
            if(l.hasAttribute("attribute")) {
               level.setDataRef(new AttributeRef(l.getAttribute("entity"),
                  l.getAttribute("attribute")));
            }

            dim.addLevel(level);
         }

         lm.dimensions.add(dim);
      }

      for(Element m : XMLUtil.getChildren(elem, "measure")) {
         XMeasure measure = new XMeasure(m.getAttribute("name"));
         // A missing aggregate attribute sets the aggregate to an empty string, replacing the
         // measure's default, because DOM getAttribute returns "" for absent attributes.
         measure.setAggregate(m.getAttribute("aggregate"));

         if(m.hasAttribute("attribute")) {
            measure.setDataRef(new AttributeRef(m.getAttribute("entity"),
               m.getAttribute("attribute")));
         }

         lm.measures.add(measure);
      }

      return lm;
   }

   public Object clone() {
      try {
         XLogicalModel lm = (XLogicalModel) super.clone();
         lm.entities = new ArrayList<>();

         for(XEntity entity : entities) {
            lm.entities.add((XEntity) entity.clone());
         }

         lm.dimensions = new ArrayList<>();

         for(XDimension dim : dimensions) {
            // Only ERM dimensions are copied; any other dimension object is shared between the
            // original and the clone.
            lm.dimensions.add(dim instanceof ERMDimension ?
               (XDimension) ((ERMDimension) dim).clone() : dim);
         }

         lm.measures = new ArrayList<>();

         for(XMeasure measure : measures) {
            lm.measures.add((XMeasure) measure.clone());
         }

         // The clone starts with no listeners, so its entity changes do not notify the original's
         // listeners.
         lm.listeners = new ArrayList<>();
         return lm;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return name;
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      // The listener list is transient and so null after default deserialization; it must be
      // recreated before fire or addDataModelListener can run.
      listeners = new ArrayList<>();
   }

   private String name;
   private String description;
   private String partition;
   /**
    * writeXML does not write this field, so a parsed model has it null until it is set.
    */
   private String dataSource;
   private boolean entityOrder;
   private List<XEntity> entities = new ArrayList<>();
   private List<XDimension> dimensions = new ArrayList<>();
   private List<XMeasure> measures = new ArrayList<>();
   private transient List<DataModelListener> listeners = new ArrayList<>();
}
