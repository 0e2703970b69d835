package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A list box of a form: a choice that shows its items in a list and can have several of them
 * selected.
 */
public class ListElementDef extends ChoiceElementDef implements fendato.report.ListElement {
   public ListElementDef() {
   }

   public ListElementDef(ReportSheet report, String form, String name, String[] selected,
                         String[] choices)
   {
      super(report, form, name);
      setSelectedItems(selected);
      setChoices(choices);
   }

   /**
    * The items selected.
    */
   public String[] getSelectedItems() {
      return (String[]) getAttr("selectedItems");
   }

   public void setSelectedItems(Object[] items) {
      setSelectedItems(toStrings(items));
   }

   public void setSelectedItems(String[] items) {
      setAttr("selectedItems", items);
   }
}
