package fendato.report.design;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Analysis tree model.
 *
 * @hidden
 */
public interface TreeModel2 extends TreeModel {
   /**
    * Get the icon path of a tree item.
    * @param obj the specified tree item.
    */
   public String getIconPath(Object obj);
   /**
    * Get the description of a tree item.
    * @param obj the specified tree item.
    */
   public String getDescription(Object obj);
   /**
    * Get the label of a tree item.
    * @param obj the specified tree item.
    */
   public String getLabel(Object obj);
   /**
    * Get the path of a tree item.
    * @param obj the specified tree item.
    */
   public String getPath(Object obj);
   /**
    * Get the link type.
    * @param obj the specified tree item.
    */
   public int getLinkType(Object obj);

   /**
    * Return the tree path for the specified path.
    * @param path the path to find.
    * @param linkType the link type of the path.
    * @return the tree path.
    */
   public TreePath getTreePath(String path, int linkType);
}
