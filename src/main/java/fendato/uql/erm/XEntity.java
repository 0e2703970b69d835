/*
 * Keeps an entity's name, optional description and an ordered list of attributes, looked up by
 * exact name with the first match winning. Lookup, removal and update all go through
 * getAttributeIndex, so a duplicate name hides every later attribute of that name. writeXML and
 * parse round-trip the name, description and attributes in list order, and clone copies each
 * attribute so the copy can be edited apart from the original.
 */
package fendato.uql.erm;

import fendato.uql.XMLUtil;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.*;
import org.w3c.dom.Element;

/**
 * An entity of a logical model: a named group of attributes.
 */
public class XEntity implements Cloneable, Serializable, Comparable<XEntity> {
   public XEntity(String name) {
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

   public void addAttribute(XAttribute attr) {
      attrs.add(attr);
   }

   public void addAttribute(int idx, XAttribute attr) {
      // The index is clamped into 0..size, so -2 inserts at the front and an index past the end
      // appends; no IndexOutOfBoundsException is thrown.
      attrs.add(Math.min(Math.max(idx, 0), attrs.size()), attr);
   }

   public int getAttributeCount() {
      return attrs.size();
   }

   public XAttribute getAttributeAt(int idx) {
      return attrs.get(idx);
   }

   public XAttribute getAttribute(String name) {
      int idx = getAttributeIndex(name);
      return idx < 0 ? null : attrs.get(idx);
   }

   public int getAttributeIndex(String name) {
      for(int i = 0; i < attrs.size(); i++) {
         // The match is case-sensitive, unlike compareTo and sortAttributes, which ignore case.
         if(attrs.get(i).getName().equals(name)) {
            return i;
         }
      }

      return -1;
   }

   public boolean containsAttribute(String name) {
      return getAttributeIndex(name) >= 0;
   }

   public Enumeration<XAttribute> getAttributes() {
      // Enumerates a copy of the list, so attributes can be added or removed while a caller walks
      // it.
      return Collections.enumeration(new ArrayList<>(attrs));
   }

   public void removeAttribute(String name) {
      int idx = getAttributeIndex(name);

      if(idx >= 0) {
         attrs.remove(idx);
      }
   }

   /**
    * Replace the attribute of the name (it may be renamed).
    */
   public void updateAttribute(String name, XAttribute attr) {
      int idx = getAttributeIndex(name);

      if(idx >= 0) {
         // Keeps the attribute's position; a name that isn't found appends the new attribute at
         // the end instead.
         attrs.set(idx, attr);
      }
      else {
         attrs.add(attr);
      }
   }

   /**
    * Entities sort by name, ignoring case, as attributes do.
    */
   public int compareTo(XEntity entity) {
      return name.compareToIgnoreCase(entity.getName());
   }

   public void sortAttributes() {
      attrs.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
   }

   void writeXML(PrintWriter writer) {
      writer.println("<entity name=\"" + XMLUtil.encode(name) + "\">");

      if(description != null) {
         writer.println("<description>" + XMLUtil.encode(description) + "</description>");
      }

      for(XAttribute attr : attrs) {
         attr.writeXML(writer);
      }

      writer.println("</entity>");
   }

   static XEntity parse(Element elem) {
      // A missing name attribute gives an empty name, since DOM getAttribute returns an empty
      // string for an absent attribute.
      XEntity entity = new XEntity(elem.getAttribute("name"));
      entity.description = XMLUtil.getChildText(elem, "description");

      for(Element a : XMLUtil.getChildren(elem, "attribute")) {
         entity.attrs.add(XAttribute.parse(a));
      }

      return entity;
   }

   public Object clone() {
      try {
         XEntity entity = (XEntity) super.clone();
         // super.clone shares the list, so a fresh one is made before the copied attributes go
         // into it.
         entity.attrs = new ArrayList<>();

         for(XAttribute attr : attrs) {
            entity.attrs.add((XAttribute) attr.clone());
         }

         return entity;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return name;
   }

   private String name;
   private String description;
   private List<XAttribute> attrs = new ArrayList<>();
}
