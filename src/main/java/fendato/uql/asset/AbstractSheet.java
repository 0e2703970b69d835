package fendato.uql.asset;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Base64;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A sheet stored in the asset repository.
 */
public abstract class AbstractSheet implements Serializable, Cloneable,
   fendato.util.XMLSerializable
{
   /**
    * Get the last modified time.
    */
   public long getLastModified() {
      return lastModified;
   }

   public void setLastModified(long lastModified) {
      this.lastModified = lastModified;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * Get the entries of other assets (worksheets, viewsheets) this sheet is built on.
    */
   public AssetEntry[] getOuterDependents() {
      return (AssetEntry[]) outerDependents.toArray(new AssetEntry[outerDependents.size()]);
   }

   public void addOuterDependent(AssetEntry entry) {
      if(!outerDependents.contains(entry)) {
         outerDependents.add(entry);
      }
   }

   /**
    * Write the sheet as a sheet element that holds its serialized form in Base64.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      try(ObjectOutputStream out = new ObjectOutputStream(bytes)) {
         out.writeObject(this);
      }

      writer.println("<sheet class=\"" + getClass().getName() + "\">" +
         Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</sheet>");
   }

   /**
    * Read the sheet from a sheet element that writeXML wrote: its content replaces this
    * sheet's.
    */
   public void parseXML(Element elem) throws Exception {
      byte[] bytes = Base64.getDecoder().decode(elem.getTextContent().trim());
      Object sheet;

      try(ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
         in.setObjectInputFilter(SHEET_CLASSES);
         sheet = in.readObject();
      }

      if(sheet.getClass() != getClass()) {
         throw new Exception("Not a " + getClass().getName() + ": " + sheet.getClass());
      }

      for(Class cls = getClass(); cls != Object.class; cls = cls.getSuperclass()) {
         for(Field field : cls.getDeclaredFields()) {
            if(!Modifier.isStatic(field.getModifiers())) {
               field.setAccessible(true);
               field.set(this, field.get(sheet));
            }
         }
      }
   }

   public Object clone() {
      try {
         AbstractSheet sheet = (AbstractSheet) super.clone();
         sheet.outerDependents = (Vector) outerDependents.clone();
         return sheet;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * The classes a sheet's serialized form may hold: the program's own and the platform's
    * values (collections, dates, numbers, formats, colors and fonts). Others are refused before
    * they are created.
    */
   public static final ObjectInputFilter SHEET_CLASSES = ObjectInputFilter.Config.createFilter(
      "fendato.**;java.lang.*;java.util.**;java.text.*;java.math.*;java.sql.*;java.time.*;" +
      "java.awt.**;sun.util.calendar.*;!*");

   private long lastModified = System.currentTimeMillis();
   private String description;
   private Vector outerDependents = new Vector();
}
