/*
 * Builds a read-only table of Java and system properties plus memory figures, refreshed each
 * second by a repeating Swing timer. The constructor fills the property rows, records where the
 * memory rows start, and writes their first values through updateMemory. The timer keeps firing
 * until stopTimer is called.
 */
package fendato.report.design.help;

import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 * The "System Info" tab of the about dialog: the Java and system properties of the running
 * program and its memory (refreshed every second until stopTimer), in a table of the about
 * panel's size.
 */
public class SystemInfoPanel extends JPanel {
   public SystemInfoPanel(Dimension size) {
      super(new BorderLayout());
      Catalog catalog = Catalog.getCatalog();
      DefaultTableModel model = new DefaultTableModel(new Object[] {
         catalog.getString("Property"), catalog.getString("Value")}, 0)
      {
         // Every cell is read-only, so the user cannot edit any shown value.
         public boolean isCellEditable(int row, int col) {
            return false;
         }
      };
      String[] keys = {"java.version", "java.vendor", "java.home", "java.vm.name", "os.name",
         "os.version", "os.arch", "user.name", "user.home", "user.dir", "file.encoding"};

      for(int i = 0; i < keys.length; i++) {
         // A property that is not set shows as an empty string.
         model.addRow(new Object[] {keys[i], System.getProperty(keys[i], "")});
      }

      // With 11 keys, memRow is 11, so Total Memory sits in row 11 and Free Memory in row 12.
      memRow = model.getRowCount();
      model.addRow(new Object[] {catalog.getString("Total Memory"), ""});
      model.addRow(new Object[] {catalog.getString("Free Memory"), ""});
      model.addRow(new Object[] {catalog.getString("Processors"),
         String.valueOf(Runtime.getRuntime().availableProcessors())});
      // Assigned before updateMemory, which reads this field.
      this.model = model;
      updateMemory();
      timer = new Timer(1000, e -> updateMemory());
      timer.start();
      JScrollPane scroll = new JScrollPane(new JTable(model));

      if(size != null) {
         scroll.setPreferredSize(size);
      }

      add(scroll, BorderLayout.CENTER);
   }

   /**
    * Stop refreshing the memory figures.
    */
   public void stopTimer() {
      timer.stop();
   }

   private void updateMemory() {
      Runtime rt = Runtime.getRuntime();
      // Integer division by 1024 truncates, so 2,097,152 bytes shows as "2048 KB".
      model.setValueAt(rt.totalMemory() / 1024 + " KB", memRow, 1);
      model.setValueAt(rt.freeMemory() / 1024 + " KB", memRow + 1, 1);
   }

   private DefaultTableModel model;
   private int memRow;
   private Timer timer;
}
