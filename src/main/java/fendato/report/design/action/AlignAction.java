package fendato.report.design.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class defines Align Left,Center,Right,Top,Middle,Bottom actions.
 */
public abstract class AlignAction extends DesignAction  {
   /**
    * Creates a AlignAction.
    */
   public AlignAction() {	
   }
   
   public AlignAction(String name, String icon, char mnemonic) {
	super(name, icon, mnemonic);
   }
   
   /**
    * ActionListeners added to the AlignAction will be fired when the current alignment
    *property is given.
    */
   public void addActionListener(ActionListener l) {
      // Only one listener is kept, so a later call replaces the earlier listener.
      listener = l;   
   }
   
   /**
    * Invoked when the align action occurs. it invoke the actionperformed method
    *of assigned actionlistener.
    */
   public void actionPerformed(ActionEvent e){
      // Does nothing until a listener has been added.
      if(listener != null){
	 listener.actionPerformed(e);       
      }		
   }
   
   protected ActionListener listener = null;
}
