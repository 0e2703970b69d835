package fendato.report.parameter;

import fendato.report.LibManager;
import fendato.util.Catalog;

import java.awt.Component;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The parameter sheets a report asks its parameters with: a graph from a start to an end, the
 * sheets its nodes and the links between them (followed by their conditions), drawn across
 * or down.
 */
public class ParameterSheetFlow implements java.io.Serializable, Cloneable {
   /**
    * The names of the start and the end nodes.
    */
   public static final String START = "PARAMETER_SHEET_START_POINT";
   public static final String END = "PARAMETER_SHEET_END_POINT";

   /**
    * The links to get with getLinks: the ones leaving a sheet, or the ones coming in.
    */
   public static final int IN_LINK = 1;
   public static final int OUT_LINK = 2;

   /**
    * Get the names of the parameter sheets.
    * @param embedded true to list the report's embedded parameter sheet too.
    */
   public String[] getParameterSheets(boolean embedded) {
      Vector names = new Vector();

      for(int i = 0; i < infos.size(); i++) {
         String name = ((ParameterSheetInfo) infos.elementAt(i)).getName();

         if(!START.equals(name) && !END.equals(name) && (embedded || !EMBEDDED.equals(name))) {
            names.addElement(name);
         }
      }

      return (String[]) names.toArray(new String[names.size()]);
   }

   /**
    * Add a parameter sheet to the flow.
    */
   public void addParameterSheet(String name) {
      addInfo(new ParameterSheetInfo(name));
   }

   public Enumeration getInfos() {
      return infos.elements();
   }

   public ParameterSheetInfo getInfo(String name) {
      for(int i = 0; i < infos.size(); i++) {
         if(((ParameterSheetInfo) infos.elementAt(i)).getName().equals(name)) {
            return (ParameterSheetInfo) infos.elementAt(i);
         }
      }

      return null;
   }

   public void addInfo(ParameterSheetInfo info) {
      if(getInfo(info.getName()) == null) {
         infos.addElement(info);
      }
   }

   /**
    * Remove a sheet and its links.
    */
   public void removeInfo(ParameterSheetInfo info) {
      infos.removeElement(info);

      for(int i = links.size() - 1; i >= 0; i--) {
         ParameterSheetLink link = (ParameterSheetLink) links.elementAt(i);

         if(link.getSourceName().equals(info.getName()) ||
            link.getTargetName().equals(info.getName()))
         {
            links.removeElementAt(i);
         }
      }
   }

   public Enumeration getLinks() {
      return links.elements();
   }

   /**
    * The link at an index (in getLinks order).
    */
   public ParameterSheetLink getlink(int idx) {
      return (ParameterSheetLink) links.elementAt(idx);
   }

   /**
    * The links leaving (OUT_LINK) or coming into (IN_LINK) a sheet.
    */
   public Vector getLinks(String name, int type) {
      Vector v = new Vector();

      for(int i = 0; i < links.size(); i++) {
         ParameterSheetLink link = (ParameterSheetLink) links.elementAt(i);

         if(name.equals(type == OUT_LINK ? link.getSourceName() : link.getTargetName())) {
            v.addElement(link);
         }
      }

      return v;
   }

   public void addLink(ParameterSheetLink link) {
      links.addElement(link);
   }

   public void removeLink(ParameterSheetLink link) {
      links.removeElement(link);
   }

   /**
    * True if a link of the same source and target is in the flow.
    */
   public boolean containslink(ParameterSheetLink link) {
      for(int i = 0; i < links.size(); i++) {
         ParameterSheetLink l = (ParameterSheetLink) links.elementAt(i);

         if(l.getSourceName().equals(link.getSourceName()) &&
            l.getTargetName().equals(link.getTargetName()))
         {
            return true;
         }
      }

      return false;
   }

   /**
    * True if a link from source to target would close a cycle (the target leads to the
    * source).
    */
   public boolean isCycleLink(String source, String target) {
      return reaches(target, source, new HashSet());
   }

   private boolean reaches(String from, String to, Set seen) {
      if(from.equals(to)) {
         return true;
      }

      if(!seen.add(from)) {
         return false;
      }

      Vector out = getLinks(from, OUT_LINK);

      for(int i = 0; i < out.size(); i++) {
         if(reaches(((ParameterSheetLink) out.elementAt(i)).getTargetName(), to, seen)) {
            return true;
         }
      }

      return false;
   }

   /**
    * The default link leaving a sheet, or null.
    */
   public ParameterSheetLink getDefaultLink(String source) {
      Vector out = getLinks(source, OUT_LINK);

      for(int i = 0; i < out.size(); i++) {
         if(((ParameterSheetLink) out.elementAt(i)).isDefault()) {
            return (ParameterSheetLink) out.elementAt(i);
         }
      }

      return null;
   }

   /**
    * Check a sheet of the flow is in the library (the start, the end and the embedded sheet
    * always are).
    * @param warn true to tell the user when it is not.
    */
   public boolean verifyParameterSheet(String name, Component parent, boolean warn) {
      if(START.equals(name) || END.equals(name) || EMBEDDED.equals(name) ||
         LibManager.getManager().getParameterSheet(name) != null)
      {
         return true;
      }

      if(warn) {
         JOptionPane.showMessageDialog(parent,
            Catalog.getString("Parameter sheet not found") + ": " + name);
      }

      return false;
   }

   /**
    * Drop the sheets that are no longer in the library.
    * @return the names of the sheets dropped.
    */
   public String[] sync() {
      Vector gone = new Vector();

      for(int i = infos.size() - 1; i >= 0; i--) {
         ParameterSheetInfo info = (ParameterSheetInfo) infos.elementAt(i);

         if(!verifyParameterSheet(info.getName(), null, false)) {
            gone.insertElementAt(info.getName(), 0);
            removeInfo(info);
         }
      }

      return (String[]) gone.toArray(new String[gone.size()]);
   }

   /**
    * True if the flow has no sheet (only its start and end, or nothing).
    */
   public boolean isEmpty() {
      return getParameterSheets(true).length == 0;
   }

   /**
    * True if the start leads somewhere and every sheet is reached and leads on.
    */
   public boolean isValid() {
      if(isEmpty()) {
         return true;
      }

      if(getLinks(START, OUT_LINK).size() == 0) {
         return false;
      }

      String[] names = getParameterSheets(true);

      for(int i = 0; i < names.length; i++) {
         if(getLinks(names[i], IN_LINK).size() == 0 || getLinks(names[i], OUT_LINK).size() == 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Check the flow, telling the user when it is not valid.
    */
   public boolean isValid(Component parent) {
      if(isValid()) {
         return true;
      }

      JOptionPane.showMessageDialog(parent,
         Catalog.getString("designer.parametersheet.invalidFlow"));
      return false;
   }

   /**
    * Drop every sheet and link.
    */
   public void clear() {
      infos.removeAllElements();
      links.removeAllElements();
   }

   /**
    * 1 for a flow drawn down, 2 across.
    */
   public int getOrientation() {
      return orientation;
   }

   public void setOrientation(int orientation) {
      this.orientation = orientation;
   }

   public Object clone() {
      try {
         ParameterSheetFlow flow = (ParameterSheetFlow) super.clone();
         flow.infos = new Vector();
         flow.links = new Vector();

         for(int i = 0; i < infos.size(); i++) {
            flow.infos.addElement(((ParameterSheetInfo) infos.elementAt(i)).clone());
         }

         for(int i = 0; i < links.size(); i++) {
            flow.links.addElement(((ParameterSheetLink) links.elementAt(i)).clone());
         }

         return flow;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public static final String EMBEDDED = "__EMBED_PARAMETER_SHEET__";
   private Vector infos = new Vector();
   private Vector links = new Vector();
   private int orientation = 2;
}
