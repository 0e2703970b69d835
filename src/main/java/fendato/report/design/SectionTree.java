package fendato.report.design;

import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.widget.STree;

/**
 * The structure of a section as a tree: a node for the section and for each group in it, under
 * each its header bands, content bands and footer bands ("Header 1", "Content 1", "Footer 1").
 * A band node holds its band.
 */
public class SectionTree extends STree {
   public SectionTree() {
      setSelectLeafOnly(false);
   }

   /**
    * Show the structure of a section.
    */
   public void setSection(SectionElement elem) {
      removeAll();

      if(elem != null && elem.getSection() != null) {
         Node node = new Node(fendato.util.Catalog.getString("Section"), elem.getSection());
         getRoot().addNode(node);
         addLevel(node, elem.getSection(), 1);
      }

      ((javax.swing.tree.DefaultTreeModel) getModel()).reload();
      expandAll();
   }

   private void addLevel(Node parent, SectionLens lens, int level) {
      addBands(parent, lens.getSectionHeader(), "Header");
      Object content = lens.getSectionContent();

      if(content instanceof SectionBand[]) {
         addBands(parent, (SectionBand[]) content, "Content");
      }
      else if(content instanceof SectionLens) {
         Node group = new Node(fendato.util.Catalog.getString("Group") + "(" + level + ")",
                               content);
         parent.addNode(group);
         addLevel(group, (SectionLens) content, level + 1);
      }

      addBands(parent, lens.getSectionFooter(), "Footer");
   }

   private void addBands(Node parent, SectionBand[] bands, String name) {
      for(int i = 0; bands != null && i < bands.length; i++) {
         parent.addNode(new Node(fendato.util.Catalog.getString(name) + " " + (i + 1),
                                 bands[i]));
      }
   }
}
