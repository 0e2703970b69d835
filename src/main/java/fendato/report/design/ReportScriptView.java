/*
 * Builds a composite property view with six panels, one for the script and one for each of five
 * event handlers, each registered under a label read from the catalog. For each panel, the
 * constructor attaches one context-sensitive help ID to the radio button whose text matches that
 * label, and another to the panel itself.
 */
package fendato.report.design;

import fendato.util.Catalog;

import java.awt.Component;

import javax.help.CSH;
import javax.swing.JRadioButton;

/**
 * ReportScriptView shows the script and event handler property views.
 *
 */
public class ReportScriptView extends CompositePropertyView {
   public ReportScriptView() {
      // The labels must be read before any view is built, because each label is used both as the
      // view's key and as the text matched against the radio buttons.
      Catalog catalog = Catalog.getCatalog();
      SCRIPT = catalog.getString("Script");
      ONCLICK = catalog.getString("onClick");
      ONLOAD = catalog.getString("onLoad");
      ONINIT = catalog.getString("onInit");
      ONPRINT = catalog.getString("onPrint");
      ONPAGEBREAK = catalog.getString("onPageBreak");
      
      final ScriptPropertyView scriptView = new ScriptPropertyView(SCRIPT);
      addPropertyView(SCRIPT, scriptView);
      // The radio-button lookup runs after the view is added; it only succeeds if `radios` already
      // holds a button whose text equals this label.
      addRadioHelpString(SCRIPT, "popup.script.script");
      addHelpString(scriptView, "popup.script.scripttext");
      OnClickPropertyView clickView = new OnClickPropertyView(ONCLICK);
      addPropertyView(ONCLICK, clickView);
      addRadioHelpString(ONCLICK, "popup.script.click");
      addHelpString(clickView, "popup.script.clicktext");
      final OnLoadPropertyView loadView = new OnLoadPropertyView(ONLOAD);
      addPropertyView(ONLOAD, loadView);
      addRadioHelpString(ONLOAD, "popup.script.load");
      addHelpString(loadView, "popup.script.loadtext");
      final OnInitPropertyView initView = new OnInitPropertyView(ONINIT);
      addPropertyView(ONINIT, initView);
      addRadioHelpString(ONINIT, "popup.script.init");
      addHelpString(initView, "popup.script.inittext");
      final OnPrintPropertyView printView =
         new OnPrintPropertyView(ONPRINT);
      addPropertyView(ONPRINT, printView);
      addRadioHelpString(ONPRINT, "popup.script.print");
      addHelpString(printView, "popup.script.printtext");
      final OnPageBreakPropertyView pageBreakView =
         new OnPageBreakPropertyView(ONPAGEBREAK);
      addPropertyView(ONPAGEBREAK, pageBreakView);
      addRadioHelpString(ONPAGEBREAK, "popup.script.pagebreak");
      addHelpString(pageBreakView, "popup.script.pagebreaktext");
   }

   /**
    * Scans the inherited `radios` list and sets the help ID on every button whose text equals
    * `id`. If no button matches, nothing is set and no error is raised.
    */
   private void addRadioHelpString(String id, String name) {
      for(int i = 0; i < radios.size(); i++) {
         JRadioButton radio = (JRadioButton) radios.get(i);
         if(radio.getText().equals(id)) {
            addHelpString(radio, name);
         }
      }
   }

   private void addHelpString(Component comp, String name) {
      // Help IDs are attached only when a help listener is present; otherwise components get no
      // help ID.
      if(Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(comp, name);
      }
   }
   
   /**
    * These localized labels act as view keys and must equal the radio button text for the help
    * lookup to match.
    */
   String SCRIPT;
   String ONCLICK;
   String ONLOAD;
   String ONINIT;
   String ONPRINT;
   String ONPAGEBREAK;
}
