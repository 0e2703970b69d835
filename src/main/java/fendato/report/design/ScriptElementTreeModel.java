package fendato.report.design;

import fendato.report.ChartElement;
import fendato.report.EditRegionElement;
import fendato.report.FormElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.TableElement;
import fendato.report.internal.BaseElement;
import fendato.report.internal.SectionElementDef;

import java.util.Enumeration;
import java.util.Vector;

/** 
 * ScriptElementTreeModel is the TreeModel for displaying scripts
 * in a report.
 *
 */
public class ScriptElementTreeModel extends ElementTreeModel {

   public ScriptElementTreeModel(DesignPane pane) {
      super(pane);
   }
   
   public ScriptElementTreeModel(DesignPane pane, boolean suppressNonscripted) {
      super(pane);
      this.suppressNonscripted = suppressNonscripted;
   }

   /**
    * Set the suppressNonscripted property, which determines whether
    * nonscripted nodes should displayed.
    */   
   public void setSuppressNonscripted(boolean suppressNonscripted) {
      this.suppressNonscripted = suppressNonscripted;
   }

   /** 
    * Get the state of the suppressNonscripted property.
    */
   public boolean isSuppressNonscripted() {
      return suppressNonscripted;
   }

   /**
    * @return true if the node should be included in the tree.
    */
   protected boolean includeNode(Object node) {
      // Nodes from a meta template are never included. With suppression off, every other node is
      // included whether or not it has script.
      boolean res = false;
      
      if(isElementSelectable(node)) {
         if(suppressNonscripted) {
            // node must have script or a child with script to be included
            if(isNodeScripted(node) || hasScriptedChild(node)) {
               res = true;
            }
         }
         else {
            res = true;
         }
      }
      
      return res;
   }
   
   /**
    * @return true if the node should display its children in the tree.
    */
   public boolean isLeaf(Object node) {
      //for each the following nodes, don't find nested children from them
      if (node instanceof TableElement ||
          node instanceof FormElement ||
          node instanceof ChartElement) {
         // Tables, forms and charts count as leaves, so their nested children are not listed and
         // hasScriptedChild returns false for them without walking into them.
         return true;
      }
      
      return super.isLeaf(node);
   }

   /**
    * Check if an element should use text ID as the display name.
    * If returns true, getTextID() is used to get the display name.
    */
   public boolean hasTextID(ReportElement elem) {
      // Always true, so every element is shown by its text ID.
      return true;
   }

   /**
    * @return true if a child contains script.
    */
   protected boolean hasScriptedChild(Object node) {
      boolean res = false;
      
      // Null and leaf nodes have nothing below them to check. This also stops the recursion
      // through includeNode at tables, forms and charts.
      if(node == null || isLeaf(node)) {
         return false;
      }
      
      if(node instanceof String) {
         if(((String) node).equals(catalog.getString("Headers"))) {
            // page header types: default, first, even, odd
            res = (res || isHeaderFooterScripted(new Integer(256)));
            res = (res || isHeaderFooterScripted(new Integer(257)));
            res = (res || isHeaderFooterScripted(new Integer(258)));
            res = (res || isHeaderFooterScripted(new Integer(259)));
            
            // The first four children are the page headers checked above; any further children
            // come from element headers.
            if(!res && super.getChildCount(node) > 4) {//has element headers
               Enumeration keys = pane.getReport().getElementHeaders().keys();
               String key = "";

               // This runs once per element header child, checking each key from
               // getElementHeaders() in turn.
               for(int i = 0; i < super.getChildCount(node) - 4 && keys.hasMoreElements(); i ++) {
                  key = (String) keys.nextElement();
               
                  // The key is joined with a space and the localized "Header" word. This matches how
                  // isHeaderFooterScripted cuts the element name back out.
                  res = (res || isHeaderFooterScripted(key + " " + catalog.getString("Header")));
               }
            }
         }
         else if(((String) node).equals(catalog.getString("Footers"))) {
            // page footer types: default, first, even, odd
            res = (res || isHeaderFooterScripted(new Integer(512)));
            res = (res || isHeaderFooterScripted(new Integer(513)));
            res = (res || isHeaderFooterScripted(new Integer(514)));
            res = (res || isHeaderFooterScripted(new Integer(515)));
            
            // Same scheme as the headers: four page footers first, then element footers taken from
            // getElementFooters().
            if(!res && super.getChildCount(node) > 4) {//has element footers
               Enumeration keys = pane.getReport().getElementFooters().keys();
               String key = "";

               for(int i = 0; i < super.getChildCount(node) - 4 && keys.hasMoreElements(); i ++) {
                  key = (String) keys.nextElement();

                  res =  (res || isHeaderFooterScripted(key + " " + catalog.getString("Footer")));
               }
            }
         }
         else if(((String) node).equals(catalog.getString("Default Header"))) {
            res = isHeaderFooterScripted(new Integer(256));
         }
         else if(((String) node).equals(catalog.getString("First Page Header"))) {
            res = isHeaderFooterScripted(new Integer(257));
         }
         else if(((String) node).equals(catalog.getString("Even Page Header"))) {
            res = isHeaderFooterScripted(new Integer(258));
         }
         else if(((String) node).equals(catalog.getString("Odd Page Header"))) {
            res = isHeaderFooterScripted(new Integer(259));
         }
         else if(((String) node).equals(catalog.getString("Default Footer"))) {
            res = isHeaderFooterScripted(new Integer(512));
         }
         else if(((String) node).equals(catalog.getString("First Page Footer"))) {
            res = isHeaderFooterScripted(new Integer(513));
         }
         else if(((String) node).equals(catalog.getString("Even Page Footer"))) {
            res = isHeaderFooterScripted(new Integer(514));
         }
         else if(((String) node).equals(catalog.getString("Odd Page Footer"))) {
            res = isHeaderFooterScripted(new Integer(515));
         }
         else if(((String) node).endsWith(catalog.getString("Header"))) {
            res = isHeaderFooterScripted((String) node);
         }
         else if(((String) node).endsWith(catalog.getString("Footer"))) {
            res = isHeaderFooterScripted((String) node);
         }
      }
      else if(node instanceof SectionElement) {
         // A section element counts when its section would be included, and that in turn depends
         // on its bands.
         res = (res || includeNode(((SectionElementDef) node).getSection()));
      }
      else if(node instanceof SectionBand) {
         int count = ((SectionBand) node).getElementCount();
         
         for(int i = 0; i < count; i ++) {
            // Once one element qualifies, the remaining elements are passed over without calling
            // includeNode.
            if(!res) {
               res = (res || includeNode(((SectionBand) node).getElement(i)));
            }
         }
      }
      else if(node instanceof SectionBand[]) {
         SectionBand[] bands = (SectionBand[])node;
         
         for(int i = 0; i < bands.length; i ++) {
            if(!res) {
               res = (res || includeNode(bands[i]));
            }
         }
      }
      else if(node instanceof SectionBandWrapper) {
         // A wrapper holds either an array of bands, each tested on its own, or a single object
         // that is tested directly.
         Object obj = ((SectionBandWrapper) node).getObject();
         
         if(obj instanceof SectionBand[]) {
            SectionBand[] bands = (SectionBand[])obj;
            
            for(int i = 0; i < bands.length; i ++) {
               if(!res) {
                  res = (res || includeNode(bands[i]));
               }
            }
         }
         else {
            res = (res || includeNode(obj));
         }
      }
      else if(node instanceof EditRegionElement) {
         int count = ((EditRegionElement) node).getElementCount();
         
         for(int i = 0; i < count; i ++) {
            if(!res) {
               res = (res || includeNode(((EditRegionElement) node).getElement(i)));
            }
         }
      }

      // Fallback over the generic children. Any child that is not the EMPTY_TREE_NODE placeholder
      // string makes the result true; that child's own script is not checked here.
      if(!res) {
         int count = super.getChildCount(node);
         
         for(int i = 0; i < count; i ++) {
            //don't process either headers, footers, or footnotes if nothing in there
            if(!res) {
               Object child = getChild(node, i);
               res = (res || !(child instanceof String) || !((String) child).equals(EMPTY_TREE_NODE));
            }
         }
      }
      
      return res;
   }

   /**
    * If true, the script tree should display the element.
    */
   boolean isElementSelectable(Object node) {
      // Elements from a meta template are hidden. Any node that is not a BaseElement is
      // selectable.
      if(node instanceof BaseElement) {
         return !((BaseElement)node).isFromMetaTemplate();
      }

      return true;
   }

   /**
    * @return true if script exists.
    */
   public static boolean isNodeScripted(Object node) {
      boolean res = false;

      // Null and node types other than ReportElement and DesignPane are never scripted. An empty
      // string counts the same as no script.
      if(node == null) {
         return res;
      }
      else if(node instanceof ReportElement) {
         String script = ((ReportElement) node).getScript();
         String onclick = ((ReportElement) node).getOnClick();

         if((script != null && script.length() > 0) || 
            (onclick != null && onclick.length() > 0)) 
         {
            res = true;
         }
      }
      else if(node instanceof DesignPane) {
         // For the pane, only the report-level onLoad, onPageBreak and onInit are checked.
         ReportSheet _report = ((DesignPane) node).getReport();

         String _onload = _report.getOnLoad();
         String _onpagebreak = _report.getOnPageBreak();
         String _oninit = _report.getOnInit();      
         
         if((_onload != null && _onload.length() > 0) ||
            (_onpagebreak != null && _onpagebreak.length() > 0) ||
            (_oninit != null && _oninit.length() > 0)) 
         {
            res = true;
         }
      }

      return res;
   }
   
   /**
    * @return true if at least one element of the header or footer contains
    * script.
    */
   private boolean isHeaderFooterScripted(Object key) {
      boolean res = false;
      
      // A String key has the form "<name> Header" or "<name> Footer", and the part before the
      // last " Header" or " Footer" is looked up. For example, "Table1 Header" looks up "Table1".
      // An Integer key selects a page header or footer group.
      if(key == null) {  
         return false;
      }
      else {
         Vector v = new Vector();
         
         if(key instanceof String) {
            if(((String) key).endsWith(catalog.getString("Header"))) {
               int index = ((String) key).lastIndexOf(" " + catalog.getString("Header"));
               String name = ((String) key).substring(0, index);
               
               v = (Vector) pane.getReport().getElementHeaders().get(name);
            }
            else if(((String) key).endsWith(catalog.getString("Footer"))) {
               int index = ((String) key).lastIndexOf(" " + catalog.getString("Footer"));
               String name = ((String) key).substring(0, index);
               
               v = (Vector) pane.getReport().getElementFooters().get(name);
            }
         }
         else {
            v = pane.getReport().getElements((Integer) key);//headers or footers (first page, even pages etc.)
         }
         
         Object node = null;
         
         // No vector for the key means nothing is scripted.
         if(v != null) {
            for(int i = 0; i < v.size(); i ++) {
               // Each entry is cast to ReportElement. After the first scripted entry, the loop
               // keeps running but no longer checks.
               node = (ReportElement) v.get(i);
               if(!res) {
                  res = (res || isNodeScripted(node));
               }
            }
         }
      }

      return res;
   }  

   //suppress nodes not scripted from the script tree
   boolean suppressNonscripted = false;
}
