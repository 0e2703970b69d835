package fendato.report.design.ide;

import fendato.report.ReportLog;
import fendato.report.internal.TableElementDef;

import java.awt.Font;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The bean infos as an IDE reads them: each element's properties with their accessors and
 * editors, and a property set through its editor.
 */
public class BeanInfoTest {
   @AfterEach
   public void restoreLog() {
      // as the log prints with no delegate
      ReportLog.setDelegate(new ReportLog.Delegate() {
         public void setThreshold(int level) {
            threshold = level;
         }

         public void print(Throwable exc, int level) {
            if(level >= threshold) {
               exc.printStackTrace();
            }
         }

         public void print(String msg, int level) {
            if(level >= threshold) {
               System.err.println(msg);
            }
         }

         int threshold;
      });
   }

   /**
    * A property whose element lacks its getter or setter is logged and left out: every bean
    * info must describe all its properties.
    */
   @Test
   public void everyBeanInfoDescribesItsProperties() throws Exception {
      List<Throwable> logged = new ArrayList<>();
      ReportLog.setDelegate(new ReportLog.Delegate() {
         public void print(Throwable exc, int level) {
            logged.add(exc);
         }

         public void print(String msg, int level) {
         }
      });

      for(String type : IDEHostExample.TYPES) {
         BeanInfo info = IDEHostExample.getBeanInfo(type);
         Object elem = IDEHostExample.createElement(type);

         assertNotNull(IDEHostExample.findProperty(info, "ID"), type);

         for(PropertyDescriptor desc : info.getPropertyDescriptors()) {
            assertTrue(desc.getReadMethod().getDeclaringClass().isInstance(elem), type);
            assertNotNull(desc.getWriteMethod(), type + "." + desc.getName());
         }
      }

      assertEquals(List.of(), logged);
   }

   /**
    * The table's font goes through the font editor the bean info names, back to the element.
    */
   @Test
   public void fontEditorSetsTheElementFont() throws Exception {
      BeanInfo info = IDEHostExample.getBeanInfo("Table");
      PropertyDescriptor desc = IDEHostExample.findProperty(info, "Font");
      assertEquals(FontPropertyEditor.class, desc.getPropertyEditorClass());

      TableElementDef table = new TableElementDef();
      IDEHostExample.setProperty(table, desc, "Serif-BOLD-14");
      assertEquals(new Font("Serif", Font.BOLD, 14), table.getFont());

      IDEHostExample.setProperty(table, IDEHostExample.findProperty(info, "Alignment"),
                                 "Right");
      assertEquals(4, table.getAlignment());
   }
}
