/*
 * Shows a modal dialog that wraps a NumberFormatPane with OK and Cancel buttons. The static show
 * builds the dialog, makes it modal and displays it through Tool.show. Pressing OK reads the
 * pattern from the pane and hands it to the caller's listener as the action command of a new
 * event, then disposes the dialog. Cancel only disposes, so the listener hears nothing.
 */
package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * NumberFormatDialog, a dialog to let the user enter number format patterns.
 *
 */

class NumberFormatDialog extends JDialog
{
   public static void show(Component parent, String initText,
			   ActionListener listener) {
      NumberFormatDialog nfd = new NumberFormatDialog(parent, initText, listener);
      nfd.setModal(true);
      Tool.show(nfd);
   }

   public NumberFormatDialog(Component parent, String initText,
			     ActionListener listener) {
      super(Common2D.findFrame(parent));

      // okB already exists here because field initializers run right after the super call and
      // before this body; as the default button it is pressed by Enter.
      getRootPane().setDefaultButton(okB);

      if(initText == null) {
	 initText = "";
      }

      outerListener = listener;

      setTitle(Catalog.getCatalog().getString("Format Editor"));
      JPanel contentPanel = (JPanel)getContentPane();
      contentPanel.setLayout(new BorderLayout(5, 5));

      numFormatPane = new NumberFormatPane(initText);
      contentPanel.add(numFormatPane, BorderLayout.CENTER);

      JPanel jp = new CommandPanel();
      jp.add(okB);
      jp.add(cancelB);

      contentPanel.add(jp, BorderLayout.SOUTH);

      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);
   }

   
   public String getText() {
      return numFormatPane.getText();
   }
   
   public void setText(String text) {
      numFormatPane.setText(text);
   }


   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 String text = getText();
	     
	 if (outerListener != null) {
	    // The new event keeps the button's source and id but carries the pattern as its command,
	    // e.g. "#,###"; with a null listener the dialog still closes.
	    outerListener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), text));
	 }
	 dispose();
      }
   };
   
   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 dispose();
      }
   };

   JButton okB = new JButton(Catalog.getCatalog().getString("OK"));
   JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
   
   boolean ok = false;
   NumberFormatPane numFormatPane = null;
   ActionListener outerListener = null;
}
