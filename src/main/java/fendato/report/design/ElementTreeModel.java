/*
 * Presents a report being designed as a Swing tree: the root is the design pane, its children are
 * a "Headers" label, a "Footers" label and the pane's pages, and below those sit localized labels,
 * report elements, section bands and data leaves. Every label is looked up through the shared
 * Catalog, so the equality tests in getChild and getChildCount only work against labels that came
 * from the same catalog. getChild and getChildCount branch the same way on the runtime type or
 * label of the parent, and each branch of one has to match the other so that a JTree asking for
 * child i below getChildCount gets a real node. Nothing is cached; each call reads the pane's
 * current report and pages, and every visible child passes both hasTextID and includeNode.
 */
package fendato.report.design;

import fendato.report.ChartElement;
import fendato.report.EditRegionElement;
import fendato.report.PreviewPage;
import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.TableElement;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.internal.BaseElement;
import fendato.report.internal.ButtonElementDef;
import fendato.report.internal.CheckBoxElementDef;
import fendato.report.internal.CubeElementDef;
import fendato.report.internal.RadioButtonElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.util.Catalog;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * ElementTreeModel, model of the element tree to view report elements.
 *
 */
public class ElementTreeModel implements TreeModel {
   /**
    * Constructor.
    */
   public ElementTreeModel(DesignPane pane) {
      super();

      // The pane is the only source of data; every later call reads the report and pages from it
      // again, so the tree always shows their state at the moment of the call.
      this.pane = pane;
   }

   /**
    * Returns the root of the tree, or null for an unsupported target.
    */
   public Object getRoot() {
      // Only three target codes give a tree; for any other target the root is null and a JTree
      // shows nothing.
      switch(pane.getTarget()) {
      case 0:
      case 256:
      case 512:
         return pane;
      default:
         return null;
      }
   }

   /**
    * Returns the node of the children of the parent.
    */
   public Object getChild(Object parent, int index) {
      // handle top level nodes
      if(parent instanceof String) {
         // The children of "Headers" are the included fixed labels, in the order default, first
         // page, even page, odd page, followed by one label per named header; pos counts the fixed
         // labels already passed, so index - pos is the position among the remaining ones.
         if(((String) parent).equals(catalog.getString("Headers"))) {
            int pos = 0;

            // A fixed label takes a slot only when includeNode accepts it, so the indexes of the
            // later labels shift down when an earlier one is left out.
            if(includeNode(catalog.getString("Default Header"))) {
               if(index - pos == 0) {
                  return catalog.getString("Default Header");
               }
               pos++;
            }
	
            if(includeNode(catalog.getString("First Page Header"))) {
               if(index - pos == 0) {
                  return catalog.getString("First Page Header");
               }
               pos++;
            }
	
            if(includeNode(catalog.getString("Even Page Header"))) {
               if(index - pos == 0) {
                  return catalog.getString("Even Page Header");
               }
               pos++;
            }
	
            if(includeNode(catalog.getString("Odd Page Header"))) {
               if(index - pos == 0) {
                  return catalog.getString("Odd Page Header");
               }
               pos++;
            }
            // Named headers come after the fixed labels, in the order the header map enumerates
            // its keys.
            Enumeration e =
               pane.getReport().getElementHeaders().keys();
			
            String tmp = "";

            // Reads index - pos + 1 keys and keeps the last one. For example, with all four fixed
            // labels included and index 5, pos is 4, the loop runs for i = 0 and 1, and tmp holds
            // the second key.
            for(int i = 0; i <= index - pos && e.hasMoreElements(); i++) {
               tmp = (String) e.nextElement();
            }

            // The label built here is "<key> Header", which the endsWith branch further down
            // parses back into the key; tmp stays empty only when the map had no keys, and the
            // call then falls through to EMPTY_TREE_NODE.
            if(!tmp.equals("") && 
	       includeNode(new String(tmp + " " + 
				      catalog.getString("Header")))) {
               return tmp + " " + catalog.getString("Header");
            }
         }
         else if(((String) parent).equals(catalog.getString("Footers"))) {
            int pos = 0;

            if(includeNode(catalog.getString("Default Footer"))) {
               if(index - pos == 0) {
                  return catalog.getString("Default Footer");
               }
               pos++;
            }
	
            if(includeNode(catalog.getString("First Page Footer"))) {
               if (index - pos == 0) {
                  return catalog.getString("First Page Footer");
               }
               pos++;
            }
	
            if(includeNode(catalog.getString("Even Page Footer"))) {
               if(index - pos == 0) {
                  return catalog.getString("Even Page Footer");
               }
               pos++;
            }
	
            if(includeNode(catalog.getString("Odd Page Footer"))) {
               if(index - pos == 0) {
                  return catalog.getString("Odd Page Footer");
               }
               pos++;
            }

            // Named footers follow the fixed footer labels in the same way, and their labels end
            // in the localized "Footer" word.
            Enumeration e = pane.getReport().getElementFooters().keys();
			
            String tmp = "";

            for(int i = 0; i <= index - pos && e.hasMoreElements(); i++) {
               tmp = (String) e.nextElement();
            }

            if(!tmp.equals("") && 
		    includeNode(new String(tmp + " " + 
					   catalog.getString("Footer")))) {
               return tmp + " " + catalog.getString("Footer");
            }
         }
         else if(((String) parent).equals(catalog.getString("Default Header"))) {
            // Elements of the default header are those the report returns for this code. The loop
            // walks the list and counts only those with a tree type that includeNode accepts,
            // until the index has been used up.
            Vector v = pane.getReport().getElements(256);
            int i = 0;
            ReportElement el = null;

            // el ends as the (index + 1)th matching element. For example, with index 1 and a list
            // [text, image, table] where the image fails hasTextID, i = 0 brings index to 0, i = 1
            // skips, and i = 2 brings it to -1, so the table is returned. index must be below
            // getChildCount, or v.get runs past the end of the list.
            while(index >= 0) {
               el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  index--;
               }

               i++;
            }
			
            // In this class the loop has already checked includeNode, so this test only matters
            // for an override.
            if(includeNode(el)) {
               return el;
            }
         }
         else if(((String) parent).equals(catalog.getString("First Page Header"))) {
            // Uses the same walk as the default header, over the list for the first page header.
            Vector v = pane.getReport().getElements(257);
            int i = 0;
            ReportElement el = null;

            while(index >= 0) {
               el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  index--;
               }

               i++;
            }
			
            if(includeNode(el)) {
               return el;
            }
         }
         else if(((String) parent).equals(catalog.getString("Even Page Header"))) {
            // Uses the same walk over the list for even page headers.
            Vector v = pane.getReport().getElements(258);
            int i = 0;
            ReportElement el = null;

            while(index >= 0) {
               el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  index--;
               }

               i++;
            }
			
            if(includeNode(el)) {
               return el;
            }
         }
         else if(((String) parent).equals(catalog.getString("Odd Page Header"))) {
            // Uses the same walk over the list for odd page headers.
            Vector v = pane.getReport().getElements(259);
            int i = 0;
            ReportElement el = null;
			
            while(index >= 0) {
               el = (ReportElement) v.get(i);

               if (hasTextID(el) && includeNode(el)) {
                  index--;
               }

               i++;
            }
				
            if(includeNode(el)) {
               return el;
            }
         }
         else if(((String) parent).endsWith(catalog.getString("Header"))) {
            // This test has to come after the four fixed header labels, since they also end with
            // "Header" and would otherwise be cut to a map key such as "Default".
            int ind = ((String) parent).lastIndexOf(" " + 
						catalog.getString("Header"));
            // The header name is the text before the last " Header" in the label. This reverses
            // the label built for named headers.
            String name = ((String) parent).substring(0, ind);
            // The key read from the label selects this header's list of elements, which is then
            // walked the same way as the fixed headers.
            Vector v = (Vector) pane.getReport().getElementHeaders().get(name);
            int i = 0;
            ReportElement el = null;
			
            while(index >= 0) {
               el = (ReportElement) v.get(i);
					
               if(hasTextID(el) && includeNode(el)) {
                  index--;
               }

               i++;
            }

            if(includeNode(el)) {
               return el;
            }
         }
         else if(((String) parent).equals(catalog.getString("Default Footer"))) {
            // Footer labels use their own element codes but the same filtered walk as the headers.
            Vector v = pane.getReport().getElements(512);
            int i = 0;
            ReportElement el = null;

            while(index >= 0) {
               el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  index--;
               }

               i++;
            }
			
            if(includeNode(el)) {
               return el;
            }
         }
         else if(((String) parent).equals(catalog.getString("First Page Footer"))) {
            Vector v = pane.getReport().getElements(513);
            int i = 0;
            ReportElement el = null;

            while(index >= 0) {
               el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  index--;
               }

               i++;
            }

            if(includeNode(el)) {
               return el;
            }
         }
         else if(((String) parent).equals(catalog.getString("Even Page Footer"))) {
            Vector v = pane.getReport().getElements(514);
            int i = 0;
            ReportElement el = null;

            while(index >= 0) {
               el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  index--;
               }

               i++;
            }
			
            if(includeNode(el)) {
               return el;
            }
         }
         else if(((String) parent).equals(catalog.getString("Odd Page Footer"))) {
            Vector v = pane.getReport().getElements(515);
            int i = 0;
            ReportElement el = null;

            while(index >= 0) {
               el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  index--;
               }

               i++;
            }

            if(includeNode(el)) {
               return el;
            }
         }
         else if(((String) parent).endsWith(catalog.getString("Footer"))) {
            // Reverses the "<key> Footer" label built under "Footers" and, like the header case,
            // is only reached once the fixed footer labels have failed to match.
            int ind = ((String) parent).lastIndexOf(" " + 
						catalog.getString("Footer"));
            String name = ((String) parent).substring(0, ind);
            Vector v = (Vector) pane.getReport().getElementFooters().get(name);
            int i = 0;
            ReportElement el = null;
			
            while (index >= 0) {
               el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  index--;
               }

               i++;
            }

            if(includeNode(el)) {
               return el;
            }
         }
      }
      // handle root node
      else if(parent instanceof DesignPane) {
         // The root's children are the two group labels, when included, and then the pages; each
         // included label uses up one index before the pages are counted.
         String header = new String(catalog.getString("Headers"));

         if(includeNode(header)) {
            if(index == 0) {
               return header;
            }

            index--;
         }

         String footer = new String(catalog.getString("Footers"));

         if(includeNode(footer)) {
            if(index == 0) {
               return footer;
            }

            index--;
         }
			
         // Null pages are skipped, so the index counts only the non-null pages that includeNode
         // accepts; the last page read is returned.
         PreviewPage lens = null;
         int i = 0;

         while (index >= 0) {
            lens = pane.getPage(i);

            if (lens != null && includeNode(lens)) {
               index--;
            }

            i++;
         }

         return lens;
      }
      // handle page nodes
      else if (parent instanceof DesignPane.DesignPage) {
         // On a page, only top-level elements count as children, so each element appears once,
         // below the element that holds it and not also directly below the page.
         DesignPane.DesignPage page =
            (DesignPane.DesignPage) parent;
         int i = 0;
         BaseElement child = null;

         while(index >= 0) {
            child = (BaseElement) page.getElement(i);

            // don't return children of table or chart elements
            if(child.getParent() == null && hasTextID(child) &&
	       includeNode(child)) {
               index--;
            }

            i++;
         }

         return child;
      }
      else if(parent instanceof SectionElement) {
         // A section element takes its children from its section, so both methods delegate to the
         // section's branch and the element node and its section show the same children.
         return getChild(((SectionElementDef) parent).getSection(), index);
      }
      else if(parent instanceof SectionBand) {
         // The children of a band are its elements that pass hasTextID and includeNode, found with
         // the same counting walk.
         SectionBand band = (SectionBand) parent;
         ReportElement child = null;
         int count = 0;

         while(index >= 0) {
            child = band.getElement(count);

            if(hasTextID(child) && includeNode(child)) {
               index--;
            }

            count++;
         }

         return child;
      }
      else if(parent instanceof SectionLens) {
         SectionLens lens = (SectionLens) parent;
         SectionBandWrapper wrapper = null;
         int count = 0;

         while(index >= 0) {
            // A new wrapper is built for each position, with count as its last argument; the
            // returned node is therefore a fresh object on each call and not one held by the lens.
            wrapper = new SectionBandWrapper(lens, 0, count);

            if(includeNode(wrapper)) {
               index--;
            }

            count++;
         }

         return wrapper;
      }
      else if(parent instanceof SectionBandWrapper) {
         // The children of a wrapper are those of the object it wraps, requested at count 0, 1, 2
         // and so on until index + 1 of them pass includeNode.
         Object obj = null;
         int count = 0;

         while(index >= 0) {
            obj = getChild(((SectionBandWrapper) parent).getObject(), count);

            if(includeNode(obj)) {
               index--;
            }

            count++;
         }

         return obj;
      }
      else if(parent instanceof EditRegionElement) {
         // An edit region lists its contained elements, filtered like band elements.
         EditRegionElement element = (EditRegionElement) parent;
         ReportElement comp = null;
         int count = 0;

         while(index >= 0) {
            comp = element.getElement(count);

            if(hasTextID(comp) && includeNode(comp)) {
               index--;
            }

            count++;
         }

         return comp;
      }

      // Every parent not handled above, including a label that matches no group or band, gets this
      // placeholder label.
      return EMPTY_TREE_NODE;
   }

   /**
    * Returns the number of children of the parent node.
    */
   public int getChildCount(Object parent) {
      // handle top level nodes
      if(parent instanceof String && !((String) parent).equals(EMPTY_TREE_NODE)) {
         // The placeholder label was excluded by the test just above, so it falls to the final
         // return and has zero children.
         if(((String) parent).equals(catalog.getString("Headers"))) {
            int tot = 0;

            if(includeNode(catalog.getString("Default Header"))) {
               tot++;
            }
	    
            if(includeNode(catalog.getString("First Page Header"))) {
               tot++;
            }

            if(includeNode(catalog.getString("Even Page Header"))) {
               tot++;
            }
				
            if (includeNode(catalog.getString("Odd Page Header"))) {
               tot++;
            }
				
            // Adds one child for every key in the header map. This count must match the named
            // labels that getChild hands out after the fixed ones.
            return tot + pane.getReport().getElementHeaders().size();
         }
         else if (((String) parent).equals(catalog.getString("Footers"))) {
            int tot = 0;
				
            if (includeNode(catalog.getString("Default Footer"))) {
               tot++;
            }
				
            if (includeNode(catalog.getString("First Page Footer"))) {
               tot++;
            }

            if (includeNode(catalog.getString("Even Page Footer"))) {
               tot++;
            }

            if (includeNode(catalog.getString("Odd Page Footer"))) {
               tot++;
            }
				
            return tot + pane.getReport().getElementFooters().size();
         }
         else if (((String) parent).equals(catalog.getString("Default Header"))) {
            // Counts the same elements that the matching walk in getChild can reach: those that
            // pass hasTextID and includeNode.
            Vector v = pane.getReport().getElements(256);
            int tot = 0;
            int size = v.size();

            for(int i = 0; i < size; i++) {
               ReportElement el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  tot++;
               }
            }
			
            return tot;
         }
         else if(((String) parent).equals(catalog.getString("First Page Header"))) {
            Vector v = pane.getReport().getElements(257);
            int tot = 0;
            int size = v.size();
				
            for (int i = 0; i < size; i++) {
               ReportElement el = (ReportElement) v.get(i);
									
               if (hasTextID(el) && includeNode(el)) {
                  tot++;
               }
            }
			
            return tot;
         }
         else if (((String) parent).equals(catalog.getString("Even Page Header"))) {
            Vector v = pane.getReport().getElements(258);
            int tot = 0;
            int size = v.size();
			
            for (int i = 0; i < size; i++) {
               ReportElement el = (ReportElement) v.get(i);
				
               if (hasTextID(el) && includeNode(el)) {
                  tot++;
               }
            }
			
            return tot;
         }
         else if(((String) parent).equals(catalog.getString("Odd Page Header"))) {
            Vector v = pane.getReport().getElements(259);
            int tot = 0;
            int size = v.size();
			
            for(int i = 0; i < size; i++) {
               ReportElement el = (ReportElement) v.get(i);
				
               if(hasTextID(el) && includeNode(el)) {
                  tot++;
               }
            }
			
            return tot;
         }
         else if(((String) parent).endsWith(catalog.getString("Header"))) {
            // The key is taken from the label exactly as in getChild, and the count covers that
            // key's list.
            int ind = ((String) parent).lastIndexOf(" " + 
						catalog.getString("Header"));
            String name = ((String) parent).substring(0, ind);
            Vector v = (Vector) pane.getReport().getElementHeaders().get(name);
            int tot = 0;
            int size = v.size();
			
            for(int i = 0; i < size; i++) {
               ReportElement el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  tot++;
               }
            }
			
            return tot;
         }
         else if(((String) parent).equals(catalog.getString("Default Footer"))) {
            Vector v = pane.getReport().getElements(512);
            int tot = 0;
            int size = v.size();
			
            for(int i = 0; i < size; i++) {
               ReportElement el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  tot++;
               }
            }
				
            return tot;
         }
         else if (((String) parent).equals(catalog.getString("First Page Footer"))) {
            Vector v = pane.getReport().getElements(513);
            int tot = 0;
            int size = v.size();
			
            for(int i = 0; i < size; i++) {
               ReportElement el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  tot++;
               }
            }

            return tot;
         }
         else if (((String) parent).equals(catalog.getString("Even Page Footer"))) {
            Vector v = pane.getReport().getElements(514);
            int tot = 0;
            int size = v.size();
			
            for (int i = 0; i < size; i++) {
               ReportElement el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  tot++;
               }
            }

            return tot;
         }
         else if(((String) parent).equals(catalog.getString("Odd Page Footer"))) {
            Vector v = pane.getReport().getElements(515);
            int tot = 0;
            int size = v.size();
			
            for(int i = 0; i < size; i++) {
               ReportElement el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  tot++;
               }
            }

            return tot;
         }
         else if(((String) parent).endsWith(catalog.getString("Footer"))) {
            int ind = ((String) parent).lastIndexOf(" " + 
						catalog.getString("Footer"));
            String name = ((String) parent).substring(0, ind);
            Vector v = (Vector) pane.getReport().getElementFooters().get(name);
            int tot = 0;
            int size = v.size();
			
            for (int i = 0; i < size; i++) {
               ReportElement el = (ReportElement) v.get(i);

               if(hasTextID(el) && includeNode(el)) {
                  tot++;
               }
            }
				
            return tot;
         }
      }
      // handle root node
      else if(parent instanceof DesignPane) {
         // Counts the included group labels plus each page that includeNode accepts; getPage is
         // called for every index below getPageCount.
         int tot = 0;

         if(includeNode(catalog.getString("Headers"))) {
            tot++;
         }
	
         if(includeNode(catalog.getString("Footers"))) {
            tot++;
         }

         int num = pane.getPageCount();
			
         for (int i = 0; i < num; i++) {
            if (includeNode(pane.getPage(i))) {
               tot++;
            }
         }

         return tot;
      }
      // handle page nodes
      else if(parent instanceof DesignPane.DesignPage) {
         // Counts only top-level elements, using the same test as the page branch of getChild.
         DesignPane.DesignPage lens = (DesignPane.DesignPage) parent;
         BaseElement child;
         int num = lens.getElementCount();
         int tot = 0;

         for (int i = 0; i < num; i++) {
            child = (BaseElement) lens.getElement(i);

            // don't return children of table or chart elements
            if(child.getParent() == null && hasTextID(child) &&
	       includeNode(child)) {
               tot++;
            }
         }

         return tot;
      }
      else if (parent instanceof SectionElement) {
         // Returns the same count as the section node, since getChild delegates in the same way.
         return getChildCount(((SectionElementDef) parent).getSection());
      }
      else if(parent instanceof SectionBand) {
         SectionBand band = (SectionBand) parent;
         int count = 0;
         int num = band.getElementCount();
         ReportElement child = null;

         for(int i = 0; i < num; i++) {
            child = band.getElement(i);

            if(hasTextID(child) && includeNode(child)) {
               count++;
            }
         }

         return count;
      }
      else if(parent instanceof SectionLens) {
         SectionLens lens = (SectionLens) parent;
         int count = 0;

         // A section's children are its header bands, its footer bands and its content, each
         // counted when includeNode accepts it.
         SectionBand headers[] = lens.getSectionHeader();

         for(int i = 0; i < headers.length; i++) {
            if(includeNode(headers[i])) {
               count++;
            }
         }

         SectionBand footers[] = lens.getSectionFooter();

         for(int i = 0; i < footers.length; i++) {
            if(includeNode(footers[i])) {
               count++;
            }
         }

         // The content may be a single band, an array of bands or a nested section, and each shape
         // adds its own number of children.
         Object content = lens.getSectionContent();
         
         if(content instanceof SectionBand) {
            if(includeNode(content)) {
               count++;
            }
         }
         else if(content instanceof SectionBand[]) {
            for(int i = 0; i < ((SectionBand[]) content).length; i++) {
               if(includeNode(((SectionBand[]) content)[i])) {
                  count++;
               }
            }
         }
         else if(content instanceof SectionLens) {
            if(includeNode(content)) {
               count++;
            }
         }

         return count;
      }
      else if(parent instanceof SectionBandWrapper) {
         // A wrapper reports the child count of the object it wraps.
         return getChildCount(((SectionBandWrapper) parent).getObject());
      }
      else if(parent instanceof EditRegionElement) {
         EditRegionElement element = (EditRegionElement) parent;
         int count = 0;
         int num = element.getElementCount();
         ReportElement comp;

         for(int i = 0; i < num; i++) {
            comp = element.getElement(i);

            if(hasTextID(comp) && includeNode(comp)) {
               count++;
            }
         }

         return count;
      }

      // Any other node, the placeholder label among them, has no children.
      return 0;
   }

   /**
    * Returns true if the specified node is a leaf.
    */
   public boolean isLeaf(Object node) {
      // For a cube, the element it currently shows decides whether the node is a leaf.
      if(node instanceof CubeElementDef) {
         node = ((CubeElementDef) node).getCurrentElement();
      }

      // Charts, tables, sections and edit regions pass hasTextID but are not leaves, so the tree
      // can expand them; text elements, the form controls and data items are always leaves.
      return node instanceof TextElement || node instanceof TextBoxElement ||
	  node instanceof DataNode || node instanceof ButtonElementDef ||
	  node instanceof RadioButtonElementDef ||
	  node instanceof CheckBoxElementDef;
   }

   /**
    * Checks if leaves should be shown for the node. Always true here.
    */
   public boolean showLeaf(Object node) {
      // Returns true for every node.
      return true;
   }

   /**
    * Messaged when the user has altered the value for the item identified
    * by path to newValue.
    */
   public void valueForPathChanged(TreePath path, Object obj) {
   }

   /**
    * Returns the index of child in parent.
    */
   public int getIndexOfChild(Object parent, Object child) {
      return 0;
   }

   /**
    * Adds a listener to watch the events.
    */
   public void addTreeModelListener(TreeModelListener listener) {
      // Listeners are kept in the shared EventListenerList under the TreeModelListener class key,
      // which removeTreeModelListener must also use.
      listenerList.add(TreeModelListener.class, listener);
   }

   /**
    * Removes a tree model listener.
    */
   public void removeTreeModelListener(TreeModelListener listener) {
      listenerList.remove(TreeModelListener.class, listener);
   }

   /**
    * Checks if the specified node should be included.
    */
   protected boolean includeNode(Object node) {
      // Every filter in getChild and getChildCount runs through this method; since it accepts
      // everything here, an override changes which nodes appear, and both methods pick up the
      // change together.
      return true;
   }

   /**
    * Listeners registered on this model.
    */
   protected EventListenerList listenerList = new EventListenerList();
   /**
    * The design pane that supplies the target, the report and the pages; it is set once in the
    * constructor.
    */
   DesignPane pane;

   /**
    * Checks if the report element is of a type shown in the tree.
    * @param el the selected report element
    * @return true if the element type is shown in the tree, false otherwise
    */
   public boolean hasTextID(ReportElement el) {
      // A cube is judged by its current element, so the cube's node appears or disappears as that
      // element changes type.
      if(el instanceof CubeElementDef) {
         el = ((CubeElementDef) el).getCurrentElement();
      }

      // These types are the only ones that take a slot in an element list; any other element, and
      // null, is skipped by the counting walks.
      if ( (el instanceof TextElement) 
	 || (el instanceof TextBoxElement) 
	 || (el instanceof ChartElement)
	 || (el instanceof TableElement)
	 || (el instanceof SectionElement)
	 || (el instanceof EditRegionElement)
	 || (el instanceof ButtonElementDef)
	 || (el instanceof RadioButtonElementDef)
	 || (el instanceof CheckBoxElementDef)
      ) { 
         return true;
      }

      return false;
   }
   
   /**
    * A data item of an element, shown as a leaf node.
    */
   protected class DataNode {
      /**
       * Holds an element together with one named, indexed item of it, to be shown as a leaf.
       */
      public DataNode(BaseElement elem, String name, int index, 
		      boolean editable) {
         this.elem = elem;
         this.name = name;
         this.index = index;
         this.editable = editable;
      }

      /**
       * Same as the four-argument constructor, but also sets whether the item is a summary.
       */
      public DataNode(BaseElement elem, String name, int index, 
		      boolean editable, boolean isSummary) {
         this (elem, name, index, editable);
         this.isSummary = isSummary;
      }

      /**
       * The default JTree renderer shows a node through toString, so the item's name becomes its
       * label.
       */
      public String toString() {
         return name;
      }

      public BaseElement elem;
      public String name;
      public int index;
      public boolean editable;
      /**
       * Stays false unless the five-argument constructor sets it.
       */
      public boolean isSummary = false;
   }

   /**
    * Must stay declared above EMPTY_TREE_NODE, because instance fields are initialized in textual
    * order and the placeholder label is read from this catalog.
    */
   protected Catalog catalog = Catalog.getCatalog();
   /**
    * The placeholder returned by getChild for parents that have no handler; getChildCount checks
    * for it by equality and reports no children.
    */
   protected final String EMPTY_TREE_NODE = 
      catalog.getString("Empty Tree Node");
}
