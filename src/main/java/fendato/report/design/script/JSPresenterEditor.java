package fendato.report.design.script;

/**
 * Editor of a presenter: the class name of the presenter.
 */
public class JSPresenterEditor extends JSInputEditor {
   public JSPresenterEditor() {
      super("Presenter Class");
   }

   String toScript(String str) {
      return "new Packages." + str + "()";
   }
}
