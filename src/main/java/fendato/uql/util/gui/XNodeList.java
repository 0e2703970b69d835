package fendato.uql.util.gui;

import javax.swing.*;

/**
 * A list of data tree nodes, shown by name.
 */
public class XNodeList extends JList {
   public XNodeList(ListModel model) {
      super(model);
      setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
   }
}
