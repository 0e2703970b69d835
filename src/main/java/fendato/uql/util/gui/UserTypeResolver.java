/*
 * Asks the user, through a modal dialog, for the class of the elements in a named collection and
 * returns that class. getType builds a TypeDialog whose editable combo box lists short type names,
 * shows it, and then calls getClassType. That method maps a short name to its full class name
 * through two parallel arrays and loads it with Class.forName. Cancelling makes it throw
 * CancelException, and a name that cannot be loaded is reported in a message box and replaced by
 * String.
 */
package fendato.uql.util.gui;

import fendato.uql.util.jtype.CancelException;
import fendato.uql.util.jtype.TypeResolver;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Pop up a dialog to input the element class type in a collection.
 */
public class UserTypeResolver implements TypeResolver {
   /**
    * Pop up dialog.
    */
   public Class getType(String ename) {
      TypeDialog dlg = new TypeDialog(ename);
      Tool.show(dlg);
      // Read only after Tool.show returns; a cancel comes out of this call as a CancelException,
      // not as a return value.
      return dlg.getClassType();
   }

   /**
    * Type dialog.
    */
   static class TypeDialog extends JDialog {
      public TypeDialog(String ename) {
	 Catalog catalog = Catalog.getCatalog();
	 setTitle(catalog.getString("Resolve Type"));
	 setModal(true);
	 getContentPane().setLayout(new BorderLayout());

	 JPanel top = new JPanel();
	 String label = catalog.getString("designer.qb.enterClassInCollection");
	 top.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 5));
	 top.add(new JLabel(label));
	 getContentPane().add(top, BorderLayout.NORTH);
	
	 JPanel center = new JPanel();
	 center.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 20));
	 typeCB.setEditable(true);
	 typeCB.setPreferredSize(new Dimension(240, typeCB.getPreferredSize().height));
	 center.add(new JLabel(ename + ":"));
	 center.add(typeCB);
	 getContentPane().add(center, BorderLayout.CENTER);

	 JButton okBtn = new JButton(catalog.getString("OK"));
	 JButton cancelBtn = new JButton(catalog.getString("Cancel"));
	 JPanel bottom = new CommandPanel();
	 bottom.add(okBtn);
	 getContentPane().add(bottom, BorderLayout.SOUTH);
	 okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ok = true;
	       dispose();
            }
	 });
	 bottom.add(cancelBtn);
	 cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ok = false;
	       dispose();
            }
	 });

	 getRootPane().setDefaultButton(okBtn);
      }

      /**
       * Get the class type.
       */
      public Class getClassType() {
	 // ok starts as true and is cleared only by the Cancel button, so only that button leads to
	 // the exception.
	 if(!ok) {
	    throw new CancelException();
	 }

	 String tname = (String) typeCB.getSelectedItem();

	 if(tname != null) {
	    // A matching short name is swapped for the entry at the same index in BUILTIN_FULL, so
	    // "Date" becomes "java.util.Date"; any other typed text, such as a full class name, is
	    // passed on unchanged.
	    for(int i = 0; i < BUILTIN.length; i++) {
	       if(tname.equals(BUILTIN[i])) {
		  tname = BUILTIN_FULL[i];
		  break;
	       }
	    }
	 }

	 try {
	    return Class.forName(tname);
	 }
	 catch(Exception e) {
	    GuiTool.showMessageDialog(this, e.toString());
	 }
	 
	 // Reached when loading fails, including a null selection, for which Class.forName throws; the
	 // error text has already been shown to the user.
	 return String.class;
      }

      private JComboBox typeCB = new JComboBox(BUILTIN);
      private boolean ok = true;
   }

   private static final String[] BUILTIN = {"String", "Double", "Float",
					   "Integer", "Long", "Short", "Date",
					   "Boolean", "Byte", "Character"};
   /**
    * Must stay aligned index by index with BUILTIN, which also supplies the combo box items.
    */
   private static final String[] BUILTIN_FULL = {"java.lang.String",
						 "java.lang.Double",
						 "java.lang.Float",
						 "java.lang.Integer",
						 "java.lang.Long",
						 "java.lang.Short",
						 "java.util.Date",
						 "java.lang.Boolean",
						 "java.lang.Byte",
						 "java.lang.Character"};
}
