package fendato.uql.util.gui;

import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * TextEditor is a simple text value editor.
 */
public class TextEditor extends AbstractEditorPane {
   /**
    * Create a text editor.
    * @param addBrowseButton add a browse button.
    */
   public TextEditor(boolean addBrowseButton) {
      setLayout(new BorderLayout());
      value = new JTextField(15);
      add(value, BorderLayout.CENTER);

      if(addBrowseButton) {
	 add(browseB, BorderLayout.EAST);
      }

      // Fires on every key press, including keys that do not change the text. Combined with the
      // document listener, one keystroke can notify more than once.
      value.addKeyListener(new KeyAdapter() {
	      public void keyPressed(KeyEvent evt) {
		 fireEditorChange();
	      }
	   });
      value.getDocument().addDocumentListener(new DocumentListener() {
	      public void insertUpdate(DocumentEvent e) {
		 fireEditorChange();
	      }

	      public void removeUpdate(DocumentEvent e) {
		 fireEditorChange();
	      }

	      public void changedUpdate(DocumentEvent e) {
		 fireEditorChange();
	      }
	   });

      value.setName("texteditor.textfield");
   }

   /**
    * Get the value of the editor.
    * @return the editor value.
    */
   public Object getData() {
      // The text is stored newline-encoded. getData decodes it and setData encodes it, so
      // multi-line values round-trip through the single-line field. getValue and setValue use the
      // raw text.
      return Tool.decodeNL(value.getText());
   }

   /**
    * Set the current value with the specified value.
    * @param object the specified value.
    */
   public void setData(Object object) {
      // Null is shown as an empty field.
      if(object == null) {
	 value.setText("");
      }
      else {
	 value.setText(Tool.encodeNL(object.toString()));
      }

      fireEditorChange();
   }

   /**
    * Reset the editor to the default state.
    * This is called when a new instance of the editor is about to be used.
    * It should remove all dynamic children.
    */
   public void reset() {
      // Unlike setData and setValue, reset does not fire an editor change.
      value.setText("");
   }

   /**
    * Get the display value of the editor.
    * @return the editor value.
    */
   public String getValue() {
      return value.getText();
   }

   /**
    * Set the current value with the specified value.
    * @param val the specified value.
    */
   public void setValue(String val) {
      value.setText(val);
      fireEditorChange();
   }

   /**
    * Set whether the editor is enabled.
    */
   public void setEnabled(boolean enabled) {
      value.setEnabled(enabled);
   }

   /**
    * Get the main editor component.
    * @return the main component of the editor to be displayed in a dialog.
    */
   public Component getEditorComponent() {
      return value;
   }

   /**
    * Adds an <code>ActionListener</code>.
    * <p>
    * The listener will receive an action event when return is pressed
    * on the editor.
    *
    * @param l the <code>ActionListener</code> to be added
    */
   public void addActionListener(ActionListener l) {
      value.addActionListener(l);
   }

   /**
    * Adds an <code>ActionListener</code>.
    * <p>
    * The listener will receive an action event when the value of the
    * editor has changed.
    *
    * @param l the <code>ActionListener</code> to be added
    */
   public void addChangeListener(ActionListener l) {
      // Each call wraps l in a new document listener. Adding the same listener twice delivers
      // events twice.
      value.getDocument().addDocumentListener(new DocListener(l));
   }

   private JTextField value;
}
