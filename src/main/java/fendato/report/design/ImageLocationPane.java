/*
 * Edits an ImageLocation as a path text field plus one of four radio buttons for its kind.
 * setImageLocation loads the path, kind and any embedded bytes into the pane, and getImageLocation
 * builds a new location from them. verify uses getImageLocation to refuse a blank path or an
 * embedded image with no bytes. The embedded bytes from setImageLocation are kept in a field so an
 * embedded image survives when its path no longer names a readable file.
 */
package fendato.report.design;

import fendato.report.internal.ImageLocation;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.Property2Panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Picks where an image comes from: a file, a resource, a URL, or the file's bytes embedded in
 * the report.
 */
public class ImageLocationPane extends Property2Panel {
   public ImageLocationPane() {
      ButtonGroup group = new ButtonGroup();
      group.add(fileRB);
      group.add(resourceRB);
      group.add(urlRB);
      group.add(embedRB);
      fileRB.setSelected(true);

      add(catalog.getString("Image"), new Object[][] {
         {fileRB, resourceRB, urlRB, embedRB},
         {catalog.getString("Path") + ":", new Object[] {pathTF, browseB}}
      });

      browseB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();

            if(chooser.showOpenDialog(ImageLocationPane.this) ==
               JFileChooser.APPROVE_OPTION)
            {
               pathTF.setText(chooser.getSelectedFile().getPath());

               // Picking a file keeps the Embedded choice, since an embedded image is also read
               // from a local file; any other choice switches to File.
               if(!embedRB.isSelected()) {
                  fileRB.setSelected(true);
               }
            }
         }
      });
   }

   /**
    * Allow or refuse embedding the image in the report.
    */
   public void setEmbeddable(boolean embed) {
      embedRB.setEnabled(embed);
   }

   public void setImageLocation(ImageLocation loc) {
      pathTF.setText(loc == null || loc.getPath() == null ? "" : loc.getPath());
      // A null location, or a kind other than resource, URL or embedded, selects File.
      int type = loc == null ? ImageLocation.FILE : loc.getPathType();
      (type == ImageLocation.RESOURCE ? resourceRB : type == ImageLocation.URL_PATH ? urlRB :
       type == ImageLocation.EMBEDDED ? embedRB : fileRB).setSelected(true);
      data = loc == null ? null : loc.getData();
   }

   public ImageLocation getImageLocation() {
      String path = pathTF.getText().trim();
      int type = resourceRB.isSelected() ? ImageLocation.RESOURCE :
         urlRB.isSelected() ? ImageLocation.URL_PATH :
         embedRB.isSelected() ? ImageLocation.EMBEDDED : ImageLocation.FILE;
      ImageLocation loc = new ImageLocation(path, type);

      if(type == ImageLocation.EMBEDDED) {
         try {
            File file = new File(path);
            // A path naming an existing file is read afresh; otherwise the bytes kept from
            // setImageLocation are reused.
            loc.setData(file.isFile() ? Files.readAllBytes(file.toPath()) : data);
         }
         catch(Exception ex) {
            // A failed read leaves the location with no data, which verify then reports as a
            // missing location.
            loc.setData(null);
         }
      }

      return loc;
   }

   /**
    * Check a location is given.
    */
   public boolean verify() {
      ImageLocation loc = getImageLocation();

      // && binds tighter than ||, so this fails on a blank path, or on an embedded location whose
      // data is null.
      if(loc.isBlankPath() || loc.isEmbedded() && loc.getData() == null) {
         GuiTool.showMessageDialog(this, catalog.getString("Please enter the image location"));
         return false;
      }

      return true;
   }

   private Catalog catalog = Catalog.getCatalog();
   private JRadioButton fileRB = new JRadioButton(catalog.getString("File"));
   private JRadioButton resourceRB = new JRadioButton(catalog.getString("Resource"));
   private JRadioButton urlRB = new JRadioButton(catalog.getString("URL"));
   private JRadioButton embedRB = new JRadioButton(catalog.getString("Embedded"));
   private JTextField pathTF = new JTextField(20);
   private JButton browseB = new JButton(catalog.getString("Browse") + "...");
   private byte[] data;
}
