/*
 * Loads the wizard registry once from the wizard.xml resource and hands out new wizard instances
 * grouped by type. parse fills nameClassMap (wizard name to class name) from reportWizard
 * elements. From WizardType elements it fills typeMap (type to ordered wizard names) and typeList,
 * which keeps the types in document order for getTypes. getWizards resolves names to classes and
 * instantiates them through their no-argument constructors. For the Create From Wizard type it
 * also appends one MetaTemplateReportWizard per meta report known to LibManager.
 */
package fendato.report.design.wizard;

import fendato.report.LibManager;
import fendato.report.ReportLog;
import fendato.util.Tool;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Report Wizard Manager is in charge of managing all the report wizards that
 * get registered. You may create your own report wizard by implementing the
 * ReportWizard class and register the wizard in the wizard.xml.
 *
 * @see ReportWizard
 */
public class ReportWizardManager {
   /**
    * Gets the ReportWizardManager object.
    */
   public static ReportWizardManager getReportWizardManager() {
      // Created on the first call; later calls return the same instance, so wizard.xml is parsed
      // only once.
      if(manager == null) {
         manager = new ReportWizardManager();
      }
      
      return manager;
   }
   
   /**
    * Gets all the types of the wizards.
    */
   public Enumeration getTypes() {
      return typeList.elements();
   }

   /**
    * Gets the wizards by type.
    * @param type the specified type.
    * @return a vector which contains the wizards.
    */
   public Vector getWizards(String type) {
      Vector wizards = new Vector();
      // An unknown type yields no registered wizards rather than an error.
      Vector wizardNames = (Vector) typeMap.get(type);
      
      if(wizardNames != null) {
         for(int i = 0; i < wizardNames.size(); i++) {
            String wizardName = (String) wizardNames.elementAt(i);
            String classname = (String) nameClassMap.get(wizardName);
            
            try {
               // Each call makes new instances, so every dialog gets its own wizard objects and
               // changed flags. A name with no class mapping passes null to Class.forName, which
               // throws and is caught below.
               Object o = Class.forName(classname).newInstance();
            
               // Classes that are not ReportWizard subclasses are dropped without a log entry,
               // while load or construction failures are logged; either way the remaining entries
               // still load.
               if(o instanceof ReportWizard) {
                  wizards.addElement(o);
               }
            }
            catch(Exception e) {
               ReportLog.print("Load wizard " + wizardName + " failed.", ReportLog.ERROR);
            }
         }
      }
      
      // Template wizards come after the registered ones, ordered by Tool.qsort on the meta report
      // names.
      if(type.equals(DEFAULT_TYPE)) {
         LibManager libManager = LibManager.getManager();
         Enumeration templates = libManager.getMetaReports();
         Vector templateVector = new Vector();
         
         while(templates.hasMoreElements()) {
            templateVector.addElement(templates.nextElement());
         }
         
         String[] tmps = new String[templateVector.size()];
         templateVector.copyInto(tmps);
         Tool.qsort(tmps, true);
         
         for(int i = 0; i < tmps.length; i++) {
            wizards.addElement(new MetaTemplateReportWizard(tmps[i]));
         }
      }
      
      return wizards;
   }

   /**
    * Private constructor of ReportWizardManager.
    */
   private ReportWizardManager() {
      parse(getClass().getResourceAsStream(
         "/fendato/report/design/wizard/wizard.xml"));
   }
   
   /**
    * Parses wizard.xml.
    * @param stream the specified InputStream.
    */
   private void parse(InputStream stream) {
      try {
         NodeList nodes =
            Tool.parseXML(stream).getElementsByTagName("WizardDefinition");
         // Only the first WizardDefinition element is read.
         Node node = nodes.item(0);
         
         if(node != null && node instanceof Element) {
            Element root = (Element) node;
            nodes = root.getElementsByTagName("reportWizard");
            
            for(int i = 0; i < nodes.getLength(); i++) {
               Element elem = (Element) nodes.item(i);
               String name = elem.getAttribute("name");
               // The wizard name comes from the name attribute and the class name from the
               // element's value via Tool.getValue.
               String classname = Tool.getValue(elem);
               
               if(name != null && classname != null) {
                  nameClassMap.put(name, classname);
               }
            }
            
            nodes = root.getElementsByTagName("WizardType");
            
            for(int i = 0; i < nodes.getLength(); i++) {
               Element elem = (Element) nodes.item(i);
               String typename = elem.getAttribute("description");
               // Each child node with a non-null value becomes a wizard name, in order; a type
               // element without child nodes is not registered.
               NodeList children = elem.getChildNodes();
               
               if(children.getLength() > 0) {
                  Vector wizards = new Vector();
                  
                  for(int j = 0; j < children.getLength(); j++) {
                     Node child = children.item(j);
                     String name = Tool.getValue(child);
                     
                     if(name != null) {
                        wizards.addElement(name);
                     }
                  }
                  
                  typeMap.put(typename, wizards);
                  typeList.add(typename);
               }
            }
         }
      }
      catch(Exception e) {
         // Entries stored before a failure stay in the maps, so a partly read file gives a partial
         // registry.
         ReportLog.print("Parse wizard.xml failed.", ReportLog.ERROR);
      }
   }
   
   private Hashtable nameClassMap = new Hashtable();
   private Hashtable typeMap = new Hashtable();
   private Vector typeList = new Vector();
   private static ReportWizardManager manager;
   /**
    * Type name whose wizard list gets the meta template wizards appended.
    */
   private final String DEFAULT_TYPE = "Create From Wizard";
}
