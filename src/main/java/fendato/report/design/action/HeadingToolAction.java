/*
 * Inserts heading elements: createElement builds a level-1 heading, and a click pops up a list of
 * levels 1 to 6 so the chosen level can be inserted into the design view. The popup is built on
 * the first click, reused while its window stays open, and rebuilt after that window closes.
 * Losing focus disposes the popup, and so does the action becoming disabled.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.HeadingElementDef;
import fendato.report.lens.DefaultHeadingLens;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JList;

/**
 * Heading tool action.
 *
 *
 */
public class HeadingToolAction extends ElementAction {
   public HeadingToolAction() {
      super("Heading", "/fendato/report/design/images/heading.gif", 'H');
   }

   public String getHelpID() {
      return "popup.button.heading";
   }

   /**
    * Create a new report element according to the action.
    * @return the new report element.
    */
   @Override
   public ReportElement createElement() {
      // The default lens gives new elements the text "heading" at level 1.
      DefaultHeadingLens lens = new DefaultHeadingLens("heading",1);
      return new HeadingElementDef(getReport(),lens);
   }

   /**
    * Stays null until the first click, and goes back to null when the popup window closes, which
    * forces a rebuild.
    */
   ListMenu menu = null;
   /**
    * Labels for the levels; list index i stands for heading level i + 1.
    */
   String[] levelstrs = {" 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 "};
   JList list;
   /**
    * Kept so the previous focus listener can be removed before a new one is attached to the reused
    * list.
    */
   FocusAdapter focusListener = null;

   @Override
   public void actionPerformed(ActionEvent evt) {
      Component source = (Component) evt.getSource();
      Frame frame = Common2D.findFrame(source);

      if(menu == null) {
	 list = new JList(levelstrs);
	 // One row more than the six levels is made visible.
	 list.setVisibleRowCount(levelstrs.length + 1);
	 menu = ListMenuFactory.createListMenu(frame, list);
	 menu.addWindowListener(new WindowAdapter() {
	    public void windowClosed(WindowEvent evt) {
	       menu = null;
	    }
	 });
	 menu.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
	       ((Window) evt.getSource()).setVisible(false);

	       // An index of -1 means no level was picked. Otherwise the index is shifted by one, so
	       // picking " 3 " at index 2 inserts a level-3 heading.
	       if(list.getSelectedIndex() >= 0) {
		  designview.insertHeading(list.getSelectedIndex()+1,
					   designview.isSectionTarget());
	       }
	    }
	 });
      }

      // Clearing the selection makes the popup open with no level chosen.
      list.clearSelection();
      // isChanged() is called for its side effect on the design view
      designview.isChanged();

      // Clicking toggles the popup: a hidden popup is shown and a visible one is hidden.
      if(!((Window) menu).isVisible()) {
         menu.show(source);

	 list.grabFocus();
         // Captures this popup so that focus loss disposes this exact instance, even if the field
         // is later rebuilt.
         final ListMenu currentMenu = menu;

	 // Without this removal, each showing would add another listener to the same list.
	 if(focusListener != null) {
	    list.removeFocusListener(focusListener);
	 }

	 focusListener = new FocusAdapter() {
	    public void focusLost(FocusEvent evt) {
	       currentMenu.dispose();
	    }
	 };
	 list.addFocusListener(focusListener);
      }
      else {
         ((Window) menu).setVisible(false);
      }
   }

   /**
    * Determines if the action is enabled in the current context.
    */
   @Override
   public boolean isEnabled() {
      boolean tf = designview != null && !designview.isEditLayout();

      // When the action turns disabled, an open popup is disposed so it does not stay on screen.
      if(!tf && menu != null) {
	 menu.dispose();
      }

      return tf;
   }
}
