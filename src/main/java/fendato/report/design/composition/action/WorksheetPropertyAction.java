/*
 * Shows a modal property dialog for the current worksheet, where the user can mark it as a data
 * source for reports and set the design-mode sample row count. The action does nothing when there
 * is no current workspace or it is a preview pane, and when a lock owner is set it shows a warning
 * instead. Pressing OK writes the row count into the WorksheetInfo and fires a
 * SetWorksheetInfoEvent with the dialog as observer. The report data source flag is applied to the
 * entry, and the dialog closes, only when a "__level__" notification with level 0 arrives.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.SetWorksheetInfoEvent;
import fendato.uql.asset.WorksheetInfo;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * This action shows the property dialog for the worksheet.
 */
public class WorksheetPropertyAction extends AnalyzerAction {
   /**
    * Constructor.
    * @param context the specified analyzer context.
    */
   public WorksheetPropertyAction(AnalyzerContext context) {
      this.context = context;
   }

   /**
    * Perform the action.
    * @param evt the specified action event.
    */
   public void actionPerformed(ActionEvent evt) {
      WSContext wsctx = context.getCurrentWSContext();
		
      if(wsctx == null || wsctx.isPreviewPane()) {
         return;
      }
		
      // A non-null lock owner stops the action: the warning names that owner and the dialog is not
      // opened.
      if(wsctx.getLockOwner() != null) {
         GuiTool.showMessageDialog((Component) wsctx, Catalog.getCatalog().getString(
            "common.composition.LockBy", wsctx.getLockOwner()),
            Catalog.getCatalog().getString("Warning"), JOptionPane.WARNING_MESSAGE);
	 
         return;
      }
		
      PropertyDialog dialog = new PropertyDialog(context);
      Tool.show(dialog);
   }

   /**
    * Is this edit action enabled?
    * @return true if enabled, false otherwise.
    */
   public boolean isEnabled() {
      WSContext wsctx = context.getCurrentWSContext();
      return wsctx != null && !wsctx.isPreviewPane();
   }

   /**
    * Property dialog.
    */
   public static class PropertyDialog extends JDialog implements WSObserver {
      /**
       * Constructor.
       */
      public PropertyDialog(AnalyzerContext context) {
         // The analyzer context also serves as the dialog's owner frame, so it must be a Frame at
         // runtime.
         super((Frame) context);

         setModal(true); 
         this.context = context;
         setTitle(catalog.getString("Properties")); 
      
         setDefaultCloseOperation(
            javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
  
         // okB is already set here because field initializers run right after the super call,
         // before the rest of the constructor body.
         getRootPane().setDefaultButton(okB);
    
         getContentPane().setLayout(new BorderLayout()); 
      
         JPanel pane1 = new JPanel();
         pane1.setLayout(new BorderLayout());  	
         getContentPane().add(pane1, BorderLayout.CENTER); 
    	
         JPanel pane3 = new JPanel();
         pane3.setLayout(new FlowLayout(FlowLayout.LEFT));
         pane3.add(sourceCB);
         pane1.add(pane3, BorderLayout.NORTH); 
    	
         pane1.setBorder(new EmptyBorder(5, 5, 5, 5));
         
         JPanel pane4 = new JPanel();
         pane4.setLayout(new FlowLayout(FlowLayout.LEFT));
         pane4.add(inputmaxLB);
         pane4.add(inputmaxTF);
         pane1.add(pane4, BorderLayout.SOUTH);

         // command buttons
         JPanel pane2 = new CommandPanel();
         pane2.add(okB); 	
         pane2.add(cancelB);
 
         getContentPane().add(pane2, BorderLayout.SOUTH); 
 
         WSContext ctx = context.getCurrentWSContext();
         WorksheetInfo winfo = ctx.getWorksheetInfo();
         // Both controls start from the current worksheet: the checkbox from the entry's report
         // data source flag, and the text field from the design max rows.
         boolean reportds = ctx.getEntry().isReportDataSource();
    
         sourceCB.setSelected(reportds);	
         inputmaxTF.setText(winfo.getDesignMaxRows()+"");

         okB.addActionListener(okListener);
         okB.setPreferredSize(cancelB.getPreferredSize());
         cancelB.addActionListener(cancelListener);
      }

      /**
       * Receive a notification from the observed object.
       * @param hint a hint on what changed in the observed object.
       * @param obj an argument that is specific to the change.
       */
      public void notify(String hint, Object obj) {
         if(hint.equals("__level__")) {
            // The argument arrives as a String holding a number. Level 0 is the only value that
            // commits the checkbox state and closes the dialog; any other level leaves it open.
            int level = Integer.parseInt((String) obj);

            if(level == 0) {
               context.getCurrentWSContext().getEntry().setReportDataSource(
                  sourceCB.isSelected());
               dispose(); 
            }
         }
      }
    
      // ok button listener
      ActionListener okListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            boolean reportds = sourceCB.isSelected();
            WorksheetInfo winfo = context.getCurrentWSContext().getWorksheetInfo();
    	
            // If the text is not a valid integer, parsing fails and 0 is stored as the design max
            // rows, so "abc" or an empty field gives 0.
            int maxrows = 0;
    	
            try {
               maxrows = Integer.parseInt(inputmaxTF.getText());
            }
            catch(Exception e) {
            }
			
            winfo.setDesignMaxRows(maxrows);
      
            SetWorksheetInfoEvent wevent = new SetWorksheetInfoEvent(reportds, winfo);
    	
            // The dialog goes along as the observer of the event. Its notify method is where the
            // checkbox is applied and the dialog disposed, so pressing OK alone does not close it.
            context.fireAssetEvent(wevent, PropertyDialog.this);
         }
      };

      // cancel button listener
      ActionListener cancelListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // Cancel only closes the dialog; any row count already written by an earlier OK press
            // stays in the WorksheetInfo.
            dispose(); 
         }
      };

      private Catalog catalog = Catalog.getCatalog();
      private JButton okB = new JButton(catalog.getString("OK"));
      private JButton cancelB = new JButton(catalog.getString("Cancel"));
      private JCheckBox sourceCB = new JCheckBox(catalog.getString("As data source to reports"));
      private JLabel inputmaxLB = new JLabel(catalog.getString("Design mode sample data size"));
      private JTextField inputmaxTF = new JTextField(6);
      private AnalyzerContext context = null;
   }  

   private AnalyzerContext context = null;
}
