/*
 * Lets the user pick a heading numbering format, either from a combo of eight built-in formats or
 * by typing a class name. A card layout swaps between the combo and the text field, driven by the
 * Custom checkbox. populate maps an existing format onto these controls, and getHeadingFormat
 * reads them back. Reading back a custom entry creates a new instance by reflection. A custom
 * renderer shows each combo entry as sample numbering rather than its toString.
 */
package fendato.report.design;

import fendato.report.HeadingFormat;
import fendato.report.lens.DefaultHeadingFormat;
import fendato.report.lens.LowerLetterHeadingFormat;
import fendato.report.lens.RomanHeadingFormat;
import fendato.report.lens.SingleDefaultHeadingFormat;
import fendato.report.lens.SingleLowerLetterHeadingFormat;
import fendato.report.lens.SingleRomanHeadingFormat;
import fendato.report.lens.SingleUpperLetterHeadingFormat;
import fendato.report.lens.UpperLetterHeadingFormat;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A pane for choosing one of the built-in heading formats or a custom
 * heading format class.
 */
class HeadingFormatPane extends JPanel
{
   public HeadingFormatPane() {
      this(Catalog.getCatalog().getString("Heading Format"),
	   Catalog.getCatalog().getString("Format") + ":");
   }
   /**
    * Creates a new instance of HeadingFormatPane.
    */
   public HeadingFormatPane(String title, String feLabel)
   {
      super();
      setLayout(new BorderLayout());
      typePane.setLayout(typeCardLayout);
      typePane.add(EMBED, typeCombo);
      typePane.add(CUSTOM, customTextField);
      JPanel generalP = new JPanel();
      generalP.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      if(feLabel != null) {
	 generalP.add(new JLabel(" "));
	 generalP.add(new JLabel(feLabel));
	 generalP.add(new JLabel(" "));
      }
      generalP.add(typePane);
      generalP.add(new JLabel(" "));
      generalP.add(customCheckBox);
      if (title != null) {
	 Property2Panel pp2Panel = new Property2Panel();
	 pp2Panel.add(title, new Object[][] {{generalP}});
	 add(pp2Panel, BorderLayout.CENTER);
      } else {
	 add(generalP, BorderLayout.CENTER);
      }

      customCheckBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            if (customCheckBox.isSelected())
            {
               typeCardLayout.show(typePane, CUSTOM);
            }
            else
            {
               typeCardLayout.show(typePane, EMBED);
            }
         }
      });
      typeCombo.setRenderer(new DefaultListCellRenderer()
        {
         public Component getListCellRendererComponent(
                                      JList list,
                                      Object value,
                                      int index,
                                      boolean isSelected,
                                      boolean cellHasFocus)
         { 
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value == null)
            {
               setText("");
            }
            else if (value instanceof HeadingFormat)
            {
               setText(getDisplayString((HeadingFormat)value));
            }
            return this;
         }
         
         // With an empty separator, only the sample for 8 is shown. Otherwise the samples for 1
         // through 8 are joined by the separator. Five trailing spaces are appended in both cases.
         public String getDisplayString(HeadingFormat format)
         {
            StringBuffer buff = new StringBuffer();
            if (format.getSeparator().equals(""))
            {
               buff.append(format.format(8));
            }
            else
               for (int i = 1; i < 9; i ++)
               {
                  buff.append(format.format(i));
                  if (i != 8)
                  {
                     buff.append(format.getSeparator());
                  }
               }
            buff.append("     ");
            return buff.toString();
         }
      });
      
      // set the help ID string
      if (Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(typeCombo, "popup.default.headingformat");
         CSH.setHelpIDString(customTextField, "popup.default.custheading");
         CSH.setHelpIDString(customCheckBox, "popup.default.custcheckbox");
      }
   }

   /**
    * Reset to the initial state.
    */
   public void reset()
   {
      customCheckBox.setSelected(false);
      typeCardLayout.show(typePane, EMBED);
      // Index 0 is the DefaultHeadingFormat entry.
      typeCombo.setSelectedIndex(0);
   }

   /**
    * Populate this panel with the specified heading format.
    */
   public void populate(HeadingFormat fmt)
   {
      // fmt must not be null. Matching is by exact class name, so a subclass of a built-in format
      // is treated as custom and shown by its class name.
      boolean check = true;

      for(int i = 0; i < HeadingFormatArray.length; i++) {
	 if(fmt.getClass().getName().equals(
	    HeadingFormatArray[i].getClass().getName())) {
	    check = false;
	    customCheckBox.setSelected(false);
	    typeCardLayout.show(typePane, EMBED);
	    typeCombo.setSelectedIndex(i);
	    break;
	 }
      }

      if(check) {
         customCheckBox.setSelected(true);
         typeCardLayout.show(typePane, CUSTOM);
         customTextField.setText(fmt.getClass().getName());
      }
   }

   /**
    * Get the selected heading format, or null if the custom class can't
    * be instantiated.
    */
   public HeadingFormat getHeadingFormat()
   {
      if (customCheckBox.isSelected())
      {
         try
         {
            // The class needs a no-argument constructor. A missing class, a failed construction,
            // or a class that is not a HeadingFormat all fall into the catch, which shows a
            // message and returns null.
            return (HeadingFormat) Class.forName(customTextField.getText()).newInstance();
         }
         catch (Exception ex)
         {
            GuiTool.showMessageDialog(this, Catalog.getCatalog().getString("designer.heading.nameNotValid",
	       customTextField.getText()));
            return null;
         }
      }
      else
      {
         // This returns the selected element of HeadingFormatArray.
         return (HeadingFormat)typeCombo.getSelectedItem();
      }
   }

   CardLayout typeCardLayout = new CardLayout();
   JPanel typePane = new JPanel();
   /**
    * The order here fixes the combo indices used by populate and reset.
    */
   static final HeadingFormat[] HeadingFormatArray = {
      new DefaultHeadingFormat(),
      new SingleDefaultHeadingFormat(),
      new RomanHeadingFormat(),
      new SingleRomanHeadingFormat(),
      new LowerLetterHeadingFormat(),
      new SingleLowerLetterHeadingFormat(),
      new UpperLetterHeadingFormat(),
      new SingleUpperLetterHeadingFormat()
   };
   JComboBox typeCombo = new JComboBox(HeadingFormatArray);
   JTextField customTextField = new JTextField(18);
   JCheckBox customCheckBox=new JCheckBox(Catalog.getCatalog().getString("Custom"));
   /**
    * Card names for the combo and the text field within typePane.
    */
   final static String EMBED = "EMBED";
   final static String CUSTOM = "CUSTOM";
}
