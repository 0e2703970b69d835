package fendato.report.internal;

import fendato.report.StyleSheet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A report's scripts through Rhino: its elements are variables by ID, a script with a syntax
 * error is refused with its line, and the script editors list an element's properties.
 */
public class ScriptEnvTest {
   @Test
   public void reportScripts() throws Exception {
      StyleSheet report = new StyleSheet();
      TextElementDef text = new TextElementDef(report, "Total");
      text.setID("Title");
      report.addElement(text);
      ScriptEnv env = report.getScriptEnv();

      assertEquals("Total!", env.exec("Title.getText() + '!'"));
      env.exec("Title.setText('Sum')");
      assertEquals("Sum", text.getText());

      env.checkFunction("onLoad", "var x = 1;");
      Exception ex = assertThrows(Exception.class, () -> env.checkFunction("onLoad", "var = ;"));
      assertTrue(ex.getMessage().contains("2"), ex.getMessage());

      Object scope = env.getScope("Title", null);
      assertEquals("Text", env.getElementType(scope));
      assertTrue(java.util.Arrays.asList(env.getIds("Title", null, false)).contains("text"));
   }
}
