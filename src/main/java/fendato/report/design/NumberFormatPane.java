/*
 * Lets a user pick or type a DecimalFormat pattern and shows a fixed sample number formatted with
 * it. A single-selection list offers a custom entry plus preset patterns, a text field holds the
 * active pattern, a read-only field shows the sample, and a text area explains each pattern
 * symbol. Choosing a list entry or editing the field reformats the sample and sends registered
 * action listeners a "ChangeFormat" event. setText writes the field from code and detaches both
 * listeners while it syncs the list and the field, so calling it directly notifies no one.
 */
package fendato.report.design;

import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.gui.JTextField2;
import fendato.util.gui.Property2Panel;
import fendato.widget.Grid2Layout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NumberFormatPane extends JPanel {
   public NumberFormatPane() {
      this("");
   }

   public NumberFormatPane(String msg) {
      this.msg = msg;
      this.catalog = Catalog.getCatalog();

      this.type_strs = new String[] {
	 catalog.getString(CUSTOM),
	 "#,###",
	 "#,##0%",
	 "\u00A4#,##0.00",
	 "\u00A4#,###",
	 "#,###0.####",
	 "#,##0.0#;(#,##0.0#)",
	 "0.###E0",
	 "##0.###E0",
	 "0.#####E0"
      };

      // Each help line is the symbol, a tab, then its localized meaning; the text area later uses
      // a tab size of 4.
      this.symbol_meaning_strs = new String[] {
	 " 0\t" + catalog.getString("a digit"),
	 " #\t" + catalog.getString("designer.numberFormat.showZeroAbsent"),
	 " .\t" + catalog.getString("designer.numberFormat.decimalPlaceholder"),
	 " ,\t" + catalog.getString("designer.numberFormat.groupingPlaceholder"),
	 " E\t" + catalog.getString("designer.numberFormat.separatesMantissa"),
	 " ;\t" + catalog.getString("separates formats."),
	 " -\t" + catalog.getString("designer.numberFormat.defaultNegPrefix"),
	 " %\t" + catalog.getString("designer.numberFormat.showAsPercentage"),
	 " \u00A4\t" + catalog.getString("designer.numberFormat.replacedBySymbol0") +
	    catalog.getString("designer.numberFormat.replacedBySymbol1"),
      };

      typeLT = new JList(type_strs);
      typeLT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      JScrollPane jSPhead1 = new JScrollPane(typeLT);
      jSPhead1.setPreferredSize(new Dimension(120, 150));

      Property2Panel prop = new Property2Panel();
      sampleTF.setEditable(false);

      prop.add(catalog.getString("Sample"), new Object[][] {
		  {" ", sampleTF}
	       });

      Grid2Layout layout =  new Grid2Layout();
      Insets ins = new Insets(3, 3, 3, 3);

      setLayout(layout);

      add(new JLabel(catalog.getString("Formats") + ":"), layout.at(0, 0, 1, 1));
      add(jSPhead1, layout.at(1, 0, 8, 1, 192, ins));
      add(new JLabel(catalog.getString("Format") + ":"), layout.at(1, 1, 1, 1, 4, ins));
      add(typeTF, layout.at(1, 2, 1, 3, 1, ins));

      add(prop, layout.at(2, 1, 1, 4, 192));
      add(symbolMeaningHelp(symbol_meaning_strs), layout.at(3, 1, 6, 4));

      add(new JLabel(), layout.at(1, 5, 1, 1));
      add(new JLabel(), layout.at(2, 5, 1, 1));
      add(new JLabel(), layout.at(3, 5, 1, 1));
      add(new JLabel(), layout.at(4, 5, 1, 1));
      add(new JLabel(), layout.at(5, 5, 1, 1));
      add(new JLabel(), layout.at(6, 5, 1, 1));
      add(new JLabel(), layout.at(7, 5, 1, 1));
      add(new JLabel(), layout.at(8, 5, 1, 1));
      add(new JLabel(), layout.at(9, 5, 1, 1));

      typeLT.addListSelectionListener(typeSelectionListener);
      // The document listener is not attached yet, so removing it inside setText does nothing;
      // setText then attaches it and draws the first sample.
      setText(msg);
   }

   
   public String getText() {
      return typeTF.getText();
   }
   
   /**
    * A null text becomes empty. A text equal to a preset selects that entry; any other text
    * selects the custom entry and goes into the field as typed, e.g. "0.00".
    */
   public void setText(String text) {
      if (text == null) {
	 text = "";
      }
	     
      // detach the listener so programmatic edits don't fire change events
      typeTF.getDocument().removeDocumentListener(typeListener);
      typeLT.removeListSelectionListener(typeSelectionListener);
      try {
	 if(!text.equals(CUSTOM)) {
	    boolean is_stand = false;

	    for(int i = 0; i < type_strs.length; i++) {
	       if(type_strs[i].equals(text)) {
		  typeLT.setSelectedValue(text, true);
		  typeTF.setText(text);
		  is_stand = true;
		  break;
	       }
	    }

	    if(!is_stand) {
	       typeLT.setSelectedValue(CUSTOM, true);
	       typeTF.setEnabled(true);
	       typeTF.setText(text);
	    }
	 }
	 else {
	    typeLT.setSelectedValue(CUSTOM, true);
	    typeTF.setEnabled(true);
	    typeTF.setText(text);
	 }
      }
      catch(Exception e) {
	 ReportLog.print(e, ReportLog.GUI_DEBUG);
      }

      typeTF.getDocument().addDocumentListener(typeListener);
      typeLT.addListSelectionListener(typeSelectionListener);

      // The sample has to be refreshed here because the document listener was detached while the
      // field changed.
      formatNumber(typeTF.getText());
   }
   
   /**
    * applyPattern throws IllegalArgumentException on a malformed pattern, and the sample then
    * shows a fixed message. For "#,###", 55555555.555 rounds to " 55,555,556".
    */
   public void formatNumber(String pat) {
      try {
	 dmformat.applyPattern(pat);
      }
      catch(IllegalArgumentException e) {
	 sampleTF.setText("can't show.");
	 return;
      }

      sampleTF.setText(" " + dmformat.format(SAMPLE_DOUBLE));
   }

   private JScrollPane symbolMeaningHelp(String[] str_arr) {
      JTextArea txa = new JTextArea();
      JScrollPane help = new JScrollPane(txa);
      help.setPreferredSize(new Dimension(300, 160));
      help.getVerticalScrollBar().setValue(0);

      // With no help lines, a new scroll pane without the preferred size is returned instead of
      // help.
      if(str_arr == null || str_arr.length == 0) {
	 return new JScrollPane(txa);
      }

      String str = "";

      for(int i = 0; i < str_arr.length; i++) {
	 str += (str_arr[i] + "\n");
      }

      txa.setEditable(false);
      txa.setTabSize(4);
      txa.setText(str);
      // Moving the caret to 0 keeps the view at the first help line.
      txa.moveCaretPosition(0);
      return help;
   }

   public void addActionListener(ActionListener l) {
      listeners.addElement(l);
   }

   public void removeActionListener(ActionListener l) {
      // Vector.remove drops only the first match, so a listener added twice stays registered once.
      listeners.remove(l);
   }

   private void fireActionPerformed() {
      Enumeration enu = listeners.elements();
      // One event is shared by all listeners and delivered in the order they were added.
      ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_FIRST,
					"ChangeFormat");

      while(enu.hasMoreElements()) {
	 ((ActionListener) enu.nextElement()).actionPerformed(evt);
      }
   }
   
   /**
    * Selecting a standard entry copies it into the text field via setText; the custom entry keeps
    * the pattern in the field. Either way listeners are notified once.
    */
   ListSelectionListener typeSelectionListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
	 Object obj = e.getSource();

	 if(obj instanceof JList) {
	    String text = (String) ((JList) obj).getSelectedValue();

	    // A cleared selection gives null, which setText turns into empty text. Because setText
	    // detaches the document listener, only the call below notifies listeners.
	    if(!CUSTOM.equals(text)) {
	       setText(text);
	    }

	    fireActionPerformed();
	 }
      }
   };

   /**
    * Every insert, removal or attribute change in the field reformats the sample and fires, so
    * typing sends one event per keystroke.
    */
   DocumentListener typeListener = new DocumentListener() {
      public void removeUpdate(DocumentEvent e) {
	 changedUpdate(e);
      }

      public void insertUpdate(DocumentEvent e) {
	 changedUpdate(e);
      }

      public void changedUpdate(DocumentEvent e) {
	 String text = typeTF.getText();
	 formatNumber(text);
	 fireActionPerformed();
      }
   };

   private Catalog catalog = null;
   /**
    * Set before the constructor body runs, so the type_strs array can use it.
    */
   String CUSTOM = Catalog.getCatalog().getString("(custom)");
   /**
    * Equals 55,555,555.555, a value that shows grouping, decimals and exponent patterns.
    */
   static double SAMPLE_DOUBLE = 5.5555555555E07;
   String[] type_strs = null;
   String[] symbol_meaning_strs = null;

   String msg = "";
   /**
    * One formatter is kept for the pane, and each formatNumber call replaces its pattern.
    */
   DecimalFormat dmformat = new DecimalFormat();
   JList typeLT;
   JTextField typeTF = new JTextField2(20);
   JTextField sampleTF = new JTextField2(" "+SAMPLE_DOUBLE, 20);
   Vector listeners = new Vector();
}
