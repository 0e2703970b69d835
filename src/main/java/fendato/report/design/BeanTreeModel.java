package fendato.report.design;

import fendato.report.BeanElement;
import fendato.report.BeanPropertyDefinition;
import fendato.report.BeanSheet;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.bean.BeanUtil;
import fendato.report.internal.ElementIterator;
import fendato.util.Catalog;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Internal representation of the tree strcuture for the bean script editor.
 */
public class BeanTreeModel implements TreeModel {
  /**
   * Create a new bean tree model from a bean.
   */
  public BeanTreeModel(BeanSheet bean) {
    this.bean = bean;
    this.root = new RootNode(bean);
  }

  /**
   * Get the root node of the tree.
   */
  public Object getRoot() {
    return root;
  }

  /**
   * Get a child node.
   * @param index child node index.
   */
  public Object getChild(Object parent, int index) {
    return ((Node) parent).getChild(index);
  }

  /**
   * Get the number of children of a tree node.
   */
  public int getChildCount(Object parent) {
    return ((Node) parent).getChildCount();
  }

  /**
   * Check if a node is a leaf.
   */
  public boolean isLeaf(Object node) {
    // Only property nodes are leaves. An element with no supported properties, or a root with no
    // elements, still shows as expandable with zero children.
    return (node instanceof PropertyNode);
  }

  /**
   * Do nothing since we do not allow editing.
   */
  public void valueForPathChanged(TreePath path, Object newValue) {

  }

  /**
   * Get the index of a node.
   */
  public int getIndexOfChild(Object parent, Object child) {
    // Matches children by identity, not equals(), and returns -1 when the object is not a direct
    // child of this parent.
    return ((Node) parent).indexOf(child);
  }

  /**
   * Add a tree model listener to this model.
   */
  public void addTreeModelListener(TreeModelListener l) {
    listenerList.add(TreeModelListener.class, l);
  }

  /**
   * Remove a tree model listener from this model.
   */
  public void removeTreeModelListener(TreeModelListener l) {
    listenerList.remove(TreeModelListener.class, l);
  }

  /**
   * Base class for a tree node.
   */
  abstract class Node {
    public Node(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public Object getChild(int index) {
      return nodes[index];
    }

    public int getChildCount() {
      return nodes.length;
    }

    public int indexOf(Object obj) {
      for (int i = 0; i < nodes.length; i++) {
        if (nodes[i] == obj) {
          return i;
        }
      }

      return -1;
    }

    public String toString() {
      return name;
    }

    /**
     * Starts empty, so a node has no children until a subclass constructor fills this array.
     * Property nodes never fill it.
     */
    Node[] nodes = new Node[0];
    String name;
  };

  /**
   * Node which represents an element in the report sheet.
   */
  public class ElementNode extends Node {
    public ElementNode(ReportElement elem) {
      super(elem.getFullName());

      // When no BeanInfo is found, no descriptor properties are listed, but a BeanElement still
      // gets its bean properties below.
      BeanInfo info = BeanUtil.getBeanInfo(elem.getClass());
      Vector list = new Vector();

      if (info != null) {
        PropertyDescriptor[] desc = info.getPropertyDescriptors();

        for (int i = 0; i < desc.length; i++) {
          // Skips descriptor properties that BeanUtil reports as unsupported for this element.
          if (!BeanUtil.isPropertySupported(elem, desc[i].getName(), true)) {
            continue;
          }

          // Every property node keeps the element's full name, so it can rebuild a
          // BeanPropertyDefinition without a link back to its parent node.
          list.addElement(new PropertyNode(elem.getFullName(),
                                           desc[i].getName(),
                                           desc[i].getPropertyType()));
        }
      }

      // only add bean property for BeanElement
      if (elem instanceof BeanElement) {
        BeanSheet bean = ((BeanElement) elem).getBean();
        Enumeration names = bean.getBeanPropertyDefinitions();

        while (names.hasMoreElements()) {
          String name = (String) names.nextElement();
          BeanPropertyDefinition def = bean.getBeanPropertyDefinition(name);
          list.addElement(new PropertyNode(elem.getFullName(), name,
                                           def.getType()));
        }
      }

      // The array's runtime type is PropertyNode[], so storing any other node kind here would
      // throw ArrayStoreException.
      nodes = new PropertyNode[list.size()];
      list.copyInto(nodes);
    }
  };

  /**
   * Property node.
   */
  public class PropertyNode extends Node {
    public PropertyNode(String elemID, String name, Class type) {
      super(name);

      this.elemID = elemID;
      this.type = type;
    }

    public String getElementID() {
      return elemID;
    }

    public Class getType() {
      return type;
    }

    public BeanPropertyDefinition getBeanPropertyDefinition() {
      // Builds a new definition on every call from the stored element ID, name and type.
      return new BeanPropertyDefinition(elemID, getName(), type);
    }

    String elemID;
    Class type;
  };

  /**
   * Virtual root of the tree. During initialization, we will add all
   * the element, property pairs as sub-nodes of this root node.
   */
  public class RootNode extends Node {
    public RootNode(BeanSheet bean) {
      super(Catalog.getCatalog().getString("Report Bean"));

      Vector elements = bean.getAllElements();
      Vector list = new Vector();

      for (int i = 0; i < elements.size(); i++) {
        ReportElement elem = (ReportElement) elements.elementAt(i);

        // add element
        list.add(new ElementNode(elem));

        // add the sub-elements of non-bean elements
        if(!(elem instanceof BeanElement)) {
          // Sub-elements are listed flat at root level, right after their container. Contents of
          // bean elements are not expanded.
          Enumeration elist = ElementIterator.elements(elem, true, 14);

          while(elist.hasMoreElements()) {
            elem = (ReportElement) elist.nextElement();
            list.add(new ElementNode(elem));
          }
        }
      }

      nodes = new ElementNode[list.size()];
      list.copyInto(nodes);
    }
  };

  /**
   * The tree is built once in the constructors and valueForPathChanged ignores edits, so listeners
   * are kept but no events are fired.
   */
  protected EventListenerList listenerList = new EventListenerList();
  static Icon nodeIcon = null;
  BeanSheet bean;
  RootNode root;

  static {
    // load node icon image
    try {
      java.net.URL url;
      url = BeanTreeModel.class.getResource("images/node.gif");
      // Any failure here is logged and leaves nodeIcon null, which the renderer then sets as the
      // icon of property nodes.
      nodeIcon = new ImageIcon(url);
    }
    catch(Exception e) {
      ReportLog.print(e, ReportLog.ERROR);
    }
  }

  public static TreeCellRenderer createRenderer() {
    return new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                    boolean sel, boolean exp,
                                                    boolean leaf, int row,
                                                    boolean hasFocus)
      {
        JLabel comp = (JLabel) super.getTreeCellRendererComponent(
          tree, value, sel, exp, leaf, row, hasFocus);

        if(value instanceof PropertyNode) {
          comp.setIcon(nodeIcon);
        }

        // Element and property names are used as catalog keys when painted. A null text becomes an
        // empty label.
        comp.setText(comp.getText() == null ? "" :
          Catalog.getCatalog().getString(comp.getText()));

        return comp;
      }
    };
  }
}
